/*
 * Event that carries a music file path, a clip style bean and an int type, which lint restricts to
 * the three ClipMarker constants.
 */
package com.talvetra.honeyapp.clip;

import android.support.annotation.IntDef;

import com.talvetra.honeyapp.api.beans.ClipStyleManiFestBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MusicClip extends BaseEvent {

    String musicPath;
    ClipStyleManiFestBean clipStyle;

    /**
     * The constructor takes a plain int with no ClipMarker check, so any value can reach this
     * field through it.
     */
    @ClipMarker
    int type;

    public MusicClip(String musicPath, ClipStyleManiFestBean clipStyle, int type) {
        this.musicPath = musicPath;
        this.clipStyle = clipStyle;
        this.type = type;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public ClipStyleManiFestBean getClipStyle() {
        return clipStyle;
    }

    public void setClipStyle(ClipStyleManiFestBean clipStyle) {
        this.clipStyle = clipStyle;
    }

    public void setType(@ClipMarker int type) {
        this.type = type;
    }

    @ClipMarker
    public int getType() {
        return type;
    }

    /**
     * Source retention means lint checks the constants at compile time and nothing is kept for run
     * time.
     */
    @IntDef({TYPE_DEFAULT, TYPE_ALTERNATE, TYPE_EXTENDED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClipMarker {
    }

    /**
     * music type
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ALTERNATE = 1;
    public static final int TYPE_EXTENDED = 2;

}
