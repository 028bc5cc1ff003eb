/*
 * Serializable sticker record holding type constants, a name and attribute, a normalized center,
 * size, angle, scale, product and download fields, and the orientation its center was last
 * expressed in. setOrientation moves the center between orientations in three steps: it scales the
 * center to pixels, rotates it about the player container's bounds with PointRotator, and scales
 * it back.
 */
package com.talvetra.honeyapp.api.beans;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.talvetra.honeyapp.media.filter.sticker.PointRotator;

import java.io.Serializable;

public class HaniSticker implements Serializable {
    public static final int TYPE_STATIC = 1;
    public static final int TYPE_DYNAMIC = 2;
    public static final int TYPE_LOCATION = 3;
    public static final int TYPE_DATE = 4;
    public static final int TYPE_SPEED = 5;
    public static final int TYPE_WEATHER = 6;
    public static final int TYPE_ALTITUDE = 7;
    public static final int TYPE_SPEED1 = 8;
    public static final int TYPE_WEATHER1 = 9;
    public static final int TYPE_ALTITUDE1 = 10;
    public String name;
    public int attribute;
    public float centerX;
    public float centerY;
    public float width;
    public float height;
    /**
     * 0 means no orientation has been recorded yet; setOrientation then only stores the new value
     * and leaves the center alone.
     */
    public int orientationDefault = 0;
    public float angle;//角度
    public float scaleX;
    public float scaleY;
    @SerializedName("product_id")
    public String productId;
    public String cover;
    public String localFileDir;
    public String zipurl;
    public int addId = -1;

    public void setOrientation(int orientation, int screenMinWidth, int screenMaxWidth, View mPlayerContainer) {
        if (orientationDefault == 0) {
        } else if (orientation == orientationDefault) {
        } else if (orientation == 2) {
            // Before rotating, X is scaled by screenMaxWidth and Y by screenMinWidth, and
            // afterwards X is divided by screenMinWidth and Y by screenMaxWidth. For example,
            // centerX 0.5 with screenMaxWidth 1920 gives 960 px before the rotation.
            PointF oldPoint = new PointF(centerX * screenMaxWidth, centerY * screenMinWidth);
            RectF rect = new RectF(mPlayerContainer.getLeft(), mPlayerContainer.getTop(), mPlayerContainer.getRight(), mPlayerContainer.getBottom());
            PointF newPoint = PointRotator.rotatePointClockwise(oldPoint, rect);
            centerX = + newPoint.x / screenMinWidth;
            centerY = newPoint.y / screenMaxWidth;
        } else {
            // Any orientation other than 2 rotates counter-clockwise, with the same scaling as the
            // clockwise branch.
            PointF oldPoint = new PointF(centerX * screenMaxWidth, centerY * screenMinWidth);
            RectF rect = new RectF(mPlayerContainer.getLeft(), mPlayerContainer.getTop(), mPlayerContainer.getRight(), mPlayerContainer.getBottom());
            PointF newPoint = PointRotator.rotatePointCounterClockwise(oldPoint, rect);
            centerX = + newPoint.x / screenMinWidth;
            centerY = newPoint.y / screenMaxWidth;
        }
        // Recorded on every path, so a second call with the same orientation leaves the center
        // unchanged.
        orientationDefault = orientation;
    }
}
