/*
 * Converts a dp length to whole pixels using the context's display metrics, rounding to the
 * nearest pixel: 10 dp at density 1.5 gives 15.
 */
package com.dorviria.surfaceanimation.gui.screen;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()));
    }
}
