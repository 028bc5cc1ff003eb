/*
 * Describes one speed effect on the timeline. The type given to the constructor picks its color,
 * label text and speed through applyStyle, and getScaledDuration multiplies the base duration by
 * that speed. The GL filter is transient, so only the plain values survive serialization.
 */
package com.talvetra.honeyapp.gui.views.edit.model;

import android.graphics.Color;
import android.support.annotation.IntDef;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 卡点内容元素，用于控制一个卡点的整体信息
 */

public class TextEffect implements Serializable {

    /**
     * Type codes 1 to 7. The two Sx types are blue with speeds 2 and 4, the two Fx types are red
     * with speeds 0.5 and 0.25, and the last three are black with speed 1.
     */
    public static final int TYPE_SX2_BLUE = 1;
    public static final int TYPE_SX4_BLUE = 2;
    public static final int TYPE_FX2_RED = 3;
    public static final int TYPE_FX4_RED = 4;
    public static final int TYPE_EMPTY = 5;
    public static final int TYPE_S = 6;
    public static final int TYPE_B = 7;

    public static final String STYLE_SX2 = "Sx2";
    public static final String STYLE_SX4 = "Sx4";
    public static final String STYLE_FX2 = "Fx2";
    public static final String STYLE_FX4 = "Fx4";
    public static final String STYLE_EMPTY = "空";
    public static final String STYLE_S = "S";
    public static final String STYLE_B = "B";

    /**
     * Source-only retention, so only lint checks these values; at run time any int is accepted.
     */
    @IntDef({
            TYPE_SX2_BLUE,
            TYPE_SX4_BLUE,
            TYPE_FX2_RED,
            TYPE_FX4_RED,
            TYPE_EMPTY,
            TYPE_S,
            TYPE_B
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface TextEffectType {
    }

    int color;
    @TextEffectType
    int type = TYPE_FX2_RED;

    public String tag;

    String text = STYLE_FX2;
    /**
     * Unit of milliseconds, going by the comment on the start time; getScaledDuration multiplies
     * this value.
     */
    int baseDuration = 2000;//基准时间
    int startDuration;//开始时间
    float speed;
    float progress;
    /**
     * After deserialization this is null and has to be set again through setFilter.
     */
    transient project.android.imageprocessing.filter.BasicFilter filter; // GL state, not saved with a draft
    public String name;
    public long timestamp;

    public TextEffect(int type) {
        this.type = type;
        applyStyle(type);
    }

    /**
     * 获取应用加减速后的真实时长
     */
    public int getScaledDuration() {
        // Only the four Sx/Fx types scale, with the result truncated: TYPE_SX2_BLUE with base 2000
        // gives 4000, and TYPE_FX4_RED gives 500. Every other type returns the base unchanged,
        // even after setSpeed.
        if (type == TYPE_SX2_BLUE || type == TYPE_SX4_BLUE || type == TYPE_FX2_RED || type == TYPE_FX4_RED) {
            return (int) (baseDuration * speed);
        } else {
            return baseDuration;
        }
    }

    private void applyStyle(int type) {
        switch (type) {
            case TYPE_SX2_BLUE:
                color = Color.BLUE;
                text = STYLE_SX2;
                speed = 2f;
                break;
            case TYPE_SX4_BLUE:
                color = Color.BLUE;
                text = STYLE_SX4;
                speed = 4f;
                break;
            case TYPE_FX2_RED:
                color = Color.RED;
                text = STYLE_FX2;
                speed = 0.5f;
                break;
            case TYPE_FX4_RED:
                color = Color.RED;
                text = STYLE_FX4;
                speed = 0.25f;
                break;
            case TYPE_EMPTY:
                color = Color.BLACK;
                text = STYLE_EMPTY;
                speed = 1f;
                break;
            case TYPE_S:
                color = Color.BLACK;
                text = STYLE_S;
                speed = 1f;
                break;
            case TYPE_B:
                color = Color.BLACK;
                text = STYLE_B;
                speed = 1f;
                break;
            // An unknown type gets the red Fx2 look, but speed keeps its field default of 0f, so
            // getSpeed returns 0. getScaledDuration still returns the base for such a type.
            default:
                color = Color.RED;
                text = STYLE_FX2;
                break;

        }
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public int getBaseDuration() {
        return baseDuration;
    }

    public void setBaseDuration(int baseDuration) {
        this.baseDuration = baseDuration;
    }

    public int getType() {
        return type;
    }

    /**
     * applyStyle is not run again, so color, text and speed keep the old type's values, while
     * getScaledDuration now checks the new type.
     */
    public void setType(int type) {
        this.type = type;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public int getStartDuration() {
        return startDuration;
    }

    public void setStartDuration(int startDuration) {
        this.startDuration = startDuration;
    }

    public project.android.imageprocessing.filter.BasicFilter getFilter() {
        return filter;
    }

    public void setFilter(project.android.imageprocessing.filter.BasicFilter filter) {
        this.filter = filter;
    }
}
