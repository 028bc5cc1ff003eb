/*
 * Drives a VideoExportTask from start to finish under Robolectric against a local ApiServer. Each
 * test builds a draft whose source clip and rendered mp4 are described to the shadow media
 * extractor and metadata retriever, submits the task to TaskManager, and polls its state until
 * SUCCEED or FAIL. signIn sets up the context, a media store provider, the server, the host
 * property and a logged-in account before any task runs. The failure test repoints the host
 * property at a dead port, then points it back and retries the same task.
 */
package com.talvetra.honeyapp.export;

import static com.talvetra.honeyapp.TestSupport.register;
import static com.talvetra.honeyapp.TestSupport.waitFor;
import static com.talvetra.honeyapp.TestSupport.waitForInnerJobs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.preferences.FeaturePreferences;
import com.talvetra.honeyapp.task.TaskManager;
import com.talvetra.honeyapp.task.chain.BaseLoadTask;
import com.talvetra.molive.account.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** A draft exported as the publish screen starts it: render to an mp4, upload, publish. */
@RunWith(RobolectricTestRunner.class)
public class VideoExportTaskTest {

    /**
     * Number registered on the local server and then logged in before each test.
     */
    private static final String PHONE = "13800000031:+86";
    private ApiServer server;

    @Before
    public void signIn() throws Exception {
        waitForInnerJobs();
        DeviceInfoUtil.setAppContext(RuntimeEnvironment.getApplication());
        // Registered before any task runs, so media store inserts made during the export reach
        // LegacyMediaStore rather than the default shadow provider; the returned list is not used
        // here.
        legacyMediaStore();
        server = new ApiServer(System.out);
        // Port 0 lets the server pick a free port, so baseUrl is only meaningful after start and
        // the property must be set after this line.
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
        // register and login run after the property is set, so both talk to this server and the
        // account exists there before any upload.
        UserManager.getInstance().login(register(server, PHONE, "tester"));
    }

    @After
    public void stopServer() {
        // Queued or failed tasks are dropped from the process-wide TaskManager before the server
        // goes away, so none carry over into the next test.
        TaskManager.getInstance().clearTasks();
        server.stop();
        System.clearProperty("honeyapp.api.host");
    }

    /** A recorded clip as the phone's extractor and retriever read it: an H.264 and an AAC track. */
    public static VideoDraft draftOf(String path, long durationMs) throws Exception {
        // The path must exist as a non-empty file on disk; 4096 zero bytes are enough, because the
        // extractor and retriever read the shadow data registered below, not the file.
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280);
        // KEY_DURATION is in microseconds, so a 2000 ms clip is stored as 2,000,000.
        video.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        // Both tracks are registered for the same data source, so the extractor reports two
        // tracks: index 0 video, index 1 audio.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[16384]);
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        audio.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio, new byte[16384]);
        metadata(path, durationMs);
        VideoInfo info = new VideoInfo();
        info.setVideoPath(path);
        List<VideoClip> clips = new ArrayList<>();
        clips.add(new VideoClip(info, VideoClip.TYPE_VIDEO));
        VideoDraft draft = new VideoDraft();
        draft.setBlockModels(clips);
        // the editor keeps the render size in these two fields
        draft.usedCount = 720;
        draft.maxCount = 1280;
        // what the retriever reads from the rendered file
        metadata(StorageDirs.getExportVideoDir().getAbsolutePath() + "/" + draft.getDraftId() + ".mp4", durationMs);
        return draft;
    }

    /** The phone's media store as an app of target SDK 23 sees it: a row takes its file path (_data). */
    private static class LegacyMediaStore extends ContentProvider {
        /**
         * Holds each inserted row in order. insert returns the URI with id equal to the list size,
         * so the first row gets id 1, the second id 2, and so on.
         */
        final List<ContentValues> videos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            videos.add(values);
            return ContentUris.withAppendedId(uri, videos.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every method except insert returns null or 0, so the provider only records inserts
            // and never reports stored rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Registers the phone's media store of a target-SDK-23 app; returns the video rows it takes. */
    public static List<ContentValues> legacyMediaStore() {
        LegacyMediaStore store = new LegacyMediaStore();
        // Replaces the resolver's provider for the media store authority; the live list is
        // returned, so a caller sees rows inserted later.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        return store.videos;
    }

    /**
     * Gives the retriever the duration as a decimal millisecond string and a fixed 720x1280 size.
     * Entries are keyed by the exact path, so the source clip and the rendered file each need
     * their own call.
     */
    public static void metadata(String path, long durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
    }

    @Test
    public void exportRendersUploadsAndPublishesTheVideo() throws Exception {
        String clip = RuntimeEnvironment.getApplication().getFilesDir() + "/DCIM/clip.mp4";
        VideoDraft draft = draftOf(clip, 2000);
        // public, and saved to the phone as the editor's new draft is
        draft.reversed = true;
        VideoExportTask task = VideoExportTask.create(draft);
        String mp4 = StorageDirs.getExportVideoDir().getAbsolutePath() + "/" + draft.getDraftId() + ".mp4";
        TaskManager.getInstance().submitTask(task);
        // waitFor polls until the task reports SUCCEED; the render, upload and publish all have to
        // finish for that.
        waitFor(() -> task.state.get() == BaseLoadTask.TaskState.SUCCEED);
        // the muxer's file, kept on the phone, and the frame captured for the cover
        assertTrue(new File(mp4).isFile());
        // The cover frame sits beside the mp4 under the same name with .jpg, and must hold data.
        assertTrue(new File(mp4.replace(".mp4", ".jpg")).length() > 0);
        assertEquals(1, server.videos().size());
        ApiServer.Video published = server.videos().get(0);
        assertEquals(1, published.isOpen);
        // what the sending list's share dialog reads
        assertTrue(task.isPublicOpen());
        assertEquals(720, published.width);
        assertEquals(1280, published.height);
        assertTrue(published.cover.endsWith(".jpg"));
        // After publishing, the task's output path is the id the server gave the video.
        assertEquals(published.id, task.getOutputPath());
    }

    @Test
    public void failedUploadFailsTheExportUntilRetried() throws Exception {
        VideoDraft draft = draftOf(RuntimeEnvironment.getApplication().getFilesDir() + "/DCIM/clip2.mp4", 2000);
        // Saved so the real server can be restored for the retry.
        String host = server.baseUrl();
        // no network: nothing answers
        System.setProperty("honeyapp.api.host", "http://127.0.0.1:9");
        VideoExportTask task = VideoExportTask.create(draft);
        // A one-element array, so the lambda can write the failed step back to the test.
        int[] failedStep = {0};
        // A dynamic proxy implements TaskListener without naming its other methods. Only onError
        // records its first argument, the step number. equals compares identity, so the listener
        // can be matched against itself; every other method returns null.
        task.addListener((BaseExportTask.TaskListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BaseExportTask.TaskListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onError")) failedStep[0] = (Integer) args[0];
                    return method.getName().equals("equals") ? proxy == args[0] : null;
                }));
        TaskManager.getInstance().submitTask(task);

        waitFor(() -> task.state.get() == BaseLoadTask.TaskState.FAIL);
        // the video upload failed, after the render, which is not done again
        assertEquals(2, failedStep[0]);
        assertNotNull(task.getError());
        assertTrue(server.videos().isEmpty());
        // The default -1 marks a missing key, so reading STATE_RECOVER shows the failure left a
        // recover marker for this draft id.
        assertEquals(VideoExportTask.STATE_RECOVER, FeaturePreferences.getInt("ExportTask" + draft.getDraftId(), -1));

        // back online, the retry of the publish screen and the sending list
        System.setProperty("honeyapp.api.host", host);
        // The retry calls onPrepare on the same task rather than submitting a new one.
        task.onPrepare();
        waitFor(() -> task.state.get() == BaseLoadTask.TaskState.SUCCEED);
        assertNull(task.getError());
        assertEquals(1, server.videos().size());
        // Reading back the default -1 shows the recover marker for this draft no longer holds a
        // value after the successful retry.
        assertEquals(-1, FeaturePreferences.getInt("ExportTask" + draft.getDraftId(), -1));
    }
}
