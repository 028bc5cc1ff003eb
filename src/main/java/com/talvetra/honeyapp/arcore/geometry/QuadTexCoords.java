/*
 * Assigns texture coordinates in groups of six vertices, two floats per three-float point:
 * (0,0),(0,1),(1,0),(0,1),(1,0),(1,1). This matches the vertex order of
 * TriangleShape.segmentVertices, where x runs along a side from point i to point i+1 and y runs
 * from the start shape to the end shape. Each side therefore gets the whole unit square.
 */
package com.talvetra.honeyapp.arcore.geometry;

public class QuadTexCoords extends SegmentTexture {
    @Override
    protected float[] computeTextureCoords() {

        float[] result = new float[points.length / 3 * 2];

        for (int i = 0; i < points.length / 3; i++) {
            int p = i % 6;
            int q = p / 6;

            float x;
            float y;

            if (p == 0) {
                x = 0; y = 0;
            } else if (p == 1) {
                x = 0; y = 1;
            } else if (p == 2) {
                x = 1; y = 0;
            } else if (p == 3) {
                x = 0; y = 1;
            } else if (p == 4) {
                x = 1; y = 0;
            } else {
                x = 1; y = 1;
            }

            result[i * 2] = x;
            result[i * 2 + 1] = y;
        }
        return result;
    }
}
