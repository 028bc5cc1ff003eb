package com.talvetra.framework.permission;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.view.View;

import com.talvetra.framework.R;
import com.talvetra.framework.utils.thread.HoneyThreadControlActivity;

/**
 * Base of every screen: runs the PermissionType requests. A result marks the type granted or
 * denied, tells the activity (onGranted / onDenied) and the fragments registered on the type, runs
 * the type's callback, and then asks for the next type that a fragment of this screen waits on.
 * A denial shows the alert from getPermissionAlertDialog, whose button opens the app's settings.
 */
public abstract class HoneyPermissionActivity extends HoneyThreadControlActivity {

    private Dialog permissionAlertDialog;

    @Override
    protected void onPostResume() {
        super.onPostResume();
        requestPendingPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionType type = PermissionType.fromRequestCode(requestCode);
        if (type == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        type.setManualGrant(granted);
        type.setHasBeenDenied(!granted);
        type.setChecking(false);
        if (granted) {
            onGranted(requestCode);
        } else {
            onDenied(requestCode);
        }
        try {
            type.invokeCallback();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        requestPendingPermissions();
    }

    /** Asks for the first type that a fragment of this screen waits on, when none is being asked. */
    protected void requestPendingPermissions() {
        for (PermissionType type : PermissionType.values()) {
            if (type.isChecking()) {
                return;
            }
        }
        for (PermissionType type : PermissionType.values()) {
            for (HoneyPermissionFragment fragment : type.getFragments()) {
                if (fragment.getActivity() == this) {
                    type.requestPermission(this);
                    return;
                }
            }
        }
    }

    public void onGranted(int requestCode) {
        PermissionType type = PermissionType.fromRequestCode(requestCode);
        if (type == null) {
            return;
        }
        for (HoneyPermissionFragment fragment : type.getFragments().toArray(new HoneyPermissionFragment[0])) {
            fragment.onGranted(requestCode);
        }
    }

    public void onDenied(int requestCode) {
        final PermissionType type = PermissionType.fromRequestCode(requestCode);
        if (type == null) {
            return;
        }
        for (HoneyPermissionFragment fragment : type.getFragments().toArray(new HoneyPermissionFragment[0])) {
            fragment.onDenied(requestCode);
        }
        if (isFinishing() || (permissionAlertDialog != null && permissionAlertDialog.isShowing())) {
            return;
        }
        permissionAlertDialog = getPermissionAlertDialog(type, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionAlertDialog != null) {
                    permissionAlertDialog.dismiss();
                }
                PermissionType.openAppSettings(HoneyPermissionActivity.this);
            }
        });
        if (permissionAlertDialog != null) {
            permissionAlertDialog.show();
        }
    }

    /**
     * The alert shown when a permission is denied; null shows none. The listener belongs on the
     * button that leads to the app's settings.
     */
    protected Dialog getPermissionAlertDialog(PermissionType type, final View.OnClickListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(type.getTipsOnDeny())
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.honey_permission_go_settings, null)
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener));
        return dialog;
    }
}
