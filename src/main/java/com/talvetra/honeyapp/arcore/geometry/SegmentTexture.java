/*
 * Holds a segment's vertex positions and the texture coordinates derived from them. setPoints
 * recomputes the coordinates through computeTextureCoords on every call, and setTextureCoords
 * overrides them until the next setPoints. getTextureCoords returns null until setPoints has been
 * called.
 */
package com.talvetra.honeyapp.arcore.geometry;

public abstract class SegmentTexture {
    protected float[] points;
    protected float[] textureCoords;

    public void setPoints(float[] points) {
        this.points = points;
        textureCoords = computeTextureCoords();
    }

    public float[] getPoints() {
        return points;
    }

    public float[] getTextureCoords() {
        return textureCoords;
    }

    public void setTextureCoords(float[] textureCoords) {
        this.textureCoords = textureCoords;
    }

    protected abstract float[] computeTextureCoords();
}
