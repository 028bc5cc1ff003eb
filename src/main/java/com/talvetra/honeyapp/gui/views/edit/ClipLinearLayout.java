/*
 * LinearLayout that clips its own drawing to a rounded rectangle with 8dp corners, rebuilt from
 * the measured size on every draw.
 */
package com.talvetra.honeyapp.gui.views.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;

public class ClipLinearLayout extends LinearLayout {
    TaggedLogger log = new TaggedLogger(this);

    public ClipLinearLayout(Context context) {
        super(context);
        initView();
    }

    public ClipLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClipLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ClipLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // LinearLayout skips onDraw by default when it has nothing to draw; clearing the flag
        // makes the clipping in onDraw run.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        log.print("clip onDraw");
        //按圆角矩形裁剪画布
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), DeviceInfoUtil.dipToPx(8.0F), DeviceInfoUtil.dipToPx(8.0F), Path.Direction.CW);
        // The clip must come before super.onDraw so the layout's own drawing is cut to the rounded
        // shape; anything drawn earlier is unaffected.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }


}
