/*
 * Estimates a video's length from its file size and the bitrate in the file's metadata, returning
 * 0 on any failure.
 */
package com.talvetra.honeyapp.kit;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

public class VideoDurationReader {
    public static long getVideoDuration(String filePath) {
        long timeInMillisec=0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            if (filePath == null) {
            } else {
                mmr.setDataSource(filePath);
                File file = new File(filePath);
                long length = file.length();
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                long bitrate = Long.parseLong(duration);
                // The file size in bytes times 8 gives bits, and dividing by the bitrate in bits
                // per second gives whole seconds: 2,000,000 bytes at 800,000 bps gives 20. A
                // missing bitrate or a bitrate of 0 throws, and the method returns 0.
                timeInMillisec = length * 8 / bitrate;
            }
        } catch (Exception e) {
        } finally {
            try {
                mmr.release();
            } catch (IOException ignored) {
                // release() declares IOException from API 29 on
            }
        }
        return timeInMillisec;
    }
}
