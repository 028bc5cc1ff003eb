/*
 * Wraps one EGL display, config, context and surface. Each create method runs init to pick an
 * RGBA8888 GLES 2 config and make a context, optionally sharing with another context, and then
 * makes a pbuffer, window or encoder surface and makes it current on the calling thread.
 * makeCurrent, swapBuffers, setPresentationTime and the size queries all use those stored handles,
 * so a create call must succeed first. release destroys the surface and context and resets every
 * handle.
 */
package com.core.glcore.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * One EGL context with one surface: an offscreen 1x1 pbuffer, a window or an encoder's input
 * surface. Contexts made from another share its textures.
 */
public class GlContext {
    /**
     * Public so that another GlContext can pass it as the share argument.
     */
    public EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    private EGLConfig config;

    /** A context of its own on an offscreen surface. */
    public boolean create() {
        return createContext(EGL14.EGL_NO_CONTEXT);
    }

    /** A context sharing with the given one, on an offscreen surface. */
    public boolean createContext(EGLContext share) {
        if (!init(share, false)) {
            return false;
        }
        // The 1x1 pbuffer gives the context a surface to be current on without a window.
        int[] attribs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        surface = EGL14.eglCreatePbufferSurface(display, config, attribs, 0);
        return makeCurrent();
    }

    /** A context sharing with the given one that draws into a window (Surface or SurfaceTexture). */
    public boolean createWindowSurface(EGLContext share, Object window) {
        if (!init(share, false)) {
            return false;
        }
        // EGL14.eglCreateWindowSurface takes the window as an Object, so a Surface or
        // SurfaceTexture can be passed.
        surface = EGL14.eglCreateWindowSurface(display, config, window, new int[]{EGL14.EGL_NONE}, 0);
        return makeCurrent();
    }

    /** Like a window surface, with a config a video encoder can take. */
    public boolean createEncoderSurface(EGLContext share, Object encoderSurface) {
        // recordable = true adds EGL_RECORDABLE_ANDROID to the config, which a MediaCodec input
        // surface needs.
        if (!init(share, true)) {
            return false;
        }
        surface = EGL14.eglCreateWindowSurface(display, config, encoderSurface, new int[]{EGL14.EGL_NONE}, 0);
        return makeCurrent();
    }

    private boolean init(EGLContext share, boolean recordable) {
        // Call release before creating again on the same instance, because init replaces display,
        // config and context without destroying what they held.
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == null || display == EGL14.EGL_NO_DISPLAY) {
            return false;
        }
        int[] version = new int[2];
        // Major version goes to version[0] and minor to version[1].
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attribs = recordable
                ? new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE}
                : new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for at most one matching config and uses the first one.
        EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0);
        config = configs[0];
        // A null share is treated as no sharing, and client version 2 requests a GLES 2.0 context.
        eglContext = EGL14.eglCreateContext(display, config, share == null ? EGL14.EGL_NO_CONTEXT : share,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // Success here means only that a context exists; the caller makes the surface next.
        return eglContext != null && eglContext != EGL14.EGL_NO_CONTEXT;
    }

    public boolean makeCurrent() {
        // Binds one surface as both the draw and the read surface.
        return EGL14.eglMakeCurrent(display, surface, surface, eglContext);
    }

    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(display, surface);
    }

    /**
     * Time is in nanoseconds and applies to the next swapBuffers, so call it before the swap.
     */
    public void setPresentationTime(long nsecs) {
        EGLExt.eglPresentationTimeANDROID(display, surface, nsecs);
    }

    public int getWidth() {
        // Surface size in pixels; an offscreen context reports 1x1.
        return query(EGL14.EGL_WIDTH);
    }

    public int getHeight() {
        return query(EGL14.EGL_HEIGHT);
    }

    private int query(int what) {
        int[] value = new int[1];
        EGL14.eglQuerySurface(display, surface, what, value, 0);
        return value[0];
    }

    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinds first so that the context is not current when it is destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (surface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(display, surface);
            }
            if (eglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(display, eglContext);
            }
        }
        // With the sentinels restored, a second release skips every EGL call.
        surface = EGL14.EGL_NO_SURFACE;
        eglContext = EGL14.EGL_NO_CONTEXT;
        display = EGL14.EGL_NO_DISPLAY;
    }
}
