/*
 * Tests VideoScanner.loadLocalVideos against a ContentProvider registered under the MediaStore
 * authority that answers every query with three fixed video rows. One row passes, one has a tiny
 * file size and one has a short duration; each failing row differs from the passing one in just
 * that field. Only the passing row should come back, with its id, path, duration and date copied
 * into a VideoInfo.
 */
package com.talvetra.honeyapp.media;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.db.bean.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Scanning the phone's videos: MediaStore rows become VideoInfos, clips too small or too short are left out. */
@RunWith(RobolectricTestRunner.class)
public class VideoScannerTest {

    /** The media provider as it answers a video query. */
    public static class VideoProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor ignores the projection, selection and sort order it is given, so any
            // filter in the scanner's query has no effect here and the size and duration checks
            // must happen in the scanner's own code.
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.TITLE});
            // Both checks pass: 8000 ms and 2,000,000 bytes.
            rows.addRow(new Object[]{1, "trip.mp4", 1500, "video/mp4", "/sdcard/DCIM/trip.mp4", 8000, 2000000, "trip"});
            // Same 8000 ms as trip.mp4 but only 10240 bytes, so only its size can exclude it.
            rows.addRow(new Object[]{2, "tiny.mp4", 1600, "video/mp4", "/sdcard/DCIM/tiny.mp4", 8000, 10240, "tiny"});
            // Same 2,000,000 bytes as trip.mp4 but only 1000 ms long, so only its duration can
            // exclude it.
            rows.addRow(new Object[]{3, "blink.mp4", 1700, "video/mp4", "/sdcard/DCIM/blink.mp4", 1000, 2000000, "blink"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows changed.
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

    @Test
    public void loadLocalVideosKeepsPlayableClips() {
        DeviceInfoUtil.setAppContext(RuntimeEnvironment.getApplication());
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Registering under MediaStore.AUTHORITY makes the application's content resolver route
        // media queries to this provider.
        Robolectric.buildContentProvider(VideoProvider.class).create(info);

        List<VideoInfo> videos = VideoScanner.loadLocalVideos();

        assertEquals(1, videos.size());
        assertEquals("/sdcard/DCIM/trip.mp4", videos.get(0).getVideoPath());
        assertEquals(1, videos.get(0).getId());
        assertEquals(8000, videos.get(0).getVideoDuration());
        // DATE_ADDED is given as 1500 and read back as 1500000, so the scanner multiplies by 1000,
        // turning seconds into milliseconds.
        assertEquals(1500000, videos.get(0).getVideoDateModified());
    }
}
