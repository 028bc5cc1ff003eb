/*
 * Pairs a start shape and an end shape with the vertices of the surface between them and a texture
 * computed from those vertices. Both are built once, in the constructor, which throws when the end
 * shape cannot be joined to the start; the texture is given the same vertex array that getVertices
 * returns.
 */
package com.talvetra.honeyapp.arcore.geometry;

public class ShapeSegment<E extends Shape, T extends SegmentTexture> {
    private E startShape;
    private E endShape;
    private T texture;
    private float[] segmentVertices;

    public ShapeSegment(E p1, E p2, T texture) throws Exception {
        this.startShape = p1;
        this.endShape = p2;
        this.segmentVertices = endShape.segmentVertices(p1);
        this.texture = texture;
        this.texture.setPoints(this.segmentVertices);
    }

    public T getTexture() {
        return texture;
    }

    public float[] getVertices() {
        return segmentVertices;
    }

    public Shape getStartShape() {
        return startShape;
    }

    public Shape getEndShape() {
        return endShape;
    }
}
