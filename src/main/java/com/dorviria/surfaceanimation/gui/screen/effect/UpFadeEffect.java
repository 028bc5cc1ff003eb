/*
 * Draws a given bitmap that rises by half its height, holds, then fades out, over a default 500 ms
 * with linear timing. update turns progress into a FadeEntity holding the draw point and alpha.
 * renderData draws the bitmap with that alpha. setBitmap and setPosition must both be called
 * before the first update, because update and renderData read them.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.animation.LinearInterpolator;

import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.TimedScreen;

/**
 * 向上渐变消失
 */
public class UpFadeEffect extends TimedScreen<UpFadeEffect.FadeEntity> {

    private Paint paint;
    private Bitmap bitmap;
    protected Point position;

    private static final long DEFAULT_DURATION = 500;

    public UpFadeEffect(Context context) {
        super(context, DEFAULT_DURATION);
        initDefaults();
    }

    public UpFadeEffect(Context context, long duration) {
        super(context, duration);
        initDefaults();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String getKey() {
        return "UpFadeEffect";
    }

    @Override
    protected void initDefaults() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAlpha(0);
        paint.setColor(Color.WHITE);
        // Linear timing makes progress proportional to elapsed time, so the phase boundaries at
        // 0.25 and 0.5 fall at fixed fractions of the duration.
        setInterpolator(new LinearInterpolator());
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    private int getHalfHeight() {
        return bitmap.getHeight() / 2;
    }

    @Override
    public void renderData(Canvas canvas, DataHolder<FadeEntity> renderResult) {
        super.renderData(canvas, renderResult);
        FadeEntity info = renderResult.getEntity();
        // The entity's 0 to 1 alpha maps to a paint alpha of 0 to 255; for example, 0.5 becomes
        // 127.
        paint.setAlpha((int) (info.getAlpha() * 255));
        canvas.drawBitmap(bitmap, info.point.x, info.point.y, paint);
    }

    @Override
    public void render(Canvas cvs, long curlTime) {
        // After the start time, each frame builds a fresh holder, so no entity carries over
        // between frames.
        if (curlTime > startTime) {
            DataHolder<FadeEntity> holder = new DataHolder<>();
            update(holder, curlTime);
            renderData(cvs, holder);
        } else {
            super.render(cvs, curlTime);
        }
    }

    @Override
    public void renderWithState(Canvas canvas, long curlTime, boolean isPlaying) {

    }

    @Override
    public void update(DataHolder<FadeEntity> holder, long remainTime) {
        super.update(holder, remainTime);
        FadeEntity info = getOrCreateEntity(holder, new FadeEntity());
        // The target is half the bitmap height above the start position.
        int targetY = position.y - getHalfHeight();
        if (getProgress() <= 0.25) {
            // In the first quarter the bitmap moves up linearly; for example, with y 400 and a
            // half height of 50 it is at 375 at progress 0.125.
            info.setPoint(position.x, (int) (position.y + getProgress() * (targetY - position.y) * 4));
            info.setAlpha(1);
        } else if (getProgress() <= 0.5) {
            info.setPoint(position.x, targetY);
            info.setAlpha(1);
        } else {
            info.setPoint(position.x, targetY);
            // Alpha falls from 1 at progress 0.5 to 0 at the end; for example, it is 0.5 at
            // progress 0.75.
            info.setAlpha(2 * (1 - getProgress()));
        }
    }

    /**
     * Per-frame draw state; the Point is reused and set in place.
     */
    public static class FadeEntity {

        private Point point = new Point(0, 0);

        private float alpha = 1;

        public FadeEntity() {

        }

        public Point getPoint() {
            return point;
        }

        public void setPoint(int x, int y) {
            point.set(x, y);
        }

        public float getAlpha() {
            return alpha;
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        @Override
        public String toString() {

            StringBuilder builder = new StringBuilder();
            builder.append("point : ").append(point.toString()).append(", alpha : ").append(alpha);
            return builder.toString();
        }
    }
}
