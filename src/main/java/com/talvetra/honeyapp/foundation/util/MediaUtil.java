/*
 * Formats media durations as text and pulls still frames out of video files with
 * MediaMetadataRetriever. The two formatters split milliseconds into hour, minute and second
 * fields with integer division and remainders. The frame getters open a retriever, read frames,
 * and release it in a finally block, so native resources are freed even when reading throws.
 */
package com.talvetra.honeyapp.foundation.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import lombok.SneakyThrows;

public class MediaUtil {

    /**
     * Formats the elapsed part, totalTime * percent, with ' after minutes and " after seconds; the
     * hour field appears whenever totalTime is at least one hour. For example, totalTime 3,600,000
     * and percent 0.5 give 1,800,000 ms and "0:30'00"". A zero minute field is left out, and
     * seconds are padded only when zero.
     */
    public static String formatProgressTime(long totalTime, float percent) {
        StringBuilder sb = new StringBuilder();
        final int hourMS = 1000 * 60 * 60;
        final int minMS = 1000 * 60;
        final int secMS = 1000;
        long durationMs = (long) (totalTime * percent);
        if (totalTime / hourMS > 0) {
            long hour = durationMs / hourMS;
            sb.append(hour);
            sb.append(":");
        }
        long currentTime = durationMs % hourMS;
        if (currentTime / minMS > 0) {
            sb.append(currentTime / minMS);
            sb.append("\'");
        }
        currentTime = currentTime % minMS;
        if (currentTime / secMS > 0) {
            sb.append(currentTime / secMS);
            sb.append("\"");
        }else{
            sb.append("00\"");
        }
        return sb.toString();
    }

    public static String formatTime(long millis) {
        StringBuilder sb = new StringBuilder();
        final int hourMS = 1000 * 60 * 60;
        final int minMS = 1000 * 60;
        final int secMS = 1000;

        // Seconds are padded to two digits; minutes are padded only when an hour field is shown.
        // For example, 65,000 ms gives "1:05".
        if (millis / hourMS > 0) {
            long hour = millis / hourMS;
            sb.append(hour);
            sb.append(":");
        }
        long currentTime = millis % hourMS;
        // With an hour shown, minutes are always two digits, so 3,725,000 ms gives "1:02:05";
        // below one hour a zero minute field is dropped, so 5,000 ms gives "05" and 0 gives "00".
        if (millis / hourMS > 0) {
            if (currentTime / minMS < 10) {
                sb.append("0");
            }
            sb.append(currentTime / minMS);
            sb.append(":");
        } else if (currentTime / minMS > 0) {
            sb.append(currentTime / minMS);
            sb.append(":");
        }
        currentTime = currentTime % minMS;
        if (currentTime / secMS > 0) {
            if (String.valueOf(currentTime / secMS).length() < 2) {
                sb.append("0");
            }
            sb.append(currentTime / secMS);
        }else{
            sb.append("00");
        }
        return sb.toString();
    }

    /**
     * 为指定视频创建缩略图
     *
     * @param videoPath 视频的路径
     * @param timeMs    指定时间点的帧
     * @return Bitmap 返回指定的帧图像
     */
    @SneakyThrows
    public static Bitmap getFrameAt(String videoPath, long timeMs) {
        // @SneakyThrows lets checked exceptions from the retriever escape without being declared.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            // timeMs is scaled to microseconds, the unit getFrameAtTime takes; OPTION_CLOSEST asks
            // for the nearest frame even if it is not a key frame. The result may be null if no
            // frame can be decoded.
            Bitmap bitmap = media.getFrameAtTime(timeMs * 1000,
                    MediaMetadataRetriever.OPTION_CLOSEST);
            return bitmap;
        } finally {
            media.release();
        }
    }

    /**
     * 为指定视频按每秒帧数创建帧图像
     * @param videoPath 视频的路径
     * @param startTimeMs 开始帧的时间
     * @param endTimeMs 结束帧的时间
     * @param count 每秒的帧数
     * @return 帧的数组
     */
    @SneakyThrows
    public static Bitmap[] getFrames(String videoPath,long startTimeMs,long endTimeMs,int count) {
        // Returns null, not an empty array, when endTimeMs is before startTimeMs.
        Bitmap[] frameArr = null;
        if (endTimeMs >= startTimeMs) {
            float frameTime = 1000f / count;
            // count is frames per second, so frameTime is the gap in ms. For example, 0 to 2,500
            // ms at count 2 gives frameTime 500, size 5, and frames at 0, 500, 1,000, 1,500 and
            // 2,000 ms. The cast truncates, so the end time itself is not sampled.
            int size = (int) ((endTimeMs - startTimeMs) / frameTime);
            frameArr = new Bitmap[size];
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(videoPath);
                for (int i = 0; i < size; i++) {
                    // No option is passed, so the retriever's default seek mode applies; the
                    // sample time is converted to microseconds.
                    frameArr[i] = media.getFrameAtTime((long) ((startTimeMs + i * frameTime) * 1000f));
                }
            } finally {
                media.release();
            }
        }
        return frameArr;
    }
}
