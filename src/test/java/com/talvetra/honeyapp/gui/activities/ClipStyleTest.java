/*
 * Drives the editor's clip-style panel and the timeline trim through Robolectric, against a local
 * API server started on a free port for each test, whose address reaches the app through the
 * honeyapp.api.host system property. The motion style's track is faked at the media layer:
 * decodesPulse registers metadata, an extractor track and a pass-through raw-audio decoder for its
 * path before the editor opens, so beat finding runs on known samples. Each test opens the editor
 * with a set number of clips, waits for the style manifests, taps through the panel and checks the
 * VideoDraft after confirm. Teardown undoes the process-wide state the tests leave behind.
 */
package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest.launchEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest.waitFor;
import static com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest.idle;
import static com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest.layout;
import static com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest.collect;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.foundation.util.effect.ClipStyleManager;
import com.talvetra.honeyapp.foundation.util.effect.MusicCutManager;
import com.talvetra.honeyapp.gui.music.EffectClipViewHolder;
import com.talvetra.honeyapp.gui.music.TimeViewHolder;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.gui.views.seek.VideoRecyclerEditSeekBar;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.task.MusicManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** Clip-style templates (music matched and cut to its beats) and the trim of one clip, in the editor. */
@RunWith(RobolectricTestRunner.class)
public class ClipStyleTest {

    /**
     * Null until launchEditor returns, which teardown checks before pausing, stopping and
     * destroying the editor.
     */
    private ActivityController<VideoControllerActivity> controller;
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(System.out);
        // Port 0 lets the OS pick a free port, so the property can only be set after start, from
        // baseUrl.
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
    }

    @After
    public void closeEditor() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("honeyapp.api.host");
        // Style packages 11 and 12 land under the process-wide filters directory when fetched;
        // deleting them lets the next test start without them on disk.
        FileUtils.deleteFile(new File(StorageDirs.getFiltersDir(), "11"));
        FileUtils.deleteFile(new File(StorageDirs.getFiltersDir(), "12"));
        // These selections are static fields, so they outlive the activity; setting them back to
        // -1 keeps one test's chosen row out of the next.
        EffectClipViewHolder.selectedPosition = -1;
        TimeViewHolder.selectedPosition = -1;
    }

    private VideoControllerActivity openEditor(int clips) throws Exception {
        controller = launchEditor(server, clips, null);
        // Laying out before idling gives the RecyclerViews a size, so findViewByPosition finds
        // rows in the tests.
        layout(controller.get().getWindow().getDecorView());
        idle();
        return controller.get();
    }

    /** 8 s of 44.1 kHz mono PCM, quiet but for a short loud burst at each of the given times. */
    private static byte[] beatsAt(int... ms) {
        // Two bytes per 16-bit sample: 8 × 44100 × 2 = 705600 bytes, all zero (silence) at first.
        byte[] pcm = new byte[8 * 44100 * 2];
        for (int at : ms) {
            // at * 441 / 10 turns ms into a sample index at 44.1 samples per ms: a beat at 1000 ms
            // covers samples 44100 up to 46305, which is 50 ms.
            for (int s = at * 441 / 10; s < (at + 50) * 441 / 10; s++) {
                // Only the high byte of each little-endian sample is set: 0x60 and 0xa0 (negative
                // as a signed byte) alternate, giving a loud wave while the low bytes stay zero.
                pcm[2 * s + 1] = (byte) (s % 2 == 0 ? 0x60 : 0xa0);
            }
        }
        return pcm;
    }

    /** The stand-in's catalogue holds the plain style (11) and the motion style (12), whose track is Pulse (4). */
    private static String decodesPulse() {
        // The device decodes the track as these samples.
        byte[] song = beatsAt(1000, 2500, 4000, 5500);
        // Every fake below is keyed on this path, so it must be the one the app opens for track 4.
        String track = MusicManager.getInstance().buildTrackPath("4");
        // Duration in ms as a string, matching the 8 s of samples.
        ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 44100, 1);
        audio.setLong(MediaFormat.KEY_DURATION, 8000000L);
        // The extractor serves song as the raw-audio track; the decoder registered next has
        // 16384-byte buffers and copies each input buffer to output unchanged, so decoding yields
        // song again.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(track), audio, song);
        // in blocks of 8192 samples, as some decoders hand them out
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW,
                new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> out.put(in)));
        // Returned so a test can compare the draft's background music with this path.
        return track;
    }

    @Test
    public void styleSharpnessReachesTheDraft() throws Exception {
        // The fakes must be registered before the editor opens and the style's music is read.
        decodesPulse();
        VideoControllerActivity editor = openEditor(3);
        // Waits until the motion style's package is on disk; clicking before that could find no
        // style row.
        waitFor(() -> ClipStyleManager.getInstance().getManifest("12", "1") != null);
        // The motion style's package, as one that sets its display effect.
        FileUtils.writeStringToFile(new File(StorageDirs.getFiltersDir(), "12/1/manifest.json"), "{\"type\": \"motion\", "
                + "\"requiresBackgroundMusic\": true, \"displayEffect\": {\"vignetting\": 0.2, \"sharpness\": 0.6}}");
        editor.mSeekBarContainer.findViewById(R.id.ai_music_video_cut_btn).performClick();
        idle();
        layout(editor.getWindow().getDecorView());
        View panel = editor.findViewById(R.id.clip_style_fragment_container);
        ((RecyclerView) panel.findViewById(R.id.clip_style_recycler_view)).getLayoutManager().findViewByPosition(1).performClick();
        // The panel works on its own VideoDraft; the editor's draft changes only after
        // title_ensure_tv confirms, which the final assertion relies on.
        VideoDraft styled = editor.clipStyleFragment.getMediaPlayer();
        // Waiting for the cutter to go idle as well as for the type keeps confirm from landing
        // mid-cut.
        waitFor(() -> styled.getClipStyle() == ClipStyleManager.TYPE_MOTION && !MusicCutManager.getInstance().isBusy());
        panel.findViewById(R.id.title_ensure_tv).performClick();
        idle();
        // Exact match (delta 0) with the sharpness written into the manifest above.
        assertEquals(0.6f, editor.getVideoDraft().getSharpness(), 0f);
    }

    @Test
    public void styleIsCutToTheMatchedMusic() throws Exception {
        String track = decodesPulse();
        // The app fetched the style packages on wifi at its start; the editor plays the clips as shot.
        VideoControllerActivity editor = openEditor(3);
        waitFor(() -> ClipStyleManager.getInstance().getManifest("12", "1") != null);

        // The timeline's plan button opens the clip-style panel.
        TextView plan = (TextView) editor.mSeekBarContainer.findViewById(R.id.ai_music_video_cut_btn);
        // Before any style is applied the button shows the default title; after confirm it reads
        // the style's name.
        assertEquals(VideoRecyclerEditSeekBar.ClipStylePlanInfo.DEFAULT_TITLE, plan.getText().toString());
        plan.performClick();
        idle();
        layout(editor.getWindow().getDecorView());
        View panel = editor.findViewById(R.id.clip_style_fragment_container);
        RecyclerView times = (RecyclerView) panel.findViewById(R.id.time_recycler_view);
        RecyclerView styles = (RecyclerView) panel.findViewById(R.id.clip_style_recycler_view);
        // The style with music: its track is fetched, its beats found, the clips cut to the chosen length.
        styles.getLayoutManager().findViewByPosition(1).performClick();
        VideoDraft styled = editor.clipStyleFragment.getMediaPlayer();
        // the panel refuses a new length while the style's cut still runs
        waitFor(() -> styled.getClipStyle() == ClipStyleManager.TYPE_MOTION && !MusicCutManager.getInstance().isBusy());
        assertEquals(ClipStyleManager.TYPE_MOTION, styled.getClipStyle());
        // 15000 ms is the total cut with the motion style at the panel's starting length.
        assertEquals(15000, totalCut(styled));
        // Then 10 s of the 15 s, spread over the clips by their lengths.
        layout(editor.getWindow().getDecorView());
        // Row 0 of the length list is the 10 s choice, as the wait that follows shows.
        times.getLayoutManager().findViewByPosition(0).performClick();
        waitFor(() -> totalCut(styled) == 10000);
        // The first clip's share, rounded to whole ms, while the wait above checks that the sum is
        // exactly 10000.
        assertEquals(2667, styled.getBlockModels().get(0).getCutDuration());
        panel.findViewById(R.id.title_ensure_tv).performClick();
        idle();
        // Confirm carries the cut, the style and the track over into the editor's draft.
        assertEquals(10000, totalCut(editor.getVideoDraft()));
        assertEquals(ClipStyleManager.TYPE_MOTION, editor.getVideoDraft().getClipStyle());
        assertEquals(track, editor.getVideoDraft().getBackgroundMusic());
        assertEquals("Motion", plan.getText().toString());
    }

    /**
     * Sums each clip's cut duration in ms; a draft with no clips gives 0.
     */
    private static long totalCut(VideoDraft draft) {
        long total = 0;
        for (VideoClip clip : draft.getBlockModels()) {
            total += clip.getCutDuration();
        }
        return total;
    }

    /** Drags a handle by dx px, with touches that the window hands down as the platform does. */
    private static void drag(View root, View handle, float dx) {
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // Starts from the handle's centre in window coordinates, which the root's dispatch
        // expects.
        float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Eleven events 10 ms apart: DOWN at s=0, MOVEs at s=1..9 reaching x+dx at s=9, and UP at
        // s=10 reusing step 9 so the lift lands where the last move did; with dx=60 each move goes
        // about 6.7 px.
        for (int s = 0; s <= 10; s++) {
            int action = s == 0 ? MotionEvent.ACTION_DOWN : s == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float step = s == 10 ? 9 : s;
            MotionEvent event = MotionEvent.obtain(down, down + 10L * s, action, x + dx * step / 9, y, 0);
            // Dispatching at the decor view lets parent views intercept the touches before the
            // handle sees them.
            root.dispatchTouchEvent(event);
            // MotionEvent objects are pooled; recycle hands each one back after dispatch.
            event.recycle();
        }
        idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void trimmedClipKeepsItsNewStartAndEndOnConfirm() throws Exception {
        VideoControllerActivity editor = openEditor(2);
        List<VideoRecyclerEditSeekBar.BlockView> blocks = new ArrayList<>();
        // collect fills blocks from the seek bar; index 1 is the second of the two clips.
        collect(editor.mSeekBarContainer, blocks);
        blocks.get(1).performClick();
        idle();
        View root = editor.getWindow().getDecorView();
        View choice = editor.findViewById(R.id.controller_choice);
        View strip = choice.findViewById(R.id.video_time_range);
        // Dragging the left handle right by 60 px moves the clip's start later.
        View handle = strip.findViewById(R.id.range_slideLeft);
        drag(root, handle, 60);
        choice.findViewById(R.id.btn_confirm_enter_effect).performClick();
        idle();
        VideoClip clip = editor.getVideoDraft().getBlockModels().get(1);
        assertTrue(clip.getCutStartTime() > 0);
        // The end (start plus duration) stays at 5000 ms and the first clip's start stays at 0, so
        // only the chosen clip's start moved.
        assertEquals(5000, clip.getCutStartTime() + clip.getCutDuration());
        assertEquals(0, editor.getVideoDraft().getBlockModels().get(0).getCutStartTime());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void styleCutShowsACancelButtonThatReadsCancel() throws Exception {
        VideoControllerActivity editor = openEditor(3);
        waitFor(() -> ClipStyleManager.getInstance().getManifest("12", "1") != null);
        editor.mSeekBarContainer.findViewById(R.id.ai_music_video_cut_btn).performClick();
        idle();
        layout(editor.getWindow().getDecorView());
        View panel = editor.findViewById(R.id.clip_style_fragment_container);
        ((RecyclerView) panel.findViewById(R.id.clip_style_recycler_view)).getLayoutManager().findViewByPosition(1).performClick();
        // The cancel button's text is read only once this overlay view shows.
        waitFor(() -> panel.findViewById(R.id.video_pre_process_bg).isShown());
        assertEquals(editor.getString(R.string.editor_loading_cancel),
                ((TextView) panel.findViewById(R.id.cancel_music_match_btn)).getText().toString());
    }

}
