/*
 * Types out text one character every charIntervalMs, and each character pops up in size, fades in,
 * drifts right and fades out over the last 500 ms of the duration. update keeps one
 * CharRenderEntity per emitted character and recomputes its offset, scale and alpha from its own
 * time, which lags the elapsed time by charIntervalMs per earlier character. Lines break at
 * newlines or when the running width exceeds maxLineWidth. renderData draws each entity at
 * position plus its offset and, while not playing, a dashed border around the union of the drawn
 * characters. setText must run before update, which reads text.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.dorviria.surfaceanimation.R;
import com.dorviria.surfaceanimation.gui.screen.DensityUtils;
import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.TextMeasure;

import java.util.ArrayList;
import java.util.List;

public class ShakeTextAnimation extends TextEffect<List<ShakeTextAnimation.CharRenderEntity>> {
    private static final long DEFAULT_DURATION = 2000;
    private static final float DEFAULT_RATIO = 1F / 20;
    private static final String TAG = "ShakeTextEffect";
    private String text;
    private String[] lines;
    private Canvas textCanvas;
    private Bitmap textBitmap;
    private Paint paint;
    /**
     * Gap between the start times of two neighbouring characters.
     */
    private long charIntervalMs = 33;
    private int textWidth = 0;
    /**
     * The default never triggers a width break, so lines split only at newlines.
     */
    private int maxLineWidth = Integer.MAX_VALUE;
    private float offset = 0;
    private final RectF charBounds = new RectF();

    public void setMaxLineWidth(int maxTextWidth) {
        maxLineWidth = maxTextWidth;
    }

    @Override
    public void renderData(Canvas canvas, DataHolder<List<CharRenderEntity>> data) {
        super.renderData(canvas, data);

        // The border text is collected from the entities, so it covers only characters already
        // emitted. Its bounds are the union of each character's bounds at its own offset and scale.
        if(data.getEntity() != null) {
            String text = "";
            charBounds.setEmpty();
            Rect charRect = new Rect();
            for(CharRenderEntity renderEntity : data.getEntity()) {
                float scale = renderEntity.getScale();
                float alpha = renderEntity.getAlpha();
                float xOffset = renderEntity.getXOffset();
                float yOffset = renderEntity.getYOffset();
                // The paint is shared, so each character sets its own size and alpha before it is
                // drawn and measured.
                textPaint.setTextSize(textSize * scale);
                textPaint.setAlpha((int) ( 255 * alpha));
                text += renderEntity.text;
                drawOutlined(canvas, renderEntity.text, position.x + xOffset, position.y + yOffset, textPaint);
                textPaint.getTextBounds(renderEntity.text, 0, renderEntity.text.length(), charRect);
                // Bounds are measured at the character's scaled size and shifted by the same
                // offset used to draw it.
                charBounds.union(position.x + xOffset + charRect.left, position.y + yOffset + charRect.top,
                        position.x + xOffset + charRect.right, position.y + yOffset + charRect.bottom);
            }

            if(!TextUtils.isEmpty(text) && !isPlaying()) {
                drawBorder(canvas, text);
            }
        }
    }

    private void drawBorder(Canvas canvas, String text) {
        // Used as both dash and gap length, 5 dp each.
        int textLength = DensityUtils.dpToPx(getContext(), 5);
        Paint borderP = new Paint();
        borderP.setColor(Color.WHITE);
        borderP.setStyle(Paint.Style.STROKE);
        borderP.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1));
        borderP.setAntiAlias(true);
        float horizontalPadding = DensityUtils.dpToPx(getContext(), 40);
        float verticalPadding = DensityUtils.dpToPx(getContext(), 15);

        float left = charBounds.left;
        float top = charBounds.top;
        float right = charBounds.right;
        float bottom = charBounds.bottom;
        // Padding is 15 dp above and below and 40 dp on the right only; the left edge sits on the
        // text.
        RectF borderRect = new RectF(left, top - verticalPadding,  right + horizontalPadding, bottom + verticalPadding);

        PathEffect effects =  new DashPathEffect(new float[]{textLength,textLength},0);
        borderP.setPathEffect(effects);
        canvas.drawRect(borderRect, borderP);
    }

    @Override
    public void render(Canvas cvs, long curlTime) {
        // Logs at error level on every frame.
        Log.e("MOVE_EFFECT", "effect text is "  + text);
        super.render(cvs, curlTime);
    }

    @Override
    public void renderWithState(Canvas canvas, long curlTime, boolean isPlaying) {

    }

    /**
     * Per-character frame state; update resets and refills every field each frame.
     */
    public static class CharRenderEntity {
        String text;
        float xOffset = 0;
        float yOffset = 0;
        float scale = 1f;
        float alpha = 0;

        public float getYOffset() {
            return yOffset;
        }

        public void setYOffset(float yOffset) {
            this.yOffset = yOffset;
        }

        public float getXOffset() {
            return xOffset;
        }

        public void setXOffset(float xOffset) {
            this.xOffset = xOffset;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public float getAlpha() {
            return alpha;
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void reset() {
            xOffset = 0;
            yOffset = 0;
            // update always assigns scale afterwards, so the 0 here never reaches renderData.
            scale = 0f;
            alpha = 0f;
            text = null;
        }
    }

    @Override
    public void update(DataHolder<List<CharRenderEntity>> data, long currTime) {
        super.update(data, currTime);
        List<CharRenderEntity> entityList = getOrCreateEntity(data, new ArrayList<CharRenderEntity>());
        long timeOffset = getElapsedTime(currTime);
        // At zero elapsed time the list is left as it was.
        if(timeOffset == 0) {
            return;
        }
        // One character at time 0 plus one per interval: at 100 ms, 100 / 33 = 3, so 4 characters;
        // capped at the text length. The list only grows.
        int toIndex = (int) (timeOffset / charIntervalMs) + 1;
        toIndex = toIndex < text.length() ? toIndex : text.length();
        if(toIndex > entityList.size()) {
            for(int i = entityList.size(); i < toIndex; i++) {
                entityList.add(new CharRenderEntity());
            }
        }
        int currLineIndex = 0;
        int lastLineIndex = 0;
        long last40Index = 0;
        for(int i = 0; i < entityList.size(); i++) {
            CharRenderEntity renderEntity = entityList.get(i);
            renderEntity.reset();
            // 提前设置text
            renderEntity.setText(text.substring(i, i + 1));
            // timeOffset here is this character's own time, elapsed − 33 × i.
            if(timeOffset >= 0 && timeOffset <= getDuration()) {
                // Width of the current line up to this character, padded by a fifth of the text
                // size, tested against maxLineWidth below.
                float wordsWidth = TextMeasure.measureTextWidth(text.substring(lastLineIndex, i), textSize);
                wordsWidth = wordsWidth + textSize / 5f;
                try {
                    String xxx = text.substring(i, i + 1);

                    if (xxx.equals("\n")) {
                        int di = (i - lastLineIndex);
                        // Starting a new line adds di × 1000 / 30 to the drift term, where di is
                        // the finished line's character count: 6 characters add 200.
                        last40Index = last40Index + di * 1000 / 30;
                        lastLineIndex = i;
                        currLineIndex ++;
                    }
                } catch (Exception e) {

                }

                if(wordsWidth > maxLineWidth) {
                    int di = (i - lastLineIndex);
                    last40Index = last40Index + di * 1000 / 30;
                    lastLineIndex = i;
                    currLineIndex ++;
                }
                String xxxingText = text.substring(lastLineIndex, i);
                xxxingText = xxxingText.replace("\n", "");
                // Drift runs up to 80 px over the duration, added to the line's width before this
                // character with newlines removed.
                renderEntity.xOffset = 80f * (timeOffset + last40Index) / (float)getDuration() + TextMeasure.measureTextWidth(xxxingText, textSize) + textSize / 5f;
                renderEntity.yOffset = (textSize + textSize / 3f) * currLineIndex;
            }

            // 弹出：0.1s 放大到 1.12，0.2s 缩回 1
            if(timeOffset >= 0 && timeOffset < 100) {
                renderEntity.scale = 1 + 0.12f * timeOffset / 100f;
            } else if(timeOffset >= 100 && timeOffset < 300) {
                renderEntity.scale = 1.12f - 0.12f * (timeOffset - 100) / 200f;
            } else {

                renderEntity.scale = 1f;
            }

            // 0.1s 渐显，结束前 0.5s 渐隐
            if(timeOffset >= 0 && timeOffset < 100) {
                renderEntity.alpha = timeOffset / 100f;
            } else if(timeOffset >= 100 && timeOffset < getDuration() - 500) {
                renderEntity.alpha = 1;
            } else if(timeOffset >= getDuration() - 500 && timeOffset <= getDuration()) {
                renderEntity.alpha = 1 - (timeOffset - getDuration() + 500) / 500f;
            }

            // The next character's local time is one interval younger.
            timeOffset -= charIntervalMs;
        }
    }

    @Override
    protected float computeProgress(long currTime) {
        float result = 0;
        // The first call pins startTime to the current time.
        if(startTime  < 0) {
            startTime =  currTime;
        }
        float timeDif = currTime - startTime - delay;
        // Once elapsed time after the delay reaches the duration, progress drops to 0 and the
        // animation is marked finished, instead of super's result being used.
        if(timeDif >= getDuration()) {
            result = 0;
            progress = 0;
            finished = true;
        } else {
            result = super.computeProgress(currTime);
        }
        return result;
    }

    public ShakeTextAnimation(Context context, float ratio) {
        super(context, DEFAULT_DURATION, ratio);
    }

    public ShakeTextAnimation(Context context, long duration, float ratio) {
        super(context, duration, ratio);
    }

    @Override
    public String getKey() {
        return TAG;
    }

    @Override
    public void setText(String text) {
        this.text = text;
        // Width, line split and bitmap all use the current textSize, so configurePaint should run
        // before this.
        textWidth = TextMeasure.measureTextWidth(text, textSize);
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
        // Text size is the caption dimension scaled by ratio and doubled.
        textSize = context.getResources().getDimension(R.dimen.animation_caption_text_size) *  ratio * 2;
        this.textPaint.setTextSize(textSize);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textWidth = TextMeasure.measureTextWidth(text, textSize);
    }

    @Override
    protected void prepareBitmap(String text) {
        int width = TextMeasure.measureTextWidth(text, textSize);
        int height = (int) getHeight() * lines.length;
        // The bitmap is twice the measured width (at least 1 px) and twice the line height times
        // the line count, and each line is drawn from a quarter of the width.
        bitmap = Bitmap.createBitmap(Math.max(width * 2, 1), height * 2, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        for(int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], bitmap.getWidth() / 4, bitmap.getHeight() / 2 + getHeight() * i, textPaint);
        }
    }

    @Override
    public Bitmap getBitmap() {
        return super.getBitmap();
    }
}
