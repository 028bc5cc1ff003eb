/*
 * Turns a ScreenEndPoint with mirroring off into an on-demand drawer: automatic drawFrame is
 * suppressed and drawNow runs both draw steps.
 */
package com.dorviria.pipline.recorder;

import project.android.imageprocessing.render.ScreenEndPoint;

public class GlFrameFilter extends ScreenEndPoint {
    public GlFrameFilter() {
        setMirror(false);
    }

    @Override
    protected void drawFrame() {
        // prevent default from drawing.
    }

    public void drawNow() {
        onDrawFrame();

        super.drawFrame();
    }

}
