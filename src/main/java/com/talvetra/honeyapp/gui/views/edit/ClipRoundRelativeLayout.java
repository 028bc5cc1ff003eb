/*
 * RelativeLayout that clips its drawing to a rounded rectangle whose corner radius is set in dp
 * and converted to pixels on each draw. The path and rectangle are allocated once at construction
 * and rebuilt every draw from the current view size.
 */
package com.talvetra.honeyapp.gui.views.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;

public class ClipRoundRelativeLayout extends RelativeLayout {
    TaggedLogger log = new TaggedLogger(this);

    public ClipRoundRelativeLayout(Context context) {
        super(context);
        initView();
    }

    public ClipRoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClipRoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ClipRoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        setWillNotDraw(false);
        // Reused in every onDraw so drawing itself allocates nothing.
        clipPath = new Path();
        clipRect = new RectF();
    }


    //圆角大小，单位dp
    private int roundSize = 10;

    /**
     * Value is in dp; it is read only at the next onDraw, and nothing here forces a redraw.
     */
    public void setRoundSize(int round) {
        roundSize = round;
    }

    /**
     * Size from the last layout pass, computed as r - l and b - t in onLayout.
     */
    int layoutWidth;
    int layoutHeight;

    Path clipPath;
    RectF clipRect;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        log.print("clip relative onLayout");
        layoutWidth = r - l;
        layoutHeight = b - t;

    }

    @Override
    protected void onDraw(Canvas canvas) {

        log.print("clip relative onDraw");
        // addRoundRect appends to the path, so it is cleared first to avoid stacking shapes from
        // earlier draws.
        clipPath.reset();
        log.print("clip canvas.getWidth() = " + canvas.getWidth() + " ， canvas.getHeight() = " + canvas.getHeight() + " , getscale = " + getScaleX());

        // The clip uses the view's own size in local coordinates. Scale is already applied by the
        // parent's canvas transform.
        clipRect.set(0, 0, getWidth(), getHeight());
        // With the default roundSize of 10, both corner radii are dipToPx(10f) pixels.
        clipPath.addRoundRect(clipRect, DeviceInfoUtil.dipToPx((float) roundSize), DeviceInfoUtil.dipToPx((float) roundSize), Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }


}
