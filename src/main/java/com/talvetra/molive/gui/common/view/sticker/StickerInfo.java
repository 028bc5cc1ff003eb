/*
 * Serializable bean holding one placed sticker's state: image URL, id, text, position, rotation,
 * scale, layer order and horizontal mirror value. It has plain getters and setters and enforces no
 * ranges or nulls.
 */
package com.talvetra.molive.gui.common.view.sticker;

import java.io.Serializable;

public class StickerInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after fields are added, but
     * renaming or retyping a field drops or breaks its stored value.
     */
    private static final long serialVersionUID = 3800737478616389410L;
    /**
     * Stored as an int; the setter accepts any value.
     */
    private int horizonMirror;

    public int getHorizonMirror() {
        return horizonMirror;
    }

    public void setHorizonMirror(int horizonMirror) {
        this.horizonMirror = horizonMirror;
    }

    private String stickerURL;

    private long stickerId;

    private String text;

    /**
     * The position, rotation and scale fields are stored as given, with no unit conversion or
     * bounds checks.
     */
    private float xLocation;
    private float yLocation;
    private float degree;
    private float scaling;
    private int order;//层级

    /**
     * 贴纸的图片
     */
    public String getStickerURL() {
        return stickerURL;
    }

    public void setStickerURL(String stickerURL) {
        this.stickerURL = stickerURL;
    }

    public long getStickerId() {
        return stickerId;
    }

    public void setStickerId(long stickerId) {
        this.stickerId = stickerId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getXLocation() {
        return xLocation;
    }

    public void setXLocation(float location) {
        xLocation = location;
    }

    public float getYLocation() {
        return yLocation;
    }

    public void setYLocation(float location) {
        yLocation = location;
    }

    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public float getScaling() {
        return scaling;
    }

    public void setScaling(float scaling) {
        this.scaling = scaling;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

}
