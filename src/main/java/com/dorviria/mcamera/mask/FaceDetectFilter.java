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
}
