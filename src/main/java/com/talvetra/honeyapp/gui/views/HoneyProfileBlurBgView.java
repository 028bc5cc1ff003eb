/*
 * Background for a profile screen made of three blurred corner frames. It only inflates its layout
 * and caches the left, right and middle frames. Nothing in this class sets their content.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talvetra.honeyapp.R;

public class HoneyProfileBlurBgView extends FrameLayout {
    /**
     * Package-private, so other classes in this package can reach the three frames directly.
     */
    FrameLayout leftCornerBg;
    FrameLayout rightCornerBg;
    FrameLayout middleCornerBg;


    public HoneyProfileBlurBgView(Context context) {
        super(context);
        initView(context, null);
    }

    public HoneyProfileBlurBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public HoneyProfileBlurBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HoneyProfileBlurBgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Called from each constructor; inflates with this view as parent, then looks up the frames by
     * id. attrs is not read.
     */
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.honey_view_blur_bg_in_profile, this);
        leftCornerBg = (FrameLayout) findViewById(R.id.left_corner_bg_blur);
        rightCornerBg = (FrameLayout) findViewById(R.id.right_corner_bg_blur);
        middleCornerBg = (FrameLayout) findViewById(R.id.middle_corner_bg_blur);
    }

}
