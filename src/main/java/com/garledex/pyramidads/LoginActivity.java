package com.garledex.pyramidads;

import android.support.v7.app.AppCompatActivity;

/**
 * The screen that the sign-up screen's Login link opens. It holds no login logic.
 */
public class LoginActivity extends AppCompatActivity {
}
