// Stand-in for the Geetest GT3 captcha SDK (not served by any registry): screen size in pixels.
package com.geetest.gt3unbindsdk;

import android.content.Context;

class ScreenUtils {
    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
