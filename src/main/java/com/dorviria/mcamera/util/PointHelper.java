/*
 * Static 2D point math on PointF: distance, midpoint and in-place rotation about the origin.
 */
package com.dorviria.mcamera.util;

import android.graphics.PointF;

public class PointHelper {
    /**
     * Squares are summed in float and only the root is taken in double; for example, (0,0) and
     * (3,4) give 5.0.
     */
    public static double getmDistancePoint(PointF pointA, PointF pointB) {
        float deltalx = pointA.x - pointB.x;
        float deltaly = pointA.y - pointB.y;
        return Math.sqrt((deltalx * deltalx + deltaly * deltaly));
    }
    /**
     * Example: (0,0) and (4,2) give (2,1).
     */
    public static PointF getCenterPoint(PointF pointA, PointF pointB){
        float deltalx = pointA.x +(pointB.x - pointA.x)/2;
        float deltaly = pointA.y + (pointB.y - pointA.y)/2;
        return new PointF(deltalx,deltaly);
    }

    /**
     * Rotates p in place by theta degrees, converted to radians; for example, (1,0) turned by 90
     * becomes about (0,1).
     */
    public static void rotatePoint(PointF p, float theta) {
        float radians = (float) (theta*0.017453292519943295);
        double mycos = Math.cos(radians);
        double mysin = Math.sin(radians);
        float XX = p.x;
        float YY = p.y;
        p.x = (float) (XX* mycos - YY* mysin);
        p.y = (float) (XX* mysin + YY* mycos);
    }
}
