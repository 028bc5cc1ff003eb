/*
 * Opens HoneyHomeActivity against a local ApiServer on which a release has been published. It
 * checks whether home shows the update offer in a HalfAlertDialog and, when the offer is accepted,
 * queues the apk URL in DownloadManager. Build 262 is offered and 261 is not. Setup signs in and
 * moves the clock two days forward before home opens. Teardown clears the checking flag on every
 * PermissionType and stops the server.
 */
package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.TestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.preferences.AppPreferences;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import apiserver.ApiServer;

/** Home asks the API for a newer build each time it shows, and offers the download. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateCheckTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
        // Signed in on the stand-in, whose other answers home shows too.
        String phone = "13800000033:+86";
        UserManager.getInstance().login(register(server, phone, "tester"));
        // The app's clock reads Robolectric's, which starts at 0.1 s: a phone's is days past the never-made last check.
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
    }

    @After
    public void stopServer() {
        // Home asked for the camera, which nobody answers here; the request is process-wide.
        for (com.talvetra.framework.permission.PermissionType type : com.talvetra.framework.permission.PermissionType.values()) {
            type.setChecking(false);
        }
        server.stop();
        System.clearProperty("honeyapp.api.host");
    }

    /**
     * Polls for up to 30 s of wall time. Each round idles the main looper so the server's answer,
     * delivered from another thread, is handled, then sleeps 20 ms to let that thread run. It
     * returns null on timeout, so the caller asserts.
     */
    private static Dialog waitForDialog() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing HalfAlertDialog counts; a dismissed dialog or another kind of dialog
            // keeps the loop going.
            if (d instanceof HalfAlertDialog && d.isShowing()) return d;
            Thread.sleep(20);
        }
        return null;
    }

    private static HoneyHomeActivity openHome() {
        // Home is opened through a VIEW intent on the app's own home URI.
        return Robolectric.buildActivity(HoneyHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.talvetra.honeyapp://home"))).setup().get();
    }

    @Test
    public void newerBuildIsOfferedAndDownloaded() throws Exception {
        String apk = server.baseUrl() + "/media/honey-262.apk";
        server.publishRelease(262, apk, "Faster export", false);
        openHome();

        Dialog offer = waitForDialog();
        assertTrue(offer != null);
        assertEquals("Faster export", ((TextView) offer.findViewById(R.id.etv_content_halert)).getText().toString());
        offer.findViewById(R.id.btn_positive_halert).performClick();

        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Accepting the offer queues exactly one download, for the same URL the release was
        // published with.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(Uri.parse(apk), shadowOf(shadowOf(dm).getRequest(0)).getUri());
    }

    @Test
    public void sameBuildIsNotOffered() throws Exception {
        server.publishRelease(261, server.baseUrl() + "/media/honey-261.apk", "Same build", false);
        openHome();
        // The answer was read (the check is then due again a day later), and no offer is shown.
        long end = System.currentTimeMillis() + 30000;
        // lastCheckTime stays 0 until the answer has been handled, so the loop ends once the check
        // has been recorded.
        while (AppPreferences.getLong("lastCheckTime", 0) == 0) {
            if (System.currentTimeMillis() > end) fail("no answer");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle, so a dialog posted along with that write would be showing before the
        // check below.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Passes when there is no dialog at all (null is not an instance), or when the latest
        // dialog is not a showing HalfAlertDialog.
        assertTrue(!(d instanceof HalfAlertDialog) || !d.isShowing());
    }
}
