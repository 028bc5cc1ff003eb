/*
 * Caches the display size and density in static fields and converts dp and design sizes to pixels
 * from them. init must run first; until then density is 0 and every conversion returns 0.
 */
package com.talvetra.framework.view.xptr.screen;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class ScreenUtil {
    public static int screenWidth, screenHeight;
    public static float density;
    public static int screenWidthDp;
    public static int screenHeightDp;
    
    public static void init(Context context) {
        DisplayMetrics dm;
        WindowManager wm;
        // A null context leaves the earlier values untouched.
        if (context != null) {
            dm = new DisplayMetrics();
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            density = dm.density;
            screenWidthDp = (int) (screenWidth/dm.density);
            screenHeightDp = (int) (screenHeight/dm.density);
        }
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 28 px.
        return (int)(dp * density + 0.5f);
    }

    /**
     * 将设计尺寸按屏宽（dp）与 320 的比例缩放后再转换为像素。
     * 这里我们统一以屏宽是否为320来做判断。
     * 
     * @param designedDp  设计尺寸
     * @return 实际屏幕尺寸  像素点
     */
    public static int designToPx(float designedDp) {
        if (screenWidthDp != 320) {
            // For example, 16 design dp on a 360 dp wide screen becomes 18 dp.
            designedDp = designedDp * screenWidthDp / 320.0f;
        }
        return dpToPx(designedDp);
    }
    
    public static void setPaddingDp(View view, float left, float top, float right, float bottom) {
        // Horizontal padding scales with screen width; vertical padding uses plain dp.
        view.setPadding(designToPx(left), dpToPx(top), designToPx(right), dpToPx(bottom));
    }
}
