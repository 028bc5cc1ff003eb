/*
 * Describes a change to one VideoClip: a type from the StateDef constants plus prepare,
 * changedTime and selected flags that all start false. The two-argument constructor delegates with
 * prepare set to false, and the other two flags change only through their setters.
 */
package com.talvetra.honeyapp.clip;

import android.support.annotation.IntDef;

import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TimelineEvent extends BaseEvent {

    private VideoClip model;
    private int type;
    private boolean changedTime = false;
    private boolean selected = false;

    public TimelineEvent(int type, VideoClip model, boolean prepare) {
        this.model = model;
        this.type = type;
        this.prepare = prepare;
    }

    public TimelineEvent(int type, VideoClip model) {
        this(type, model, false);
    }

    /**
     * Declared after the constructors, yet its false initializer runs before the three-argument
     * constructor body, so the prepare value passed in is the one that stays.
     */
    private boolean prepare = false;

    public boolean getPrepare() {
        return prepare;
    }

    public void setPrepare(boolean prepare) {
        this.prepare = prepare;
    }

    public VideoClip getModel() {
        return model;
    }

    public void setModel(VideoClip model) {
        this.model = model;
    }

    public int getType() {
        return type;
    }

    public void setType(@StateDef int type) {
        this.type = type;
    }

    /**
     * The allowed values are 1, 2, 3 and 5; lint checks only setType against them, since the
     * constructors take any int.
     */
    @IntDef(value = {
            TYPE_FIRST,
            TYPE_SECOND,
            TYPE_THIRD, TYPE_FIFTH
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateDef {
    }

    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;
    public static final int TYPE_FIFTH = 5;

    public boolean getChangedTime() {
        return changedTime;
    }

    public void setChangedTime(boolean changedTime) {
        this.changedTime = changedTime;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }
}
