package com.talvetra.honeyapp.gui.activities;

import static com.talvetra.honeyapp.gui.activities.VideoControllerActivityTest.launchEditor;
import static com.talvetra.honeyapp.gui.activities.EditorPanelsTest.assertFillsAndReads;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.foundation.util.effect.ClipStyleManager;
import com.talvetra.honeyapp.foundation.util.poster.PosterManager;
import com.talvetra.honeyapp.gui.clipstyle.MusicAdapter;
import com.talvetra.honeyapp.gui.fragments.HoneyMusicControlFragment;
import com.talvetra.honeyapp.gui.views.HoneyMusicItemStatusView;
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
            assertEquals("Vivid", FilterManager.getInstance().getFilterName2(app, 2));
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

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void musicSearchListsTheHeldTracksWhoseNameMatches() throws Exception {
        controller = launchEditor(server, 1, null);
        VideoControllerActivity editor = controller.get();
        VideoControllerActivityTest.tap(editor.findViewById(R.id.music_layout));
        View panel = editor.findViewById(R.id.music_fragment_container);
        VideoControllerActivityTest.tap(panel.findViewById(R.id.music_btn_search));
        View dialog = ((DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(HoneyMusicControlFragment.MUSIC_DIALOG_TAG)).getDialog().getWindow().getDecorView();
        EditText search = (EditText) dialog.findViewById(R.id.search_edittext);
        assertFillsAndReads(dialog, search);
        search.setText("dru");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.music_list);
        // the answer replaces the list that the dialog opened with
        waitFor(() -> {
            View first = list.getLayoutManager().findViewByPosition(0);
            return first != null && "Drums".equals(((TextView) first.findViewById(R.id.item_name)).getText().toString());
        });
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertFillsAndReads(dialog, search, (TextView) row.findViewById(R.id.item_name), (TextView) row.findViewById(R.id.item_name_s));
        // a first tap fetches the track, the next picks it for the edit
        VideoControllerActivityTest.tap(row);
        waitFor(() -> ((HoneyMusicItemStatusView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.item_status))
                .status == MusicAdapter.LoadState.LOADED);
        VideoControllerActivityTest.tap(list.getLayoutManager().findViewByPosition(0));
        assertEquals("Drums", ((TextView) panel.findViewById(R.id.music_display_name)).getText().toString());
    }
}
