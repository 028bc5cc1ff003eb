package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest.launchEditor;
import static com.talvetra.honeyapp.gui.activities.EditorPanelsTest.assertFillsAndReads;
import static com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest.tap;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.foundation.util.effect.ClipStyleManager;
import com.talvetra.honeyapp.foundation.util.poster.PosterManager;
import com.talvetra.honeyapp.gui.fragments.HoneyMusicControlFragment;
import com.talvetra.honeyapp.media.filter.FilterManager;
import com.talvetra.molive.account.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import apiserver.ApiServer;

import static com.talvetra.honeyapp.TestSupport.register;

/** What the API stand-in holds from its start (its catalogue) reaches the lists that show it. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

    private ApiServer server;
    private ActivityController<VideoControllerActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
    }

    @After
    public void stopServer() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("honeyapp.api.host");
    }

    @Test
    public void signingInOnWifiBringsTheHeldPackages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        try {
            UserManager.getInstance().login(register(server, "13800000052:+86", "tester"));
            waitFor(() -> new File(StorageDirs.getPosterDir(), "night/1").isDirectory()
                    && ClipStyleManager.getInstance().getManifest("11", "1") != null
                    && FilterManager.getInstance().getPresetFilters(app).size() == 3);
            assertEquals("original", ClipStyleManager.getInstance().getManifest("11", "1").getType());
            assertEquals("Vivid", FilterManager.getInstance().getFilterName(app, 2));
            // The poster list, fetched again, reads the posters' manifests from the phone.
            PosterManager.getInstance().fetchPosters(null);
            waitFor(() -> PosterManager.getInstance().getManifest("night") != null);
            assertTrue(PosterManager.getInstance().getBackgroundPath("night", "1").endsWith("night/1/background.png"));
        } finally { // the storage paths are process-wide: later tests find no package on the phone
            FilterManager.getInstance().clearFilterCache();
            FileUtils.deleteFile(new File(FileUtils.getResourceRootDir(app), FilterManager.FILTER_DIR_NAME));
            FileUtils.deleteFile(new File(StorageDirs.getFiltersDir(), "11"));
            FileUtils.deleteFile(new File(StorageDirs.getFiltersDir(), "12"));
            FileUtils.deleteFile(StorageDirs.getPosterDir());
        }
    }

    /**
     * From the launcher, the editor's music panel: Search lists the held tracks whose name matches. A first tap on a row
     * fetches its track and a second picks it; the panel then shows the track's wave, which a drag before its first draw
 * leaves whole, with Cancel and OK on screen.
     * Cancel brings back the music chosen before (by a mood button); picked again, OK makes the track the edit's music.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void musicSearchListsTheHeldTracksWhoseNameMatches() throws Exception {
        controller = launchEditor(server, 1, null);
        VideoControllerActivity editor = controller.get();
        View panel = editor.findViewById(R.id.music_fragment_container);
        tap(editor.findViewById(R.id.music_layout));
        tap(panel.findViewById(R.id.btn_music_beat));
        waitFor(() -> "Drums".contentEquals(((TextView) panel.findViewById(R.id.music_display_name)).getText()));
        tap(panel.findViewById(R.id.music_ok));

        RecyclerView list = searchMusic(editor, "sun", "Sunny");
        assertEquals(1, list.getAdapter().getItemCount());
        tap(list.getLayoutManager().findViewByPosition(0).findViewById(R.id.item_layout));
        waitFor(() -> DBHelperFactory.getMusicTable().getMusicBeanById("2") != null);
        tap(list.getLayoutManager().findViewByPosition(0).findViewById(R.id.item_layout));
        // the wave, dragged before it is first drawn
        EditorPanelsTest.gesture(panel.findViewById(R.id.waveform), EditorPanelsTest.line(300, 20, 100, 20, 5));
        SettingsJobsTest.layOut(editor);
        for (int id : new int[]{R.id.music_wave_root, R.id.music_cancel, R.id.music_ok}) {
            View view = panel.findViewById(id);
            Rect shown = new Rect();
            assertTrue(view.getResources().getResourceEntryName(id) + " " + shown, view.isShown() && view.getGlobalVisibleRect(shown)
                    && shown.width() == view.getWidth() && shown.height() == view.getHeight() && shown.height() > 0);
        }
        tap(panel.findViewById(R.id.music_cancel));
        assertEquals(DBHelperFactory.getMusicTable().getMusicBeanById("3").getTrackFilePath(), editor.getVideoDraft().getBackgroundMusic());

        // held now: one tap picks it
        list = searchMusic(editor, "sun", "Sunny");
        tap(list.getLayoutManager().findViewByPosition(0).findViewById(R.id.item_layout));
        tap(panel.findViewById(R.id.music_ok));
        assertEquals(DBHelperFactory.getMusicTable().getMusicBeanById("2").getTrackFilePath(), editor.getVideoDraft().getBackgroundMusic());
        // reopened on the wave, its Delete (the wave's way back) brings back the mood buttons
        tap(editor.findViewById(R.id.music_layout));
        SettingsJobsTest.layOut(editor);
        tap(panel.findViewById(R.id.music_wave_remove));
        assertTrue(panel.findViewById(R.id.btn_music_beat).isShown());
        // the full-screen Search page closes by its own button
        tap(panel.findViewById(R.id.music_btn_search));
        DialogFragment page = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(HoneyMusicControlFragment.MUSIC_DIALOG_TAG);
        tap(page.getDialog().findViewById(R.id.close_music_btn));
        assertTrue(page.isRemoving() || page.getDialog() == null);
    }

    /** Opens the editor's music panel and its Search page and searches; returns the page's list once its first row is the track named. */
    private static RecyclerView searchMusic(VideoControllerActivity editor, String words, String first) throws Exception {
        tap(editor.findViewById(R.id.music_layout));
        tap(editor.findViewById(R.id.music_fragment_container).findViewById(R.id.music_btn_search));
        View dialog = ((DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(HoneyMusicControlFragment.MUSIC_DIALOG_TAG)).getDialog().getWindow().getDecorView();
        EditText search = (EditText) dialog.findViewById(R.id.search_edittext);
        assertFillsAndReads(dialog, search);
        search.setText(words);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.music_list);
        // the answer replaces the list that the dialog opened with
        waitFor(() -> {
            View row = list.getLayoutManager().findViewByPosition(0);
            return row != null && first.equals(((TextView) row.findViewById(R.id.item_name)).getText().toString());
        });
        View row = list.getLayoutManager().findViewByPosition(0);
        assertFillsAndReads(dialog, search, (TextView) row.findViewById(R.id.item_name), (TextView) row.findViewById(R.id.item_name_s));
        return list;
    }
}
