/*
 * Reveals a caption as a translucent black box that widens from the left while the text inside it
 * appears character by character. setText measures the text, sets the duration and prepares the
 * static bitmap. Each frame, update turns the current progress into a box width and a text prefix
 * and stores them in a TextEntity. renderData then draws that box and prefix at the stored bounds.
 * fontHeight, set in configurePaint, fixes the box height, and position2 anchors both the animated
 * box and the dashed border that appears while playback is stopped.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.dorviria.surfaceanimation.R;
import com.dorviria.surfaceanimation.gui.screen.DensityUtils;
import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.TextMeasure;

public class TextHorizontalEffect extends TextEffect<TextHorizontalEffect.TextEntity> implements Labeled {

    private static final String TAG = "TextHorizontalEffect";
    private String text = "";
    /**
     * Box height in pixels (textSize plus the font descent); configurePaint computes it and update
     * uses it for the entity bounds.
     */
    private int fontHeight;

    private int textWidth = 0;
    private Paint paint = null;
    /**
     * Top-left anchor for the animated box and the dashed border. setPosition replaces it with the
     * caller's Point object itself, so later changes to that object move the effect.
     */
    private Point position2 = new Point(0, 0);

    public TextHorizontalEffect(Context context) {
        super(context, 1f);
    }

    public TextHorizontalEffect(Context context, float ratio) {
        super(context, ratio);
    }

    @Override
    public void setText(String text) {
        this.text = text;
        // The width must be measured before prepareBitmap runs, because prepareBitmap sizes the
        // box from it.
        this.textWidth = TextMeasure.measureTextWidth(text, this.textSize);
        // Duration grows by 50 ms per character; for example, a 12-character caption runs 600 ms.
        long duration = text.length() * 50;
        setDuration(duration);
        prepareBitmap(text);
    }

    @Override
    protected void prepareBitmap(String text) {
        super.prepareBitmap(text);
        // The box adds one descent of padding on each side of the text, and its height equals
        // fontHeight.
        int rectWidth = (int) (textWidth + 2 * fontMetrics.descent);
        int rectHeight = (int) (textSize + textPaint.getFontMetrics().descent);
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAlpha(0);
            paint.setColor(Color.BLACK);
            // The resulting paint is black at alpha 200 out of 255, so the box is translucent.
            paint.setAlpha(200);
        }

        // The box starts at the bitmap's left edge and is centred vertically.
        Rect r = new Rect(0, bitmap.getHeight() / 2 - rectHeight / 2, rectWidth, bitmap.getHeight() / 2 + rectHeight / 2);
        canvas.drawRect(r, paint);

        // textPaint is right-aligned, so the text ends one descent inside the box's right edge,
        // with its baseline one descent above the bottom.
        canvas.drawText(text, r.right - fontMetrics.descent, r.top + r.height() - fontMetrics.descent, textPaint);
    }

    @Override
    public void setPosition(Point p){
        this.position2 = p;
    }

    @Override
    public void renderData(Canvas canvas, DataHolder<TextEntity> renderResult) {
        super.renderData(canvas, renderResult);
        TextEntity info = renderResult.getEntity();
        if (info != null) {

            // The bounds and text come from the last update: the box grows with progress, and the
            // text is a prefix of the caption.
            Rect r = info.getBounds();
            String text = info.getText();

            if (paint == null){
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAlpha(0);
                paint.setColor(Color.BLACK);
                paint.setAlpha(200);
            }
            canvas.drawRect(r, paint);

            canvas.drawText(text, r.right - fontMetrics.descent, r.top + r.height() - fontMetrics.descent, textPaint);

            // The dashed border is drawn only for a non-empty prefix while the effect is not
            // playing.
            if (!TextUtils.isEmpty(text)) {
                if (!isPlaying()){
                    drawBorder(canvas, text);
                }
            }
        }

    }

    private void drawBorder(Canvas canvas, String text){
        // Dashes and gaps are both 5 dp long.
        int dashWidth = DensityUtils.dpToPx(getContext(), 5);
        Rect textRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        Paint textBorderPaint = new Paint();
        textBorderPaint.setColor(Color.WHITE);
        textBorderPaint.setStyle(Paint.Style.STROKE);
        textBorderPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1));
        textBorderPaint.setAntiAlias(true);

        float paddingLeft = DensityUtils.dpToPx(getContext(), 10);
        float paddingRight = DensityUtils.dpToPx(getContext(), 15);
        float paddingBottom = DensityUtils.dpToPx(getContext(), 26);
        // getTextBounds measures relative to the text origin, so the rectangle is shifted by
        // position2. The padding then extends it 10 dp left, 15 dp right and 26 dp below, with
        // none above.
        float left = position2.x + textRect.left;
        float top = position2.y + textRect.top;
        float right = left + textRect.width();
        float bottom = top + textRect.height();
        RectF textBorderRectF = new RectF(left - paddingLeft, top, right + paddingRight, bottom + paddingBottom);
        PathEffect effects = new DashPathEffect(new float[]{dashWidth, dashWidth}, 0);
        textBorderPaint.setPathEffect(effects);
        canvas.drawRect(textBorderRectF, textBorderPaint);
    }

    @Override
    public void update(DataHolder<TextEntity> holder, long remainTime) {

        super.update(holder, remainTime);
        // Once the elapsed time passes the duration, the entity is cleared unless the effect is
        // set to remain, so nothing is drawn from then on.
        if (getElapsedTime(remainTime) > getDuration() && !isRemainAfterEnd()) {
            holder.setEntity(null);
            return;
        }

        if (text == null || text.isEmpty()){
            return;
        }

        // The box width grows linearly with progress; for example, a 200 px text with a 10 px
        // descent gives a 110 px box at progress 0.5.
        int rectWidth = (int) ((textWidth + 2 * fontMetrics.descent) * progress);
        // A blank entity is offered to getOrCreateEntity, and the entity the holder then returns
        // is changed in place.
        getOrCreateEntity(holder, new TextEntity("", 0, 0, 0, 0));
        TextEntity info = holder.getEntity();
        // No characters appear during the first half. In the second half the prefix grows to the
        // full text; for example, 10 characters at progress 0.75 give 10*2*0.25 = 5 characters.
        int count = progress < 0.5f ? 0 : (int) (text.length() * 2 *(progress - 0.5f) );
        String preStr = text.substring(0, count);
        // Avoid cutting an emoji in half
        if (count > 0 && count < text.length()) {
            // The pair straddling the cut point is tested. Here count is below the length, so
            // count+1 never runs past the end of the string.
            String targetStr = text.substring(count - 1, count + 1);
            if (TextMeasure.isEmojiString(targetStr)) {
                count++;
                preStr = text.substring(0, count);
            }
        }
        info.setText(preStr);
        // The box height is fontHeight, not the bitmap height.
        info.setBounds(position2.x, position2.y, position2.x + rectWidth, position2.y + fontHeight);
    }

    @Override
    public String getKey() {
        return "TextHorizontalEffect";
    }

    @Override
    protected void configurePaint(TextPaint paint) {
        // configurePaint ignores its argument and configures the shared textPaint; the text size
        // is the caption dimension scaled by ratio.
        this.textSize = context.getResources().getDimension(R.dimen.animation_caption_text_size) * ratio;
        this.textPaint.setTextSize(textSize);
        this.textPaint.setColor(context.getResources().getColor(R.color.text_pink));
        this.textPaint.setTextAlign(Paint.Align.RIGHT);
        fontHeight = (int) (textSize + textPaint.getFontMetrics().descent);
    }

    @Override
    public String getLabel() {
        return text;
    }

    @Override
    public void render(Canvas cvs, long curlTime) {
        super.render(cvs, curlTime);
    }

    @Override
    public void renderWithState(Canvas canvas, long curlTime, boolean isPlaying) {

    }

    public int getFontHeight() {
        return fontHeight;
    }

    /**
     * Per-frame state: the visible prefix and the box rectangle. setBounds overwrites the same
     * Rect instead of allocating a new one.
     */
    public static class TextEntity {

        private String text;

        private Rect bounds = new Rect();

        public TextEntity(String text, int left, int top, int right, int bottom) {

            this.text = text;
            setBounds(left, top, right, bottom);
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Rect getBounds() {
            return bounds;
        }

        public void setBounds(int left, int top, int right, int bottom) {
            bounds.set(left, top, right, bottom);
        }

        @Override
        public String toString() {

            StringBuilder builder = new StringBuilder();
            builder.append("text : ").append(text).append(", width : ").append(bounds.toString());

            return builder.toString();
        }
    }
}
