/*
 * Draws a horizontal tick ruler whose selected value sits at the horizontal centre of the view.
 * setData fixes the range, the tick step and a list of ruler items, then turns the selected value
 * into a pixel offset. onDraw shifts every tick by that offset and draws only the ticks inside the
 * view, shaping each one from the item that covers its group of five ticks. snapToValue and
 * trySnapToMaxValid turn the offset back into a value rounded to a half. When the item under that
 * value is not valid, they move it to the highest valid value, recompute the offset and report the
 * value to the listener.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.AppContext;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.RulerItems;

import java.util.List;

public class SpeedRulerView extends View {

    public SpeedRulerView(Context context) {
        this(context, null);
    }

    public SpeedRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Its length shifts the item index used by the validity checks in snapToValue and
     * trySnapToMaxValid.
     */
    private String[] speedLabels = AppContext.getResources().getStringArray(R.array.page_speed_slow_array);
    /** The currently selected value */
    private float value = 50;

    /** The maximum value of the ruler */
    private float maxValue = 200.0f;

    /** The minimum value of the ruler */
    private float minValue = 100.0f;

    /** The value step between ticks */
    private float step = 1;

    /** The distance of each scale */
    private float tickSpacing = 5.0f;

    /** Stroke width of the scale lines */
    private float strokeWidth = 4.0f;

    /** The baseline of the scale */
    private float baseY = 420.0f;

    /** The length of the long scale */
    private float longTickLength = 30.0f;

    /** The length of the short scale */
    private float shortTickLength = 17.0f;

    private boolean showTicks = false;

    /** Color of the scale lines */
    private int color = 0xff888888;


    /**
     * Offset of the last tick, -(tickCount - 1) * tickSpacing; snapToValue clamps offset between
     * this and 0.
     */
    private int minOffset;
    /**
     * Pixel shift of tick 0 from the centre: 0 puts minValue at the centre, and more negative
     * offsets select higher values.
     */
    private float offset;
    /**
     * Stays 0 until setData runs, so onDraw draws nothing before then.
     */
    private int tickCount;
    private int lastTouchX;
    private int scrollDelta;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;

    private int viewWidth;
    private int viewHeight;

    private Paint paint ;

    protected void init(Context context, AttributeSet attrs) {
        scroller = new Scroller(context);

        tickSpacing = dpToPx(25);
        strokeWidth = dpToPx(2);
        baseY = dpToPx(100);
        longTickLength = dpToPx(60);
        shortTickLength = dpToPx(40);

        // The pixel defaults set above apply only when the layout gives no matching attribute;
        // setData overwrites the value, minimum, maximum and step read here.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RulerView);

        showTicks = array.getBoolean(9, showTicks);
        tickSpacing = array.getDimension(3, tickSpacing);
        strokeWidth = array.getDimension(4, strokeWidth);
        baseY = array.getDimension(5, baseY);
        longTickLength = array.getDimension(6, longTickLength);
        shortTickLength = array
                .getDimension(7, shortTickLength);
        color = array.getColor(2, color);

        value = array.getFloat(12, 0.0f);
        minValue = array.getFloat(10, 0.0f);
        maxValue = array.getFloat(11, 100.0f);
        step = array.getFloat(13, 0.1f);
        array.recycle();


        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; 25 dp at density 2.625 is
        // 65.625, plus 0.5 gives 66.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Get the height of the text
     */
    private float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Set up the ruler data
     *
     * @param selectorValue
     *            The selected value
     * @param minValue
     *            The minimum value
     * @param maxValue
     *            The maximum value
     * @param per
     *            The value step between ticks
     * @param items
     *            The items shown on the ruler
     */
    public void setData(float selectorValue, float minValue, float maxValue, float per, List
            <RulerItems.RulerItem > items){
        this.value = selectorValue;
        this.maxValue = maxValue;
        this.minValue = minValue;
        // step holds the tick step in tenths of a value unit, so per 0.5 stores 5, and every
        // conversion between offset and value multiplies or divides by 10 to match.
        this.step = (int) (per * 10);
        // Example: min 0, max 4 and per 0.5 give (40 - 0) / 5 + 1 = 9 ticks, one per half unit.
        this.tickCount = (int) (((this.maxValue * 10) - (this.minValue * 10)) / this.step
        ) + 1;

        this.items = items;

        this.minOffset = (int) (-(this.tickCount - 1) * this.tickSpacing);
        // With that example and value 2, (0 - 2) / 5 * tickSpacing * 10 = -4 * tickSpacing, so
        // tick 4 lands at the centre.
        this.offset = (this.minValue - this.value) / this.step * this.tickSpacing * 10;
        invalidate();
        setVisibility(View.VISIBLE);
    }

    public void setOnValueChangeListener(RulerView.OnValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored, so an earlier width is still used for centring.
        if (w > 0 && h > 0) {
            viewWidth = w;
            viewHeight = h;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int srcPointX = viewWidth / 2;

        for (int i = 0; i < tickCount; i++) {
            // Tick i stands for minValue + i * step / 10.
            float left = srcPointX + offset + i * tickSpacing;

            if (left < 0 || left > viewWidth) {
                continue;
            }

            float height;
            // Only ticks at multiples of 5 get a visible length; the rest are drawn with zero
            // height.
            if (i % 10 == 0)
                height = longTickLength;
            else if (i % 5 == 0)
                height = longTickLength;
            else
                height = 0;

			/*
			 * 绘制刻度
			 */
            if(items != null && i / 5<items.size()) {
                // One item covers five ticks, so ticks 0-4 read item 0 and ticks 5-9 read item 1.
                RulerItems.RulerItem item = items.get(i / 5);
                if (item != null) {
                    // An item whose speed is exactly 1.0 hides its long tick.
                    if (item.speed == 1.0f && i % 5 == 0) {
                        height = 0;
                    }

                    // Highlighted items keep whatever color the paint already holds.
                    if(!item.highlighted){
                        paint.setColor(color);
                    }
                }
            }

            canvas.drawLine(left, baseY - height, left, baseY, paint);
        }
    }

    private void snapToValue() {
        // A drag toward lower values while already at minValue with offset 0 leaves all state
        // unchanged.
        if (scrollDelta < 0 && value == minValue && offset == 0) {
            return;
        }

        // A positive delta, from the finger moving left, makes offset more negative and so selects
        // a higher value.
        offset -= scrollDelta;

        if (offset <= minOffset) {
            offset = minOffset;
        } else if (offset >= 0) {
            offset = 0;
        }

        lastTouchX = 0;
        scrollDelta = 0;
        // Example with step 5: an offset of -4.4 * tickSpacing rounds to tick 4, giving minValue +
        // 4 * 5 / 10 = minValue + 2.
        value = minValue + step
                * Math.round(Math.abs(offset) * 1.0f / tickSpacing) / 10;
        // Rounds to the nearest half: 2.3 becomes round(4.6) / 2 = 2.5.
        value = (float) Math.round(value * 2) / 2;

        // Checks the item at value * 2 + speedLabels.length, capped at the last item. If that item
        // is not valid and a valid value within 0..maxValue exists, the value moves to it. items
        // is read without a null check, so setData must have supplied it.
        if (value > 0&&!items.get((int) (value*2+speedLabels.length >= items.size() ? items.size() - 1 : value * 2 + speedLabels.length)).valid&&getMaxValidValue() >= 0&&getMaxValidValue() <= maxValue) {
            value = getMaxValidValue();
        }
        // Recomputed from the final value so the centred tick matches the value the listener
        // receives.
        offset = (minValue - value) * 10
                / step * tickSpacing;


        notifyValueChanged();
        postInvalidate();
    }


    private void notifyValueChanged() {
        if (listener != null)
            listener.onValueChange(value);
    }

    private RulerView.OnValueChangeListener listener;

    /**
     * Scans from the end for the last valid item and counts back in halves from maxValue. With 10
     * items, maxValue 4 and index 7 as the last valid one, pos is 2 and the result is 3.0. Returns
     * -1 when items is null or no item is valid.
     */
    public float getMaxValidValue() {
        float valid = -1f;
        if(items != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                RulerItems.RulerItem item = items.get(i);
                if (item.valid) {
                    int pos = items.size() - 1 - i;

                    valid = (float) (maxValue - pos * 0.5);
                    break;
                }
            }
        }
        return valid;
    }

    /**
     * Applies the validity rule from snapToValue without any touch state and returns true only
     * when it moved the value; it needs items from setData.
     */
    public boolean trySnapToMaxValid() {
        boolean handled = false;
        if (value > 0&&!items.get((int) (value*2+speedLabels.length >= items.size() ? items.size() - 1 : value * 2 + speedLabels.length)).valid&&getMaxValidValue() >= 0&&getMaxValidValue() <= maxValue) {
            value = getMaxValidValue();
            minOffset = (int) (-(tickCount - 1) * tickSpacing);
            offset = (minValue - value) / step * tickSpacing * 10;
            notifyValueChanged();
            postInvalidate();
            handled = true;
        }

        return handled;
    }

    private List<RulerItems.RulerItem> items;
}
