package com.talvetra.honeyapp.gui.fragments;

import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.export.VideoExportTaskTest.draftOf;
import static com.talvetra.honeyapp.export.VideoExportTaskTest.legacyMediaStore;
import static com.talvetra.honeyapp.export.VideoExportTaskTest.metadata;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static com.talvetra.honeyapp.TestSupport.waitForInnerJobs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.gui.activities.VideoControllerActivity;
import com.talvetra.honeyapp.task.TaskManager;
import com.talvetra.molive.account.UserManager;
import com.talvetra.momo.sdk.utils.MLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** The editor's publish overlay: the toggles, the publish button and the panel shown after it. */
@RunWith(RobolectricTestRunner.class)
public class PublishOverlayTest {

    private static final String PHONE = "13800000032:+86";
    private ApiServer server;

    @Before
    public void signIn() throws Exception {
        waitForInnerJobs();
        server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
        UserManager.getInstance().login(register(server, PHONE, "tester"));
    }

    @After
    public void stopServer() {
        TaskManager.getInstance().clearTasks();
        server.stop();
        System.clearProperty("honeyapp.api.host");
    }

    /** The editor opened on one clip as the local-video page hands it on, with its publish overlay shown. */
    private static VideoControllerActivity openPublishOverlay(String clip) throws Exception {
        draftOf(clip, 2000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<VideoInfo> list = new ArrayList<>();
        VideoInfo info = new VideoInfo();
        info.setVideoPath(clip);
        list.add(info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoControllerActivity.class);
        intent.putExtra(VideoControllerActivity.KEY_EDIT_VIDEO, list);
        VideoControllerActivity editor = Robolectric.buildActivity(VideoControllerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // what the retriever reads from the file the export renders
        metadata(mp4Of(editor), 2000);
        // Clicked: this editor is built straight from its intent, not reached by touch (VideoControllerActivityTest taps publish).
        editor.findViewById(R.id.publish_tv).performClick();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    private static String mp4Of(VideoControllerActivity editor) {
        return StorageDirs.getExportVideoDir().getAbsolutePath() + "/" + editor.getVideoDraft().getDraftId() + ".mp4";
    }

    @Test
    public void publishesPrivateWithoutSavingToThePhone() throws Exception {
        VideoControllerActivity editor = openPublishOverlay(RuntimeEnvironment.getApplication().getFilesDir() + "/DCIM/p1.mp4");
        editor.findViewById(R.id.btn_as_private).performClick();
        editor.findViewById(R.id.btn_save_local).performClick();
        editor.findViewById(R.id.publish_button).performClick();

        View succeed = editor.findViewById(R.id.publish_succeed_container);
        waitFor(() -> succeed.getVisibility() == View.VISIBLE);
        assertEquals(1, server.videos().size());
        ApiServer.Video published = server.videos().get(0);
        assertEquals(2, published.isOpen);
        assertEquals(UserManager.getInstance().getUserId(), published.owner);
        // not saved to the phone: the rendered file is gone once it was uploaded
        assertFalse(new File(mp4Of(editor)).exists());
        // the finished task leaves the list after the panel shows
        waitFor(() -> TaskManager.getInstance().getActiveTasks().isEmpty());
    }

    @Test
    public void savedToThePhoneThenSharedFromThePanel() throws Exception {
        List<ContentValues> gallery = legacyMediaStore();
        VideoControllerActivity editor = openPublishOverlay(RuntimeEnvironment.getApplication().getFilesDir() + "/DCIM/p2.mp4");
        editor.findViewById(R.id.publish_button).performClick();
        View succeed = editor.findViewById(R.id.publish_succeed_container);
        waitFor(() -> succeed.getVisibility() == View.VISIBLE);
        ApiServer.Video published = server.videos().get(0);
        assertEquals(1, published.isOpen);
        // saved to the phone by default: the file stays and the gallery lists it
        assertTrue(new File(mp4Of(editor)).isFile());
        assertEquals(mp4Of(editor), gallery.get(0).getAsString(MediaStore.MediaColumns.DATA));

        succeed.findViewById(R.id.share_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(clipboard::hasPrimaryClip);
        assertEquals(server.baseUrl() + "/media/" + published.file, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the share's description is the video's words; the app uploads none (the Momo SDK refuses an empty one)
        published.words = "my video";
        succeed.findViewById(R.id.share_dt).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // the editor showed a popup of its own before: wait for the share popup
        waitFor(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().getContentView().findViewById(R.id.share_img) != null);
        View popup = app.getLatestPopupWindow().getContentView();
        // the cover the app uploaded with its video, as the stand-in serves it
        ImageView cover = (ImageView) popup.findViewById(R.id.share_img);
        waitFor(() -> cover.getDrawable() != null);
        popup.findViewById(R.id.share_btn_ok).performClick();
        // the Momo SDK sends once the thumbnail is fetched, and stops there: no Momo app on this phone
        waitFor(() -> ShadowLog.getLogsForTag(MLog.DEFAULT_TAG).stream().anyMatch(log -> "momo is not installed".equals(log.msg)));
    }
}
