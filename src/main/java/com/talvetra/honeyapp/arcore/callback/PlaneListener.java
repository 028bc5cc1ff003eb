/*
 * Callback that hands a listener the list of TouchInput values for planes that have been detected.
 */
package com.talvetra.honeyapp.arcore.callback;

import com.talvetra.honeyapp.arcore.detection.TouchInput;

import java.util.List;

public interface PlaneListener {
    /**
     * 打开这个接口，可以获得已识别到的平面
     * @param touchInputs
     */
    void onPlanesDetected(List<TouchInput> touchInputs);
}
