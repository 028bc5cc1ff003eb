/*
 * Hooks that let a BrushPath alter each input point, each generated shape, the whole path before
 * its vertices are built, and the final vertex array.
 */
package com.talvetra.honeyapp.arcore.geometry;

import org.joml.Vector3f;

public interface BrushFilter {
    Vector3f transformPoint(Vector3f point);

    Shape transformShape(Shape shape);

    void applyToBrush(BrushPath brushBody);

    float[] transformArray(float[] arrayResult);
}
