/*
 * Builds the timeline of a draft that has two clips, one slow-motion text effect and a 60 s
 * background track. It sends the timeline to JSON and back, then checks the cuts, the media path,
 * the effect's time scale and the music's start and end on the restored copy. A last check
 * requires the restored project to serialize to the same JSON as the original.
 */
package com.talvetra.moment.mediautils.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.gui.views.edit.model.TextEffect;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.media.filter.delegate.TimeScaleFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A draft's timeline holds its clips, speeds, effects and centred background music, and survives
 * the trip to JSON and back, effects keeping their own classes.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProjectTest {

    /**
     * Registers duration and a fixed 720x1280 size for the path with the metadata shadow before
     * building the VideoClip, so lookups on this path need no real file.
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
    public void draftTimelineRoundTripsThroughJson() throws Exception {
        DeviceInfoUtil.setAppContext(RuntimeEnvironment.getApplication());
        VideoClip first = clip("/sdcard/DCIM/a.mp4", 6000);
        first.setCutStartTime(500);
        first.setCutDuration(4000);
        VideoClip second = clip("/sdcard/DCIM/b.mp4", 3000);
        second.setSpeed(2f);
        List<VideoClip> clips = new ArrayList<>();
        clips.add(first);
        clips.add(second);

        TextEffect slowMotion = new TextEffect(1);
        // The effect starts at 1000 ms and spans 2000 ms, so its time scale should cover 1000 to
        // 3000.
        slowMotion.setStartDuration(1000);
        slowMotion.setBaseDuration(2000);
        slowMotion.setSpeed(0.5f);
        List<TextEffect> effects = new ArrayList<>();
        effects.add(slowMotion);

        // A real temporary file is used so the music path exists; its 60000 ms duration comes from
        // the shadow, not from the file's contents.
        File music = File.createTempFile("bgm", ".mp3");
        ShadowMediaMetadataRetriever.addMetadata(music.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");

        VideoDraft draft = new VideoDraft();
        draft.setBlockModels(clips);
        draft.filterModels = effects;
        draft.backgroundMusic = music.getAbsolutePath();

        EditProject project = draft.buildTimeline(RuntimeEnvironment.getApplication(), false);
        EditProject restored = EditProject.fromJson(EditProject.toJson(project));

        List<MediaClip> cuts = restored.getEffects().getVideoCuts();
        assertEquals(2, cuts.size());
        assertEquals("/sdcard/DCIM/a.mp4", cuts.get(0).getMediaPath());
        assertEquals(500, cuts.get(0).getStart());
        assertEquals(4500, cuts.get(0).getEnd());
        // The project's own media path is the first clip's path.
        assertEquals("/sdcard/DCIM/a.mp4", restored.getMediaPath());

        assertEquals(1, restored.getEffects().getVideoFilters().size());
        EffectFilter effect = restored.getEffects().getVideoFilters().get(0);
        // The restored effect must be a TimeScaleFilter, not a plain EffectFilter, for the cast
        // below to work.
        assertTrue(effect instanceof TimeScaleFilter);
        TimeScale scale = ((TimeScaleFilter) effect).timeScale;
        assertEquals(1000, scale.getStart());
        // The end is start plus base duration: 1000 + 2000 = 3000.
        assertEquals(3000, scale.getEnd());
        assertEquals(0.5f, scale.getSpeed(), 0f);

        BackgroundAudio bgm = restored.getAudio().getBackgrounds().get(0);
        assertEquals(music.getAbsolutePath(), bgm.getPath());
        assertTrue(bgm.getStart() > 0);
        // Centred means the same length is trimmed from each end of the track: a start of 10000
        // gives an end of 50000, a length of 60000 - 2 × 10000 = 40000.
        assertEquals(60000 - 2 * bgm.getStart(), bgm.getEnd() - bgm.getStart());
        // Equal JSON text shows that nothing is lost or reordered in the round trip.
        assertEquals(EditProject.toJson(project), EditProject.toJson(restored));
    }
}
