package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a tap flips it and reports the change as made by the user; setOn reports it
 * as not made by the user.
 */
public class ShSwitchView extends View {

    public interface OnSwitchChangeListener {
        void onSwitchChanged(boolean isOn, boolean fromUser);
    }

    private static final int COLOR_ON = Color.parseColor("#FF4CAF50");
    private static final int COLOR_OFF = Color.parseColor("#FFBDBDBD");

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

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        setOn(on, false);
    }

    private void setOn(boolean on, boolean fromUser) {
        this.on = on;
        invalidate();
        if (listener != null) {
            listener.onSwitchChanged(on, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(52 * density), widthMeasureSpec),
                resolveSize(Math.round(32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        track.set(0, 0, w, h);
        paint.setColor(on ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        float r = h / 2 - h / 10;
        canvas.drawCircle(on ? w - h / 2 : h / 2, h / 2, r, paint);
    }
}
