/*
 * Shape made of a non-empty list of TriangleShapes. Its center is the mean of the triangle centers
 * and its normal is that of the first triangle. moveTo works on a copy: every triangle is copied,
 * passed the move vector through rotateTo, then translated, and the original is left as it was.
 * segmentVertices pairs triangles by index with another composite and joins each pair's segment
 * array in order.
 */
package com.talvetra.honeyapp.arcore.geometry;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * 由多个闭合形状组合而成的形状
 */
public class CompositeShape implements Shape {

    /**
     * Replaced by the constructor with the caller's list, which is kept by reference.
     */
    private List<TriangleShape> shapes = new ArrayList<>();

    @Override
    public Shape moveCenterTo(Vector3f point) throws Exception {
        return moveTo(point);
    }

    @Override
    public Shape copyShape() {
        return copyShapes();
    }

    public CompositeShape(List<TriangleShape> shapes1) throws Exception {
        // Rejecting empty lists means getCenter never divides by zero and getNormal's get(0) has
        // an element.
        if (shapes1 == null || shapes1.isEmpty()) {
            throw new Exception("illegal shapes");
        }
        this.shapes = shapes1;
    }

    @Override
    public Vector3f getCenter() {
        // e.g. centers (0,0,0) and (2,4,0) sum to (2,4,0), and dividing by 2 gives (1,2,0).
        Vector3f center = new Vector3f(0.0F, 0.0F, 0.0F);
        for (TriangleShape item : shapes) {
            center.add((Vector3fc) item.getCenter());
        }
        center.div(shapes.size());
        return center;
    }

    @Override
    public Vector3f getNormal() throws Exception {
        return shapes.get(0).getNormal();
    }

    public CompositeShape moveTo(Vector3f point) throws Exception {
        // Passing a new Vector3f as the destination leaves point unchanged; with point (3,2,0) and
        // center (1,2,0), moveVector is (2,0,0).
        Vector3f moveVector = point.sub((Vector3fc) getCenter(), new Vector3f());
        CompositeShape newShape = copyShapes();
        newShape.rotateTo(moveVector);
        newShape.translate(moveVector);
        return newShape;
    }

    @Override
    public void translate(Vector3f vector) throws Exception {
        for (TriangleShape shape : shapes) {
            shape.translate(vector);
        }
    }

    @Override
    public void rotateTo(Vector3f dest) throws Exception {
        for (TriangleShape shape : shapes) {
            shape.rotateTo(dest);
        }
    }

    public CompositeShape copyShapes() {
        List<TriangleShape> newList = new ArrayList<>();
        for (TriangleShape shape : shapes) {
            // Each triangle is copied through TriangleShape.copy, so the new list has one entry
            // per original triangle.
            newList.add(shape.copy());
        }
        CompositeShape copy = null;
        try {
            copy = new CompositeShape(newList);
        } catch (Exception ignored) {
        }
        return copy;
    }

    @Override
    public float[] segmentVertices(Shape shape) throws Exception {
        if (!(shape instanceof CompositeShape)) {
            throw new Exception("illegal shape type");
        }

        float[] result = null;
        CompositeShape from = (CompositeShape) shape;
        // The count comes from this shape; from must have at least as many triangles or get(i)
        // throws.
        int length = this.getShapes().size();
        for (int i = 0; i < length; i++) {
            TriangleShape toCloasedShape = this.getShapes().get(i);
            TriangleShape fromClosedShpe = from.getShapes().get(i);
            float[] segment = toCloasedShape.segmentVertices(fromClosedShpe);
            if (result == null) {
                // Sized from the first segment; with 3 triangles giving 9 floats each, the result
                // has 27 floats and triangle i starts at 9*i. A longer later segment runs past the
                // end and throws.
                result = new float[segment.length * length];
            }
            for (int j = 0; j < segment.length; j++) {
                result[segment.length * i + j] = segment[j];
            }
        }

        return result;
    }

    /**
     * Returns the live list, so changes made through it affect this shape.
     */
    public List<TriangleShape> getShapes() {
        return shapes;
    }
}
