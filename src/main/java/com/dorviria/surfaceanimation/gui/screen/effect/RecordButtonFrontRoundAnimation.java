/*
 * Animates a centred round button face over DURATION ms, holding the last frame after it ends.
 * update turns the clamped progress into a RoundData of ring stroke width, front size and outer
 * disc size, and renderData draws that data around the canvas centre. The stroke and front size
 * follow the linear progress, while the outer disc follows a bounce curve of the same progress, so
 * it bounces into place as the ring thickens. Every size is multiplied by scale. Once the front
 * has shrunk to less than half the outer size, frontIsCircle = false swaps the white ring for a
 * pink rounded square.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.Log;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;

import com.dorviria.surfaceanimation.R;
import com.dorviria.surfaceanimation.gui.screen.DensityUtils;
import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.TimedScreen;
import com.dorviria.surfaceanimation.gui.screen.metrics.BitmapUtils;

public class RecordButtonFrontRoundAnimation extends TimedScreen<RecordButtonFrontRoundAnimation.RoundData> {
    public static final int DURATION = 300;
    /**
     * Size the outer disc grows to, and the stroke width the ring reaches at the end; both are in
     * pixels and set in initDefaults.
     */
    private float maxRadius;
    private float minStroke;

    /**
     * Multiplier applied to every size update computes; it takes effect on the next update.
     */
    private float scale = 1;

    /**
     * When true the front is always drawn as a ring, otherwise it becomes a rounded square once it
     * is small enough.
     */
    private boolean frontIsCircle = true;

    @Override
    public String getKey() {
        return "RecordButtonFrontRoundAnimation";
    }

    @Override
    protected void initDefaults() {
        setRemainAfterEnd(true);
        setDuration(DURATION);
        setInterpolator(new LinearInterpolator());
        // Sizes are converted from dp to pixels, so initDefaults needs context to be set first.
        outerSize = DensityUtils.dpToPx(context, 80);
        innerSize = DensityUtils.dpToPx(context, 76);
        borderWidth = DensityUtils.dpToPx(context, 4);
        // At 80 dp outer size this gives a 48 dp small size, a 104 dp maximum disc and a 24 dp
        // final stroke.
        smallSize = outerSize * 0.6f;
        maxRadius = outerSize * 1.3f;
        minStroke = (smallSize) / 2f;
    }

    public RecordButtonFrontRoundAnimation(Context context) {
        super(context);
        // Defaults are applied before the bitmap provider is installed.
        initDefaults();
        setBitmapProvider(new BitmapProvider() {
            // Decoded once on first use and reused, because update asks for the bitmap on every
            // frame.
            Bitmap cachedBitmap;
            @Override
            public Bitmap provide() {
                if(cachedBitmap == null) {
                    cachedBitmap = BitmapUtils.toBitmap(RecordButtonFrontRoundAnimation.this.context.getResources().getDrawable(R.drawable.round_alpha_white));
                }
                return cachedBitmap;
            }
        });
    }
    private Paint ringPaint;
    private Paint shadowPaint;
    private Paint innerPaint;
    private float outerSize;
    private float innerSize;
    private float borderWidth;
    private float smallSize;
    private BitmapProvider bitmapProvider;
    public void setBitmapProvider(BitmapProvider bitmapProvider)  {
        this.bitmapProvider = bitmapProvider;
    }
    public static interface BitmapProvider {
        Bitmap provide();
    }

    /**
     * Per-frame output of update: sizes in pixels after scale, plus the bitmap from the provider.
     */
    public class RoundData {
        float outerSize;
        float innerSize;
        float strokeWidth;
        Bitmap bitmap;
    }

    BounceInterpolator bounceInterpolator = new BounceInterpolator();
    @Override
    public void update(DataHolder<RoundData> data, long currTime) {
        super.update(data, currTime);
        RoundData roundDataInfo = getOrCreateEntity(data, new RoundData());
        // Clamped to 1 so the sizes stop at their end values while the animation is held after its
        // end.
        float progress = getProgress();
        progress = progress < 1 ? progress : 1;
        float oriBouceProgress = progress;
        progress= bounceInterpolator.getInterpolation(progress);
        // Linear progress drives stroke and front size. At progress 0 with scale 1 the stroke is 4
        // dp and the front is 80 − 4 = 76 dp; at 1 the stroke is 24 dp and the front is 48 − 24 =
        // 24 dp.
        roundDataInfo.strokeWidth = (borderWidth + (minStroke - borderWidth) * oriBouceProgress ) * scale;
        roundDataInfo.innerSize = (outerSize + (smallSize - outerSize) * oriBouceProgress) * scale - roundDataInfo.strokeWidth;
        // Bounced progress drives the outer disc, from 76 dp at the start to 104 dp at the end.
        roundDataInfo.outerSize = (innerSize + (maxRadius - innerSize) * progress) * scale;
        roundDataInfo.bitmap = bitmapProvider.provide();
        data.setEntity(roundDataInfo);
    }

    @Override
    public void renderWithState(Canvas canvas, long curlTime, boolean isPlaying) {

    }

    private DrawFilter drawFilter;
    private  boolean initialized = false;
    @Override
    public void renderData(Canvas canvas, DataHolder<RoundData> data) {
        super.renderData(canvas, data);
        if(ringPaint == null) {
            ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringPaint.setColor(Color.WHITE);
            ringPaint.setAntiAlias(true);
            ringPaint.setFilterBitmap(true);
            ringPaint.setStyle(Paint.Style.STROKE);

            shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadowPaint.setColor(Color.BLACK);
            shadowPaint.setFilterBitmap(true);
            shadowPaint.setAlpha(0x1a);
            shadowPaint.setStyle(Paint.Style.STROKE);
            shadowPaint.setStrokeWidth(2f);

            innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            innerPaint.setColor(Color.WHITE);
            innerPaint.setAlpha(0x80);
            innerPaint.setAntiAlias(true);
            innerPaint.setFilterBitmap(true);
        }

        RoundData roundDataInfo = data.getEntity();
        ringPaint.setStrokeWidth(roundDataInfo.strokeWidth);
        // Integer division, so odd canvas sizes round the centre down.
        float centerX = canvas.getWidth() / 2;
        float centerY = canvas.getHeight() / 2;
        // The disc radius reaches half a stroke past half the outer size, then is capped at half
        // the canvas width.
        float circleR = roundDataInfo.outerSize / 2f + roundDataInfo.strokeWidth / 2f;
        // 不能铺满屏幕
        if(circleR >= canvas.getWidth() / 2) {
            circleR = canvas.getWidth() / 2;
        }
        // The filter is created once and set on the canvas given to that first call only.
        if(drawFilter == null) {
            drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            canvas.setDrawFilter(drawFilter);
        }
        // The translucent white disc is drawn first, so the front shape is painted over it.
        canvas.drawCircle(centerX, centerY, circleR, innerPaint);
        // At the start (front 76 dp, disc 76 dp) the ring branch is taken; at the end (front 24
        // dp, disc 104 dp) the square is drawn unless frontIsCircle is set.
        if(frontIsCircle || roundDataInfo.innerSize * 2f >= roundDataInfo.outerSize) {
            ringPaint.setColor(Color.WHITE);
            ringPaint.setStyle(Paint.Style.STROKE);
            // A faint black ring 1 px outside the white stroke, drawn before it as a shadow.
            canvas.drawCircle(centerX, centerY, roundDataInfo.innerSize / 2f + roundDataInfo.strokeWidth / 2f + 1f, shadowPaint);
            canvas.drawCircle(centerX, centerY, roundDataInfo.innerSize / 2f, ringPaint);
        } else if(roundDataInfo.innerSize * 2f < roundDataInfo.outerSize) {
            // The else branch can only be reached when the condition holds, and it reuses
            // ringPaint with a fill style and the pink colour.
            ringPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            ringPaint.setColor(getContext().getResources().getColor(R.color.text_pink));

            // The square's side equals the front size, with a fixed 20 px corner radius that does
            // not scale.
            float R = roundDataInfo.innerSize / 2;
            RectF originSquare = new RectF(centerX - R, centerY - R, centerX + R, centerY + R);
            float rRound = 20;
            canvas.drawRoundRect(originSquare, rRound, rRound, ringPaint);
        }
    }

    /**
     * Logs every call at error level.
     */
    public void setScale(float scale) {
        Log.e("REOCORD_BTN", "scale " + scale);
        this.scale = scale;
    }

    public void setFrontIsCircle(boolean frontIsCircle) {
        this.frontIsCircle = frontIsCircle;
    }
}
