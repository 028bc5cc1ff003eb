/*
 * An immutable width and height pair, passed to FrameRenderer.setFrameSize along with the mirror
 * flag and the rotation.
 */
package com.talvetra.moment.model;

/** The size of a video frame. */
public class Frame {
    private int width;
    private int height;

    public Frame(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
