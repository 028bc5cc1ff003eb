/*
 * RelativeLayout subclass with no behaviour of its own. The three constructors forward to
 * RelativeLayout, so it can be built in code or inflated from XML.
 */
package com.dorviria.surfaceanimation.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class VerticalTransRelativeLayout extends RelativeLayout {

    public VerticalTransRelativeLayout(Context context) {
        super(context);
    }

    public VerticalTransRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalTransRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
