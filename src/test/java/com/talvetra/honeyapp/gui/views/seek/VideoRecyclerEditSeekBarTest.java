/*
 * Puts clips of 4000, 3000 and 2000 ms into a ControllerView's timeline bar and finds its
 * BlockView tiles by walking the view tree. It then selects, moves and deletes through the bar
 * while an OperationListener keeps each order passed to onBlocksChanged. The checks follow the
 * total duration and the current index through each step, down to the bar refusing to delete its
 * last clip.
 */
package com.talvetra.honeyapp.gui.views.seek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.gui.views.edit.ControllerView;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The editor's timeline: tap a clip, move it, delete it; the editor hears the new order. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecyclerEditSeekBarTest {

    /**
     * The duration is registered with the metadata shadow before the VideoClip is built, so the
     * clip gets that length for a path with no file behind it.
     */
    private static VideoClip clip(String path, long durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        VideoInfo info = new VideoInfo();
        info.setVideoPath(path);
        return new VideoClip(info, VideoClip.TYPE_VIDEO);
    }

    /**
     * Depth-first walk that collects every BlockView in child order and does not descend into a
     * BlockView. The test relies on this tree order to pick the second tile as clip b.
     */
    private static void collectBlocks(View view, List<VideoRecyclerEditSeekBar.BlockView> out) {
        if (view instanceof VideoRecyclerEditSeekBar.BlockView) {
            out.add((VideoRecyclerEditSeekBar.BlockView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectBlocks(group.getChildAt(i), out);
            }
        }
    }

    @Test
    public void tappedClipIsMovedAndDeleted() {
        DeviceInfoUtil.setAppContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ControllerView controller = new ControllerView(activity);
        activity.setContentView(controller);
        VideoRecyclerEditSeekBar bar = controller.getBar();
        // Each onBlocksChanged call appends the list it receives; only the last entry is checked.
        final List<List<VideoClip>> orders = new ArrayList<>();
        bar.setOperationListener(new VideoRecyclerEditSeekBar.OperationListener() {
            @Override
            public void onSelectionChanged() {
            }

            @Override
            public void onEnterEffect(VideoClip clip, int index) {
            }

            @Override
            public void onBlocksChanged(List<VideoClip> clips) {
                orders.add(clips);
            }
        });
        VideoClip a = clip("/sdcard/DCIM/a.mp4", 4000);
        VideoClip b = clip("/sdcard/DCIM/b.mp4", 3000);
        VideoClip c = clip("/sdcard/DCIM/c.mp4", 2000);
        controller.setBlockModels(Arrays.asList(a, b, c));
        // 4000 + 3000 + 2000 = 9000 ms before any edit.
        assertEquals(9000, bar.getWholeCutDuration());

        // Laid out before the tree walk; the test expects all three BlockViews to be present after
        // this pass.
        controller.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        controller.layout(0, 0, 1080, 200);
        List<VideoRecyclerEditSeekBar.BlockView> blocks = new ArrayList<>();
        collectBlocks(controller, blocks);
        assertEquals(3, blocks.size());
        blocks.get(1).performClick();
        assertSame(b, bar.getCurrentModel());

        // With b at index 1, moving with true takes it to index 0, giving b, a, c; true moves a
        // clip toward the start.
        bar.moveCurrentBlock(true);
        assertEquals(Arrays.asList(b, a, c), orders.get(orders.size() - 1));
        assertEquals(0, bar.getCurrentBlockIndex());

        // Deleting b at index 0 leaves a and c, and the total drops to 4000 + 2000 = 6000 ms.
        assertTrue(bar.deleteCurrentBlock());
        assertEquals(Arrays.asList(a, c), bar.getBlockModels());
        assertEquals(6000, bar.getWholeCutDuration());
        // Removes whichever clip is now current, leaving a single clip.
        assertTrue(bar.deleteCurrentBlock());
        // The last clip stays.
        assertFalse(bar.deleteCurrentBlock());
        // The refused delete returns false and leaves the single clip in place.
        assertEquals(1, bar.getBlockModels().size());
    }
}
