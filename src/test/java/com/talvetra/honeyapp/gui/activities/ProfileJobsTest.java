/*
 * Drives the profile and relation screens against a local ApiServer started fresh for each test,
 * with two registered accounts: bob, and me, who is signed in. Tests change the server's user
 * records directly, open a screen from a UrlRouter URL, and poll with waitFor until the header
 * text or list rows show the server's data. Menu actions go through the more menu's
 * ListAlertDialog, always taken as the latest dialog, and their effect is checked on the server.
 * Resetting the router's navigation time in setup keeps each test's first navigating click from
 * being dropped.
 */
package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.view.dialog.ListAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** Profiles and relations against the API stand-in: my profile, another's, follow, the more menu, the relation lists. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private ApiServer server;
    private String me, bob;

    @Before
    public void signIn() throws Exception {
        server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
        // bob is only registered, to serve as the other profile. me is registered and signed in,
        // and its id is read back from UserManager.
        bob = register(server, "13800000021:+86", "bob").getMomoid();
        UserManager.getInstance().login(register(server, "13800000022:+86", "me"));
        me = UserManager.getInstance().getUserId();
        // Done in setup so the first navigation each test makes passes the router's 800 ms gate.
        allowNavigation();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("honeyapp.api.host");
    }

    /** UrlRouter drops a navigation within 800 ms of the last; Robolectric's clock hardly moves in a test. */
    private static void allowNavigation() throws Exception {
        Field last = UrlRouter.class.getDeclaredField("lastNavigationTime");
        last.setAccessible(true);
        // Half of Long.MIN_VALUE keeps a difference taken from a current time from overflowing,
        // while that difference stays far above 800 ms.
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    private static <T extends Activity> T open(Class<T> type, String url) {
        // The intent carries both the URL, as its data, and the target class.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A view of the page's header; the video list's header row has views of the same ids, found first once laid out. */
    private static View inHeader(Activity a, int id) {
        View header = a.findViewById(R.id.profile_header_info);
        // When the header is absent or lacks the id, the lookup falls back to the whole activity.
        View view = header == null ? null : header.findViewById(id);
        return view != null ? view : a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) inHeader(a, id)).getText().toString();
    }

    /** Opens the profile's more menu and returns its items' texts. */
    private static List<String> moreMenu(Activity profile) {
        inHeader(profile, R.id.honey_profile_more_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click shows a ListAlertDialog. Its item texts are read by building each row through
        // the adapter's getView, so the list need not be laid out.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list_halert);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.etv_msg_item_list_halert)).getText().toString());
        }
        return items;
    }

    private static void pick(Activity profile, String item) {
        ListAlertDialog dialog = (ListAlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lv_list_halert);
        // performItemClick takes a position, so the item's text is first turned into its index.
        // The idle that follows lets the click's handling run.
        shadowOf(list).performItemClick(moreMenuIndex(list, item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int moreMenuIndex(ListView list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.etv_msg_item_list_halert))
                    .getText().toString().equals(item)) return i;
        }
        // An item missing from the menu fails the test, with the item's text as the message.
        throw new AssertionError(item);
    }

    @Test
    public void myProfileShowsMeAndOpensMyFans() throws Exception {
        // bob following me gives me one fan and no followings, which the counts below check.
        server.user(bob).following.add(me);
        HoneyProfileActivity profile = open(HoneyProfileActivity.class, UrlRouter.myProfileUrl(me, "me"));
        waitFor(() -> "me".equals(text(profile, R.id.profile_nickname)));
        assertEquals("1", text(profile, R.id.fans_num));
        assertEquals("0", text(profile, R.id.following_num));
        assertEquals(View.VISIBLE, inHeader(profile, R.id.honey_profile_setting).getVisibility());

        // A nonzero fans count is clickable through to the relation list.
        inHeader(profile, R.id.fans_num).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(HoneyRelationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anotherProfileHidesTheVideosOfAProtectedAccount() throws Exception {
        // With followProtect set on bob and me not following him, his profile shows the protect
        // tip and a follow button. The setting entry, visible on my own profile, is invisible
        // here.
        server.user(bob).followProtect = 1;
        HoneyProfileActivity profile = open(HoneyProfileActivity.class, UrlRouter.otherProfileUrl(bob, "bob"));
        waitFor(() -> "bob".equals(text(profile, R.id.profile_nickname)));
        assertEquals(View.VISIBLE, inHeader(profile, R.id.profile_follow_protect_tip_view).getVisibility());
        assertEquals(profile.getString(R.string.honey_to_follow_other), text(profile, R.id.honey_profile_follow_state_btn));
        assertEquals(View.INVISIBLE, inHeader(profile, R.id.honey_profile_setting).getVisibility());
    }

    @Test
    public void followThenUnfollowFromTheProfile() throws Exception {
        HoneyProfileActivity profile = open(HoneyProfileActivity.class, UrlRouter.otherProfileUrl(bob, "bob"));
        waitFor(() -> "bob".equals(text(profile, R.id.profile_nickname)));
        inHeader(profile, R.id.honey_profile_follow_state_btn).performClick();
        waitFor(() -> profile.getString(R.string.honey_already_follow_other)
                .equals(text(profile, R.id.honey_profile_follow_state_btn)));
        // The follow is confirmed on the server as well as by the button text.
        assertTrue(server.user(me).following.contains(bob));

        List<String> items = moreMenu(profile);
        assertTrue(items.contains(profile.getString(R.string.other_more_setting_unfollow)));
        pick(profile, profile.getString(R.string.other_more_setting_unfollow));
        // After unfollow is picked from the more menu, both the server and the button must return
        // to not following.
        waitFor(() -> !server.user(me).following.contains(bob));
        waitFor(() -> profile.getString(R.string.honey_to_follow_other).equals(text(profile, R.id.honey_profile_follow_state_btn)));
    }

    @Test
    public void reportRemoveAFollowerAndBlock() throws Exception {
        server.user(bob).following.add(me);
        HoneyProfileActivity profile = open(HoneyProfileActivity.class, UrlRouter.otherProfileFansUrl(bob, "bob", true));
        waitFor(() -> "bob".equals(text(profile, R.id.profile_nickname)));
        String report = profile.getString(R.string.other_more_setting_report);
        String block = profile.getString(R.string.other_more_setting_block);
        String removeFan = profile.getString(R.string.other_more_setting_remove_fans);

        // Opened through the fans URL while bob follows me, the menu lists report, block and
        // remove fan, in that order.
        assertEquals(java.util.Arrays.asList(report, block, removeFan), moreMenu(profile));
        pick(profile, report);
        waitFor(() -> server.user(bob).reportedBy.contains(me));

        // The menu is reopened before each pick, because pick works on the latest dialog.
        moreMenu(profile);
        pick(profile, removeFan);
        waitFor(() -> !server.user(bob).following.contains(me));

        moreMenu(profile);
        pick(profile, block);
        waitFor(() -> server.user(me).blocked.contains(bob));
        // Once bob is blocked, the block item drops out of a freshly opened menu; each poll of
        // waitFor reopens the menu.
        waitFor(() -> !moreMenu(profile).contains(block));
    }

    @Test
    public void blockingAFollowerLeavesThemAFollower() throws Exception {
        server.user(bob).following.add(me);
        HoneyProfileActivity profile = open(HoneyProfileActivity.class, UrlRouter.otherProfileFansUrl(bob, "bob", true));
        waitFor(() -> "bob".equals(text(profile, R.id.profile_nickname)));
        String block = profile.getString(R.string.other_more_setting_block);
        moreMenu(profile);
        pick(profile, block);
        waitFor(() -> !moreMenu(profile).contains(block));
        // Blocking must not remove bob's following of me on the server.
        assertTrue("bob still follows me", server.user(bob).following.contains(me));
    }

    @Test
    public void relationListsShowFollowingAndFansAndOpenTheirProfiles() throws Exception {
        server.user(me).following.add(bob);
        HoneyRelationActivity following = open(HoneyRelationActivity.class, UrlRouter.relationUrl("follow"));
        RecyclerView rows = (RecyclerView) following.findViewById(R.id.relation_recycler_view);
        waitFor(() -> rowNamed(rows, "bob") != null);
        assertEquals(following.getString(R.string.honey_profile_follows), text(following, R.id.relation_title_tv));

        HoneyRelationActivity fans = open(HoneyRelationActivity.class, UrlRouter.relationUrl("fans"));
        RecyclerView fanRows = (RecyclerView) fans.findViewById(R.id.relation_recycler_view);
        // With no fans yet, the list is checked after a single idle rather than a wait, since no
        // row will appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, rowNamed(fanRows, "bob"));

        server.user(bob).following.add(me);
        // A fresh fans screen is opened after the server change, because the earlier one already
        // loaded its empty list.
        fans = open(HoneyRelationActivity.class, UrlRouter.relationUrl("fans"));
        RecyclerView fanRows2 = (RecyclerView) fans.findViewById(R.id.relation_recycler_view);
        waitFor(() -> rowNamed(fanRows2, "bob") != null);
        rowNamed(fanRows2, "bob").performClick();
        Intent next = shadowOf(fans).getNextStartedActivity();
        assertNotNull(next);
        HoneyProfileActivity profile = Robolectric.buildActivity(HoneyProfileActivity.class, next).setup().get();
        // The tapped row opens bob's profile. Because bob follows me, its menu offers remove fan.
        assertEquals(bob, profile.getId());
        waitFor(() -> "bob".equals(text(profile, R.id.profile_nickname)));
        assertTrue(moreMenu(profile).contains(profile.getString(R.string.other_more_setting_remove_fans)));
    }

    @Test
    public void zeroCountsOpenNoListAndSixQuickAvatarTapsShowMyId() throws Exception {
        HoneyProfileActivity profile = open(HoneyProfileActivity.class, UrlRouter.myProfileUrl(me, "me"));
        waitFor(() -> "0".equals(text(profile, R.id.fans_num)));
        // Zero following and zero fans start no activity when clicked.
        inHeader(profile, R.id.following_num).performClick();
        inHeader(profile, R.id.fans_mark).performClick();
        assertEquals(null, shadowOf(profile).getNextStartedActivity());

        // read before the looper runs again: the app's one toast view may take another request's text
        for (int i = 0; i < 6; i++) inHeader(profile, R.id.profile_avatar).performClick();
        // Six quick taps on the avatar raise a toast whose text ends with my id, read from the
        // toast view's textview.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textview);
        assertTrue(toast.getText().toString().endsWith(me));
    }

    private static View rowNamed(RecyclerView list, String nick) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.follow_nick_tv);
            // A row counts only when it shows the nick and still has an adapter position; views
            // that RecyclerView holds with NO_POSITION are skipped.
            if (name != null && nick.equals(name.getText().toString())
                    && list.getChildAdapterPosition(row) != RecyclerView.NO_POSITION) return row;
        }
        return null;
    }
}
