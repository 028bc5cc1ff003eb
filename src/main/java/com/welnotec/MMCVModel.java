/*
 * Configuration passed to the native model initializers: algorithm choices, model bytes and paths.
 */
package com.welnotec;

import java.io.Serializable;

// 基本配置信息
public class MMCVModel implements Serializable
{
    /**
     * Codes for the two algorithm fields below.
     */
    public class Algorithms
    {
        public static final int NPD   = 0;
        public static final int FRCNN = 1;
        public static final int CNN   = 2;
        public static final int SDM   = 3;
    }

    /**
     * Defaults pick NPD (0) for faces and CNN (2) for key points, matching Algorithms.
     */
    public int          face_detect_algorithm   = 0;// 0=npd, 1=faster rcnn, 3=sdm
    public int          kpnts_detect_algorithm  = 2;// 0=npd, 1=faster rcnn, 2=cnn, 3=sdm
    public byte[]       face_detect_model       = null;
    public byte[]       kpnts_detect_model      = null;
    public byte[]       object_detect_model     = null;
    public String       object_detect_model_path= null;
    public String       work_directory          = null;
}
