package com.talvetra.molive.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvetra.molive.sdkbridge.ShareBridge;

/**
 * Transparent screen started before a Momo share; the Momo app's reply intent comes here and is
 * handed to the share channel in use, which reports success, cancel or failure. Then it closes.
 */
public class MoliveSdkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleReply(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleReply(intent);
    }

    private void handleReply(Intent intent) {
        ShareBridge bridge = ShareBridge.getInstance();
        if (bridge != null) {
            bridge.handleIntent(intent);
        }
        finish();
    }
}
