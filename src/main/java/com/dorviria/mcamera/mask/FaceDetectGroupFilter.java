/*
 * Keeps the latest face data and hands it to each member filter that accepts face data, so the
 * whole group is fed with one call per frame.
 */
package com.dorviria.mcamera.mask;

import com.welnotec.FaceDetectInterface;
import com.welnotec.MMCVInfo;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.FilterGroup;

/** A group that hands each frame's face data to its members that take it. */
public class FaceDetectGroupFilter extends FilterGroup implements FaceDetectInterface {
    protected MMCVInfo mmcvInfo;

    @Override
    public void setMMCVInfo(MMCVInfo info) {
        mmcvInfo = info;
        // Walks the member list while holding the group's lock object.
        synchronized (getLockObject()) {
            for (BasicFilter filter : filters) {
                if (filter instanceof FaceDetectInterface) {
                    ((FaceDetectInterface) filter).setMMCVInfo(info);
                }
            }
        }
    }
}
