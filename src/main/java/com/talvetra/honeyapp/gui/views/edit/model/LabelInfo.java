/*
 * Serializable holder for a label's url, text and font type, with plain accessors and no checks;
 * the font type is 0 until set.
 */
package com.talvetra.honeyapp.gui.views.edit.model;

import java.io.Serializable;

public class LabelInfo implements Serializable {
    private String url;
    private String text;
    private int fontType;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public int getFontType() {
        return fontType;
    }
}
