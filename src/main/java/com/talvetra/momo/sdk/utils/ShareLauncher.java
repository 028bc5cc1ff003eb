/*
 * Starts the momo share activity. sendToMomo adds the calling app's package name, label, app key,
 * SDK version fields and signing-certificate hash to the request bundle, then launches an explicit
 * intent for the share action in SdkConstants.CURRENT_MOMO_PACKAGE_NAME.
 */
package com.talvetra.momo.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.talvetra.momo.sdk.auth.SdkConstants;

public final class ShareLauncher {
    private static final String getAppName(Context context) {
        ApplicationInfo info = null;
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            info = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The label is looked up for the caller's own package through the application context's
        // PackageManager.
        return (String) packageManager.getApplicationLabel(info);
    }

    public static final boolean sendToMomo(Activity activity, String appId, Bundle bundle) {
        // The bundle is modified in place, so these keys are added to whatever the request already
        // wrote.
        bundle.putString("3trd_package_name", activity.getApplicationContext().getPackageName());
        bundle.putString("3trd_app_name", getAppName(activity));
        bundle.putString("3trd_app_key", appId);
        bundle.putString("momo_sdk_version_name", "1.1.0");
        // 19 is also the minimum support level that MomoShareApi.isMomoAppSupportAPI demands from
        // the installed app.
        bundle.putInt("momo_sdk_version_code", 19);
        bundle.putString("3trd_keystore_signature", SignatureUtil.getSignatures(activity));

        Intent intent = new Intent();
        intent.setAction("com.talvetra.momo.sdk.action.ACTION_SHARE");
        intent.setPackage(SdkConstants.CURRENT_MOMO_PACKAGE_NAME);
        // NEW_TASK with CLEAR_TASK starts the target in a task of its own and clears any task that
        // already holds it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(bundle);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MLog.e(e.getMessage());
            return false;
        }
        return true;
    }
}
