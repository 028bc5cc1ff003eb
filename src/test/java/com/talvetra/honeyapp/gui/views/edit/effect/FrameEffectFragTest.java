/*
 * Builds a one-clip VideoDraft whose length comes from Robolectric's media metadata shadow, then
 * hosts a FrameEffectFrag on it. A tap on tile 4 must report position 4 and FRAME_EFFECT_4 to the
 * listener, store index 4 on the clip, and leave tile 4 selected after a new layout pass.
 */
package com.talvetra.honeyapp.gui.views.edit.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.media.VideoDraft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;
import java.util.List;

/** Special effects: a tap on a frame-effect tile sets it on the clip and tells the editor its value. */
@RunWith(RobolectricTestRunner.class)
public class FrameEffectFragTest {

    @Test
    public void tappedTileBecomesTheClipsEffect() {
        DeviceInfoUtil.setAppContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String path = "/sdcard/DCIM/a.mp4";
        // The shadow retriever answers 5000 ms for this path, so no real file has to exist there.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        VideoInfo info = new VideoInfo();
        info.setVideoPath(path);
        VideoClip clip = new VideoClip(info, VideoClip.TYPE_VIDEO);
        List<VideoClip> clips = new ArrayList<>();
        clips.add(clip);
        VideoDraft draft = new VideoDraft();
        draft.setBlockModels(clips);

        FrameEffectFrag frag = new FrameEffectFrag(activity);
        frag.setBlockModel(draft);
        // Starts at -1 so that a listener that was never called can be told apart from a real
        // choice of position 0.
        final int[] chosen = {-1, -1};
        frag.setOnSelectedListener((position, effect) -> {
            chosen[0] = position;
            chosen[1] = effect;
        });
        activity.setContentView(frag);
        // Measured and laid out by hand at 1080x400 so that the tile list binds its views and
        // findViewByPosition returns one.
        frag.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        frag.layout(0, 0, 1080, 400);

        RecyclerView tiles = (RecyclerView) frag.findViewById(R.id.effect_recyclerView);
        // Ten tiles; position 4 is the fifth of them.
        assertEquals(10, tiles.getAdapter().getItemCount());
        View fourth = tiles.getLayoutManager().findViewByPosition(4);
        assertFalse(fourth.isSelected());
        fourth.performClick();

        assertEquals(4, chosen[0]);
        assertEquals(FrameEffectFrag.FRAME_EFFECT_4, chosen[1]);
        // The tap stores the chosen position on the clip itself, not only in the callback.
        assertEquals(4, clip.getControllerIndex());
        // Laid out again after the tap, and the tile is looked up afresh rather than through the
        // earlier reference.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 120);
        assertTrue(tiles.getLayoutManager().findViewByPosition(4).isSelected());
    }
}
