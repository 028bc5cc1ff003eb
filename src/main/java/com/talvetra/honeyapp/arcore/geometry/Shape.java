/*
 * A cross-section that can be located, oriented, moved and copied, and that can emit the triangle
 * vertices joining it to a start shape.
 */
package com.talvetra.honeyapp.arcore.geometry;

import org.joml.Vector3f;

public interface Shape {

    Vector3f getCenter();

    float[] segmentVertices(Shape start) throws Exception;

    Vector3f getNormal() throws Exception;

    void translate(Vector3f from) throws Exception;

    void rotateTo(Vector3f p) throws Exception;

    Shape copyShape();

    Shape moveCenterTo(Vector3f point) throws Exception;
}
