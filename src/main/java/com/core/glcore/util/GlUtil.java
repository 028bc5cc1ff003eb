package com.core.glcore.util;

import android.opengl.GLES20;
import android.util.Log;

/** GL error checks. */
public class GlUtil {
    /** Logs and returns the pending GL error after op, GL_NO_ERROR when there is none. */
    public static int checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("GlUtil", op + ": glError 0x" + Integer.toHexString(error));
        }
        return error;
    }
}
