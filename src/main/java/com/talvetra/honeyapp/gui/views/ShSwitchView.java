/*
 * Keeps one boolean, draws it and reports changes to it. The view's own click listener calls
 * setOn(!on, true), while the public setOn calls the same private method with fromUser false.
 * Setting the current value again does nothing: there is no redraw and no callback. onDraw reads
 * on to pick the track colour and the side of the thumb.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap flips it and reports the change
 * as the user's; setOn reports it as not the user's.
 */
public class ShSwitchView extends View {

    public interface OnSwitchChangeListener {
        void onSwitchChanged(boolean isOn, boolean fromUser);
    }

    private static final int COLOR_ON = Color.parseColor("#FF4CD964");
    private static final int COLOR_OFF = Color.parseColor("#FFCCCCCC");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean on;
    private OnSwitchChangeListener listener;

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOn(!on, true);
            }
        });
    }

    public void setOnSwitchStateChangeListener(OnSwitchChangeListener listener) {
        this.listener = listener;
    }

    public void setOn(boolean on) {
        setOn(on, false);
    }

    private void setOn(boolean on, boolean fromUser) {
        // Because equal values are skipped, a listener that sets the same value back does not
        // trigger another callback.
        if (this.on == on) {
            return;
        }
        this.on = on;
        invalidate();
        if (listener != null) {
            // The listener runs after the state is stored and the redraw is requested, on the
            // caller's thread.
            listener.onSwitchChanged(on, fromUser);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        paint.setColor(on ? COLOR_ON : COLOR_OFF);
        // A corner radius of h/2 makes both ends semicircles; a 100 x 40 content area gives radius
        // 20.
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The thumb is 2 px smaller than half the height, which leaves a ring of track around it.
        // With h = 40 the radius is 18, centred at left + 20 when off and right - 20 when on.
        float r = h / 2 - 2;
        float cx = on ? track.right - h / 2 : track.left + h / 2;
        canvas.drawCircle(cx, track.centerY(), r, paint);
    }
}
