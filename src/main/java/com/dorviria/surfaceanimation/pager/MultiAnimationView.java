/*
 * AnimationView subclass with no behaviour of its own. Its three constructors forward their
 * arguments unchanged, so it can be created in code or inflated from XML.
 */
package com.dorviria.surfaceanimation.pager;

import android.content.Context;
import android.util.AttributeSet;

import com.dorviria.surfaceanimation.gui.AnimationView;

public class MultiAnimationView extends AnimationView {

    public MultiAnimationView(Context context) {
        super(context);
    }

    public MultiAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
