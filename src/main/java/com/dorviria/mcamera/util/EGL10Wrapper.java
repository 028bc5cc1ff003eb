/*
 * Sets up and tears down EGL state through the EGL10 API for off-screen, on-screen and
 * video-encoder rendering, with one display, context and surface held per instance. A create
 * method fills those three fields. makeCurrent binds them to the calling thread, swapBuffer
 * presents the surface, and releaseEgl destroys them and drops the EGL10 handle. getGloableContex
 * keeps a static instance with a pbuffer context until release clears it. Static helpers create
 * and delete external OES textures in whatever GL context is current.
 */
package com.dorviria.mcamera.util;

import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.core.glcore.util.DebugLog;
import com.talvetra.moment.util.GlErrorChecker;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class EGL10Wrapper {
    private final String TAG = "EGLWrapper";

    /**
     * The dummy and screen create methods fetch a display or create a context only while the field
     * still holds its NO_ value, so both survive repeated create calls until releaseEgl resets
     * them; the surface is replaced on every call.
     */
    public EGLDisplay mEGLDisplay = EGL10.EGL_NO_DISPLAY;
    public EGLContext mEGLContext = EGL10.EGL_NO_CONTEXT;
    public EGLSurface mEGLSurface = EGL10.EGL_NO_SURFACE;
    /**
     * Scratch out-parameter reused by every findConfigAttrib call.
     */
    private int[] mValue = new int[1];
    /**
     * Each instance holds its own EGL10. releaseEgl sets only this wrapper's to null, and after
     * that its makeCurrent does nothing and returns true.
     */
    public EGL10 mEGL = null;
    /**
     * Shared instance behind getGloableContex and release; static, so there is one per class
     * loader.
     */
    private static EGL10Wrapper mInstance = null;

    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    /**
     * Width and height pairs for the pbuffer; the dummy create methods overwrite both values with
     * 1 before each use, so the pbuffer is 1x1.
     */
    int[] mSurfaceAttribs = new int[]{
            EGL10.EGL_WIDTH, 192,
            EGL10.EGL_HEIGHT, 320,
            EGL10.EGL_NONE};
    /**
     * Config request for off-screen pbuffer rendering with at least 8-bit RGB and ES 2 support,
     * used by both createDummyScreenEgl variants.
     */
    int[] mPbAttribListbAttribList = new int[]{
            EGL10.EGL_RED_SIZE, 8,
            EGL10.EGL_GREEN_SIZE, 8,
            EGL10.EGL_BLUE_SIZE, 8,
            EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
            EGL10.EGL_NONE};

    /**
     * Config request for window surfaces with no depth or stencil; EGL treats colour sizes as
     * minimums, so chooseConfig then filters the matches for exact 8-bit RGBA.
     */
    int[] mAttribList = new int[]{
            EGL10.EGL_BLUE_SIZE, 8,
            EGL10.EGL_GREEN_SIZE, 8,
            EGL10.EGL_RED_SIZE, 8,
            EGL10.EGL_DEPTH_SIZE, 0,
            EGL10.EGL_STENCIL_SIZE, 0,
            EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
            EGL10.EGL_NONE};
    int[] attrib_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};

    EGLConfig[] mConfigs = null;
    int[] mNumConfigs = null;

    /**
     * Fetches the EGL10 that this wrapper uses.
     */
    public EGL10Wrapper() {
        mEGL = (EGL10) EGLContext.getEGL();

    }

    /**
     * Builds the static instance with a 1x1 pbuffer context on the first call. On every call it
     * makes that context current on the calling thread and returns it. If display initialization,
     * config choice or context creation failed, the returned value is EGL_NO_CONTEXT.
     */
    public static EGLContext getGloableContex() {
        if (mInstance == null) {
            mInstance = new EGL10Wrapper();
            mInstance.createDummyScreenEgl();
        }
        mInstance.makeCurrent();
        return mInstance.mEGLContext;
    }

    /**
     * Destroys the shared instance's EGL objects and clears the reference, so the next
     * getGloableContex builds a fresh one; does nothing when no instance exists.
     */
    public static void release() {
        if (mInstance != null) {
            mInstance.releaseEgl();
            mInstance = null;
        }
    }

    /**
     * Filled by eglQuerySurface in createScreenEgl or set directly with setDummyScreenSize; arrays
     * because EGL returns values through an out-parameter.
     */
    private int[] mScreenWidth = new int[1];
    private int[] mScreenHight = new int[1];

    public int getScreenWidth() {
        return mScreenWidth[0];
    }

    public int getScreenHeight() {
        return mScreenHight[0];
    }

    public void setDummyScreenSize(int width, int hight) {
        mScreenWidth[0] = width;
        mScreenHight[0] = hight;
    }

    /**
     * Returns the first config whose R, G, B and alpha sizes are all exactly 8, or null if there
     * is none; for example, a config with RGB 8/8/8 and alpha 0 is skipped.
     */
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {

        for (EGLConfig config : configs) {
            int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            if ((d >= 0) && (s >= 0)) {
                int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                if ((r == 8) && (g == 8) && (b == 8) && (a == 8)) {
                    return config;
                }
            }
        }
        return null;
    }

    private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
        // Falls back to defaultValue when the query fails.
        return egl.eglGetConfigAttrib(display, config, attribute, mValue) ? mValue[0] : defaultValue;
    }

    /**
     * Builds a 1x1 pbuffer surface and, if none exists yet, a context sharing objects with
     * shareContex. It returns quietly with the fields left unset when eglInitialize or context
     * creation fails, and throws IllegalArgumentException when no config matches.
     */
    public void createDummyScreenEgl(EGLContext shareContex) {
        // The previous surface is destroyed and unbound from this thread first, so a new one can
        // replace it; the context itself is kept.
        if (mEGLSurface != EGL10.EGL_NO_SURFACE) {
            mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
            mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            mEGLSurface = EGL10.EGL_NO_SURFACE;
        }

        if (mEGLDisplay == EGL10.EGL_NO_DISPLAY) {
            mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            if (!mEGL.eglInitialize(mEGLDisplay, null)) {
                return;
            }
        }
        if (mConfigs == null) {
            mConfigs = new EGLConfig[1];
        }
        if (mNumConfigs == null) {
            mNumConfigs = new int[1];
        }
        EGLConfig[] configs = new EGLConfig[1];
        // Asks for at most one matching config, so mNumConfigs receives 0 or 1 here, and 0 raises
        // the exception below.
        boolean successBool = mEGL.eglChooseConfig(mEGLDisplay, mPbAttribListbAttribList, configs, 1, mNumConfigs);
        if (successBool) {
            int nConfigs = mNumConfigs[0];
            if (nConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }
            EGLConfig[] tconfigs = new EGLConfig[nConfigs];
            mEGL.eglChooseConfig(mEGLDisplay, mPbAttribListbAttribList, tconfigs, nConfigs, mNumConfigs);
            // The context and the pbuffer both use this config from the first query.
            EGLConfig selectconfig = configs[0];


            // An existing context is reused, so shareContex only takes effect on the first
            // successful creation after construction or releaseEgl.
            if (mEGLContext == EGL10.EGL_NO_CONTEXT) {

                mEGLContext = mEGL.eglCreateContext(mEGLDisplay, selectconfig, shareContex, attrib_list);
                if (mEGLContext == null || mEGLContext == EGL10.EGL_NO_CONTEXT) {
                    return;
                }
            }

            if (mEGLSurface != EGL10.EGL_NO_SURFACE) {
                mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
                mEGLSurface = EGL10.EGL_NO_SURFACE;
            }

            // Both dimensions are forced to 1, so the pbuffer is 1x1 whatever the array held; it
            // gives makeCurrent a surface without any window.
            mSurfaceAttribs[1] = 1;
            mSurfaceAttribs[3] = 1;

            DebugLog.d(TAG, "mEGLDumpSurface width = " + mSurfaceAttribs[1] + ";mEGLDumpSurface hight =" + mSurfaceAttribs[3]);

            if (mEGLSurface == EGL10.EGL_NO_SURFACE) {
                mEGLSurface = mEGL.eglCreatePbufferSurface(mEGLDisplay, selectconfig, mSurfaceAttribs);
                if (mEGLSurface == null) {
                }
            }
        }
    }

    /**
     * Same steps as createDummyScreenEgl(EGLContext) but with EGL_NO_CONTEXT as share context, so
     * the new context shares no objects with others.
     */
    public void createDummyScreenEgl() {
        if (mEGLSurface != EGL10.EGL_NO_SURFACE) {
            mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
            mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            mEGLSurface = EGL10.EGL_NO_SURFACE;
        }

        if (mEGLDisplay == EGL10.EGL_NO_DISPLAY) {
            mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            if (!mEGL.eglInitialize(mEGLDisplay, null)) {
                return;
            }
        }
        if (mConfigs == null) {
            mConfigs = new EGLConfig[1];
        }
        if (mNumConfigs == null) {
            mNumConfigs = new int[1];
        }
        EGLConfig[] configs = new EGLConfig[1];
        boolean successBool = mEGL.eglChooseConfig(mEGLDisplay, mPbAttribListbAttribList, configs, 1, mNumConfigs);
        if (successBool) {
            int nConfigs = mNumConfigs[0];
            if (nConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }
            EGLConfig[] tconfigs = new EGLConfig[nConfigs];
            mEGL.eglChooseConfig(mEGLDisplay, mPbAttribListbAttribList, tconfigs, nConfigs, mNumConfigs);
            EGLConfig selectconfig = configs[0];


            if (mEGLContext == EGL10.EGL_NO_CONTEXT) {

                mEGLContext = mEGL.eglCreateContext(mEGLDisplay, selectconfig, EGL10.EGL_NO_CONTEXT, attrib_list);
                if (mEGLContext == null || mEGLContext == EGL10.EGL_NO_CONTEXT) {
                    return;
                }
            }

            if (mEGLSurface != EGL10.EGL_NO_SURFACE) {
                mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
                mEGLSurface = EGL10.EGL_NO_SURFACE;
            }

            mSurfaceAttribs[1] = 1;
            mSurfaceAttribs[3] = 1;

            DebugLog.d(TAG, "mEGLDumpSurface width = " + mSurfaceAttribs[1] + ";mEGLDumpSurface hight =" + mSurfaceAttribs[3]);

            if (mEGLSurface == EGL10.EGL_NO_SURFACE) {
                mEGLSurface = mEGL.eglCreatePbufferSurface(mEGLDisplay, selectconfig, mSurfaceAttribs);
                if (mEGLSurface == null) {
                }
            }


        }
    }

    /**
     * Creates a window surface on surface, plus a context sharing shareContex when that is
     * non-null, then records the surface size. Failures of initialization, context or surface
     * creation return quietly.
     */
    public void createScreenEgl(EGLContext shareContex, Object surface) {

        if (mEGLSurface != EGL10.EGL_NO_SURFACE) {
            mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
            mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            mEGLSurface = EGL10.EGL_NO_SURFACE;
        }

        if (mEGLDisplay == EGL10.EGL_NO_DISPLAY) {
            mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            if (!mEGL.eglInitialize(mEGLDisplay, null)) {
                return;
            }
        }


        if (mConfigs == null) {
            mConfigs = new EGLConfig[1];
        }
        if (mNumConfigs == null) {
            mNumConfigs = new int[1];
        }
        // This first call passes a null array to learn only how many configs match; the second
        // call fetches them all so chooseConfig can pick an exact RGBA8888 one.
        boolean getConfig = mEGL.eglChooseConfig(mEGLDisplay, mAttribList, null, 0, mNumConfigs);
        if (getConfig) {
            int nConfigs = mNumConfigs[0];
            if (nConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }
            EGLConfig[] tconfigs = new EGLConfig[nConfigs];
            mEGL.eglChooseConfig(mEGLDisplay, mAttribList, tconfigs, nConfigs, mNumConfigs);
            EGLConfig selectconfig = chooseConfig(mEGL, mEGLDisplay, tconfigs);

            if (mEGLContext == EGL10.EGL_NO_CONTEXT) {
                if (shareContex == null) {
                    mEGLContext = mEGL.eglCreateContext(mEGLDisplay, selectconfig, EGL10.EGL_NO_CONTEXT, attrib_list);

                } else {
                    mEGLContext = mEGL.eglCreateContext(mEGLDisplay, selectconfig, shareContex, attrib_list);
                }


                if (mEGLContext == null || mEGLContext == EGL10.EGL_NO_CONTEXT) {
                    return;
                }
            }

            // When surface creation fails it returns before the size query, leaving mScreenWidth
            // and mScreenHight unchanged.
            if (mEGLSurface == EGL10.EGL_NO_SURFACE) {
                mEGLSurface = mEGL.eglCreateWindowSurface(mEGLDisplay, selectconfig, surface, null);
                if (mEGLSurface == null || mEGLSurface == EGL10.EGL_NO_SURFACE) {
                    return;
                }
            }
            // Sizes are read back from EGL so they match the real window; for example, a
            // full-screen portrait window might give width 1080 and height 1920.
            mEGL.eglQuerySurface(mEGLDisplay, mEGLSurface, EGL10.EGL_HEIGHT, mScreenHight);
            mEGL.eglQuerySurface(mEGLDisplay, mEGLSurface, EGL10.EGL_WIDTH, mScreenWidth);
            DebugLog.d(TAG, "mEGLSurface width = " + mScreenWidth[0] + ";mEGLSurface hight =" + mScreenHight[0]);

        }
    }

    /**
     * Sets up EGL to render into a video encoder's input surface. Unlike the other create methods
     * it always fetches the display and creates a new context, overwriting any handles already
     * held, and it throws RuntimeException on failure instead of returning.
     */
    public void createMediaCodecEgl(EGLContext sharedContext, Surface mediaInputSurface) {
        // 获取显示设备
        mEGLDisplay = mEGL.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (EGL10.EGL_NO_DISPLAY == mEGLDisplay)
            throw new RuntimeException("eglGetDisplay,failed:");

        // 初始化EGL
        if (!mEGL.eglInitialize(mEGLDisplay, null))
            throw new RuntimeException("eglInitialize,failed:");

        // 查询配置
        int[] configsCount = new int[1];
        EGLConfig[] configs = new EGLConfig[1];

        // Requests a config with EGL_RECORDABLE_ANDROID set to 1, 8-bit RGB, ES 2 and no depth or
        // stencil; only the first match is taken.
        int[] configSpec = new int[]{
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL_RECORDABLE_ANDROID, 1,
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE
        };

        mEGL.eglChooseConfig(mEGLDisplay, configSpec, configs, 1, configsCount);

        if (configsCount[0] <= 0)
            throw new RuntimeException("eglChooseConfig,failed:");

        // 构造surface属性
        int[] surfaceAttribs = new int[]{EGL10.EGL_NONE};

        // 构造上下文属性
        int[] contextAttribs = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};

        // 创建上下文 上下文上绑定要操作的资源
        mEGLContext = mEGL.eglCreateContext(mEGLDisplay, configs[0], sharedContext, contextAttribs);
        if (EGL10.EGL_NO_CONTEXT == mEGLContext) {
            throw new RuntimeException("eglCreateContext,failed:");
        }

        // 创建Surface
        mEGLSurface = mEGL.eglCreateWindowSurface(mEGLDisplay, configs[0], mediaInputSurface, surfaceAttribs);
        if (null == mEGLSurface || EGL10.EGL_NO_SURFACE == mEGLSurface) {
            throw new RuntimeException("eglCreateWindowSurface,failed:");
        }

    }

    /**
     * The surface is destroyed first, the context is unbound only if it is current on this thread,
     * and then the context and display are released. A second call skips all EGL calls because
     * mEGL is already null, and only resets the handles.
     */
    public void releaseEgl() {

        if (mEGL != null) {

            mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
            if (mEGL.eglGetCurrentContext().equals(mEGLContext)) {
                mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            }
            mEGL.eglDestroyContext(mEGLDisplay, mEGLContext);
            mEGL.eglTerminate(mEGLDisplay);
            mEGL = null;
        }
        mEGLDisplay = EGL10.EGL_NO_DISPLAY;
        mEGLContext = EGL10.EGL_NO_CONTEXT;
        mEGLSurface = EGL10.EGL_NO_SURFACE;
        mEGL = null;
    }

    /**
     * Binds the surface as both draw and read target with the context on the calling thread and
     * returns EGL's result.
     */
    public boolean makeCurrent() {
        if (mEGL != null) {
            return mEGL.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
        }
        return true;
    }

    /**
     * Throws when EGL reports failure; after releaseEgl, mEGL is null, so this call raises
     * NullPointerException.
     */
    public void swapBuffer() {
        if (!mEGL.eglSwapBuffers(mEGLDisplay, mEGLSurface))
            throw new RuntimeException("eglSwapBuffers,failed!");
    }

    /**
     * Generates one texture name bound to GL_TEXTURE_EXTERNAL_OES, the target used for
     * SurfaceTexture streams, with nearest minification, linear magnification and edge clamping. A
     * GL context must be current on the calling thread, and the texture is left bound when this
     * returns.
     */
    public static int createOneExternalTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GlErrorChecker.checkGlError("glBindTexture mTextureID");
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GlErrorChecker.checkGlError("glTexParameter");
        return textures[0];
    }

    /**
     * Deletes one texture name in the current context; GL silently ignores 0 and names that are
     * not textures.
     */
    public static void releaseTexture(int texutreId) {
        int[] textureArray = {texutreId};
        GLES20.glDeleteTextures(1, textureArray, 0);
    }
}
