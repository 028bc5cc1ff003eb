package com.talvetra.molive.gui.common.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.talvetra.honeyapp.api.request.EffectInfo;

/**
 * One sticker of a StickerContainerView: a bitmap drawn through a matrix, moved, scaled and
 * rotated by the container's gestures. rect and center follow the drawn bitmap.
 */
public class StickerView extends View {

    /**
     * Told the sticker's new centre, scale (against the default size), size and angle in degrees
     * after each gesture step.
     */
    public interface StickerTransformListener {
        void onTransform(PointF centerOffset, long stickerId, float scale, int width, int height, float angle);
    }

    /** Set to 0 by the container when a gesture ends. */
    public int offset;
    /** Bounds of the drawn bitmap in this view, null before the first setContent. */
    public Rect rect;
    public PointF center = new PointF();

    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private long stickerId;
    private EffectInfo stickerEntity;
    private int defaultSize;
    private int type;
    private StickerTransformListener listener;

    public StickerView(Context context) {
        super(context);
    }

    public long getStickerId() {
        return stickerId;
    }

    public void setStickerId(long stickerId) {
        this.stickerId = stickerId;
    }

    public EffectInfo getStickerEntity() {
        return stickerEntity;
    }

    public void setStickerEntity(EffectInfo stickerEntity) {
        this.stickerEntity = stickerEntity;
    }

    public void setDefaultSize(int defaultSize) {
        this.defaultSize = defaultSize;
    }

    /** 1 text sticker, 2 image sticker. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOnUpdateViewListener(StickerTransformListener listener) {
        this.listener = listener;
    }

    public Matrix getCurMatrix() {
        return new Matrix(matrix);
    }

    /**
     * Shows the bitmap in the box (x, y, width, height) of this view, turned by angle degrees
     * about the box centre.
     */
    public void setContent(Bitmap bitmap, float x, float y, float width, float height, float angle) {
        this.bitmap = bitmap;
        matrix.reset();
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
        }
        matrix.postTranslate(x, y);
        matrix.postRotate(angle, x + width / 2, y + height / 2);
        update(false);
    }

    /** The start matrix moved by (dx, dy). */
    public void translate(Matrix start, float dx, float dy) {
        matrix.set(start);
        matrix.postTranslate(dx, dy);
        update(true);
    }

    /** The start matrix scaled and turned about its own centre, then moved by (dx, dy). */
    public void transform(Matrix start, float degrees, float scaleX, float scaleY, float dx, float dy) {
        matrix.set(start);
        PointF c = mapCenter(start);
        matrix.postScale(scaleX, scaleY, c.x, c.y);
        matrix.postRotate(degrees, c.x, c.y);
        matrix.postTranslate(dx, dy);
        update(true);
    }

    private PointF mapCenter(Matrix m) {
        if (bitmap == null) {
            return new PointF();
        }
        float[] p = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        m.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    private void update(boolean notify) {
        if (bitmap == null) {
            return;
        }
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        rect = new Rect();
        bounds.round(rect);
        center = mapCenter(matrix);
        invalidate();
        if (notify && listener != null) {
            float[] v = new float[9];
            matrix.getValues(v);
            float scale = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
            float angle = (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
            int width = Math.round(bitmap.getWidth() * scale);
            int height = Math.round(bitmap.getHeight() * scale);
            float relative = defaultSize > 0 ? (float) width / defaultSize : scale;
            listener.onTransform(new PointF(center.x, center.y), stickerId, relative, width, height, angle);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
}
