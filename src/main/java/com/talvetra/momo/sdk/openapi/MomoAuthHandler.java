/*
 * Starts an OAuth login for an Activity and routes the result to a MomoAuthListener. Every entry
 * point first checks that all MomoAuthInfo fields are set. authorize and authorizeClientSso send a
 * view Intent to the Momo app, authorizeWeb opens MomoAuthActivity, and authorize falls back to
 * the web flow if its app launch throws. Each entry point stores the listener in authListener,
 * replacing any earlier one, so the host Activity must forward onActivityResult to
 * authorizeCallBack.
 */
package com.talvetra.momo.sdk.openapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.momo.sdk.auth.SdkConstants;
import com.talvetra.momo.sdk.auth.activity.MomoAuthActivity;
import com.talvetra.momo.sdk.auth.internal.SignatureVerifier;
import com.talvetra.momo.sdk.exception.MomoAuthException;

public class MomoAuthHandler {

    private Activity activity;

    private MomoAuthInfo authInfo;

    private MomoAuthListener authListener;

    /**
     * Passed to startActivityForResult and checked in authorizeCallBack so that results from other
     * requests are ignored.
     */
    public static final int REQUEST_CODE = 14985;// 授权结果请求码

    public MomoAuthHandler(Activity activity, MomoAuthInfo authInfo) {
        super();
        this.activity = activity;
        this.authInfo = authInfo;
    }

    /**
     * True only when authInfo and all five of its fields are non-null; empty strings still pass.
     */
    private boolean hasAllAuthInfo() {
        return (authInfo == null
                || authInfo.appKey == null
                || authInfo.appSecret == null
                || authInfo.redirectUri == null
                || authInfo.scope == null
                || authInfo.advancedScope == null) ? false : true;
    }

    /**
     * Tries the Momo app first. Any exception while building or starting the Intent, such as no
     * activity handling it, falls through to authorizeWeb with the same listener.
     */
    public void authorize(MomoAuthListener listener) {
        if (!hasAllAuthInfo()) {
            // Missing fields are reported to the listener if there is one, and nothing is
            // launched.
            if(listener!=null)
                listener.onMomoAuthException(new MomoAuthException(DeviceInfoUtil.getStringRes(R.string.login_client_param_error)));
            return;
        }

        try {
            authListener = listener;
            String momoAuthUrl = "momosdk://open.talvetra.momo:80/auth";

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(momoAuthUrl));
            // Restricting the Intent to one package makes a missing app throw
            // ActivityNotFoundException instead of showing a chooser.
            intent.setPackage(SdkConstants.CURRENT_MOMO_PACKAGE_NAME);
            intent.putExtra("package_name", getPackageName());
            intent.putExtra("app_key", authInfo.getAppKey());
            intent.putExtra("app_secret", authInfo.getAppSecret());
            intent.putExtra("sign", getKeystoreMd5());
            intent.putExtra("redirect_uri", authInfo.getRedirectUri());
            intent.putExtra("scope", authInfo.getScope());
            intent.putExtra("advanced_scope", authInfo.getAdvancedScope());

            activity.startActivityForResult(intent, REQUEST_CODE);

        } catch (Exception e) {
            authorizeWeb(listener);
        }
    }

    /**
     * Same app launch as authorize but without the web fallback, so a launch failure is reported
     * as a not-installed error.
     */
    public void authorizeClientSso(MomoAuthListener listener) {
        if (!hasAllAuthInfo()) {
            if (listener != null) {
                listener.onMomoAuthException(new MomoAuthException(DeviceInfoUtil.getStringRes(R.string.login_client_param_error)));
            }
            return;
        }

        authListener = listener;
        String momoAuthUrl = "momosdk://open.talvetra.momo:80/auth";

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(momoAuthUrl));
        intent.setPackage(SdkConstants.CURRENT_MOMO_PACKAGE_NAME);
        intent.putExtra("package_name", getPackageName());
        intent.putExtra("app_key", authInfo.getAppKey());
        intent.putExtra("app_secret", authInfo.getAppSecret());
        intent.putExtra("sign", getKeystoreMd5());
        intent.putExtra("redirect_uri", authInfo.getRedirectUri());
        intent.putExtra("scope", authInfo.getScope());
        intent.putExtra("advanced_scope", authInfo.getAdvancedScope());

        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            if (listener != null) {
                listener.onMomoAuthException(new MomoAuthException(DeviceInfoUtil.getStringRes(R.string.warning_mm_no_installed)));
            }
        }

    }

    /**
     * Passes the credentials, scopes, authorize URL, package name and signing digest to
     * MomoAuthActivity, whose result also returns through authorizeCallBack.
     */
    public void authorizeWeb(MomoAuthListener listener) {
        if (!hasAllAuthInfo()) {
            if(listener!=null)
                listener.onMomoAuthException(new MomoAuthException(DeviceInfoUtil.getStringRes(R.string.login_client_param_error)));
            return;
        }

        authListener = listener;
        final String simpleMomoAuthUrl = "https://oauth.talvetra.com/oauth/authorize";
        Intent intent = new Intent(activity, MomoAuthActivity.class);
        intent.putExtra("_APP_KEY_", authInfo.getAppKey());
        intent.putExtra("_APP_SECRET_", authInfo.getAppSecret());
        intent.putExtra("_REDIRECT_URI_", authInfo.getRedirectUri());
        intent.putExtra("_KEY_AUTH_WEB_RUL_", simpleMomoAuthUrl);
        intent.putExtra("_KEY_SCOPE_", authInfo.getScope());
        intent.putExtra("_KEY_ADVANCED_SCOPE_", authInfo.getAdvancedScope());
        intent.putExtra("_KEY_PACKAGE_NAME_", getPackageName());
        intent.putExtra("_KEY_KEYSTORE_MD5_", getKeystoreMd5());

        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Call this from the host's onActivityResult. RESULT_OK with result_code 0, which is also the
     * default when the key is absent, hands all extras to onMomoAuthComplete. Any other OK result
     * is a failure using result_message or a generic string. RESULT_CANCELED with result_code -2
     * reports a cancel, and other codes get no callback.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return;
        }

        switch (resultCode) {
            case Activity.RESULT_OK:
                Bundle extras = null;
                String errorMsg = null;
                // A null intent or missing extras skips the success path and is treated as
                // failure.
                if (intent != null) extras = intent.getExtras();
                if (extras != null) {
                    int errCode = extras.getInt("result_code", 0);
                    if (errCode == 0) {
                        if (authListener != null) {
                            authListener.onMomoAuthComplete(extras);
                        }
                        return;
                    }
                }
                if (authListener != null){
                    try {
                        if (intent != null) errorMsg = intent.getStringExtra("result_message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Falls back to a generic auth-failed string when no message came back.
                    if(errorMsg==null){
                        errorMsg = DeviceInfoUtil.getStringRes(R.string.login_auth_failed);
                    }
                    authListener.onMomoAuthException(new MomoAuthException(errorMsg));
                }
                return;
            case Activity.RESULT_CANCELED:
                if (intent != null) {
                    // -2 equals ErrorCode.ERR_USER_CANCEL, and a cancel without it triggers no
                    // callback.
                    if ((intent.getIntExtra("result_code", 0) == -2)) {
                        if (authListener != null) authListener.onMomoAuthCanceld();
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    public boolean isSupportClientSso() {
        return true;
    }

    /**
     * Signature digest of the host app from SignatureVerifier, sent in both the sign and keystore
     * extras.
     */
    public String getKeystoreMd5() {
        return SignatureVerifier.getSignatureDigest(this.activity);
    }

    /**
     * Read from the Application, so it names the host app's package.
     */
    public String getPackageName() {
        return activity.getApplication().getPackageName();
    }

}
