/*
 * Draws one input texture through a GL program onto a full-screen quad in whatever target is
 * bound. The program is built lazily: the first onDrawFrame compiles and links it, each frame then
 * runs handleSizeChange if the size moved, and then drawFrame. Subclasses change the output by
 * overriding getVertexShader, getFragmentShader, initShaderHandles and passShaderValues, calling
 * super so the quad and unit 0 stay set. Width and height follow the input through setWidth and
 * setHeight unless setRenderSize fixed them. Quarter turns swap the two sides and choose one of
 * four texture-coordinate sets.
 */
package project.android.imageprocessing;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Base of the filter graph: one GL program drawing one input texture into the current target.
 * Size, rotation and the shader life cycle live here; subclasses change the shaders and uniforms.
 */
public class GLRenderer implements ImageRenderer {
    public static final String ATTRIBUTE_POSITION = "position";
    public static final String ATTRIBUTE_TEXCOORD = "inputTextureCoordinate";
    public static final String VARYING_TEXCOORD = "textureCoordinate";
    public static final String UNIFORM_TEXTURE0 = "inputImageTexture0";
    public static final String UNIFORM_TEXTUREBASE = "inputImageTexture";

    /**
     * Two floats per vertex in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right in clip space.
     */
    private static final float[] RENDER_VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * One row of texture coordinates per quarter turn, indexed by curRotation; row 0 maps the quad
     * straight onto the texture.
     */
    private static final float[][] TEXTURE_VERTICES = {
            {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f},
            {1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f},
            {1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f},
            {0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f}};

    protected int programHandle;
    protected int vertexShaderHandle;
    protected int fragmentShaderHandle;
    protected int positionHandle;
    protected int texCoordHandle;
    protected int textureHandle;
    protected int texture_in;
    protected int curRotation;
    protected FloatBuffer renderVertices;
    protected FloatBuffer[] textureVertices;
    protected boolean useNewViewPort;
    protected boolean skipDraw;
    protected boolean clearOnDraw = true;

    protected int width;
    protected int height;
    private boolean customSizeSet;
    private boolean initialized;
    private boolean sizeChanged;
    /**
     * Starts true, so a new renderer counts as needing a draw; onDrawFrame clears it after drawing
     * and markAsDirty sets it again.
     */
    protected boolean dirty = true;
    /**
     * These default to zero, so the clear colour is transparent black until setBackgroundColour is
     * called.
     */
    private float red, green, blue, alpha;

    public GLRenderer() {
        renderVertices = toBuffer(RENDER_VERTICES);
        textureVertices = new FloatBuffer[4];
        for (int i = 0; i < 4; i++) {
            textureVertices[i] = toBuffer(TEXTURE_VERTICES[i]);
        }
    }

    /**
     * glVertexAttribPointer reads client arrays through a direct buffer in native byte order. Each
     * float takes four bytes, and the position is reset so reads start at the first value.
     */
    protected static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Takes the input's width unless a render size was set; a change is handled before the next draw. */
    protected void setWidth(int width) {
        // Ignored once setRenderSize has been called, so a fixed output size survives changes in
        // the input size.
        if (!customSizeSet && this.width != width) {
            this.width = width;
            sizeChanged = true;
        }
    }

    protected void setHeight(int height) {
        if (!customSizeSet && this.height != height) {
            this.height = height;
            sizeChanged = true;
        }
    }

    /** Fixes the output size; rotating by an odd number of quarter turns swaps it. */
    public void setRenderSize(int width, int height) {
        customSizeSet = true;
        // Example: after one quarter turn, setRenderSize(1280, 720) stores width 720 and height
        // 1280, matching the swap rotateClockwise90Degrees already made.
        if (curRotation % 2 == 1) {
            int t = width;
            width = height;
            height = t;
        }
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
        }
    }

    public boolean isCustomSizeSet() {
        return customSizeSet;
    }

    public void rotateClockwise90Degrees(int numOfTimes) {
        curRotation = (curRotation + numOfTimes) % 4;
        // Only an odd count swaps the sides; two quarter turns leave width and height as they
        // were.
        if (numOfTimes % 2 == 1) {
            int t = width;
            width = height;
            height = t;
            sizeChanged = true;
        }
    }

    public void rotateCounterClockwise90Degrees(int numOfTimes) {
        // A counter-clockwise turn becomes the complementary clockwise count. Example: 1 becomes
        // 3, a single swap. A count of 4 gives 4, which the modulo reduces to no turn.
        rotateClockwise90Degrees(4 - numOfTimes % 4);
    }

    public void setBackgroundColour(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public float getBackgroundRed() {
        return red;
    }

    public float getBackgroundGreen() {
        return green;
    }

    public float getBackgroundBlue() {
        return blue;
    }

    public float getBackgroundAlpha() {
        return alpha;
    }

    public void markAsDirty() {
        dirty = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Compiles the program on the first frame, applies a size change, then draws. */
    public void onDrawFrame() {
        // Compiling on the first frame means no GL context is needed at construction; initialized
        // is set only after the handle lookups have run.
        if (!initialized) {
            initWithGLContext();
            initialized = true;
        }
        if (sizeChanged) {
            // The flag is cleared before the hook runs, so a size change made inside
            // handleSizeChange is picked up on the next frame.
            sizeChanged = false;
            handleSizeChange();
        }
        drawFrame();
        dirty = false;
    }

    /**
     * Empty here; subclasses recompute size-dependent values in it, such as texel steps.
     */
    protected void handleSizeChange() {
    }

    protected void initWithGLContext() {
        vertexShaderHandle = loadShader(GLES20.GL_VERTEX_SHADER, getVertexShader());
        fragmentShaderHandle = loadShader(GLES20.GL_FRAGMENT_SHADER, getFragmentShader());
        programHandle = GLES20.glCreateProgram();
        // glCreateProgram returns 0 on failure; nothing is then attached or linked, but the handle
        // lookups still run.
        if (programHandle != 0) {
            GLES20.glAttachShader(programHandle, vertexShaderHandle);
            GLES20.glAttachShader(programHandle, fragmentShaderHandle);
            // Attribute locations must be bound before glLinkProgram, because bindings take effect
            // only when the program is linked.
            bindShaderAttributes();
            GLES20.glLinkProgram(programHandle);
        }
        initShaderHandles();
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
        }
        return shader;
    }

    protected void bindShaderAttributes() {
        GLES20.glBindAttribLocation(programHandle, 0, ATTRIBUTE_POSITION);
        GLES20.glBindAttribLocation(programHandle, 1, ATTRIBUTE_TEXCOORD);
    }

    protected void initShaderHandles() {
        textureHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXTURE0);
        positionHandle = GLES20.glGetAttribLocation(programHandle, ATTRIBUTE_POSITION);
        texCoordHandle = GLES20.glGetAttribLocation(programHandle, ATTRIBUTE_TEXCOORD);
    }

    protected String getVertexShader() {
        return "attribute vec4 " + ATTRIBUTE_POSITION + ";\n"
                + "attribute vec2 " + ATTRIBUTE_TEXCOORD + ";\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  " + VARYING_TEXCOORD + " = " + ATTRIBUTE_TEXCOORD + ";\n"
                + "  gl_Position = " + ATTRIBUTE_POSITION + ";\n"
                + "}\n";
    }

    protected String getFragmentShader() {
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(" + UNIFORM_TEXTURE0 + ", " + VARYING_TEXCOORD + ");\n"
                + "}\n";
    }

    protected void drawFrame() {
        drawSub();
    }

    /** One pass of the program over the whole quad into the bound target. */
    public void drawSub() {
        // The viewport follows this renderer's size; with width 0 and useNewViewPort false, the
        // viewport already set is kept.
        if (useNewViewPort || width > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        GLES20.glUseProgram(programHandle);
        if (clearOnDraw) {
            GLES20.glClearColor(getBackgroundRed(), getBackgroundGreen(), getBackgroundBlue(), getBackgroundAlpha());
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }
        passShaderValues();
        // With skipDraw set, values are still passed and the arrays disabled again, but nothing is
        // drawn.
        if (!skipDraw) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        disableDrawArray();
    }

    /** Binds the quad, the texture coordinates of the current rotation and the input texture. */
    protected void passShaderValues() {
        renderVertices.position(0);
        // A stride of 8 bytes is two floats of four bytes each, one vertex.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, renderVertices);
        GLES20.glEnableVertexAttribArray(positionHandle);
        textureVertices[curRotation].position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, textureVertices[curRotation]);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
        // The sampler reads unit 0, where texture_in was just bound; subclasses use units 1 and up
        // for their extra textures.
        GLES20.glUniform1i(textureHandle, 0);
    }

    protected void disableDrawArray() {
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    /** Drops the program; the next frame compiles it again. */
    public void reInitialize() {
        releaseProgram();
        initialized = false;
        sizeChanged = true;
    }

    public void destroy() {
        releaseProgram();
        initialized = false;
    }

    /**
     * Each handle is zeroed after it is deleted, so a second call deletes nothing.
     */
    private void releaseProgram() {
        if (programHandle != 0) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = 0;
        }
        if (vertexShaderHandle != 0) {
            GLES20.glDeleteShader(vertexShaderHandle);
            vertexShaderHandle = 0;
        }
        if (fragmentShaderHandle != 0) {
            GLES20.glDeleteShader(fragmentShaderHandle);
            fragmentShaderHandle = 0;
        }
    }
}
