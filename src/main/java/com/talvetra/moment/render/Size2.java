package com.talvetra.moment.render;

/** A point of the music wave: width holds the wave value (-100..100), height is free. */
public class Size2 {
    public int width;
    public int height;

    public Size2() {
    }

    public Size2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
