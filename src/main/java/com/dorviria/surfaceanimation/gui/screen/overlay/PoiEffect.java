/*
 * Produces fade-in overlays from a bitmap that already covers the whole render area. Most
 * factories let an InfoOverlay lay out the content, snapshot it with renderToBitmap and take its
 * bounds. The location-icon and user-badge factories instead build a small bitmap here and centre
 * it, scaled, on a full-size target. Every factory ends in fromBitmap, which wraps the image in
 * one FadeInEffect whose alpha follows progress. createFadeOutCopy reuses the stored bitmap and
 * bounds to play that fade backwards.
 */
package com.dorviria.surfaceanimation.gui.screen.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.animation.LinearInterpolator;

import com.dorviria.surfaceanimation.R;
import com.dorviria.surfaceanimation.gui.screen.DensityUtils;
import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.TextMeasure;
import com.dorviria.surfaceanimation.gui.screen.base.TimedScreen;
import com.dorviria.surfaceanimation.gui.screen.metrics.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fade-in overlay built from a pre-rendered bitmap.
 */
public class PoiEffect extends PlacedEffect {

    /**
     * The full render-area image, drawn at the canvas origin by FadeInEffect; it is kept so a
     * fade-out copy can reuse it.
     */
    private Bitmap bitmap;
    /**
     * The screen rectangle actually covered inside the bitmap; its top-left becomes the effect's
     * position.
     */
    private Rect bounds;

    public PoiEffect(Context context, List<TimedScreen> segments, Point position, float ratio) {
        super(context, segments, position, ratio);
    }

    /**
     * The InfoOverlay factories below differ only in which layout they request. Each renders at
     * width × height, so position and scale are already baked into the pixels.
     */
    public static PoiEffect fromTitleSubtitle(Context context, String title, String subtitle, Point position, float scale, int width, int height) {
        InfoOverlay infoOverlay = InfoOverlay.createTwoLines(context, title, subtitle, position, scale, width, height);
        Bitmap bitmap = infoOverlay.renderToBitmap(width, height);
        Rect bounds = infoOverlay.getBounds();
        return fromBitmap(context, bitmap, bounds, scale, width, height);
    }

    public static PoiEffect fromTitleBody(Context context, String title, String body, Point position, float scale, int width, int height) {
        InfoOverlay infoOverlay = InfoOverlay.createDateLocation(context, title, body, position, scale, width, height);
        Bitmap bitmap = infoOverlay.renderToBitmap(width, height);
        Rect bounds = infoOverlay.getBounds();
        return fromBitmap(context, bitmap, bounds, scale, width, height);
    }

    public static PoiEffect fromDateLocationUser(Context context, String date, String location, String user, Point position, float scale, int width, int height) {
        InfoOverlay infoOverlay = InfoOverlay.createUserInfo(context, date, location, user, position, scale, width, height);
        Bitmap bitmap = infoOverlay.renderToBitmap(width, height);
        Rect bounds = infoOverlay.getBounds();
        return fromBitmap(context, bitmap, bounds, scale, width, height);
    }

    public static PoiEffect fromDateLocation(Context context, String date, String location, Point position, float scale, int width, int height) {
        InfoOverlay infoOverlay = InfoOverlay.createBigDate(context, date, location, position, scale, width, height);
        Bitmap bitmap = infoOverlay.renderToBitmap(width, height);
        Rect bounds = infoOverlay.getBounds();
        return fromBitmap(context, bitmap, bounds, scale, width, height);
    }

    public static PoiEffect fromLocationIcon(Context context, String locationName, float scale, int width, int height) {
        Bitmap bitmap = buildLocationBitmap(context, locationName);
        Canvas canvas = new Canvas();
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(target);
        // x is computed in unscaled units because the translation is followed by the scale. Width
        // 1000, scale 2 and a 200 px bitmap give x = 250 - 100 = 150, which lands at 300 after
        // scaling and centres the 400 px image. A bitmap wider than the target is clamped to 0,
        // which pins it to the left edge.
        float x = Math.max(width / scale / 2 - bitmap.getWidth() / 2, 0);
        float y = Math.max(height / scale / 2 - bitmap.getHeight() / 2, 0);
        Matrix m = new Matrix();
        m.postTranslate(x, y);
        m.postScale(scale, scale);
        canvas.drawBitmap(bitmap, m, new Paint());
        Rect bounds = new Rect();
        // Applies the same centring in target pixels: (1000 - 400) / 2 = 300 matches the drawn
        // position.
        bounds.left = Math.max((int)(width - bitmap.getWidth() * scale) / 2, 0);
        bounds.top = Math.max((int)(height - bitmap.getHeight() * scale) / 2, 0);
        bounds.right = bounds.left + (int)(bitmap.getWidth() * scale);
        bounds.bottom = bounds.top + (int)(bitmap.getHeight() * scale);
        // Right and bottom are clamped to the target size.
        bounds.right = Math.min(bounds.right, width);
        bounds.bottom = Math.min(bounds.bottom, height);
        return fromBitmap(context, target, bounds, scale, width, height);
    }

    public static PoiEffect fromLocationUser(Context context, String where, String user, float scale, int width, int height) {
        // Uses the same centring, bounds and clamping as fromLocationIcon, applied to the user
        // badge.
        Bitmap bitmap = buildUserBadgeBitmap(context, where, user);
        Canvas canvas = new Canvas();
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(target);
        float x = Math.max(width / scale / 2 - bitmap.getWidth() / 2, 0);
        float y = Math.max(height / scale / 2 - bitmap.getHeight() / 2, 0);
        Matrix m = new Matrix();
        m.postTranslate(x, y);
        m.postScale(scale, scale);
        canvas.drawBitmap(bitmap, m, new Paint());
        Rect bounds = new Rect();
        bounds.left = Math.max((int)(width - bitmap.getWidth() * scale) / 2, 0);
        bounds.top = Math.max((int)(height - bitmap.getHeight() * scale) / 2, 0);
        bounds.right = bounds.left + (int)(bitmap.getWidth() * scale);
        bounds.bottom = bounds.top + (int)(bitmap.getHeight() * scale);
        bounds.right = Math.min(bounds.right, width);
        bounds.bottom = Math.min(bounds.bottom, height);
        return fromBitmap(context, target, bounds, scale, width, height);
    }

    public static PoiEffect fromWeather(Context context, String location, int temperature, int weatherCode, Point position, float scale, int width, int height) {
        InfoOverlay infoOverlay = InfoOverlay.createWeather(context, location, temperature, weatherCode, position, scale, width, height);
        Bitmap bitmap = infoOverlay.renderToBitmap(width, height);
        Rect bounds = infoOverlay.getBounds();
        return fromBitmap(context, bitmap, bounds, scale, width, height);
    }

    public static PoiEffect fromWindSpeed(Context context, String location, int speed, Point position, float scale, int width, int height) {
        InfoOverlay infoOverlay = InfoOverlay.createSpeed(context, location, speed, position, scale, width, height);
        Bitmap bitmap = infoOverlay.renderToBitmap(width, height);
        Rect bounds = infoOverlay.getBounds();
        return fromBitmap(context, bitmap, bounds, scale, width, height);
    }

    public static PoiEffect fromAltitude(Context context, String location, int altitude, Point position, float scale, int width, int height) {
        InfoOverlay infoOverlay = InfoOverlay.createAltitude(context, location, altitude, position, scale, width, height);
        Bitmap bitmap = infoOverlay.renderToBitmap(width, height);
        Rect bounds = infoOverlay.getBounds();
        return fromBitmap(context, bitmap, bounds, scale, width, height);
    }

    public static PoiEffect fromSpeed(Context context, String location, int speed, Point position, float scale, int width, int height) {
        InfoOverlay infoOverlay = InfoOverlay.createSpeedEnglish(context, location, speed, position, scale, width, height);
        Bitmap bitmap = infoOverlay.renderToBitmap(width, height);
        Rect bounds = infoOverlay.getBounds();
        return fromBitmap(context, bitmap, bounds, scale, width, height);
    }

    public static PoiEffect fromElevation(Context context, String location, int altitude, Point position, float scale, int width, int height) {
        InfoOverlay infoOverlay = InfoOverlay.createAltitudeEnglish(context, location, altitude, position, scale, width, height);
        Bitmap bitmap = infoOverlay.renderToBitmap(width, height);
        Rect bounds = infoOverlay.getBounds();
        return fromBitmap(context, bitmap, bounds, scale, width, height);
    }

    /**
     * bounds must be non-null, because its top-left is read here. Both the fade and the outer
     * effect are set to remain after end, so the overlay stays drawn at full alpha once the fade
     * finishes.
     */
    public static PoiEffect fromBitmap(Context context, Bitmap bitmap, Rect bounds, float scale, int width, int height) {
        FadeInEffect effect = new FadeInEffect(context, bitmap);
        List<TimedScreen> entities = new ArrayList<>();
        entities.add(effect);
        Point position = new Point(bounds.left, bounds.top);
        PoiEffect poiEffect = new PoiEffect(context, entities, position, scale);
        poiEffect.bitmap = bitmap;
        poiEffect.bounds = bounds;
        effect.setRemainAfterEnd(true);
        poiEffect.setRemainAfterEnd(true);
        return poiEffect;
    }

    /**
     * Builds a pill 37 dp tall: 13 dp of padding, a 15 dp icon, a 6 dp gap, the text, then 13 dp
     * of padding again.
     */
    private static Bitmap buildLocationBitmap(Context context, String locationName) {
        String at = locationName;
        int textSize = DensityUtils.dpToPx(context, 13f);
        int stringWidth = TextMeasure.measureTextWidth(at, textSize);
        int outSpace = DensityUtils.dpToPx(context, 13f);
        int inSpace = DensityUtils.dpToPx(context, 6f);
        int topShiftIcon = DensityUtils.dpToPx(context, 11f);
        int topShiftText = DensityUtils.dpToPx(context, 9.5f);
        int desiredIconHeight = DensityUtils.dpToPx(context, 15f);

        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_location);
        Bitmap honeyBitmap = BitmapUtils.toBitmap(drawable);
        // The icon is resized to a 15 dp square whenever its height differs, so a non-square
        // source loses its aspect ratio.
        if (honeyBitmap.getHeight() != desiredIconHeight) {
            honeyBitmap = Bitmap.createScaledBitmap(honeyBitmap, desiredIconHeight, desiredIconHeight, false);
        }

        int logoWidth = outSpace * 2 + stringWidth + inSpace + honeyBitmap.getWidth();
        int logoHeight = DensityUtils.dpToPx(context, 37f);

        Canvas logoCanvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(logoWidth, logoHeight, Bitmap.Config.ARGB_8888);
        logoCanvas.setBitmap(bitmap);

        // Fills the whole bitmap with black at alpha 204 of 255, using OVERLAY mode, before
        // anything else is drawn.
        logoCanvas.drawColor(Color.argb(204, 0, 0, 0), PorterDuff.Mode.OVERLAY);
        Paint bitmapPaint = new Paint();
        logoCanvas.drawBitmap(honeyBitmap, outSpace, topShiftIcon, bitmapPaint);

        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Adding the absolute font-metrics top turns the 9.5 dp top offset into a baseline, so the
        // tallest glyphs start about 9.5 dp down.
        float textTop = topShiftText + Math.abs(textPaint.getFontMetrics().top);
        drawOutlinedText(logoCanvas, at, outSpace + inSpace + honeyBitmap.getWidth(), textTop, textPaint);

        return bitmap;
    }

    private static Bitmap buildUserBadgeBitmap(Context context, String where, String user) {
        String at = "@" + user;

        int bigTextSize = DensityUtils.dpToPx(context, 16f);
        TextMeasure.measureTextWidth(where, bigTextSize);
        int holeSize = DensityUtils.dpToPx(context, 14f);
        int titleTopShift = DensityUtils.dpToPx(context, 16.5f);
        int textWidth = TextMeasure.measureTextWidth(where, bigTextSize) + holeSize * 2;

        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(bigTextSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        int smallTextSize = DensityUtils.dpToPx(context, 10f);
        int textHole = DensityUtils.dpToPx(context, 16f);
        TextPaint subTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

        subTextPaint.setTextSize(smallTextSize);
        subTextPaint.setColor(Color.WHITE);
        subTextPaint.setTextAlign(Paint.Align.CENTER);
        int subtitleTop = DensityUtils.dpToPx(context, 47f);

        int userTextWidth = TextMeasure.measureTextWidth(at, smallTextSize) + textHole * 2;
        int desiredWidth = Math.max(textWidth, userTextWidth);


        int rectHeight = DensityUtils.dpToPx(context, 55f);
        int desiredHeight = rectHeight + DensityUtils.dpToPx(context, 7f);

        Bitmap bitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        int outlineStroke = DensityUtils.dpToPx(context, 1f);
        Paint outline = new Paint();
        outline.setStrokeWidth(outlineStroke);
        outline.setStyle(Paint.Style.STROKE);

        outline.setColor(Color.WHITE);

        // The rectangle is inset by the stroke width so the whole stroke stays inside the bitmap.
        canvas.drawRect(outlineStroke, outlineStroke, desiredWidth - outlineStroke, rectHeight - outlineStroke, outline);

        Paint clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        int topClearShift = 10;
        int smcw = TextMeasure.measureTextWidth(at, smallTextSize);
        // CLEAR erases a band from 10 px down to the bottom, between left and desiredWidth - left.
        // This removes the frame's bottom edge in that span while keeping the top edge and the
        // sides. With a width of 400 and a 200 px user line, left is 50, so x 50..350 is cleared.
        int left = (desiredWidth - smcw) / 4;

        canvas.drawRect(left, topClearShift, desiredWidth - left, desiredHeight, clearPaint);

        int x = desiredWidth / 2;
        // Both lines are drawn after the clear, so they are not erased. Each baseline is its top
        // offset plus that paint's font-metrics top.
        drawOutlinedText(canvas, where, x, titleTopShift + Math.abs(textPaint.getFontMetrics().top), textPaint);
        drawOutlinedText(canvas, at, x, subtitleTop + Math.abs(subTextPaint.getFontMetrics().top), subTextPaint);
        return bitmap;
    }

    // Copy of the given effect with its fade-in played in reverse
    public static PoiEffect createFadeOutCopy(PoiEffect poi) {
        FadeInEffect effect = new FadeInEffect(poi.getContext(), poi.bitmap);
        List<TimedScreen> entities = new ArrayList<>();
        entities.add(effect);
        Point position = new Point(poi.bounds.left, poi.bounds.top);
        PoiEffect copy = new PoiEffect(poi.getContext(), entities, position, poi.getRatio());
        copy.bitmap = poi.bitmap;
        copy.bounds = poi.bounds;
        // Only the fade segment is reversed. The copy shares the source's bitmap and bounds
        // objects rather than rebuilding them.
        effect.setReverse(true);
        copy.visible = true;
        return copy;
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    /**
     * The DataHolder entity holds the current alpha. update copies it from progress and renderData
     * reads it, and with linear interpolation it rises evenly over DURATION.
     */
    public static class FadeInEffect extends TimedScreen<Float> {

        public static final long DURATION = 300;

        private float alpha;
        private Bitmap bitmap;
        private Paint paint;

        public FadeInEffect(Context context, Bitmap bitmap) {
            super(context, DURATION);
            setInterpolator(new LinearInterpolator());
            this.bitmap = bitmap;
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);
        }

        @Override
        public void renderData(Canvas canvas, DataHolder<Float> dataHolder) {
            super.renderData(canvas, dataHolder);
            float alpha = dataHolder.getEntity();
            paint.setAlpha((int)(255 * alpha));
            // Drawn at the origin because the bitmap spans the whole render area. The paint is
            // shared, so its alpha is set anew each frame; an alpha of 0.4 gives 102.
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }

        @Override
        public void update(DataHolder<Float> data, long currTime) {
            super.update(data, currTime);
            float alpha = getProgress();
            data.setEntity(alpha);
        }

        @Override
        public void renderWithState(Canvas canvas, long segmentTime, boolean reverse) {
        }

        @Override
        public String getKey() {
            return "FadeInEffect";
        }
    }

}
