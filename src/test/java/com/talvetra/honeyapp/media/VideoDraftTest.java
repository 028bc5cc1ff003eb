/*
 * Tests for VideoDraft: one saves a draft to a file and loads it back by its draft id, and the
 * other builds an EditProject timeline from the draft and checks its cuts, time scales and filter
 * chain. Both tests build the same two-clip list through clip(): a 6000 ms clip cut to 500–4500 ms
 * and a 3000 ms clip played at double speed. Each test first hands the Robolectric application to
 * DeviceInfoUtil, before any clip or draft is created. The timeline test also sends the project
 * through EditProject's JSON form and checks that each effect comes back with its own concrete
 * class.
 */
package com.talvetra.honeyapp.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;

import com.talvetra.honeyapp.media.filter.delegate.BeatFilter;
import com.talvetra.honeyapp.media.filter.delegate.BlenderFilter;
import com.talvetra.honeyapp.media.filter.delegate.ColorAdjustFilter;
import com.talvetra.honeyapp.media.filter.delegate.CornerFilter;
import com.talvetra.honeyapp.media.filter.delegate.DesertFilter;
import com.talvetra.honeyapp.media.filter.delegate.FadeFilter;
import com.talvetra.honeyapp.media.filter.delegate.LookupFilter;
import com.talvetra.honeyapp.media.filter.delegate.SharpenFilter;
import com.talvetra.moment.mediautils.model.EditProject;
import com.talvetra.moment.mediautils.model.EffectFilter;
import com.talvetra.moment.mediautils.model.VideoEffects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A draft: saved as JSON and loaded back, and turned into the timeline that preview and export render. */
@RunWith(RobolectricTestRunner.class)
public class VideoDraftTest {

    /**
     * Registers duration and a fixed 720x1280 portrait size for the path with Robolectric's
     * metadata shadow, and only then builds the VideoClip. The shadow answers only for paths it
     * has been given, so any metadata lookup on this path finds these values and no real file is
     * needed.
     */
    private static VideoClip clip(String path, long durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        VideoInfo info = new VideoInfo();
        info.setVideoPath(path);
        return new VideoClip(info, VideoClip.TYPE_VIDEO);
    }

    @Test
    public void savedDraftLoadsBackWithItsEdits() throws Exception {
        DeviceInfoUtil.setAppContext(RuntimeEnvironment.getApplication());
        VideoClip first = clip("/sdcard/DCIM/a.mp4", 6000);
        // The cut keeps source time 500 to 4500 ms, 4000 ms of the 6000 ms file.
        first.setCutStartTime(500);
        first.setCutDuration(4000);
        VideoClip second = clip("/sdcard/DCIM/b.mp4", 3000);
        // The second clip keeps its whole 3000 ms and only changes speed, so it adds a time scale
        // but no cut.
        second.setSpeed(2f);
        List<VideoClip> clips = new ArrayList<>();
        clips.add(first);
        clips.add(second);

        VideoDraft draft = new VideoDraft();
        draft.setBlockModels(clips);
        draft.filterIndex = 3;
        draft.setBrightness(0.4f);

        // saveDraft returns the path of the file it wrote, so checking that it is a regular file
        // shows the write happened.
        String path = draft.saveDraft(draft.getDraftId());
        assertTrue(new File(path).isFile());

        // The draft is loaded by the same id it was saved under, so the id must be stable across
        // the save.
        VideoDraft restored = VideoDraft.loadDraftByName(draft.getDraftId());
        assertEquals(draft.getDraftId(), restored.getDraftId());
        assertEquals(3, restored.filterIndex);
        assertEquals(0.4f, restored.getBrightness(), 0f);
        // Saving trims the draft to the summed cut durations.
        assertEquals(7000, restored.durationLimit);
        // The 7000 checked above is 4000 from the first clip's cut plus the second clip's uncut
        // 3000; the 2x speed does not halve the second clip's share of the sum.
        assertEquals(2, restored.getBlockModels().size());
        assertEquals("/sdcard/DCIM/a.mp4", restored.getBlockModels().get(0).getVideoPath());
        assertEquals(500, restored.getBlockModels().get(0).getCutStartTime());
        assertEquals(4000, restored.getBlockModels().get(0).getCutDuration());
        assertEquals(2f, restored.getBlockModels().get(1).getSpeed(), 0f);
    }

    @Test
    public void processedDraftBuildsItsTimeline() {
        DeviceInfoUtil.setAppContext(RuntimeEnvironment.getApplication());
        VideoClip first = clip("/sdcard/DCIM/c.mp4", 6000);
        first.setCutStartTime(500);
        first.setCutDuration(4000);
        VideoClip second = clip("/sdcard/DCIM/d.mp4", 3000);
        second.setSpeed(2f);
        List<VideoClip> clips = new ArrayList<>();
        clips.add(first);
        clips.add(second);
        VideoDraft draft = new VideoDraft();
        draft.setBlockModels(clips);
        draft.filterIndex = 2;
        draft.addEffectFilter(VideoDraft.FILTER_DESERT);

        // Filter index 2 and the desert effect are both set on the draft before this call, so both
        // feed the chain it builds.
        EditProject project = draft.buildTimeline(RuntimeEnvironment.getApplication(), false, true);

        VideoEffects effects = project.getEffects();
        assertEquals(2, effects.getVideoCuts().size());
        assertEquals(500, effects.getVideoCuts().get(0).getStart());
        // A cut's end is its start plus its cut duration: 500 + 4000 = 4500.
        assertEquals(4500, effects.getVideoCuts().get(0).getEnd());
        // Only the sped-up clip gets a time scale, placed after the first clip on the timeline.
        assertEquals(1, effects.getTimeScales().size());
        // The start is in output time, not source time: the first clip takes 4000 ms of output, so
        // the second clip's scale begins at 4000, not at 4500.
        assertEquals(4000, effects.getTimeScales().get(0).getStart());
        assertEquals(2f, effects.getTimeScales().get(0).getSpeed(), 0f);
        Class<?>[] expected = {LookupFilter.class, BeatFilter.class, SharpenFilter.class, ColorAdjustFilter.class,
                CornerFilter.class, BlenderFilter.class, FadeFilter.class, DesertFilter.class};
        List<EffectFilter> filters = effects.getVideoFilters();
        // Both the length and the position of each class are checked, so adding, dropping or
        // reordering a stage fails here; the desert effect added to the draft is expected as the
        // last entry.
        assertEquals(expected.length, filters.size());
        for (int i = 0; i < expected.length; i++) {
            // Exact class equality is used rather than instanceof, so a subclass in place of the
            // expected class would also fail.
            assertEquals(expected[i], filters.get(i).getClass());
        }

        // The timeline travels as JSON; each effect comes back as its own class.
        List<EffectFilter> restored = EditProject.fromJson(EditProject.toJson(project)).getEffects().getVideoFilters();
        // Compares against the same expected list, so the JSON form must keep both the order of
        // the effects and each effect's concrete class.
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], restored.get(i).getClass());
        }
    }
}
