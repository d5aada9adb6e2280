/*
 * Shows the splash layout for SPLASH_TIME_MS (1.5 seconds), then starts LoginActivity and
 * finishes, so Back cannot return to the splash.
 */
package com.pp.kumavatmatrimony;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: shows the logo briefly, then opens LoginActivity, which goes on to the dashboard
 * when a member is logged in.
 */
public class SplashActivity extends AppCompatActivity {

    private static final int SPLASH_TIME_MS = 1500;

    private final Handler handler = new Handler();
    private final Runnable openLogin = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(openLogin, SPLASH_TIME_MS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending start, so that leaving the splash early, for example with Back, does
        // not open the login screen afterwards.
        handler.removeCallbacks(openLogin);
    }
}
