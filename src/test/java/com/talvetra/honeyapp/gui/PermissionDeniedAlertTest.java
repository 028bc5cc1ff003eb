/*
 * Opens HoneySplashActivity and feeds it a storage permission result in which one of two grants is
 * denied. It then checks the HalfAlertDialog's text, the denied flag on PermissionType.STORAGE,
 * and that the positive button closes the dialog and starts the system app-details settings screen
 * for this package.
 */
package com.talvetra.honeyapp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.talvetra.framework.permission.PermissionType;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.activities.HoneySplashActivity;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Every screen (BaseHoneyLifeHoldActivity) answers a denied permission with the half alert, whose button leads to the app's settings. */
@RunWith(RobolectricTestRunner.class)
public class PermissionDeniedAlertTest {

    @Test
    public void deniedStorageShowsTheTipAndOpensSettings() {
        HoneySplashActivity screen = Robolectric.buildActivity(HoneySplashActivity.class).setup().get();

        // Only the read permission is denied and the write permission is granted, which is enough
        // for the denial alert to appear.
        screen.onRequestPermissionsResult(PermissionType.STORAGE.getRequestCode(),
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // Runs the main-looper work queued by the result, so the dialog is showing before it is
        // looked up.
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HalfAlertDialog);
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.honey_permission_deny_storage),
                ((TextView) dialog.findViewById(R.id.etv_content_halert)).getText().toString());
        // The flag sits on the enum constant, so it stays set for the rest of the process.
        assertTrue(PermissionType.STORAGE.isHasBeenDenied());

        dialog.findViewById(R.id.btn_positive_halert).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // Takes the intent the button started from the activity's shadow.
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is addressed by a package: URI for the app's own package name.
        assertEquals("package:" + screen.getPackageName(), settings.getData().toString());
    }
}
