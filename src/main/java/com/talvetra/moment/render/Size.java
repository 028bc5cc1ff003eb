package com.talvetra.moment.render;

/** A point of the music wave: width holds the wave value (-100..100), height is free. */
public class Size {
    public int width;
    public int height;

    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
