/*
 * Reads the status bar height from the platform's own dimension resource and paints the bar a
 * solid colour that darken derives from the given colour and alpha.
 */
package com.talvetra.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and size.
 */
public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        // An id of 0 means the resource is absent, and then 0 is returned.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Paints the status bar in the colour darkened by alpha (0 keeps the colour, 255 gives black).
     * Needs Android 5.0; does nothing below it.
     */
    public static void setColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor takes effect only when the bar background is drawn and translucency is
        // cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(darken(color, alpha));
    }

    static int darken(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        // keep is the share of each channel left: alpha 51 gives 0.8, so red 200 becomes (int)(160
        // + 0.5) = 160, rounded to nearest; the result is always opaque.
        float keep = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * keep + 0.5f);
        int green = (int) (Color.green(color) * keep + 0.5f);
        int blue = (int) (Color.blue(color) * keep + 0.5f);
        return Color.argb(255, red, green, blue);
    }
}
