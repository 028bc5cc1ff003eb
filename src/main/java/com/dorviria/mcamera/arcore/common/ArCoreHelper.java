/*
 * Process-wide singleton that resolves a screen touch to a left-handed model matrix in AR world
 * space. updateFrameInfo must first supply the current ARCore frame and session. hitTestInLeftHand
 * then anchors on the first plane hit and remembers that plane. On later misses it places the
 * model at the remembered plane's height, or at a nativeGetObjectPosition result if no plane was
 * ever hit. release clears all cached state.
 */
package com.dorviria.mcamera.arcore.common;

import android.opengl.Matrix;

import com.google.ar.core.Anchor;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.PlaneHitResult;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.NotTrackingException;
import com.talvetra.mxengine.XEngineUtils;
import com.dorviria.mcamera.mask.PlaneAttachment;

import java.util.List;

import project.android.imageprocessing.ar.FrameInfoListener;

public class ArCoreHelper implements FrameInfoListener {


    private static ArCoreHelper INSTANCE = new ArCoreHelper();

    public static ArCoreHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Fills coreHitPoint with the point where the line from the world position of screen (0, 0) to
     * a second position from nativeGetObjectPosition reaches y = hitPlane.getCenterPose().ty(). Used when a
     * touch misses every plane.
     */
    public void getHitPointInPlaneExtensions(float[] coreHitPoint, Plane hitPlane) {
        float[] cameraAnchorPosition = XEngineUtils.nativeTransScreenToWorld(0.0f, 0.0f);
        float[] modePosition = XEngineUtils.nativeGetObjectPosition(cameraAnchorPosition[0], cameraAnchorPosition[1], cameraAnchorPosition[2], 1.5f);
        getCrossPoint(coreHitPoint, hitPlane.getCenterPose().ty(), cameraAnchorPosition, modePosition);
    }

    /**
     * Solves the line through (x1, y1) and (x2, y2) for x at height y; it is x1 +
     * (x2-x1)(y-y1)/(y2-y1) rearranged. interpolateZ does the same for z. Equal y1 and y2 divide
     * by zero and give an infinite or NaN float rather than an exception.
     */
    private float interpolateX(float y, float x1, float x2, float y1, float y2) {
        return (((x2 - x1) * y) + (x1 * y2) - (x2 * y1)) / (y2 - y1);
    }

    private float interpolateZ(float y, float z1, float z2, float y1, float y2) {
        return (((z2 - z1) * y) + (z1 * y2) - (z2 * y1)) / (y2 - y1);
    }

    /**
     * Example: p1=(0,2,0), p2=(4,0,8) and y=1 give x=(4*1+0-4*2)/(0-2)=2 and z=(8*1+0-8*2)/(-2)=4,
     * so point=(2,1,4).
     */
    public void getCrossPoint(float[] point, float y, float[] p1, final float[] p2) {
        point[1] = y;
        point[0] = interpolateX(y, p1[0], p2[0], p1[1], p2[1]);
        point[2] = interpolateZ(y, p1[2], p2[2], p1[1], p2[1]);
    }

    private Session mSession;
    private Frame mFrame;


    @Override
    public void updateFrameInfo(Frame frame, Session session) {
        mSession = session;
        mFrame = frame;
    }


    /**
     * Set by the most recent plane hit and kept across calls, so a touch that misses every plane
     * can still use that plane's height.
     */
    private Plane lastHitPlane = null;

    public Plane getLastHitPlane() {
        return lastHitPlane;
    }

    /**
     * mAnchorMatrix, mModelMatrix and coreHitPoint are output buffers and are overwritten. Without
     * a session, a frame, or mFrame.getTrackingState() equal to TRACKING, the result has a null matrix, a null
     * anchor and a false inside-plane flag.
     */
    public HitTestResult hitTestInLeftHand(float x, float y, float[] mAnchorMatrix, float[] mModelMatrix, float[] scaleMatrix, float[] coreHitPoint) throws NotTrackingException {
        float[] leftHandModelMatrix = null;
        HitTestResult hitTestResult = new HitTestResult();
        boolean isHitAtPlane = false;
        boolean isHitInsidePlane = false;
        Anchor anchor = null;
        if (mSession != null && mFrame != null && mFrame.getTrackingState() == Frame.TrackingState.TRACKING) {
            List<HitResult> results = mFrame.hitTest(x, y);
            // Only the first PlaneHitResult is used. A hit outside the plane's polygon is still
            // accepted; it only leaves the inside flag false.
            for (final HitResult hit : results) {
                if (hit instanceof PlaneHitResult) {
                    final PlaneHitResult polygon = (PlaneHitResult) hit;
                    if (polygon.isHitInPolygon()) {
                        isHitInsidePlane = true;
                    }
                    lastHitPlane = polygon.getPlane();
                    // Each plane hit adds a new anchor to the session, and that anchor is returned
                    // in the result.
                    anchor = mSession.addAnchor(hit.getHitPose());
                    final PlaneAttachment planeAttachment = new PlaneAttachment(polygon.getPlane(), anchor);
                    planeAttachment.getPose().toMatrix(mAnchorMatrix, 0);

                    // The model matrix is the anchor pose times scale, so the scale applies in
                    // model space before placement. The right-handed result is then converted to
                    // left-handed.
                    Matrix.multiplyMM(mModelMatrix, 0, mAnchorMatrix, 0, scaleMatrix, 0);
                    leftHandModelMatrix = XEngineUtils.nativeRightHandToLeftHand(mModelMatrix);

                    isHitAtPlane = true;
                    break;
                }
            }
            if (!isHitAtPlane) {
                if (lastHitPlane != null) {
                    ArCoreHelper.getInstance().getHitPointInPlaneExtensions(coreHitPoint, lastHitPlane);
                    // mModelMatrix is not written on this path, so the conversion starts from
                    // whatever the caller's buffer holds. Only the translation, elements 12 to 14
                    // of the column-major matrix, is replaced by the crossing point.
                    leftHandModelMatrix = XEngineUtils.nativeRightHandToLeftHand(mModelMatrix);
                    leftHandModelMatrix[12] = coreHitPoint[0];
                    leftHandModelMatrix[13] = coreHitPoint[1];
                    leftHandModelMatrix[14] = coreHitPoint[2];
                } else {
                    // No plane has ever been hit, so the translation comes from
                    // nativeGetObjectPosition with 0.3f instead of a plane crossing.
                    leftHandModelMatrix = XEngineUtils.nativeRightHandToLeftHand(mModelMatrix);
                    float[] cameraAnchorPosition = XEngineUtils.nativeTransScreenToWorld(0.0f, 0.0f);
                    float[] modePosition = XEngineUtils.nativeGetObjectPosition(cameraAnchorPosition[0], cameraAnchorPosition[1], cameraAnchorPosition[2], 0.3f);
                    leftHandModelMatrix[12] = modePosition[0];
                    leftHandModelMatrix[13] = modePosition[1];
                    leftHandModelMatrix[14] = modePosition[2];
                }
            }
        }
        // On both miss paths the anchor stays null and the inside flag stays false.
        hitTestResult.setHitInsidePlane(isHitInsidePlane);
        hitTestResult.setAnchor(anchor);
        hitTestResult.setLeftHandModelMatrix(leftHandModelMatrix);
        return hitTestResult;
    }

    public static class HitTestResult {

        float[] leftHandModelMatrix;

        Anchor anchor;

        boolean isHitInsidePlane;

        public HitTestResult() {
            leftHandModelMatrix = null;
            anchor = null;
            isHitInsidePlane = false;
        }

        public float[] getLeftHandModelMatrix() {
            return leftHandModelMatrix;
        }

        public void setLeftHandModelMatrix(float[] leftHandModelMatrix) {
            this.leftHandModelMatrix = leftHandModelMatrix;
        }

        public Anchor getAnchor() {
            return anchor;
        }

        public void setAnchor(Anchor anchor) {
            this.anchor = anchor;
        }

        public boolean isHitInsidePlane() {
            return isHitInsidePlane;
        }

        public void setHitInsidePlane(boolean hitInsidePlane) {
            isHitInsidePlane = hitInsidePlane;
        }
    }

    /**
     * After release, hitTestInLeftHand returns an empty result until updateFrameInfo runs again,
     * and no plane is remembered.
     */
    public void release() {
        this.lastHitPlane = null;
        this.mSession = null;
        this.mFrame = null;
    }
}
