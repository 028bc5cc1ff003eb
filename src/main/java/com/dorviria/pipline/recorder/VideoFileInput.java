package com.dorviria.pipline.recorder;

import android.content.Context;

/** The camera's recorder into a video file, whose path is set before recording. */
public class VideoFileInput extends MediaRecorderFilter {
    public VideoFileInput(Context context) {
        super(context, null, null);
    }

    public void setVideoPath(String path) {
        filePath = path;
    }

    public String getVideoPath() {
        return filePath;
    }
}
