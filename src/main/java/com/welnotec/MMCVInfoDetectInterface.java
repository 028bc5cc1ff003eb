/*
 * Callback contract through which an implementer receives an MMCVInfo result.
 */
package com.welnotec;

public interface MMCVInfoDetectInterface {
    public void setMMCVInfo(MMCVInfo mmcv_info);
}
