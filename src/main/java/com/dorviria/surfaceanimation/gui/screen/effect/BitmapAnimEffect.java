/*
 * Draws a scaled bitmap through a clip rectangle whose size and corner come from the stretch
 * values that the inherited StretchEffect update stores in the data holder, so a growing clip
 * uncovers more of the bitmap. PoiTimeEffect uses it for its marker and text pieces.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;

import java.util.Map;

/**
 * 基于 StretchEffect修改
 * 用于 PoiTimeEffect 的画面展示
 */
public class BitmapAnimEffect extends StretchEffect {
    public BitmapAnimEffect(Context context, Bitmap bitmap,
                            long duration, Point origin, float scale) {
        super(context, bitmap, duration, origin, scale);
    }

    @Override
    public void update(DataHolder<Map<String, Float>> entity, long currTime) {
        super.update(entity, currTime);
    }

    /**
     * When the map has neither a width nor a height entry, the clip is the bounds size at the
     * origin. Otherwise all four values are looked up, with the bounds size and an origin-centred
     * corner as fallbacks. Example: scale 2, a bitmap 100 px wide and origin.x 300 give a fallback
     * left of 300 - 2*100/2 = 200.
     */
    @Override
    public void renderData(Canvas canvas, DataHolder<Map<String, Float>> result) {
        Map<String, Float> values = result.getEntity();
        float width = bounds.width();
        float height = bounds.height();
        float left = origin.x;
        float top = origin.y;
        if (values.containsKey(StretchEntity.Property.WIDTH.getLabel())
                || values.containsKey(StretchEntity.Property.HEIGHT.getLabel())) {
            width = getValue(StretchEntity.Property.WIDTH.getLabel(), bounds.width(), values);
            height = getValue(StretchEntity.Property.HEIGHT.getLabel(), bounds.height(), values);
            left = getValue(StretchEntity.Property.X.getLabel(), origin.x - scale * bitmap.getWidth() / 2
                    , values);
            top = getValue(StretchEntity.Property.Y.getLabel(), origin.y - scale * bitmap.getHeight() / 2
                    , values);
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(left, top);
        // 开启剪切处理
        canvas.save();
        // The clip is in canvas pixels and is not scaled. The matrix scales the bitmap first and
        // then moves its top-left to (left, top). save/restore keeps the clip from affecting later
        // drawing.
        canvas.clipRect(left, top, left + width, top + height);
        canvas.drawBitmap(bitmap, matrix, paint);
        // 结束剪切处理
        canvas.restore();
    }
}
