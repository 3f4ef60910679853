package com.garledex.pyramidads;

import android.support.v7.app.AppCompatActivity;

/**
 * The screen that the sign-up screen's Login link opens. The first commit says no more of it, so it
 * holds no login logic.
 */
public class LoginActivity extends AppCompatActivity {
}
