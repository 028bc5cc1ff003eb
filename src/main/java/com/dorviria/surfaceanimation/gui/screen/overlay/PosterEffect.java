/*
 * Wraps a cover image in a placed effect that draws it without motion over a width × height area.
 * fromCoverPath loads the image at that size. fromCoverBitmap then builds a single zero-duration
 * StaticEffect that stays on after it ends, so the poster keeps showing for the life of the outer
 * effect. It reports no bounds rectangle.
 */
package com.dorviria.surfaceanimation.gui.screen.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.TimedScreen;
import com.dorviria.surfaceanimation.gui.screen.metrics.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a cover image over the whole render area.
 */
public class PosterEffect extends PlacedEffect {

    public PosterEffect(Context context, List<TimedScreen> segments, Point position, float ratio) {
        super(context, segments, position, ratio);
    }

    public static PosterEffect fromCoverPath(Context context, Point screenPosition, float ratio, String previewPath, int width, int height) {
        Bitmap bitmap = BitmapUtils.loadScaledBitmap(previewPath, width, height);
        return fromCoverBitmap(context, screenPosition, ratio, bitmap, width, height);
    }

    /**
     * setRenderSize records the same width and height used for the loaded image and for the
     * drawing area.
     */
    private static PosterEffect fromCoverBitmap(Context context, Point screenPosition, float ratio, Bitmap bitmap, int width, int height) {
        Rect area = new Rect(0, 0, width, height);
        PosterEffect.StaticEffect effect = new PosterEffect.StaticEffect(context, area, bitmap);
        effect.setRemainAfterEnd(true);
        List<TimedScreen> entities = new ArrayList<>();
        entities.add(effect);
        PosterEffect posterEffect = new PosterEffect(context, entities, screenPosition, ratio);
        posterEffect.setRemainAfterEnd(true);
        posterEffect.setRenderSize(width, height);
        return posterEffect;
    }

    @Override
    public Rect getBounds() {
        // Returns null, so callers of getBounds get no rectangle for a poster.
        return null;
    }

    /**
     * This class never reads or writes the DataHolder entity; each render copies the same area of
     * the same bitmap.
     */
    private static class StaticEffect extends TimedScreen<Rect> {

        /**
         * A length of zero makes the segment finish at once, and remain-after-end keeps it drawn.
         */
        private static final long DURATION = 0;
        private Bitmap bitmap;
        private Paint paint;
        private Rect area;

        public StaticEffect(Context context, Rect area, Bitmap bitmap) {
            super(context, DURATION);
            this.area = area;
            this.bitmap = bitmap;
            paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setDither(true);
            initDefaults();
        }

        @Override
        public void renderData(Canvas canvas, DataHolder<Rect> dataHolder) {
            super.renderData(canvas, dataHolder);
            // Source and destination are the same rectangle, so pixels are copied one to one from
            // the bitmap's top-left with no scaling. Anything outside width × height is not drawn.
            canvas.drawBitmap(bitmap, area, area, paint);
        }

        @Override
        public void update(DataHolder<Rect> data, long currTime) {
            super.update(data, currTime);
        }

        @Override
        public void renderWithState(Canvas canvas, long segmentTime, boolean reverse) {
        }

        @Override
        protected void initDefaults() {
            super.initDefaults();
        }

        @Override
        public String getKey() {
            return "PosterEffect";
        }
    }

}
