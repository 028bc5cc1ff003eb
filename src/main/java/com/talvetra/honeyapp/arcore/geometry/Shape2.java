package com.talvetra.honeyapp.arcore.geometry;

import org.gallarel.bj;

/**
 * Cross-section swept along a brush stroke. segmentVertices takes the earlier shape as its
 * argument.
 */
public interface Shape2 {

    bj getCenter();

    float[] segmentVertices(Shape2 start) throws Exception;

    bj getNormal() throws Exception;

    void translate(bj from) throws Exception;

    void rotateTo(bj p) throws Exception;

    Shape2 copyShape();

    Shape2 moveCenterTo(bj point) throws Exception;
}
