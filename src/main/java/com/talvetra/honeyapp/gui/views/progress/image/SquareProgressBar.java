/*
 * Draws a progress frame over its own child ImageView, after the children are drawn, so the line
 * sits on top of the image's edge. setWidth also pads the image by the stroke width, so the
 * picture ends inside the frame. Both setters invalidate, and dispatchDraw rebuilds the path from
 * the current size on every draw.
 */
package com.talvetra.honeyapp.gui.views.progress.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An image (a video cover) framed by a square line that runs clockwise from the top left corner
 * as far as the progress (0 to 100); a width of 0 drops the frame.
 */
public class SquareProgressBar extends FrameLayout {
    private final ImageView imageView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Path segment = new Path();
    private double progress;
    private int strokeWidthPx;

    public SquareProgressBar(Context context) {
        this(context, null);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the flag that tells a view group to skip its own drawing.
        setWillNotDraw(false);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        paint.setStyle(Paint.Style.STROKE);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setColorRGB(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Width of the frame in dp. */
    public void setWidth(int widthDp) {
        // Example: 3 dp at density 2.0 is 6 px.
        strokeWidthPx = Math.round(widthDp * getResources().getDisplayMetrics().density);
        paint.setStrokeWidth(strokeWidthPx);
        imageView.setPadding(strokeWidthPx, strokeWidthPx, strokeWidthPx, strokeWidthPx);
        invalidate();
    }

    public void setProgress(double progress) {
        // Values outside 0 to 100 are clamped, e.g. 150 draws the full frame and -5 draws none.
        this.progress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    public double getProgress() {
        return progress;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (strokeWidthPx <= 0 || progress <= 0) {
            return;
        }
        // The stroke is centred on the path, so an inset of half its width keeps the whole line
        // inside the view.
        float half = strokeWidthPx / 2f;
        path.reset();
        path.moveTo(half, half);
        path.lineTo(getWidth() - half, half);
        path.lineTo(getWidth() - half, getHeight() - half);
        path.lineTo(half, getHeight() - half);
        path.close();
        PathMeasure measure = new PathMeasure(path, false);
        segment.reset();
        // Takes the first progress percent of the closed perimeter, starting at the top left.
        // Example: a 100 by 100 px view with a 6 px stroke has 94 px sides and 376 px in all, so
        // 25 draws 94 px, the top edge.
        measure.getSegment(0, (float) (measure.getLength() * progress / 100), segment, true);
        canvas.drawPath(segment, paint);
    }
}
