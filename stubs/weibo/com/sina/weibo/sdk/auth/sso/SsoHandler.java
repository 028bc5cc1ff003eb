// Stand-in for the Sina Weibo SDK (not served by any registry): sign-in through the Weibo app,
// which is an outside app; where it is missing (always, here) the sign-in ends as cancelled.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        try {
            activity.getPackageManager().getPackageInfo("com.sina.weibo", 0);
        } catch (PackageManager.NameNotFoundException e) {
            // With Weibo not installed this stub reports onCancel, unlike the Weibo SDK, which
            // falls back to signing in through a web page.
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        Intent intent = new Intent("com.sina.weibo.action.sso").setPackage("com.sina.weibo")
                .putExtra("appKey", authInfo.getAppKey()).putExtra("redirectUri", authInfo.getRedirectUrl())
                .putExtra("scope", authInfo.getScope());
        activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            listener.onComplete(data.getExtras());
        } else {
            listener.onCancel();
        }
    }
}
