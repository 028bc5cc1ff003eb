/*
 * Draws a flat horizontal progress bar as up to three stacked lines on the view's vertical centre:
 * a full-length track, an optional cache line and the playback progress line, each scaled by its
 * value over maxProgress. The track length barWidth is worked out once at construction from the
 * screen width minus the two margins, not from the view's own width. Progress setters clamp their
 * input to 0..maxProgress and post an invalidate. The color, thickness, width and maximum setters
 * only change fields, and the change shows at the next draw.
 */
package com.talvetra.framework.view.videoviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.talvetra.framework.R;
import com.talvetra.framework.utils.DisplayUtils;

public class HoneyVideoProgressBar extends View {

    protected int backColor;
    protected int cacheColor;
    protected int frontColor;
    protected int progress;
    protected int cacheProgress;
    protected int barThick;
    /**
     * Denominator for the line lengths in onDraw. It must not be zero, and setting a new value
     * does not rescale stored progress.
     */
    protected int maxProgress;
    protected int barWidth;
    /**
     * False by default; the cache line is drawn only when true.
     */
    protected boolean enableCacheProgress;

    /**
     * Both margins are used as pixels in barWidth. The default is 25dp converted to pixels, while
     * an XML value is read as a plain integer and used as it is.
     */
    private int marginLeftDp;
    private int marginRightDp;

    protected Paint paint;

    public HoneyVideoProgressBar(Context context) {
        super(context);

        initAttributes(context, null);
    }

    public HoneyVideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    public HoneyVideoProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @RequiresApi(api = 21)
    public HoneyVideoProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }


    private void initAttributes(Context context, AttributeSet set) {
        if (set != null) {
            TypedArray typedArray = context.obtainStyledAttributes(set, R.styleable.HoneyVideoProgressBar);
            marginLeftDp = typedArray.getInteger(R.styleable.HoneyVideoProgressBar_margen_left_dp, DisplayUtils.dipToPx(25.0F));
            marginRightDp = typedArray.getInteger(R.styleable.HoneyVideoProgressBar_margen_right_dp, DisplayUtils.dipToPx(25.0F));
            typedArray.recycle();
        }

        // With no attributes the margins stay 0, so barWidth is the whole screen width.
        paint = new Paint();
        backColor = Color.argb(64, 255, 255, 255);//灰色
        cacheColor = Color.argb(50, 66, 66, 66);//灰色
        frontColor = Color.argb(255, 255, 255, 255);//白色
        progress = 0;
        maxProgress = 100;
        barThick = DisplayUtils.dipToPx(4.0F);
        // With a screen 1080 pixels wide and 75-pixel margins, barWidth is 930. It is not
        // recomputed on rotation unless setmBarWidth is called.
        barWidth = DisplayUtils.getScreenWidth() - marginLeftDp - marginRightDp;
    }

    public int getmBackColor() {
        return backColor;
    }

    public void setmBackColor(int mBackColor) {
        this.backColor = mBackColor;
    }

    public int getmCacheColor() {
        return cacheColor;
    }

    public void setmCacheColor(int mCacheColor) {
        this.cacheColor = mCacheColor;
    }

    public int getmFrontColor() {
        return frontColor;
    }

    public void setmFrontColor(int mFrontColor) {
        this.frontColor = mFrontColor;
    }

    public int getmProgress() {
        return progress;
    }

    public void setmProgress(int mProgress) {
        // Clamps above, then below: with maxProgress 100, 150 becomes 100 and -3 becomes 0.
        if (mProgress > maxProgress) {
            mProgress = maxProgress;
        }
        this.progress = mProgress < 0 ? 0 : mProgress;

        // invalidate is queued through post, so it runs later on the view's UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                HoneyVideoProgressBar.this.invalidate();
            }
        });

    }

    /**
     * Sets both values with a single redraw. Each is clamped to 0..maxProgress on its own, so
     * progress may still exceed cacheProgress.
     */
    public void setProgress(int mProgress, int mCacheProgress) {
        if (mProgress > maxProgress) {
            mProgress = maxProgress;
        }

        if (mProgress < 0) {
            mProgress = 0;
        }


        if (mCacheProgress > maxProgress) {
            mCacheProgress = maxProgress;
        }

        mCacheProgress = mCacheProgress < 0 ? 0 : mCacheProgress;


        this.progress = mProgress;
        this.cacheProgress = mCacheProgress;


        post(new Runnable() {
            @Override
            public void run() {
                HoneyVideoProgressBar.this.invalidate();
            }
        });
    }

    public int getmBarThick() {
        return barThick;
    }

    public void setmBarThick(int mBarThick) {
        this.barThick = mBarThick;
    }

    public int getmMaxProgress() {
        return maxProgress;
    }

    public void setmMaxProgress(int mMaxProgress) {
        this.maxProgress = mMaxProgress;
    }

    public boolean isEnableCacheProgress() {
        return enableCacheProgress;
    }

    public void setmEnableCacheProgress(boolean mEnableCacheProgress) {
        this.enableCacheProgress = mEnableCacheProgress;
    }

    public int getmBarWidth() {
        return barWidth;
    }

    public void setmBarWidth(int mBarWidth) {
        this.barWidth = mBarWidth;
    }

    public int getmCacheProgress() {
        return cacheProgress;
    }

    public void setmCacheProgress(int mCacheProgress) {
        if (mCacheProgress > maxProgress) {
            mCacheProgress = maxProgress;
        }

        this.cacheProgress = mCacheProgress < 0 ? 0 : mCacheProgress;

        post(new Runnable() {
            @Override
            public void run() {
                HoneyVideoProgressBar.this.invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(paint);
        paint.setAntiAlias(true);

        // All three lines start at x 0; the margins only shorten barWidth and do not offset the
        // bar.
        paint.setColor(backColor);
        paint.setStrokeWidth(barThick);
        // The stroke is centred on y. With height 40 and barThick 12, y is 20 and the line covers
        // 14 to 26.
        canvas.drawLine(0, canvas.getHeight() / 2, 0 + barWidth
                , canvas.getHeight() / 2, paint);

        if (enableCacheProgress) {
            paint.setColor(cacheColor);
            // Multiplies before dividing to keep precision: barWidth 930 and cacheProgress 40 of
            // 100 give 37200 / 100 = 372 pixels.
            canvas.drawLine(0, canvas.getHeight() / 2, 0 + barWidth * cacheProgress / maxProgress
                    , canvas.getHeight() / 2, paint);
        }

        // Drawn last so it lies over the cache line and the track; progress 25 of 100 on a
        // 930-pixel track gives 232 pixels after integer division.
        paint.setColor(frontColor);
        canvas.drawLine(0, canvas.getHeight() / 2, 0 + barWidth * progress / maxProgress
                , canvas.getHeight() / 2, paint);

    }

}
