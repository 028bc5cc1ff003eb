/*
 * Draws its bitmaps side by side in equal-width columns across the canvas, each scaled to the
 * canvas height and cropped around its horizontal center to fit its column.
 */
package com.talvetra.honeyapp.gui.views.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class TiledBitmapDrawable extends Drawable {
  private Paint paint;
  private Bitmap[] bitmaps;

  TiledBitmapDrawable(Bitmap... bitmaps) {
    this.bitmaps = bitmaps;
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  public void setBitmaps(Bitmap... bitmaps) {
    this.bitmaps = bitmaps;
    invalidateSelf();
  }

  @Override
  public void draw(Canvas canvas) {
    // Column width bw is the canvas width divided by the bitmap count. Each bitmap is scaled by
    // canvas height over bitmap height, and the middle bw-wide slice (in canvas units) is mapped
    // back to bitmap pixels through scale. Example: canvas 300x100 with two 200x100 bitmaps gives
    // bw 150, bwToDraw 200, left 25 and scale 1, so source x 25..175 fills 0..150 and then
    // 150..300. An empty array draws nothing.
    int w = canvas.getWidth();
    int h = canvas.getHeight();
    float bw = (float) w / bitmaps.length;
    for(int i=0; i< bitmaps.length; i++){
      Bitmap b = bitmaps[i];
      float bwToDraw = (float) b.getWidth() / b.getHeight() * canvas.getHeight();
      float left = (bwToDraw - bw) / 2;
      float scale = (float) b.getHeight() / canvas.getHeight();
      canvas.drawBitmap(b, new Rect((int) (left * scale), 0, (int) ((left + bw) * scale), b.getHeight()),
          new RectF(i* bw, 0, (i + 1)* bw, canvas.getHeight()), paint);
    }
  }

  @Override
  public void setAlpha(int alpha) {
    if (null != paint) {
      paint.setAlpha(alpha);
    }
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    if (null != paint) {
      paint.setColorFilter(colorFilter);
    }
  }

  @Override
  public int getOpacity() {
    return PixelFormat.OPAQUE;
  }
}
