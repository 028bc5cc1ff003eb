/*
 * Robolectric tests that drive the app's video screens against a local ApiServer that is started
 * fresh for each test. Before every test one account publishes a video and a second account is
 * signed in. Each test then reaches a screen, either by walking from the launcher through home to
 * the timeline or by opening the single, list or suggest screen through a link or goto, and checks
 * both the views and the server's records. Asynchronous work is awaited by polling with waitFor,
 * which advances the paused main looper between checks, and feedSettles also waits for the HTTP
 * client to go idle. Reflection reaches private fields for the router's navigation throttle, the
 * card's model and the player.
 */
package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.TestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.Screens;
import com.talvetra.honeyapp.gui.video.preload.VideoDetailPresenter;
import com.talvetra.honeyapp.gui.views.videolistviewnew.CommentDialogFragment;
import com.talvetra.honeyapp.gui.views.videolistviewnew.CommonCardView;
import com.talvetra.honeyapp.player.VideoPlayerManager;
import com.talvetra.honeyapp.preferences.FeaturePreferences;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** The video feeds from the camera's timeline button: suggested and followed lists, and the card's actions. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    /**
     * Set up anew before each test and read by the tests: the server, the ids of the signed-in
     * user and of the author, and the author's video published in setup.
     */
    private ApiServer server;
    private String me, author;
    private ApiServer.Video video;

    /**
     * Polls the condition on the test thread until it is true. Between polls it advances the main
     * looper by 50 ms, so posted and delayed UI work runs, then sleeps 10 ms of real time so
     * background HTTP threads can make progress. The looper gains 50 ms per round while the wall
     * clock gains about 10, so simulated time runs ahead of real time. Conditions must tolerate
     * views that are not there yet.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is measured on the wall clock, so idleFor below never brings it nearer; a
        // condition that never holds fails after about 30 real seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The started activity that the last navigation asked for. */
    static Intent nextStarted() {
        // getNextStartedActivity pops the queued intent, so a second call returns the next one or
        // null; tests call this once, right after the action that navigates.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void allowNavigation() throws Exception {
        // UrlRouter drops a navigation within 800 ms of the last one, and Robolectric's clock starts over in each test
        Field last = UrlRouter.class.getDeclaredField("lastNavigationTime");
        last.setAccessible(true);
        // Reflection with a null target sets the static field. Half of Long.MIN_VALUE is used
        // rather than MIN_VALUE itself so that a subtraction such as now minus this value stays a
        // large positive number instead of overflowing.
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    /**
     * Order matters: the server must be running and its URL exported as the host property before
     * any registration request. The video must exist before its media URL can be given to
     * ShadowMediaPlayer, which otherwise would not know how to play that source.
     */
    @Before
    public void signInWithAFeed() throws Exception {
        server = new ApiServer(System.out);
        // Port 0 lets the system choose a free port, and baseUrl reflects whichever port was
        // chosen.
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
        author = register(server, "13800000011:+86", "alice").getMomoid();
        video = server.publish(author, "hello", 1280, 720, new byte[]{0, 0, 0, 24});
        // Robolectric's media player plays what it is told about: this video lasts a second
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/media/" + video.file),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        UserManager.getInstance().login(register(server, "13800000012:+86", "me"));
        // The login is done with the registration result, so the user id is read back from
        // UserManager rather than from the server.
        me = UserManager.getInstance().getUserId();
    }

    @After
    public void stopServer() {
        // the video addresses are cached by video id for the process, and each test's server numbers its videos from 1
        VideoDetailPresenter.clearUrlCache();
        // Releasing the singleton player keeps its state and URI from carrying into the next
        // test's getState and getCurrentUri checks.
        VideoPlayerManager.getInstance().release();
        server.stop();
        // Cleared last, after the server has stopped, so no later request in this process points
        // at a dead port through a stale property.
        System.clearProperty("honeyapp.api.host");
    }

    /** From the launcher: home's camera page, its timeline button, and the timeline screen that it opens. */
    private HoneyTimelineListActivity openTimeline() throws Exception {
        Robolectric.buildActivity(HoneySplashActivity.class).setup(); // the launcher: signed in, it opens home
        // The splash's queued intent is handed to home so that home starts with exactly what the
        // launcher asked for.
        HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class, nextStarted()).setup().get();
        // Resets the router's 800 ms window right before the camera button's navigation, so the
        // tap is not dropped.
        allowNavigation();
        VideoControllerActivityTest.tap(home.findViewById(R.id.record_camera_btn));
        Intent open = nextStarted();
        assertNotNull(open);
        // Checks that the tap queued a timeline intent, then builds the timeline from that same
        // intent so it receives the same extras.
        assertEquals(HoneyTimelineListActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(HoneyTimelineListActivity.class, open).setup().get();
    }

    /**
     * Returns the card inside the first attached row, or null while the page has no RecyclerView
     * or no children yet, which lets waitFor poll on it. getChildAt(0) is the first laid-out
     * child, not necessarily adapter position 0.
     */
    private static CommonCardView firstCard(View page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        if (list == null || list.getChildCount() == 0) return null;
        return (CommonCardView) list.getChildAt(0).findViewById(R.id.card_view);
    }

    private static View suggestPage(HoneyTimelineListActivity timeline) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) timeline.findViewById(R.id.timeline_main_pager);
        // Relies on the suggested page being the pager's first child view.
        return pager.getChildAt(0);
    }

    /** The card of the suggested tab's first page once the feed has loaded. */
    private CommonCardView suggestedCard(HoneyTimelineListActivity timeline) throws Exception {
        final View page = suggestPage(timeline);
        waitFor(() -> firstCard(page) != null);
        // Waits out the second load too, then looks the card up again, because the card found
        // first can be released when the list scrolls back to the top.
        feedSettles();
        return firstCard(page);
    }

    /**
     * The page loads its feed twice on start (its pull-to-refresh starts too), and each answer scrolls the
     * list back to the top, which releases the cards and closes an open sheet: the test goes on once both
     * answers are in.
     */
    private static void feedSettles() throws Exception {
        // The dispatcher of the shared client behind OkHttpUtils; zero running and zero queued
        // calls means no asynchronous request is in flight.
        okhttp3.Dispatcher calls = com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        // The real-time pause lets responses already handed off by network threads post their
        // callbacks before one second of looper time runs them.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void suggestedAndFollowedFeedsLoad() throws Exception {
        HoneyTimelineListActivity timeline = openTimeline();
        CommonCardView card = suggestedCard(timeline);
        assertEquals(video.id, cardVideoId(card));
        // The follow button shows on another user's card; the own-video test finds it gone.
        assertEquals(View.VISIBLE, card.findViewById(R.id.follow_btn).getVisibility());

        // following nobody, the followed tab is empty; after a follow it holds the author's video
        server.user(me).following.add(author);
        timeline.findViewById(R.id.followed_page).performClick();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) timeline.findViewById(R.id.timeline_main_pager);
        // Index 1 of the pager is the followed tab.
        assertEquals(1, pager.getCurrentItem());
        timeline.findViewById(R.id.followed_page).performClick(); // a second tap at the top refreshes
        // The page is read after the second tap so the poll watches the refreshed list.
        final View followed = pager.getChildAt(1);
        waitFor(() -> firstCard(followed) != null);
        assertEquals(video.id, cardVideoId(firstCard(followed)));
    }

    @Test
    public void theCentredCardPlaysItsVideo() throws Exception {
        suggestedCard(openTimeline());
        final String url = server.baseUrl() + "/media/" + video.file;
        // The player is polled until it reports state 2 before its URI is read.
        waitFor(() -> VideoPlayerManager.getInstance().getState() == 2);
        assertEquals(url, VideoPlayerManager.getInstance().getCurrentUri().toString());
        // Two private fields, both named player, lead from VideoPlayerManager to its
        // IjkMediaPlayer and from there to the Android MediaPlayer underneath, whose shadow
        // reports the playback state.
        Field ijk = VideoPlayerManager.class.getDeclaredField("player");
        ijk.setAccessible(true);
        Field media = tv.danmaku.ijk.media.momoplayer.IjkMediaPlayer.class.getDeclaredField("player");
        media.setAccessible(true);
        MediaPlayer player = (MediaPlayer) media.get(ijk.get(VideoPlayerManager.getInstance()));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(1, video.plays); // the address was asked for once
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theCardShowsItsCoverThenItsProgress() throws Exception {
        // The fixed screen qualifiers give real layout sizes; at xhdpi, 360 dp is 720 px wide.
        View player = suggestedCard(openTimeline()).findViewById(R.id.video_view);
        View cover = player.findViewById(R.id.player_video_cover);
        // Size compared as one WxH string so a failure shows both dimensions.
        assertEquals(player.getWidth() + "x" + player.getHeight(), cover.getWidth() + "x" + cover.getHeight());
        waitFor(() -> VideoPlayerManager.getInstance().getState() == 2);
        // Half a second more of looper time lets the progress bar be laid out after playback
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // the progress bar runs along the bottom of the video
        View progress = player.findViewById(R.id.video_seek_bar);
        assertTrue(progress.getHeight() > 0 && progress.getBottom() == player.getHeight());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aVideoThatFailsToPlaySaysSo() throws Exception {
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(1000, 0);
        failing.scheduleErrorAtOffset(200, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // Registering new media info for the same data source replaces the healthy info from
        // setup; this one raises an error 200 ms into playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/media/" + video.file), failing);
        TextView message = (TextView) suggestedCard(openTimeline()).findViewById(R.id.play_msg);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        // Idles once more so any text set after the view became visible is applied before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(message.getContext().getString(R.string.lists_video_play_failed), message.getText().toString());
        // A nonzero size proves the message is laid out and not only marked visible.
        assertTrue(message.getWidth() > 0 && message.getHeight() > 0);
    }

    /** The rows of the open comment sheet, by their text. */
    private static View commentRow(android.support.v4.app.FragmentActivity activity, String text) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Skips other fragments and any comment fragment whose view is not created yet.
            if (!(f instanceof CommentDialogFragment) || f.getView() == null) continue;
            RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.suggested_comment_ryv);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView content = (TextView) list.getChildAt(i).findViewById(R.id.comment_content);
                // Matches with contains, so the text may be part of a longer row; the first
                // attached matching row is returned, and null means no attached row holds it.
                if (content.getText().toString().contains(text)) return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View sheet(android.support.v4.app.FragmentActivity activity) {
        // Finds the comment sheet by its fragment tag; the result is null until the fragment is
        // added or while its view is absent.
        android.support.v4.app.Fragment f = activity.getSupportFragmentManager().findFragmentByTag("comment");
        return f == null ? null : f.getView();
    }

    /** The soft keyboard closes after a send: the sheet's window grows back, which is what the sheet watches for. */
    private static void keyboardCloses(View sheet) {
        int w = sheet.getWidth(), h = sheet.getHeight();
        // Halving the height and then restoring it, each followed by a global-layout dispatch,
        // makes the sheet see its window shrink and then grow back; a single layout at full size
        // would show it no change.
        sheet.layout(0, 0, w, h / 2);
        sheet.getViewTreeObserver().dispatchOnGlobalLayout();
        sheet.layout(0, 0, w, h);
        sheet.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    private static void confirm() {
        // Fails unless the latest dialog is a showing HalfAlertDialog, then presses its positive
        // button.
        android.app.Dialog alert = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof HalfAlertDialog && alert.isShowing());
        alert.findViewById(R.id.btn_positive_halert).performClick();
    }

    /**
     * From the launcher by touch: the card's comment icon opens the sheet, whose window draws nothing above it
     * (the feed shows), spans the width and whose hint reads on it; comments are sent, replied to and deleted.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentsAreReadSentRepliedToAndDeleted() throws Exception {
        // An author's comment is seeded on the server before the screen opens, so the card's count
        // reads 1 and the sheet has a row to reply to. NATIVE graphics mode makes Screens.draw
        // return real pixels for the alpha and contrast checks below.
        ApiServer.Comment first = new ApiServer.Comment();
        first.id = "100";
        first.hid = author;
        first.content = "first!";
        video.comments.add(first);
        HoneyTimelineListActivity timeline = openTimeline();
        CommonCardView card = suggestedCard(timeline);
        assertEquals("1", ((TextView) card.findViewById(R.id.comment_num_tv)).getText().toString());
        VideoControllerActivityTest.tap(card.findViewById(R.id.comment_status_img));
        waitFor(() -> commentRow(timeline, "first!") != null);

        // the sheet's window as it shows: nothing painted above the sheet (the feed shows), the sheet spans the
        // width, and its hint reads on the sheet as drawn over the feed (WCAG's 4.5:1)
        View sheet = sheet(timeline);
        // The sheet is a DialogFragment in its own window, so its decor view is drawn apart from
        // the activity's, and the two bitmaps are composited by hand.
        View window = ((android.support.v4.app.DialogFragment) timeline.getSupportFragmentManager().findFragmentByTag("comment"))
                .getDialog().getWindow().getDecorView();
        Bitmap drawn = Screens.draw(window), feed = Screens.draw(timeline.getWindow().getDecorView());
        View panel = sheet.findViewById(R.id.comment_layout);
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        assertEquals("the sheet spans the width", "0 720", at[0] + " " + panel.getWidth());
        // Reads every pixel from the window's top down to the panel's top row, a block 720 wide
        // and at[1] high; a panel at y 400, for example, gives 288000 pixels, and each must be
        // fully transparent.
        int[] above = new int[720 * at[1]];
        drawn.getPixels(above, 0, 720, 0, 0, 720, at[1]);
        for (int pixel : above) assertEquals("the window paints above the sheet", 0, Color.alpha(pixel));
        TextView hint = (TextView) sheet.findViewById(R.id.comment_edit_tv);
        hint.getLocationInWindow(at);
        // Samples a point 8 px left of the hint view, halfway down it. The sheet's pixel there is
        // composited over the feed's to get the colour seen, and the hint colour is composited
        // over that before the contrast is taken.
        int x = at[0] - 8, y = at[1] + hint.getHeight() / 2;
        int ground = ColorUtils.compositeColors(drawn.getPixel(x, y), feed.getPixel(x, y));
        double ratio = ColorUtils.calculateContrast(ColorUtils.compositeColors(hint.getCurrentHintTextColor(), ground), ground);
        assertTrue(String.format("hint %08X on %08X: %.2f:1", hint.getCurrentHintTextColor(), ground, ratio), ratio >= 4.5);

        // a comment of my own: the text box, then send
        VideoControllerActivityTest.tap(hint);
        android.widget.EditText edit = (android.widget.EditText) sheet.findViewById(R.id.comment_edit_ev);
        // Send starts disabled while the text box is empty.
        assertTrue(!sheet.findViewById(R.id.comment_send_btn).isEnabled());
        edit.setText("nice one");
        VideoControllerActivityTest.tap(sheet.findViewById(R.id.comment_send_btn));
        // Waits on the server's list rather than the UI, since sending is asynchronous.
        waitFor(() -> video.comments.size() == 2);
        keyboardCloses(sheet);
        waitFor(() -> commentRow(timeline, "nice one") != null);
        assertEquals("nice one", video.comments.get(1).content);
        // The card's count follows the sheet: the 1 seeded comment plus the 1 sent gives 2.
        assertEquals("2", ((TextView) card.findViewById(R.id.comment_num_tv)).getText().toString());

        // a reply: tapping a comment starts "@name ", which is not sent
        commentRow(timeline, "first!").performClick();
        // Tapping a row starts the box with the author's registered name and a trailing space.
        assertEquals("@alice ", edit.getText().toString());
        edit.append("thanks");
        VideoControllerActivityTest.tap(sheet.findViewById(R.id.comment_send_btn));
        waitFor(() -> video.comments.size() == 3);
        keyboardCloses(sheet);
        assertEquals("thanks", video.comments.get(2).content);
        // The stored comment holds only the typed words, and its remoteid holds the id of the
        // author who was replied to.
        assertEquals(author, video.comments.get(2).remoteid);

        // my own comment is deleted after a long press and the confirmation
        waitFor(() -> commentRow(timeline, "thanks") != null); // the list as fetched again after the reply
        // A long press on the user's own row raises the confirmation that confirm() accepts.
        commentRow(timeline, "nice one").performLongClick();
        confirm();
        waitFor(() -> video.comments.size() == 2 && commentRow(timeline, "nice one") == null);
        // Three comments less the deleted one leaves 2, and the card's count shows 2 again.
        assertEquals("2", ((TextView) card.findViewById(R.id.comment_num_tv)).getText().toString());

        // after the reply, a new comment goes to the video and not to the one replied to
        VideoControllerActivityTest.tap(hint);
        edit.setText("see you");
        VideoControllerActivityTest.tap(sheet.findViewById(R.id.comment_send_btn));
        waitFor(() -> video.comments.size() == 3);
        assertEquals("see you", video.comments.get(2).content);
        // A null remoteid shows the earlier reply target was not carried over to this comment.
        assertEquals(null, video.comments.get(2).remoteid);
    }

    private View shareSheet(android.support.v4.app.FragmentActivity activity) {
        android.support.v4.app.Fragment f = activity.getSupportFragmentManager().findFragmentByTag("share");
        // Returns the share dialog's decor view found by the tag "share", or null before it is
        // added. Callers fetch it again after each share tap instead of keeping it.
        return f == null ? null : ((android.support.v4.app.DialogFragment) f).getDialog().getWindow().getDecorView();
    }

    @Test
    public void ownVideoGoesPrivateAndPublicIsSavedAndDeleted() throws Exception {
        // Published after setup's video, this one is the newest and comes first in the feed; its
        // eight bytes are what the download check below measures.
        final ApiServer.Video mine = server.publish(me, "mine", 720, 1280, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        HoneyTimelineListActivity timeline = openTimeline();
        CommonCardView card = suggestedCard(timeline); // the newest video comes first
        assertEquals(mine.id, cardVideoId(card));
        assertEquals(View.GONE, card.findViewById(R.id.follow_btn).getVisibility());

        card.findViewById(R.id.share_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView setPublic = (TextView) shareSheet(timeline).findViewById(R.id.set_public);
        // Report is hidden on the user's own video, while the other-user test finds delete hidden
        // instead.
        assertEquals(View.GONE, shareSheet(timeline).findViewById(R.id.report).getVisibility());
        setPublic.performClick();
        // The server's isOpen goes to 2 after this click and back to 1 after the second click. The
        // set_public label changes in between.
        waitFor(() -> mine.isOpen == 2);
        waitFor(() -> card.findViewById(R.id.tags_layout).getVisibility() == View.VISIBLE); // the private badge

        card.findViewById(R.id.share_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(timeline.getString(R.string.honey_video_set_public),
                ((TextView) shareSheet(timeline).findViewById(R.id.set_public)).getText().toString());
        shareSheet(timeline).findViewById(R.id.set_public).performClick();
        waitFor(() -> mine.isOpen == 1);

        card.findViewById(R.id.share_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shareSheet(timeline).findViewById(R.id.download).performClick();
        final java.io.File saved = new java.io.File(com.talvetra.honeyapp.StorageDirs.getDownloadPath(), mine.id + ".mp4");
        // The file, named by the video id under the download path, is complete once its length
        // equals the eight published bytes.
        waitFor(() -> saved.length() == 8);

        card.findViewById(R.id.share_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shareSheet(timeline).findViewById(R.id.delete).performClick();
        confirm();
        // After the delete only setup's video is left on the server, and the feed is awaited until
        // it shows that video first.
        waitFor(() -> server.videos().size() == 1);
        final View page = suggestPage(timeline);
        waitFor(() -> video.id.equals(cardVideoId(firstCard(page))));
    }

    @Test
    public void someoneElsesVideoIsReported() throws Exception {
        HoneyTimelineListActivity timeline = openTimeline();
        CommonCardView card = suggestedCard(timeline);
        card.findViewById(R.id.share_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View report = shareSheet(timeline).findViewById(R.id.report);
        assertEquals(View.GONE, shareSheet(timeline).findViewById(R.id.delete).getVisibility());
        // the sheet shows the day the video went up, and its buttons' text stands out from the sheet
        TextView published = (TextView) shareSheet(timeline).findViewById(R.id.publish_time);
        // createTime is in seconds, so it is multiplied by 1000 for Date; the long literal keeps
        // the product from overflowing an int.
        assertEquals(timeline.getString(R.string.honey_video_uploaded_time,
                com.talvetra.honeyapp.foundation.util.DateFormatter.formatDate(new java.util.Date(video.createTime * 1000L))),
                published.getText().toString());
        // The sheet's colour is taken from the grandparent of the publish-time text as a
        // ColorDrawable. The report text must differ from it by more than 128 in grey() terms; a
        // sheet of grey 30, for example, needs text above 158.
        int sheet = ((android.graphics.drawable.ColorDrawable) ((View) published.getParent().getParent()).getBackground()).getColor();
        assertTrue(Math.abs(grey(sheet) - grey(((TextView) report).getCurrentTextColor())) > 128);
        report.performClick();
        // Reporting is confirmed by the server's count, not by the UI.
        waitFor(() -> video.reports == 1);
    }

    @Test
    public void aLinkOpensOneVideoWithItsComments() throws Exception {
        // The goto string carries the video id; launch returns true when it handled it, leaving
        // the single-video intent queued.
        assertTrue(com.talvetra.honeyapp.gotohandler.GotoLauncher.launch("[Video|hani_goto_comments|" + video.id + "]",
                RuntimeEnvironment.getApplication()));
        Intent open = nextStarted();
        assertEquals(HoneySingleVideoActivity.class.getName(), open.getComponent().getClassName());
        final HoneySingleVideoActivity single = Robolectric.buildActivity(HoneySingleVideoActivity.class, open).setup().get();
        final CommonCardView card = (CommonCardView) single.findViewById(R.id.single_card_view);
        waitFor(() -> single.findViewById(R.id.single_video_loading).getVisibility() == View.GONE);
        assertEquals(video.id, cardVideoId(card));
        // The comment link also opens the comment sheet over the video.
        waitFor(() -> sheet(single) != null);
        waitFor(() -> VideoPlayerManager.getInstance().getState() == 2);
    }

    @Test
    public void aLinkToAVideoThatIsGoneSaysSoAndCloses() throws Exception {
        // The id 999 is not on this test's server, which holds only the videos published in this
        // test.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HoneySingleVideoActivity.class)
                .putExtra(HoneySingleVideoActivity.VIDEO_ID, "999");
        HoneySingleVideoActivity single = Robolectric.buildActivity(HoneySingleVideoActivity.class, open).setup().get();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive_halert).performClick();
        // Pressing the dialog's positive button finishes the single-video screen.
        assertTrue(single.isFinishing());
    }

    /** The author's profile, opened from the feed card's avatar, with its video grid loaded. */
    private java.util.List<View> authorsGrid(final int videos) throws Exception {
        CommonCardView card = suggestedCard(openTimeline());
        // Resets the router's window so the avatar tap that follows is not dropped.
        allowNavigation();
        card.findViewById(R.id.cell_avator_img).performClick();
        HoneyProfileActivity profile = Robolectric.buildActivity(HoneyProfileActivity.class, nextStarted()).setup().get();
        final RecyclerView grid = (RecyclerView) profile.findViewById(R.id.video_rcv);
        final java.util.List<View> cells = new java.util.ArrayList<>();
        // The list is rebuilt from scratch on each poll, so views from an earlier layout pass are
        // dropped. The wait ends only when exactly the expected number of covers is attached, so a
        // grid with more videos than fit on screen would never match.
        waitFor(() -> {
            cells.clear();
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cover = grid.getChildAt(i).findViewById(R.id.video_cover);
                if (cover != null) cells.add(cover);
            }
            return cells.size() == videos;
        });
        return cells;
    }

    @Test
    public void profileGridPlaysTheUsersVideosFromTheOneTapped() throws Exception {
        final ApiServer.Video second = server.publish(author, "second", 720, 1280, new byte[]{0, 0, 0, 24});
        // The second video gets its own media info so the player can play its file too.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/media/" + second.file),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Cell 1 is tapped; the play screen must then hold both videos and play the second video's
        // file.
        authorsGrid(2).get(1).performClick();
        Intent open = nextStarted();
        assertEquals(HoneyListVideoPlayActivity.class.getName(), open.getComponent().getClassName());
        HoneyListVideoPlayActivity list = Robolectric.buildActivity(HoneyListVideoPlayActivity.class, open).setup().get();
        final View page = list.findViewById(R.id.timeline_fragment_container);
        waitFor(() -> list.findViewById(R.id.list_video_loading).getVisibility() == View.GONE && firstCard(page) != null);
        RecyclerView cards = (RecyclerView) page.findViewById(R.id.recycler_view);
        assertEquals(2, cards.getAdapter().getItemCount());
        final String url = server.baseUrl() + "/media/" + second.file;
        // String.valueOf turns a null URI into the text "null", so the comparison is false instead
        // of throwing.
        waitFor(() -> VideoPlayerManager.getInstance().getState() == 2 && url.equals(String.valueOf(VideoPlayerManager.getInstance().getCurrentUri())));
    }

    @Test
    public void aGridVideoThatIsGoneSaysSoAndClosesThePlayer() throws Exception {
        View cell = authorsGrid(1).get(0);
        video.isOpen = 2; // made private by its owner after the grid loaded
        cell.performClick();
        HoneyListVideoPlayActivity list = Robolectric.buildActivity(HoneyListVideoPlayActivity.class, nextStarted()).setup().get();
        // Waits for a HalfAlertDialog specifically, since the latest dialog may be null or of
        // another kind at first.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof HalfAlertDialog);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive_halert).performClick();
        assertTrue(list.isFinishing());
    }

    /**
     * The suggested-video grid (HoneySuggestCoverListFragment) has no screen that hosts it; its tap hands the
     * grid's entries and the tapped position to the suggest timeline, as here.
     */
    @Test
    public void theSuggestTimelineOpensAtTheTappedVideo() throws Exception {
        final ApiServer.Video second = server.publish(author, "second", 720, 1280, new byte[]{0, 0, 0, 24});
        HoneyTimelineListActivity timeline = openTimeline();
        suggestedCard(timeline);
        // Fetches the first page of the suggest feed synchronously, which is the list the grid
        // would hand over.
        java.util.List<com.talvetra.honeyapp.api.beans.HomeDiscoverIndex.DataEntity.ListsEntity> grid =
                new com.talvetra.honeyapp.api.HomeFeedRequest(0, 20, 0, com.talvetra.honeyapp.api.HomeFeedRequest.HomeFeedType.SUGGEST)
                        .postSync().getBean().getData().getLists();
        android.os.Bundle extras = new android.os.Bundle();
        // Stored as an Object array under the grid's key, alongside the position passed to the
        // goto.
        extras.putSerializable("KEY_SUGGEST_VIDEO_INFO_LIST", grid.toArray());
        allowNavigation();
        // Position 1 of a newest-first list of two is setup's video, so its URL is the one awaited
        // below.
        com.talvetra.honeyapp.navigation.GotoHelper.startGoto(com.talvetra.honeyapp.navigation.GotoHelper.createSuggestGoto(1, false),
                extras, com.talvetra.framework.utils.navigation.NavigationMode.DEFAULT);
        Intent open = nextStarted();
        assertEquals(HoneySuggestTimelineActivity.class.getName(), open.getComponent().getClassName());
        HoneySuggestTimelineActivity suggest = Robolectric.buildActivity(HoneySuggestTimelineActivity.class, open).setup().get();
        final RecyclerView cards = (RecyclerView) suggest.findViewById(R.id.recycler_view);
        waitFor(() -> cards.getAdapter().getItemCount() == 2);
        waitFor(() -> VideoPlayerManager.getInstance().getState() == 2);
        final String url = server.baseUrl() + "/media/" + video.file; // the second of the grid, newest first
        waitFor(() -> VideoPlayerManager.getInstance().getState() == 2 && url.equals(String.valueOf(VideoPlayerManager.getInstance().getCurrentUri())));
    }

    @Test
    public void onMobileDataWithAutoplayOffTheCentredCardWaits() throws Exception {
        // Robolectric's phone is on mobile data, not Wi-Fi
        FeaturePreferences.putBoolean(FeaturePreferences.ALLOW_MOBILE_DATA_KEY, false);
        // The preference persists beyond this test, so the finally block restores it even when the
        // assertion fails.
        try {
            suggestedCard(openTimeline());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            // A null current URI means the player was never given a source.
            assertEquals(null, VideoPlayerManager.getInstance().getCurrentUri());
        } finally {
            FeaturePreferences.putBoolean(FeaturePreferences.ALLOW_MOBILE_DATA_KEY, true);
        }
    }

    @Test
    public void likeAndUnlikeFromTheCard() throws Exception {
        CommonCardView card = suggestedCard(openTimeline());
        card.findViewById(R.id.favor_status_img).performClick();
        waitFor(() -> video.likes.contains(me));
        // One like gives a count of 1; after the unlike, the count view is hidden rather than
        // showing 0.
        assertEquals("1", ((TextView) card.findViewById(R.id.favor_num_tv)).getText().toString());
        card.findViewById(R.id.favor_status_img).performClick();
        waitFor(() -> video.likes.isEmpty());
        assertEquals(View.GONE, card.findViewById(R.id.favor_num_tv).getVisibility());
    }

    @Test
    public void followTheAuthorFromTheCard() throws Exception {
        final CommonCardView card = suggestedCard(openTimeline());
        card.findViewById(R.id.follow_btn).performClick();
        waitFor(() -> server.user(me).following.contains(author));
        // The button hides once the follow has been recorded.
        waitFor(() -> card.findViewById(R.id.follow_btn).getVisibility() == View.GONE);
    }

    @Test
    public void avatarOpensTheAuthorsProfile() throws Exception {
        CommonCardView card = suggestedCard(openTimeline());
        // Resets the router's window so the avatar tap is not dropped.
        allowNavigation();
        card.findViewById(R.id.cell_avator_img).performClick();
        Intent open = nextStarted();
        assertEquals(HoneyProfileActivity.class.getName(), open.getComponent().getClassName());
        // The profile intent's data URI carries the author's id.
        assertTrue(open.getData().toString().contains(author));
    }

    @Test
    public void fullScreenButtonHidesTheBarsAndTheSmallButtonRestores() throws Exception {
        HoneyTimelineListActivity timeline = openTimeline();
        CommonCardView card = suggestedCard(timeline);
        View full = card.findViewById(R.id.full_video_btn);
        assertEquals(View.VISIBLE, full.getVisibility());
        full.performClick();
        // 400 ms of looper time lets posted and delayed UI changes run before the views are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals(View.GONE, timeline.findViewById(R.id.toolbar_container).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.control_layout).getVisibility());
        // Full screen rotates the card body by 90 degrees; the 0.01 tolerance allows for float
        // error.
        assertEquals(90f, card.findViewById(R.id.cell_body_layout).getRotation(), 0.01f);

        // The small-screen button is not in the card: it is in the content view of the
        // FullMaskPopWindow obtained for this activity.
        View small = CommonCardView.FullMaskPopWindow.getInstance(timeline).getContentView().findViewById(R.id.small_video_btn);
        small.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals(View.VISIBLE, timeline.findViewById(R.id.toolbar_container).getVisibility());
        assertEquals(0f, card.findViewById(R.id.cell_body_layout).getRotation(), 0.01f);
    }

    private static int grey(int color) {
        // Unweighted mean of the red, green and blue channels, from 0 to 255, ignoring alpha;
        // 0xFF808080, for example, gives (128 + 128 + 128) / 3 = 128.
        return (android.graphics.Color.red(color) + android.graphics.Color.green(color) + android.graphics.Color.blue(color)) / 3;
    }

    static String cardVideoId(CommonCardView card) throws Exception {
        // Reads the card's private cardModel by reflection and returns the id of the video it
        // holds.
        Field model = CommonCardView.class.getDeclaredField("cardModel");
        model.setAccessible(true);
        return ((com.talvetra.honeyapp.gui.video.preload.VideoDetailPresenter) model.get(card)).getVideo().getVideoid();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aVideoIsSharedToTheMomoFeedWithWords() throws Exception {
        HoneyTimelineListActivity timeline = openTimeline();
        CommonCardView card = suggestedCard(timeline);
        card.findViewById(R.id.share_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = shareSheet(timeline).findViewById(R.id.momo_dt_share);
        sheet.performClick();
        while (!(sheet instanceof com.talvetra.honeyapp.gui.views.share.AbsShareView)) sheet = (View) sheet.getParent();
        Field field = com.talvetra.honeyapp.gui.views.share.AbsShareView.class.getDeclaredField("sharePopup");
        field.setAccessible(true);
        final android.widget.PopupWindow popup = (android.widget.PopupWindow) field.get(sheet);
        waitFor(popup::isShowing);
        // the words box and the cover get a size inside the popup, on a dark panel, and the buttons say what they do
        View words = popup.getContentView().findViewById(R.id.share_content);
        // The words box must have a height and lie fully within the popup's height.
        assertTrue(words.getHeight() > 0 && words.getBottom() <= popup.getHeight());
        assertTrue(popup.getContentView().findViewById(R.id.share_img).getHeight() > 0);
        int panel = ((android.graphics.drawable.ColorDrawable) popup.getContentView().getBackground()).getColor();
        TextView ok = (TextView) popup.getContentView().findViewById(R.id.share_btn_ok);
        // The same rule as the report sheet: the OK text's grey must differ from the panel's by
        // more than 128.
        assertTrue(Math.abs(grey(panel) - grey(ok.getCurrentTextColor())) > 128);
        assertEquals(timeline.getString(R.string.web_share_cancel),
                ((TextView) popup.getContentView().findViewById(R.id.share_btn_cancel)).getText().toString());
        ((TextView) words).setText("look at this");
        ok.performClick();
        // OK with words filled in starts MoliveSdkActivity, and its intent is the last navigation
        // checked.
        Intent open = nextStarted();
        assertEquals(com.talvetra.molive.gui.activities.MoliveSdkActivity.class.getName(), open.getComponent().getClassName());
    }
}
