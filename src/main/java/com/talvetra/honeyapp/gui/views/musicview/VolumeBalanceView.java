/*
 * Draws a horizontal balance control made of two mirrored filled curves, one above and one below
 * the vertical centre, with a thumb bitmap that moves along them. As progress goes from 0 to 1,
 * the curves' thickness shifts from the left end to the right end. Progress is set either by
 * setmProgress or by horizontal drags, and progressDriven records which one applies. onDraw turns
 * progress into geometry, draws it and reports the clamped value to the listener. Paints, bitmap
 * and insets are built in onMeasure because the gradient spans the measured width.
 */
package com.talvetra.honeyapp.gui.views.musicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talvetra.honeyapp.R;

/**
 * 音量平衡控制View
 */

public class VolumeBalanceView extends View {

    private int width; private int height;

    //left wave start
    private int leftStartX; private int leftStartY;
    //left wave end
    private int leftEndX; private int leftEndY;
    //left wave control point
    private int leftCtrlX; private int leftCtrlY;

    //right wave start
    private int rightStartX; private int rightStartY;
    //right wave end
    private int rightEndX; private int rightEndY;
    //right wave control point
    private int rightCtrlX; private int rightCtrlY;

    /**
     * progress is held in 0..1 once updateGeometry clamps it; touchX is the last drag x in view
     * pixels and is read only when progressDriven is false.
     */
    private float progress, touchX;
    VolumeChangeListener progressListener;
    boolean progressDriven = true; //是通过滑动改变的，还是progress driven的

    private int topPadding;
    private int bottomPadding;
    private int leftInset;
    private int rightInset;

    private Paint leftPaint;
    private Paint rightPaint;


    private Bitmap thumbBitmap;
    private static final int[] gradientColors = new int[]{
            Color.rgb(0xf8, 0x30, 0x99),
            Color.rgb(0xfe, 0xa5, 0x0a)};

    public VolumeBalanceView(Context context) {
        super(context);
    }

    public VolumeBalanceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumeBalanceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public VolumeBalanceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initPaints() {
        leftPaint = new Paint();
        rightPaint = new Paint();

        leftPaint.setAntiAlias(true);
        rightPaint.setAntiAlias(true);

        // The gradient runs across the full measured width, so it has to be built after width is
        // known; both paints share this one shader, so the two curves get the same colour at each
        // x.
        Shader mGradient = new LinearGradient(0,0,width,0,gradientColors[0],gradientColors[1], Shader.TileMode.MIRROR);

        leftPaint.setShader(mGradient);
        rightPaint.setShader(mGradient);

        thumbBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.honey_icon_audio_slider);

        topPadding = dpToPx(7);
        bottomPadding = dpToPx(7);
        leftInset = dpToPx(15);
        rightInset = dpToPx(15);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);


        // Width takes the spec size for EXACTLY and AT_MOST and falls back to 150dp only when
        // UNSPECIFIED; height does the opposite, using 15dp unless the spec is EXACTLY.
        if ((wSpecMode == MeasureSpec.EXACTLY) || (wSpecMode == MeasureSpec.AT_MOST)) {
            this.width = wSpecSize;
        } else {
            this.width = dpToPx(150);
        }

        if ((hSpecMode == MeasureSpec.AT_MOST) || (hSpecMode == MeasureSpec.UNSPECIFIED)) {
            this.height = dpToPx(15);
        } else {
            this.height = hSpecSize;
        }

        // Runs after width and height are set because the shader depends on width; each measure
        // pass rebuilds the paints and decodes the thumb bitmap again.
        initPaints();
        setMeasuredDimension(width, height);
    }

    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero: 15dp at density 1.5 gives 22.5 + 0.5 = 23px, and -15dp gives
        // -23px.
        return (int) ((dp >= 0 ? 1 : -1) * 0.5f + (dp * density));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Only moves change touchX; returning true for every action, ACTION_DOWN included, keeps
        // the rest of the gesture coming to this view.
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                progressDriven = false;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        updateGeometry();
        drawWaves(canvas);
        drawThumb(canvas);
        canvas.restore();
    }


    /**
     * 计算progress对应的波形和控制点坐标
     */
    private void updateGeometry() {

        if(!progressDriven){
            // A drag maps x onto the full view width, not the inset track, so a touch at width / 2
            // gives 0.5.
            progress = touchX / width;
        }

        if (progress > 1) progress = 1;
        if (progress < 0) progress = 0;

        // The left* fields trace the upper curve and the right* fields the lower one, and both run
        // from x = width - rightInset to x = leftInset. At the leftInset end the half-thickness is
        // (1 - progress) * inner / 2, and at the other end it is progress * inner / 2, where inner
        // is height minus both paddings. For height 100, paddings 14 and progress 0.25, inner is
        // 72, so the leftInset ends sit at y 23 and 77 and the far ends at 41 and 59.
        leftEndX = leftInset;
        leftEndY = (height - ((int) ((1 - progress) * (height - bottomPadding - topPadding)))) / 2;
        rightEndX = leftInset;
        rightEndY = leftEndY + ((int) ((1 - progress) * (height - bottomPadding - topPadding)));

        leftStartX = width - rightInset;
        leftStartY = (height - ((int) (progress * (height - bottomPadding - topPadding)))) / 2;
        rightStartX = width - rightInset;
        rightStartY = leftStartY + ((int) (progress * (height - bottomPadding - topPadding)));

        leftCtrlX = width / 2;
        // The integer halving happens before the 0.7 factor. The control points sit at mid-width,
        // ctrlDistance apart around the centre, and move closer by 2dp per unit of progress. With
        // inner 72, progress 0.25 and density 2, that is 25.2 - 1 = 24.2, so the control y values
        // are 38 and 62.
        float maxCtrlDistance = (height - bottomPadding - topPadding) / 2 * 0.7f; //control point max distance
        float ctrlDistance = Math.max(0, maxCtrlDistance - (progress * dpToPx(2))); //control point distance
        leftCtrlY = (height - ((int) ctrlDistance)) / 2;
        rightCtrlX = width / 2;
        rightCtrlY = leftCtrlY + ((int) ctrlDistance);

        // Runs on every draw, so the listener hears the clamped progress each frame, drags
        // included.
        if (progressListener != null) progressListener.onProgress(progress);
    }

    private void drawWaves(Canvas canvas) {
        Path path = new Path();
        path.moveTo(leftStartX, leftStartY);
        path.quadTo(leftCtrlX, leftCtrlY, leftEndX, leftEndY);
        // Each shape closes back along the centre line, so the upper curve fills down to the
        // middle and the lower one fills up to it.
        path.lineTo(leftEndX, height / 2);
        path.lineTo(leftStartX, height / 2);
        path.close();
        canvas.drawPath(path, leftPaint);

        path = new Path();
        path.moveTo(rightStartX, rightStartY);
        path.quadTo(rightCtrlX, rightCtrlY, rightEndX, rightEndY);
        path.lineTo(rightEndX, height / 2);
        path.lineTo(rightStartX, height / 2);
        path.close();
        canvas.drawPath(path, rightPaint);
    }

    private void drawThumb(Canvas canvas) {
        int left, right, top, bottom, thumbWidth, halfThumbWidth;
        thumbWidth = dpToPx(31);
        halfThumbWidth = dpToPx(31) / 2;

        // The thumb's left edge follows width * progress and is pulled back so its middle never
        // passes width - rightInset. With width 300, rightInset 30 and a 62px thumb, progress 1
        // gives left 239. The bitmap is stretched to the full view height.
        left = (int) (width * progress);
        if (left + halfThumbWidth > (width - rightInset)) left = (width - rightInset) - halfThumbWidth;
        right = left + thumbWidth;
        top = 0;
        bottom = height;

        canvas.drawBitmap(thumbBitmap, null, new RectF(left, top, right, bottom), null);
    }



    public interface VolumeChangeListener {
        void onProgress(float pgs);
    }

    public void setUpdateProgress(VolumeChangeListener updateProgress) {
        this.progressListener = updateProgress;
    }

    /**
     * Marks the value as set from outside so the next draw ignores touchX; the listener gets the
     * raw value here and the clamped value again when the requested redraw runs.
     */
    public void setmProgress(float mProgress) {
        progressDriven = true;
        this.progress = mProgress;
        invalidate();
        if(progressListener!=null)progressListener.onProgress(mProgress);
    }

    public void clearListener(){
        progressListener=null;
    }

}
