package com.talvetra.framework.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for runtime permissions. When every permission is already held the result is handed to
 * the callback at once, as granted; otherwise the system is asked and the activity's
 * onRequestPermissionsResult receives the answer.
 */
public class PermissionDispatcher {

    public static boolean hasPermissions(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode,
                                          ActivityCompat.OnRequestPermissionsResultCallback callback,
                                          String... permissions) {
        if (hasPermissions(activity, permissions)) {
            int[] results = new int[permissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
            callback.onRequestPermissionsResult(requestCode, permissions, results);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
