/*
 * Shows two filters side by side on one input. A pass-through filter sends the input to both, and
 * the left result goes to slot 0 and the right to slot 1 of a private two-input blend, which feeds
 * the group. The blend picks left or right for each pixel by comparing a rotated x coordinate with
 * the split position. replaceFilters rewires both sides under the group's lock.
 */
package project.android.imageprocessing.b.c;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.util.ArrayList;

import project.android.imageprocessing.b.MultiInputFilter;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.FilterGroup;
import project.android.imageprocessing.filter.basic.NormalFilter;

/**
 * Split view of two filters: the input goes through both, and the output shows the left filter up
 * to the split position (setSplitPosition(float), 0..1 across the frame) and the right one after it.
 * The split line can be turned about a centre (setSplitAngle(angle, centre)).
 */
public class SplitFilterGroup extends FilterGroup {
    private final NormalFilter input = new NormalFilter();
    private final SplitBlend blend = new SplitBlend();
    private BasicFilter left;
    private BasicFilter right;

    public SplitFilterGroup(BasicFilter left, BasicFilter right) {
        registerInitialFilter(input);
        blend.addTarget(this);
        registerTerminalFilter(blend);
        attach(left, right);
    }

    private void attach(BasicFilter left, BasicFilter right) {
        this.left = left;
        this.right = right;
        input.addTarget(left);
        input.addTarget(right);
        left.addTarget(blend);
        right.addTarget(blend);
        // Slot order sets the sides: the blend shows slot 0 below the split position and slot 1
        // from it onwards.
        blend.registerFilterLocation(left, 0);
        blend.registerFilterLocation(right, 1);
        registerFilter(left);
        registerFilter(right);
    }

    /** Puts new filters on both sides; returns the replaced ones that are no longer used. */
    public ArrayList<BasicFilter> replaceFilters(BasicFilter newLeft, BasicFilter newRight) {
        ArrayList<BasicFilter> dropped = new ArrayList<>();
        synchronized (getLockObject()) {
            BasicFilter oldLeft = left;
            BasicFilter oldRight = right;
            input.removeTarget(oldLeft);
            input.removeTarget(oldRight);
            oldLeft.removeTarget(blend);
            oldRight.removeTarget(blend);
            removeFilter(oldLeft);
            removeFilter(oldRight);
            // Clears the old slots along with any textures already collected for the current
            // frame, so the blend counts only deliveries from the new filters.
            blend.clearRegisteredFilterLocations();
            attach(newLeft, newRight);
            // A filter that stays on either side is not reported. Example: old left A and old
            // right B, replaced by B and C, return [A]. The same filter on both old sides is
            // reported once.
            if (oldLeft != newLeft && oldLeft != newRight) {
                dropped.add(oldLeft);
            }
            if (oldRight != newLeft && oldRight != newRight && oldRight != oldLeft) {
                dropped.add(oldRight);
            }
        }
        return dropped;
    }

    public void setSplitPosition(float position) {
        // Written without the lock and read by the blend on its next draw.
        blend.position = position;
    }

    public void setSplitAngle(float angle, PointF center) {
        blend.angle = angle;
        // A null centre keeps the previous one, which starts at the middle of the frame (0.5,
        // 0.5).
        if (center != null) {
            blend.centerX = center.x;
            blend.centerY = center.y;
        }
    }

    public BasicFilter getLeftFilter() {
        return left;
    }

    public BasicFilter getRightFilter() {
        return right;
    }

    @Override
    public void destroy() {
        super.destroy();
        input.destroy();
        blend.destroy();
    }

    private static class SplitBlend extends MultiInputFilter {
        float position;
        /**
         * In degrees; the shader converts it with radians().
         */
        float angle;
        float centerX = 0.5f;
        float centerY = 0.5f;
        private int splitPositionHandle;
        private int angleHandle;
        private int centerHandle;

        SplitBlend() {
            super(2);
        }

        @Override
        protected String getFragmentShader() {
            // Each pixel's offset from the centre is projected onto the direction given by u_Angle
            // and shifted back by the centre's x. Example: with the default centre and angle 0 the
            // result is the x coordinate itself, so position 0.5 shows the left filter on the left
            // half. At 90 degrees it becomes the y coordinate, and the split runs across the
            // frame.
            return "precision mediump float;\n"
                    + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                    + "uniform sampler2D " + UNIFORM_TEXTUREBASE + "1;\n"
                    + "uniform float u_Position;\n"
                    + "uniform float u_Angle;\n"
                    + "uniform vec2 u_Center;\n"
                    + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                    + "void main() {\n"
                    + "  vec2 d = " + VARYING_TEXCOORD + " - u_Center;\n"
                    + "  float r = radians(u_Angle);\n"
                    + "  float x = d.x * cos(r) + d.y * sin(r) + u_Center.x;\n"
                    + "  if (x < u_Position) gl_FragColor = texture2D(" + UNIFORM_TEXTURE0 + ", " + VARYING_TEXCOORD + ");\n"
                    + "  else gl_FragColor = texture2D(" + UNIFORM_TEXTUREBASE + "1, " + VARYING_TEXCOORD + ");\n"
                    + "}\n";
        }

        @Override
        protected void initShaderHandles() {
            super.initShaderHandles();
            splitPositionHandle = GLES20.glGetUniformLocation(programHandle, "u_Position");
            angleHandle = GLES20.glGetUniformLocation(programHandle, "u_Angle");
            centerHandle = GLES20.glGetUniformLocation(programHandle, "u_Center");
        }

        @Override
        protected void passShaderValues() {
            super.passShaderValues();
            GLES20.glUniform1f(splitPositionHandle, position);
            GLES20.glUniform1f(angleHandle, angle);
            GLES20.glUniform2f(centerHandle, centerX, centerY);
        }
    }
}
