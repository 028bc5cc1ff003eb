/*
 * Checks, under Robolectric, how PermissionType.CAMERA answers a request made from a
 * HoneyPermissionActivity subclass in three cases: the permission is already held, the permission
 * is denied and the settings alert follows, and a fragment is registered to wait on the type.
 * CameraScreen and WaitingFragment record the last request code that reached their hooks. Each
 * hook starts at -1, so a hook that was never called still reads -1. PermissionType constants are
 * shared by every test in the run, so resetCamera clears their state before each test. It also
 * installs a grant callback that writes into the callback array, which the assertions then read.
 */
package com.talvetra.framework.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.talvetra.honeyapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The base of every screen asks for a permission, and reports a grant or a denial. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HoneyPermissionActivityTest {

    /**
     * Calls the base hooks before recording the code, so whatever the base class does on a grant
     * or a denial still happens in these tests.
     */
    public static class CameraScreen extends HoneyPermissionActivity {
        int granted = -1;
        int denied = -1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme has to be set before super.onCreate, because the base class builds its
            // window there and reads the theme at that point.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onGranted(int requestCode) {
            super.onGranted(requestCode);
            granted = requestCode;
        }

        @Override
        public void onDenied(int requestCode) {
            super.onDenied(requestCode);
            denied = requestCode;
        }
    }

    /**
     * Overrides only onGranted and does not call super, so granted keeps -1 until CAMERA answers
     * this fragment.
     */
    public static class WaitingFragment extends HoneyPermissionFragment {
        int granted = -1;

        @Override
        public void onGranted(int requestCode) {
            granted = requestCode;
        }
    }

    /**
     * Written by the grant callback from resetCamera: index 0 says whether it ran, index 1 holds
     * the granted flag and index 2 holds hasBeenDenied.
     */
    private final boolean[] callback = new boolean[3];

    @Before
    public void resetCamera() {
        // the tests of one run share the classes: no type is left being asked by the screens of another test
        for (PermissionType type : PermissionType.values()) {
            type.setChecking(false);
        }
        // Clears what a denial in an earlier test may have left on CAMERA, so each test starts
        // from a type that was never denied.
        PermissionType.CAMERA.reset();
        PermissionType.CAMERA.setHasBeenDenied(false);
        // A new callback is installed for each test instance, so a callback from an earlier
        // instance can never write into this instance's array.
        PermissionType.CAMERA.setGrantCallback((granted, hasBeenDenied) -> {
            callback[0] = true;
            callback[1] = granted;
            callback[2] = hasBeenDenied;
        });
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void aHeldPermissionIsGrantedAtOnce() {
        // With the permission already held, requestPermission answers within the call itself; no
        // onRequestPermissionsResult is fed in here.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        CameraScreen screen = Robolectric.buildActivity(CameraScreen.class).setup().get();

        PermissionType.CAMERA.requestPermission(screen);

        assertEquals(PermissionType.CAMERA.getRequestCode(), screen.granted);
        assertTrue(callback[0]);
        assertTrue(callback[1]);
        assertFalse(callback[2]);
        assertFalse(PermissionType.CAMERA.isChecking());
    }

    @Test
    public void aDenialShowsTheAlertThatLeadsToSettings() {
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        CameraScreen screen = Robolectric.buildActivity(CameraScreen.class).setup().get();

        PermissionType.CAMERA.requestPermission(screen);
        // Robolectric records the system request instead of showing it, so the test delivers the
        // denial itself with the recorded code and permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(PermissionType.CAMERA.getRequestCode(), request.requestCode);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Runs whatever the denial posted to the main looper before the assertions look for the
        // alert.
        ShadowLooper.idleMainLooper();

        assertEquals(PermissionType.CAMERA.getRequestCode(), screen.denied);
        assertTrue(callback[0]);
        assertFalse(callback[1]);
        assertTrue(callback[2]);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The positive button must open the app-details settings page, addressed to this package
        // by a package: URI.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
    }

    @Test
    public void aFragmentWaitingOnATypeIsAnsweredWhenTheScreenResumes() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<CameraScreen> controller = Robolectric.buildActivity(CameraScreen.class).setup();
        WaitingFragment fragment = new WaitingFragment();
        // commitNow attaches the fragment synchronously, so it is already added when it is
        // registered on the type.
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "waiting").commitNow();

        PermissionType.CAMERA.addFragment(fragment);
        // Pausing and resuming drives the screen's onResume, which is where waiting fragments get
        // answered; with CAMERA held the answer is a grant, and the list of waiting fragments ends
        // empty.
        controller.pause().resume();

        assertEquals(PermissionType.CAMERA.getRequestCode(), fragment.granted);
        assertTrue(callback[1]);
        assertTrue(PermissionType.CAMERA.getFragments().isEmpty());
    }
}
