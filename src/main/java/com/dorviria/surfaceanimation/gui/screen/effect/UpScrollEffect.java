/*
 * Scrolls one bitmap up and out of a fixed window while another rises into it from below, on a
 * linear timeline. update records the current progress in a ScrollInfo kept in the data holder.
 * renderData clips to the window at position and shifts both bitmaps by the same share of the
 * window height, scaling each by ratio.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.animation.LinearInterpolator;

import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.TimedScreen;

public class UpScrollEffect extends TimedScreen<UpScrollEffect.ScrollInfo> {

    private static final long DEFAULT_DURATION = 300;
    private float ratio = 1;

    /**
     * Gap between the outgoing and the incoming bitmap, in unscaled pixels; it adds to the window
     * height and is read on every frame.
     */
    public void setMargin(float margin) {
        this.margin = margin;
    }

    private float margin = 0;

    public static class ScrollInfo {

        float progress = 0;

        public float getProgress() {
            return progress;
        }

        public void setProgress(float progress) {
            this.progress = progress;
        }
    }

    private Paint paint;
    private Bitmap outBitmap;
    private Bitmap inBitmap;
    private Point position;

    public UpScrollEffect(Context context, long duration, Bitmap oldBitmap, Bitmap newBitmap, Point position, float ratio) {
        super(context, duration);
        this.ratio = ratio;
        this.outBitmap = oldBitmap;
        this.inBitmap = newBitmap;
        this.position = position;
        this.paint = new Paint();
        initDefaults();
    }


    @Override
    public String getKey() {
        return "UpScrollEffect";
    }

    @Override
    public void renderData(Canvas canvas, DataHolder<ScrollInfo> data) {
        super.renderData(canvas, data);
        // save and restore confine the clip to this effect, so later drawing on the canvas is not
        // clipped.
        canvas.save();
        // The window is as wide as the wider bitmap but only as tall as the outgoing bitmap plus
        // margin, so a taller incoming bitmap is cut off at the bottom.
        float w = Math.max(outBitmap.getWidth(), inBitmap.getWidth()) * ratio;
        float h = (outBitmap.getHeight() + margin) * ratio;
        // Old height 40, margin 10 and ratio 2 give h = 100. At progress 0.25 the old bitmap sits
        // 25 above position.y and the new one 75 below it, reaching the top exactly at progress 1.
        float dh = h * progress;
        canvas.clipRect(position.x, position.y, position.x + w, position.y + h);
        Matrix oldMatrix = new Matrix();
        oldMatrix.postScale(ratio, ratio);
        oldMatrix.postTranslate(position.x, position.y - dh);
        Matrix newMatrix = new Matrix();
        newMatrix.postScale(ratio, ratio);
        newMatrix.postTranslate(position.x, position.y + h - dh);
        canvas.drawBitmap(outBitmap, oldMatrix, paint);
        canvas.drawBitmap(inBitmap, newMatrix, paint);
        canvas.restore();
    }

    @Override
    public void update(DataHolder<ScrollInfo> data, long drawingTime) {
        super.update(data, drawingTime);
        ScrollInfo info = getOrCreateEntity(data, new ScrollInfo());
        info.setProgress(getProgress());
        data.setEntity(info);
    }


    @Override
    protected void initDefaults() {
        setInterpolator(new LinearInterpolator());
    }


    @Override
    public void render(Canvas cvs, long drawingTime) {
        super.render(cvs, drawingTime);
    }

    @Override
    public void renderWithState(Canvas canvas, long drawingTime, boolean isNext) {

    }
}
