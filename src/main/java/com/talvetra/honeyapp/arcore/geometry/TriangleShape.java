/*
 * A cross-section made of an ordered list of points, which a BrushPath can sweep along a stroke.
 * moveCenterTo copies the shape, turns it according to the direction of travel, and shifts it by
 * the vector from its center to the target. segmentVertices joins two such shapes with two
 * triangles per side. getNormal uses only the first three points, and translate throws for moves
 * shorter than 0.002.
 */
package com.talvetra.honeyapp.arcore.geometry;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class TriangleShape implements Shape {
    /**
     * Changed in place by translate and rotateTo. copy() makes new vectors, so a moved copy never
     * shares points with its original.
     */
    List<Vector3f> points = new ArrayList<>();

    public TriangleShape() {

    }

    @Override
    public Shape copyShape() {
        return copy();
    }

    @Override
    public Shape moveCenterTo(Vector3f point) throws Exception {
        return translatedCopy(point);
    }

    /**
     * Stores the given vector itself, so later changes to that vector move this shape's point.
     */
    public TriangleShape addPoint(Vector3f point) {
        points.add(point);
        return this;
    }

    public TriangleShape addPointXYZ(float x, float y, float z) {
        points.add(new Vector3f(x, y, z));
        return this;
    }

    /**
     * The arithmetic mean of the points: (0,0,0), (2,0,0) and (0,2,0) give (2/3, 2/3, 0). The
     * result is null for an empty shape.
     */
    @Override
    public Vector3f getCenter() {
        Vector3f center;
        if (points.isEmpty()) {
            center = null;
        } else {
            float x = 0;
            float y = 0;
            float z = 0;
            for (Vector3f v : points) {
                x += v.x();
                y += v.y();
                z += v.z();
            }

            float cx = x / points.size();
            float cy = y / points.size();
            float cz = z / points.size();

            center = new Vector3f(cx, cy, cz);
        }
        return center;
    }

    /**
     * Computes (p0 - p1) × (p1 - p2), normalized, so reversing the point order flips the normal.
     * For (0,0,0), (1,0,0), (0,1,0), the edges are (-1,0,0) and (1,-1,0), and the normal is
     * (0,0,1).
     */
    @Override
    public Vector3f getNormal() throws Exception {
        if (points.size() < 3) {
            throw new Exception("point count at least 3!");
        }

        Vector3f leftEdge = new Vector3f(points.get(0)).sub((Vector3fc) new Vector3f(points.get(1)));
        Vector3f rightEdge = new Vector3f(points.get(1)).sub((Vector3fc) new Vector3f(points.get(2)));

        return leftEdge.cross(rightEdge).normalize(new Vector3f(0.0F, 0.0F, 0.0F));
    }

    /**
     * The direction is the target minus the current center. The copy is first turned about its own
     * center, which stays fixed, and then shifted by that direction, so its center lands exactly
     * on the target.
     */
    public TriangleShape translatedCopy(Vector3f point) throws Exception {
        Vector3f direction = new Vector3f(point).sub((Vector3fc) getCenter());
        TriangleShape copy = copy();
        copy.rotateTo(direction);
        copy.translate(direction);
        return copy;
    }

    @Override
    public void translate(Vector3f vector) throws Exception {
        Log.e("ROTATE", "translateBy vector is " + vector + ", mo is " + vector.distance(0.0F, 0.0F, 0.0F));
        // Moves shorter than 0.002 in Euclidean length throw, so a point too close to the previous
        // one yields no new shape.
        if (vector.distance(0.0F, 0.0F, 0.0F) < 0.002f) {
            throw new Exception("point too close");
        }
        for (Vector3f v : points) {
            // transformPosition writes the result back into v, so each stored point is moved in
            // place.
            new Matrix4f().translate((Vector3fc) vector).transformPosition(v);
        }
    }

    /**
     * Rotates about the center computed before any point moves, and the normal ends up pointing
     * opposite to dest. For example, with a normal of (0,0,1) and dest (1,0,0), the angle is π/2
     * and the axis is dest × normal = (0,-1,0). Rotating by π - π/2 about that axis takes the
     * normal to (-1,0,0).
     */
    @Override
    public void rotateTo(Vector3f dest) throws Exception {
        Vector3f center = getCenter();
        dest = new Vector3f(dest).normalize(new Vector3f(0.0F, 0.0F, 0.0F));
        Vector3f src = new Vector3f(getNormal());
        Vector3f axis = new Vector3f(dest).cross(src).normalize(new Vector3f(0.0F, 0.0F, 0.0F));
        float angle = new Vector3f(dest).angle(src);
        Log.e("ROTATE", "rotate to angle is " + angle);
        // angle is currently between pi and 0, so we need "inverse" it.
        angle = (float) Math.PI - angle;

        for (Vector3f v : points) {
            // For each point, JOML applies the chained transforms from right to left: shift the
            // center to the origin, rotate, then shift back.
            new Matrix4f()
                    .translate((Vector3fc) new Vector3f(center))
                    .rotate(angle, axis)
                    .translate((Vector3fc) new Vector3f(center).negate())
                    .transformPosition(v);
        }
    }

    /**
     * A copy with new vectors holding the same coordinates, in the same order.
     */
    public TriangleShape copy() {
        TriangleShape copy = new TriangleShape();
        for (Vector3f v : points) {
            Vector3f cv = new Vector3f(v);
            copy.addPoint(cv);
        }
        return copy;
    }

    /**
     * Joins the start shape to this shape. For each side i to i+1, wrapping from the last point
     * back to 0, it emits two triangles, six vertices, so a three-point shape gives 18 vertices or
     * 54 floats. It throws unless the start is a TriangleShape with the same number of points.
     */
    @Override
    public float[] segmentVertices(Shape p2) throws Exception {
        if (!(p2 instanceof TriangleShape)) {
            throw new Exception("illegal shape type");
        }
        TriangleShape start = (TriangleShape) p2;

        if (start.points.size() != points.size()) {
            throw new Exception("wrong type");
        }
        List<Vector3f> newList = new ArrayList<>();

        for (int i = 0; i < start.points.size(); i++) {
            // two triangles for each side between the start shape and this shape
            newList.add(start.points.get(i));
            newList.add(points.get(i));
            newList.add(start.points.get((i + 1) % start.points.size()));

            newList.add(points.get(i));
            newList.add(start.points.get((i + 1) % start.points.size()));
            newList.add(points.get((i + 1) % start.points.size()));
        }

        return toFloatArray(newList);
    }

    /**
     * Flattens the vectors into x, y, z triples, the same way as ShapeSequence.toFloatArray.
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
     * Emits two triangles, (0,1,2) and (0,2,3), covering a quad. The shape must have at least four
     * points, and any points after the fourth are ignored.
     */
    public float[] getTriangleVertices() {
        float[] arrray = {

                points.get(0).x(),
                points.get(0).y(),
                points.get(0).z(),

                points.get(1).x(),
                points.get(1).y(),
                points.get(1).z(),

                points.get(2).x(),
                points.get(2).y(),
                points.get(2).z(),

                points.get(0).x(),
                points.get(0).y(),
                points.get(0).z(),

                points.get(2).x(),
                points.get(2).y(),
                points.get(2).z(),

                points.get(3).x(),
                points.get(3).y(),
                points.get(3).z()
        };
        return arrray;
    }
}
