/*
 * Static bridge to native face analysis, object detection, PNG loading and face drawing: each
 * public method forwards to a private native one, and processVideoFrame writes into one shared
 * MMCVInfo.
 */
package com.welnotec;

import java.io.Serializable;

public class MMCVJNI implements Serializable {
    static {
        // Load failures are caught and printed, so the class still initializes; a later native
        // call would then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("yuvutils");
            System.loadLibrary("mmcv");
            System.loadLibrary("videoprocess");
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public static final String NpdModelFileName = "detect_v1.model";
    public static final String CNNModelFileName = "alignment_v2.model";
    public static final String ObjectDetectModelFileName = "od_v0.3.2.model";


    /**
     * Shared by every processVideoFrame call and returned each time, so a caller keeping results
     * past the next frame must clone them first.
     */
    public static MMCVInfo ret_value = new MMCVInfo();

    /**
     * Returns the native status code unchanged.
     */
    static public int initModel(MMCVModel model) {
        return nativeInitModel(model);
    }

    static public MMCVInfo processVideoFrame(MMCVFrame frame) {
        nativeProcessVideoFrame(frame, ret_value);
        return ret_value;
    }

    static public int initOBjectDetectModel(MMCVModel model) {
        return nativeInitOBjectDetectModel(model);
    }

    static public MMCVBoxes objectDetect(MMCVBoxes boxes) {
        // Class names are requested only while the boxes object has none, so a reused MMCVBoxes
        // fetches them once.
        if (boxes.class_names_list == null) {
            nativeGetObjectDetectClassNames(boxes);
        }

        nativeObjectDetect(boxes);
        return boxes;
    }

    static public MMCVImage loadPngFile(String file_path) {
        return nativeLoadPngFile(file_path);
    }

    /**
     * Fills a caller-supplied image instead of returning a new one.
     */
    static public void loadPngFile(String file_path, MMCVImage mmcv_image) {
        nativeLoadPngFileInPlace(file_path, mmcv_image);
    }

    static public void drawChangeFace(float[] face_points, float[] tex_coords, int openglWidth, int openglHeight, int positionHandle, int texCoordHandle) {
        nativeDrawChangeFace(face_points, tex_coords, openglWidth, openglHeight, positionHandle, texCoordHandle);
    }

    //
    // native functions
    //
    private static native int nativeInitModel(MMCVModel model);

    private static native int nativeProcessVideoFrame(MMCVFrame frame, MMCVInfo mmcv_info);

    private static native int nativeInitOBjectDetectModel(MMCVModel model);

    private static native int nativeObjectDetect(MMCVBoxes mmcv_boxes);

    private static native void nativeGetObjectDetectClassNames(MMCVBoxes mmcv_boxes);

    private static native MMCVImage nativeLoadPngFile(String file_path);

    private static native void nativeLoadPngFileInPlace(String file_path, MMCVImage mmcv_image);

    private static native void nativeDrawChangeFace(float[] face_points, float[] tex_coords, int openglWidth, int openglHeight, int positionHandle, int texCoordHandle);
}
