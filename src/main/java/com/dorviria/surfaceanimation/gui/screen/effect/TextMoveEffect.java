/*
 * Animates one line of text moving vertically inside clipRect. The text and a white three-sided
 * frame are drawn into an offscreen bitmap, which is then copied to the canvas at the rectangle's
 * top-left. update turns progress into a baseline y and elapsed time into a fade-in alpha, and
 * renderData redraws the offscreen bitmap from those values each frame. initDefaults lazily
 * creates the bitmap, canvas, paints, font metrics and frame rectangles. setClipRect and prepare
 * free the bitmap so that a later initDefaults can allocate it again.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextPaint;

import com.dorviria.surfaceanimation.R;
import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.TimedScreen;
import com.dorviria.surfaceanimation.gui.screen.interpolator.PowerInterpolator;

import java.io.IOException;

public class TextMoveEffect extends TimedScreen<TextMoveEffect.TextMoveInfo> {
    private static final String TAG = "EffectTextMove";
    private TextPaint textPaint = null;

    private Paint rectPaint = null;
    private Typeface typeface;
    private boolean moveUp = true;
    /**
     * Guards text between setText and the drawing in renderData.
     */
    private final Object lock = new Object();
    private Bitmap textBitmap;
    private Canvas textCanvas;
    private float ratio = 1.0f;
    private int strikeWidth = 0;
    private String text;
    private Rect clipRect;
    private Paint.FontMetrics fontMetrics;
    private Rect leftRect, topRect, bottomRect, rightRect;
    private float targetSize;

    public TextMoveEffect(Context context, String text,
                          long duration, boolean up, Rect clipRect, @Nullable Typeface typeface) {
        super(context, duration);
        // Height used by the move formulas in update; the second constructor scales it by ratio.
        targetSize = (float) context.getResources().getDimensionPixelSize(R.
                dimen.animation_text_target);
        this.text = text;
        moveUp = up;
        this.clipRect = clipRect;
        this.typeface = typeface;
        initDefaults();
    }

    public TextMoveEffect(Context context, String text,
                          long duration, boolean up, Rect clipRect,
                          @Nullable Typeface typeface, float ratio) {
        super(context, duration);
        targetSize = (float) context.getResources().getDimensionPixelSize
                (R.dimen.animation_text_target) * ratio;
        this.ratio = ratio;
        this.text = text;
        moveUp = up;
        this.clipRect = clipRect;
        this.typeface = typeface;
        initDefaults();
    }

    /**
     * The bitmap is recycled only when its size no longer matches the new rectangle, and
     * initDefaults then allocates one of the new size.
     */
    public void setClipRect(Rect clipRect) {
        this.clipRect = clipRect;
        if (textBitmap != null && !textBitmap.isRecycled()) {
            if (textBitmap.getWidth() != clipRect.width() || textBitmap.getHeight() != clipRect
                    .height()) {
                textBitmap.recycle();
                textBitmap = null;
            }
        }
        initDefaults();
    }


    @Override
    public void start() {
        super.start();
        // Clears leftover pixels from a previous run. textCanvas already exists here because the
        // constructors run initDefaults.
        textCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    @Override
    public void update(DataHolder<TextMoveInfo> entity, long currTime) {
        super.update(entity, currTime);
        TextMoveInfo initialInfo = new TextMoveInfo();
        initialInfo.setAlpha(255);
        // Default entity passed to getOrCreateEntity: fully opaque, x at a tenth of the clip
        // width, baseline at the clip bottom.
        Point startPos = new Point(clipRect.width() / 10, clipRect.height());
        initialInfo.setPosition(startPos);
        TextMoveInfo info = getOrCreateEntity(entity, initialInfo);
        Point pos = info.getPosition();

        if (moveUp) {
        }
        int textSize = (int) (ratio * (context.getResources()
                .getDimensionPixelSize(R.dimen.animation_text_size)));
        int y;
        if (moveUp) {
            // Moving up, the baseline starts one text height below the clip bottom and rises by
            // text height + targetSize + descent. Example: clip height 100, bottom-top 50,
            // targetSize 40 and descent 10 give y = 150 at progress 0 and y = 50 at progress 1.
            y = (int) (clipRect.height() + fontMetrics.bottom - fontMetrics.top
                    - (fontMetrics.bottom - fontMetrics.top + targetSize + fontMetrics.descent) * progress);
        } else {
            // Moving down, y goes from 0 to targetSize + text height - descent, which is 80 with
            // the same numbers.
            y = (int) ((targetSize + fontMetrics.bottom - fontMetrics.top - fontMetrics.descent) * progress);
        }
        // The fade-in runs over the whole duration and does not use the interpolated progress. 200
        // ms into a 400 ms run gives 127, and the value is clamped at 255.
        int alpha = (int) (getElapsedTime(currTime) * 255L / getDuration());
        if (alpha >= 255) {
            alpha = 255;
        }
        // The entity's Point is changed in place and keeps its x.
        pos.set(pos.x, y);
        info.setAlpha(alpha);
    }

    @Override
    public void renderWithState(Canvas canvas, long currTime, boolean forward) {

    }

    @Override
    public void renderData(Canvas canvas, DataHolder<TextMoveInfo> result) {
        super.renderData(canvas, result);
        // Nothing is drawn, not even the frame, while text is null or progress is still 0.
        if (text == null || progress == 0) {
            return;
        }

        TextMoveInfo info = result.getEntity();
        Point pos = info.getPosition();
        int alpha = info.getAlpha();
        rectPaint.setAlpha(alpha);
        textCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        synchronized (lock) {
            // The text is skipped while its baseline is at y 20 or above.
            if (pos.y > 20) {
                textCanvas.drawText(text, pos.x, pos.y, textPaint);
            }
            // Moving up leaves the bottom edge open and moving down leaves the top edge open. Each
            // frame side is strikeWidth thick.
            if (moveUp) {
                textCanvas.drawRect(leftRect, rectPaint);
                textCanvas.drawRect(topRect, rectPaint);
                textCanvas.drawRect(rightRect, rectPaint);
            } else {
                textCanvas.drawRect(leftRect, rectPaint);
                textCanvas.drawRect(bottomRect, rectPaint);
                textCanvas.drawRect(rightRect, rectPaint);
            }
            // Alpha goes back to 255 so the offscreen bitmap is copied at full opacity; the frame
            // already carries the fade.
            rectPaint.setAlpha(255);

            canvas.drawBitmap(textBitmap, clipRect.left, clipRect.top, rectPaint);
        }
    }

    @Override
    public String getKey() {
        return this.getClass().getName();
    }

    @Override
    protected void initDefaults() {
        // A bitmap is allocated only when there is none or it was recycled, so calls from
        // setClipRect reuse a live one.
        if (textBitmap == null || textBitmap.isRecycled()) {
            textBitmap = Bitmap.createBitmap(clipRect.width(), clipRect.height(),
                    Bitmap.Config.ARGB_8888);
            textCanvas = new Canvas(textBitmap);
        }
        started = true;
        try {
            // Paints, metrics and frame rectangles are built only on the first call; later calls
            // skip this block.
            if (textPaint == null) {
                context.getAssets().list("fonts");

                setInterpolator(new PowerInterpolator(20));
                textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                // Moving up and moving down use different size dimensions, each scaled by ratio.
                if (moveUp)
                    textPaint.setTextSize(context.getResources().
                            getDimension(R.dimen.animation_text_size_up) * ratio);
                else
                    textPaint.setTextSize(context.getResources().
                            getDimension(R.dimen.animation_text_size_down) * ratio);
                textPaint.setColor(Color.WHITE);
                if (typeface != null)
                    textPaint.setTypeface(typeface);
                // Metrics are read after the size and typeface are set, because both change them;
                // update relies on these values.
                fontMetrics = textPaint.getFontMetrics();
                textPaint.setTextAlign(Paint.Align.LEFT);

                rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                rectPaint.setAlpha(255);
                rectPaint.setColor(Color.WHITE);
                strikeWidth = (int) (ratio * context.getResources().
                        getDimensionPixelOffset(R.dimen.animation_text_move_rect_strike_width));
                // Frame sides are in bitmap coordinates, along the clip rectangle's edges as they
                // are at this call.
                leftRect = new Rect(0, 0, strikeWidth, clipRect.height());
                topRect = new Rect(0, 0, clipRect.width(), strikeWidth);
                bottomRect = new Rect(0, clipRect.height() - strikeWidth,
                        clipRect.width(), clipRect.height());
                rightRect = new Rect(clipRect.width() - strikeWidth, 0,
                        clipRect.width(), clipRect.height());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        // Frees the offscreen bitmap and detaches the canvas. A later initDefaults call sees the
        // recycled bitmap and makes a new one.
        if (textBitmap != null) {
            textBitmap.recycle();
        }

        if (textCanvas != null)
            textCanvas.setBitmap(null);
    }

    public void setText(String text) {
        synchronized (lock) {
            this.text = text;
        }
    }

    /**
     * Per-frame state kept in the data holder: the baseline position inside the clip and the frame
     * alpha (0-255).
     */
    public static class TextMoveInfo {
        Point position = new Point(0, 0);
        int alpha = 255;

        public Point getPosition() {
            return position;
        }

        public void setPosition(Point position) {
            this.position = position;
        }

        public int getAlpha() {
            return alpha;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }
    }
}
