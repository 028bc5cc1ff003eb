/*
 * Robolectric tests that open the video editor activity against a local API server and drive its
 * music, filter, place, sticker, clip and length panels through taps, synthetic touch gestures and
 * direct listener calls, then check what lands in the editor's draft. Before each test a server
 * starts on a free port and its base URL is published as a system property; after each, the
 * activity is taken down, the server stopped, the property cleared and the process-wide caches
 * emptied, so one test's state cannot reach the next. The shared helpers build multi-pointer
 * gestures from point tracks, write solid PNG files and open the place list dialog. Two paint
 * shadows supply font metrics, and a content provider answers media-store audio queries.
 */
package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest.launchEditor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest.waitFor;
import static com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest.idle;
import static com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest.find;
import static com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest.layout;
import static com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest.collect;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.core.glcore.util.FileUtils;
import com.drarelio.location.LocationClient;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.Screens;
import com.talvetra.honeyapp.api.beans.HaniSticker;
import com.talvetra.honeyapp.gui.fragments.HoneyMusicControlFragment;
import com.talvetra.honeyapp.gui.fragments.PoiTypeFragment;
import com.talvetra.honeyapp.gui.poi.PoiPresenter;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.SpeedItems;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.gui.views.seek.VideoRecyclerEditSeekBar;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.media.filter.FilterManager;
import com.talvetra.molive.gui.common.view.sticker.StickerView;
import com.dorviria.mcamera.mask.MaskStore;
import com.talvetra.moment.mediautils.model.MediaClip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import apiserver.ApiServer;

/** The editor's panels (music, filters, place overlay, stickers), opened as the app opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class EditorPanelsTest {

    /**
     * Set by openEditor or openEditorOnScreen; it stays null when a test fails before launching,
     * which is why closeEditor checks it.
     */
    private ActivityController<VideoControllerActivity> controller;
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(System.out);
        // Port 0 lets the system pick a free port, so baseUrl is read only after start has bound
        // it.
        server.start(0);
        // Set before any editor is launched in the test and cleared again in closeEditor, so each
        // test points at its own server.
        System.setProperty("honeyapp.api.host", server.baseUrl());
        // The stand-in's catalogue offers the plain style; its package is not on this phone yet.
        clearLocationClients();
    }

    @After
    public void closeEditor() throws Exception {
        // The controller walks the activity through pause, stop and destroy in lifecycle order,
        // before the server it may still be talking to is stopped.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("honeyapp.api.host");
        // Cleared on the way out as well as in, so the next test starts with an empty map
        // whichever class runs next.
        clearLocationClients();
        // Both are process-wide singletons that outlive the activity, so filters and masks loaded
        // here would otherwise reach the next test.
        FilterManager.getInstance().clearFilterCache();
        MaskStore.getInstance().clear();
    }

    /** Drops the location providers made for an earlier test's app (they are kept per process). */
    private static void clearLocationClients() {
        try {
            // Reads a private static field by reflection, so the field name must match exactly;
            // get(null) works only because the field is static, and the cast assumes it holds a
            // Map.
            java.lang.reflect.Field field = LocationClient.class.getDeclaredField("clientsByType");
            field.setAccessible(true);
            ((java.util.Map<?, ?>) field.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the setup loudly instead of leaving stale clients
            // behind.
            throw new AssertionError(e);
        }
    }

    /**
     * Launches with the given number of clips and passes beforeSurface on to launchEditor (the
     * sticker test uses it to fill the draft early). It then lays out the decor view and drains
     * the main looper, so views have sizes before any gesture reads them.
     */
    private VideoControllerActivity openEditor(int clips, Consumer<VideoControllerActivity> beforeSurface) throws Exception {
        controller = launchEditor(server, clips, beforeSurface);
        layout(controller.get().getWindow().getDecorView());
        idle();
        return controller.get();
    }

    /** The editor as the start's screen lays it out (openEditor lays it out at 1080x1920). */
    private VideoControllerActivity openEditorOnScreen(int clips) throws Exception {
        // No explicit layout pass here: view sizes come from the screen that the test's qualifiers
        // configure.
        controller = launchEditor(server, clips, null);
        idle();
        return controller.get();
    }

    /** Sends one gesture to a view: pointer tracks, each a list of x,y per step (10 ms apart). */
    static void gesture(View view, float[][]... pointers) {
        // One down time is shared by every event of the gesture, and each step's event time is
        // down plus 10 ms times the step.
        long down = SystemClock.uptimeMillis();
        // The step count comes from the first track, so every other track needs at least as many
        // points.
        int steps = pointers[0].length;
        for (int s = 0; s < steps; s++) {
            // Reset on every step, because the first and last steps cut the count back to the
            // first pointer alone.
            int count = pointers.length;
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
            for (int p = 0; p < count; p++) {
                props[p] = new MotionEvent.PointerProperties();
                props[p].id = p;
                props[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = pointers[p][s][0];
                coords[p].y = pointers[p][s][1];
            }
            int action;
            // Step 0 sends only pointer 0 as the down; with count 1, obtain uses just the first
            // entry of props and coords.
            if (s == 0) {
                action = MotionEvent.ACTION_DOWN;
                count = 1;
            } else if (s == 1 && pointers.length > 1) {
                // The second pointer joins at step 1, with pointer index 1 packed into the
                // action's index bits.
                action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            } else if (s == steps - 2 && pointers.length > 1) {
                // Pointer 1 lifts on the second-to-last step and pointer 0 on the last, so a
                // two-finger gesture needs at least four steps to keep its down, pointer-down,
                // pointer-up and up steps apart; the six-step spread in the sticker test sends
                // down, pointer-down, two moves, pointer-up and up.
                action = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            } else if (s == steps - 1) {
                action = MotionEvent.ACTION_UP;
                count = 1;
            } else {
                action = MotionEvent.ACTION_MOVE;
            }
            // The trailing arguments are meta state 0, button state 0, precision 1 on both axes,
            // device 0, edge flags 0, source 0 and flags 0; the event goes back to the pool once
            // it has been dispatched.
            MotionEvent event = MotionEvent.obtain(down, down + 10L * s, action, count, props, coords,
                    0, 0, 1f, 1f, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Drains work the view posted while handling the gesture, such as scrolls and callbacks,
        // before the caller asserts.
        idle();
    }

    /**
     * Evenly spaced points that include both ends, with t = i/(steps-1). For example, line(0, 10,
     * 100000, 10, 3) gives x = 0, 50000 and 100000 at y = 10. Steps must be at least 2, since one
     * step divides zero by zero.
     */
    static float[][] line(float x0, float y0, float x1, float y1, int steps) {
        float[][] points = new float[steps][];
        for (int i = 0; i < steps; i++) {
            float t = i / (float) (steps - 1);
            points[i] = new float[]{x0 + (x1 - x0) * t, y0 + (y1 - y0) * t};
        }
        return points;
    }

    private static void png(File file, int color) throws IOException {
        // Creates the folders first, then writes a 64x64 bitmap of one solid colour as PNG, a
        // lossless format for which the quality argument has no effect.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void recommendedMusicIsDownloadedAndMixed() throws Exception {
        VideoControllerActivity editor = openEditor(1, null);
        VideoControllerActivityTest.tap(editor.findViewById(R.id.music_layout));
        idle();
        View panel = editor.findViewById(R.id.music_fragment_container);
        // The beat button fetches a track from the local server, so the name shows only some time
        // later and waitFor polls for it.
        panel.findViewById(R.id.btn_music_beat).performClick();
        TextView name = (TextView) panel.findViewById(R.id.music_display_name);
        waitFor(() -> "Drums".contentEquals(name.getText()));
        assertEquals("Drums", name.getText().toString());

        // The balance dragged all the way to the clips' side mutes the music.
        View balance = panel.findViewById(R.id.volume_balance_view);
        // Measured and laid out by hand at 400x60 so that the drag's coordinates fall on a known
        // width. The drag runs from x 0 to x 100000 in three steps (0, 50000, 100000), far past
        // the right edge, to pin the balance at its end.
        balance.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        balance.layout(0, 0, 400, 60);
        gesture(balance, line(0, 10, 100000, 10, 3));
        // Runs the view's draw code once after the drag, onto a bitmap that is thrown away.
        balance.draw(new Canvas(Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888)));
        panel.findViewById(R.id.music_ok).performClick();
        idle();

        // Read after the ok button, which commits the panel's choice to the draft.
        VideoDraft draft = editor.getVideoDraft();
        // The catalogue's Motivation track.
        assertArrayEquals(Files.readAllBytes(ApiServer.CATALOGUE.resolve("media/drums.ogg")),
                Files.readAllBytes(new File(draft.getBackgroundMusic()).toPath()));
        // A tolerance of zero: the volume must be exactly 0.
        assertEquals(0f, draft.bgVolume, 0f);

        // Asked again, the track is already stored, and its stored file is the one mixed.
        VideoControllerActivityTest.tap(editor.findViewById(R.id.music_layout));
        // The fragment is fetched so the test can reach its player.
        HoneyMusicControlFragment music = (HoneyMusicControlFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.music_fragment_container);
        panel.findViewById(R.id.btn_music_beat).performClick();
        // Polls until the player's adjustments list holds two entries before confirming the second
        // pick.
        waitFor(() -> music.getPlayer().adjustments.size() == 2);
        panel.findViewById(R.id.music_ok).performClick();
        idle();
        // After the second pick, the mixed file must still match the catalogue's bytes.
        assertArrayEquals(Files.readAllBytes(ApiServer.CATALOGUE.resolve("media/drums.ogg")),
                Files.readAllBytes(new File(editor.getVideoDraft().getBackgroundMusic()).toPath()));
    }

    /** The phone's media store as it answers an audio query: one song, one too short to use. */
    public static class AudioProvider extends ContentProvider {
        /**
         * Set by the test before the provider is created; both rows point at this same file.
         */
        static String song;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // the phone holds songs, and no video but the app's own
            if (!uri.getPath().contains("audio")) {
                return null;
            }
            // Columns for artist, file path, duration, size and display name. The two rows differ
            // only in duration (200000 against 20000) and name, and both give a size of 4 to match
            // the 4-byte file the test writes.
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DISPLAY_NAME});
            rows.addRow(new Object[]{"Band", song, 200000, 4, "Long Song"});
            rows.addRow(new Object[]{"Band", song, 20000, 4, "Jingle"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same MIME type.
            return "audio/mpeg";
        }

        /**
         * The provider only answers reads: insert returns null, and delete and update change
         * nothing and return 0.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * A music page's window as it shows: it fills the 720x1280 screen, and each text (an empty box: its hint) reads
     * on the ground drawn just past its end, translucent ink composited (WCAG's 4.5:1).
     */
    static void assertFillsAndReads(View window, TextView... texts) {
        // The window must measure exactly 720x1280, compared as one "WxH" string so a failure
        // shows both sides.
        assertEquals("window", "720x1280", window.getWidth() + "x" + window.getHeight());
        // The whole window is drawn once into a bitmap, and every text is sampled from that one
        // image.
        Bitmap drawn = Screens.draw(window);
        for (TextView text : texts) {
            // An empty text is judged by its hint, both for the string measured and for the colour
            // checked.
            boolean hint = text.getText().length() == 0;
            String shown = (hint ? text.getHint() : text.getText()).toString();
            int[] at = new int[2];
            text.getLocationInWindow(at);
            // Samples the ground 8 px past the end of the glyphs at mid-height: x = the left edge
            // in the window + the total left padding + the measured width + 8. For example, 32 +
            // 16 + 100 + 8 = 156.
            int ground = drawn.getPixel(at[0] + text.getTotalPaddingLeft() + (int) text.getPaint().measureText(shown) + 8,
                    at[1] + text.getHeight() / 2);
            // The ink may be translucent, so it is first composited over the sampled ground and
            // the contrast is taken of the colour actually seen.
            int ink = ColorUtils.compositeColors(hint ? text.getCurrentHintTextColor() : text.getCurrentTextColor(), ground);
            double ratio = ColorUtils.calculateContrast(ink, ground);
            // On failure, the message gives the string, both colours in hex and the ratio to two
            // places.
            assertTrue(String.format("%s: %08X on %08X: %.2f:1", shown, ink, ground, ratio), ratio >= 4.5);
        }
    }

    /**
     * Native graphics mode draws real pixels, which assertFillsAndReads samples.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void musicFromThePhoneIsChosen() throws Exception {
        // A 4-byte file in the app's files directory, whose path the provider hands out as the
        // song's data.
        File song = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Music/song.mp3");
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), new byte[]{1, 2, 3, 4});
        AudioProvider.song = song.getAbsolutePath();
        // Registered under the media store's authority, so the app's media queries reach
        // AudioProvider.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(AudioProvider.class).create(provider);

        VideoControllerActivity editor = openEditor(1, null);
        VideoControllerActivityTest.tap(editor.findViewById(R.id.music_layout));
        View panel = editor.findViewById(R.id.music_fragment_container);
        VideoControllerActivityTest.tap(panel.findViewById(R.id.music_btn_local));
        // The local music dialog is found by its fragment tag, and its window's decor view is the
        // root searched below.
        View window = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("LOCAL_MUSIC_FRAGMENT"))
                .getDialog().getWindow().getDecorView();
        EditText search = (EditText) window.findViewById(R.id.search_edittext);
        RecyclerView list = (RecyclerView) window.findViewById(R.id.music_list);
        // a name that no song has: the page's tip
        search.setText("zzz");
        // Fires the search action as the keyboard's search key would, and idle lets the results
        // settle.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertFillsAndReads(window, search, (TextView) window.findViewById(R.id.tip));
        search.setText("song");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // Searching "song" must leave exactly one row.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertFillsAndReads(window, (TextView) row.findViewById(R.id.item_name), (TextView) row.findViewById(R.id.item_artist));
        VideoControllerActivityTest.tap(row);
        panel.findViewById(R.id.music_ok).performClick();
        idle();
        // The chosen row's file path becomes the draft's background music once ok is pressed.
        assertEquals(song.getAbsolutePath(), editor.getVideoDraft().getBackgroundMusic());
        assertEquals(3, editor.getVideoDraft().getMusicSource());
    }

    @Test
    public void swipeOnThePreviewChangesTheFilter() throws Exception {
        // Writes three filter folders, each with a manifest that lists no units, under the
        // directory the filter manager reads.
        File root = new File(FileUtils.getBaseDir(RuntimeEnvironment.getApplication()), FilterManager.FILTER_DIR_NAME);
        for (String id : new String[]{"000.Original", "001.Warm", "002.Cold"}) {
            new File(root, id).mkdirs();
            try (FileWriter out = new FileWriter(new File(root, id + "/manifest.json"))) {
                out.write("{\"units\": []}");
            }
        }
        // Emptied so the manager reads the folders just written rather than an earlier list.
        FilterManager.getInstance().clearFilterCache();
        VideoControllerActivity editor = openEditor(1, null);
        assertEquals(0, editor.getVideoDraft().filterIndex);
        // A leftward swipe across the chooser along y 900 in four steps: x = 900, 666.7, 433.3 and
        // 200.
        gesture(editor.filterControlView.findViewById(R.id.filter_chooser), line(900, 900, 200, 900, 4));
        // The strip's scroll settles on the new filter.
        for (int i = 0; i < 5; i++) {
            idle();
        }
        assertEquals(1, editor.getVideoDraft().filterIndex);
    }

    /** Text metrics in proportion to the size, as a font gives them (Robolectric's legacy Paint reports none). */
    @Implements(Paint.class)
    public static class ShadowPaintWithMetrics extends ShadowPaint {
        @Implementation
        protected float getFontMetrics(Paint.FontMetrics metrics) {
            // Every metric scales with the text size. At size 40: top -40, ascent -36, descent 10,
            // bottom 12, and a returned line spacing of 46.
            float size = getTextSize();
            // With a null argument only the spacing is returned.
            if (metrics != null) {
                metrics.top = -size;
                metrics.ascent = -0.9f * size;
                metrics.descent = 0.25f * size;
                metrics.bottom = 0.3f * size;
            }
            return 1.15f * size;
        }
    }

    /**
     * Registered for TextPaint as well, with the same metrics.
     */
    @Implements(TextPaint.class)
    public static class ShadowTextPaintWithMetrics extends ShadowPaintWithMetrics {
    }

    @Test
    @Config(shadows = {ShadowPaintWithMetrics.class, ShadowTextPaintWithMetrics.class})
    public void placeOverlayTakesTheNearbyPlace() throws Exception {
        // The fix must be in place before the editor opens and asks for nearby places.
        nearWestLake();

        VideoControllerActivity editor = openEditor(1, null);
        PoiTypeFragment page = (PoiTypeFragment) editor.getSupportFragmentManager().findFragmentById(R.id.poi_fragment_container);
        VideoClip clip = editor.getVideoDraft().getBlockModels().get(0);
        // Polls until the page holds a non-empty place list for the first clip.
        waitFor(() -> page.getDisplayInfo(clip) != null && page.getDisplayInfo(clip).getPoiList() != null
                && !page.getDisplayInfo(clip).getPoiList().isEmpty());
        PoiPresenter.PoiDisplayInfo info = page.getDisplayInfo(clip);
        assertEquals("West Lake", info.getPoiList().get(0).getName());

        VideoControllerActivityTest.tap(editor.findViewById(R.id.btn_poi));
        idle();
        // Laid out again after the panel opens, so the pager's page has a size; the cells are then
        // laid out so that the child at position 2 exists.
        layout(editor.getWindow().getDecorView());
        ViewPager pager = (ViewPager) editor.findViewById(R.id.vp_poi_type);
        RecyclerView cells = (RecyclerView) ((com.talvetra.molive.gui.common.adapter.ViewListPagerAdapter) pager.getAdapter()).getViewAt(0);
        layout(cells);
        // Clicking the third cell must set the place type to 2 and select the first place.
        cells.getLayoutManager().findViewByPosition(2).performClick();
        idle();
        assertEquals(2, info.getPoiType());
        assertEquals(0, info.getPoiIndex());
    }

    /** A phone whose last fix lies at the catalogue's West Lake. */
    private static void nearWestLake() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted, and the fix is stamped with the current time.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.15);
        fix.setTime(System.currentTimeMillis());
        // Becomes the last known location for the GPS provider on the shadowed location manager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The place panel, a place style in it, then that style's "Edit" tip, which opens the list of places. */
    private static android.support.v4.app.DialogFragment openPlaceList(VideoControllerActivity editor) {
        VideoControllerActivityTest.tap(editor.findViewById(R.id.btn_poi));
        idle();
        ViewPager pager = (ViewPager) editor.findViewById(R.id.vp_poi_type);
        RecyclerView cells = (RecyclerView) ((com.talvetra.molive.gui.common.adapter.ViewListPagerAdapter) pager.getAdapter()).getViewAt(0);
        // The third cell of the first page, whose own "Edit" tip opens the dialog after the cell
        // is selected; the dialog is then looked up by tag.
        View cell = cells.getLayoutManager().findViewByPosition(2);
        cell.performClick();
        idle();
        cell.findViewById(R.id.text_setting_tip).performClick();
        idle();
        return (android.support.v4.app.DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("POIDialogFragment");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowPaintWithMetrics.class, ShadowTextPaintWithMetrics.class})
    public void placeListPicksTheTappedPlace() throws Exception {
        nearWestLake();
        VideoControllerActivity editor = openEditor(1, null);
        PoiTypeFragment page = (PoiTypeFragment) editor.getSupportFragmentManager().findFragmentById(R.id.poi_fragment_container);
        VideoClip clip = editor.getVideoDraft().getBlockModels().get(0);
        // Waits for at least two places, because the test taps the second one.
        waitFor(() -> page.getDisplayInfo(clip) != null && page.getDisplayInfo(clip).getPoiList() != null
                && page.getDisplayInfo(clip).getPoiList().size() > 1);
        PoiPresenter.PoiDisplayInfo info = page.getDisplayInfo(clip);

        android.support.v4.app.DialogFragment list = openPlaceList(editor);
        View exit = list.getDialog().findViewById(R.id.iv_poi_exit);
        // The exit button must have been laid out with a non-zero size.
        assertTrue(exit.getWidth() > 0 && exit.getHeight() > 0);
        android.widget.ListView places = (android.widget.ListView) list.getDialog().findViewById(R.id.lv_poi);
        // Child 1 is the second row on screen, matched against place 1 of the list.
        View row = places.getChildAt(1);
        TextView name = (TextView) row.findViewById(R.id.tv_name);
        assertEquals(info.getPoiList().get(1).getDisplay(), name.getText().toString());
        // white names on the list's own dark background
        int back = ((android.graphics.drawable.ColorDrawable) ((View) places.getParent()).getBackground()).getColor();
        assertTrue(android.graphics.Color.alpha(back) > 128 && android.graphics.Color.red(back) < 64);

        // a tap on the second place picks it and closes the list
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The row's centre in window coordinates. The press is sent to the dialog's decor view, so
        // those coordinates apply directly; down and up come 50 ms apart at the same point.
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = list.getDialog().getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals(1, info.getPoiIndex());
        // Either the dialog is already gone or it no longer shows.
        assertTrue(list.getDialog() == null || !list.getDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowPaintWithMetrics.class, ShadowTextPaintWithMetrics.class})
    public void placeIsNamedByHandWhenNoneIsKnown() throws Exception {
        // no location fix: no places near by
        VideoControllerActivity editor = openEditor(1, null);
        PoiTypeFragment page = (PoiTypeFragment) editor.getSupportFragmentManager().findFragmentById(R.id.poi_fragment_container);
        VideoClip clip = editor.getVideoDraft().getBlockModels().get(0);
        waitFor(() -> page.getDisplayInfo(clip) != null);
        PoiPresenter.PoiDisplayInfo info = page.getDisplayInfo(clip);
        // With no fix and no location in the clip, the place list is empty.
        assertTrue(info.getPoiList().isEmpty());
        android.support.v4.app.DialogFragment list = openPlaceList(editor);
        android.widget.EditText name = (android.widget.EditText) list.getDialog().findViewById(R.id.poi_edit_view);
        assertTrue(name.getWidth() > 0 && name.getHeight() > 0);
        // the list fills the screen: its name field spans it
        assertEquals(editor.getResources().getDisplayMetrics().widthPixels, name.getWidth());

        // typed on the keyboard, then its action key
        android.view.inputmethod.EditorInfo field = new android.view.inputmethod.EditorInfo();
        // Creating the input connection fills field.imeOptions. If the no-enter-action flag is
        // set, a newline is committed as the enter key would send it; otherwise the masked editor
        // action is performed.
        android.view.inputmethod.InputConnection keyboard = name.onCreateInputConnection(field);
        keyboard.commitText("My Garden", 1);
        if ((field.imeOptions & android.view.inputmethod.EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            keyboard.commitText("\n", 1);
        } else {
            keyboard.performEditorAction(field.imeOptions & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        }
        idle();
        // The typed text becomes the name of the selected place.
        assertEquals("My Garden", info.getSelectedPoi().getName());
        assertTrue(list.getDialog() == null || !list.getDialog().isShowing());
    }

    @Test
    public void placesComeFromTheClipsOwnLocation() throws Exception {
        // no location fix; the clip carries the place as a phone's camera writes it
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(VideoControllerActivityTest.clipPath(0),
                android.media.MediaMetadataRetriever.METADATA_KEY_LOCATION, "+30.2500+120.1500/");
        VideoControllerActivity editor = openEditor(1, null);
        PoiTypeFragment page = (PoiTypeFragment) editor.getSupportFragmentManager().findFragmentById(R.id.poi_fragment_container);
        VideoClip clip = editor.getVideoDraft().getBlockModels().get(0);
        waitFor(() -> page.getDisplayInfo(clip) != null && !page.getDisplayInfo(clip).getPoiList().isEmpty());
        assertFalse("no places near the clip's own location", page.getDisplayInfo(clip).getPoiList().isEmpty());
        // The first place found near the clip's location is the catalogue's West Lake.
        assertEquals("West Lake", page.getDisplayInfo(clip).getPoiList().get(0).getName());
    }

    @Test
    public void stickerFromTheDraftIsMovedScaledAndDeleted() throws Exception {
        // A sticker folder holding a preview and one frame, both 64x64 solid red.
        File mask = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stickers/heart");
        png(new File(mask, "preview.png"), 0xffff0000);
        png(new File(mask, "frame_000.png"), 0xffff0000);
        // As a saved draft holds it: placed, with its id.
        HaniSticker sticker = new HaniSticker();
        sticker.localFileDir = mask.getAbsolutePath();
        sticker.addId = 7;
        // The centre is a fraction of the container (0.5 is the middle), with a 150x150 size and
        // no scaling.
        sticker.centerX = 0.5f;
        sticker.centerY = 0.5f;
        sticker.width = 150;
        sticker.height = 150;
        sticker.scaleX = 1f;
        sticker.scaleY = 1f;
        // A second one, low on the left, stays.
        HaniSticker other = new HaniSticker();
        other.localFileDir = mask.getAbsolutePath();
        other.addId = 8;
        other.centerX = 0.2f;
        other.centerY = 0.8f;
        other.width = 150;
        other.height = 150;
        other.scaleX = 1f;
        other.scaleY = 1f;
        // A one-element array, so the lambda below can hand the draft back out.
        VideoDraft[] draft = new VideoDraft[1];
        // Both stickers are added in the callback, before the editor's views are built.
        VideoControllerActivity editor = openEditor(1, opened -> {
            draft[0] = opened.getVideoDraft();
            draft[0].addSticker(sticker);
            draft[0].addSticker(other);
        });
        // The first StickerView found in the container must be the one with id 7.
        StickerView view = find(editor.mStickerContainerView, StickerView.class);
        assertNotNull(view);
        assertEquals(7, view.getStickerId());

        // One finger drags it, two fingers spread and turn it.
        float cx = view.center.x, cy = view.center.y;
        // Five steps from the centre to (cx+100, cy+50), moving 25 and 12.5 px per step.
        gesture(editor.mStickerContainerView, line(cx, cy, cx + 100, cy + 50, 5));
        assertNotEquals(0.5f, sticker.centerX, 0.001f);
        cx += 100;
        cy += 50;
        // The fingers are 40 px apart at step 1 and (120, 40) apart at step 3, a distance of about
        // 126.5. That scales by about 3.16 and turns the line between them from 0 to about 18.4
        // degrees. Steps 4 and 5 repeat step 3, so both fingers lift at rest.
        gesture(editor.mStickerContainerView,
                new float[][]{{cx - 20, cy}, {cx - 20, cy}, {cx - 40, cy - 10}, {cx - 60, cy - 20}, {cx - 60, cy - 20}, {cx - 60, cy - 20}},
                new float[][]{{cx - 20, cy}, {cx + 20, cy}, {cx + 40, cy + 10}, {cx + 60, cy + 20}, {cx + 60, cy + 20}, {cx + 60, cy + 20}});
        assertTrue(sticker.scaleX > 1.5f);
        assertNotEquals(0f, sticker.angle, 0.001f);
        // Released, the sticker keeps the angle it was turned to, in degrees.
        assertEquals(sticker.angle, view.getStickerEntity().getLocationScreen().getAngle(), 0.01f);

        // Dropped on the delete button, it leaves the draft.
        View delete = editor.findViewById(R.id.controller_delete);
        // Six steps from the sticker to the centre of the delete button; step 4 is set equal to
        // step 5, so the last move already sits on the button when the finger lifts.
        float[][] drop = line(cx, cy, delete.getLeft() + delete.getWidth() / 2f, delete.getTop() + delete.getHeight() / 2f, 6);
        drop[4] = drop[5];
        gesture(editor.mStickerContainerView, drop);
        // The draft's stickers are keyed by their id as a string.
        waitFor(() -> !draft[0].stickers.containsKey("7"));
        assertTrue(draft[0].stickers.containsKey("8"));
        // A press where it was dropped finds no sticker there to drag.
        MotionEvent press = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, drop[5][0], drop[5][1], 0);
        assertFalse("the deleted sticker is dragged again", editor.mStickerContainerView.dispatchTouchEvent(press));
    }

    @Test
    public void entryEffectOfALaterClipIsPreviewedFromTheClipBeforeIt() throws Exception {
        // Four clips; the timeline is scrolled far to the right so the last clip's block is laid
        // out.
        VideoControllerActivity editor = openEditor(4, null);
        RecyclerView timeline = find(editor.mSeekBarContainer, RecyclerView.class);
        timeline.scrollBy(100000, 0);
        layout(editor.getWindow().getDecorView());
        List<VideoRecyclerEditSeekBar.BlockView> blocks = new ArrayList<>();
        collect(editor.mSeekBarContainer, blocks);
        ArrayList<View> enter = new ArrayList<>();
        // the last clip's block
        blocks.get(blocks.size() - 1).findViewsWithText(enter, editor.getString(R.string.honey_seek_enter_effect), View.FIND_VIEWS_WITH_TEXT);
        enter.get(0).performClick();
        idle();
        // The preview cuts must start with clip 2 and then clip 3, counting clips from zero.
        List<MediaClip> cuts = editor.mChoiceView.createEffect(true).getEffects().getVideoCuts();
        assertEquals(VideoControllerActivityTest.clipPath(2), cuts.get(0).getMediaPath());
        assertEquals(VideoControllerActivityTest.clipPath(3), cuts.get(1).getMediaPath());
    }

    @Test
    public void aSidelongSwipeDownLeavesTheClipPanelOpen() throws Exception {
        VideoControllerActivity editor = openEditor(2, null);
        List<VideoRecyclerEditSeekBar.BlockView> blocks = new ArrayList<>();
        collect(editor.mSeekBarContainer, blocks);
        // Tapping the second block opens the clip panel.
        blocks.get(1).performClick();
        idle();
        // From the button row between delete and done, 400 px down and 320 px left: about 39 degrees off the vertical.
        gesture(editor.mChoiceView, line(520, 390, 200, 790, 10));
        assertEquals(View.VISIBLE, editor.mChoiceView.getVisibility());
    }

    @Test
    public void speedPickedForATappedClipIsKeptOnConfirm() throws Exception {
        VideoControllerActivity editor = openEditor(2, null);
        List<VideoRecyclerEditSeekBar.BlockView> blocks = new ArrayList<>();
        collect(editor.mSeekBarContainer, blocks);
        blocks.get(1).performClick();
        idle();
        View choice = editor.findViewById(R.id.controller_choice);
        SeekBar bar = (SeekBar) choice.findViewById(R.id.speed_view).findViewById(R.id.is);
        VideoClip clip = editor.getVideoDraft().getBlockModels().get(1);
        // Finds the bar position for speed 0.5 in the same item list built from the clip's
        // duration and cut duration.
        int fast = SpeedItems.findBySpeed(SpeedItems.buildItems((int) clip.getDuration(), 1f, (int) clip.getCutDuration()), 0.5f).index;
        // As a drag on the bar reports itself.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(fast);
        drag.onStopTrackingTouch(bar);
        choice.findViewById(R.id.btn_confirm_enter_effect).performClick();
        idle();
        assertEquals(0.5f, editor.getVideoDraft().getBlockModels().get(1).getSpeed(), 0f);
        // Only the tapped clip changes speed; the first keeps 1.
        assertEquals(1f, editor.getVideoDraft().getBlockModels().get(0).getSpeed(), 0f);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void lengthPanelShowsBackAndDoneOverItsOwnBackground() throws Exception {
        // Opened without the explicit layout pass, so the panel takes its size from the 360x640 dp
        // screen.
        VideoControllerActivity editor = openEditorOnScreen(3);
        VideoControllerActivityTest.tap(editor.findViewById(R.id.change_time_tv));
        idle();
        View panel = editor.findViewById(R.id.time_clip_fragment_container);
        assertEquals(editor.getString(R.string.editor_time_clip_back),
                ((TextView) panel.findViewById(R.id.time_clip_back_tv)).getText().toString());
        assertEquals(editor.getString(R.string.editor_time_clip_done),
                ((TextView) panel.findViewById(R.id.time_clip_complete_tv)).getText().toString());
        // A dark ground, not the preview, behind the white texts; the cover, which takes the taps, spans the panel.
        assertNotNull(((ViewGroup) panel).getChildAt(0).getBackground());
        // The cover must be exactly as tall as the panel.
        assertEquals(panel.getHeight(), panel.findViewById(R.id.background_cover).getHeight());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void moodButtonsShowTheirLabelsWithoutALoadingRing() throws Exception {
        VideoControllerActivity editor = openEditorOnScreen(1);
        VideoControllerActivityTest.tap(editor.findViewById(R.id.music_layout));
        idle();
        View beat = editor.findViewById(R.id.music_fragment_container).findViewById(R.id.btn_music_beat);
        // isShown also checks that every ancestor is visible, so the label must really be on
        // screen and the loading ring must not.
        assertTrue(beat.findViewById(R.id.music_text).isShown());
        assertFalse(beat.findViewById(R.id.music_loading).isShown());
    }

}
