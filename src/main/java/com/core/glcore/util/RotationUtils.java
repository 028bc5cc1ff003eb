/*
 * Turns the display's Surface.ROTATION_* constant into degrees clockwise: 0, 90, 180 or 270.
 */
package com.core.glcore.util;

import android.app.Activity;
import android.view.Surface;

/** Rotation of the display in degrees. */
public class RotationUtils {
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            // ROTATION_0 and any other value give 0.
            default:
                return 0;
        }
    }
}
