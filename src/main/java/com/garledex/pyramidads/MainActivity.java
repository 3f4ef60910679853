package com.garledex.pyramidads;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calnevel.assxqx4.AdView;

/**
 * The screen that a new account lands on. It shows the ad view, loads an ad when it opens and stops
 * the ad when it goes.
 */
public class MainActivity extends AppCompatActivity {
    AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adView = findViewById(R.id.ad_view);
        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        adView.stopAd();
        super.onDestroy();
    }
}
