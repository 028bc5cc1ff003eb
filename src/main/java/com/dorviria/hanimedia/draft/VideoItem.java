/*
 * Describes one recorded video draft: its media and data file paths, size, rotation, timing, and a
 * TrackerInfo holding per-time tracker data. All draft files live in video, image and data
 * subfolders of the static folderPath and are named by the draft id. The generate methods and
 * clear therefore derive the same paths from id. generateVideoItem stamps the id and creation
 * time, while clear and clearFolder delete the derived files.
 */
package com.dorviria.hanimedia.draft;

import android.content.Context;
import android.graphics.Bitmap;

import com.core.glcore.util.FileUtils;
import com.dorviria.hanimedia.draft.Tracker.TrackerInfo;

import java.io.File;
import java.io.Serializable;

public class VideoItem implements Serializable {
    private String videoPath;
    private String thumPath;
    private String trackerPath;
    private String cameraMoveInfo;
    private String objectMoveInfo;
    private long duration, id;
    private TrackerInfo trackerInfo;
    /**
     * Root for all draft files, shared by every VideoItem. It must be set before any path method
     * runs, since new File(null) throws NullPointerException.
     */
    public static String folderPath;
    private int videoWidth;
    private int videoHeight;
    private int rotation;
    private int lookupIndex;
    private long createTime;
    private boolean isCanceld = false;
    /**
     * transient keeps the bitmap out of Java serialization and Gson's default output, so a
     * restored item has no preview until one is set.
     */
    private transient Bitmap mPreviewBitmap;

    public Bitmap getPreviewBitmap() {
        return mPreviewBitmap;
    }

    public void setPreviewBitmap(Bitmap mPreviewBitmap) {
        this.mPreviewBitmap = mPreviewBitmap;
    }

    public int getLookupIndex() {

        return lookupIndex;
    }

    public void setLookupIndex(int lookupIndex) {
        this.lookupIndex = lookupIndex;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;

    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTrackerInfo(TrackerInfo trackerInfo) {
        this.trackerInfo = trackerInfo;
    }


    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }



    public String getTrackerPath() {
        return trackerPath;
    }

    /**
     * Private, so the tracker path is only set through generateTrackerPath.
     */
    private void setTrackerPath(String trackerPath) {
        this.trackerPath = trackerPath;
    }


    public String getObjectMoveInfo() {
        return objectMoveInfo;
    }

    public void setObjectMoveInfo(String objectMoveInfo) {
        this.objectMoveInfo = objectMoveInfo;
    }

    public String getCameraMoveInfo() {
        return cameraMoveInfo;
    }

    public void setCameraMoveInfo(String cameraMoveInfo) {
        this.cameraMoveInfo = cameraMoveInfo;
    }

    /**
     * With folderPath "drafts" and id 42, this creates drafts/data if needed and stores
     * drafts/data/42.json. The image and video methods build .jpg and .mp4 paths the same way.
     */
    public String generateTrackerPath(Context context) {
        if (!new File(getDraftFolder(context, "data")).exists()) {
            new File(getDraftFolder(context, "data")).mkdirs();
        }
        setTrackerPath(getDraftFolder(context, "data") + "/" + id + ".json");
        return getTrackerPath();
    }


    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public String generateImagePath(Context context) {

        if (!new File(getDraftFolder(context, "image")).exists()) {
            new File(getDraftFolder(context, "image")).mkdirs();
        }
        setThumPath(getDraftFolder(context, "image") + "/" + id + ".jpg");
        return getThumPath();
    }

    public String generateVideoPath(Context context) {
        if (!new File(getDraftFolder(context, "video")).exists()) {
            new File(getDraftFolder(context, "video")).mkdirs();
        }
        videoPath = getDraftFolder(context, "video") + "/" + id + ".mp4";
        return videoPath;
    }

    public static String getDraftFolderPath(Context context) {
        return folderPath;
    }


    /**
     * Ignores context. It makes sure the root exists but not the type subfolder, which each
     * generate method creates itself.
     */
    public String getDraftFolder(Context context, String type) {
        String dir = getDraftFolderPath(context);
        File draftFolder = new File(dir);
        if (!draftFolder.exists() || !draftFolder.isDirectory()) {
            draftFolder.mkdirs();
        }
        return dir + "/" + type;
    }

    /**
     * Rebuilds all three paths from id instead of reading the stored ones, so it overwrites those
     * fields and creates the subfolders before deleting through FileUtils.deleteFileByPath.
     */
    public void clear(Context context) {
        FileUtils.deleteFileByPath(generateVideoPath(context));
        FileUtils.deleteFileByPath(generateImagePath(context));
        FileUtils.deleteFileByPath(generateTrackerPath(context));
    }

    /**
     * 视频文件存在但为空时，删除该草稿的文件
     */
    public void clearFolder(Context context) {
        // Needs videoPath to be set, since new File(null) throws. A missing file leaves everything
        // in place, and clear deletes by the id-based paths, not by this one.
        File videoFile = new File(getVideoPath());
        if (videoFile.exists()) {
            if (videoFile.length() == 0) {
                clear(context);
            }
        }
    }

    /**
     * id and createTime each come from a separate clock read. The id names all of the draft's
     * files, so it must differ between drafts.
     */
    public static VideoItem generateVideoItem() {
        VideoItem videoDraft = new VideoItem();
        videoDraft.setId(System.currentTimeMillis());
        videoDraft.setCreateTime(System.currentTimeMillis());


        return videoDraft;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Creates an empty TrackerInfo, so getTrackerInfo is non-null for items built here.
     */
    public VideoItem() {
        trackerInfo = new TrackerInfo();
    }


    public TrackerInfo getTrackerInfo() {
       return trackerInfo;
    }

    public String getThumPath() {
        return thumPath;
    }

    public void setThumPath(String thumPath) {
        this.thumPath = thumPath;
    }

    public boolean isCanceld() {
        return isCanceld;
    }

    public void setCanceld(boolean canceld) {
        isCanceld = canceld;
    }
}
