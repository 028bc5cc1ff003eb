/*
 * Has only the default constructor: remove starts false and videoPath null until the setters fill
 * them.
 */
package com.talvetra.honeyapp.clip;

public class VideoRemoveEvent extends BaseEvent {
    private boolean remove = false;
    private String videoPath;

    public boolean getRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

}
