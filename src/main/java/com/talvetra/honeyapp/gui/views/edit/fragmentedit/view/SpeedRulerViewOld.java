/*
 * Draws a centred tick ruler with colored ticks and text labels, and lets the user drag and fling
 * it to choose a value. Touch events and the Scroller feed a pixel delta into scrollByDelta, which
 * moves and clamps the offset and reports a raw value while the finger or fling moves. snapToValue
 * then rounds the value to a half, swaps in the highest valid value when the item under it is not
 * valid, and realigns the offset. setData must run first, since it sets the range, the tick step
 * in tenths and the item list read by drawing and by the validity checks.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.AppContext;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.SpeedFrag;

import java.util.List;

public class SpeedRulerViewOld extends View {

    public SpeedRulerViewOld(Context context) {
        this(context, null);
    }

    public SpeedRulerViewOld(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedRulerViewOld(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    /**
     * Its length offsets the item index used by the validity checks in snapToValue and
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

    /** Text size of the scale labels */
    private float labelTextSize = 30.0f;

    /** Height of the label text */
    private float textBaseline;

    /** Color of the scale lines */
    private int color = 0xff888888;

    /** The text color of the scale number */
    private int textColor = 0xff000000;

    /**
     * Fast items use this color on ticks at multiples of 5 and fastColorInverse on the other
     * ticks; dimColor marks the minor ticks of other items and every tick of an item that is not
     * valid.
     */
    private int fastColor = AppContext.getColor(R.color.item_speed_fast_color);
    private int fastColorInverse = AppContext.getColor(R.color.item_speed_fast_color_inv);
    private int dimColor = AppContext.getColor(R.color.hani_c01with20alpha);

    /** Gap between the tick and its label */
    private float textSize = 10.0f;

    /**
     * Both paints are recoloured per tick in onDraw, so a tick with no matching item reuses the
     * colors of the tick before it.
     */
    private Paint textPaint;
    private Paint linePaint;

    private int minOffset;
    /**
     * Pixel shift of tick 0 from the centre; the scroll methods keep it between minOffset and 0,
     * and more negative offsets select higher values.
     */
    private float offset;
    private int tickCount;
    /**
     * Last x used to compute drag and fling deltas; snapToValue resets it to 0, the same x at
     * which fling starts the Scroller.
     */
    private int lastTouchX;
    private int scrollDelta;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;

    private int viewWidth;
    private int viewHeight;

    protected void init(Context context, AttributeSet attrs) {
        scroller = new Scroller(context);

        tickSpacing = dpToPx( 25);
        strokeWidth = dpToPx( 2);
        baseY = dpToPx( 100);
        longTickLength = dpToPx( 60);
        shortTickLength = dpToPx( 40);
        textBaseline = dpToPx( 40);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RulerView);

        showTicks = array.getBoolean(9, showTicks);
        tickSpacing = array.getDimension(3, tickSpacing);
        strokeWidth = array.getDimension(4, strokeWidth);
        baseY = array.getDimension(5, baseY);
        longTickLength = array.getDimension(6, longTickLength);
        shortTickLength = array
                .getDimension(7, shortTickLength);
        color = array.getColor(2, color);
        labelTextSize = array.getDimension(1, labelTextSize);
        textColor = array.getColor(0, textColor);

        textSize = array.getDimension(8, textSize);
        value = array.getFloat(12, 0.0f);
        minValue = array.getFloat(10, 0.0f);
        maxValue = array.getFloat(11, 100.0f);
        step = array.getFloat(13, 0.1f);
        array.recycle();

        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(labelTextSize);
        textPaint.setColor(textColor);
        // Replaces the dp default with the real line height of the label font, which places the
        // labels below the ruler.
        textBaseline=getTextHeight(textPaint);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(color);
    }

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

    private float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    public void setData(float selectorValue, float minValue, float maxValue, float per, List
            <SpeedFrag.SpeedFragItem > items){
        this.value = selectorValue;
        this.maxValue = maxValue;
        this.minValue = minValue;
        // Stores the step in tenths: per 0.5 becomes 5, matching the * 10 and / 10 in every
        // conversion between offset and value.
        this.step = (int) (per * 10);
        // Example: min 1, max 3 and per 0.5 give (30 - 10) / 5 + 1 = 5 ticks.
        this.tickCount = (int) (((this.maxValue * 10) - (this.minValue * 10)) / this.step
        ) + 1;

        this.items = items;

        this.minOffset = (int) (-(this.tickCount - 1) * this.tickSpacing);
        // With that example and value 2, (1 - 2) / 5 * tickSpacing * 10 = -2 * tickSpacing, so
        // tick 2 is centred.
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
        if (w > 0 && h > 0) {
            viewWidth = w;
            viewHeight = h;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Holds the last label found, so a label tick with no matching item repeats the previous
        // text, or draws an empty string if no label was found yet.
        String value="";
        int srcPointX = viewWidth / 2;

        for (int i = 0; i < tickCount; i++) {
            float left = srcPointX + offset + i * tickSpacing;
            if (left < 0 || left > viewWidth) {
                continue;
            }
            float height;
            // Ticks at multiples of 10 are as long as baseY, so they reach the top edge; the other
            // multiples of 5 are long and the rest are short.
            if (i % 10 == 0)
                height = baseY;
            else if (i % 5 == 0)
                height = longTickLength;
            else
                height = shortTickLength;


            if(items != null && i / 5<items.size()) {
                SpeedFrag.SpeedFragItem item = items.get(i / 5);
                if (item != null) {
                    if(item.fast) {
                        linePaint.setColor(fastColor);
                        textPaint.setColor(fastColor);
                        if(i%10!=0&&i%5!=0) {
                            linePaint.setColor(fastColorInverse);
                            textPaint.setColor(fastColorInverse);
                        }
                    }else {
                        linePaint.setColor(color);
                        textPaint.setColor(textColor);
                        if(i%10!=0&&i%5!=0) {
                            linePaint.setColor(dimColor);
                            textPaint.setColor(dimColor);
                        }
                    }

                    // An item that is not valid overrides both colors, so its ticks stay dim
                    // whether or not it is fast.
                    if(!item.valid){
                        linePaint.setColor(dimColor);
                        textPaint.setColor(dimColor);
                    }
                }
            }

            canvas.drawLine(left, baseY - height, left, baseY, linePaint);
			/*
			 * 绘制字符串
			 */
            if (i % 10 == 0) {
                // For i a multiple of 10, i / 10 * 2 equals i / 5, the same item that colored this
                // tick.
                if(items != null && i / 10 * 2<items.size())
                    value = items.get(i/10*2).label;
                // The text is centred on the tick, and since label ticks have height baseY, its
                // baseline sits textSize plus one text height below the ruler baseline.
                canvas.drawText(value, (left - textPaint.measureText(value) / 2)
                        , textSize + height + textBaseline, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int xPosition = (int) event.getX();

        // Created on the first event and reused for every later gesture.
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running fling so the new drag starts from the current offset.
                scroller.forceFinished(true);
                lastTouchX = xPosition;
                scrollDelta = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which scrollByDelta turns into a higher
                // value.
                scrollDelta = lastTouchX - xPosition;
                scrollByDelta();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // snapToValue runs before fling so lastTouchX is already 0, the x where fling
                // starts the Scroller; computeScroll then measures its deltas from that same
                // origin.
                snapToValue();
                fling();
                return false;
        }

        // Reached only after DOWN and MOVE, because UP and CANCEL return above.
        lastTouchX = xPosition;

        return true;
    }

    private void fling() {
        // Velocity is measured in pixels per second, and only flings faster than the system
        // minimum start the Scroller. Its x range is unbounded because scrollByDelta does the
        // clamping.
        velocityTracker.computeCurrentVelocity(1000);
        float xVelocity = velocityTracker.getXVelocity();
        if (Math.abs(xVelocity) > minFlingVelocity)
            scroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
    }

    private void snapToValue() {
        // Dragging toward lower values at minValue with offset 0 changes nothing.
        if (scrollDelta < 0 && value == minValue && offset == 0) {
            return;
        }

        offset -= scrollDelta;

        if (offset <= minOffset) {
            offset = minOffset;
        } else if (offset >= 0) {
            offset = 0;
        }

        lastTouchX = 0;
        scrollDelta = 0;
        // Example with step 5: an offset of -2.6 * tickSpacing rounds to tick 3, giving minValue +
        // 1.5.
        value = minValue + step
                * Math.round(Math.abs(offset) * 1.0f / tickSpacing) / 10;

        value = (float) Math.round(value * 2) / 2;

        // Checks the item at value * 2 + speedLabels.length, capped at the last item, and moves to
        // the highest valid value when that item is not valid; items must already be set by
        // setData.
        if (value > 0&&!items.get((int) (value*2+speedLabels.length >= items.size() ? items.size() - 1 : value * 2 + speedLabels.length)).valid&&getMaxValidValue() >= 0&&getMaxValidValue() <= maxValue) {
            value = getMaxValidValue();
        }
        offset = (minValue - value) * 10
                / step * tickSpacing;


        notifyValueChanged();
        postInvalidate();
    }

    private void scrollByDelta() {
        // Unlike snapToValue this ignores offset, so any drag toward lower values at minValue is
        // dropped.
        if (scrollDelta < 0 && value == minValue) {
            return;
        }

        offset -= scrollDelta;

        // Reaching either end clears the delta and stops a fling, so the isFinished check in
        // computeScroll snaps right after this call.
        if (offset <= minOffset) {
            offset = minOffset;
            scrollDelta = 0;
            scroller.forceFinished(true);
        } else if (offset >= 0) {
            offset = 0;
            scrollDelta = 0;
            scroller.forceFinished(true);
        }

        // This live value is neither rounded to halves nor checked against valid items; only
        // snapToValue does that.
        value = minValue + step
                * Math.round(Math.abs(offset) * 1.0f / tickSpacing) / 10;
        // The listener hears every move step, not just the settled value.
        notifyValueChanged();
        postInvalidate();

    }

    private void notifyValueChanged() {
        if (listener != null)
            listener.onValueChange(value);
    }

    private RulerView.OnValueChangeListener listener;

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While a fling runs, intermediate positions scroll like a drag, and reaching the final x
        // or either end snaps to a value.
        if (scroller.computeScrollOffset()) {
            if (scroller.getCurrX() == scroller.getFinalX()) {
                snapToValue();
            } else {
                int xPosition = scroller.getCurrX();
                scrollDelta = lastTouchX - xPosition;
                scrollByDelta();
                lastTouchX = xPosition;
                if (scroller.isFinished()) {
                    snapToValue();
                }
            }
        }
    }

    /**
     * Counts back in halves from maxValue to the last valid item: with 8 items, maxValue 3 and
     * index 4 as the last valid one, pos is 3 and the result is 1.5. Returns -1 when items is null
     * or no item is valid.
     */
    public float getMaxValidValue() {
        float valid = -1f;
        if(items != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                SpeedFrag.SpeedFragItem item = items.get(i);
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
     * Applies the validity rule from snapToValue outside any gesture and returns true only when it
     * moved the value.
     */
    public boolean trySnapToMaxValid() {
        boolean handled = false;
        if (value > 0&&!items.get((int) (value*2+speedLabels.length >= items.size() ? items.size() - 1 : value * 2 + speedLabels.length)).valid&&getMaxValidValue() >= 0&&getMaxValidValue() <= maxValue) {
         value = getMaxValidValue();
         // minOffset is rebuilt from tickCount before the new value is put at the centre.
         minOffset = (int) (-(tickCount - 1) * tickSpacing);
         offset = (minValue - value) / step * tickSpacing * 10;
          notifyValueChanged();
            postInvalidate();
            handled = true;
        }

        return handled;
    }

    private List<SpeedFrag.SpeedFragItem> items;
}
