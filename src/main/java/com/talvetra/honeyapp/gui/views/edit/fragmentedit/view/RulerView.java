/*
 * Draws a horizontal row of tick lines for a speed scale, shifted by a pixel scroll offset so the
 * tick for the current value sits at the view's centre. Values are handled in tenths: setData
 * stores the step multiplied by 10, and every value-to-offset conversion scales by 10 to match.
 * settle applies a scroll delta, clamps the offset, snaps the value to a half step and swaps in
 * the last enabled speed when the chosen item is disabled. snapToValidValue does the same swap
 * without any scrolling. Both then rebuild the offset from the value and notify the ValueListener.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.SpeedItems;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.SpeedItems.SpeedItem;

import java.util.List;

public class RulerView extends View {
    private Paint paint;

    private Scroller scroller;

    private VelocityTracker velocityTracker;

    private int minFlingVelocity;

    private int viewWidth;

    private int viewHeight;

    /**
     * Zero until setData runs, so onDraw draws no ticks before then.
     */
    private int itemCount;

    private float currentValue = 50;

    private float maxValue = 200.0f;

    private float minValue = 100.0f;

    /**
     * After setData, holds the step in tenths, so a step of 0.1 is stored as 1.
     */
    private float stepSize = 1.0f;

    private float tickSpacing = 5.0f;

    private float strokeWidth = 4.0f;

    private float lineBottom = 420.0f;

    private float longTickHeight = 30.0f;

    private float shortTickHeight = 17.0f;

    private boolean enabled = false;

    private int lineColor = Color.GRAY;

    /**
     * Pixel offset between minOffset and 0. At 0, tick 0 (the minimum value) is at the centre.
     */
    private float scrollOffset;

    /**
     * Negative offset that puts the last tick at the centre.
     */
    private int minOffset;

    private int scrollStartX;

    private int scrollDelta;

    private ValueListener listener;

    private List<SpeedItem> items;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        scroller = new Scroller(context);
        tickSpacing = dpToPx(25.0f);
        strokeWidth = dpToPx(2.0f);
        lineBottom = dpToPx(100.0f);
        longTickHeight = dpToPx(60.0f);
        shortTickHeight = dpToPx(40.0f);

        // Attributes are read by position in the styleable array, so these indices must match the
        // declared attribute order. The last four fall back to 0, 0, 100 and 0.1, not to the field
        // initializers.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RulerView);
        enabled = typedArray.getBoolean(9, enabled);
        tickSpacing = typedArray.getDimension(3, tickSpacing);
        strokeWidth = typedArray.getDimension(4, strokeWidth);
        lineBottom = typedArray.getDimension(5, lineBottom);
        longTickHeight = typedArray.getDimension(6, longTickHeight);
        shortTickHeight = typedArray.getDimension(7, shortTickHeight);
        lineColor = typedArray.getColor(2, lineColor);
        currentValue = typedArray.getFloat(12, 0.0f);
        minValue = typedArray.getFloat(10, 0.0f);
        maxValue = typedArray.getFloat(11, 100.0f);
        stepSize = typedArray.getFloat(13, 0.1f);
        typedArray.recycle();

        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(lineColor);
    }

    public static int dpToPx(float dp) {
        // Uses the system display density and rounds half up. Example: at density 2, 25 dp gives
        // 50 px.
        return (int) (0.5f + dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private float textHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // ascent is negative, so this difference is the full line height.
        return fontMetrics.descent - fontMetrics.ascent;
    }

    /**
     * Example: value 0, min -2, max 2, step 0.1 gives stepSize 1 and itemCount 41. scrollOffset
     * becomes -20 × tickSpacing, which puts tick 20 (value 0) at the centre.
     */
    public void setData(float value, float min, float max, float step, List<SpeedItem> list) {
        currentValue = value;
        maxValue = max;
        minValue = min;
        stepSize = (int)(step * 10);
        itemCount = (int)((maxValue * 10 - minValue * 10)/stepSize) + 1;
        items = list;
        minOffset = (int) (-(itemCount - 1) * tickSpacing);

        scrollOffset = ((minValue - currentValue)/stepSize)*tickSpacing*10;
        invalidate();
        setVisibility(VISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            viewWidth = w;
            viewHeight = h;
        }
    }

    public void setOnValueChangeListener(ValueListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int srcPointX = viewWidth / 2;
        for (int i = 0; i < itemCount; i++) {

            float start = srcPointX + (scrollOffset) + i * tickSpacing;

            // Ticks whose x falls outside 0..viewWidth are skipped.
            if (start < 0 || start > viewWidth) {
                continue;
            }

            float tickHeight = 0;
            // Only indices divisible by five get a nonzero height here.
            if (i % 10 == 0) {
                tickHeight = longTickHeight;
            } else if (i % 5 == 0) {
                tickHeight = longTickHeight;
            }


            // every fifth tick belongs to one speed item
            if (items != null && i/5 < items.size()) {
                SpeedItem item = items.get(i/5);
                if (item != null) {
                    // The tick of an item whose speed is exactly 1.0 is drawn with height 0.
                    if (item.speed == 1.0f && i % 5 == 0) {
                        tickHeight = 0;
                    }
                    if (item.tooShort == false) {
                        paint.setColor(lineColor);
                    }
                }
            }

            canvas.drawLine(start, lineBottom - tickHeight, start, lineBottom, paint);
        }
    }

    private void settle() {

        // A negative delta pushes the offset toward 0. If the ruler already rests at the minimum,
        // nothing changes and the listener is not called.
        if(scrollDelta < 0 && currentValue == minValue && scrollOffset == 0) {
            return;
        }

        scrollOffset -= scrollDelta;

        if (scrollOffset <= minOffset) {
            scrollOffset = minOffset;
        } else if (scrollOffset >= 0) {
            scrollOffset = 0;
        }

        scrollStartX = 0; scrollDelta = 0;
        // Example: min -2, tickSpacing 50, offset -1030 gives round(20.6) = 21 ticks, so -2 + 2.1
        // = 0.1. The half-step snap then turns 0.1 into 0.
        currentValue = minValue + Math.round(Math.abs(scrollOffset)*1f/tickSpacing)*(stepSize)/10;
        // snap to the nearest half step
        currentValue = (Math.round(currentValue*2))/2f;

        // Only positive values are checked. The item index is value × 2 plus the slow count,
        // clamped to the last item.
        if (currentValue > 0)  {
            // item for the current value, clamped to the last item
            SpeedItem item = items.get((int) (currentValue * 2 + SpeedItems.getSlowCount() >= items.size() ? items.size() - 1 : currentValue * 2 + SpeedItems.getSlowCount()));
            if (item.enabled == false && getMaxValidValue() >= 0 && getMaxValidValue() <= maxValue) {
                currentValue = getMaxValidValue();
            }
        }

        // Rebuilt from the snapped value. Example: min -2, value 0, stepSize 1, tickSpacing 50
        // gives -1000.
        scrollOffset = ((minValue - currentValue)*10/stepSize)*tickSpacing;
        notifyValueChanged();
        postInvalidate();
    }

    private void notifyValueChanged() {
        if (listener != null) {
            listener.onValueChanged(currentValue);
        }
    }

    /**
     * Returns the value of the last enabled item, or -1 if there is none.
     */
    public float getMaxValidValue() {
        float max = -1;
        if (items != null) {
            // Scans from the end, and each step back from the last item lowers the value by 0.5.
            // Example: 9 items, max 2, last enabled item at index 6 gives pos 2 and a value of
            // 1.0.
            for (int i = items.size() - 1; i >= 0;i--) {
                SpeedItem item = items.get(i);
                if (item.enabled) {
                    int pos = items.size() - 1 - i;
                    max = (float) (maxValue - pos * 0.5);
                    break;
                }
            }
        }
        return max;
    }

    /**
     * Returns false and changes nothing when the value is 0 or below, when its item is enabled, or
     * when no enabled value lies in range. Otherwise it moves to the highest enabled value and
     * returns true.
     */
    public boolean snapToValidValue() {
        boolean result = false;

        if (currentValue > 0)  {
            SpeedItem item = items.get((int) (currentValue * 2 + SpeedItems.getSlowCount() >= items.size() ? items.size() - 1 : currentValue * 2 + SpeedItems.getSlowCount()));
            if (item.enabled == false && getMaxValidValue() >= 0 && getMaxValidValue() <= maxValue) {
                currentValue = getMaxValidValue();
            } else {
                return result;
            }
        } else {
            return result;
        }

        minOffset = (int) (-(itemCount - 1) * tickSpacing);

        scrollOffset = ((minValue - currentValue)/stepSize)*tickSpacing*10;
        notifyValueChanged();
        postInvalidate();
        result = true;
        return result;
    }

    /**
     * Receives the value in the same units as min and max, after settle or snapToValidValue.
     */
    public interface ValueListener {
        void onValueChanged(float value);
    }
}
