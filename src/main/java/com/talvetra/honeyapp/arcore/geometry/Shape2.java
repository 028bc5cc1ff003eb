package com.talvetra.honeyapp.arcore.geometry;

import org.joml.Vector3f;

/**
 * Cross-section swept along a brush stroke. segmentVertices takes the earlier shape as its
 * argument.
 */
public interface Shape2 {

    Vector3f getCenter();

    float[] segmentVertices(Shape2 start) throws Exception;

    Vector3f getNormal() throws Exception;

    void translate(Vector3f from) throws Exception;

    void rotateTo(Vector3f p) throws Exception;

    Shape2 copyShape();

    Shape2 moveCenterTo(Vector3f point) throws Exception;
}
