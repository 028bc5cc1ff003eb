/*
 * Builds the home activity under Robolectric and checks its camera page, the fragment lifecycle
 * callbacks it dispatches, and the AR button's download prompt. Sign-in comes either from a
 * hand-written login bean or through the splash against a local ApiServer. The AR tests first
 * initialize the process-wide ArSessionManager with this home. Before each tap they advance the
 * main looper two seconds, so the button's one-second tap guard has passed. The last test runs
 * inside a TestSupport.StandIns closed by try-with-resources, and checks the DownloadManager
 * request queued by the prompt's confirm button.
 */
package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.TestSupport.signInFromSplash;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvetra.framework.view.FragmentCallbackDispatcher;
import com.talvetra.framework.view.FragmentLifecycleCallbacks;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.TestSupport;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.arcore.control.ArSessionManager;
import com.talvetra.honeyapp.effect.AppConfigManager;
import com.talvetra.honeyapp.gui.fragments.RecordFragment;
import com.talvetra.honeyapp.preferences.FeaturePreferences;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

/** Home, the first screen after sign-in, opens on its camera page with the record screen in it. */
@RunWith(RobolectricTestRunner.class)
public class HoneyHomeActivityTest {

    @Test
    public void signedInHomeShowsTheCameraPage() {
        UserManager.getInstance().login(new Gson().fromJson(
                "{\"nick\":\"tester\",\"momoid\":\"100\",\"sessionid\":\"s1\",\"login_type\":1,\"ims\":[]}",
                UserLogin.DataEntity.class));

        // Home is opened with the same home link that the splash passes on when a session is
        // saved.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("com.talvetra.honeyapp://home"));
        HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class, intent).setup().get();

        assertFalse(home.isFinishing());
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        assertEquals(HoneyHomeActivity.PAGE_INDEX_CAMERA, pager.getCurrentItem());
        Fragment camera = home.getSupportFragmentManager().findFragmentById(R.id.camera_container);
        assertTrue(camera instanceof RecordFragment);
        assertTrue(camera.isAdded());
        assertEquals(View.VISIBLE, home.findViewById(R.id.video_record_control_view).getVisibility());
        // The first page (EmptyFragment) shows no text of its own.
        assertEquals("", ((TextView) home.findViewById(R.id.tv_value_time)).getText().toString());
    }

    @Test
    public void fragmentListenersHearTheCameraPageStartPauseAndStop() {
        UserManager.getInstance().login(new Gson().fromJson(
                "{\"nick\":\"tester\",\"momoid\":\"100\",\"sessionid\":\"s1\",\"login_type\":1,\"ims\":[]}",
                UserLogin.DataEntity.class));
        List<String> heard = new ArrayList<>();
        // A dynamic proxy implements the listener, so every callback is recorded by method name
        // whenever its first argument is the RecordFragment. equals answers by identity so that
        // removeCallback in the finally block can match this listener; every other method returns
        // null.
        FragmentLifecycleCallbacks listener = (FragmentLifecycleCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {FragmentLifecycleCallbacks.class}, (proxy, method, args) -> {
                    // args is null for methods without parameters, so it is checked before args[0]
                    // is read.
                    if (args != null && args[0] instanceof RecordFragment) heard.add(method.getName());
                    return method.getName().equals("equals") ? proxy == args[0] : null;
                });
        FragmentCallbackDispatcher.addCallback(listener);
        try {
            ActivityController<HoneyHomeActivity> home = Robolectric.buildActivity(HoneyHomeActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("com.talvetra.honeyapp://home"))).setup();
            // Setup must have started and resumed the camera page without destroying it. The
            // recorded names are printed if the check fails.
            assertTrue(heard.toString(), heard.containsAll(Arrays.asList("onFragmentStarted", "onFragmentResumed")));
            assertFalse(heard.toString(), heard.contains("onFragmentDestroyed"));
            heard.clear();
            // After the list is cleared, pausing and then stopping home must produce exactly the
            // paused and stopped callbacks for the RecordFragment, in that order.
            home.pause().stop();
            assertEquals(Arrays.asList("onFragmentPaused", "onFragmentStopped"), heard);
        } finally {
            FragmentCallbackDispatcher.removeCallback(listener);
        }
    }

    @Test
    public void arButtonTakesTouchesAgainAfterTheDownloadPrompt() throws Exception {
        UserManager.getInstance().login(new Gson().fromJson(
                "{\"nick\":\"tester\",\"momoid\":\"100\",\"sessionid\":\"s1\",\"login_type\":1,\"ims\":[]}",
                UserLogin.DataEntity.class));
        // A signed-in splash queues home's intent, and that intent is used here so home opens as
        // it does after a real start.
        HoneySplashActivity splash = Robolectric.buildActivity(HoneySplashActivity.class).setup().get();
        HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // No AR services app here; the process-wide manager may still hold one that a test before installed.
        ArSessionManager.getInstance().initialize(home);
        View ar = home.findViewById(R.id.ar_choose);
        for (int i = 0; i < 2; i++) {
            // the button ignores taps within a second of the last
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            VideoControllerActivityTest.tap(ar);
            // With no AR services app present, the tap shows a HalfAlertDialog prompt.
            HalfAlertDialog prompt = (HalfAlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            VideoControllerActivityTest.tap(prompt.findViewById(R.id.btn_negative_halert));
            assertFalse(prompt.isShowing());
            // Dismissing with the negative button must leave the AR button enabled. The second
            // round shows that a further tap still opens the prompt.
            assertTrue(ar.isEnabled());
        }
    }

    @Test
    public void arPromptsDownloadFetchesTheArAppThatTheConfigNames() throws Exception {
        try (TestSupport.StandIns standIns = new TestSupport.StandIns()) {
            register(standIns.api, "13800000091:+86", "ar");
            HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class,
                    signInFromSplash(standIns.api, "13800000091")).setup().get();
            ArSessionManager.getInstance().initialize(home);
            // the config that sign-in fetched, as the app stores it
            String apk = standIns.api.baseUrl() + "/media/" + ApiServer.AR_SUPPORT_APK;
            // Polls until the saved config contains the APK URL built from the server's base URL,
            // so the prompt's confirm has that URL to download.
            waitFor(() -> FeaturePreferences.getString(AppConfigManager.CONFIG_KEY, "").contains(apk));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            VideoControllerActivityTest.tap(home.findViewById(R.id.ar_choose));
            // The toast count is taken before confirming, so the check below shows that confirming
            // raised no toast.
            int toasts = ShadowToast.shownToastCount();
            VideoControllerActivityTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive_halert));

            assertEquals(toasts, ShadowToast.shownToastCount());
            DownloadManager dm = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
            // The first request queued on the shadow DownloadManager must target the config's APK
            // URL, saved under a Download directory with the APK's name.
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
            assertEquals(Uri.parse(apk), request.getUri());
            assertTrue(request.getDestination().getPath().endsWith("/Download/" + ApiServer.AR_SUPPORT_APK));
            // Fetching the URL directly shows that the server actually serves that file.
            assertEquals(200, ((HttpURLConnection) new URL(apk).openConnection()).getResponseCode());
        }
    }
}
