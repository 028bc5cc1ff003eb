/*
 * Reads video entries either from the platform MediaStore or by walking a directory tree for .mp4
 * files, and turns each one into a VideoInfo with its path, its duration and, when a frame can be
 * obtained, a JPEG thumbnail written beside the video. The directory walk shares static state.
 * scanAllVideos clears scannedFiles and videoInfos and creates the shared retriever.
 * scanFolderForVideos then gets its file list from scanMp4Files and reads each file through that
 * retriever, so the retriever has to exist before the walk and is released after it. Deleting and
 * saving keep the MediaStore row, the app database row from DBHelperFactory and the files on disk
 * in step. Small helpers format durations given in seconds and plural strings.
 */
package com.talvetra.honeyapp.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.TextUtils;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.dorviria.hanimedia.draft.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Helpers for loading videos from the MediaStore and the file system,
 * and for keeping MediaStore records in sync with the app's videos.
 */
public class VideoScanner {
    /**
     * Collects results across recursive scanMp4Files calls, and scanMp4Files itself never empties
     * it. Clear it before a new scan, as scanAllVideos does, or files found by earlier scans stay
     * in the list.
     */
    public static List<File> scannedFiles = new ArrayList<File>();

    /**
     * scanAllVideos returns this list object itself, not a copy. A later scan clears and refills a
     * list that a caller may still hold.
     */
    private static ArrayList<VideoInfo> videoInfos =
            new ArrayList<>();
    /**
     * Only scanFolderForVideos uses this. It is assigned in scanAllVideos and released there once
     * the walk returns, so scanFolderForVideos must run only between those two steps.
     */
    static MediaMetadataRetriever retriever;

    private static void noOp() {
    }

    /**
     * Queries all external MediaStore videos sorted by title. It keeps only rows whose size is
     * above 10 KB and whose duration is above one second. A thumbnail is saved as a JPEG next to
     * each kept video when the platform supplies one. If an Exception is thrown partway, the rows
     * gathered so far are returned. The cursor is closed in every case.
     */
    public static ArrayList<VideoInfo> loadLocalVideos() {
        ArrayList<VideoInfo> result = new ArrayList<>();
        ContentResolver cr = DeviceInfoUtil.getAppContext().getContentResolver();
        // A null projection returns every column, so each value below is looked up by name with
        // getColumnIndexOrThrow. A missing column throws and ends the loop through the outer
        // catch.
        Cursor cur = cr.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                MediaStore.Video.Media.TITLE);
        try {
            if (cur != null) {
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    int column_index_id = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    String displayName = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    long dateAdded = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                    String mimeType = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    String videoPath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    long duration = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    long filesize = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    // Both tests use <=, so a 10,240-byte file or a DURATION of exactly 1000 ms is
                    // skipped, while 10,241 bytes and 1001 ms pass.
                    if (filesize <= 10 * 1024 || duration <= 1000) {
                        continue;
                    }
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.setId(column_index_id);
                    // DATE_ADDED is stored in seconds and is scaled to milliseconds, for example
                    // 1,600,000,000 becomes 1,600,000,000,000.
                    videoInfo.setVideoDateModified(dateAdded * 1000l);
                    videoInfo.setVideoDuration(duration);
                    videoInfo.setVideoPath(videoPath);
                    String frame = null;
                    // The micro thumbnail is requested by MediaStore id. The bitmap is null when
                    // none is available, and then the VideoInfo keeps a null thumbnail.
                    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, column_index_id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                    File videoFile = new File(videoPath);
                    if (bitmap != null) {
                        try {
                            // The JPEG is written only when the video file still exists on disk,
                            // because the thumbnail path is derived from the video's own directory
                            // and name.
                            if (videoFile.exists()) {
                                File file = getThumbnailFile(videoFile);
                                FileUtils.saveBitmapAsJpeg(bitmap, file);
                                frame = file.getAbsolutePath();
                                // The bitmap is recycled only after it has been written. On the
                                // paths where it is not saved, it is left to the garbage
                                // collector.
                                bitmap.recycle();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    videoInfo.setVideoThumbnail(frame);
                    result.add(videoInfo);
                }
            }
        } catch (Exception e) {
            // Returns the partial list instead of propagating the error. The finally block still
            // closes the cursor before this return completes.
            return result;
        } finally {
            if (null != cur) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Works like loadLocalVideos but narrows the query with DATA LIKE %path%. The directory's
     * absolute path can therefore match anywhere in a file path, and any directory whose path
     * contains that text also matches, for example /a/rec matches /a/record/x.mp4. The size,
     * duration and thumbnail handling and the partial return on error are the same as in
     * loadLocalVideos.
     */
    public static ArrayList<VideoInfo> loadVideosInDir(File dir) {
        ArrayList<VideoInfo> result = new ArrayList<>();
        ContentResolver cr = DeviceInfoUtil.getAppContext().getContentResolver();
        Cursor cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Video.Media.DATA + " like ?",
                new String[]{"%" + dir.getAbsolutePath() + "%"},
                MediaStore.Video.Media.TITLE);
        try {
            if (cur != null) {
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    int column_index_id = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    String displayName = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    long dateAdded = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                    String mimeType = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    String videoPath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    long duration = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    long filesize = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    if (filesize <= 10 * 1024 || duration <= 1 * 1000) {
                        continue;
                    }
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.setId(column_index_id);
                    videoInfo.setVideoDateModified(dateAdded * 1000l);
                    videoInfo.setVideoDuration(duration);
                    videoInfo.setVideoPath(videoPath);
                    String frame = null;
                    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, column_index_id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                    File videoFile = new File(videoPath);
                    if (bitmap != null) {
                        try {
                            if (videoFile.exists()) {
                                File file = getThumbnailFile(videoFile);
                                FileUtils.saveBitmapAsJpeg(bitmap, file);
                                frame = file.getAbsolutePath();
                                bitmap.recycle();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    videoInfo.setVideoThumbnail(frame);
                    result.add(videoInfo);
                }
            }
        } catch (Exception e) {
            return result;
        } finally {
            if (null != cur) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds. For example, 3725 gives hours 1,
     * remainder 125, mins 2 and secs 5. The short resource format is chosen only when hours is 0.
     * All three values are passed to either format, so the format string decides which ones
     * appear.
     */
    public static final String formatDuration(Context context, long dur_s) {
        long hours = dur_s / 3600;
        long rmg = dur_s % 3600;
        long mins = rmg / 60;
        long secs = rmg % 60;
        String format;
        if (hours == 0) {
            format = context.getResources().getString(R.string.durationformatshort);
        } else {
            format = context.getResources().getString(R.string.durationformatlong);
        }
        return String.format(format, hours, mins, secs);
    }

    /**
     * Ignores both arguments and returns an empty string for every input.
     */
    public static final String formatDurationPlaceholder(Context context, long dur_s) {
        return "";
    }

    /**
     * discNumber is used as the plural resource id. quantity both selects the plural form and
     * fills the string's format argument.
     */
    public static final String getQuantityText(Context context, int discNumber, int quantity) {
        return context.getResources().getQuantityString(discNumber, quantity, Integer.valueOf(quantity));
    }

    /**
     * Returns true only when exactly two cameras are reported. One camera, or three or more, gives
     * false.
     */
    public static boolean hasDualCamera() {
        return 2 == Camera.getNumberOfCameras();
    }


    /**
     * Recursively collects the *.mp4 files under the given path into scannedFiles.
     */
    public static List<File> scanMp4Files(String strPath) {
        File dir = new File(strPath);
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read. The
        // accumulated list is then returned unchanged.
        if (files == null)
            return scannedFiles;
        for (int i = 0; i < files.length; i++) {
            String strFileName = files[i].getName();
            if (files[i].isDirectory()) {
                // The recursive call adds to the same static list, so its return value is not
                // needed.
                scanMp4Files(files[i].getAbsolutePath());
            } else if (strFileName.endsWith(".mp4")) {
                strFileName = files[i].getAbsolutePath();
                // Writes each matched path to standard output.
                System.out.println("---" + strFileName);
                scannedFiles.add(files[i]);

            }
        }
        return scannedFiles;
    }

    @SneakyThrows
    public static ArrayList<VideoInfo> scanAllVideos() {
        videoInfos.clear();
        scannedFiles.clear();
        retriever = new MediaMetadataRetriever();
        scanFolderForVideos(new File(StorageDirs.getRecordPath()));
        retriever.release();
        return videoInfos;
    }

    /**
     * Returns immediately for a null path or one that is not a directory. Otherwise it reads each
     * .mp4 file found under the directory through the shared retriever. Each readable file becomes
     * a VideoInfo with its duration, path, a hash-based id and, if a frame can be grabbed, a
     * thumbnail.
     */
    private static void scanFolderForVideos(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        // Empties the shared result list before this directory's files are added.
        videoInfos.clear();
        // scanMp4Files already descends into subdirectories and appends to scannedFiles, so this
        // list covers the whole tree below the directory.
        List<File> files = scanMp4Files(directory.getAbsolutePath());
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (file.isFile() && file.getAbsolutePath().endsWith(".mp4")) {
                String duration;
                try {
                    // An unreadable file makes setDataSource throw a RuntimeException. A file with
                    // no duration metadata makes Long.valueOf(null) throw a NumberFormatException.
                    // Either way the empty catch skips that file and the loop continues.
                    retriever.setDataSource(file.getAbsolutePath());
                    duration = retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    String date = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                    VideoInfo videoInfo = new VideoInfo();
                    // The id comes from File.hashCode, which depends on the path. The same file
                    // therefore gets the same id on every scan, and these ids are not MediaStore
                    // ids.
                    videoInfo.setId(file.hashCode());
                    videoInfo.setVideoDuration(Long.valueOf(duration));
                    videoInfo.setVideoPath(file.getAbsolutePath());
                    try {
                        // Without a time argument, getFrameAtTime returns a frame the platform
                        // picks as representative. Its failures are caught separately, so the
                        // video is still listed without a thumbnail.
                        Bitmap bitmap = retriever.getFrameAtTime();
                        if (bitmap != null) {
                            File thumbfile = getThumbnailFile(file);
                            FileUtils.saveBitmapAsJpeg(bitmap, thumbfile);
                            bitmap.recycle();
                            videoInfo.setVideoThumbnail(thumbfile.getAbsolutePath());
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    videoInfos.add(videoInfo);
                } catch (RuntimeException ex) {
                }
            } else if (file.isDirectory()) {
                scanFolderForVideos(file);
            }
        }
    }

    /**
     * The thumbnail sits in the video's own directory and shares its base name.
     */
    private static File getThumbnailFile(File file) {
        return new File(getThumbnailPath(file));
    }

    private static String getThumbnailPath(File file) {
        // Joins the parent directory and the .jpg name with a slash. For a file with no parent
        // directory, getParent returns null and the text "null" starts the path.
        return file.getParent() + "/" + getThumbnailName(file);
    }

    private static String getThumbnailName(File file) {
        // Replaces everything after the last dot with jpg, so clip.v1.mp4 becomes clip.v1.jpg. A
        // name with no dot makes lastIndexOf return -1, and substring then throws.
        return file.getName().substring(0, file.getName().lastIndexOf(".")) + ".jpg";
    }

    private static String getVideoBaseName(File file) {
        // Same rule as getThumbnailName but ends in .mp4, so rec.tmp becomes rec.mp4 and clip.mp4
        // stays clip.mp4.
        return file.getName().substring(0, file.getName().lastIndexOf(".")) + ".mp4";
    }


    /**
     * Runs on an AsyncTask so that listing the folder stays off the caller's thread. It looks for
     * the first .mp4 file whose name starts with the video's base name ending in .mp4, and asks
     * the media scanner to index it.
     */
    public static void scanVideoInFolder(final File folder, final File video) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                File[] files = folder.listFiles();
                // A null result means the folder is not a directory or cannot be read. An empty
                // folder has nothing to match. Both cases end the task quietly.
                if (files == null || files.length == 0) {
                    return null;
                }
                for (File file : files) {
                    if (file.getName().endsWith(".mp4")) {
                        // For a video named take.tmp the prefix is take.mp4, so take.mp4 and
                        // take.mp4.part both match, but only the .mp4 suffix test lets the first
                        // one through.
                        if (file.getName().startsWith(getVideoBaseName(video))) {
                            if (file.length() > 0) {
                                broadcastMediaScan(file);
                            }
                            // The loop stops at the first name match even when that file is empty
                            // and no broadcast was sent.
                            break;
                        }
                    }
                }
                return null;
            }
        };
        task.execute();
    }

    public static void broadcastMediaScan(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.parse("file://" + file.getAbsolutePath()));
        DeviceInfoUtil.getAppContext().sendBroadcast(intent);
    }


    /**
     * managedQuery ties the returned cursor to the activity's lifecycle. Rows come back newest
     * modification first.
     */
    public static Cursor queryVideos(Activity activity, String where, String[] selectionArgs) {
        String[] VIDEO_PROJECTION = new String[]{
                VideoColumns._ID,
                VideoColumns.DATA,
                VideoColumns.TITLE,
                VideoColumns.SIZE,
                VideoColumns.WIDTH,
                VideoColumns.HEIGHT,
                VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.MINI_THUMB_MAGIC,
                VideoColumns.DATE_ADDED,
                VideoColumns.MIME_TYPE,
                VideoColumns.DATE_MODIFIED,

        };
        String sortOrder = VideoColumns.DATE_MODIFIED + " COLLATE LOCALIZED DESC";
        return activity.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, where, selectionArgs, sortOrder);
    }

    /**
     * Matches keyWords anywhere in the file path. It also requires an mp4 MIME type, a path
     * outside the record directory and a duration above 3000 ms. It builds a VideoInfo from the
     * first matching row only, because the loop returns at i equal to 0. It returns null when the
     * cursor is null or has no rows.
     */
    public static VideoInfo findVideoByPath(Activity activity, String keyWords) {
        String where = MediaStore.Video.Media.DATA + " like ? " + " and " + MediaStore.Video.VideoColumns.MIME_TYPE + " like '%mp4' " + " and " + MediaStore.Video.Media.DATA + " not like '" + StorageDirs.getRecordPath() + "%' " + " and " + MediaStore.Video.Media.DURATION + " > " + 3000; // 时间 > 3000ms
        String[] selectionArgs = new String[]{"%" + keyWords + "%"};
        Cursor cursor = queryVideos(activity, where, selectionArgs);
        if (cursor != null) {
            int count = cursor.getCount();
            VideoInfo imageEntity = null;
            int image_column_index = cursor
                    .getColumnIndex(BaseColumns._ID);

            int image_path_index = cursor
                    .getColumnIndex(MediaStore.Video.Media.DATA);
            // The Images and Audio column constants used here share their column names with the
            // video columns in VIDEO_PROJECTION, so these indexes resolve against the video
            // projection.
            int image_date_modified_index = cursor
                    .getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
            int image_date_add_index = cursor
                    .getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
            int image_size_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
            int image_duration_index = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
            int width_index = cursor
                    .getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
            int height_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
            for (int i = 0; i < count; i++) {
                imageEntity = new VideoInfo();
                cursor.moveToPosition(i);
                int id = cursor.getInt(image_column_index);
                String p = cursor.getString(image_path_index);
                long size = cursor.getLong(image_size_index);
                long duration = cursor.getLong(image_duration_index);
                // Both MediaStore dates are in seconds and are converted to milliseconds before
                // being stored.
                long dateAdd = cursor.getLong(image_date_add_index) * 1000l;
                long dateModify = cursor.getLong(image_date_modified_index) * 1000l;
                int width = cursor.getInt(width_index);
                int height = cursor.getInt(height_index);
                imageEntity.setId(id);
                imageEntity.setVideoDuration(duration);
                imageEntity.setVideoPath(p);
                imageEntity.setVideoWidth(width);
                imageEntity.setVideoHeight(height);
                imageEntity.setVideoDateAdded(dateAdd);
                imageEntity.setVideoDateModified(dateModify);

                imageEntity.setVideoSize(size);
                return imageEntity;
            }
            // Below API level 14 the cursor is closed here. At 14 and above it is left open for
            // the activity that manages it. The early return inside the loop skips this step.
            if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 14) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Uses the same filters as findVideoByPath, but excludes everything under the home directory
     * instead of the record directory, and collects every row instead of just the first. The bound
     * argument %% makes the LIKE test match any non-null path.
     */
    public static List<VideoInfo> queryAllVideoInfos(Activity activity) {
        String where = MediaStore.Video.Media.DATA + " like ? " + " and " + MediaStore.Video.VideoColumns.MIME_TYPE + " like '%mp4' " + " and " + MediaStore.Video.Media.DATA + " not like '" + StorageDirs.getHomeDir() + "%' " + " and " + MediaStore.Video.Media.DURATION + " > " + 3000; // 时间 > 3000ms
        String[] selectionArgs = new String[]{"%%"};
        List<VideoInfo> lisEntities = new ArrayList<VideoInfo>();
        Cursor cursor = queryVideos(activity, where, selectionArgs);
        if (cursor != null) {
            int count = cursor.getCount();
            VideoInfo imageEntity = null;
            int image_column_index = cursor
                    .getColumnIndex(BaseColumns._ID);

            int image_path_index = cursor
                    .getColumnIndex(MediaStore.Video.Media.DATA);
            int image_date_modified_index = cursor
                    .getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
            int image_date_add_index = cursor
                    .getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
            int image_size_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
            int image_duration_index = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
            int width_index = cursor
                    .getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
            int height_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
            for (int i = 0; i < count; i++) {
                imageEntity = new VideoInfo();
                cursor.moveToPosition(i);
                int id = cursor.getInt(image_column_index);
                String p = cursor.getString(image_path_index);
                long size = cursor.getLong(image_size_index);
                long duration = cursor.getLong(image_duration_index);
                long dateAdd = cursor.getLong(image_date_add_index) * 1000l;
                long dateModify = cursor.getLong(image_date_modified_index) * 1000l;
                int width = cursor.getInt(width_index);
                int height = cursor.getInt(height_index);
                imageEntity.setId(id);
                imageEntity.setVideoDuration(duration);
                imageEntity.setVideoPath(p);
                imageEntity.setVideoDateAdded(dateAdd);
                imageEntity.setVideoDateModified(dateModify);

                imageEntity.setVideoSize(size);
                lisEntities.add(imageEntity);
            }
            // Applies the same API level 14 rule as findVideoByPath. Here every path reaches it,
            // because the loop has no early return.
            if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 14) {
                cursor.close();
            }
        }
        return lisEntities;
    }

    public static List<VideoInfo> loadVideoInfosFromDb(Activity activity) {
        // Reads from the app's own database instead of the MediaStore, ordered by
        // videoDateModified with the newest first.
        return DBHelperFactory.VIDEO_INFO_HELPER.getDb().findByConditionByOrdered("id", "videoDateModified desc");
    }


    /**
     * 获取视频分辨率大小
     */
    @SneakyThrows
    public static Rect getVideoSize(String mUri) {
        // Returns a Rect from the origin with the video's width and height, for example 1920 by
        // 1080 gives Rect(0, 0, 1920, 1080). It returns null when the source cannot be opened or a
        // dimension is missing or not numeric, since parseInt(null) throws. The finally block
        // releases the retriever on both paths.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(mUri);
            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            return new Rect(0, 0, Integer.parseInt(width), Integer.parseInt(height));
        } catch (Exception ex) {
            return null;
        } finally {
            mmr.release();
        }
    }

    /**
     * For an app video, this removes the database row by id, the MediaStore row and the video
     * file, and also the item data file and thumbnail when their paths are non-empty. For any
     * other video, only the MediaStore row and the file are removed.
     */
    public static void deleteVideo(Context context, VideoInfo videoInfo) {
        if (videoInfo.isHoneyVideo()) {
            DBHelperFactory.VIDEO_INFO_HELPER.getDb().deleteByFilter("id = ?", new String[]{videoInfo.getId() + ""});
            deleteMediaRecord(context, videoInfo.getVideoPath());
            FileUtils.deleteFileByPath(videoInfo.getVideoPath());
            if (!TextUtils.isEmpty(videoInfo.getItemDataPath())) {
                FileUtils.deleteFileByPath(videoInfo.getItemDataPath());
            }
            if (!TextUtils.isEmpty(videoInfo.getVideoThumbnail())) {
                FileUtils.deleteFileByPath(videoInfo.getVideoThumbnail());
            }
        } else {
            deleteMediaRecord(context, videoInfo.getVideoPath());
            FileUtils.deleteFileByPath(videoInfo.getVideoPath());
        }
    }


    /**
     * Does nothing when context is null. String.valueOf turns a null path into the text "null", so
     * the delete then matches no normal row.
     */
    private static void deleteMediaRecord(Context context, String videoPath) {
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + " is ?", new String[]{String.valueOf(videoPath)});
        }
    }

    /**
     * Converts the VideoItem, inserts the MediaStore row first and then the database row.
     * Exceptions from either insert reach the caller through the throws Exception declaration.
     */
    public static void saveVideoItem(Activity activity, VideoItem videoItem) throws Exception {
        VideoInfo videoInfo = VideoInfo.createFromVideoItem(videoItem);
        insertMediaRecord(activity, videoInfo);
        DBHelperFactory.VIDEO_INFO_HELPER.getDb().insert(videoInfo);
    }

    public static void insertMediaRecord(Activity activity, VideoInfo videoItem) {
        ContentResolver contentResolver = activity.getContentResolver();
        ContentValues values = buildContentValues(videoItem);
        contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Builds the MediaStore columns for a new app video. The size is read from the file at call
     * time, so a missing file gives 0 because File.length returns 0 for it.
     */
    public static ContentValues buildContentValues(VideoInfo videoItem) {
        ContentValues values = new ContentValues();
        File videoFile = new File(videoItem.getVideoPath());
        // The title is written only when a thumbnail path exists. Without it, the column is left
        // for the provider to fill.
        if (!TextUtils.isEmpty(videoItem.getVideoThumbnail())) {
            values.put("title", "videoThumnailPath_" + videoItem.getVideoThumbnail());//视频缩略图路径作为标题
        }
        values.put("mime_type", "video/mp4");
        values.put("duration", videoItem.getVideoDuration());
        // datetaken is in milliseconds; date_modified and date_added are in seconds.
        values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
        values.put("date_modified", Long.valueOf(System.currentTimeMillis() / 1000L));
        values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000L));
        values.put("_data", videoFile.getAbsolutePath());
        // Records the file length at insert time, so the video must be fully written before this
        // is called for the size to be right.
        values.put("_size", Long.valueOf(videoFile.length()));
        // If reading the dimensions throws, both are stored as 0 so the insert still has width and
        // height values.
        try {
            values.put("width", Integer.valueOf(videoItem.getVideoWidth()));
            values.put("height", Integer.valueOf(videoItem.getVideoHeight()));
        } catch (Exception e) {
            values.put("width", Integer.valueOf(0));
            values.put("height", Integer.valueOf(0));
        }
        return values;
    }

    public static final String SCAN_DIR_ACTION =
            "android.intent.action.MEDIA_SCANNER_SCAN_DIR";
}
