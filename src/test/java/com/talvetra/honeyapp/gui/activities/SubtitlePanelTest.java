/*
 * Drives the editor's subtitle panel on a 360x640dp xhdpi screen. Each test launches the editor on
 * one clip through VideoControllerActivityTest's shared launcher, opens the subtitle panel, types
 * a subtitle into its dialog and confirms, then reads the draft's text tracker data. Before each
 * test the API host property is pointed at a local ApiServer. After it, the editor is torn down,
 * pending tasks are cleared and the property is removed, so the next test starts clean. Touches
 * are dispatched from the window's root view, as the platform does.
 */
package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.TestSupport.waitFor;
import static com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest.find;
import static com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest.idle;
import static com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest.launchEditor;
import static com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dorviria.hanimedia.draft.Tracker.impl.TextFilterTrackerData;
import com.dorviria.surfaceanimation.gui.screen.base.AbstractScreen;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.views.edit.item.ControllerItemView;
import com.talvetra.honeyapp.media.filter.BitmapBlenderFilter;
import com.talvetra.honeyapp.task.TaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** The editor's subtitle panel at the start's screen size, used by touch as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SubtitlePanelTest {

    /**
     * Set by panelWithSubtitle; it is still null when a test fails before launching, which
     * closeEditor checks.
     */
    private ActivityController<VideoControllerActivity> controller;
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(System.out);
        server.start(0);
        // Points the honeyapp.api.host property at the local server before anything launches.
        System.setProperty("honeyapp.api.host", server.baseUrl());
    }

    @After
    public void closeEditor() throws Exception {
        if (controller != null) {
            // Pausing, stopping and destroying the editor releases its player before the next
            // test.
            controller.pause().stop().destroy();
        }
        // Tasks the editor left behind are cleared so that they do not run into the next test.
        TaskManager.getInstance().clearTasks();
        server.stop();
        System.clearProperty("honeyapp.api.host");
    }

    /** Drags a view's middle rightwards by dx px, a frame between touches. */
    private static void dragRight(View view, float dx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Eleven events: down at s = 0, moves at 1 to 9, and up at 10. The offset reaches dx at s
        // = 9 and the up repeats that point, so with dx = 40, s = 3 lies at x + 13.3.
        for (int s = 0; s <= 10; s++) {
            int action = s == 0 ? MotionEvent.ACTION_DOWN : s == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step 20 ms from the down, so the gesture spans 200 ms.
            MotionEvent event = MotionEvent.obtain(down, down + 20L * s, action, x + dx * Math.min(s, 9) / 9, y, 0);
            // Sent from the root, which routes the touch to whichever view lies under it.
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
            // The looper runs after every event, so each move is handled as a frame of its own.
            idle();
        }
    }

    private View panelWithSubtitle() throws Exception {
        return panelWithSubtitle("Hello");
    }

    /** Opens the subtitle panel of the editor on one clip and types a subtitle at the cursor. */
    private View panelWithSubtitle(String text) throws Exception {
        // One clip, with no work before the surface comes up.
        controller = launchEditor(server, 1, null);
        VideoControllerActivity editor = controller.get();
        // The text sticker button opens the subtitle panel.
        tap(editor.findViewById(R.id.btn_text_sticker));
        idle();
        View panel = editor.findViewById(R.id.subtitle_fragment_container);
        tap(panel.findViewById(R.id.subtitle_add_subtitle_text_view));
        // a playing preview is paused first; the editor opens once the player says it has stopped
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.voice_eet)).setText(text);
        tap(dialog.findViewById(R.id.ok_btn));
        return panel;
    }

    /** The subtitles' trackers in the editor's draft. */
    private List<TextFilterTrackerData> subtitles() {
        List<TextFilterTrackerData> found = new ArrayList<>();
        // Only TextFilterTrackerData entries are subtitles; their order follows the map's
        // iteration order.
        for (Object data : controller.get().getVideoDraft().trackerDataMap.values()) {
            if (data instanceof TextFilterTrackerData) found.add((TextFilterTrackerData) data);
        }
        return found;
    }

    @Test
    public void tappedFontStyleIsKeptInTheDraft() throws Exception {
        View panel = panelWithSubtitle();
        RecyclerView styles = (RecyclerView) panel.findViewById(R.id.subtitle_recycler_view);
        // The style at position 1 is tapped on its background view; the item must be laid out, or
        // findViewByPosition returns null.
        tap(styles.getLayoutManager().findViewByPosition(1).findViewById(R.id.item_bg));
        // Confirming the panel commits the subtitle to the draft.
        tap(panel.findViewById(R.id.title_ensure_tv));
        assertEquals(1, subtitles().size());
        // Style 1 is font type 2.
        assertEquals(2, subtitles().get(0).getFilterType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longSubtitleInTheWordByWordStyleShowsEveryCharacter() throws Exception {
        // 29 characters with the spaces, so 58 bitmaps are expected.
        String text = "Hello from the lake at sunset";
        View panel = panelWithSubtitle(text);
        RecyclerView styles = (RecyclerView) panel.findViewById(R.id.subtitle_recycler_view);
        tap(styles.getLayoutManager().findViewByPosition(1).findViewById(R.id.item_bg));
        tap(panel.findViewById(R.id.title_ensure_tv));
        // The preview's filter builds the subtitle and draws it at the end of its 3 s, when every
        // character (and the gap after it) is shown, on lines wrapped to the 720 px frame.
        BitmapBlenderFilter filter = controller.get().getFilter();
        // Builds the subtitle's effect at the filter's frame size, starting from time 0.
        AbstractScreen subtitle = filter.createTrackerEffect(controller.get(), subtitles().get(0),
                filter.getWidth(), filter.getHeight(), 0, "text");
        int[] drawn = new int[1];
        // This canvas counts only the drawBitmap(Bitmap, Matrix, Paint) calls, and the subtitle is
        // rendered at 2990 ms, just before its 3 s end, into a bitmap of the frame's size.
        subtitle.render(new Canvas(Bitmap.createBitmap(filter.getWidth(), filter.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                drawn[0]++;
            }
        }, 2990);
        // Two bitmaps per character: 2 × 29 = 58.
        assertEquals(2 * text.length(), drawn[0]);
    }

    @Test
    public void deletedSubtitleLeavesTheDraft() throws Exception {
        View panel = panelWithSubtitle();
        // The delete icon removes the subtitle, and the confirm after it commits the draft with
        // none left.
        tap(panel.findViewById(R.id.title_delete_img));
        tap(panel.findViewById(R.id.title_ensure_tv));
        assertTrue(subtitles().isEmpty());
    }

    @Test
    public void subtitleStretchedOnTheBarIsKeptInTheDraft() throws Exception {
        View panel = panelWithSubtitle();
        // The subtitle on the bar, chosen; its handle pulled to the right.
        tap(find(panel.findViewById(R.id.edit_controllerContainer), ControllerItemView.class));
        // The duration handle is dragged 40 px to the right, which lengthens the subtitle.
        dragRight(panel.findViewById(R.id.edit_duration), 40);
        tap(panel.findViewById(R.id.title_ensure_tv));
        // The first segment of the only subtitle; its maximum duration must now exceed 3000 ms.
        TextFilterTrackerData.TextSegmentEntity text = (TextFilterTrackerData.TextSegmentEntity) subtitles().get(0).getSegmentText().get(0);
        assertTrue(text.getMaxDuration() > 3000);
    }
}
