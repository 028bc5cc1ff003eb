/*
 * Draws a line of white, left-aligned text that rises, holds and fades out, over a default 500 ms
 * with linear timing. update turns progress into a TextFadeEntity holding the baseline point and
 * alpha. renderData draws the stored text with them. setText only stores the text, so it must be
 * called before rendering.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextPaint;
import android.view.animation.LinearInterpolator;

import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;

public class UpFadeTextEffect extends TextEffect<UpFadeTextEffect.TextFadeEntity> {

    private static final String TAG = "UpFadeTextEffect";
    private String text;
    private static final float FADE_RATIO = 0.3f;
    private static final long DEFAULT_DURATION = 500;

    public UpFadeTextEffect(Context context, float ratio) {
        super(context, DEFAULT_DURATION, ratio);
    }

    public UpFadeTextEffect(Context context, long duration, float ratio) {
        super(context, duration, ratio);
    }
    
    @Override
    public void renderData(Canvas canvas, DataHolder<TextFadeEntity> renderResult) {
        super.renderData(canvas, renderResult);
        TextFadeEntity info = renderResult.getEntity();
        // Each frame, the entity's 0 to 1 alpha is mapped to a paint alpha of 0 to 255 on the
        // shared textPaint.
        textPaint.setAlpha((int) (info.getAlpha() * 255));
        canvas.drawText(text, info.point.x , info.point.y, textPaint);
    }

    @Override
    public void update(DataHolder<TextFadeEntity> holder, long remainTime) {
        super.update(holder, remainTime);
        TextFadeEntity info = getOrCreateEntity(holder, new TextFadeEntity());
        // This works out to position.y minus half of getHeight(), cast to int.
        int targetY = (int)(position.y - getHeight() + getHeight() / 2.0f);
        if (getProgress() <= 0.25) {
            // The text starts half a height below position.y and reaches targetY at progress 0.25,
            // rising one full height. For example, with y 300 and height 60 it goes from 330 to
            // 270 and passes 300 at progress 0.125.
            info.setPoint(position.x, (int) (getHeight() /2.0f + position.y + getProgress() * (targetY - position.y - getHeight() / 2.0f)*4));
            info.setAlpha(1);
        } else if (getProgress() <= 0.5) {
            info.setPoint(position.x, targetY);
            info.setAlpha(1);
        } else {
            info.setPoint(position.x, targetY);
            // From progress 0.5 the alpha falls linearly from 1 to 0; for example, it is 0.6 at
            // progress 0.7.
            info.setAlpha(2 * (1 - getProgress()));
        }
    }

    @Override
    public void renderWithState(Canvas canvas, long curlTime, boolean isPlaying) {

    }

    @Override
    protected void initDefaults() {
        super.initDefaults();
        // Linear timing puts the 0.25 and 0.5 phase boundaries at fixed fractions of the duration.
        setInterpolator(new LinearInterpolator());
    }

    @Override
    public String getKey() {
        return "UpFadeTextEffect";
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    protected void configurePaint(TextPaint paint) {
        // With left alignment, the point's x marks where the text starts.
        super.configurePaint(paint);
        this.textPaint.setTextSize(textSize);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextAlign(Paint.Align.LEFT);
    }

    public static class TextFadeEntity {

        private Point point = new Point(0, 0);

        private float alpha = 1;

        public TextFadeEntity() {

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
