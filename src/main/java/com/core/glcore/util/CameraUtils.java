/*
 * Computes the camera preview rotation and the output frame sizes for a camera pipeline.
 * getCameraDisplayOrientation combines the sensor mounting angle from Camera.CameraInfo with the
 * display rotation from getDisplayRotationDegrees. The size methods swap width and height for 90
 * or 270. They then scale the visual size by the smaller video-to-visual ratio, so the result
 * keeps the visual aspect ratio and fits inside the video frame. The aligned variants do their own
 * swap, call computeFittedSize with rotation 0, and round each side down to a multiple of 16.
 */
package com.core.glcore.util;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import com.core.glcore.config.CoreParameters;
import com.talvetra.honeyapp.player.Size;

public class CameraUtils {
    /**
    * @param activity
    * @param cameraId
    * @desription Gets the orientation for the camera preview.
    */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        // Stays 0 when the SDK check fails, so API 8 and below get no rotation; Camera.CameraInfo
        // needs API 9.
        int rotation = 0;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            Camera.CameraInfo info = new Camera.CameraInfo();

            Camera.getCameraInfo(cameraId, info);
            int degrees = getDisplayRotationDegrees(activity);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Front example: orientation 270 and display 90 give (270+90)%360 = 0, then
                // (360-0)%360 = 0.
                rotation = (info.orientation + degrees) % 360;
                rotation = (360 - rotation) % 360;  // compensate the mirror
            } else { // back-facing
                // Back example: orientation 90 and display 270 give (90-270+360)%360 = 180; adding
                // 360 keeps the value non-negative before the modulo.
                rotation = (info.orientation - degrees + 360) % 360;
            }
        }
        return rotation;
    }
    public static int getDisplayRotationDegrees(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();   // 获取屏幕旋转的角度;
        // Any rotation value outside the four constants leaves degrees at 0.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        return degrees;
    }

    /**
     * @param mrCoreParameters  A CoreParameters object;
     * @param rotateValue  Amount of rotation required;
     * @return A resolution matches video screen resolution;
     * @description Gets the video screen resolution;
     */
    public static Size computeVideoSize(CoreParameters mrCoreParameters, int rotateValue){
        int videoWidth,videoHeight;
        // Only exactly 90 or 270 swap the sides; other values such as -90 or 450 are treated as
        // unrotated.
        if (rotateValue == 90 || rotateValue == 270) {
            videoWidth = mrCoreParameters.previewHeight;
            videoHeight = mrCoreParameters.previewWidth;
        }else {
            videoWidth = mrCoreParameters.previewWidth;
            videoHeight = mrCoreParameters.previewHeight;
        }
        int visualWidth = mrCoreParameters.visualWidth;
        int visualHeight = mrCoreParameters.visualHeight;

        float widthRatio = videoWidth * 1.0f / visualWidth;
        float heightRatio = videoHeight * 1.0f / visualHeight;


        // Taking the smaller ratio keeps both scaled sides within the video frame. Example: video
        // 720x1280 and visual 1080x1080 give ratios 0.667 and 1.185, so the ratio is 0.667 and the
        // result is 720x720.
        float ratio = widthRatio < heightRatio ? widthRatio : heightRatio;

        float newVisualWidth = visualWidth * ratio;
        float newVisualHeight = visualHeight * ratio;

        // The casts truncate, so fractional sizes round toward zero.
        return new Size((int)newVisualWidth, (int)newVisualHeight);
    }

    /**
     * @param previewSize A resolution object;
     * @param visualSize Another resolution object;
     * @param rotateValue Amount of rotation required;
     * @return A resolution object matches Input parameters;
     * @description Gets optimum resolution;
     */
    public static Size computeFittedSize(Size previewSize, Size visualSize, int rotateValue){
        int videoWidth,videoHeight;
        if (rotateValue == 90 || rotateValue == 270) {
            videoWidth = previewSize.getHeight();
            videoHeight = previewSize.getWidth();
        }else {
            videoWidth = previewSize.getWidth();
            videoHeight = previewSize.getHeight();
        }
        int visualWidth = visualSize.getWidth();
        int visualHeight = visualSize.getHeight();

        // A zero visual side makes this float division give Infinity, or NaN for 0/0, instead of
        // throwing.
        float widthRatio = videoWidth * 1.0f / visualWidth;
        float heightRatio = videoHeight * 1.0f / visualHeight;

        float ratio = widthRatio < heightRatio ? widthRatio : heightRatio;

        float newVisualWidth = visualWidth * ratio;
        float newVisualHeight = visualHeight * ratio;

        return new Size((int)newVisualWidth, (int)newVisualHeight);
    }

    public static Size computeHexAlignedSize(Size previewSize, Size visualSize, int rotateValue){
        int videoWidth,videoHeight;
        if (rotateValue == 90 || rotateValue == 270) {
            videoWidth = previewSize.getHeight();
            videoHeight = previewSize.getWidth();
            // The swap is done here so that computeFittedSize is called with rotation 0; passing
            // rotateValue on would swap the sides back.
            previewSize = new Size(videoWidth,videoHeight);
        }
        Size outputSize = computeFittedSize(previewSize,visualSize,0);
        // Shifting right and then left by 4 clears the low four bits, rounding down to a multiple
        // of 16: 540 becomes 528, and 720 stays 720.
        int width = (outputSize.getWidth() >> 4) << 4;
        int height = (outputSize.getHeight() >> 4) << 4;
        return new Size(width,height);
    }

    public static Size computeAlignedFittedSize(Size previewSize, int rotateValue, Size limitedSize){
        // limitedSize plays the visual-size role and alignment is always on, so this gives the
        // same result as computeHexAlignedSize with the same arguments.
        return computeFittedSizeWithAlign(previewSize,rotateValue,limitedSize,true);
    }

    public static Size computeFittedSizeWithAlign(Size previewSize, int rotateValue, Size visualSize, boolean needHexAligned){
        int videoWidth,videoHeight;
        if (rotateValue == 90 || rotateValue == 270) {
            videoWidth = previewSize.getHeight();
            videoHeight = previewSize.getWidth();
            previewSize = new Size(videoWidth,videoHeight);
        }
        Size outputSize;
        if(needHexAligned) {
            Size videoSize = computeFittedSize(previewSize,visualSize,0);
            int width = (videoSize.getWidth() >> 4) << 4;
            int height = (videoSize.getHeight() >> 4) << 4;
            outputSize = new Size(width,height);
        }else {
            outputSize = computeFittedSize(previewSize,visualSize,0);
        }

        return outputSize;
    }

    public static Size computeRotatedFittedSize(Size previewSize, int rotateValue, Size visualSize, boolean needHexAligned){
        int videoWidth,videoHeight;
        if (rotateValue == 90 || rotateValue == 270) {
            videoWidth = previewSize.getHeight();
            videoHeight = previewSize.getWidth();
            previewSize = new Size(videoWidth,videoHeight);
            // Unlike the other size methods, this one swaps the visual size too, so both sizes are
            // compared in the rotated orientation. Example: preview 1280x720 and visual 720x1280
            // at 90 become 720x1280 and 1280x720. Their ratios of 0.5625 and 1.778 give 720x405,
            // which is aligned to 720x400.
            videoWidth = visualSize.getHeight();
            videoHeight = visualSize.getWidth();
            visualSize = new Size(videoWidth,videoHeight);
        }
        Size outputSize;
        if(needHexAligned) {
            Size videoSize = computeFittedSize(previewSize,visualSize,0);
            int width = (videoSize.getWidth() >> 4) << 4;
            int height = (videoSize.getHeight() >> 4) << 4;
            outputSize = new Size(width,height);
        }else {
            outputSize = computeFittedSize(previewSize,visualSize,0);
        }

        return outputSize;
    }
}
