package com.dorviria.mcamera.mask;

import com.welnotec.FaceDetectInterface;
import com.welnotec.MMCVInfo;

import project.android.imageprocessing.filter.BasicFilter;

/** A filter that gets the face data of each frame before drawing it. */
public class FaceDetectFilter extends BasicFilter implements FaceDetectInterface {
    protected MMCVInfo mmcvInfo;

    @Override
    public void setMMCVInfo(MMCVInfo info) {
        mmcvInfo = info;
    }

    protected FaceDetectParam detectParam;

    public void setDetectParam(FaceDetectParam detectParam) {
        this.detectParam = detectParam;
    }

    /** Drops what the filter holds of a sticker when it changes. */
    public void resetSticker(Sticker sticker) {
    }

    /** Forgets the face points queued for drawing. */
    public void clearPoints() {
        mmcvInfo = null;
    }

    /** Skips drawing the queued face data. */
    public void cancelDraw() {
        clearPoints();
    }
}
