/*
 * Draws one stroked arc that shrinks as progress rises from 0 toward max (360) and always ends at
 * the top of the view; ComboButton animates its progress property. The colour follows the
 * ComboButton level passed to setType, and the stroke width comes from a dp value. onLayout
 * computes the arc's bounding rectangle, which onDraw then reuses.
 */
package com.talvetra.molive.gui.common.view.gift.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.drarelio.location.R;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;

public class ComboProgressView extends View {

    TaggedLogger helper = new TaggedLogger(this);

    private int colorRes = R.color.type_color_lv1;
    private int strokeWidthDp = 1;

    private Paint paint;

    private int max = 360;
    private int progress = 0;

    private float radius = 0;
    private float strokePx = 0;

    private RectF arcRect;

    /**
     * Orientation seen at the last rect rebuild; a change forces onLayout to rebuild the rect.
     */
    private int orientation = 0;

    private int inset = DeviceInfoUtil.dipToPx(2);

    public ComboProgressView(Context context) {
        super(context);
        init();
    }

    public ComboProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(false);

        // Converts dp to pixels with the display density: 1 dp at density 3 gives 3 px.
        strokePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidthDp, DeviceInfoUtil.getDisplayMetrics());

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokePx);
        paint.setColor(DeviceInfoUtil.getColorRes(colorRes));
    }

    public void setType(int type) {
        switch (type) {
            case ComboButton.TYPE_LV1:
                colorRes = R.color.type_color_lv1;
                break;
            case ComboButton.TYPE_LV2:
                colorRes = R.color.type_color_lv2;
                break;
            case ComboButton.TYPE_LV3:
                colorRes = R.color.type_color_lv3;
                break;
        }

        // The paint is reset even for an unknown type, which keeps the previous colour.
        paint.setColor(DeviceInfoUtil.getColorRes(colorRes));
    }

    public void setProgress(int value) {
        this.progress = value;
        // Each animator frame comes through here, and invalidate schedules the redraw.
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setWidth(int dpWidth) {
        strokeWidthDp = dpWidth;
        strokePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidthDp, DeviceInfoUtil.getDisplayMetrics());
        paint.setStrokeWidth(strokePx);
        // Clearing the rect makes the next onLayout rebuild it with the new stroke width.
        arcRect = null;
        requestLayout();
    }

    public int getMax() {
        return max;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Smaller side minus both stroke widths: a 60 x 80 view with a 3 px stroke gives 54.
        radius = Math.min(right - left, bottom - top) - strokePx * 2;

        // The rect is built only on first layout or after setWidth, when it is empty, or after an
        // orientation change; other size changes keep the old rect.
        if (arcRect == null || arcRect.width() == 0 || arcRect.height() == 0
                || orientation != DeviceInfoUtil.getResources().getConfiguration().orientation) {
            if (arcRect != null) {
                arcRect = null;
            }
            orientation = DeviceInfoUtil.getResources().getConfiguration().orientation;
            // The rect is centred, with half-size radius/2 + strokePx - inset: for a 60 px square,
            // radius 54, stroke 3 and inset 6, that is 27 + 3 - 6 = 24, so the rect spans 6 to 54.
            arcRect = new RectF((right - left) / 2f - radius / 2 - strokePx + inset, (bottom - top) / 2f - radius / 2 - strokePx + inset,
                    (right - left) / 2f + radius / 2 + strokePx - inset, (bottom - top) / 2f + radius / 2 + strokePx - inset);
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The remaining fraction becomes degrees, truncated to an int: progress 90 of 360 gives
        // 270, which is drawn from 0 to 270 (the top); at progress 360 the sweep is 0 and nothing
        // shows.
        int arc = (int) ((float) (max - progress) / max * 360);

        canvas.drawArc(arcRect, 270 - arc, arc, false, paint);
    }
}
