/*
 * Holds a position, set at construction, and a type that is set only later through setType and
 * limited by lint to TYPE_FIRST or TYPE_SECOND.
 */
package com.talvetra.honeyapp.clip;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PositionTypeEvent extends BaseEvent {

    private int position;
    /**
     * Without a setType call the type stays at 0, which equals TYPE_FIRST.
     */
    private int type;

    public PositionTypeEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(@PositionTypeDef int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @IntDef({
            TYPE_FIRST,
            TYPE_SECOND
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface PositionTypeDef {
    }

    public final static int TYPE_FIRST = 0;
    public final static int TYPE_SECOND = 1;
}
