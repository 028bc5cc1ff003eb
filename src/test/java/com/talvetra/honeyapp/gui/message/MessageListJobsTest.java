/*
 * Robolectric tests that drive the home screen's message dialog against the local API and IM
 * servers that setUp creates for each test. Another account's actions go to the API server as HTTP
 * form posts, and the IM session service is then built and bound so that the resulting notices
 * reach HoneyImMsgDAO as unread. Each test then taps home's message button and inspects the
 * dialog's RecyclerView or its drawn pixels. The last test posts notices through
 * NotificationHelper instead and follows a notification's pending intent into
 * HoneyGotoDispatchActivity.
 */
package com.talvetra.honeyapp.gui.message;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.Screens;
import com.talvetra.honeyapp.TestSupport;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.db.HoneyImMsgDAO;
import com.talvetra.honeyapp.foundation.notification.NotificationHelper;
import com.talvetra.honeyapp.gui.activities.HoneyGotoDispatchActivity;
import com.talvetra.honeyapp.gui.activities.FeedJobsTest;
import com.talvetra.honeyapp.gui.activities.HoneyHomeActivity;
import com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest;
import com.talvetra.honeyapp.gui.activities.HoneyProfileActivity;
import com.talvetra.honeyapp.gui.activities.HoneySingleVideoActivity;
import com.talvetra.honeyapp.gui.activities.HoneySplashActivity;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.im.packethandler.cmsg.HACommonMessage;
import com.talvetra.molive.impb.ImServiceManager;
import com.talvetra.molive.impb.PbHaniSessionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import apiserver.ApiServer;

import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My notifications from home's messages button: the list shows the notices that the stand-ins deliver under a
 * title that reads, follow back reaches the API stand-in and leaves the notice read, and a notice opens the profile
 * or video that it points to; a notice shown as a notification opens the app through HoneyGotoDispatchActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListJobsTest {

    /**
     * The API server of the current server set. register, post() and the assertions all address
     * it.
     */
    private ApiServer server;
    private TestSupport.StandIns servers;
    /**
     * Set only by the tests that start the IM session service and null in the others, which is why
     * tearDown checks it before destroying it.
     */
    private ServiceController<PbHaniSessionService> service;

    @Before
    public void setUp() throws Exception {
        // the stand-ins as the start command runs them
        servers = new TestSupport.StandIns();
        server = servers.api;
    }

    @After
    public void tearDown() throws Exception {
        // The bound service is destroyed before the servers close.
        if (service != null) {
            service.destroy();
        }
        servers.close();
    }

    /** What another user does from his phone: a form post to the API stand-in. */
    private void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // setDoOutput(true) makes HttpURLConnection send the body as a POST. The path names the
        // acting user in its fr parameter, as in /v1/video/like/set?fr=<sender id> with the body
        // videoid=<id>.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and waits for the reply. Any status but 200 fails the
        // test at the step that made the request, not later in a wait.
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Drains the application's queue of started-activity intents until one names the given class,
     * skipping other screens started in between. Callers must ask only for a screen that a click
     * has just started: once the queue is empty, getNextStartedActivity returns null and the loop
     * cannot end normally.
     */
    private static Intent started(Class<?> activity) {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!activity.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /**
     * The sender follows, comments and likes, in that order. The test reads list position 0 as the
     * like, 1 as the comment and 2 as the follow, the reverse of the post order.
     */
    @Test
    public void noticesOpenTheirProfileAndVideoAndFollowBack() throws Exception {
        // The sender is registered but never signed in. Only his id is used, as the fr parameter
        // of the posts.
        String bob = register(server, "13800000002:+86", "bob").getMomoid();
        // The recipient is the signed-in user, so UserManager's user id on the next line is hers.
        UserManager.getInstance().login(register(server, "13800000001:+86", "ann"));
        String ann = UserManager.getInstance().getUserId();
        // Gives the comment and like posts a video id to point at. The one-byte content is never
        // played here.
        ApiServer.Video clip = server.publish(ann, "a clip", 720, 1280, new byte[]{0});
        // bob follows ann, comments on her clip and likes it; the IM stand-in holds the notices for her
        post("/v1/user/relation/follow?fr=" + bob, "remoteid=" + ann);
        post("/v1/video/comment/pub?fr=" + bob, "videoid=" + clip.id + "&content=nice");
        post("/v1/video/like/set?fr=" + bob, "videoid=" + clip.id);
        // Building, creating and binding the session service with the loginIMService intent is
        // what lets the held notices arrive; the wait below depends on it.
        service = Robolectric.buildService(PbHaniSessionService.class,
                ImServiceManager.createServiceIntent(RuntimeEnvironment.getApplication(), "loginIMService")).create().bind();
        // One unread notice per post. Polling the count, rather than sleeping, keeps the test from
        // reading the DAO before delivery ends.
        waitFor(() -> HoneyImMsgDAO.getmInstance().getNewComingMsgNum() == 3);

        // Home is opened through its router URL with ACTION_VIEW.
        HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.talvetra.honeyapp://home"))).setup().get();
        VideoControllerActivityTest.tap(home.findViewById(R.id.middle_message_btn));
        // Idling the main looper runs the posted work that shows the dialog, so getLatestDialog
        // returns this dialog and not an earlier one or null.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.message_rv);
        // The adapter fills asynchronously, so its count is polled until all three notices are
        // listed.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // read: listing marks the notices read
        assertEquals(0, HoneyImMsgDAO.getmInstance().getNewComingMsgNum());
        // Measured and laid out by hand at 720x1280 so that holders for positions 0 to 2 are
        // bound. findViewHolderForAdapterPosition returns null for a position that has no laid-out
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View like = list.findViewHolderForAdapterPosition(0).itemView;
        View comment = list.findViewHolderForAdapterPosition(1).itemView;
        View follow = list.findViewHolderForAdapterPosition(2).itemView;

        // the liked clip opens, the commented clip opens with its comments, the sender's avatar opens his profile
        like.findViewById(R.id.history_video_cover).performClick();
        // The like and the comment point at the same clip, so both starts must carry clip.id in
        // the VIDEO_ID extra.
        assertEquals(clip.id, started(HoneySingleVideoActivity.class).getStringExtra(HoneySingleVideoActivity.VIDEO_ID));
        comment.findViewById(R.id.history_video_cover).performClick();
        assertEquals(clip.id, started(HoneySingleVideoActivity.class).getStringExtra(HoneySingleVideoActivity.VIDEO_ID));
        follow.findViewById(R.id.header_image).performClick();
        // The avatar passes the profile id as the user_id extra. The notice body below passes it
        // in the router URL instead.
        assertEquals(bob, started(HoneyProfileActivity.class).getStringExtra("user_id"));
        // the notice itself opens the sender's profile by its router URL
        FeedJobsTest.allowNavigation();
        comment.findViewById(R.id.info_layout).performClick();
        // Here the id is read from the query parameter KEY_HOME_SHOW_OTHER_PROFILE_ID of the
        // intent's data URI, not from an extra.
        assertEquals(bob, started(HoneyProfileActivity.class).getData().getQueryParameter("KEY_HOME_SHOW_OTHER_PROFILE_ID"));

        // follow back: the goto_post reaches the server and the notice is kept as followed
        View followBack = follow.findViewById(R.id.unfollow_btn);
        // Checked first because performClick fires the listener even on a hidden view, so only
        // this assertion shows that the button is really offered.
        assertEquals(View.VISIBLE, followBack.getVisibility());
        followBack.performClick();
        // The follow-back request is asynchronous; the server records the follow on the
        // recipient's following set.
        waitFor(() -> server.user(ann).following.contains(bob));
        // The stored message at index 2 of getLatestMsg is parsed back from its Gson string. Its
        // image_goto holds JSON escaped inside a string, hence the backslash-quoted pattern, and
        // after the follow back its style must be 1.
        String stored = DBHelperFactory.getMessageTable().getLatestMsg().get(2).getGsonString();
        assertTrue(new Gson().fromJson(stored, HACommonMessage.class).getImage_goto()
                .contains("\\\"style\\\":\\\"1\\\""));
    }

    /**
     * A single follow notice. This time the list's background loads are held until the dialog is
     * open, and closing the dialog after following back must leave home's unread badge hidden.
     */
    @Test
    public void followBackKeepsTheNoticeRead() throws Exception {
        String bob = register(server, "13800000004:+86", "bob").getMomoid();
        UserManager.getInstance().login(register(server, "13800000005:+86", "ann"));
        String ann = UserManager.getInstance().getUserId();
        post("/v1/user/relation/follow?fr=" + bob, "remoteid=" + ann);
        service = Robolectric.buildService(PbHaniSessionService.class,
                ImServiceManager.createServiceIntent(RuntimeEnvironment.getApplication(), "loginIMService")).create().bind();
        waitFor(() -> HoneyImMsgDAO.getmInstance().getNewComingMsgNum() == 1);
        HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.talvetra.honeyapp://home"))).setup().get();
        // the background pool is busy: the list's loads start once it has opened, as on a phone (one load runs)
        PausedExecutorService pool = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(pool);
        VideoControllerActivityTest.tap(home.findViewById(R.id.middle_message_btn));
        shadowOf(Looper.getMainLooper()).idle();
        pool.runAll();
        // The override is cleared right after runAll; otherwise later AsyncTasks would queue on a
        // paused pool that nothing drains again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.message_rv);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // Position 0 is the only row, the follow notice.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unfollow_btn).performClick();
        waitFor(() -> server.user(ann).following.contains(bob));
        // closed, the list leaves the notice read: home's badge stays off
        dialog.findViewById(R.id.back_btn).performClick();
        // Idling runs the dismiss and whatever home does on return before the badge is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The assertion needs exactly GONE; a badge that is INVISIBLE would fail it.
        assertEquals(View.GONE, home.findViewById(R.id.middle_unread_tv).getVisibility());
    }

    /**
     * Native graphics mode makes Screens.draw paint real pixels, so the test can sample the colour
     * actually drawn beside the title.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listTitleReadsOnItsGround() throws Exception {
        // No notices are set up; only the dialog's fixed header is examined.
        UserManager.getInstance().login(register(server, "13800000003:+86", "ann"));
        HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.talvetra.honeyapp://home"))).setup().get();
        VideoControllerActivityTest.tap(home.findViewById(R.id.middle_message_btn));
        shadowOf(Looper.getMainLooper()).idle();
        // The whole decor view is measured, laid out and drawn, so the sample includes the dialog
        // window's own background and not only the list.
        View screen = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        // The title is found as child 1 of the back button's parent. This relies on the header
        // keeping the back button and the title in one group, with the title at index 1.
        TextView title = (TextView) ((ViewGroup) screen.findViewById(R.id.back_btn).getParent()).getChildAt(1);
        assertEquals("Messages", title.getText().toString());
        // the ground just right of the title, as drawn, against the title's colour
        int[] at = new int[2];
        title.getLocationInWindow(at);
        // Samples 8 px right of the title's right edge, at its vertical middle. For example, a
        // title at (100, 20) that is 200 wide and 40 high is sampled at (308, 40).
        int ground = Screens.draw(screen).getPixel(at[0] + title.getWidth() + 8, at[1] + title.getHeight() / 2);
        // Alpha 255 means the ground is opaque, so the luma compared below is the colour actually
        // seen, not one still to be blended with what lies under it.
        assertEquals(255, Color.alpha(ground));
        // On luma()'s 0 to 255 scale, the text colour and the ground must be more than 128 apart.
        assertTrue(Math.abs(luma(ground) - luma(title.getCurrentTextColor())) > 128);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emptyTipReadsOnTheListsGround() throws Exception {
        // Only registered here: the app signs in by itself through the splash intent from
        // signInFromSplash.
        register(server, "13800000006:+86", "ann");
        FeedJobsTest.allowNavigation();
        HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class,
                TestSupport.signInFromSplash(server, "13800000006")).setup().get();
        VideoControllerActivityTest.tap(home.findViewById(R.id.middle_message_btn));
        View screen = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The tip view may not exist until the list has loaded and found nothing, so it is checked
        // for null before isShown. isShown also needs every ancestor to be visible.
        waitFor(() -> screen.findViewById(R.id.tip) != null && screen.findViewById(R.id.tip).isShown());
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        TextView tip = (TextView) screen.findViewById(R.id.tip);
        assertEquals("No messages yet", tip.getText().toString());
        // the list's ground beside the tip, as drawn, against the tip's colour: WCAG's 4.5:1 for text
        int[] at = new int[2];
        tip.getLocationInWindow(at);
        int ground = Screens.draw(screen).getPixel(at[0] + tip.getWidth() + 8, at[1] + tip.getHeight() / 2);
        // Relative luminance plus 0.05 on each side gives the contrast ratio as lighter over
        // darker. Black on white gives 1.05 / 0.05 = 21, while a grey of luminance 0.2 on white
        // gives 1.05 / 0.25 = 4.2, which fails.
        double a = Color.luminance(ground) + 0.05, b = Color.luminance(tip.getCurrentTextColor()) + 0.05;
        assertTrue(Math.max(a, b) / Math.min(a, b) >= 4.5);
    }

    /**
     * Integer brightness that weights red, green and blue 3:6:1 and ignores alpha. Pure red gives
     * 765 / 10 = 76, green 153, blue 25, and white 2550 / 10 = 255.
     */
    private static int luma(int argb) {
        return (Color.red(argb) * 3 + Color.green(argb) * 6 + Color.blue(argb)) / 10;
    }

    /**
     * Needs no servers: a notice built in memory is posted twice, five minutes apart on
     * Robolectric's clock, and the first notification's content intent is then followed.
     */
    @Test
    public void noticeNotificationOpensTheApp() {
        HACommonMessage notice = new HACommonMessage();
        notice.setTitle("bob");
        notice.setMessage("started following you");
        NotificationHelper.getInstance().showHaMessage(notice);
        NotificationHelper.getInstance().postNotification();
        // one posted five minutes later shows its own time
        ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(5));
        NotificationHelper.getInstance().postNotification();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // abs() makes the check hold in whichever order the manager lists the two notifications.
        assertEquals(5 * 60 * 1000L, Math.abs(shadowOf(manager).getAllNotifications().get(1).when - shown.when));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HoneyGotoDispatchActivity.class.getName(), open.getComponent().getClassName());
        HoneyGotoDispatchActivity dispatch = Robolectric.buildActivity(HoneyGotoDispatchActivity.class, open).setup().get();
        // isFinishing right after setup shows that the dispatcher closes itself at once, leaving
        // the splash as its next started screen.
        assertTrue(dispatch.isFinishing());
        assertEquals(HoneySplashActivity.class.getName(),
                shadowOf(dispatch).getNextStartedActivity().getComponent().getClassName());
    }
}
