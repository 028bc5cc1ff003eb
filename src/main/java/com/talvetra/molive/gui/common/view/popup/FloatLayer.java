/*
 * Popup base with a transparent background, three touch presets, reflective access to hidden
 * PopupWindow settings and a dismissal that skips the exit animation. The touch presets and
 * dismissImmediately call update, so a window that is already showing picks up the new flags or
 * style.
 */
package com.talvetra.molive.gui.common.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FloatLayer extends LifecyclePopupWindow {

    public static final String TAG = "MoLiveFloatLayer";

    public static final int TYPE_NOT_FOCUSABLE = 0;
    public static final int TYPE_TOUCHABLE     = 1;
    public static final int TYPE_FOCUSABLE     = 2;

    public FloatLayer(Context context) {
        super(context);

        // Color 0 is fully transparent, so only the content view shows.
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);
    }

    public void setLayoutInScreen() {
        // sets the hidden mLayoutInScreen flag through reflection on API 21+
        if (Build.VERSION.SDK_INT >= 21) {
            // On failure the stack trace is printed and the flag keeps its previous value.
            try {
                Field field = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                field.setAccessible(true);
                field.set(this, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public View findViewById(int id) {
        return getContentView().findViewById(id);
    }

    public void setTouchMode(int type) {
        switch (type) {
            case TYPE_NOT_FOCUSABLE:
                setFocusable(false);
                setOutsideTouchable(false);
                setTouchable(false);
                break;
            case TYPE_TOUCHABLE:
                setFocusable(false);
                setOutsideTouchable(false);
                setTouchable(true);
                break;
            // This preset sets no touchable flag, so it keeps whatever touchable state an earlier
            // call left.
            case TYPE_FOCUSABLE:
                setFocusable(true);
                setOutsideTouchable(true);
                break;
            default:
                break;
        }

        // Also runs for unknown types, where no flag has changed.
        update();
    }

    public static void setTouchModal(PopupWindow popupWindow, boolean touchModal) {
        // Null popups are ignored; lookup or invoke errors are printed and swallowed, so the modal
        // flag may stay as it was.
        if (popupWindow == null) {
            return;
        }
        Method method = null;
        try {
            method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(popupWindow, touchModal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 立即隐藏
     */
    public void dismissImmediately() {
        // Saved so the style can be restored after the window has closed.
        final int animationStyle = getAnimationStyle();
        setAnimationStyle(0);
        update();
        // Posting lets the animation-free update take effect before dismiss runs; the restored
        // style then applies to later shows. A content view must already be set.
        getContentView().post(new Runnable() {
            @Override
            public void run() {
                dismiss();
                setAnimationStyle(animationStyle);
                update();
            }
        });
    }
}
