/*
 * Declares a RulerView subtype that adds nothing of its own: each of its three constructors passes
 * its arguments unchanged to the matching RulerView constructor.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import android.content.Context;
import android.util.AttributeSet;

import com.talvetra.honeyapp.gui.views.edit.fragmentedit.view.RulerView;

public class SpeedRulerView extends RulerView {

    public SpeedRulerView(Context context) {
        super(context);
    }

    public SpeedRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
