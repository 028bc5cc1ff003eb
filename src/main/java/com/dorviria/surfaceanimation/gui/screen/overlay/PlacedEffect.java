/*
 * Base for overlay animations that run a list of timed segments and carry a screen position and a
 * scale ratio for whatever places them. Subclasses report the screen rectangle they cover through
 * getBounds. renderToBitmap lets a caller snapshot the animation into an off-screen bitmap. The
 * nested LeftMoveEffect is a segment that slides a bitmap between two points and shows it only
 * over the horizontal span where it comes to rest.
 */
package com.dorviria.surfaceanimation.gui.screen.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.TimedScreen;
import com.dorviria.surfaceanimation.gui.screen.effect.SegmentsAnimation;
import com.dorviria.surfaceanimation.gui.screen.interpolator.PowerInterpolator;

import java.util.List;

public abstract class PlacedEffect extends SegmentsAnimation {

    private Point position;
    private float ratio = 1.f;
    /**
     * Public flags that other code reads and sets; nothing in this class changes them.
     */
    public boolean visible = false;
    public boolean ready = false;

    public PlacedEffect(Context context, List<TimedScreen> segments, Point position, float ratio) {
        super(context, segments);
        this.position = position;
        this.ratio = ratio;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * Draws into a new, initially transparent ARGB_8888 bitmap of the requested size. It passes
     * the full duration as the time, so the result shows the state reached at the end of the
     * timeline.
     */
    public Bitmap renderToBitmap(int width, int height) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        render(canvas, getDuration());
        return bitmap;
    }

    public abstract Rect getBounds();

    /**
     * The per-frame position lives in the DataHolder entity rather than in the effect. Its timing
     * follows the PowerInterpolator(8) curve set in initDefaults.
     */
    public static class LeftMoveEffect extends TimedScreen<PointF> {

        Paint paint;
        Bitmap bitmap;
        PointF start;
        PointF end;
        float scale;

        public LeftMoveEffect(Context context, long duration, Bitmap bitmap, PointF start, PointF end, float scale) {
            super(context, duration);
            this.start = start;
            this.end = end;
            this.bitmap = bitmap;
            this.scale = scale;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);
            initDefaults();
        }

        @Override
        public String getKey() {
            return "LeftMoveEffect";
        }

        @Override
        public void renderData(Canvas canvas, DataHolder<PointF> data) {
            super.renderData(canvas, data);
            PointF point = data.getEntity();

            // The scale is applied before the translation, so point is in canvas pixels and is not
            // multiplied by scale.
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(point.x, point.y);

            // Clip to the horizontal span of the end position
            canvas.save();
            // The span width is the scaled bitmap width.
            canvas.clipRect(end.x, 0, bitmap.getWidth() * scale + end.x, canvas.getHeight());
            canvas.drawBitmap(bitmap, matrix, paint);
            // restore pairs with save so the clip does not limit later drawing on the same canvas.
            canvas.restore();
        }

        @Override
        public void update(DataHolder<PointF> data, long currTime) {
            super.update(data, currTime);
            PointF point = getOrCreateEntity(data, new PointF(start.x, start.y));
            // Blends linearly from start to end by the interpolated progress. For example, start.x
            // 300, end.x 100 and progress 0.5 give 200.
            point.x = start.x + (end.x - start.x) * progress;
            point.y = start.y + (end.y - start.y) * progress;
            data.setEntity(point);
        }

        @Override
        public void renderWithState(Canvas canvas, long segmentTime, boolean reverse) {
        }

        @Override
        protected void initDefaults() {
            setInterpolator(new PowerInterpolator(8));
        }
    }

}
