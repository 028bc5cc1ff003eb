package com.talvetra.framework.view.toast;

import com.talvetra.framework.view.feedback.MessageToaster;

/**
 * Shows a short toast; MessageToaster does the work.
 */
public class Toaster {

    public static void show(CharSequence text) {
        MessageToaster.showShortText(text == null ? null : text.toString());
    }

    public static void show(int resId) {
        MessageToaster.showResourceShort(resId);
    }
}
