/*
 * A plain holder for one EGL display, context, config and surface, together with size, flags and
 * format integers; it has no methods.
 */
package com.core.glcore.egl;

import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

public class EglState {
    public EGLDisplay display;
    public EGLContext context;
    public EGLConfig config;
    public EGLSurface surface;
    public int width;
    public int height;
    public int flags;
    public int format;
}
