/*
 * Builds 300 ms rotation animations that turn a view to match a device orientation.
 * getRotationAngle maps the orientation to a target angle, with CLOCK_6 sharing CLOCK_0's angle.
 * createRotationAnimator then picks the shorter way round from the view's current rotation.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.animation.ObjectAnimator;
import android.view.View;

import com.talvetra.honeyapp.media.device.RecordManager.OrientationChangedListener.Orientation;

public class RotationAnimator {

    public static ObjectAnimator createRotationAnimator(View view, Orientation orientation) {

        int targetRotation = getRotationAngle(orientation);

        int currentRotation = (int) view.getRotation();

        // Keeps the turn within half a circle. With a current angle of 0 and a target of 270, the
        // gap is 270, so the target becomes -90 and the view turns 90 degrees the other way.
        if (targetRotation - currentRotation >= 180) {
            targetRotation -= 360;
        } else if (targetRotation - currentRotation <= -180) {
            targetRotation += 360;
        }

        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", currentRotation, targetRotation);
        rotationAnimator.setDuration(300);

        return rotationAnimator;
    }

    public static int getRotationAngle(Orientation orientation) {

        int targetRotation = 0;
        switch (orientation) {
            case CLOCK_0:
            case CLOCK_6:

                targetRotation = Orientation.CLOCK_0.getDegree();
                break;

            case CLOCK_3:

                targetRotation = -orientation.getDegree();

                break;
            case CLOCK_9:

                targetRotation = 360 - orientation.getDegree();

                break;
            default:
                break;
        }

        return targetRotation;
    }
}
