package com.talvetra.honeyapp.arcore.model.brush;

import java.util.List;

/**
 * One cross-section of a brush stroke, from the "shapes" list of the brush manifest: its vertices
 * as x, y, z triples.
 */
public class Shape {
    List<float[]> vertices;

    public List<float[]> getVertices() {
        return vertices;
    }
}
