/*
 * Declares a RenderNode that captures a still to an output path and format, started by
 * takeSnapshot.
 */
package com.dorviria.pipline.api.node;

import android.graphics.Bitmap;

public interface SnapshotController extends RenderNode {

    void setBitmap(Bitmap bitmap);

    void setOutputPath(String path);

    void takeSnapshot();

    void cancel();

    int getWidth();

    int getHeight();

    void setFormat(int format);
}
