/*
 * OpenGL ES 2.0 filter that draws a textured brush stroke in ARCore world space. Each tracking
 * update stores the session and frame and appends the frame pose's translation to a BrushPath. The
 * BrushPath then rebuilds the vertex and texture-coordinate arrays, which are copied into direct
 * float buffers. On each frame onDrawFrame resets the model matrix and drawSub clears the target
 * and binds the input texture on unit 0 and a PNG on unit 1. It then uploads projection times view
 * times model as uMVPMatrix and whole seconds since construction as uTimeSec, and draws the
 * buffered triangles. buildViewMatrix reads the frame and session that onTrackingUpdate stored.
 */
package com.talvetra.honeyapp.arcore.filter;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Environment;

import com.google.ar.core.Frame;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.talvetra.honeyapp.arcore.callback.ArEventListener;
import com.talvetra.honeyapp.arcore.geometry.BrushPath;
import com.talvetra.honeyapp.arcore.geometry.CompositeShape;
import com.talvetra.honeyapp.arcore.geometry.TriangleShape;
import com.dorviria.mcamera.util.TextureHelper;
import com.welnotec.MMCVImage;
import com.welnotec.MMCVJNI;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;
import project.android.imageprocessing.filter.BasicFilter;

public class ArRenderer extends BasicFilter implements ArEventListener {
    /**
     * Half-thickness of the stroke cross-section; the outer edges built in buildShapes sit at
     * three times this, 0.015.
     */
    float lineWidth = 0.005f;
    private int mvpHandle;
    private int timeHandle;
    private int image1Handle;
    private float elapsedSec;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private Session session;
    private Frame frame;


    public final String mvpUniformName = "uMVPMatrix";
    public final String timeUniformName = "uTimeSec";

    public final String colorAttribName = "vColor";
    private String externalDir = Environment.getExternalStorageDirectory() + "/arbursh";
    private String texturePath =externalDir+ "/camera_ar_brush_texture.png";
    /**
     * Model matrix; applyScale rewrites it each frame and buildViewMatrix multiplies it last.
     */
    private final float[] mvpMatrix = new float[16];
    /**
     * Starts at length 1, so vertexData.length / 3 is 0 and nothing is drawn until addPoint
     * replaces it.
     */
    float[] vertexData = new float[1];
    /**
     * Receives getTextureArray output, read in passShaderValues as two floats per vertex.
     */
    float[] colorData = new float[1];


    private boolean active = true;
    BrushPath strokeBuilder;
    /**
     * 0 means the PNG has not been uploaded yet; passShaderValues uploads it once, on the GL
     * thread.
     */
    int textureId = 0;
    long startTime = 0;
    MMCVImage image;

    public ArRenderer() {
        super();
        startTime = System.currentTimeMillis();
        buildShapes();
    }

    /**
     * Builds two four-point outlines in the y = 0 plane, z from -w to w. With w = 0.005 the left
     * one spans x -0.015 to -0.005 and the right one x 0.005 to 0.015. The BrushPath is seeded
     * with the left outline.
     */
    private void buildShapes(){
        TriangleShape triangleLeft = new TriangleShape();
        triangleLeft.addPointXYZ(-3.0f * lineWidth, 0.0f, -lineWidth);
        triangleLeft.addPointXYZ(-lineWidth, 0.0f, -lineWidth);
        triangleLeft.addPointXYZ(-lineWidth, 0.0f, lineWidth);
        triangleLeft.addPointXYZ(-3.0f * lineWidth, 0.0f, lineWidth);

        TriangleShape triangleRight = new TriangleShape();
        triangleRight.addPointXYZ(lineWidth, 0.0f, -lineWidth);
        triangleRight.addPointXYZ(3.0f * lineWidth, 0.0f, -lineWidth);
        triangleRight.addPointXYZ(3.0f * lineWidth, 0.0f, lineWidth);
        triangleRight.addPointXYZ(lineWidth, 0.0f, lineWidth);

        List<TriangleShape> shapeSlices = new ArrayList<>();
        shapeSlices.add(triangleLeft);
        shapeSlices.add(triangleRight);

        try {
            CompositeShape shape = new CompositeShape(shapeSlices);
        } catch (Exception e) {

        }
        strokeBuilder = new BrushPath<TriangleShape>(triangleLeft);

    }

    @Override
    protected void bindShaderAttributes() {
        super.bindShaderAttributes();
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Runs after super so programHandle is set; the names must match the shader strings, and
        // GL returns -1 for a name it does not find, which makes later glUniform calls on it do
        // nothing.
        mvpHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        timeHandle = GLES20.glGetUniformLocation(programHandle, "uTimeSec");
        image1Handle = GLES20.glGetUniformLocation(programHandle, "inputImageTexture1");
    }


    /**
     * Throws while ARCore is not tracking. Otherwise it returns projection (near 0.1, far 100)
     * times view times mvpMatrix, so a point is scaled first, then moved into camera space, then
     * projected.
     */
    private float[] buildViewMatrix() throws Exception {
        if (frame.getTrackingState() == Frame.TrackingState.NOT_TRACKING) {
            throw new Exception("frame not tracking ");
        }
        float[] projmtx = new float[16];
        session.getProjectionMatrix(projmtx, 0, 0.1f, 100);

        float[] viewmtx = new float[16];
        frame.getViewMatrix(viewmtx, 0);
        float[] viewProjMatrix = new float[16];
        Matrix.multiplyMM(viewProjMatrix, 0, projmtx, 0, viewmtx, 0);
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, viewProjMatrix, 0, mvpMatrix, 0);
        return result;
    }

    /**
     * Resets to identity before scaling, so repeated calls do not compound; a factor of 2 doubles
     * every axis.
     */
    public void applyScale(float scaleFactor) {
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.scaleM(mvpMatrix, 0, scaleFactor, scaleFactor, scaleFactor);
    }


    @Override
    protected void passShaderValues() {

        //原视频
        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(textureHandle, 0);

        if (textureId == 0) {
            // The decoded image is kept, so a later pass that still finds textureId at 0 converts
            // it again without rereading the file.
            if (image == null) {
                image = MMCVJNI.loadPngFile(texturePath);
            }
            textureId = TextureHelper.bitmapToTexture(image);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(image1Handle, 1);

        int VERTEX_POS_INDX = 0;
        int TEXTURE_CORD_INDX = 0;

        try {
            // If buildViewMatrix throws, the time uniform and attribute pointers are skipped for
            // this frame, but drawSub still issues its draw call.
            GLES20.glUniformMatrix4fv(mvpHandle, 1, false, buildViewMatrix(), 0);
            // Subtracts whole seconds of each time; for example, start 1000.9 s and now 1002.1 s
            // give 1002 - 1000 = 2.
            elapsedSec = (int) (System.currentTimeMillis() / 1000 - startTime / 1000);
            // uTimeSec is declared as an int uniform in the shaders
            GLES20.glUniform1i(timeHandle, (int) elapsedSec);
            if (vertexBuffer != null) {
                vertexBuffer.position(VERTEX_POS_INDX);
                GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
                GLES20.glEnableVertexAttribArray(positionHandle);
            }
            if (texCoordBuffer != null) {
                texCoordBuffer.position(TEXTURE_CORD_INDX);
                // A stride of 8 bytes is two floats, so texture coordinates are tightly packed
                // pairs.
                GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, texCoordBuffer);
                GLES20.glEnableVertexAttribArray(texCoordHandle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * dx is uTimeSec mod 7, and coord.x = dx/7 + 1/14 is the center of column dx of seven equal
     * columns. At 9 s dx is 2, giving x = 5/14 ≈ 0.357. The stroke therefore shows one column's
     * center line, stepping once a second, with y taken from the texture coordinate.
     */
    @Override
    protected String getFragmentShader() {
        //实现uv偏移
        return "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform int uTimeSec;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "uniform sampler2D inputImageTexture1;\n" +
                "\n" +
                "void main() {\n" +
                "//    vec2 coord = textureCoordinate/7*4;\n" +
                "    vec2 coord = textureCoordinate;\n" +
                "    int dx = uTimeSec - uTimeSec/7*7;\n" +
                "    coord.x = float(dx)/7.0 + 1.0/14.0;\n" +
                "    gl_FragColor = texture2D(inputImageTexture1, coord);\n" +
                "}";
    }

    @Override
    protected String getVertexShader() {
        // Passes the texture coordinate through and transforms each position by uMVPMatrix.
        return "uniform mat4 uMVPMatrix;\n" +
                "uniform int uTimeSec;\n" +
                "attribute vec4 position;\n" +
                "attribute vec2 inputTextureCoordinate;\n" +
                "\n" +
                "//out float vTimeSec;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main() {\n" +
                "    textureCoordinate = inputTextureCoordinate;\n" +
                "    gl_Position = uMVPMatrix * position;\n" +
                "}";
    }

    @Override
    protected void drawFrame() {
        super.drawFrame();
    }

    /**
     * Uses only the pose's translation, not its rotation; any failure in addPoint is dropped and
     * that point is lost.
     */
    public void addPose(Pose pose) {
        float[] translation = new float[3];
        pose.getTranslation(translation, 0);
        Vector3f originPoint = new Vector3f(translation[0], translation[1], translation[2]);
        try {
            addPoint(originPoint);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDrawFrame() {
        // Resets the model matrix to identity scale before each frame is drawn.
        applyScale(1.0f);
        super.onDrawFrame();
    }

    @Override
    public void drawSub() {

        // Draws vertexData.length / 3 vertices as separate triangles; for example, 18 floats give
        // 6 vertices, which is 2 triangles.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(getBackgroundRed(), getBackgroundGreen(), getBackgroundBlue(), getBackgroundAlpha());
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glUseProgram(programHandle);

        passShaderValues();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexData.length / 3);

        disableDrawArray();
    }

    @Override
    public void onTrackingUpdate(Session session, Frame frame) {
        // Stores the frame and session for buildViewMatrix before appending the frame pose as a
        // new stroke point.
        this.frame = frame;
        this.session = session;
        addPose(frame.getPose());
    }

    /**
     * The whole stroke is rebuilt and re-copied on every point. If buildVertices or
     * getTextureArray throws, the arrays already held are copied into fresh buffers again.
     */
    public void addPoint(Vector3f point) throws Exception {
        if (strokeBuilder == null) {
            buildShapes();
        }
        strokeBuilder.addPoint(point);
        try {
            vertexData = strokeBuilder.buildVertices();
            colorData  = strokeBuilder.getTextureArray();
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (vertexBuffer != null) {
            vertexBuffer.clear();
        }
        // glVertexAttribPointer with client memory needs a direct buffer in native byte order; put
        // advances the position, so it is reset to 0 afterwards.
        vertexBuffer = ByteBuffer.allocateDirect(
                vertexData.length * Float.BYTES).order(
                ByteOrder.nativeOrder()).asFloatBuffer().put(vertexData);
        vertexBuffer.position(0);

        if (texCoordBuffer != null) {
            texCoordBuffer.clear();
        }
        texCoordBuffer = ByteBuffer.allocateDirect(colorData.length *Float.BYTES)
                .order(ByteOrder.nativeOrder())//使用本机的字节顺序
                .asFloatBuffer()//FloatBuffer接口
                .put(colorData);//存入缓存区
        texCoordBuffer.position(0);//重置position
    }
}
