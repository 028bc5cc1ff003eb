/*
 * Describes an EGL render target: its kind, the window Surface for KIND_SURFACE or null for
 * KIND_PBUFFER, and a viewport rectangle. eglSurface starts as EGL_NO_SURFACE, and nothing in this
 * class assigns it.
 */
package com.core.glcore.util;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

public class EglSurfaceBase {
        /** Surface 类型: 直接使用Surface */
        public static final int KIND_SURFACE    = 0;
        /** Surface 类型: 使用GL Pbuffer Surface. */
        public static final int KIND_PBUFFER    = 1;
        public static final int KIND_OFFSCREEN  = 2;

        /** 当前Surface类型. */
        protected final int     kind;
        /** 当前Egl Surface. */
        protected EGLSurface    eglSurface  = EGL14.EGL_NO_SURFACE;
        /** Surface 尺寸. */
        protected Viewport      viewport    = new Viewport();

        /**
         * A mutable rectangle that getViewport hands out by reference, so changes made by callers
         * reach this object.
         */
        public static class Viewport {
            public int viewX;
            public int viewY;
            public int viewWidth;
            public int viewHeight;
        }

        protected Object surface;

        /**
         * 直接使用Surface构建.
         * @param width surface 宽
         * @param height surface 高
         */
        public EglSurfaceBase( Surface surface , int viewX , int viewY , int width , int height )
        {
            setViewport( viewX , viewY , width , height );
            this.surface = surface;
            this.kind = KIND_SURFACE;
        }

        /**
         * Same as the full constructor, with the origin at 0, 0.
         */
        public EglSurfaceBase( Surface surface , int width , int height )
        {
            this( surface , 0 , 0 , width , height );
        }
        /**
         * Creates a pbuffer object.
         * @param width pbuffer的宽
         * @param height pbuffer的高
         */
        public EglSurfaceBase( int width, int height )
        {
            // A pbuffer has no window, so surface stays null and the viewport covers 0, 0, width,
            // height.
            setViewport( 0 , 0 , width, height);
            this.surface = null;
            this.kind = KIND_PBUFFER;
        }

        public void setViewport( int viewX , int viewY , int width, int height)
        {
            viewport.viewX = viewX;
            viewport.viewY = viewY;
            viewport.viewWidth = width;
            viewport.viewHeight = height;
        }

        /**
         * Replaces the held object rather than copying it, so later setViewport(int, ...) calls
         * write into the caller's Viewport.
         */
        public void setViewport( Viewport viewport )
        {
            this.viewport = viewport;
        }

        public Viewport getViewport()
        {
            return this.viewport;
        }
}
