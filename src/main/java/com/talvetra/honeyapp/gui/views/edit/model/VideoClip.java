/*
 * Describes one clip on the edit timeline. The constructor takes the path from a VideoInfo and
 * reads the file's metadata once to fill duration, rotation and orientation. The trim window is
 * cutStartTime plus cutDuration, and it starts as the whole clip. Speed scales the trimmed length
 * in getScaledCutDuration, and setCutDuration refuses trims whose length after speed would drop
 * under 1000. Nested classes hold the clip's voice subtitle lines and typed text.
 */
package com.talvetra.honeyapp.gui.views.edit.model;

import android.media.MediaMetadataRetriever;
import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.talvetra.honeyapp.db.bean.VideoInfo;

import java.io.IOException;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * 视频编辑界面用，记录一段视频各种信息的model
 * <p>
 */
public class VideoClip implements Serializable {

    /**
     * Source-only, so only lint checks the two clip types.
     */
    @IntDef({
            TYPE_IMAGE,
            TYPE_VIDEO
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClipType {
    }

    public static final int TYPE_VIDEO = 0x1;
    public static final int TYPE_IMAGE = 0x2;


    /**
     * 操作序号
     */
    int transactionIndex = 0;
    VideoInfo videoInfo;
    String videoPath;
    @ClipType
    int type = TYPE_VIDEO;
    long duration;
    long cutDuration;
    long cutStartTime;
    boolean deleted = false;
    boolean edited = false;
    float speed = 1f;//1.0为正常速度
    float rotation;
    boolean landscape = false;//是否横屏视频
    /**
     * Stays -1 until setControllerIndex is called.
     */
    int controllerIndex = -1;
    private long editTime;
    public String label;
    public String subtitle;
    SubtitleText normalText;
    SubtitleText fragText;
    VoiceSubtitle voiceSubtitle;

    public VideoClip(VideoInfo videoInfo, @ClipType int type) {
        this.videoInfo = videoInfo;
        // Copied once; a later setVideoPath changes only this field, not the VideoInfo.
        this.videoPath = videoInfo.getVideoPath();
        this.type = type;
        // Opens the file synchronously on the constructing thread.
        parseMetadata();
    }

    /**
     * If setDataSource throws, the finally block still releases the retriever and the exception
     * leaves the constructor.
     */
    private void parseMetadata() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String sduration, sRotation, sWidth, sHeight;
        try {
            mmr.setDataSource(videoPath);
            sduration = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            sRotation = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            sWidth = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            sHeight = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } finally {
            try {
                // release() declares IOException, which this catch satisfies.
                mmr.release();
            } catch (IOException e) {
                // nothing more to release
            }
        }

        // A missing key leaves the defaults (rotation 0, duration 0); a non-numeric value throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(sRotation)) {
            rotation = Float.valueOf(sRotation);
        }
        if (!TextUtils.isEmpty(sduration)) {
            duration = Long.valueOf(sduration);
        }
        // Resets the trim window to the whole clip: start 0 and length equal to duration.
        cutDuration = duration;
        cutStartTime = 0;
        int w = 0, h = 0;
        if (!TextUtils.isEmpty(sWidth)) {
            w = Integer.valueOf(sWidth);
        }
        if (!TextUtils.isEmpty(sHeight)) {
            h = Integer.valueOf(sHeight);
        }

        // For 90 or 270 degrees the sides are swapped, so 1920x1080 rotated by 90 becomes
        // 1080x1920 and is not landscape. A square clip is never landscape.
        if (rotation % 180 != 0 && rotation % 90 == 0) {
            int temp = w;
            w = h;
            h = temp;
        }
        landscape = w > h;
    }

    public void resetSpeed() {
        this.speed = 1f;
    }

    @Override
    public int hashCode() {
        // Hashes the path alone and throws if it is null; equals is not overridden, so two clips
        // are equal only when they are the same object.
        return videoPath.hashCode();
    }

    public int getControllerIndex() {
        return controllerIndex;
    }

    public void setControllerIndex(int controllerIndex) {
        this.controllerIndex = controllerIndex;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edit) {
        this.edited = edit;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean delete) {
        this.deleted = delete;
    }

    public long getCutDuration() {
        return cutDuration;
    }

    public long getCutDurationValue() {
        return cutDuration;
    }

    /**
     * A rejected value is dropped silently. At speed 0.5 the minimum is 2000, since 1999 * 0.5 =
     * 999.5; at speed 2 the minimum is 500. No upper bound against duration is checked.
     */
    public void setCutDuration(long cutDuration) {
        // 加速后的时长不能短于1000毫秒
        if (cutDuration * speed < 1000f) {
            return;
        }

        this.cutDuration = cutDuration;
    }

    public long getCutStartTime() {
        return cutStartTime;
    }

    /**
     * Negative values are ignored and the old start is kept; no check against duration.
     */
    public void setCutStartTime(long cutStartTime) {
        if (cutStartTime >= 0) {
            this.cutStartTime = cutStartTime;
        }
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String url) {
        this.videoPath = url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @ClipType
    public int getType() {
        return type;
    }

    /**
     * 获取加了速之后的长度
     */
    public int getScaledCutDuration() {
        // Rounds to the nearest int: 3000 * 0.5 gives 1500, and 1001 * 1.5 = 1501.5 gives 1502.
        return Math.round(cutDuration * speed);
    }

    public void setType(@ClipType int type) {
        this.type = type;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setEditTime(long time) {
        this.editTime = time;
    }

    public long getEditTime() {
        return editTime;
    }

    public SubtitleText getFragText() {
        return fragText;
    }

    public void setFragText(SubtitleText fragTextEntity) {
        this.fragText = fragTextEntity;
    }

    public SubtitleText getNormalText() {
        return normalText;
    }

    public void setNormalText(SubtitleText normalTextEntity) {
        this.normalText = normalTextEntity;
    }

    public VoiceSubtitle getVoiceSubtitle() {
        return voiceSubtitle;
    }

    public void setVoiceSubtitle(VoiceSubtitle textEntity) {
        this.voiceSubtitle = textEntity;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean land) {
        this.landscape = land;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        // The 1000 minimum is not checked again here, so after a speed change getScaledCutDuration
        // can come out under 1000.
        this.speed = speed;
    }


    public void setTransactionIndex(int transactionIndex) {
        this.transactionIndex = transactionIndex;
    }

    public int getTransactionIndex() {
        return transactionIndex;
    }

    /**
     * Same as getCutDuration, the trimmed length before speed is applied.
     */
    public long getTrimmedDuration() {
        return getCutDuration();
    }

    /**
     * The clip's speech subtitle lines, with a flag for whether they have been set up and a font
     * shared by all the lines.
     */
    public static class VoiceSubtitle implements Serializable {

        //语音片段列表
        ArrayList<VoiceItem> voiceList = new ArrayList<>();
        boolean initialized = false;
        int fontType;//字体类型
        boolean autoShowVoice;

        public boolean isInitialized() {
            return initialized;
        }

        public void setInitialized(boolean init) {
            this.initialized = init;
        }

        public ArrayList<VoiceItem> getVoiceList() {
            return voiceList;
        }

        public int getFontType() {
            return fontType;
        }

        public void setFontType(int fontType) {
            this.fontType = fontType;
        }

        public void setVoiceList(ArrayList<VoiceItem> voiceList) {
            this.voiceList = voiceList;
        }

        public boolean isAutoShowVoice() {
            return autoShowVoice;
        }

        public void setAutoShowVoice(boolean autoShowVoice) {
            this.autoShowVoice = autoShowVoice;
        }

        public static class VoiceItem implements Serializable {
            String content;
            int startTime;//开始时间
            int endTime;//结束时间

            /**
             * Writes into this item rather than a new one, and returns this for chaining.
             */
            public VoiceItem copyFrom(VoiceItem item){
                return copyWithOffset(item, 0);
            }

            /**
             * Moves both ends by the offset: 500 to 1200 with offset 3000 becomes 3500 to 4200.
             * The content string is shared, not copied.
             */
            public VoiceItem copyWithOffset(VoiceItem item, int offsetTime){
                this.startTime = item.getStartTime() + offsetTime;
                this.endTime = item.getEndTime() + offsetTime;
                this.content = item.getContent();
                return this;
            }

            public int getStartTime() {
                return startTime;
            }

            public void setStartTime(int timeLine) {
                this.startTime = timeLine;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public int getEndTime() {
                return endTime;
            }

            public void setEndTime(int endTimeLine) {
                this.endTime = endTimeLine;
            }
        }
    }

    /**
     * 对应一个输入的文字片段
     */
    public static class SubtitleText implements Serializable {
        String content;
        int fontType;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getFontType() {
            return fontType;
        }

        public void setFontType(int fontType) {
            this.fontType = fontType;
        }

    }
}
