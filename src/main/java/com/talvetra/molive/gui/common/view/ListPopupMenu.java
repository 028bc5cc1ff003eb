package com.talvetra.molive.gui.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ListPopupWindow;

/**
 * List popup anchored under a view, with a background for a menu that opens downwards (first) and
 * one for a menu that opens upwards (second).
 */
public class ListPopupMenu extends ListPopupWindow {

    public ListPopupMenu(Context context) {
        super(context);
    }

    public void setBackgroundDrawables(Drawable[] backgrounds) {
        if (backgrounds != null && backgrounds.length > 1) {
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] {android.R.attr.state_above_anchor}, backgrounds[1]);
            background.addState(new int[0], backgrounds[0]);
            setBackgroundDrawable(background);
        } else if (backgrounds != null && backgrounds.length > 0) {
            setBackgroundDrawable(backgrounds[0]);
        }
    }

    /** Width of the menu in pixels (or a ViewGroup.LayoutParams size). */
    public void setWidthMode(int width) {
        setWidth(width);
    }
}
