/*
 * PopupWindow base that sets the window layout type by calling PopupWindow's setWindowLayoutType
 * through reflection, either on itself or on any PopupWindow passed in. Both entry points share
 * the Method that was looked up, cached in one static field.
 */
package com.talvetra.molive.gui.common.view.popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Context context) {
        super(context);
    }

    public BasePopupWindow(View contentView) {
        super(contentView);
    }

    public BasePopupWindow(int width, int height) {
        super(width, height);
    }

    public BasePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public BasePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
    /**
     * Filled on first use by either method and reused by both afterwards.
     */
    static Method    windowLayoutTypeMethod;
    public void setLayoutType(int layoutType){
        try {
            if(windowLayoutTypeMethod == null){
                windowLayoutTypeMethod = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", int.class);
            }
            windowLayoutTypeMethod.setAccessible(true);
            windowLayoutTypeMethod.invoke(this, layoutType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyLayoutType(PopupWindow popupWindow,int layoutType) {
        try {

            if(windowLayoutTypeMethod == null){
                windowLayoutTypeMethod = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", int.class);
            }
            windowLayoutTypeMethod.setAccessible(true);
            windowLayoutTypeMethod.invoke(popupWindow, layoutType);
        } catch (Exception e) {
            // Failures are only printed here too; the caller gets no signal that the type was not
            // applied.
            e.printStackTrace();
        }
    }

}
