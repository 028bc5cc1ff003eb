/*
 * shouldShowGuide returns true for every name except MOBILE_NET_PLAY. That name yields true on the
 * first call only and false afterwards, with the one-time state held in a static flag shared by
 * all callers while the class stays loaded.
 */
package com.talvetra.honeyapp.guide;

import android.content.Context;

public class GuideUtils {


    public enum GuideType {
        SEND_VIDEO,
        UN_CONFIRM_VIDEO,
        FILTER,
        PAINT,
        TEXT,
        MOBILE_NET_PLAY
    }

    private static Boolean mobileNetPlayAvailable = true;

    public static boolean shouldShowGuide(Context ctx, String guideName) {
        boolean shouldshow = true;
        // Matches the enum constant's name, so the caller must pass "MOBILE_NET_PLAY" exactly; a
        // null guideName throws NullPointerException.
        if (guideName.equals(GuideType.MOBILE_NET_PLAY.name())) {
            synchronized (mobileNetPlayAvailable) {
                if (mobileNetPlayAvailable) {
                    mobileNetPlayAvailable = false;
                    shouldshow = true;
                } else {
                    shouldshow = false;
                }
            }
        }
        return shouldshow;
    }

    public static void setGuideShown(Context ctx, String guideName, boolean need) {
    }

}
