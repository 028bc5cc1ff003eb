/*
 * Draws the icon drawable revealed as a pie wedge that starts at twelve o'clock and sweeps
 * clockwise through a full turn over duration2 ms, holding the full icon after the end. update
 * computes only the paint alpha. The alpha is 1, or a triangle wave over BLINK_PERIOD while
 * blinking is on. renderData applies that alpha and clips the icon to the wedge for the current
 * progress.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import com.dorviria.surfaceanimation.R;
import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.TimedScreen;
import com.dorviria.surfaceanimation.gui.screen.metrics.BitmapUtils;

public class RecordOutCircleAnimation extends TimedScreen<Float> {
    @Override
    public String getKey() {
        return "RecordOutCircleAnimation";
    }
    /**
     * Read only by initDefaults during construction, so changing it later does not change the
     * duration.
     */
    public int duration2 = 3000;
    public RecordOutCircleAnimation(Context context) {
        super(context);
        initDefaults();
    }

    @Override
    protected void initDefaults() {
        setDuration(duration2);
        icon = BitmapUtils.toBitmap(context.getResources().getDrawable(R.drawable.icon_shot));
        setInterpolator(new LinearInterpolator());
        setRemainAfterEnd(true);
    }
    private Paint paint;

    private Bitmap icon;

    private boolean blink = false;
    /**
     * One full blink, from opaque to transparent and back, takes this many milliseconds.
     */
    public static final int BLINK_PERIOD = 1000;
    /**
     * Elapsed time at which the current blink started; −1 means not yet started.
     */
    private long blinkStartTime = -1;
    public void setBlink(boolean blink) {
        this.blink = blink;
        // Turning blinking off clears the start, so the next blink begins from fully opaque.
        if(!blink) {
            blinkStartTime = -1;
        }
    }

    @Override
    public void update(DataHolder<Float> data, long currTime) {
        super.update(data, currTime);

        float alpha = 1f;
        // Restarts the blink phase on first use, and also when elapsed time has gone back below
        // the stored start, as after a restart.
        if(blink && (blinkStartTime < 0 || getElapsedTime(currTime) < blinkStartTime)) {
            blinkStartTime = getElapsedTime(currTime);
        }

        if(blink) {
            long flickTime = (getElapsedTime(currTime) - blinkStartTime) % BLINK_PERIOD;
            float flickProgress = flickTime / (float) BLINK_PERIOD;
            // Triangle wave: 250 ms into the period gives progress 0.25 and alpha 0.5, 500 ms
            // gives 0, and 750 ms gives 0.5 again.
            if(flickProgress <= 0.5f) {
                alpha = 1 - flickProgress * 2;
            } else {
                alpha = (flickProgress - 0.5f) * 2;
            }
        }
        data.setEntity(alpha);
    }

    @Override
    public void renderWithState(Canvas canvas, long curlTime, boolean isPlaying) {

    }

    @Override
    public void renderData(Canvas canvas, DataHolder<Float> data) {
        super.renderData(canvas, data);
        if(paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
        }

        paint.setAlpha((int)(255 * data.getEntity()));

        float centerX = canvas.getWidth() / 2;
        float centerY = canvas.getHeight() / 2;

        // A square of the icon's width centred on the canvas; the icon's height is not used.
        RectF rectF = new RectF(centerX - icon.getWidth()/ 2, centerY - icon.getWidth()/ 2, icon.getWidth()/ 2 + centerX, icon.getWidth()/ 2 + centerY);
        Path outPath = new Path();
        // The arc from −90° sweeps progress × 360°, and closing it through the centre makes a pie
        // wedge.
        outPath.addArc(rectF, -90, getProgress() * 360);
        outPath.lineTo(centerX, centerY);
        outPath.close();

        // Save and restore keep the clip from affecting later drawing on this canvas.
        canvas.save();
        canvas.clipPath(outPath);
        canvas.drawBitmap(icon, rectF.left, rectF.top, paint);
        canvas.restore();
    }
}
