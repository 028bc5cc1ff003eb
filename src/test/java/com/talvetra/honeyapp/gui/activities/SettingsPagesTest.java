/*
 * Drives the settings screen under Robolectric. Most tests tap a row on a fresh settings activity,
 * let the shared tap helper build whatever activity that click started, and then check the page's
 * effect. The effects checked are stored camera and autoplay preferences, the URL a web page
 * loads, the JSON report of a network check, the toolbar back button and the version text. The
 * @Before step resets the router's static navigation time before building that activity. The
 * autoplay test instead reaches settings from the launcher with touches against an ApiServer, and
 * the network-check test points the page's probe targets at an ApiServer it starts itself.
 */
package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talvetra.honeyapp.AppBuildConfig;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.Screens;
import com.talvetra.honeyapp.TestSupport;
import com.talvetra.honeyapp.effect.MobileDataSettings;
import com.talvetra.honeyapp.foundation.util.LocalBroadcastHelper;
import com.talvetra.honeyapp.preferences.FeaturePreferences;
import com.talvetra.honeyapp.router.UrlRouter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import apiserver.ApiServer;

/** The settings rows that open pages of their own: camera and autoplay settings, web pages, network check, version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    /**
     * The settings activity built before each test; tap() clicks its rows, and the back-icon test
     * finishes it last.
     */
    private HoneySettingActivity settings;

    @Before
    public void openSettings() throws Exception {
        // The router keeps this time in a private static field, so it is set by reflection, with a
        // null receiver because it is static.
        Field lastNavigation = UrlRouter.class.getDeclaredField("lastNavigationTime");
        lastNavigation.setAccessible(true);
        // Half of Long.MIN_VALUE lies far before any clock reading, yet a current time can still
        // be subtracted from it without overflowing a long, which MIN_VALUE itself would not
        // allow.
        lastNavigation.setLong(null, Long.MIN_VALUE / 2);
        // setup() runs create, start, postCreate, resume and visible, so the rows exist and take
        // clicks.
        settings = Robolectric.buildActivity(HoneySettingActivity.class).setup().get();
    }

    /** Taps a row and starts the screen that it asks for. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T tap(int row) throws Exception {
        // The click only records the intent of the screen it asks for; that screen is not created
        // until it is built below.
        settings.findViewById(row).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        // A row that starts its page through the application context records the intent on the
        // application's shadow, so that shadow is checked second. If neither holds an intent, next
        // stays null and the next line throws a NullPointerException.
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class comes from the intent's component, so the caller's T is only checked where the
        // result is used, and a wrong T fails there with a ClassCastException.
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        // Built with the started intent, so the page sees the extras and data that the row put in
        // it.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void cameraSettingsAreStoredForTheCamera() throws Exception {
        Activity page = tap(R.id.hight_grade_control_layout);
        ToggleButton face = (ToggleButton) page.findViewById(R.id.face_check);
        face.performClick();
        // The default passed is the opposite of the toggle's state, so the assertion holds only if
        // the click really wrote the key, not merely because the key is absent.
        assertEquals(face.isChecked(), FeaturePreferences.getBoolean(FeaturePreferences.KEY_FACE_RECOGNIZE, !face.isChecked()));
        // A second click shows the value is written on every change, not just the first.
        face.performClick();
        assertEquals(face.isChecked(), FeaturePreferences.getBoolean(FeaturePreferences.KEY_FACE_RECOGNIZE, !face.isChecked()));

        // the beauty bar dragged to its track's end (the bar keeps 20dp past it for the thumb) stores the top level
        View bar = page.findViewById(R.id.beauty_progress);
        // Lays out the page so the bar has a real width from which to work out its end.
        SettingsJobsTest.layOut(page);
        // The 20dp margin is turned into pixels and rounded to nearest by adding 0.5 before the
        // int cast; at a density of 2.0, 40 px come off the width.
        float end = bar.getWidth() - (int) (20 * bar.getResources().getDisplayMetrics().density + 0.5f);
        // The touch goes down mid-track at y = 10 and then moves to the end, so the thumb is
        // dragged rather than tapped.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, end / 2, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, end, 10, 0));
        Screens.draw(bar);
        // Read with a default of 0, so a level that was never stored fails just as a wrong level
        // does.
        assertEquals(100, FeaturePreferences.getInt("key_beauty_level", 0));
    }

    /** From the launcher by touch: home, my profile, settings, the autoplay row; its page's label reads and the toggle stores the setting. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void autoplayOnMobileDataCanBeTurnedOff() throws Exception {
        // Makes the active network a connected mobile one, the case that the
        // autoplay-on-mobile-data setting governs.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                        NetworkInfo.State.CONNECTED));
        // Precondition: before any toggle, autoplay on mobile data is allowed.
        assertTrue(MobileDataSettings.isMobileDataAllowed());
        // Try-with-resources closes the helpers when the test ends, even when an assertion fails.
        try (TestSupport.StandIns standIns = new TestSupport.StandIns()) {
            TestSupport.register(standIns.api, "13800000071:+86", "autoplay");
            // A user registered on the test API signs in from the splash screen; the intent that
            // results starts home.
            HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class,
                    TestSupport.signInFromSplash(standIns.api, "13800000071")).setup().get();
            FeedJobsTest.allowNavigation();
            // The middle avatar opens the profile as a dialog, so the settings entry is looked up
            // in the latest dialog.
            VideoControllerActivityTest.tap(home.findViewById(R.id.middle_avatar_iv));
            View setting = ShadowDialog.getLatestDialog().findViewById(R.id.profile_header_info).findViewById(R.id.honey_profile_setting);
            // The entry becomes visible only later, so the test waits for it before tapping.
            waitFor(() -> setting.getVisibility() == View.VISIBLE);
            FeedJobsTest.allowNavigation();
            VideoControllerActivityTest.tap(setting);
            // Built from the intent that the tap started, in the same way as tap() does for the
            // other tests.
            HoneySettingActivity settings = Robolectric.buildActivity(HoneySettingActivity.class, FeedJobsTest.nextStarted()).setup().get();
            FeedJobsTest.allowNavigation();
            VideoControllerActivityTest.tap(settings.findViewById(R.id.operation_control_layout));
            HoneyProfileSecondContntActivity page = Robolectric.buildActivity(HoneyProfileSecondContntActivity.class,
                    FeedJobsTest.nextStarted()).setup().get();
            ToggleButton check = (ToggleButton) page.findViewById(R.id.check_one);
            // The label is taken as the first child of the toggle's parent, so this check depends
            // on that layout order.
            TextView label = (TextView) ((ViewGroup) check.getParent()).getChildAt(0);
            assertEquals(page.getString(R.string.honey_setting_row_operation), label.getText().toString());
            // The label is checked against what is actually drawn behind it on the laid-out page.
            SettingsJobsTest.assertReadsOnTheGround(SettingsJobsTest.layOut(page), label);
            // The toggle starts checked, which matches the allowed state asserted at the start.
            assertTrue(check.isChecked());
            VideoControllerActivityTest.tap(check);
            assertFalse(check.isChecked());
            // Turning the toggle off is stored at once: the setting reads false with no further
            // step.
            assertFalse(MobileDataSettings.isMobileDataAllowed());
        }
    }

    @Test
    public void privacyPolicyOpensInTheAppWebPage() throws Exception {
        // The declared type makes tap's unchecked cast a checked one here: the row must open a
        // WebviewActivity.
        WebviewActivity page = tap(R.id.private_control_layout);
        // The WebView is found by a depth-first walk of the window's views.
        ShadowWebView web = shadowOf(findWebView(page.getWindow().getDecorView()));
        // The shadow records the last URL passed to the WebView, so this is the page that the row
        // asked for.
        assertEquals("https://m.app.example/static/h5/privatepolicy_en.htm", web.getLastLoadedUrl());
    }

    @Test
    public void appPageGetsTheBridgeAndTheMessagesPostedToIt() throws Exception {
        // The intent carries an app URL that UrlRouter.webviewUrl builds around the page's
        // address, and it names WebviewActivity explicitly.
        Intent open = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(UrlRouter.webviewUrl("https://m.video.example/event/index.html")),
                RuntimeEnvironment.getApplication(), WebviewActivity.class);
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, open).setup().get();
        ShadowWebView web = shadowOf(findWebView(page.getWindow().getDecorView()));
        // The page unwraps the app URL and loads the inner address itself.
        assertEquals("https://m.video.example/event/index.html", web.getLastLoadedUrl());
        // A JavaScript interface is registered on the WebView under the name aobj.
        assertNotNull(web.getJavascriptInterface("aobj"));

        // A local broadcast carrying an event extra, which the page turns into a script.
        LocalBroadcastHelper.sendBroadcastIntent(page, new Intent("com.talvetra.momo.mk.post_message").putExtra("event", "paid"));
        // Local broadcasts are delivered through the main looper, so the looper is run before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        // The message reaches the page as a javascript: URL, so that URL becomes the last one
        // loaded.
        String script = web.getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:window.postMessage("));
        assertTrue(script, script.contains("paid"));

        // A second broadcast action closes every page; the page finishing shows that it listens
        // for it.
        LocalBroadcastHelper.sendBroadcast(page, "mk.close.close_all_page");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void networkCheckReportsEachStep() throws Exception {
        // Port 0 lets the server take any free port; its base URL is read after start.
        ApiServer server = new ApiServer(System.out);
        server.start(0);
        try {
            HoneyNetworkCheckActivity page = tap(R.id.network_check_layout);
            // the hosts that the check probes, pointed at this machine
            page.api = server.baseUrl() + "/v1/config/app/get";
            page.downloadUrls = new String[]{server.baseUrl() + "/media/missing.jpg"};
            page.domains = new String[]{"localhost"};
            // The click starts the check; the detail link becomes visible once the check has
            // reported.
            page.findViewById(R.id.network_check_tv).performClick();
            waitFor(() -> page.findViewById(R.id.show_detail_tv).getVisibility() == View.VISIBLE);

            JSONObject report = page.mRoot;
            assertEquals(1, report.getJSONArray("api").getJSONObject(0).getInt("status"));
            // The download target does not exist on the server, so its probe reports HTTP 404.
            assertEquals(404, report.getJSONArray("download").getJSONObject(0).getInt("statuscode"));
            assertEquals("localhost", report.getJSONArray("domain").getJSONObject(0).getString("host"));
            // Resolving localhost must give a non-empty address.
            assertFalse(report.getJSONArray("domain").getJSONObject(0).getString("ip").isEmpty());

            // The detail link shows a dialog fragment whose transaction runs on the looper, hence
            // the idle before the lookup.
            page.findViewById(R.id.show_detail_tv).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment detail = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("HoneyNetworkDetailFragment");
            TextView text = (TextView) detail.getDialog().findViewById(R.id.detail_tv);
            // The detail dialog shows the report as JSON text, the download's 404 included.
            assertTrue(text.getText().toString().contains("\"statuscode\":404"));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    /** The toolbar's navigation (back) button: its child ImageButton, there only while it has an icon. */
    static View backIcon(Activity page) {
        // The window's decor view holds the whole page, the toolbar included.
        return backIcon(page.getWindow().getDecorView());
    }

    /** The same in a page's view, whose toolbar is the one shown (a pager's pages each hold one). */
    public static View backIcon(View page) {
        // The first view with the toolbar id in depth-first order is used; when there is none, the
        // loop throws a NullPointerException.
        ViewGroup toolbar = (ViewGroup) page.findViewById(R.id.toolbar_id);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Only an ImageButton that is shown counts, so a hidden navigation button, or one in a
            // pager page that is not on screen, is passed over.
            if (toolbar.getChildAt(i) instanceof ImageButton && toolbar.getChildAt(i).isShown()) return toolbar.getChildAt(i);
        }
        throw new AssertionError("no back icon");
    }

    @Test
    public void toolbarBackIconClosesEachPageThenSettings() throws Exception {
        // The three rows are opened in turn, and each page is built fresh from the same settings
        // activity.
        for (int row : new int[]{R.id.network_check_layout, R.id.private_control_layout, R.id.block_list_control_layout}) {
            Activity page = tap(row);
            // The back icon gets a touch dispatched at its centre rather than performClick, so the
            // touch has to land on it.
            VideoControllerActivityTest.tap(backIcon(page));
            assertTrue(page.getLocalClassName(), page.isFinishing());
        }
        // Last of all, the settings page's own back icon finishes it.
        VideoControllerActivityTest.tap(backIcon(settings));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void versionIsShown() {
        TextView version = (TextView) settings.findViewById(R.id.version_info);
        // The expected text is the version format string filled in with the build's version name.
        assertEquals(settings.getString(R.string.honey_setting_version_info, AppBuildConfig.VERSION_NAME), version.getText().toString());
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree
     * holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
