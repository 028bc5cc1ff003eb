package com.talvetra.honeyapp.arcore.geometry;

import org.gallarel.bj;

/**
 * Hooks BrushPath calls while building a stroke: once per point, once per shape, and once before
 * and once after vertex assembly.
 */
public interface BrushFilter {
    bj transformPoint(bj point);

    Shape2 transformShape(Shape2 shape);

    void applyToBrush(BrushPath brushBody);

    float[] transformArray(float[] arrayResult);
}
