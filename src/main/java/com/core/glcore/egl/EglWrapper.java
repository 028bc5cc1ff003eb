/*
 * Wraps the EGL10 API to set up and tear down one EGL display, context and drawing surface per
 * instance, either a 1x1 pbuffer or a window surface, and adds static helpers that create and
 * delete external OES textures. A caller runs one init method, then calls makeCurrent on its
 * rendering thread, draws, calls swapBuffers for a window surface, and finally calls release.
 * Three of the init methods reuse an existing display and context and rebuild only the surface.
 * initWithInputSurface instead creates all three and throws when a step fails. getSharedContext
 * hands out the context of a lazily built static pbuffer instance, which can be passed as the
 * share-context argument of the other init methods.
 */
package com.core.glcore.egl;

import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.core.glcore.util.GlUtil;
import com.core.glcore.util.LogUtil;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EglWrapper {
    private final String tag = "EGLWrapper";

    private static final int GLES_VERSION = 4;
    private static final int RECORDABLE_ATTRIB = 0x3142;

    /**
     * Each instance holds its own, so release() sets only this wrapper's to null.
     */
    public EGL10 egl = null;

    /**
     * These start as the EGL10 no-object sentinels, and the init methods compare against them to
     * decide what to create; release() puts them back.
     */
    public EGLDisplay display = EGL10.EGL_NO_DISPLAY;
    public EGLContext context = EGL10.EGL_NO_CONTEXT;
    public EGLSurface surface = EGL10.EGL_NO_SURFACE;

    /**
     * Scratch output for getConfigAttrib; every query overwrites it, so its value must be read
     * straight after the call.
     */
    private int[] attribValue = new int[1];

    /**
     * Created lazily by getSharedContext through initPbuffer, so its context shares nothing, and
     * cleared again by destroyInstance.
     */
    private static EglWrapper sInstance;  // 共享线程context的eglwrapper

    /**
     * For offscreen surface
     */
    int[] pbufferAttribs =
            new int[]{
                    EGL10.EGL_WIDTH, 192,
                    EGL10.EGL_HEIGHT, 320,
                    EGL10.EGL_NONE
            };

    /**
     * For pbuffer surface
     */
    int[] configSpec =
            new int[]{
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };

    /**
     * For SurfaceView surface
     */
    int[] windowConfigSpec =
            new int[]{
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 0,
                    EGL10.EGL_STENCIL_SIZE, 0,
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };

    /**
     * Making it 2 as we want opengl ES 2.0
     */
    int[] contextAttribs =
            new int[]{
                    EGL14.EGL_CONTEXT_CLIENT_VERSION,
                    2,
                    EGL14.EGL_NONE
            };

    /**
     * Allocated on the first init call; numConfigs is then reused as the count output of every
     * eglChooseConfig call.
     */
    EGLConfig[] configArray = null;
    int[] numConfigs = null;

    /**
     * One-element arrays so eglQuerySurface can write the window size straight into them; both
     * read 0 until initWindowSurface or setSize fills them.
     */
    private int[] widthBuf = new int[1];
    private int[] heightBuf = new int[1];

    /**
     * Binds the static instance to the calling thread, replacing whatever context and surface were
     * current there, and returns its context; the boolean from makeCurrent is discarded.
     */
    public static EGLContext getSharedContext() {
        if (sInstance == null) {
            sInstance = new EglWrapper();
            sInstance.initPbuffer();    // 初始化的是离屏surface
        }
        sInstance.makeCurrent();
        return sInstance.context;
    }

    /**
     * After this, the next getSharedContext builds a new wrapper with a new display connection,
     * context and pbuffer.
     */
    public static void destroyInstance() {
        if (sInstance != null) {
            sInstance.release();
            sInstance = null;
        }
    }

    /**
     * Only fetches the EGL10 interface; no display, context or surface exists until an init method
     * runs.
     */
    public EglWrapper() {
        egl = (EGL10) EGLContext.getEGL();
    }

    /**
     * 生成一个渲染的纹理id
     *
     * @return 纹理id
     */
    public static int createTexture() {
        // Needs a GL context current on the calling thread, for example after makeCurrent; the new
        // name is still bound to GL_TEXTURE_EXTERNAL_OES when the method returns.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);

        //生成纹理
        //赋予这个纹理ID纹理目标，设定为OES纹理，
        // 当我们第一次按照某目标绑定一个对象时，
        // 这个对象便会被赋予那个目标。
        // 绑定到GL_TEXTURE_EXTERNAL_OES的对象的行为就跟绑定到GL_TEXTURE_2D的对象的行为不太一样，
        // 但是一旦它们被绑定之后，我们就可以把它们当成是一样的。
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GlUtil.checkGlError("glBindTexture mTextureID");

        //设置纹理参数
        //设置纹理的缩小和放大过滤，使用GL_NEAREST
        // （使用坐标附近的一个像素）或GL_LINEAR（在坐标附近的像素进行插值）。
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);

        //设置wrap模式为GL_CLAMP_TO_EDGE或GL_REPEAT。
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);

        GlUtil.checkGlError("glTexParameter");

        return textures[0];
    }

    /**
     * 删除纹理
     *
     * @param texutreId 纹理id
     */
    public static void deleteTexture(int texutreId) {
        // glDeleteTextures takes an array, so the id is wrapped in a one-element array; GL
        // silently ignores 0 and names that are not textures.
        int[] textureArray = new int[1];
        textureArray[0] = texutreId;
        GLES20.glDeleteTextures(1, textureArray, 0);
    }

    public int getWidth() {
        return widthBuf[0];
    }

    public int getHeight() {
        return heightBuf[0];
    }

    /**
     * A later initWindowSurface overwrites these values with the size it queries from the window
     * surface.
     */
    public void setSize(int width, int height) {
        widthBuf[0] = width;
        heightBuf[0] = height;
    }

    /**
     * Scans configs in the order eglChooseConfig returned them and returns the first whose red,
     * green, blue and alpha sizes are all exactly 8, or null if none is; for example, an 8/8/8/0
     * config is skipped.
     */
    public EGLConfig chooseConfig(
            EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        for (EGLConfig config : configs) {
            int depth = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int stencil = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            // A failed query yields the default 0, so this depth and stencil test passes for every
            // config.
            if ((depth >= 0) && (stencil >= 0)) {
                int red = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int green = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int blue = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int alpha = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                if (red == 8 && green == 8 && blue == 8 && alpha == 8) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * Returns the attribute's value when eglGetConfigAttrib succeeds, and defaultValue otherwise.
     */
    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
        return egl.eglGetConfigAttrib(display, config, attribute,
                this.attribValue) ? this.attribValue[0] : defaultValue;
    }

    /**
     * Builds a 1x1 pbuffer on the default display whose new context shares objects with ctx. The
     * context is created only if this wrapper has none, so later calls rebuild just the surface
     * and keep the first sharing choice.
     */
    public void initPbufferShared(EGLContext ctx) {
        int result;
        // Destroys the old surface and unbinds whatever is current on this thread before a new
        // surface is made.
        if (surface != EGL10.EGL_NO_SURFACE) {
            egl.eglDestroySurface(display, surface);
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            surface = EGL10.EGL_NO_SURFACE;
        }

        // The display is fetched and initialized only while it is still the sentinel; if
        // eglInitialize fails, the method returns quietly and leaves the context and surface
        // unchanged.
        if (display == EGL10.EGL_NO_DISPLAY) {
            display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (!egl.eglInitialize(display, null)) {
                return;
            }
        }
        if (configArray == null) {
            configArray = new EGLConfig[1];
        }

        if (numConfigs == null) {
            numConfigs = new int[1];
        }
        EGLConfig[] configs = new EGLConfig[1];
        // With room for one config, numConfigs receives 0 or 1, the number written to configs; a
        // false return from eglChooseConfig skips all creation without an exception.
        if (egl.eglChooseConfig(
                display, configSpec, configs, 1, numConfigs)) {
            result = numConfigs[0];
            if (result <= 0) {
                throw new IllegalArgumentException(
                        "No configs match configSpec");
            } else {
                EGLConfig[] tconfigs = new EGLConfig[result];
                egl.eglChooseConfig(
                        display, configSpec, tconfigs, result, numConfigs);
                // The config used for both the context and the surface is the first match from the
                // first query.
                EGLConfig selectconfig = configs[0];

                if (context == EGL10.EGL_NO_CONTEXT) {
                    context = egl.eglCreateContext(display, selectconfig, ctx, contextAttribs);
                    if (context == null || context == EGL10.EGL_NO_CONTEXT) {
                        return;
                    }
                }

                if (surface != EGL10.EGL_NO_SURFACE) {
                    egl.eglDestroySurface(display, surface);
                    surface = EGL10.EGL_NO_SURFACE;
                }

                // Overwrites the 192 by 320 defaults, so every pbuffer made by either pbuffer init
                // method is 1x1.
                pbufferAttribs[1] = 1;
                pbufferAttribs[3] = 1;
                LogUtil.d(tag, "mEGLDumpSurface width = " + pbufferAttribs[1] + ";mEGLDumpSurface hight =" + pbufferAttribs[3]);
                if (surface == EGL10.EGL_NO_SURFACE) {
                    surface = egl.eglCreatePbufferSurface(display, selectconfig, pbufferAttribs);
                }
            }
        }
    }


    /**
     * Follows the same steps as initPbufferShared, but the context is created with EGL_NO_CONTEXT,
     * so it shares no objects; getSharedContext builds its static instance with this method.
     */
    public void initPbuffer() {
        int result;
        if (surface != EGL10.EGL_NO_SURFACE) {
            egl.eglDestroySurface(display, surface);
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            surface = EGL10.EGL_NO_SURFACE;
        }

        if (display == EGL10.EGL_NO_DISPLAY) {
            display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (!egl.eglInitialize(display, null)) {
                return;
            }
        }
        if (configArray == null) {
            configArray = new EGLConfig[1];
        }

        if (numConfigs == null) {
            numConfigs = new int[1];
        }
        EGLConfig[] configs = new EGLConfig[1];
        if (egl.eglChooseConfig(
                display, configSpec, configs, 1, numConfigs)) {
            result = numConfigs[0];
            if (result <= 0) {
                throw new IllegalArgumentException(
                        "No configs match configSpec");
            } else {
                EGLConfig[] tconfigs = new EGLConfig[result];
                egl.eglChooseConfig(
                        display, configSpec, tconfigs, result, numConfigs);
                EGLConfig selectconfig = configs[0];

                if (context == EGL10.EGL_NO_CONTEXT) {
                    context = egl.eglCreateContext(display, selectconfig, EGL10.EGL_NO_CONTEXT, contextAttribs);
                    if (context == null || context == EGL10.EGL_NO_CONTEXT) {
                        return;

                    }
                }

                if (surface != EGL10.EGL_NO_SURFACE) {
                    egl.eglDestroySurface(display, surface);
                    surface = EGL10.EGL_NO_SURFACE;
                }

                pbufferAttribs[1] = 1;
                pbufferAttribs[3] = 1;
                LogUtil.d(tag, "mEGLDumpSurface width = " + pbufferAttribs[1] + ";mEGLDumpSurface hight =" + pbufferAttribs[3]);
                if (surface == EGL10.EGL_NO_SURFACE) {
                    surface = egl.eglCreatePbufferSurface(display, selectconfig, pbufferAttribs);
                }
            }
        }
    }


    // EGLContext shareContex     共享的context
    public void initWindowSurface(EGLContext shareContex, Object surface) {
        // The parameter surface shadows the field, so this.surface is the EGL surface and surface
        // is the native window handed to eglCreateWindowSurface; shareContex may be null, which
        // gives an unshared context.
        int result;
        if (this.surface != EGL10.EGL_NO_SURFACE) {
            egl.eglDestroySurface(display, this.surface);
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            this.surface = EGL10.EGL_NO_SURFACE;
        }

        if (display == EGL10.EGL_NO_DISPLAY) {
            display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (!egl.eglInitialize(display, null)) {
                return;

            }
        }
        if (configArray == null) {
            configArray = new EGLConfig[1];
        }

        if (numConfigs == null) {
            numConfigs = new int[1];
        }
        {
            // The first call passes no array and size 0 only to count the matches, and the second
            // fetches all of them. For example, 12 matches give a 12-slot tconfigs, which
            // chooseConfig then scans for 8-bit RGBA.
            if (egl.eglChooseConfig(
                    display, windowConfigSpec, null, 0, numConfigs)) {
                result = numConfigs[0];
                if (result <= 0) {
                    throw new IllegalArgumentException(
                            "No configs match configSpec");
                } else {
                    EGLConfig[] tconfigs = new EGLConfig[result];
                    egl.eglChooseConfig(
                            display, windowConfigSpec, tconfigs, result, numConfigs);
                    EGLConfig selectconfig = chooseConfig(egl, display, tconfigs);

                    // As in the pbuffer methods, an existing context is kept, so shareContex
                    // matters only on the first call that creates one.
                    if (context == EGL10.EGL_NO_CONTEXT) {
                        if (shareContex == null) {
                            context = egl.eglCreateContext(display, selectconfig, EGL10.EGL_NO_CONTEXT, contextAttribs);
                            // 没有共享的context时，调用eglCreateContext生成一个上下文
                        } else {    // 依赖于前一个context生成新的context，
                            context = egl.eglCreateContext(display, selectconfig, shareContex, contextAttribs);
                            // 否则，就生成一个跟前一个context共享数据的新的context
                        }
                        if (context == null || context == EGL10.EGL_NO_CONTEXT) {
                            return;

                        }
                    }

                    // Failures in this method return without an exception, leaving the fields in
                    // whatever state they reached.
                    if (this.surface == EGL10.EGL_NO_SURFACE) {
                        this.surface = egl.eglCreateWindowSurface(display, selectconfig, surface, null);
                        if (this.surface == null || this.surface == EGL10.EGL_NO_SURFACE) {
                            return;
                        }
                    }

                    // Reads the size EGL actually gave the window surface into heightBuf and
                    // widthBuf, which getHeight and getWidth return.
                    egl.eglQuerySurface(display, this.surface, EGL10.EGL_HEIGHT, heightBuf);
                    egl.eglQuerySurface(display, this.surface, EGL10.EGL_WIDTH, widthBuf);
                    LogUtil.d(tag, "mEGLSurface width = " + widthBuf[0] + ";mEGLSurface hight =" + heightBuf[0]);
                }
            }
        }
    }

    /**
     * 初始化可输入的surface
     * <p>
     * 1.获取EGLDisplay
     * 2.初始化EGLDisplay
     * 3.调用eglChooseConfig根据需要的参数，获取EGLConfig
     * 4.调用eglCreateContext create context
     * 5.调用eglCreateWindowSurface生成EGLSurface
     *
     * @param surface 渲染输出的surface
     */
    public void initWithInputSurface(EGLContext sharedContext, Surface surface) {
        //  EGL视为OpenGL ES与设备原生窗口系统之间的中间层。要为OpenGL ES创建渲染面，需要以下步骤：启用EGL、初始化EGL、选择EGL配置以及创建窗口surface。

        // 1.调用eglGetDisplay 获取EGL display连接
        display = egl.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);//默认的display

        // 2.调用eglInitialize 初始化EGL api
        if (EGL10.EGL_NO_DISPLAY == display) {  //getEGLDisplay返回的无效display连接。
            // This method always fetches a fresh display and context and replaces the fields even
            // if they are already set. Each failed check throws a RuntimeException instead of
            // returning.
            throw new RuntimeException("eglGetDisplay,failed:");
        }
        if (!egl.eglInitialize(display, null)) {//初始化失败时引发异常。
            throw new RuntimeException("eglInitialize,failed:");
        }

        // 3.调用eglChooseConfig 选择surface 配置,以便定义surface的要素。
        // output: EGLConfig
        int[] configsCount = new int[1];
        // Only one config is requested and it is used as is; alpha size is not part of the
        // request, and chooseConfig is not applied.
        EGLConfig[] configs = new EGLConfig[1]; //1:配置列表中所需配置的数量
        int[] configSpec = new int[]{
                EGL14.EGL_RENDERABLE_TYPE, 0x0004 /* EGL_OPENGL_ES2_BIT */,
                EGL14.EGL_RED_SIZE, 8,//帧缓存颜色缓冲区中每个颜色分量的位数
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                RECORDABLE_ATTRIB, 1,//要求配置支持可录制的surface

                EGL14.EGL_DEPTH_SIZE, 0,  //为渲染缓存颜色缓冲区指定深度缓冲区的大小，以位为单位
                EGL14.EGL_STENCIL_SIZE, 0,//指定模板缓冲区中每个像素的位数

                EGL14.EGL_NONE//用于终止属性列表。
        };
        // The boolean result is ignored; only the returned count decides whether a config was
        // found.
        egl.eglChooseConfig(display, configSpec, configs, 1, configsCount);
        if (configsCount[0] <= 0) { //根据EGLConfig 列表中的属性数量，返回与指定属性匹配的配置数量
            throw new RuntimeException("eglChooseConfig,failed:");
        }

        // An attribute list holding only the terminator asks for the window surface defaults.
        int [] surfaceAttribs = {
                EGL14.EGL_NONE,
        };

        // 4.调用eglCreateContext 创建context
        context = egl.eglCreateContext(display, configs[0], sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE});//创建context，它是一个客户端API状态机，此函数分配用于渲染的硬件资源
        if (EGL10.EGL_NO_CONTEXT == context) { //EGL_NO_CONTEXT:没有context连接和当前绑定的连接
            throw new RuntimeException("eglCreateContext,failed:");
        }

        // 5.调用eglCreateWindowSurface 创建渲染surface
        this.surface = egl.eglCreateWindowSurface(display, configs[0], surface, surfaceAttribs);
        if (this.surface == null || EGL10.EGL_NO_SURFACE == this.surface) {
            throw new RuntimeException("eglCreateWindowSurface,failed:");
        }

    }

    /**
     * Destroys the surface, then the context, then terminates the display, and unbinds first only
     * when this context is current on the calling thread; a second call only resets the fields.
     */
    public void release() {
        if (egl != null) {
            egl.eglDestroySurface(display, surface);
            EGLContext currentContext = egl.eglGetCurrentContext();
            if (currentContext.equals(context)) {
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            }
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);
            egl = null;
        }

        // The handles go back to their sentinels, but egl stays null, so the init methods and
        // swapBuffers cannot be used on this instance again; a new wrapper is needed instead.
        display = EGL10.EGL_NO_DISPLAY;
        context = EGL10.EGL_NO_CONTEXT;
        surface = EGL10.EGL_NO_SURFACE;

        egl = null;
    }

    /**
     * No init method binds the new context, so the rendering thread must call this before drawing
     * or creating textures.
     */
    public boolean makeCurrent() {
        // Returns true without binding anything once this wrapper's release() has set egl to null.
        // The same surface is used for both draw and read.
        return egl == null || egl.eglMakeCurrent(display, surface, surface, context);

    }

    /**
     * For a window surface this posts the rendered frame, while on a pbuffer eglSwapBuffers has no
     * effect. The context must be current on the calling thread, and an EGL failure becomes a
     * RuntimeException.
     */
    public void swapBuffers() {
        //显示的时候调用 eglSwapBuffers交换offscreen Image内容到屏幕
        if (!egl.eglSwapBuffers(display, surface)) { //EGL_BAD_NATIVE_WINDOW:本机EGL窗口不再有效
            //EGL_BAD_SURFACE:EGL surface处于错误状态
            throw new RuntimeException("eglSwapBuffers,failed!");
        }
    }

}
