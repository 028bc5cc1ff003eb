/*
 * Checks where the main screens place their views by reading each view's rectangle in window
 * coordinates and comparing rectangles. Before each test a local ApiServer starts on a free port,
 * the app is pointed at it through the honeyapp.api.host property, a freshly registered user is
 * signed in, and UrlRouter's lastNavigationTime is pushed far into the past. After each test the
 * server stops and the property is cleared. The home tests build HoneyHomeActivity, from a deep
 * link or from whatever the splash starts, and idle the main looper before measuring. The profile
 * test waits for the other user's data to load, and the settings test loads the profile first.
 */
package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.molive.account.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import apiserver.ApiServer;

/** What the main screens show where: home's toolbar and bottom row and its camera page's filter name, another user's empty profile, the settings rows. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutsTest {

    /**
     * A new server is made for each test, so users registered in one test never reach the next.
     */
    private ApiServer server;

    @Before
    public void signIn() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl then reports the port actually used.
        server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
        // The user must be registered on this test's server before login, since the server only
        // knows accounts made on it.
        UserManager.getInstance().login(register(server, "13800000081:+86", "me"));
        Field last = UrlRouter.class.getDeclaredField("lastNavigationTime");
        last.setAccessible(true);
        // Long.MIN_VALUE / 2 is -2^62. A clock reading of 0 minus it gives 2^62, still inside long
        // range, whereas Long.MIN_VALUE itself would overflow.
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    @After
    public void stopServer() {
        server.stop();
        // The property is process-wide, so it is cleared to keep a later test from reaching a
        // stopped server.
        System.clearProperty("honeyapp.api.host");
    }

    /**
     * Builds a rectangle from the view's top-left in its window plus its own size. For example, a
     * 30x40 view at (10, 20) gives Rect(10, 20, 40, 60). A view not yet laid out has zero width
     * and height, so it gives an empty rectangle.
     */
    private static Rect onScreen(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
    }

    @Test
    public void homeToolbarHoldsItsButtonsAndTheBottomRowsDoNotOverlap() {
        HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.talvetra.honeyapp://home"))).setup().get();
        // Runs the posts queued during setup, so the positions read next come from a finished
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
        Rect toolbar = onScreen(home.findViewById(R.id.header_bar_view));
        // Rect.contains accepts shared edges, so a button flush with the toolbar's border still
        // passes.
        assertTrue(toolbar.contains(onScreen(home.findViewById(R.id.middle_avatar_iv))));
        assertTrue(toolbar.contains(onScreen(home.findViewById(R.id.middle_message_btn))));

        // These five ids form the bottom row; every one must be VISIBLE and each pair is checked
        // once.
        int[] row = {R.id.album_thumbnail_view, R.id.record_btn, R.id.camera_switch_btn, R.id.record_camera_btn, R.id.ar_choose};
        for (int i = 0; i < row.length; i++) {
            assertEquals(View.VISIBLE, home.findViewById(row[i]).getVisibility());
            // Starting j at i + 1 checks each unordered pair once: 10 pairs for five views.
            for (int j = i + 1; j < row.length; j++) {
                // Rect.intersects needs a positive overlap on both axes. Two buttons that only
                // share an edge, such as right 100 and left 100, do not count as overlapping.
                assertFalse(onScreen(home.findViewById(row[i])) + " " + onScreen(home.findViewById(row[j])), Rect.intersects(onScreen(home.findViewById(row[i])), onScreen(home.findViewById(row[j]))));
            }
        }
    }

    @Test
    public void anotherUsersEmptyProfileShowsItsTipBelowTheCounts() throws Exception {
        // Bob is registered but never posts, so his profile has no videos and the list falls back
        // to its empty view.
        String bob = register(server, "13800000082:+86", "bob").getMomoid();
        HoneyProfileActivity profile = Robolectric.buildActivity(HoneyProfileActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(UrlRouter.otherProfileUrl(bob, "bob")), RuntimeEnvironment.getApplication(), HoneyProfileActivity.class))
                .setup().get();
        final View header = profile.findViewById(R.id.profile_header_info);
        final MoliveRecyclerView list = (MoliveRecyclerView) profile.findViewById(R.id.video_rcv);
        // Both the nickname and an empty view of non-zero height are awaited, because the tip's
        // position is only meaningful once the header is filled and the empty view is laid out.
        waitFor(() -> "bob".equals(((TextView) header.findViewById(R.id.profile_nickname)).getText().toString())
                && list.getEmptyView().isShown() && list.getEmptyView().getHeight() > 0);
        TextView tip = (TextView) list.getEmptyView().findViewById(R.id.tip);
        assertEquals(profile.getString(R.string.other_profile_empty_tip), tip.getText().toString());
        // The tip's top may touch the header's bottom but must not rise above it.
        assertTrue(onScreen(tip) + " " + onScreen(header), onScreen(tip).top >= onScreen(header).bottom);
    }

    @Test
    public void settingsFollowProtectionRowShowsItsLabelBesideASmallSwitch() throws Exception {
        // The profile is loaded before the settings screen is built, as openSettings in
        // SettingsJobsTest also does.
        UserManager.getInstance().refreshProfile();
        waitFor(() -> UserManager.getInstance().getProfile() != null);
        HoneySettingActivity settings = Robolectric.buildActivity(HoneySettingActivity.class).setup().get();
        ViewGroup row = (ViewGroup) settings.findViewById(R.id.follow_protect_layout);
        TextView label = (TextView) row.getChildAt(0);
        View toggle = settings.findViewById(R.id.follow_protect_switch);
        assertEquals(settings.getString(R.string.honey_setting_row_follow_protect), label.getText().toString());
        // The label must end at or before the switch's left edge, so the two never overlap
        // horizontally.
        assertTrue(onScreen(label).right <= onScreen(toggle).left);
        // For a 720 px row, the switch must be narrower than 180 px and shorter than the row
        // itself.
        assertTrue(toggle.getWidth() < row.getWidth() / 4 && toggle.getHeight() < row.getHeight());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void cameraPageShowsNoFilterNameBeforeAFilterIsSwiped() {
        // A launcher-style MAIN intent, so the splash takes the same path as a start from the home
        // screen.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        HoneySplashActivity splash = Robolectric.buildActivity(HoneySplashActivity.class, main).setup().get();
        // Home is built from the intent the splash started, rather than from a hand-made one.
        ActivityController<HoneyHomeActivity> screen = Robolectric.buildActivity(HoneyHomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().findViewById(R.id.filter_recycler).isShown());
        // The filter list is visible while the filter name stays hidden until a swipe picks a
        // filter.
        assertFalse(screen.get().findViewById(R.id.effect_name).isShown());
        // closed, so that the next test's screen size is read from its own screen
        screen.pause().stop().destroy();
    }
}
