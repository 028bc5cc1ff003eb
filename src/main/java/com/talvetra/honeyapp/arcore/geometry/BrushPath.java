/*
 * Builds a 3D brush stroke by sweeping a base shape along a series of points. Each added point may
 * be smoothed by the BrushFilter; the previous shape is then moved to it, and a ShapeSegment
 * joining the old and new shapes stores their vertices and texture coordinates. buildVertices and
 * getTextureArray concatenate the per-segment arrays in insertion order, reading the segments list
 * rather than the inherited shapes list.
 */
package com.talvetra.honeyapp.arcore.geometry;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class BrushPath<E extends Shape> extends ShapeSequence<E> {
    /**
     * Gains one segment for each addPoint that completes.
     */
    List<ShapeSegment<E, QuadTexCoords>> segments = new ArrayList<>();
    /**
     * The raw, unfiltered input points, in the order they were added.
     */
    private List<Vector3f> points = new ArrayList<>();
    private E startShape;
    private E lastShape;
    private BrushFilter brushFilter;

    public BrushPath(E baseShape) {
        startShape = baseShape;
        lastShape = baseShape;
        // Smoothing is on by default; setBrushFilter(null) turns off all filter hooks.
        brushFilter = new SmoothingBrushFilter();
    }

    public void setBrushFilter(BrushFilter brushFilter) {
        this.brushFilter = brushFilter;
    }

    /**
     * The order of steps is fixed: record the point, filter it, move the last shape there, then
     * build the segment from the old last shape to the new one. If moveCenterTo throws, for
     * instance when TriangleShape refuses a move shorter than 0.002, the raw point and the
     * filter's history already hold the point, but no shape or segment is added.
     */
    public void addPoint(Vector3f point) throws Exception {
        points.add(point);
        Vector3f filteredPoint;
        if (brushFilter != null) {
            filteredPoint = brushFilter.transformPoint(point);
        } else {
            filteredPoint = point;
        }
        // With TriangleShape, moveCenterTo returns a moved copy, so lastShape and earlier segment
        // endpoints keep their positions.
        E transformedShape = (E) lastShape.moveCenterTo(filteredPoint);

        if (brushFilter != null) {
            transformedShape = (E) brushFilter.transformShape(transformedShape);
        }

        addShape(transformedShape);

        // The first segment starts from the base shape given to the constructor.
        ShapeSegment<E, QuadTexCoords> segment = new ShapeSegment<>(lastShape, transformedShape, new QuadTexCoords());
        segments.add(segment);

        lastShape = transformedShape;
    }

    @Override
    public float[] buildVertices() throws Exception {
        float[] result;
        if (segments.size() == 0) {
            result = new float[0];
        } else {
            if (brushFilter != null) {
                brushFilter.applyToBrush(this);
            }
            // The first segment's length is used as the stride for every segment, so all segments
            // must yield the same number of floats. A three-point TriangleShape gives 3 sides × 6
            // vertices × 3 floats = 54 floats per segment.
            int segmentLength = segments.get(0).getVertices().length;
            result = new float[segmentLength * segments.size()];

            for (int i = 0, length = segments.size(); i < length; i++) {
                ShapeSegment<E, QuadTexCoords> segment = segments.get(i);
                float[] array = segment.getVertices();
                for (int j = 0; j < array.length; j++) {
                    result[i * segmentLength + j] = array[j];
                }
            }

            if (brushFilter != null) {
                result = brushFilter.transformArray(result);
            }
        }
        return result;
    }

    public float[] getTextureArray() {
        float[] result;
        if (segments.size() == 0) {
            result = new float[0];
        } else {
            // The same stride rule applies to texture coordinates: two floats per vertex, which is
            // 36 per segment in the three-point example.
            int segmentTextureLengthLength = segments.get(0).getTexture().getTextureCoords().length;
            result = new float[segmentTextureLengthLength * segments.size()];

            for (int i = 0, length = segments.size(); i < length; i++) {
                ShapeSegment<E, QuadTexCoords> segment = segments.get(i);
                QuadTexCoords texture = segment.getTexture();
                float[] array = texture.getTextureCoords();
                for (int j = 0; j < array.length; j++) {

                    result[i * segmentTextureLengthLength + j] = array[j];
                }
            }
        }
        return result;
    }

}
