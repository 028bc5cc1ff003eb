/*
 * Bundles a VideoInfo with a Rect and a Bitmap, given to the constructor in that order and
 * replaceable through setters. The Bitmap is passed by reference, so a receiver holds the same
 * bitmap object as the sender, and changes on either side affect both.
 */
package com.talvetra.honeyapp.clip;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.talvetra.honeyapp.db.bean.VideoInfo;

public class VideoFrameEvent extends BaseEvent {

    private Rect rect;

    private Bitmap bitmap;
    private VideoInfo videoInfo;

    public VideoFrameEvent(VideoInfo videoInfo, Rect rect, Bitmap bitmap) {
        this.videoInfo = videoInfo;
        this.rect = rect;
        this.bitmap = bitmap;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
