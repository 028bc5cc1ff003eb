/*
 * Sets up and owns an EGL display, an OpenGL ES 2 context and one drawing surface. That surface is
 * a window surface when a surface object is given, and otherwise, for surfaceType 0, a 640x352
 * pbuffer. Every constructor stores its arguments and then runs init, which can share the new
 * context with another one. Callers then use makeCurrent to bind the context on the calling
 * thread, swapBuffers to present a window surface, and release to tear everything down and reset
 * the fields. Exceptions inside init are swallowed, which leaves the affected fields at their
 * EGL_NO_ values.
 */
package project.android.imageprocessing.render;

import android.annotation.SuppressLint;
import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Facilitates EGL surface access
 */
@SuppressLint("NewApi")
public class EglHelper {
    public static final String TAG = "TextureManager";

    private EGLContext eglContext = EGL10.EGL_NO_CONTEXT;
    private EGLContext sharedContext = EGL10.EGL_NO_CONTEXT;
    private Object surface;
    private EGLSurface windowSurface = EGL10.EGL_NO_SURFACE;
    private EGLSurface pbufferSurface = EGL10.EGL_NO_SURFACE;
    private EGLDisplay eglDisplay = EGL10.EGL_NO_DISPLAY;

    private EGL10 egl = null;
    /**
     * These are one-element arrays because eglQuerySurface writes its result into an int array.
     * They are filled only when a window surface is created.
     */
    private int[] surfaceHeight = new int[1];
    private int[] surfaceWidth = new int[1];

    private static final int EGL_OPENGL_ES2_BIT = 0x0004;
    /**
     * In init, 0x02 selects the recordable config, and 0 with a null surface creates the pbuffer.
     */
    int surfaceType = 0x0;
    int[] pbufferAttribs = {EGL10.EGL_WIDTH, 640, EGL10.EGL_HEIGHT, 352, EGL10.EGL_NONE};
    int[] noAttribs = {EGL10.EGL_NONE};
    int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
    /**
     * eglChooseConfig writes at most one match into configs and the match count into numConfigs.
     * configs[0] is then used for both the context and the surface.
     */
    EGLConfig[] configs = new EGLConfig[1];
    int[] numConfigs = new int[1];
    int[] windowConfigAttribs = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
    /**
     * Referencing EGL_RECORDABLE_ANDROID above its declaration compiles because it is a static
     * compile-time constant.
     */
    int[] recordableConfigAttribs = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL10.EGL_NONE};

    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public EglHelper(Object surface) {
        this.surface = surface;
        surfaceType = 0x0;
        init();
    }

    public EglHelper(Object surface, int surfaceType, EGLContext sharedEglContext, Object config) {
        this.surface = surface;
        this.sharedContext = sharedEglContext;
        this.surfaceType = surfaceType;
        init();
    }

    /**
     * Shares staticEgHelper's context, so objects such as textures created there are visible in
     * this helper's context.
     */
    public EglHelper(Object surface, EglHelper staticEgHelper, Object config) {
        this.surface = surface;
        this.sharedContext = staticEgHelper.eglContext;
        surfaceType = 0x0;
        init();
    }

    public void makeCurrent() {
        // The context is first detached, then bound to the window surface, and a failed bind
        // throws RuntimeException. init creates at most one of the two surfaces, so at most one
        // branch binds, and with neither surface nothing happens.
        if (windowSurface != EGL10.EGL_NO_SURFACE) {
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, eglContext);
            if (!egl.eglMakeCurrent(eglDisplay, windowSurface, windowSurface, eglContext)) {
                throw new RuntimeException("eglMakeCurrent failed");
            }
        }
        if (pbufferSurface != EGL10.EGL_NO_SURFACE) {
            if (!egl.eglMakeCurrent(eglDisplay, pbufferSurface, pbufferSurface, eglContext)) {
                throw new RuntimeException("eglMakeCurrent failed");
            }
        }
    }

    public void swapBuffers() {
        // Without a window surface there is nothing to present, so a pbuffer-only helper does
        // nothing here.
        if (windowSurface != EGL10.EGL_NO_SURFACE) {
            egl.eglSwapBuffers(eglDisplay, windowSurface);
        }
    }

    public void setPresentationTime(long nsecs) {
        checkError("eglPresentationTimeANDROID");
    }

    /**
     * Initiate EGL Helper
     */
    private void init() {
        try {
            if (egl == null) {
                egl = (EGL10) EGLContext.getEGL();
            }
            // Display 0 is EGL_DEFAULT_DISPLAY. If no display is returned, init stops, and both
            // surfaces stay EGL_NO_SURFACE.
            eglDisplay = egl.eglGetDisplay(0);
            if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
                return;
            }
            if (egl.eglInitialize(eglDisplay, null)) {
                if (surfaceType != 0x02) {
                    egl.eglChooseConfig(eglDisplay, windowConfigAttribs, configs, 1, numConfigs);
                } else {
                    egl.eglChooseConfig(eglDisplay, recordableConfigAttribs, configs, 1, numConfigs);
                }
                checkError("eglCreateContext RGB888+recordable ES2");
                // sharedContext stays EGL_NO_CONTEXT unless a constructor set it, so in that case
                // both branches create an unshared context.
                if (sharedContext == null) {
                    eglContext = egl.eglCreateContext(eglDisplay, configs[0], EGL10.EGL_NO_CONTEXT, contextAttribs);
                } else {
                    eglContext = egl.eglCreateContext(eglDisplay, configs[0], sharedContext, contextAttribs);
                }
                checkError("eglCreateContext");
                // A non-null surface always takes precedence over surfaceType. The pbuffer is
                // created only for type 0, and only if none exists yet.
                if (surface != null) {
                    windowSurface = egl.eglCreateWindowSurface(eglDisplay, configs[0], surface, noAttribs);
                    checkError("eglCreateWindowSurface");
                    egl.eglQuerySurface(eglDisplay, windowSurface, EGL10.EGL_HEIGHT, surfaceHeight);
                    egl.eglQuerySurface(eglDisplay, windowSurface, EGL10.EGL_WIDTH, surfaceWidth);
                } else if (surfaceType == 0 && pbufferSurface == EGL10.EGL_NO_SURFACE) {
                    pbufferSurface = egl.eglCreatePbufferSurface(eglDisplay, configs[0], pbufferAttribs);
                    checkError("eglCreatePbufferSurface");
                    if (pbufferSurface == EGL10.EGL_NO_SURFACE) {
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Release EGL helper
     */
    public void release() {
        // The context is unbound first, so neither the surfaces nor the context are current when
        // they are destroyed. The fields are reset afterwards, so a second release skips the EGL
        // calls.
        if (eglDisplay != EGL10.EGL_NO_DISPLAY) {
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(eglDisplay, windowSurface);
            if (pbufferSurface != EGL10.EGL_NO_SURFACE) {
                egl.eglDestroySurface(eglDisplay, pbufferSurface);
            }
            egl.eglDestroyContext(eglDisplay, eglContext);
            egl.eglTerminate(eglDisplay);
        }
        eglDisplay = EGL10.EGL_NO_DISPLAY;
        eglContext = EGL10.EGL_NO_CONTEXT;
        pbufferSurface = windowSurface = EGL10.EGL_NO_SURFACE;
    }

    private void checkError(String msg) {
        if (egl != null && egl.eglGetError() != EGL10.EGL_SUCCESS) {
        }
    }
}
