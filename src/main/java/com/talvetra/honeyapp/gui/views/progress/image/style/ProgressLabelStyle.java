/*
 * Mutable settings holder for a progress label: alignment, text size, whether a percent sign is
 * shown, the label text and its color.
 */
package com.talvetra.honeyapp.gui.views.progress.image.style;

import android.graphics.Color;
import android.graphics.Paint;

public class ProgressLabelStyle {

    private Paint.Align align;
    private float textSize;
    private boolean percentSign;
    /**
     * Neither constructor changes these defaults: the text starts as "%" and the color as opaque
     * black.
     */
    private String text = "%";
    private int textColor = Color.BLACK;

    /**
     * Leaves align null, textSize 0 and percentSign false until the setters run.
     */
    public ProgressLabelStyle() {
    }

    public ProgressLabelStyle(Paint.Align align, float textSize, boolean percentSign) {
        this.align = align;
        this.textSize = textSize;
        this.percentSign = percentSign;
    }

    public Paint.Align getAlign() {
        return align;
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public boolean getPercentSign() {
        return percentSign;
    }

    public void setPercentSign(boolean percentSign) {
        this.percentSign = percentSign;
    }

    public String getText() {
        return text;
    }

    public void setText(String customText) {
        text = customText;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
