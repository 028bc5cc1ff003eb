/*
 * An ordered list of shapes, with helpers that turn each consecutive pair into a joined vertex
 * array and flatten vectors into floats; BrushPath extends it and overrides buildVertices.
 */
package com.talvetra.honeyapp.arcore.geometry;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class ShapeSequence<T extends Shape> {
    List<T> shapes = new ArrayList<>();

    public ShapeSequence() {
    }

    public ShapeSequence addShape(T shape) {
        shapes.add(shape);
        return this;
    }

    /**
     * Concatenates the vertices of each consecutive pair, so four shapes give three segments. The
     * array is sized from the first pair, so every pair must yield the same length. With fewer
     * than two shapes there is no pair and the result is null rather than an empty array.
     */
    public float[] buildVertices() throws Exception {
        float[] objectArray = null;
        for (int i = 0; i < shapes.size() - 1; i++) {
            float[] segment = segmentVertices(shapes.get(i), shapes.get(i + 1));
            if (objectArray == null) {
                objectArray = new float[segment.length * (shapes.size() - 1)];
            }
            for (int j = 0; j < segment.length; j++) {

                Log.e("TAG", "j is " + j);
                objectArray[segment.length * i + j] = segment[j];
            }
        }
        return objectArray;
    }


    /**
     * The end shape decides the vertex layout, joining itself to the start shape.
     */
    public float[] segmentVertices(T start, T end) throws Exception {
        return end.segmentVertices(start);
    }

    /**
     * Flattens the vectors into x, y, z triples in list order.
     */
    public static float[] toFloatArray(List<Vector3f> list) {
        float[] array = new float[list.size() * 3];
        for (int i = 0; i < list.size(); i++) {
            Vector3f v = list.get(i);
            array[i * 3] = v.x();
            array[i * 3 + 1] = v.y();
            array[i * 3 + 2] = v.z();
        }
        return array;
    }

    /**
     * The number of consecutive pairs, which is zero for an empty sequence or one with a single
     * shape.
     */
    public int getSegmentCount() {
        return shapes.size() >= 2 ? shapes.size() - 1 : 0;
    }

    public int getShapeCount() {
        return shapes.size();
    }
}
