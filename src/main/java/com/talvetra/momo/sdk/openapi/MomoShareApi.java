/*
 * Client entry point that sends share requests to the momo app and receives its responses. Both
 * directions first pass checkEnvironment, which needs the app installed, a reported API level of
 * 19 or higher, and a signing certificate whose MD5 hex equals SdkConstants.DEFAULT_SIGNATURE.
 * sendRequest validates the request, serialises it into a fresh Bundle and hands it to
 * ShareLauncher. handleIntent checks the returned extras and turns a response-type command into a
 * MomoSendMessageResponse for the caller's handler.
 */
package com.talvetra.momo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talvetra.momo.util.StringUtils;
import com.talvetra.momo.sdk.auth.SdkConstants;
import com.talvetra.momo.sdk.SupportQuery;
import com.talvetra.momo.sdk.error.SdkException;
import com.talvetra.momo.sdk.utils.MLog;
import com.talvetra.momo.sdk.utils.ShareLauncher;
import com.talvetra.momo.sdk.utils.SignatureUtil;

public final class MomoShareApi implements IMomoShareAPI {
    private Context context;
    /**
     * Queried once in the constructor. isMomoAppInstalled and checkEnvironment read this cached
     * value, while isMomoAppSupportAPI queries again on every call.
     */
    private SupportQuery.SupportInfo appInfo;
    private String appId;

    public MomoShareApi(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appInfo = SupportQuery.getInstance(this.context).querySupportInfo();
        this.appId = appId;
    }

    /**
     * The order matters: the install check fails when appInfo is null, so appInfo.getPackageName()
     * below is reached only with a non-null appInfo. Returns true, or throws with a message naming
     * the check that failed.
     */
    private boolean checkEnvironment() throws SdkException {
        if (!isMomoAppInstalled()) {
            throw new SdkException("momo is not installed");
        }
        if (!isMomoAppSupportAPI()) {
            throw new SdkException("momo do not support share api");
        }
        if (!SignatureUtil.verifySignature(this.context, appInfo.getPackageName(),
                SdkConstants.DEFAULT_SIGNATURE)) {
            throw new SdkException("momo signature is incorrect");
        }
        return true;
    }

    @Override
    public final String getMomoAppInstallUrl() {
        return "http://www.share-sdk.example/oauth/download?appid=" + this.appId;
    }

    @Override
    public final boolean handleIntent(Intent intent, IMomoApiEventHandler handler) {
        if (intent == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }
        // getInt yields 0 when the key is missing. That value is COMMAND_TYPE_3RD_REQ_MM, which is
        // rejected below.
        int type = extras.getInt("command_type");
        String transactionId = extras.getString("momo_transaction");
        String packageName = extras.getString("momo_package_name");
        String signature = extras.getString("momo_signature");
        // The extras must carry a non-empty transaction plus the exact package name and signature
        // strings from SdkConstants. Any mismatch returns false before the environment check runs.
        if (StringUtils.isEmpty(transactionId)
                || !SdkConstants.CURRENT_MOMO_PACKAGE_NAME.equals(packageName)
                || !SdkConstants.DEFAULT_SIGNATURE.equals(signature)) {
            return false;
        }
        try {
            checkEnvironment();
            if (type != MomoBaseCommand.COMMAND_TYPE_MM_RSP_3RD) {
                return false;
            }
        } catch (SdkException e) {
            return false;
        }
        MomoSendMessageResponse response = new MomoSendMessageResponse();
        response.fromBundle(extras);
        // With a null handler the response is still parsed and true is returned.
        if (handler != null) {
            handler.onResponse(response);
        }
        return true;
    }

    @Override
    public final boolean isMomoAppInstalled() {
        return appInfo != null && appInfo.isSupported();
    }

    @Override
    public final boolean isMomoAppSupportAPI() {
        int supportApi;
        SupportQuery.SupportInfo info = SupportQuery.getInstance(this.context).querySupportInfo();
        if (info == null) {
            supportApi = -1;
        } else {
            supportApi = info.getSupportApi();
        }
        MLog.d("supportApi=" + supportApi);
        MLog.d("current=19");
        // 19 is the same value ShareLauncher sends as momo_sdk_version_code. Missing support info
        // maps to -1 and fails.
        return supportApi > 0 && supportApi >= 19;
    }

    @Override
    public final boolean sendRequest(Activity activity, BaseRequest request) {
        // checkArgs runs before the environment check, so an invalid request fails without any
        // environment query.
        if (request == null || !request.checkArgs()) {
            return false;
        }
        try {
            checkEnvironment();
            Bundle bundle = new Bundle();
            request.toBundle(bundle);
            return ShareLauncher.sendToMomo(activity, this.appId, bundle);
        } catch (SdkException e) {
            MLog.e(e.getMessage());
            return false;
        }
    }
}
