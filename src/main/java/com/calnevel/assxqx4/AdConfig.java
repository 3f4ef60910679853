package com.calnevel.assxqx4;

/**
 * What every new ad view takes: the app's listener and the test mode. The ad server's address is
 * the setting assxqx4.server; by default it is the stand-in of stubs/ on this machine.
 */
public final class AdConfig {
   private static AdListener adListener;
   private static boolean testMode;
   static String serverUrl = System.getProperty("assxqx4.server", "http://127.0.0.1:8765/ad");

   private AdConfig() {
   }

   public static AdListener getAdListener() {
      return adListener;
   }

   public static void setAdListener(AdListener listener) {
      adListener = listener;
   }

   public static boolean isTestMode() {
      return testMode;
   }

   public static void setTestMode(boolean test) {
      testMode = test;
   }
}
