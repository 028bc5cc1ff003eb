package com.talvetra.honeyapp.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a notification that carries no goto: brings the app forward through the splash
 * (home when signed in, the sign-in choices otherwise) and closes.
 */
public class HoneyGotoDispatchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HoneySplashActivity.class));
        finish();
    }
}
