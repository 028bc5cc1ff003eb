/*
 * Smooths a stroke by replacing each new point with the mean of recent raw points, and passes
 * shapes and vertex arrays through unchanged. weightAt returns 1 for every index, so the weighted
 * average is a plain mean.
 */
package com.talvetra.honeyapp.arcore.geometry;

import java.util.LinkedList;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class SmoothingBrushFilter implements BrushFilter {
    private static final float[] GAUSSIAN_WEIGHTS = new float[]{0.006f, 0.061f, 0.242f, 0.383f, 0.242f, 0.061f, 0.006f};
    private static final int DEFAULT_CAPACITY = 5;
    private int capacity = DEFAULT_CAPACITY;
    private TriangleShape shape;
    private LinkedList<Vector3f> pointHistory = new LinkedList<>();
    private LinkedList<TriangleShape> shapeHistory = new LinkedList<>();

    public SmoothingBrushFilter() {
        this.capacity = DEFAULT_CAPACITY;
    }

    /**
     * capacity must not be negative; otherwise the history is larger than capacity even when
     * empty, and pop on the empty list throws.
     */
    public SmoothingBrushFilter(int capacity) {
        this.capacity = capacity;
    }


    @Override
    public Vector3f transformPoint(Vector3f point) {
        // The oldest point is dropped only when the history is already larger than capacity, so
        // once full it holds capacity + 1 points; with the default of 5 that is the last six.
        if (pointHistory.size() > capacity) {
            pointHistory.pop();
        }

        pointHistory.offer(point);

        // Early points are averaged over fewer samples: the first result is a copy of the first
        // point, and the second is the midpoint of the first two. The history keeps the raw
        // points, not the averages.
        Vector3f av = computeWeightedAverage();

        return av;
    }

    @Override
    public Shape transformShape(Shape shape) {
        return shape;
    }

    @Override
    public void applyToBrush(BrushPath brushBody) {

    }

    @Override
    public float[] transformArray(float[] arrayResult) {
        return arrayResult;
    }

    /**
     * sumWeight is never zero here, because transformPoint adds a point before every call.
     */
    private Vector3f computeWeightedAverage() {
        Vector3f target = new Vector3f(0.0F, 0.0F, 0.0F);
        float sumWeight = 0;
        int length = pointHistory.size();
        for (int i = 0; i < length; i++) {
            Vector3f v = new Vector3f(pointHistory.get(i));
            target.add((Vector3fc) v.mul(weightAt(i)));
            sumWeight += weightAt(i);
        }
        target.div(sumWeight);
        return target;
    }

    private float weightAt(int i) {
        return 1;
    }

}
