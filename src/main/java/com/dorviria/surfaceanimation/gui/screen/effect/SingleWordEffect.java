/*
 * Animates one word that is drawn once into its own bitmap. setText renders the word into
 * wordBitmap. update maps progress into a WordTransform of alpha, rotation, scale and y, and
 * renderData draws the bitmap through a matrix built from those values. In the first half of
 * progress the word fades from 0.2 to 1, turns from -30° to 0 and grows from 0 to full size.
 * Throughout, a spring interpolator moves y from position.y plus twice yOffset to position.y, with
 * a small decaying overshoot.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.dorviria.surfaceanimation.R;
import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.TextMeasure;

/**
 * 单个字的入场效果：透明度、旋转、缩放与弹性位移
 */
public class SingleWordEffect extends TextEffect<SingleWordEffect.WordTransform> {

    /**
     * SingleWordEffectSegment staggers words by a quarter of this duration.
     */
    private static final long DEFAULT_DURATION = 200L;
    private String text;

    private int width = 0;
    private Canvas wordCanvas;
    private Bitmap wordBitmap;
    private Paint paint;

    private float startAlpha = 0.2f;
    private float endAlpha = 1f;
    /**
     * Stays 0 until the first update in the entry half reads the dimension.
     */
    private float yOffset = 0f;
    private float startRotation = -30f;
    private float initialY = 0;
    private float restScale = 1f;
    /**
     * With (3, 40, 40) the spring gets overshoot ≈ 0.0889, bounce 2, friction 2 and a linear
     * lead-in over the first 16.666% of progress.
     */
    private PresetSpringInterpolator bounceInterpolator = new PresetSpringInterpolator(3f, 40f, 40f);

    public SingleWordEffect(Context context, float ratio) {
        super(context, DEFAULT_DURATION, ratio);
    }

    @Override
    public void setPosition(Point position) {
        super.setPosition(position);
    }

    @Override
    public void renderData(Canvas canvas, DataHolder<WordTransform> data) {
        super.renderData(canvas, data);
        WordTransform info = data.getEntity();
        // Converts alpha from the 0..1 range to the 0..255 range of Paint.
        paint.setAlpha((int) (info.alpha * 255f));
        Matrix matrix = new Matrix();
        // The matrix steps run in this order: scale about the origin, move the bitmap's top-left
        // corner to (position.x, y), then rotate about that same corner. As a result the word
        // grows and turns around its top-left corner.
        matrix.postScale(info.scale, info.scale);
        matrix.postTranslate(position.x, info.y);
        matrix.postRotate(info.degree, position.x, info.y);
        canvas.drawBitmap(wordBitmap, matrix, paint);
    }

    @Override
    public void update(DataHolder<WordTransform> data, long currTime) {
        super.update(data, currTime);

        // The same WordTransform is reused from frame to frame, so every field is rewritten on
        // each update.
        WordTransform info = getOrCreateEntity(data, new WordTransform());

        // getProgress() × 2 maps the first half, 0..0.5, onto 0..1. For example, at progress 0.25
        // the alpha is 0.6, the angle is -15° and the scale is 0.5.
        if (progress <= 0.5) {
            //入场获取大小
            yOffset = context.getResources().getDimension(R.dimen.animation_single_word_diff_y) * ratio;
            info.alpha = startAlpha + (endAlpha - startAlpha) * getProgress() * 2f;
            info.degree = startRotation * (1f - getProgress() * 2f);
            info.scale = getProgress() * 2f;
        } else {
            // The second half holds the final pose; only y still moves.
            info.alpha = 1f;
            info.degree = 0f;
            info.scale = 1f;
        }
        // At progress 0 the spring gives 0, so the word sits 2 × yOffset from position.y. By
        // progress 1 it settles at 1, so the word ends exactly at position.y.
        info.y = position.y + yOffset * 2f * (1f - bounceInterpolator.getInterpolation(getProgress()));
    }

    @Override
    public void render(Canvas cvs, long curlTime) {
        super.render(cvs, curlTime);
    }

    @Override
    public void renderWithState(Canvas canvas, long curlTime, boolean isPlaying) {
        // N/A
    }


    @Override
    public String getKey() {
        return "SingleWordEffect";
    }

    @Override
    public void setText(String text) {
        this.text = text;

        width = TextMeasure.measureTextWidth(getText(), textSize);

        // The bitmap is exactly the measured width and getHeight() tall, so the text must be
        // measured with the same textSize used to draw it.
        wordBitmap = Bitmap.createBitmap(width, (int) getHeight(), Bitmap.Config.ARGB_8888);
        wordCanvas = new Canvas(wordBitmap);
        // The baseline is placed at the height minus the font descent, so descenders stay inside
        // the bitmap.
        wordCanvas.drawText(this.text, 0, getHeight() - fontMetrics.descent, textPaint);
        drawOutlined(wordCanvas, this.text, 0, getHeight() - fontMetrics.descent, textPaint);
    }

    @Override
    protected void configurePaint(TextPaint textPaint) {
        super.configurePaint(textPaint);
        this.textPaint.setTextSize(textSize);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // This paint is kept apart from textPaint and used only to blit the bitmap; bitmap
        // filtering smooths it when it is scaled and rotated.
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
    }

    public Point getPosition() {
        return position;
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    protected void initDefaults() {
        super.initDefaults();
        setInterpolator(new LinearInterpolator());
    }

    /**
     * Always 0, so words are spaced only by their measured widths.
     */
    public static float getSpacing(Context context, float ratio) {
        return 0f;
    }

    public int getWidth() {
        return width;
    }

    public String getText() {
        return text;
    }

    /**
     * Holds one word's pose for a frame; a holder owns one instance, which update rewrites in
     * place.
     */
    public static class WordTransform {
        private float alpha = 1f;
        private float y = 0;
        private float degree = 0f;
        private float scale = 1f;

        public float getAlpha() {
            return alpha;
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getDegree() {
            return degree;
        }

        public void setDegree(float degree) {
            this.degree = degree;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        @Override
        public String toString() {
            StringBuilder build = new StringBuilder();
            build.append("y : " + y).append(", scale : " + scale).append(", alpha : " + alpha).append(", degree : " + degree);
            return build.toString();
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        // The recycled bitmap can no longer be drawn, so setText must run again before the next
        // renderData.
        if (wordBitmap != null) {
            wordBitmap.recycle();
        }

        if (wordCanvas != null) {
            wordCanvas.setBitmap(null);
        }
    }

    /**
     * Ramps linearly from 0 to 1 over linearProportion of the input, then oscillates around 1 as a
     * damped sine.
     */
    public class SpringInterpolator implements Interpolator {
        float overshoot = 0.3f;
        float bounce = 2f;
        float friction = 5f;
        float linearProportion = 0.16666f;

        public SpringInterpolator() {
        }

        public SpringInterpolator(float overshoot, float bounce, float friction, float linearProportion) {
            this.overshoot = overshoot;
            this.bounce = bounce;
            this.friction = friction;
            this.linearProportion = linearProportion;
        }

        @Override
        public float getInterpolation(float input) {
            final float x = input;
            float y = 0;

            // At x = linearProportion both branches give 1, so the curve has no jump.
            if (x < linearProportion)
                y = x / linearProportion;
            else {
                // Maps the rest of the input onto 0..1 for the spring phase.
                y = springValue((double) (x - linearProportion) / (1f - linearProportion));
            }
            return y;

        }

        protected float springValue(double x) {
            // overshoot sets the amplitude, bounce the number of cycles over the spring phase, and
            // friction the decay. With the defaults at x = 0.125: sin(π/2) = 1 and e^-0.625 ≈
            // 0.535, which gives about 1.16.
            float value = (float) (overshoot * Math.sin(bounce * x * 2.0f * Math.PI) * Math.exp(-x * friction) + 1.0f);
            return value;
        }
    }

    public class PresetSpringInterpolator extends SpringInterpolator {
        public PresetSpringInterpolator() {
            super();
        }

        public PresetSpringInterpolator(float designOvershoot, float designBounce, float designFriction) {
            // Scales the design values down: (3, 40, 40) becomes 0.08886, 2 and 2.
            super(0.02962f * designOvershoot, designBounce / 20f, designFriction / 20f, 0.16666f);
        }
    }

}
