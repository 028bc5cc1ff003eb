/*
 * Wraps a GenerateVideoEntity reference; the setter can swap it after construction, and receivers
 * see the same object the sender holds.
 */
package com.talvetra.honeyapp.clip;

import com.talvetra.honeyapp.api.beans.GenerateVideoEntity;

public class GenerateVideoEvent extends BaseEvent {

    private GenerateVideoEntity videoEntity;

    public GenerateVideoEvent(GenerateVideoEntity videoEntity) {
        this.videoEntity = videoEntity;
    }

    public GenerateVideoEntity getVideoEntity() {
        return videoEntity;
    }

    public void setVideoEntity(GenerateVideoEntity videoEntity) {
        this.videoEntity = videoEntity;
    }
}
