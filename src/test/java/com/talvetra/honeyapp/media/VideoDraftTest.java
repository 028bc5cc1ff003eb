package com.talvetra.honeyapp.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Saving a draft writes it as JSON under the export directory; loading it gives back the same edit. */
@RunWith(RobolectricTestRunner.class)
public class VideoDraftTest {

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
        first.setCutStartTime(500);
        first.setCutDuration(4000);
        VideoClip second = clip("/sdcard/DCIM/b.mp4", 3000);
        second.setSpeed(2f);
        List<VideoClip> clips = new ArrayList<>();
        clips.add(first);
        clips.add(second);

        VideoDraft draft = new VideoDraft();
        draft.setBlockModels(clips);
        draft.filterIndex = 3;
        draft.setBrightness(0.4f);

        String path = draft.saveDraft(draft.getDraftId());
        assertTrue(new File(path).isFile());

        VideoDraft restored = VideoDraft.loadDraftByName(draft.getDraftId());
        assertEquals(draft.getDraftId(), restored.getDraftId());
        assertEquals(3, restored.filterIndex);
        assertEquals(0.4f, restored.getBrightness(), 0f);
        // Saving trims the draft to the summed cut durations.
        assertEquals(7000, restored.durationLimit);
        assertEquals(2, restored.getBlockModels().size());
        assertEquals("/sdcard/DCIM/a.mp4", restored.getBlockModels().get(0).getVideoPath());
        assertEquals(500, restored.getBlockModels().get(0).getCutStartTime());
        assertEquals(4000, restored.getBlockModels().get(0).getCutDuration());
        assertEquals(2f, restored.getBlockModels().get(1).getSpeed(), 0f);
    }
}
