/*
 * Contract for a view that takes touch input and exposes its camera filter, width and height.
 */
package com.talvetra.honeyapp.arcore.control;

import com.talvetra.honeyapp.arcore.detection.TouchInput;
import com.talvetra.honeyapp.arcore.filter.ArGroupFilter;

public interface ArSceneHost {
    public void handleEvent(TouchInput e);

    public ArGroupFilter getCamera();

    public float getWidth();

    float getHeight();
}
