/*
 * Draws the input texture either as a triangle mesh warped by face points or as a plain
 * full-screen quad. Callers queue MMCVInfo objects through setMMCVInfo. drawSub uses only the
 * first queued entry, taking its dst_warp_points as positions and its src_warp_points as texture
 * coordinates, then empties the queue. Shader sources and handle lookup come from the parent
 * class. The overrides passShaderValues, setDetectParam, resetSticker and cancelDraw do nothing
 * here.
 */
package com.dorviria.mcamera.mask;

import android.opengl.GLES20;

import com.welnotec.MMCVInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceWarpFilter extends FaceDetectFilter {

    /**
     * Queue of face info. Only index 0 is ever drawn, and drawSub clears the whole list at the end
     * of every call.
     */
    private List<MMCVInfo> mvpLists = Collections.synchronizedList(new ArrayList<MMCVInfo>());

    @Override
    protected String getFragmentShader() {
        return super.getFragmentShader();
    }

    @Override
    protected String getVertexShader() {
        return super.getVertexShader();
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
    }

    @Override
    protected void passShaderValues() {

    }

    @Override
    public void drawSub() {
        // The warp path needs at least one queued entry that has source points. Otherwise it falls
        // back to the undistorted quad below.
        if (mvpLists.size() > 0 && mvpLists.get(0).src_warp_points != null) {
            long now = System.currentTimeMillis();
            GLES20.glViewport(0, 0, getWidth(), getHeight());
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glClearColor(getBackgroundRed(), getBackgroundGreen(), getBackgroundBlue(), getBackgroundAlpha());

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
            GLES20.glUniform1i(textureHandle, 0);
            GLES20.glUseProgram(programHandle);
            int pointCount = mvpLists.get(0).src_warp_points.length / 2;
            // Each triangle is three vertices of two floats, so six floats per triangle. For
            // example, 36 source floats give 6 triangles and 18 drawn vertices, and leftover
            // floats past a multiple of six are ignored.
            int triangle_size = mvpLists.get(0).src_warp_points.length / 6;
            // The vertex count is taken from the source array, so dst_warp_points must hold at
            // least that many floats in the same x,y order.
            float[] vertexCoord = mvpLists.get(0).dst_warp_points;
            float[] textCoord = mvpLists.get(0).src_warp_points;

            // Four bytes per float, in native byte order, so GL reads the floats correctly from
            // this client-side buffer.
            ByteBuffer byteBuf_ver = ByteBuffer.allocateDirect(vertexCoord.length * 4); //先搬到direct buffer
            byteBuf_ver.order(ByteOrder.nativeOrder());
            FloatBuffer buffer_ver = byteBuf_ver.asFloatBuffer();    //FloatBuffer包装
            buffer_ver.put(vertexCoord);   //传递信息
            ((Buffer) buffer_ver).position(0);//指定从buffer["第一个元素"处开始读取]
            // Two components per vertex with stride 0, meaning tightly packed x,y pairs.
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, buffer_ver);
            GLES20.glEnableVertexAttribArray(positionHandle);

            ByteBuffer byteBuf_tex = ByteBuffer.allocateDirect(textCoord.length * 4); //先搬到direct buffer
            byteBuf_tex.order(ByteOrder.nativeOrder());
            FloatBuffer buffer_tex = byteBuf_tex.asFloatBuffer();    //FloatBuffer包装
            buffer_tex.put(textCoord);   //传递信息
            ((Buffer) buffer_tex).position(0);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, buffer_tex);
            GLES20.glEnableVertexAttribArray(texCoordHandle);
            // Independent triangles, so the source and destination arrays list every triangle's
            // three corners in full.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, triangle_size * 3);
            disableDrawArray();
        }

        else {
            long now = System.currentTimeMillis();
            // Clip-space corners in strip order: bottom-left, bottom-right, top-left, top-right.
            // Four vertices therefore form two triangles covering the viewport.
            float[] vertexCoord = new float[]{
                    -1, -1,
                    1, -1,
                    -1, 1,
                    1, 1,
            };

            // Each corner samples the matching texture corner, so the image is drawn without
            // distortion.
            float[] textCoord = new float[]{
                    0, 0,
                    1, 0,
                    0, 1,
                    1, 1,
            };
            GLES20.glViewport(0, 0, getWidth(), getHeight());
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glClearColor(getBackgroundRed(), getBackgroundGreen(), getBackgroundBlue(), getBackgroundAlpha());

            GLES20.glUseProgram(programHandle);

            ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertexCoord.length * 4); //先搬到direct buffer
            byteBuf.order(ByteOrder.nativeOrder());
            FloatBuffer buffer = byteBuf.asFloatBuffer();    //FloatBuffer包装
            buffer.put(vertexCoord);   //传递信息
            ((Buffer) buffer).position(0);//指定从buffer["第一个元素"处开始读取]
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, buffer);
            GLES20.glEnableVertexAttribArray(positionHandle);

            byteBuf = ByteBuffer.allocateDirect(textCoord.length * 4); //先搬到direct buffer
            byteBuf.order(ByteOrder.nativeOrder());
            buffer = byteBuf.asFloatBuffer();    //FloatBuffer包装
            buffer.put(textCoord);   //传递信息
            ((Buffer) buffer).position(0);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, buffer);
            GLES20.glEnableVertexAttribArray(texCoordHandle);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
            GLES20.glUniform1i(textureHandle, 0);

            // The strip draws the two triangles from the four corners above.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            disableDrawArray();
        }
        // Runs after both branches, so the next frame shows the plain quad unless new face info is
        // queued first.
        clearPoints();
    }

    @Override
    public void setDetectParam(FaceDetectParam detectParam) {

    }

    @Override
    public void resetSticker(Sticker sticker) {

    }

    @Override
    public void setMMCVInfo(MMCVInfo mmcvInfo) {
        // Null input is ignored. Repeated adds pile up, but only the first is drawn before the
        // list is cleared.
        if (mmcvInfo != null)
            mvpLists.add(mmcvInfo);
    }

    @Override
    public void clearPoints() {
        mvpLists.clear();
    }

    @Override
    public void cancelDraw() {

    }
}
