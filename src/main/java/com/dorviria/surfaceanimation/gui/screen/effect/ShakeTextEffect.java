/*
 * Turns elapsed time into a per-frame text scale for a shaking caption and draws the caption at
 * that scale. update stores the scale in the Pair's Float, while the Point is always (0,0).
 * renderData then sets textPaint to textSize times that scale and draws each newline-separated
 * line, stacked by getHeight(). setText must run before rendering, because it fills lines, which
 * both renderData and prepareBitmap read. configurePaint sets the base textSize that every
 * measurement and the scaling start from.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Pair;
import android.view.animation.LinearInterpolator;

import com.dorviria.surfaceanimation.R;
import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.TextMeasure;

/**
 * 抖动字幕效果：{@link #update(DataHolder, long)} 根据已流逝的时间计算当前缩放倍率，
 * 存入 Pair 的 Float 中，绘制时按该倍率设置文字大小。
 */
public class ShakeTextEffect extends TextEffect<Pair<Point, Float>> implements //
        Labeled {

    private static final String TAG = ShakeTextEffect.class.getSimpleName();
    /**
     * The first 100 ms are the grow-in phase; after that the scale steps through shake bands of
     * STEP_DURATION (100 / 3 ≈ 33.33 ms) each.
     */
    private static final float INTRO_DURATION = 100f;

    private static final float STEP_DURATION = INTRO_DURATION / 3f;
    /**
     * After the last shake band ends at about 266.67 ms, update leaves the scale at 1, so this
     * default covers the whole animation.
     */
    private static final long DEFAULT_DURATION = 266L;
    private static final float SHAKE_OFFSET = 0.05f;
    /**
     * Only getProgress uses this; 0.8f is widened to double, so 1 - SHAKE_RATIO is about 0.2.
     */
    private static final double SHAKE_RATIO = 0.8f;

    private String text;
    private String[] lines;

    private float startDelay = 0.05f;

    private Bitmap buffer;
    private Canvas bufferCanvas;
    private Paint bufferPaint;

    private static final float MARGIN = 5f;
    private int width = 0;

    public ShakeTextEffect(Context context, float ratio) {
        super(context, DEFAULT_DURATION, ratio);
    }

    public ShakeTextEffect(Context context, long duration, float ratio) {
        super(context, duration, ratio);
    }

    /**
     * Creates the offscreen bitmap once, sized to the first canvas it is given; later calls reuse
     * it whatever the canvas size. CLEAR mode ignores the colour and wipes the buffer to
     * transparent on every call.
     */
    private void prepareBuffer(Canvas canvas) {
        if (bufferCanvas == null) {
            buffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
            bufferPaint = new Paint();
            bufferPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        }

        bufferCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
    }

    @Override
    public void renderData(Canvas canvas, DataHolder<Pair<Point, Float>> data) {
        super.renderData(canvas, data);

        // update sets the entity to null once the effect has ended without remainAfterEnd, so
        // nothing is drawn then.
        if (data.getEntity() != null) {
            final float scale = data.getEntity().second;
            // For example, at 50 ms update yields a scale of about 5.5, so the glyphs are drawn at
            // 5.5 × textSize.
            textPaint.setTextSize(textSize * scale);

            for (int i = 0; i < lines.length; i++) {
                final String line = lines[i];
                // Line spacing comes from getHeight(), not from the current scale, so enlarged
                // lines can overlap during the intro.
                canvas.drawText(line, position.x, position.y + getHeight() * i, textPaint);
            }
        }
    }

    @Override
    public void render(Canvas cvs, long curlTime) {
        super.render(cvs, curlTime);
    }

    @Override
    public void renderWithState(Canvas canvas, long curlTime, boolean isPlaying) {
        // N/A
    }

    private double getProgress(long time) {
        // With the default 266 ms duration, wholeTime is about 53.2, so a time of 53 gives a
        // progress of about 1.
        final double wholeTime = getDuration() * (1 - SHAKE_RATIO);
        return time / wholeTime;
    }

    @Override
    public void update(DataHolder<Pair<Point, Float>> data, long currTime) {
        super.update(data, currTime);

        Point tempPoint = new Point(0, 0);
        long timeOffset = getElapsedTime(currTime);

        // Clearing the entity is how the end of the effect reaches renderData.
        if (!isRemainAfterEnd() && timeOffset > getDuration()) {
            data.setEntity(null);
        } else {
            // 抖动运动的时间
            final float elapsedTime = getElapsedTime(currTime);
            // Before the start time there is no new frame, so the previous entity is kept as it
            // is.
            if (elapsedTime <= 0) {
                return;
            }

            final float shakeTime = (elapsedTime - INTRO_DURATION) % STEP_DURATION;

            // Each time band picks a straight segment: ratio is its slope, base its value at the
            // band start, and fix shifts elapsed time back to that start. Past about 266.67 ms all
            // three stay 0 and the scale stays 1.
            float ratio = 0, base = 0, fix = 0;
            if (elapsedTime <= 100) {
                ratio = -8.97f;
                base = 10f;
                fix = 0f;
            } else if (elapsedTime <= 133.33333f) {
                ratio = -0.06f;
                base = 1.03f;
                fix = -100f;
            } else if (elapsedTime <= 166.66666f) {
                ratio = +0.05f;
                base = 0.97f;
                fix = -133.33333f;
            } else if (elapsedTime <= 200) {
                ratio = -0.04f;
                base = 1.02f;
                fix = -166.66666f;
            } else if (elapsedTime <= 233.33333f) {
                ratio = +0.03f;
                base = 0.98f;
                fix = -200f;
            } else if (elapsedTime <= 266.66666f) {
                ratio = -0.01f;
                base = 1.01f;
                fix = -233.33333f;
            }

            // 刚开始的0 到 100ms
            float scale = 1f;
            if (elapsedTime <= INTRO_DURATION) {
                // Intro: the scale is 10 + elapsed × (-8.97) / 100. At 0 ms that is 10, and at 100
                // ms it is 1.03, so the text shrinks from ten times its size.
                scale = base + ((elapsedTime + fix) * ratio) / 100f;
            }
            // 100 到 266.66666 每 33.333 抖动一次
            else if (elapsedTime <= 266.66666f) {
                // Within one band, Math.round gives 0 for the first half-step and 1 for the
                // second, so the scale jumps at each band's midpoint: 1.03, 0.97, 1.02, 0.98,
                // 1.01, then 1.00. For example, at 120 ms the band offset is 20, 20 / 33.33 = 0.6
                // rounds to 1, and the scale is 1.03 - 0.06 = 0.97.
                scale = base + Math.round((elapsedTime + fix) / STEP_DURATION) * ratio;
            }

            // Only the Float carries information; the Point is always the origin.
            Pair<Point, Float> entity = new Pair<Point, Float>(tempPoint, scale);
            data.setEntity(entity);
        }
    }

    @Override
    protected float computeProgress(long currTime) {
        float progress = 0;
        // startTime below zero marks "not started yet", so the first call pins the clock to
        // currTime.
        if (startTime < 0) {
            startTime = currTime;
        }

        // The start delay is excluded, so the duration counts from the end of the delay.
        float timeDif = (float) (currTime - startTime - delay);
        // Once the duration has passed, this marks the effect finished and returns progress 0
        // instead of asking the superclass.
        if (timeDif >= getDuration()) {
            this.progress = 0;
            finished = true;
        } else {
            progress = super.computeProgress(currTime);
        }
        return progress;
    }

    @Override
    public String getKey() {
        return "ShakeTextEffect";
    }

    @Override
    public void setText(String text) {
        this.text = text;
        // width is measured with the current textSize, so configurePaint should already have set
        // it.
        width = TextMeasure.measureTextWidth(text, textSize);
        // lines must be filled before prepareBitmap, which reads lines.length.
        lines = text.split("\n");

        prepareBitmap(text);
    }

    @Override
    protected void initDefaults() {
        super.initDefaults();
        setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void configurePaint(TextPaint textPaint) {
        // The base size is the caption dimension × ratio × 2; renderData later multiplies it by
        // the shake scale.
        textSize = context.getResources().getDimension(R.dimen.animation_caption_text_size) * ratio * 2.0f;

        this.textPaint.setTextSize(textSize);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        width = TextMeasure.measureTextWidth(text, textSize);
    }

    @Override
    protected void prepareBitmap(String text) {
        final int width = TextMeasure.measureTextWidth(text, textSize);
        // The height is getHeight() truncated to an int and then multiplied by the line count.
        final int height = (int) getHeight() * lines.length;

        // The bitmap is twice the text width (at least 1 px) and twice the block height. Drawing
        // starts at a quarter of the width and at half the height, which leaves a margin around
        // the text.
        bitmap = Bitmap.createBitmap(Math.max(width * 2, 1), height * 2, Bitmap.Config.ARGB_8888);

        canvas = new Canvas(bitmap);

        for (int i = 0; i < lines.length; i++) {
            final String line = lines[i];
            canvas.drawText(line, bitmap.getWidth() / 4, bitmap.getHeight() / 2
                    + getHeight() * i, textPaint);
        }
    }

    @Override
    public Bitmap getBitmap() {
        return super.getBitmap();
    }

    /**
     * The label is the raw text, newlines included.
     */
    @Override
    public String getLabel() {
        return text;
    }

}
