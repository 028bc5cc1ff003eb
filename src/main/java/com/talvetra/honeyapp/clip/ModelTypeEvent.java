/*
 * Pairs a TextEffect with an int type chosen from TYPE_FIRST (1) or TYPE_SECOND (2); both can be
 * replaced through setters.
 */
package com.talvetra.honeyapp.clip;

import android.support.annotation.IntDef;

import com.talvetra.honeyapp.gui.views.edit.model.TextEffect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ModelTypeEvent extends BaseEvent {

    private TextEffect model;
    private int type;

    /**
     * The constructor takes the type first and has no ModelTypeDef annotation, so lint checks only
     * setType arguments against the two constants.
     */
    public ModelTypeEvent(int type, TextEffect model) {
        this.model = model;
        this.type = type;
    }

    public TextEffect getModel() {
        return model;
    }

    public void setModel(TextEffect model) {
        this.model = model;
    }

    public int getType() {
        return type;
    }

    public void setType(@ModelTypeDef int type) {
        this.type = type;
    }

    @IntDef(value = {
            TYPE_FIRST,
            TYPE_SECOND
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModelTypeDef {
    }

    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;

}
