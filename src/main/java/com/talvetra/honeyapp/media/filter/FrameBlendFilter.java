/*
 * Blends each frame with a texture kept from the previous render, so output builds up over time.
 * drawFrame first draws into glFrameBuffer, then runs the blend shader into a second buffer,
 * currentFrameBuffer. That buffer's texture becomes previousTexture for the next frame and is also
 * what targets receive. The strength uniform starts at 0, and onValueChanged sets it to 1.
 */
package com.talvetra.honeyapp.media.filter;

import android.opengl.GLES20;

import com.talvetra.framework.utils.RefHelper;
import com.talvetra.honeyapp.animation.ValueListener;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.GLFrameBuffer;

import static android.opengl.GLES20.*;

/**
 * 帧融合滤镜
 */
public class FrameBlendFilter extends BasicFilter implements ValueListener{

    private static final String STRENGTH_KEY    = "strength";
    private static final String FIRST_RENDER_KEY = "firstRender";

    RefHelper refHelper = new RefHelper(this);

    private int strengthLocation;
    private int firstRenderLocation;
    private int textureLocation1;

    private float strengthValue = 0.0f;
    private float firstRenderValue = 0.0f;
    /**
     * A value of 0 means nothing is kept. drawFrame then seeds it with the input texture so unit 1
     * never gets texture 0.
     */
    int previousTexture = 0;
    int maxFrames = 20;

    int frameCounter = 0;
    /**
     * Owned by this filter: created at the current size, released and replaced when rebuilt, and
     * released in destroy.
     */
    protected GLFrameBuffer currentFrameBuffer;

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        glUniform1f(strengthLocation, strengthValue);
        glUniform1f(firstRenderLocation, firstRenderValue);
        // previousTexture is bound on unit 1 and inputImageTexture1 points at that unit. The base
        // class's values are passed first.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, previousTexture);
        glUniform1i(textureLocation1, 1);
    }

    /**
     * The mix weight differs per channel. Example at strength 1 with color1 black and color2
     * white: the output is (0.95, 0.8, 0.5). At strength 0 the output is color1 alone.
     */
    String blendShaderSource =
          "precision highp float;\n\n"
        + " varying vec2 textureCoordinate;\n "
        + "\n"
        + " uniform sampler2D inputImageTexture0;\n"
        + " uniform sampler2D inputImageTexture1;\n"
        + " \n"
        + " uniform float strength;\n"
        + " uniform float firstRender;\n"
        + " \n"
        + " void main() {\n"
        + "     vec3 blend = vec3(0.95, 0.8, 0.5) * strength;\n"
        + "     \n"
        + "     // Color from previous frames\n"
        + "     vec3 color1 = texture2D(inputImageTexture0, textureCoordinate).rgb;\n"
        + "     \n"
        + "     // Color from current frame\n"
        + "     vec3 color2 = texture2D(inputImageTexture1, textureCoordinate).rgb;\n"
        + "     \n"
        + "     // Color blending\n"
        + "     gl_FragColor = vec4(mix(color1, color2, blend), 1.0);\n"
        + " }";

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        strengthLocation = glGetUniformLocation(programHandle, STRENGTH_KEY);
        firstRenderLocation = glGetUniformLocation(programHandle, FIRST_RENDER_KEY);
        textureLocation1 = glGetUniformLocation(programHandle, "inputImageTexture1");
    }

    @Override
    protected String getFragmentShader() {
        return blendShaderSource;
    }

    @Override
    public void newTextureReady(int texture, project.android.imageprocessing.source.TextureSource source, boolean newData) {
        super.newTextureReady(texture, source, newData);
    }

    @Override
    public void onValueChanged(float value) {
        strengthValue = 1;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing the kept texture makes the next drawFrame seed it from the input again.
        previousTexture = 0;
        if(currentFrameBuffer != null){
            currentFrameBuffer.release();
            currentFrameBuffer = null;
        }
    }

    @Override
    protected void drawFrame() {

        // At zero size the frame is skipped entirely and targets are not notified.
        if(getWidth() ==0 || getHeight() ==0)
            return ;
        if(previousTexture == 0)
            previousTexture = texture_in;


        renderToFramebuffer();
        // The first pass's result becomes the texture the blend pass reads on unit 1.
        previousTexture = glFrameBuffer.getTexture()[0];
        renderBlendPass(false);
        // The blend output is kept for the next frame, which is what makes the result accumulate.
        previousTexture = currentFrameBuffer.getTexture()[0];

        // Every target receives the blend buffer's texture rather than glFrameBuffer's.
        synchronized (listLock) {
            for(project.android.imageprocessing.renderer.TextureInput target : targets){
                if(target != null && currentFrameBuffer !=null)
                    target.newTextureReady(currentFrameBuffer.getTexture()[0], this, true);
            }
        }
    }

    protected void renderToFramebuffer() {
        long t = System.currentTimeMillis();

        // Each of the two checks covers a different case: no buffer object yet, or a buffer object
        // without a GL framebuffer. Either way it is built only once the size is known.
        if(glFrameBuffer == null){
            if(getWidth() ==0 || getHeight() ==0)
                return ;
            initFBO();
        }
        if(glFrameBuffer != null && glFrameBuffer.getFrameBuffer() == null){
            if(getWidth() ==0 || getHeight() ==0)
                return ;
            initFBO();
        }
        // When the filter is not dirty, glFrameBuffer keeps its earlier content, and drawFrame
        // still reads it.
        if(dirty){
            glBindFramebuffer(GLES20.GL_FRAMEBUFFER, glFrameBuffer.getFrameBuffer()[0]);
            glClearColor(getBackgroundRed(), getBackgroundGreen(), getBackgroundBlue(), getBackgroundAlpha());
            glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            drawSub();

            glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        long ct = System.currentTimeMillis();
    }

    private void renderBlendPass(boolean isFirstRender) {

        // currentFrameBuffer is built only after width and height are known.
        if(currentFrameBuffer == null){
            if(getWidth() ==0 || getHeight() ==0)
                return ;
            createRenderBuffer();
        }
        if(currentFrameBuffer != null && currentFrameBuffer.getFrameBuffer() == null){
            if(getWidth() ==0 || getHeight() ==0)
                return ;
            createRenderBuffer();
        }


            glBindFramebuffer(GLES20.GL_FRAMEBUFFER, currentFrameBuffer.getFrameBuffer()[0]);
            // With no input texture nothing is drawn, and the buffer's earlier content is still
            // sent to targets.
            if(texture_in != 0){
                glViewport(0, 0, getWidth(), getHeight());
                glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                glClearColor(getBackgroundRed(), getBackgroundGreen(), getBackgroundBlue(), getBackgroundAlpha());

                glUseProgram(programHandle);
                passShaderValues();
                glDrawArrays (GLES20.GL_TRIANGLE_STRIP , 0 , 4);

                // Make current frame buffer output
                texture_in = currentFrameBuffer.getTexture()[0];

                glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
    }

    protected void createRenderBuffer() {

        // Any earlier buffer is released before a new one is made at the current width and height.
        if(currentFrameBuffer != null)
            currentFrameBuffer.release();
        currentFrameBuffer = new GLFrameBuffer(getWidth(),getHeight());
        currentFrameBuffer.create(getWidth(), getHeight());
        int backingStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // A framebuffer that is not complete raises a RuntimeException carrying both the status
        // and the GL error.
        if (backingStatus != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException(this + ": Failed to set up render buffer with status " + backingStatus + " and error " + GLES20.glGetError());
        }
    }

}
