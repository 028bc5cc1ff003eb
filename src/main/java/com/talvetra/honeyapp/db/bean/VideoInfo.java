/*
 * Describes one video file: its path, size, duration, timestamps, thumbnail path and stored pixel
 * size plus rotation, kept as a VideoInfo table through DBColumn-annotated fields. Instances come
 * from three factories: one reads metadata straight from the file, one looks up a stored row by
 * path and falls back to VideoScanner, and one copies a draft VideoItem. The width and height
 * getters reload size and rotation from the file through one static MediaMetadataRetriever when
 * either stored dimension is not positive, then swap the two for quarter-turn rotations.
 * setVideoPath also recomputes isHoneyVideo from whether the path lies under
 * StorageDirs.getVideosPath().
 */
package com.talvetra.honeyapp.db.bean;

import android.app.Activity;
import android.media.MediaMetadataRetriever;

import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.db.DBColumn;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.db.DBTable;
import com.talvetra.honeyapp.exception.ApiException;
import com.talvetra.honeyapp.exception.AppException;
import com.talvetra.honeyapp.media.VideoScanner;
import com.dorviria.hanimedia.draft.VideoItem;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 该类对应数据库中的一张表(VideoInfo)
 * <p/>
 * 视频信息封装
 */
@DBTable(tableColumnCount = 30, tableName = "VideoInfo", userJson = true)
public class VideoInfo implements Serializable {

    public static final int MIN_VIDEO_SIZE = 700;
    public static final int MIN_FRAME_RATE_THRESHOLD = 10;
    public static final int MAX_FRAME_RATE_THRESHOLD = 40;

    /**
     * 文件指定旋转方向（0、90、180、270）
     */
    @DBColumn(type = DBColumn.Type.INTEGER)
    private int rotation;
    /**
     * 视频绝对路径
     */
    @DBColumn(type = DBColumn.Type.TEXT)
    private String videoPath;
    /**
     * 文件添加时间
     */
    @DBColumn(type = DBColumn.Type.DATE)
    private long videoDateAdded;
    /**
     * 文件修改时间
     */
    @DBColumn(type = DBColumn.Type.DATE)
    private long videoDateModified;
    /**
     * 文件本地生成的预览图片的路径
     */
    @DBColumn(type = DBColumn.Type.TEXT)
    private String videoThumbnail;
    /**
     * 当前视频时长
     */
    @DBColumn(type = DBColumn.Type.LONG)
    private long videoDuration;
    /**
     * 当前视频宽高（未考虑旋转）
     */
    @DBColumn(type = DBColumn.Type.INTEGER)
    private int videoWidth;
    /**
     * Raw height paired with videoWidth; the getters treat either one being zero or negative as
     * unknown and reload both from the file.
     */
    @DBColumn(type = DBColumn.Type.INTEGER)
    private int videoHeight;
    /**
     * 是否是Honey的视频
     */
    @DBColumn(type = DBColumn.Type.INTEGER)
    private int isHoneyVideo = 1;

    /**
     * 视频文件大小
     */
    @DBColumn(type = DBColumn.Type.LONG)
    private long videoSize;

    /**
     * Filled only by createFromVideoItem from VideoItem.getId; the other factories leave it at 0.
     */
    @DBColumn(type = DBColumn.Type.LONG)
    private long id;


    /**
     * Not annotated as a column, so selection state is kept on the object only and is not part of
     * the table.
     */
    private boolean isSelected;

    /**
     * Copied from VideoItem.getLookupIndex in createFromVideoItem; nothing else here sets it.
     */
    @DBColumn(type = DBColumn.Type.INTEGER)
    private int lookUpIndex;

    /**
     * Exposed under the names getItemDataPath and setItemDataPath; createFromVideoItem fills it
     * from VideoItem.getTrackerPath.
     */
    @DBColumn(type = DBColumn.Type.TEXT)
    private String trackerPath;

    /**
     * Created lazily by the first dimension getter that needs it and then reused by every
     * VideoInfo, each use pointing it at that video's path.
     */
    private static MediaMetadataRetriever metadataRetriever;

    /**
     * Builds a VideoInfo purely from the file's metadata and stamps both added and modified time
     * with the current clock. If any metadata string is missing, parseInt throws and the exception
     * reaches the caller; the finally block releases this local retriever either way.
     */
    public static VideoInfo createCustomVideoFromVideoPath(String path) throws Exception {
        File file = new File(path);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
        mmr.setDataSource(path);
        String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // File.length gives 0 for a missing file instead of throwing, so size alone does not prove
        // the file exists.
        long size = file.length();
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setRotation(Integer.parseInt(rotation));
        videoInfo.setVideoWidth(Integer.parseInt(width));
        videoInfo.setVideoHeight(Integer.parseInt(height));
        videoInfo.setVideoDuration(Long.parseLong(duration));
        videoInfo.setVideoDateAdded(System.currentTimeMillis());
        videoInfo.setVideoDateModified(System.currentTimeMillis());
        videoInfo.setVideoSize(size);
        // Runs after the other setters and sets isHoneyVideo from the path prefix, replacing the
        // field's default of 1.
        videoInfo.setVideoPath(path);
        return videoInfo;
        } finally {
            mmr.release();
        }
    }


    /**
     * Prefers a stored row whose videoPath equals path, taking the first when several match. Only
     * when the query returns null or an empty list does it ask VideoScanner, whose result is
     * returned unchanged.
     */
    public static VideoInfo createHoneyVideoFromVideoPath(Activity activity, String path) {
        VideoInfo video = null;
        List<VideoInfo> infos = DBHelperFactory.VIDEO_INFO_HELPER.getDb().findByCondition("videoPath =?", path);
        if (infos != null && !infos.isEmpty()) {
            video = infos.get(0);
        }
        if (video == null) {
            video = VideoScanner.findVideoByPath(activity, path);
        }
        return video;
    }


    /**
     * 根据源数据动态获取当前视频旋转宽度
     *
     * @throws AppException
     */
    public int getVideoWidth() throws AppException {
        // If either stored dimension is not positive, width, height and rotation are first
        // reloaded from the file and stored, so later calls skip the file read until a dimension
        // is reset.
        try {
            if (videoHeight <= 0 || videoWidth <= 0) {
                if (metadataRetriever == null) {
                    metadataRetriever = new MediaMetadataRetriever();
                }
                // Needs a usable video path; any failure here or in the parsing below is rethrown
                // as ApiException with the original as its cause.
                metadataRetriever.setDataSource(getVideoPath());
                String width = metadataRetriever.extractMetadata(MediaMetadataRetriever
                        .METADATA_KEY_VIDEO_WIDTH);
                String height = metadataRetriever.extractMetadata(MediaMetadataRetriever
                        .METADATA_KEY_VIDEO_HEIGHT);
                String _rotation = metadataRetriever.extractMetadata(MediaMetadataRetriever
                        .METADATA_KEY_VIDEO_ROTATION);
                // A missing rotation string makes valueOf throw, which lands in the catch below
                // like any other failure.
                int rotation = Integer.valueOf(_rotation);
                int _width = Integer.parseInt(width);
                int _height = Integer.parseInt(height);
                setRotation(rotation);
                setVideoWidth(_width);
                setVideoHeight(_height);
            }
            int width = videoWidth;
            int height = videoHeight;
            // Swaps only when the rotation is an odd multiple of 90: with rotation 90 and stored
            // 1920x1080 the width returned is 1080; with 0 or 180 it stays 1920; a value such as
            // 45 fails the % 90 test and is left unswapped.
            if (getRotation() % 180 != 0 && getRotation() % 90 == 0) {
                int tmp = width;
                width = height;
                height = tmp;
            }
            return width;
        } catch (Exception e) {
            throw new ApiException("getVideoWidth fail", e);
        }

    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    /**
     * 根据源数据动态获取当前视频旋转高度
     *
     * @throws AppException
     */
    public int getVideoHeight() throws AppException {
        // Follows the same steps as getVideoWidth and shares its reload, so whichever getter runs
        // first fills the stored size for both; with rotation 270 and stored 1920x1080 this
        // returns 1920.
        try {
            if (videoHeight <= 0 || videoWidth <= 0) {
                if (metadataRetriever == null) {
                    metadataRetriever = new MediaMetadataRetriever();
                }
                metadataRetriever.setDataSource(getVideoPath());
                String width = metadataRetriever.extractMetadata(MediaMetadataRetriever
                        .METADATA_KEY_VIDEO_WIDTH);
                String height = metadataRetriever.extractMetadata(MediaMetadataRetriever
                        .METADATA_KEY_VIDEO_HEIGHT);
                String _rotation = metadataRetriever.extractMetadata(MediaMetadataRetriever
                        .METADATA_KEY_VIDEO_ROTATION);
                int rotation = Integer.valueOf(_rotation);
                int _width = Integer.parseInt(width);
                int _height = Integer.parseInt(height);
                setRotation(rotation);
                setVideoWidth(_width);
                setVideoHeight(_height);
            }
            int width = videoWidth;
            int height = videoHeight;
            if (getRotation() % 180 != 0 && getRotation() % 90 == 0) {
                int tmp = width;
                width = height;
                height = tmp;
            }
            return height;
        } catch (Exception e) {
            throw new ApiException("getVideoHeight fail", e);
        }
    }


    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        // Calls startsWith on the new value, so a null path throws NullPointerException; a path
        // under StorageDirs.getVideosPath() sets the flag to 1 and any other path sets it to 0.
        if (this.videoPath.startsWith(StorageDirs.getVideosPath())) {
            isHoneyVideo = 1;
        } else {
            isHoneyVideo = 0;
        }
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }


    public long getVideoDateAdded() {
        return videoDateAdded;
    }

    public void setVideoDateAdded(long videoDateAdded) {
        this.videoDateAdded = videoDateAdded;
    }

    public long getVideoDateModified() {
        return videoDateModified;
    }

    public void setVideoDateModified(long videoDateModified) {
        this.videoDateModified = videoDateModified;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public int getIsHoneyVideo() {
        return isHoneyVideo;
    }

    public boolean isHoneyVideo() {
        // Any positive value counts as true, so 0 and negative values read as false.
        return (getIsHoneyVideo() > 0);
    }

    public void setIsHoneyVideo(int isHoneyVideo) {
        this.isHoneyVideo = isHoneyVideo;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getLookUpIndex() {
        return lookUpIndex;
    }

    public void setLookUpIndex(int lookUpIndex) {
        this.lookUpIndex = lookUpIndex;
    }

    public String getItemDataPath() {
        return trackerPath;
    }

    public void setItemDataPath(String itemDataPath) {
        this.trackerPath = itemDataPath;
    }

    /**
     * Copies a draft VideoItem field by field, using its creation time as both added and modified
     * time.
     */
    public static VideoInfo createFromVideoItem(VideoItem videoItem) {
        VideoInfo videoInfo = new VideoInfo();
        // Dimensions are copied as given; if either is zero, the dimension getters later reload
        // both from the file.
        videoInfo.setVideoHeight(videoItem.getVideoHeight());
        videoInfo.setVideoWidth(videoItem.getVideoWidth());
        videoInfo.setId(videoItem.getId());
        // setVideoPath runs later and recomputes the flag from the path, so this 1 survives only
        // for paths under the videos directory.
        videoInfo.setIsHoneyVideo(1);
        videoInfo.setLookUpIndex(videoItem.getLookupIndex());
        videoInfo.setRotation(videoItem.getRotation());
        videoInfo.setVideoDateAdded(videoItem.getCreateTime());
        videoInfo.setVideoDateModified(videoItem.getCreateTime());
        videoInfo.setVideoDuration(videoItem.getDuration());
        videoInfo.setVideoPath(videoItem.getVideoPath());
        videoInfo.setVideoThumbnail(videoItem.getThumPath());
        videoInfo.setItemDataPath(videoItem.getTrackerPath());
        // Size is read from the file on disk rather than from the item; a missing file yields 0.
        File file = new File(videoItem.getVideoPath());
        long size = file.length();
        videoInfo.setVideoSize(size);
        return videoInfo;
    }

}
