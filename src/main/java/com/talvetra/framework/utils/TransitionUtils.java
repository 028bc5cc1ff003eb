package com.talvetra.framework.utils;

import android.app.Activity;

import com.talvetra.framework.R;

/**
 * The window animations used when a screen is opened or closed.
 */
public class TransitionUtils {

    public enum TransitionType {
        /** The new screen slides in from the right. */
        PUSH_IN,
        /** The new screen grows and fades in. */
        GROW_FADE,
        /** No animation. */
        NONE
    }

    /** Call right after startActivity or finish. */
    public static void applyTransition(Activity activity, TransitionType type) {
        if (activity == null) {
            return;
        }
        if (type == TransitionType.PUSH_IN) {
            activity.overridePendingTransition(R.anim.framework_push_in, R.anim.framework_hold);
        } else if (type == TransitionType.GROW_FADE) {
            activity.overridePendingTransition(R.anim.framework_grow_fade_in, R.anim.framework_hold);
        } else {
            activity.overridePendingTransition(0, 0);
        }
    }
}
