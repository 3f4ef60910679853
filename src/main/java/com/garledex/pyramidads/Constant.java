package com.garledex.pyramidads;

/**
 * The backend's addresses, under the base that the setting pyramidads.server gives; by default the
 * stand-in of stubs/ on this machine.
 */
public class Constant {
    static final String BASE_URL = System.getProperty("pyramidads.server", "http://127.0.0.1:8765/");
    public static final String SignUp_URL = BASE_URL + "signup";
    public static final String Account_Detail_Add = BASE_URL + "account_detail";
}
