/*
 * Contract for a screen that can switch to full screen, exposing the video container and
 * translation state.
 */
package com.talvetra.honeyapp.gui;

import android.view.View;

public interface FullScreenController {

   void processFullScreen();

    View getVideoContainer();

    boolean needTranslate();

    boolean translateOver();

}
