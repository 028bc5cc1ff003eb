package com.talvetra.molive.sdkbridge.qq;

import android.content.Intent;

import com.talvetra.molive.sdkbridge.BaseBridge;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * QQ sign-in bridge. The host activity forwards its results here, and they reach the listener
 * through the Tencent SDK.
 */
public class QQAuth extends BaseBridge {

    private final IUiListener listener;

    public QQAuth(IUiListener listener) {
        this.listener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }
}
