/*
 * Holds a width and a height with no setters. VideoScaleMatrix uses two of these to compare view
 * and video dimensions.
 */
package com.talvetra.honeyapp.player;

public class Size {


    private int width;
    private int height;

    public Size(int width, int height) {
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
