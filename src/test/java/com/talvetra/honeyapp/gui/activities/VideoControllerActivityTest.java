/*
 * End-to-end Robolectric tests of the video editor. launchEditor takes the path a user would: it
 * grants permissions, sets wifi, signs a user up on a local ApiServer and writes clip files with
 * retriever metadata and album rows. It then goes from launcher to splash to home, picks clips on
 * the local-video page and builds the editor, handing its TextureView a surface by hand. Each test
 * then drives the timeline, panels, subtitles, export or publish screen with touches dispatched
 * from the window root and reads the results from the draft. waitFor, tap, idle, find and layout
 * are shared with other test classes; closeEditor tears down the player, tasks and server after
 * each test.
 */
package com.talvetra.honeyapp.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.robolectric.annotation.GraphicsMode;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.talvetra.framework.permission.PermissionType;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.foundation.util.effect.ClipStyleManager;
import com.talvetra.honeyapp.task.TaskManager;
import com.talvetra.molive.account.UserManager;
import org.junit.Before;
import org.robolectric.shadows.ShadowNetworkInfo;
import java.io.File;
import java.io.FileOutputStream;
import apiserver.ApiServer;
import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.TestSupport.waitForInnerJobs;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.graphics.ColorUtils;

import com.dorviria.hanimedia.draft.Tracker.impl.TextFilterTrackerData;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.Screens;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.export.VideoExportTaskTest;
import com.talvetra.honeyapp.gui.views.VerticalSeekBar;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.gui.views.seek.HoneySubtitleEditSeekBar;
import com.talvetra.honeyapp.gui.views.seek.VideoRecyclerEditSeekBar;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.media.config.EffectConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The editor, opened with clips as the local-video page hands them on; each job as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class VideoControllerActivityTest {

    /** Where the clips of the album lie. */
    static String clipPath(int i) {
        // Clip i always maps to the same file under the app's videos directory; recordClip writes
        // it, and tests compare draft paths against it.
        return StorageDirs.getVideosPath() + "/record/clip" + i + ".mp4";
    }

    /** A clip recorded on the phone: its file, what the retriever reads of it, its row in the album. */
    private static void recordClip(int i, long durationMs) throws Exception {
        String path = clipPath(i);
        // The record directory may not exist yet, so it is created first.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The file only needs to exist with some bytes; what it reports is registered on the
            // retriever's shadow below.
            out.write(new byte[1024]);
        }
        // ShadowMediaMetadataRetriever answers these keys for this path: the given duration and an
        // upright 720x1280 frame.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        VideoInfo info = new VideoInfo();
        // Album ids start at 1 for clip 0.
        info.setId(i + 1);
        info.setVideoPath(path);
        info.setVideoWidth(720);
        info.setVideoHeight(1280);
        info.setVideoDuration(durationMs);
        // newest first on the local-video page: clip 0 on top
        info.setVideoDateAdded(100000L - i);
        info.setVideoDateModified(100000L - i);
        // The row goes into the album database that the sign-in opened, which is why launchEditor
        // logs in before recording.
        DBHelperFactory.VIDEO_INFO_HELPER.getDb().insert(info);
    }

    /**
     * The editor under test, set by openEditor or by tests that call launchEditor themselves, and
     * closed in closeEditor.
     */
    private ActivityController<VideoControllerActivity> controller;
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(System.out);
        // Port 0 lets the server take any free port; the API host property then points at it.
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
    }

    /** Closes the editor, which releases its player. */
    @After
    public void closeEditor() throws Exception {
        if (controller != null) {
            // Only an editor that was actually launched is taken down its lifecycle.
            controller.pause().stop().destroy();
        }
        TaskManager.getInstance().clearTasks();
        server.stop();
        // Removed so that the next test class does not inherit this server's host.
        System.clearProperty("honeyapp.api.host");
    }

    /** Opens the editor from the start on clips of the album. */
    private VideoControllerActivity openEditor(int clips) throws Exception {
        // No work runs before the surface comes up.
        controller = launchEditor(server, clips, null);
        return controller.get();
    }

    /**
     * The editor as a user reaches it: a signed-up user on wifi starts the app at its launcher (the app
     * fetches the stand-in's clip styles), opens home's local-video page, chooses the first clips and
     * taps "next". beforeSurface, if any, runs before the preview surface comes up. Returns once the
     * clips are on the timeline and the editor's loading is over; the caller closes it.
     */
    static ActivityController<VideoControllerActivity> launchEditor(ApiServer server, int clips,
                                                                   Consumer<VideoControllerActivity> beforeSurface) throws Exception {
        long[] durationsMs = new long[clips];
        for (int i = 0; i < clips; i++) {
            // Each clip is a second longer than the one before: with 3 clips they are 4000, 5000
            // and 6000 ms, 15 s in all.
            durationsMs[i] = 4000 + 1000 * i;
        }
        return launchEditor(server, beforeSurface, durationsMs);
    }

    /** As above, with clips of the given lengths. */
    static ActivityController<VideoControllerActivity> launchEditor(ApiServer server, Consumer<VideoControllerActivity> beforeSurface,
                                                                   long... durationsMs) throws Exception {
        int clips = durationsMs.length;
        for (PermissionType type : PermissionType.values()) {
            // Checking is switched off on every PermissionType, and the platform permissions are
            // granted below, which covers both the app's checks and the system's.
            type.setChecking(false);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Signed in first: the sign-in opens this phone's databases, the album's included.
        UserManager.getInstance().login(register(server, "13800000018:+86", "editor"));
        for (int i = 0; i < clips; i++) {
            recordClip(i, durationsMs[i]);
        }

        // No unfinished export of an earlier test for home to resume (the storage paths are process-wide).
        for (java.io.File draft : StorageDirs.getExportEffectDir().listFiles()) draft.delete();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher intent as the system sends it; the splash records the start of home on its
        // shadow.
        HoneySplashActivity splash = Robolectric.buildActivity(HoneySplashActivity.class, main).setup().get();
        Intent homeIntent = shadowOf(splash).getNextStartedActivity();
        // Home is built from the splash's intent, so it gets whatever the splash passed on.
        HoneyHomeActivity home = Robolectric.buildActivity(HoneyHomeActivity.class, homeIntent).setup().get();
        // The plain style's package, fetched on wifi once the user is known.
        waitFor(() -> ClipStyleManager.getInstance().getManifest("11", "1") != null);
        // The album thumbnail opens the local-video page.
        tap(home.findViewById(R.id.album_thumbnail_view));
        List<View> cells = new ArrayList<>();
        // Rows appear as the list loads, so every poll rescans it until it holds at least as many
        // selectable cells as there are clips; clear() keeps only the latest scan.
        waitFor(() -> {
            cells.clear();
            RecyclerView list = (RecyclerView) home.findViewById(R.id.video_list);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.select_index) != null) cells.add(list.getChildAt(i));
            }
            return cells.size() >= clips;
        });
        // Cells are picked in list order. With clip 0 newest and on top, cell i holds clip i, so
        // the timeline order matches clipPath(i).
        for (int i = 0; i < clips; i++) {
            cells.get(i).findViewById(R.id.select_index).performClick();
            // Idling after each pick lets the selection index update before the next pick.
            idle();
        }
        home.findViewById(R.id.video_next_btn).performClick();
        // The next button starts the editor through the application context, so the application's
        // shadow holds the intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoControllerActivity.class.getName(), intent.getComponent().getClassName());

        // Only create() runs here, so beforeSurface and the surface callback come before start and
        // resume.
        ActivityController<VideoControllerActivity> controller = Robolectric.buildActivity(VideoControllerActivity.class, intent).create();
        VideoControllerActivity editor = controller.get();
        if (beforeSurface != null) {
            beforeSurface.accept(editor);
        }
        // What the platform does once the preview's TextureView is drawn.
        TextureView texture = find(editor.mSurfaceView, TextureView.class);
        // The listener is called by hand at 1080x1920, as no real surface is ever drawn; texture
        // name 0 suffices for the callback.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        // The rest of the lifecycle, in the same order that setup() would run it after create.
        controller.start().postCreate(null).resume().visible();
        // Ready when every clip is a block on the seek bar and the preprocessing cover is no
        // longer shown.
        waitFor(() -> editor.mSeekBar.getBlockModels().size() == clips
                && !editor.findViewById(R.id.video_pre_process_bg).isShown());
        return controller;
    }

    /**
     * Polls the condition every 20 ms for up to 30 s of wall time, running the main looper between
     * polls so that posted work and background threads both advance. It never fails on a timeout;
     * callers assert afterwards, and a final idle runs anything posted during the last poll.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Taps the middle of a view with a touch that its window hands down, as the platform does. */
    public static void tap(View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        // A view that is hidden or off screen has no visible rect and a touch would miss it, so
        // the test fails here first.
        assertTrue("not on screen", view.getGlobalVisibleRect(shown));
        long down = SystemClock.uptimeMillis();
        // Down and up share one timestamp and the centre of the visible rect, so the gesture reads
        // as a tap, not a long press or a drag.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, down, action, shown.exactCenterX(), shown.exactCenterY(), 0);
            // Sent to the root view, which routes it through each parent's touch handling to the
            // view under that point.
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Runs the main looper, animations included. */
    static void idle() {
        // Advances the scheduler by one second and runs the tasks due in it, so animations of up
        // to a second complete.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Depth-first: returns the root itself if it matches, otherwise the first match among its
     * children in order, or null if there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void layout(View view) {
        // An exact 720x1280 px measure and layout, the frame size that these tests assume for the
        // window.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    /** Taps block i of the timeline. */
    private static void tapClip(VideoControllerActivity editor, int i) {
        // The window is laid out first so that the seek bar's blocks exist as views.
        layout(editor.getWindow().getDecorView());
        List<VideoRecyclerEditSeekBar.BlockView> blocks = new ArrayList<>();
        // Blocks are gathered in view-tree order, which the tests take as timeline order.
        collect(editor.mSeekBarContainer, blocks);
        // An index past the blocks found throws IndexOutOfBoundsException.
        blocks.get(i).performClick();
        idle();
    }

    static void collect(View view, List<VideoRecyclerEditSeekBar.BlockView> out) {
        // A BlockView is collected without searching its children, so blocks nested inside it are
        // not counted.
        if (view instanceof VideoRecyclerEditSeekBar.BlockView) {
            out.add((VideoRecyclerEditSeekBar.BlockView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The resource that an image view shows. */
    private static int image(View view) {
        // The shadow remembers the resource id that the drawable was made from; any view that is
        // not an ImageView fails the cast.
        return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playAndPauseShowOnTheButtons() throws Exception {
        VideoControllerActivity editor = openEditor(2);
        VideoDraft draft = editor.getVideoDraft();
        // Clip order survives the picking: block 1 is clip 1.
        assertEquals(clipPath(1), draft.getBlockModels().get(1).getVideoPath());
        View player = editor.findViewById(R.id.player_content);
        View icon = editor.findViewById(R.id.controller_icon_play);
        player.performClick();
        idle();
        assertFalse(editor.getPreviewHelper().getPlayer().isPlaying());
        player.performClick();
        // The play icon hides once playback starts, so the test waits for it rather than reading
        // it at once.
        waitFor(() -> icon.getVisibility() == View.GONE);
        assertEquals(View.GONE, icon.getVisibility());
        assertTrue(editor.getPreviewHelper().getPlayer().isPlaying());
        player.performClick();
        waitFor(() -> icon.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertFalse(editor.getPreviewHelper().getPlayer().isPlaying());

        // While subtitles are edited, the clip button shows play or stop.
        tap(editor.findViewById(R.id.btn_text_sticker));
        idle();
        View clipButton = editor.findViewById(R.id.edit_clip_play_iv);
        // In the subtitle panel, the clip button toggles playback and swaps its image between stop
        // and play.
        clipButton.performClick();
        waitFor(() -> image(clipButton) == R.drawable.honey_icon_edit_clip_stop);
        assertEquals(R.drawable.honey_icon_edit_clip_stop, image(clipButton));
        assertTrue(editor.getPreviewHelper().getPlayer().isPlaying());
        clipButton.performClick();
        waitFor(() -> image(clipButton) == R.drawable.honey_icon_edit_clip_play);
        assertEquals(R.drawable.honey_icon_edit_clip_play, image(clipButton));
    }

    @Test
    public void failedExportIsRetried() throws Exception {
        // The clip's tracks as the phone's extractor reads them; the publish screen saves to the gallery.
        VideoExportTaskTest.draftOf(clipPath(0), 4000);
        VideoExportTaskTest.legacyMediaStore();
        VideoControllerActivity editor = openEditor(1);
        // Lets the editor's inner jobs finish before the publish screen is opened.
        waitForInnerJobs();
        tap(editor.findViewById(R.id.publish_tv));
        idle();
        // The rendered file has no size to read: the render fails.
        editor.findViewById(R.id.publish_button).performClick();
        // The failure container showing is the sign that the render failed.
        View failed = editor.findViewById(R.id.publish_fail_container);
        waitFor(() -> failed.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, failed.getVisibility());

        // The output file, named after the draft id, now has metadata, so the retried render can
        // read its size.
        VideoExportTaskTest.metadata(StorageDirs.getExportVideoDir().getAbsolutePath() + "/" + editor.getVideoDraft().getDraftId() + ".mp4", 4000);
        editor.findViewById(R.id.publish_retry_button).performClick();
        View succeed = editor.findViewById(R.id.publish_succeed_container);
        waitFor(() -> succeed.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, succeed.getVisibility());
        // One video reached the server, so the retry uploaded exactly once.
        assertEquals(1, server.videos().size());
        // the export's last steps (the copy to the gallery) end before the editor closes
        waitFor(() -> TaskManager.getInstance().getActiveTasks().isEmpty());
        assertTrue(TaskManager.getInstance().getActiveTasks().isEmpty());
    }

    @Test
    public void timelineShowsTheChosenClips() throws Exception {
        VideoControllerActivity editor = openEditor(3);
        // Laid out before collecting; otherwise the blocks would not be views in the tree.
        layout(editor.getWindow().getDecorView());
        List<VideoRecyclerEditSeekBar.BlockView> blocks = new ArrayList<>();
        collect(editor.mSeekBarContainer, blocks);
        assertEquals(3, blocks.size());
        for (int i = 0; i < 3; i++) {
            // Timeline order matches the picking order: block i is clip i.
            assertEquals(clipPath(i), editor.mSeekBar.getBlockModel(i).getVideoPath());
        }
    }

    /**
     * Every panel container of the editor; shownPanels reports them in this order.
     */
    private static final int[] PANELS = {R.id.music_fragment_container, R.id.clip_style_fragment_container,
            R.id.time_clip_fragment_container, R.id.subtitle_fragment_container, R.id.function_adjust_fragment_container,
            R.id.special_effect_fragment_container, R.id.poi_fragment_container, R.id.enter_effect_fragment_container,
            R.id.publish_fragment_container};

    /** The editor's panels that show. */
    private static List<Integer> shownPanels(VideoControllerActivity editor) {
        List<Integer> shown = new ArrayList<>();
        for (int id : PANELS) {
            // isShown also checks every ancestor, so a panel inside a hidden parent does not
            // count.
            if (editor.findViewById(id).isShown()) {
                shown.add(id);
            }
        }
        return shown;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void onePanelShowsAtATime() throws Exception {
        VideoControllerActivity editor = openEditor(2);
        // No panel is shown right after the editor opens.
        assertEquals(new ArrayList<Integer>(), shownPanels(editor));
        tap(editor.findViewById(R.id.btn_sticker));
        idle();
        // The btn_sticker button opens the function adjust panel, and no other panel shows with
        // it.
        assertEquals(Arrays.asList(R.id.function_adjust_fragment_container), shownPanels(editor));

        // What the screen shows, for a person to look at.
        View root = editor.getWindow().getDecorView();
        // The screenshot takes the decor view's laid-out size; NATIVE graphics mode draws real
        // pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Written under target in the working directory, where the file stays after the test.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/editor-panel.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void tappedClipIsDeletedAfterTheTip() throws Exception {
        VideoControllerActivity editor = openEditor(3);
        VideoClip second = editor.getVideoDraft().getBlockModels().get(1);
        // Tapping the second block selects it and shows the clip actions.
        tapClip(editor, 1);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.controller_choice).getVisibility());

        editor.findViewById(R.id.delete_clip_edit).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        // Deleting asks first with a tip dialog; nothing is removed until its positive button is
        // clicked.
        assertEquals(editor.getString(R.string.honey_delete_clip_tip),
                ((android.widget.TextView) tip.findViewById(R.id.etv_content_halert)).getText().toString());
        tip.findViewById(R.id.btn_positive_halert).performClick();
        idle();

        List<VideoClip> left = editor.getVideoDraft().getBlockModels();
        assertEquals(2, left.size());
        // The clip removed is the one that was tapped: two remain, and the second is gone.
        assertFalse(left.contains(second));
    }

    @Test
    public void clipMovedInTheTimelineReordersTheDraft() throws Exception {
        VideoControllerActivity editor = openEditor(3);
        List<VideoClip> before = new ArrayList<>(editor.getVideoDraft().getBlockModels());
        // Selects the third clip.
        tapClip(editor, 2);
        // moveCurrentBlock(true) moves the chosen block one place earlier, so [0, 1, 2] becomes
        // [0, 2, 1].
        editor.mSeekBar.moveCurrentBlock(true);
        assertEquals(Arrays.asList(before.get(0), before.get(2), before.get(1)), editor.getVideoDraft().getBlockModels());
    }

    @Test
    public void adjustmentsAreKeptOnConfirm() throws Exception {
        VideoControllerActivity editor = openEditor(1);
        tap(editor.findViewById(R.id.btn_sticker));
        idle();
        VerticalSeekBar light = (VerticalSeekBar) editor.findViewById(R.id.light_adjust_seek_bar);
        // setProgress alone only moves the bar; the listener is then called with the same value,
        // as a drag would call it.
        light.setProgress(0.5f);
        ((VerticalSeekBar.SeekBarChangedListener) getListener(light)).onProgressChanged(light.getProgress());
        tap(editor.findViewById(R.id.function_adjust_fragment_container).findViewById(R.id.title_ensure_tv));
        idle();
        // On confirm, the draft's brightness takes the bar's value, within 0.001.
        assertEquals(light.getProgress(), editor.getVideoDraft().getBrightness(), 0.001f);
    }

    private static Object getListener(VerticalSeekBar bar) {
        try {
            // The first declared field whose type is a SeekBarChangedListener is taken;
            // setAccessible allows reading it even if it is private.
            for (java.lang.reflect.Field f : VerticalSeekBar.class.getDeclaredFields()) {
                if (VerticalSeekBar.SeekBarChangedListener.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return f.get(bar);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        // Reached when VerticalSeekBar declares no field of that type.
        throw new AssertionError("no listener");
    }

    @Test
    public void specialEffectTileIsKeptOnConfirm() throws Exception {
        VideoControllerActivity editor = openEditor(1);
        tap(editor.findViewById(R.id.btn_special_effect));
        idle();
        RecyclerView tiles = (RecyclerView) editor.findViewById(R.id.frame_effect_layout).findViewById(R.id.effect_recyclerView);
        // The tile at position 1, which the draft records as the desert filter.
        tap(tiles.getLayoutManager().findViewByPosition(1));
        tap(editor.findViewById(R.id.btn_confirm_special_effect));
        idle();
        assertTrue(editor.getVideoDraft().effectFilters.contains(VideoDraft.FILTER_DESERT));
    }

    @Test
    public void transitionIsSetOnEveryClipAndCancelRestoresTheDraft() throws Exception {
        VideoControllerActivity editor = openEditor(3);
        // Laid out so that the blocks and their enter-effect labels are views.
        layout(editor.getWindow().getDecorView());
        List<VideoRecyclerEditSeekBar.BlockView> blocks = new ArrayList<>();
        collect(editor.mSeekBarContainer, blocks);
        ArrayList<View> enter = new ArrayList<>();
        // The second block's enter-effect control is found by its text.
        blocks.get(1).findViewsWithText(enter, editor.getString(R.string.honey_seek_enter_effect), View.FIND_VIEWS_WITH_TEXT);
        enter.get(0).performClick();
        idle();
        // Laid out again so that the panel that just opened has items at its positions.
        layout(editor.getWindow().getDecorView());
        View panel = editor.findViewById(R.id.enter_effect_fragment_container);
        RecyclerView items = (RecyclerView) panel.findViewById(R.id.rv_enter_effect);
        // Picks the third effect; the clip's transaction index then records it.
        items.getLayoutManager().findViewByPosition(2).performClick();
        VideoClip second = editor.getVideoDraft().getBlockModels().get(1);
        int chosen = second.getTransactionIndex();
        // Set-all copies that index to every clip.
        panel.findViewById(R.id.tv_set_all_enter_effect).performClick();
        for (VideoClip clip : editor.getVideoDraft().getBlockModels()) {
            assertEquals(chosen, clip.getTransactionIndex());
        }
        // Cancel hands back the draft as it was when the panel opened.
        panel.findViewById(R.id.btn_cancel_enter_effect).performClick();
        idle();
        // After cancel, the third clip no longer has the chosen index, so set-all has been rolled
        // back.
        assertFalse(chosen == editor.getVideoDraft().getBlockModels().get(2).getTransactionIndex());
    }

    @Test
    public void appliedSpeedIsUndoneAndRedone() throws Exception {
        VideoControllerActivity editor = openEditor(2);
        EffectConfig config = new EffectConfig();
        config.setSpeed(2f);
        // The config's speed of 2 reaches clip 0 as an undoable step, which undo below reverts to
        // 1.
        editor.setConfig(config);
        assertEquals(2f, editor.getVideoDraft().getBlockModels().get(0).getSpeed(), 0f);

        editor.getPresenter().getUndoManager().undo();
        idle();
        assertEquals(1f, editor.getVideoDraft().getBlockModels().get(0).getSpeed(), 0f);
        editor.getPresenter().getUndoManager().redo();
        idle();
        // Redo is checked on clip 1, so the redone speed applies beyond the first clip.
        assertEquals(2f, editor.getVideoDraft().getBlockModels().get(1).getSpeed(), 0f);
    }

    @Test
    public void totalLengthIsSpreadOverTheClips() throws Exception {
        VideoControllerActivity editor = openEditor(3);
        // Opens the length panel.
        tap(editor.findViewById(R.id.change_time_tv));
        idle();
        layout(editor.getWindow().getDecorView());
        RecyclerView options = (RecyclerView) editor.findViewById(R.id.duration_recycle_view);
        // "10" and "15" seconds; the shorter one is first.
        options.getLayoutManager().findViewByPosition(0).performClick();
        idle();
        editor.findViewById(R.id.time_clip_complete_tv).performClick();
        idle();
        long total = 0;
        for (VideoClip clip : editor.getVideoDraft().getBlockModels()) {
            total += clip.getCutDuration();
        }
        // The 15 s of clips (4, 5 and 6 s) are cut to 10 s in total.
        assertEquals(10000, total);
    }

    @Test
    public void publishTakesATouchAfterTheLengthPanelIsDone() throws Exception {
        VideoControllerActivity editor = openEditor(3);
        tap(editor.findViewById(R.id.change_time_tv));
        // Every tap idles, so the length panel has closed before publish is touched.
        tap(editor.findViewById(R.id.time_clip_complete_tv));
        tap(editor.findViewById(R.id.publish_tv));
        assertTrue(editor.findViewById(R.id.publish_fragment_container).isShown());
    }

    @Test
    public void publishScreenHidesTheEditorsPublishUntilItCloses() throws Exception {
        VideoControllerActivity editor = openEditor(2);
        View publish = editor.findViewById(R.id.publish_tv);
        tap(publish);
        // The editor's own publish button hides while the publish screen is up.
        assertFalse(publish.isShown());
        // closed by a touch on its close icon, which leaves no icon over the editor
        View close = editor.findViewById(R.id.preview_back_btn);
        tap(close);
        // publish_tv showing again is the sign that the screen closed.
        waitFor(() -> publish.isShown());
        assertFalse(editor.findViewById(R.id.publish_fragment_container).isShown());
        assertFalse(close.isShown());
    }

    /** The ground drawn just right of a text's line. */
    private static int groundBeside(TextView text) {
        int[] at = new int[2];
        text.getLocationInWindow(at);
        Bitmap drawn = Screens.draw(text.getRootView());
        // Left padding plus the first line's right edge plus 8 px, at half the view's height, read
        // from the root's drawing, whose origin is the window's.
        return drawn.getPixel(at[0] + text.getTotalPaddingLeft() + (int) text.getLayout().getLineRight(0) + 8, at[1] + text.getHeight() / 2);
    }

    /**
     * From the launcher: the publish screen's "Publish" and a chosen option read on their ground (WCAG's 4.5:1), and
     * chosen shows apart from not; while the publish uploads, its bar is a thin line on top with its animation under
     * it, the panel still reads, and "Continue in background" takes a touch (home opens).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishAndAChosenOptionReadOnTheirGround() throws Exception {
        // the clip's tracks as the phone's extractor reads them
        VideoExportTaskTest.draftOf(clipPath(0), 4000);
        VideoControllerActivity editor = openEditor(1);
        waitForInnerJobs();
        tap(editor.findViewById(R.id.publish_tv));
        // Waits for the fill-in animation to end, so colours and positions are final.
        waitFor(() -> !editor.publishFillInAnimation.isRunning());
        ViewGroup asPrivate = (ViewGroup) editor.findViewById(R.id.btn_as_private);
        TextView privateText = (TextView) asPrivate.getChildAt(0);
        // The ground beside the text before choosing, kept to compare with afterwards.
        int notChosen = groundBeside(privateText);
        tap(asPrivate);
        assertTrue(asPrivate.isSelected());
        // Choosing the option changes the ground beside its text.
        assertTrue(groundBeside(privateText) != notChosen);
        for (TextView text : new TextView[]{privateText, (TextView) editor.findViewById(R.id.publish_button)}) {
            int ground = groundBeside(text);
            // ColorUtils.calculateContrast gives the WCAG contrast ratio; at least 4.5 is
            // required.
            double ratio = ColorUtils.calculateContrast(text.getCurrentTextColor(), ground);
            assertTrue(String.format("%s: %08X on %08X: %.2f:1", text.getText(), text.getCurrentTextColor(), ground, ratio), ratio >= 4.5);
        }

        // Metadata for the render's output, so the export gets as far as the upload.
        VideoExportTaskTest.metadata(StorageDirs.getExportVideoDir().getAbsolutePath() + "/" + editor.getVideoDraft().getDraftId() + ".mp4", 4000);
        TextView inBackground = (TextView) editor.findViewById(R.id.publish_async_button);
        View bar = editor.findViewById(R.id.progress_bar), animation = editor.findViewById(R.id.progress_animation_view);
        // the stand-in answers nothing while the test holds it: the publish stays at its upload
        synchronized (server) {
            // The publish tap happens inside the block, while the server's lock is held.
            tap(editor.findViewById(R.id.publish_button));
            waitFor(() -> inBackground.isShown() && bar.isShown());
            View root = SettingsJobsTest.layOut(editor);
            android.graphics.Rect line = new android.graphics.Rect(), under = new android.graphics.Rect();
            bar.getGlobalVisibleRect(line);
            animation.getGlobalVisibleRect(under);
            // The bar sits at the top, spans the full 720 px and is thinner than 64 px.
            assertTrue("bar " + line, line.top == 0 && line.width() == 720 && line.height() > 0 && line.height() < 64);
            // The animation starts exactly at the bar's bottom edge.
            assertTrue("animation " + under + " under " + line, under.height() > 0 && under.top == line.bottom);
            // the bar's back is translucent: what lies under its end shows through
            int end = Screens.draw(root).getPixel(719, line.centerY());
            // The last column, x = 719, must not be opaque white where the bar ends.
            assertTrue(String.format("bar's end %08X", end), end != 0xFFFFFFFF);
            for (TextView text : new TextView[]{inBackground, (TextView) ((ViewGroup) editor.findViewById(R.id.btn_save_local)).getChildAt(0), privateText}) {
                SettingsJobsTest.assertReadsOnTheGround(root, text);
            }
            // The background button takes the touch even while the upload is held.
            tap(inBackground);
            Intent home = FeedJobsTest.nextStarted();
            // The started intent's data must open home.
            assertTrue(String.valueOf(home), home != null && String.valueOf(home.getData()).startsWith("com.talvetra.honeyapp://home"));
        }
    }

    @Test
    public void publishScreenShowsThePlayerUprightAboveItsPanelAndATapSwitchesIt() throws Exception {
        VideoControllerActivity editor = openEditor(2);
        tap(editor.findViewById(R.id.publish_tv));
        waitFor(() -> !editor.publishFillInAnimation.isRunning());
        View player = editor.findViewById(R.id.player_content);
        android.graphics.Rect shown = new android.graphics.Rect(), panel = new android.graphics.Rect();
        player.getGlobalVisibleRect(shown);
        editor.findViewById(R.id.publish_fragment_container).getGlobalVisibleRect(panel);
        // The player keeps more than 0.3 of its height on this screen.
        assertTrue("scale " + player.getScaleY(), player.getScaleY() > 0.3f);
        // The visible player lies between the screen's top and the panel's top, and the panel ends
        // within 1280 px.
        assertTrue(shown + " over " + panel, shown.top >= 0 && shown.bottom <= panel.top && panel.bottom <= 1280);
        // a touch on the player plays it (video preview), Back returns to the image, then closes
        tap(editor.mSurfaceView);
        assertTrue(editor.getPreviewHelper().getPlayer().isPlaying());
        // The first Back stops playback but leaves the publish screen open.
        editor.onBackPressed();
        idle();
        assertFalse(editor.getPreviewHelper().getPlayer().isPlaying());
        Thread.sleep(300); // Back presses 300 ms apart (by the clock) are taken
        editor.onBackPressed();
        // The second Back closes the publish screen, and the editor's own buttons return.
        waitFor(() -> editor.findViewById(R.id.publish_tv).isShown());
        assertTrue(editor.findViewById(R.id.btn_close).isShown());
        assertFalse(editor.findViewById(R.id.preview_back_btn).isShown());
    }

    @Test
    public void typedSubtitleIsKeptInTheDraft() throws Exception {
        VideoControllerActivity editor = openEditor(1);
        tap(editor.findViewById(R.id.btn_text_sticker));
        idle();
        View panel = editor.findViewById(R.id.subtitle_fragment_container);
        // performClick skips touch dispatch, unlike tap().
        panel.findViewById(R.id.subtitle_add_subtitle_text_view).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.voice_eet)).setText("Hello");
        dialog.findViewById(R.id.ok_btn).performClick();
        idle();
        panel.findViewById(R.id.title_ensure_tv).performClick();
        idle();
        boolean found = false;
        for (Object data : editor.getVideoDraft().trackerDataMap.values()) {
            // Every tracker is checked; found stays true once any subtitle's first segment holds
            // the text.
            found |= data instanceof TextFilterTrackerData
                    && "Hello".equals(((TextFilterTrackerData.TextSegmentEntity) ((TextFilterTrackerData) data).getSegmentText().get(0)).getText());
        }
        assertTrue(found);
    }

    /** Types a subtitle into the panel's editor dialog. */
    private static void addSubtitle(View panel, String text) {
        // Clicks the add button directly, waits for the dialog, fills it in and confirms.
        panel.findViewById(R.id.subtitle_add_subtitle_text_view).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.voice_eet)).setText(text);
        dialog.findViewById(R.id.ok_btn).performClick();
        idle();
    }

    /** Drags a view's content leftwards by dx px, with touches that the window hands down as the platform does. */
    private static void dragLeft(View root, View view, float dx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Starts 80% of the way across, so the drag has room to move left, and ends dx further
        // left.
        float x = at[0] + view.getWidth() * 0.8f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down, nine moves that reach the full dx at step 9, then up at that point; unlike
        // dragRight, the looper runs only once, after the up.
        for (int s = 0; s <= 10; s++) {
            int action = s == 0 ? MotionEvent.ACTION_DOWN : s == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 20L * s, action, x - dx * Math.min(s, 9) / 9, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void threeSubtitlesArePlaced() throws Exception {
        // Three clips of 6.2, 4.4 and 5.8 s.
        controller = launchEditor(server, null, 6200, 4400, 5800);
        VideoControllerActivity editor = controller.get();
        tap(editor.findViewById(R.id.btn_text_sticker));
        idle();
        View root = editor.getWindow().getDecorView();
        View panel = editor.findViewById(R.id.subtitle_fragment_container);
        // The seek bar inside the panel that holds the subtitles.
        HoneySubtitleEditSeekBar bar = find(panel, HoneySubtitleEditSeekBar.class);
        View strip = panel.findViewById(R.id.edit_scrollView);
        // One at the start; the strip (16.4 s) dragged on by a fifth of its width each time, a further one at the cursor.
        addSubtitle(panel, "One");
        // A fifth of the block container's width is dragged each time, so the cursor lands at a
        // new time for each subtitle.
        dragLeft(root, strip, panel.findViewById(R.id.edit_blockContainer).getWidth() / 5f);
        addSubtitle(panel, "Two");
        dragLeft(root, strip, panel.findViewById(R.id.edit_blockContainer).getWidth() / 5f);
        addSubtitle(panel, "Three");
        List<String> texts = new ArrayList<>();
        List<Integer> times = new ArrayList<>();
        // The subtitles in the order getSortList gives them; that order must read One, Two, Three.
        for (com.talvetra.honeyapp.gui.views.edit.model.TextOverlay subtitle : bar.getSortList()) {
            texts.add(subtitle.getText());
            times.add(subtitle.getStartTime());
        }
        assertEquals(Arrays.asList("One", "Two", "Three"), texts);
        // Three distinct start times: no two subtitles were placed at the same point.
        assertEquals(3, new java.util.HashSet<>(times).size());
    }

    @Test
    public void closeAsksFirstThenLeaves() throws Exception {
        VideoControllerActivity editor = openEditor(1);
        // Close asks first, with a tip dialog.
        tap(editor.findViewById(R.id.btn_close));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.honey_back_tips),
                ((android.widget.TextView) tip.findViewById(R.id.etv_content_halert)).getText().toString());
        // The editor stays open while the tip shows.
        assertFalse(editor.isFinishing());
        tip.findViewById(R.id.btn_positive_halert).performClick();
        assertTrue(editor.isFinishing());
    }
}
