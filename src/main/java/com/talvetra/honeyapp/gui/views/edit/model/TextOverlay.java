/*
 * Serializable record of a text sticker: its text, font, url, timing, progress and position
 * offsets, plus an id that is random per instance. Its members are plain accessors with no checks.
 */
package com.talvetra.honeyapp.gui.views.edit.model;

import java.io.Serializable;
import java.util.UUID;

/**
 * 记录贴纸文字model
 */

public class TextOverlay implements Serializable {
    /**
     * Default length of 1000, in the same time unit as startTime.
     */
    private int wholeTime = 1000;
    private int startTime; // 开始时间
    private String url;
    private int fontType;
    private String text;
    private float progress;
    /**
     * A fresh UUID for each new instance. Deserialization restores the saved id instead, and
     * setTextId can replace it.
     */
    private String textId = UUID.randomUUID().toString();
    /**
     * Offsets start at 0f, and no range is enforced on them.
     */
    private float offsetX;
    private float offsetY;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setWholeTime(int wholeTime) {
        this.wholeTime = wholeTime;
    }

    public int getWholeTime() {
        return wholeTime;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getProgress() {
        return progress;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public int getFontType() {
        return fontType;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getTextId() {
        return textId;
    }

    public void setTextId(String textId) {
        this.textId = textId;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getOffsetY() {
        return offsetY;
    }
}
