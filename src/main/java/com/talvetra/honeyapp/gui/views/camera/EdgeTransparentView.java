/*
 * Fades the left and right edges of each child to transparent. Each child is drawn into an
 * offscreen layer. A 120dp band, its gradient running from opaque at the edge to clear inward, is
 * then drawn over it with DST_OUT, erasing the child's pixels in proportion to the band's alpha.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.talvetra.honeyapp.DeviceInfoUtil;

/**
 * Description: 支持边缘透明View, 可以在不用的边缘绘制透明效果
 */
public class EdgeTransparentView extends TimerDismissLayout {
  private Paint fadePaint;
  private int edgeMode;
  private int flagFirst = 1;
  /**
   * Edge bits are 1, 2, 4 and 8; drawChild checks only the third and fourth.
   */
  private int flagSecond = flagFirst << 1;
  private int flagThird = flagFirst << 2;
  private int flagFourth = flagFirst << 3;

  private float fadeLength;//渐变部分

  /**
   * Under DST_OUT only alpha counts: full alpha at the band's start erases fully, and zero alpha
   * at fadeLength leaves the child untouched.
   */
  private int[] gradientColors = new int[] { 0xFFFFFFFF, 0 };
  private float[] gradientPositions = new float[] { 0.0f, 1.0f };

  public EdgeTransparentView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaint(context, attrs);
  }

  public EdgeTransparentView(Context context) {
    this(context, null);
  }

  public EdgeTransparentView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void initPaint(Context context, AttributeSet attrs) {
    fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fadePaint.setStyle(Paint.Style.FILL);
    fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    edgeMode = 0;
    fadeLength = DeviceInfoUtil.dpToPx(120.0F);
  }

  @Override protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);

  }

  /**
   * Caches the size that drawChild uses to rotate the band onto the side edges.
   */
  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    updateShader();
    viewWidth = getWidth();
    viewHeight = getHeight();
  }

  private void updateShader() {
    Shader shader = new LinearGradient(0, 0, 0,
        fadeLength,
        gradientColors,
        gradientPositions,
        Shader.TileMode.CLAMP);
    fadePaint.setShader(shader);
  }

  private int viewHeight;
  private int viewWidth;

  @Override protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    int saveFlags =
        Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
            | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG;

    // The layer confines the DST_OUT erase to the child's own pixels; restoring it composites the
    // faded result onto the canvas.
    int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, saveFlags);
    boolean more = super.drawChild(canvas, child, drawingTime);//draw children first

    // Rotating 90 degrees about the center maps the band's top edge onto the right edge, and 270
    // degrees onto the left. For a 1080x1920 view the offset is 420, so the rect spans -420 to
    // 1500 and after rotation covers the full 1920 height.
    int translateOffset = (viewHeight - viewWidth) / 2;

    // An edgeMode of 0 fades both side edges.
    if (edgeMode == 0 || (edgeMode & flagThird) != 0) {
      int rotateSaveCount = canvas.save();
      canvas.rotate(90f, viewWidth / 2, viewHeight / 2);
      canvas.translate(0, translateOffset);
      canvas.drawRect(-translateOffset, 0, viewWidth + translateOffset, fadeLength, fadePaint);
      canvas.restoreToCount(rotateSaveCount);
    }
    if (edgeMode == 0 || (edgeMode & flagFourth) != 0) {
      int rotateSaveCount = canvas.save();
      canvas.rotate(270f, viewWidth / 2, viewHeight / 2);
      canvas.translate(0, translateOffset);
      canvas.drawRect(-translateOffset, 0, viewWidth + translateOffset, fadeLength, fadePaint);
      canvas.restoreToCount(rotateSaveCount);
    }
    canvas.restoreToCount(saveCount);
    return more;
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }
}
