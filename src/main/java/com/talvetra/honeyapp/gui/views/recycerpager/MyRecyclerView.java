/*
 * RecyclerView that replaces its own fling with a 500 ms vertical Scroller animation from the last
 * touch-up y toward the top or bottom edge. The animation is advanced from onDraw. onTouchEvent
 * records the touch-up position, FlingListener starts the scroller, and each draw scrolls by the
 * change in y since the previous frame and asks for another draw until the scroller finishes.
 */
package com.talvetra.honeyapp.gui.views.recycerpager;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Scroller;

public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context) {
        this(context, null);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnFlingListener(new FlingListener());
        scroller = new Scroller(context);
    }

    /**
     * lastTouchY holds the touch-up y, and during an animation it holds the scroller's y from the
     * previous frame.
     */
    int lastTouchX, lastTouchY;
    Scroller scroller;

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            int currY = scroller.getCurrY();
            // For example, if the scroller moves from 300 to 340, this frame scrolls by 40.
            // invalidate keeps the frames coming until computeScrollOffset returns false.
            int dy = currY - lastTouchY;
            Log.i("zzz", "dy=" + dy);
            scrollBy(0, dy);
            lastTouchY = currY;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Records the position before super.onTouchEvent handles the up event, so onFling reads
        // the current value.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            lastTouchX = (int) e.getX();
            lastTouchY = (int) e.getY();
        }
        return super.onTouchEvent(e);
    }

    class FlingListener extends RecyclerView.OnFlingListener {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            Log.i("zzz", "vY=" + velocityY);
            int dy;
            // Negative velocity aims for y 0, and any other velocity aims for the view height. For
            // example, an up at y 300 in a view 1000 px high with positive velocity gives dy 700.
            // Returning true tells RecyclerView the fling was handled.
            if (velocityY < 0) {
                dy = 0 - lastTouchY;
            } else {
                dy = getHeight() - lastTouchY;
            }
            scroller.startScroll(0,lastTouchY,0,dy,500);
            invalidate();
            return true;
        }
    }
}
