package com.talvetra.honeyapp.arcore.geometry;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.gallarel.aa;
import org.gallarel.bj;
import org.gallarel.bk;

/**
 * Cross-section made of corner points. Moving it rotates and then translates a copy.
 */
public class TriangleShape implements Shape2 {
    List<bj> points = new ArrayList<>();

    public TriangleShape() {

    }

    @Override
    public Shape2 copyShape() {
        return copy();
    }

    @Override
    public Shape2 moveCenterTo(bj point) throws Exception {
        return translatedCopy(point);
    }

    public TriangleShape addPoint(bj point) {
        points.add(point);
        return this;
    }

    public TriangleShape addPointXYZ(float x, float y, float z) {
        points.add(new bj(x, y, z));
        return this;
    }

    /**
     * Mean of all points, or null when there are none.
     */
    @Override
    public bj getCenter() {
        bj center;
        if (points.isEmpty()) {
            center = null;
        } else {
            float x = 0;
            float y = 0;
            float z = 0;
            for (bj v : points) {
                x += v.a();
                y += v.b();
                z += v.c();
            }

            float cx = x / points.size();
            float cy = y / points.size();
            float cz = z / points.size();

            center = new bj(cx, cy, cz);
        }
        return center;
    }

    /**
     * Needs at least three points and uses only the first three.
     */
    @Override
    public bj getNormal() throws Exception {
        if (points.size() < 3) {
            throw new Exception("point count at least 3!");
        }

        bj leftEdge = new bj(points.get(0)).b((bk) new bj(points.get(1)));
        bj rightEdge = new bj(points.get(1)).b((bk) new bj(points.get(2)));

        return leftEdge.f(rightEdge).q(new bj(0.0F, 0.0F, 0.0F));
    }

    /**
     * The direction runs from the current center to the target. The copy is turned to face it and
     * then shifted by it, leaving this shape untouched. Any exception from rotateTo or translate
     * propagates.
     */
    public TriangleShape translatedCopy(bj point) throws Exception {
        bj direction = point.b((bk) getCenter());
        TriangleShape copy = copy();
        copy.rotateTo(direction);
        copy.translate(direction);
        return copy;
    }

    @Override
    public void translate(bj vector) throws Exception {
        Log.e("ROTATE", "translateBy vector is " + vector + ", mo is " + vector.g(0.0F, 0.0F, 0.0F));
        // Throws before moving any point, so the shape is unchanged when the check falls below
        // 0.002.
        if (vector.g(0.0F, 0.0F, 0.0F) < 0.002f) {
            throw new Exception("point too close");
        }
        for (bj v : points) {
            new aa().e((bk) vector).d(v);
        }
    }

    @Override
    public void rotateTo(bj dest) throws Exception {
        bj center = getCenter();
        dest = new bj(dest).q(new bj(0.0F, 0.0F, 0.0F));
        bj src = new bj(getNormal());
        bj axis = new bj(dest).f(src).q(new bj(0.0F, 0.0F, 0.0F));
        float angle = new bj(dest).k(src);
        Log.e("ROTATE", "rotate to angle is " + angle);
        // angle is currently between pi and 0, so we need "inverse" it.
        angle = (float) Math.PI - angle;

        // Each point is changed in place, around the center taken before the loop.
        for (bj v : points) {
            new aa()
                    .e((bk) new bj(center))
                    .b(angle, axis)
                    .e((bk) new bj(center).h())
                    .d(v);
        }
    }

    /**
     * Points are copied into new vectors, so changing the copy leaves this shape alone.
     */
    public TriangleShape copy() {
        TriangleShape copy = new TriangleShape();
        for (bj v : points) {
            bj cv = new bj(v);
            copy.addPoint(cv);
        }
        return copy;
    }

    /**
     * The argument is the start shape and this is the end shape. Both must be TriangleShape with
     * the same point count. Each side gives two triangles, six vertices or 18 floats. Example: 4
     * points give 24 vertices and 72 floats.
     */
    @Override
    public float[] segmentVertices(Shape2 p2) throws Exception {
        if (!(p2 instanceof TriangleShape)) {
            throw new Exception("illegal shape type");
        }
        TriangleShape start = (TriangleShape) p2;

        if (start.points.size() != points.size()) {
            throw new Exception("wrong type");
        }
        List<bj> newList = new ArrayList<>();

        for (int i = 0; i < start.points.size(); i++) {
            // two triangles for each side between the start shape and this shape
            newList.add(start.points.get(i));
            newList.add(points.get(i));
            // The index wraps, so the last side joins point n - 1 back to point 0.
            newList.add(start.points.get((i + 1) % start.points.size()));

            newList.add(points.get(i));
            newList.add(start.points.get((i + 1) % start.points.size()));
            newList.add(points.get((i + 1) % start.points.size()));
        }

        return toFloatArray(newList);
    }

    public static float[] toFloatArray(List<bj> list) {
        float[] array = new float[list.size() * 3];
        for (int i = 0; i < list.size(); i++) {
            bj v = list.get(i);
            array[i * 3] = v.a();
            array[i * 3 + 1] = v.b();
            array[i * 3 + 2] = v.c();
        }
        return array;
    }

    /**
     * Needs at least four points. Emits triangles (0, 1, 2) and (0, 2, 3) as 18 floats.
     */
    public float[] getTriangleVertices() {
        float[] arrray = {

                points.get(0).a(),
                points.get(0).b(),
                points.get(0).c(),

                points.get(1).a(),
                points.get(1).b(),
                points.get(1).c(),

                points.get(2).a(),
                points.get(2).b(),
                points.get(2).c(),

                points.get(0).a(),
                points.get(0).b(),
                points.get(0).c(),

                points.get(2).a(),
                points.get(2).b(),
                points.get(2).c(),

                points.get(3).a(),
                points.get(3).b(),
                points.get(3).c()
        };
        return arrray;
    }
}
