/*
 * Builds a corner watermark bitmap from two drawables and an "@name" caption, scales it by ratio
 * and fades it out after a delay. The constructor does all layout once. buildLogo composes the
 * unscaled image, the image is resized, and its top-left is chosen so its bottom-right sits inset
 * from the render area's bottom-right. Each renderData call then draws that cached bitmap with
 * alpha taken from the inverse of the screen's progress, so it starts opaque and ends transparent.
 */
package com.dorviria.surfaceanimation.gui.screen.effect.logo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextPaint;
import android.view.animation.LinearInterpolator;

import com.dorviria.surfaceanimation.R;
import com.dorviria.surfaceanimation.gui.screen.DensityUtils;
import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.TextMeasure;
import com.dorviria.surfaceanimation.gui.screen.base.TimedScreen;
import com.dorviria.surfaceanimation.gui.screen.metrics.BitmapUtils;

public class HoneyLogoEffect extends TimedScreen {

    /**
     * Reused on every frame; only its alpha changes from one render to the next.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Bitmap logo = null;
    Point position;

    /**
     * Sets a duration of 300 after a delay of 4700, with linear timing so the alpha falls evenly
     * across the run.
     */
    public HoneyLogoEffect(Context context, String nameHolder, float ratio, int renderWidth, int renderHeight) {
        super(context, 300);
        setShowAtDelay(true);
        setDelay(4700);
        setInterpolator(new LinearInterpolator());
        Bitmap originalLogo = buildLogo(context, nameHolder);
        logo = Bitmap.createScaledBitmap(originalLogo,
                (int)(originalLogo.getWidth() * ratio),
                (int)(originalLogo.getHeight() * ratio),
                true);
        paint.setFilterBitmap(true);
        position = new Point();
        int dx = (int)(ratio * DensityUtils.dpToPx(context, 19f));
        int dy = (int)(ratio * DensityUtils.dpToPx(context, 18f));
        // Anchors the logo to the bottom-right. With renderWidth 1080, a 200 px logo and dx 50,
        // left is 830, so the right edge stops 50 px short of the border. The insets are scaled by
        // ratio, as the logo is.
        int left = renderWidth - logo.getWidth() - dx;
        int top = renderHeight - logo.getHeight() - dy;
        position = new Point(left, top);
    }

    @Override
    public void renderData(Canvas canvas, DataHolder data) {
        super.renderData(canvas, data);
        float invertProgress = 1.f - getProgress();
        // Progress 0.5 gives alpha (int)127.5 = 127, and progress 1 gives 0.
        paint.setAlpha((int)(255 * invertProgress));
        canvas.drawBitmap(logo, position.x, position.y, paint);
    }

    @Override
    public void update(DataHolder data, long currTime) {
        super.update(data, currTime);
        getProgress();
    }

    @Override
    public void renderWithState(Canvas canvas, long segmentTime, boolean reverse) {
        // Drawing is done in renderData
    }

    @Override
    public String getKey() {
        return "HoneyLogoEffect";
    }

    /**
     * Lays out a bitmap with a fixed height of 30 dp. A column as wide as the wider of the caption
     * and the text drawable holds both items right-aligned, followed by a 9 dp gap and the mark
     * drawable at the top. Pixels not drawn stay transparent.
     */
    public static Bitmap buildLogo(Context context, String nameHolder) {
        String at = "@" + nameHolder;
        int textSize = DensityUtils.dpToPx(context, 10f);
        TextMeasure.measureTextWidth(at, textSize);
        int space = DensityUtils.dpToPx(context, 9f);

        Bitmap dustBitmap =  BitmapUtils.getDrawableBitmap(context, R.drawable.honey_text_logo);
        Bitmap honeyBitmap =  BitmapUtils.getDrawableBitmap(context, R.drawable.honey_mark_logo);

        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);

        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int maxWidth = Math.max(TextMeasure.measureTextWidth(at, textSize), dustBitmap.getWidth());

        int logoWidth = maxWidth + space + honeyBitmap.getWidth();
        int logoHeight = DensityUtils.dpToPx(context, 30f);

        Bitmap bitmap = Bitmap.createBitmap(logoWidth, logoHeight, Bitmap.Config.ARGB_8888);
        Canvas logoCanvas = new Canvas(bitmap);

        // Right-aligns both items in the column. A 120 px caption and a 90 px drawable give
        // maxWidth 120, so the drawable starts at 30 and the caption at 0.
        int titleLeft = maxWidth - dustBitmap.getWidth();
        int left = maxWidth - TextMeasure.measureTextWidth(at, textSize);
        logoCanvas.drawBitmap(dustBitmap, titleLeft, 0, bitmapPaint);
        float topTextShift = 10;
        // The y value is the text baseline. It sits below the text drawable by the caption's
        // getVisibleHeight value plus 10 px.
        drawOutlinedText(logoCanvas, at, left, dustBitmap.getHeight() + TextMeasure.getVisibleHeight(textPaint) + topTextShift, textPaint);
        logoCanvas.drawBitmap (honeyBitmap, maxWidth + space, 0, bitmapPaint);

        return bitmap;
    }

}
