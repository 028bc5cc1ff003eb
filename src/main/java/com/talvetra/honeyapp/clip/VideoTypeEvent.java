/*
 * Pairs a type int, for which TYPE_FIRST 1 and TYPE_SECOND 2 are defined, with a video id; the
 * type comes first in the constructor.
 */
package com.talvetra.honeyapp.clip;

public class VideoTypeEvent extends BaseEvent {
    public final static int TYPE_FIRST = 1;
    public final static int TYPE_SECOND = 2;
    int type;
    String videoId;

    public VideoTypeEvent(int type, String videoId) {
        this.type = type;
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getType() {
        return type;
    }

}
