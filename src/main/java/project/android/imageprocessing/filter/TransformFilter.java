/*
 * Draws the input texture as one or more placed quads. Each setOverlayPosition builds a model
 * matrix and combines it with a fixed orthographic projection and a camera looking down the z
 * axis. It stores the resulting MVP under the target-list lock. On each frame, drawToFrameBuffer
 * snapshots those MVPs and draws once per entry, clearing only before the first, while
 * passShaderValues sends the current MVP to the vertex shader.
 */
package project.android.imageprocessing.filter;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its texture as a quad placed by a model-view-projection matrix; each setOverlayPosition
 * adds one placement, and the frame draws the texture once per placement.
 */
public class TransformFilter extends BasicFilter {
    protected static final String UNIFORM_MVP = "u_MVPMatrix";
    protected float[] mProjectionMatrix = new float[16];
    protected float[] mViewMatrix = new float[16];
    protected List<float[]> mvpLists = new ArrayList<>();
    protected float scaleFactor;
    private int mvpHandle;

    public TransformFilter(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        // The ortho box spans -1..1 in x and y and 1..10 in depth. With the eye at z = 5 looking
        // at the origin, a quad at z = 0 sits at depth 5, inside the box, so its x and y map
        // straight to the screen.
        Matrix.orthoM(mProjectionMatrix, 0, -1f, 1f, -1f, 1f, 1f, 10f);
        Matrix.setLookAtM(mViewMatrix, 0, 0f, 0f, 5f, 0f, 0f, 0f, 0f, 1f, 0f);
    }

    /**
     * Adds a placement: a quad width x height (height divided by the overlay's aspect ratio),
     * rotated by rotateAtAngle degrees about the z axis and moved to translate.
     */
    public void setOverlayPosition(float width, float height, PointF translate, float rotateAtAngle) {
        float[] model = new float[16];
        Matrix.setIdentityM(model, 0);
        // A null translate leaves the quad centred at the origin.
        if (translate != null) {
            Matrix.translateM(model, 0, translate.x, translate.y, 0f);
        }
        // The transforms act on each vertex in the reverse of call order: scale, then rotation,
        // then translation. The quad is therefore sized and turned about its own centre before it
        // moves.
        Matrix.rotateM(model, 0, rotateAtAngle, 0f, 0f, 1f);
        // Height is divided by scaleFactor unless scaleFactor is 0. With width 0.5, height 0.5 and
        // scaleFactor 2, the scale is 0.5 in x and 0.25 in y.
        Matrix.scaleM(model, 0, width, scaleFactor == 0 ? height : height / scaleFactor, 1f);
        float[] modelView = new float[16];
        Matrix.multiplyMM(modelView, 0, mViewMatrix, 0, model, 0);
        float[] mvp = new float[16];
        Matrix.multiplyMM(mvp, 0, mProjectionMatrix, 0, modelView, 0);
        // Each call appends one more draw per frame; this class never removes entries.
        synchronized (getLockObject()) {
            mvpLists.add(mvp);
        }
    }

    @Override
    protected String getVertexShader() {
        return "attribute vec4 " + ATTRIBUTE_POSITION + ";\n"
                + "attribute vec2 " + ATTRIBUTE_TEXCOORD + ";\n"
                + "uniform mat4 " + UNIFORM_MVP + ";\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  " + VARYING_TEXCOORD + " = " + ATTRIBUTE_TEXCOORD + ";\n"
                + "  gl_Position = " + UNIFORM_MVP + " * " + ATTRIBUTE_POSITION + ";\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        mvpHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MVP);
    }

    /** Clears the frame, then draws the texture once for each placement. */
    @Override
    protected void drawToFrameBuffer() {
        List<float[]> placements;
        // Takes the snapshot under the same lock that setOverlayPosition uses, so a placement
        // added from another thread during a frame is drawn from the next frame on.
        synchronized (getLockObject()) {
            placements = new ArrayList<>(mvpLists);
        }
        // With no placements, the base draw still runs once with skipDraw set, and skipDraw is
        // reset afterwards.
        if (placements.isEmpty()) {
            skipDraw = true;
            super.drawToFrameBuffer();
            skipDraw = false;
            return;
        }
        for (int i = 0; i < placements.size(); i++) {
            currentMvp = placements.get(i);
            // Only the first pass clears, so later quads land on top of earlier ones. Two
            // placements give one clear and two draws.
            clearOnDraw = i == 0;
            super.drawToFrameBuffer();
        }
        // Restores clearing for draws that do not come through this loop.
        clearOnDraw = true;
    }

    /**
     * drawToFrameBuffer sets this before each pass. Until the first placed draw it is null, and
     * passShaderValues then sends no matrix.
     */
    private float[] currentMvp;

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        if (currentMvp != null) {
            GLES20.glUniformMatrix4fv(mvpHandle, 1, false, currentMvp, 0);
        }
    }
}
