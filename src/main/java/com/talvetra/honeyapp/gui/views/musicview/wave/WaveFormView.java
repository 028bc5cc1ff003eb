/*
 * Draws an audio waveform as vertical bars mirrored about the centre line, one bar per pixel
 * column, with columns inside the selection range bright and the rest dimmed. setSoundFile turns a
 * SoundFile's frame gains into normalised heights at five horizontal scales. The first draw after
 * a file or density change converts the active scale into pixel heights using the measured height.
 * Touches and flings are not acted on here; they are passed, with the total waveform width, to a
 * WaveFormListener. Every draw ends with onDrawn, so the listener can step a scroll animation and
 * push a new selection back.
 */
package com.talvetra.honeyapp.gui.views.musicview.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.views.musicview.wave.soundfile.SoundFile;

/**
 * A view containing a representation of a wave form.
 */
public class WaveFormView extends View {

    public interface WaveFormListener {
        void onTouchDown(float x);

        void onTouchMove(float x, int totalWidth);

        void onFling(float vx, int totalWidth);

        void onTouchUp();

        void onDrawn(int totalWidth);
    }

    // Colors
    private Paint barPaint;
    private Paint selectedPaint;
    private Paint dimPaint;
    private Paint clearPaint;
    private Paint dashPaint;
    private Paint textPaint;
    private Paint markerPaint;

    private int sampleRate;
    private int samplesPerFrame;

    private SoundFile soundFile;
    /**
     * levels[k] holds heights in 0..1 at levelScales[k] pixels per frame, with levelLengths[k]
     * entries; zoomLevel picks the one that is drawn, and at its default of 0 each frame spans two
     * pixels.
     */
    private int[] levelLengths;
    private double levelScales[];
    private double[][] levels;
    /**
     * Bar half-heights in pixels for the active level, one per column of the whole waveform; null
     * means they are rebuilt on the next draw.
     */
    private int[] pixelHeights;
    private GestureDetector gestureDetector;

    // Offset of the leftmost displayed pixel relative to pixel 0
    private int scrollOffset;

    private int playbackPos;

    private int selectionStart;
    private int selectionEnd;

    private float density;

    private int reserved;

    // Listener
    private WaveFormListener listener;

    // State flags
    private boolean ready;
    private int levelCount;
    private int zoomLevel;

    public WaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(false);

        barPaint = new Paint();
        barPaint.setAntiAlias(false);
        barPaint.setColor(Color.WHITE);
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(false);
        selectedPaint.setColor(Color.WHITE);
        dimPaint = new Paint();
        dimPaint.setAntiAlias(false);
        dimPaint.setColor(DeviceInfoUtil.getColorRes(R.color.hani_c01with20alpha));
        clearPaint = new Paint();
        clearPaint.setAntiAlias(false);
        clearPaint.setColor(Color.TRANSPARENT);
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeWidth(1.5f);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{3, 2}, 0));
        dashPaint.setColor(Color.WHITE);
        markerPaint = new Paint();
        markerPaint.setAntiAlias(false);
        markerPaint.setColor(Color.WHITE);
        textPaint = new Paint();
        textPaint.setTextSize(12);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(2, 1, 1, Color.WHITE);
        gestureDetector = new GestureDetector(
                context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent eStart, MotionEvent eEnd, float vx, float vy) {
                        // A fling that arrives before the first draw, while pixelHeights is still
                        // null, is dropped.
                        if (listener != null && pixelHeights != null) {
                            listener.onFling(vx, pixelHeights.length);
                        }
                        return true;
                    }
                }
        );

        soundFile = null;
        levelLengths = null;
        levels = null;
        pixelHeights = null;
        scrollOffset = 0;
        playbackPos = -1;
        selectionStart = 0;
        selectionEnd = 0;
        density = 1.0f;
        ready = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the detector consumes a fling, the UP case below is skipped, so the listener gets
        // onFling instead of onTouchUp.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onTouchDown(event.getX());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null && pixelHeights != null) {
                    listener.onTouchMove(event.getX(), pixelHeights.length);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onTouchUp();
                }
                break;
        }
        // Returning true for every action keeps later events of the gesture coming here.
        return true;
    }

    /**
     * Needs a non-null file; levels are computed at once, but pixel heights wait for the next draw
     * because they depend on the measured height.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        this.sampleRate = this.soundFile.getSampleRate();
        this.samplesPerFrame = this.soundFile.getSamplesPerFrame();
        computeLevels();
        pixelHeights = null;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Valid only after setSoundFile; gives the total waveform width in pixels at the active level.
     */
    public int currentLevelLength() {
        return levelLengths[zoomLevel];
    }

    /**
     * Pixels become frames by dividing by levelScale, and each frame holds samplesPerFrame
     * samples. At 44100 Hz, 1024 samples per frame and scale 2, 882 pixels give 882 * 1024 / 88200
     * = 10.24 s.
     */
    public double pixelsToSeconds(int pixels) {
        double levelScale = levelScales[zoomLevel];
        return (pixels * (double) samplesPerFrame / (sampleRate * levelScale));
    }

    /**
     * Sets the selected range and the scroll offset.
     */
    public void setSelection(int start, int end, int offsetX) {
        // Left padding is added here because onDraw maps each column to data index start + i -
        // paddingLeft, so the selection and the columns are compared in the same coordinates.
        selectionStart = start + this.getPaddingLeft();
        selectionEnd = end + this.getPaddingLeft();
        scrollOffset = offsetX;
    }

    /**
     * 开始位置偏移量
     */
    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    /**
     * 偏移量
     */
    public int getOffset() {
        return scrollOffset;
    }

    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    public void setListener(WaveFormListener listener) {
        this.listener = listener;
    }

    /**
     * Nulls pixelHeights so the bars are rebuilt on the next draw; besides being stored, density
     * scales the text size.
     */
    public void setDensity(float density) {
        pixelHeights = null;
        this.density = density;
        textPaint.setTextSize((int) (12 * density));
        invalidate();
    }

    protected void drawLine(Canvas canvas, int x, int y0, int y1, Paint paint) {
        canvas.drawLine(x, y0, x, y1, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (soundFile == null) {
            return;
        }

        // Built lazily here because it needs the measured height, which is set by the time the
        // view draws.
        if (pixelHeights == null) {
            computePixelHeights();
        }

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int start = scrollOffset;
        // Columns from the scroll position to the end of the data plus left padding, capped at the
        // view width; with 2000 data pixels, padding 20 and offset 1500, that is 520 columns.
        int width = (pixelHeights.length + getPaddingLeft()) - start;
        int ctr = measuredHeight / 2;

        if (width > measuredWidth) {
            width = measuredWidth;
        }

        // Draw waveform
        for (int i = 0; i < width; i++) {
            Paint paint;
            if (i + start >= selectionStart
                    && i + start < selectionEnd) {
                paint = selectedPaint;
            } else {
                drawLine(canvas, i, 0, measuredHeight, clearPaint);
                paint = dimPaint;
            }

            // Columns inside the left padding or past the data end get no bar; a bar runs from ctr
            // - h to ctr + 1 + h, so a zero height still leaves a short line at the centre.
            if (start + i >= getPaddingLeft() && start + i < (pixelHeights.length + getPaddingLeft())) {
                drawLine(canvas, i, ctr - pixelHeights[start + i - getPaddingLeft()], ctr + 1 + pixelHeights[start + i - getPaddingLeft()], paint);
            }
        }
        if (listener != null) {
            // Called on every draw; WaveView steps its scroll animation here and invalidates again
            // while motion remains, which keeps the frames coming.
            listener.onDrawn(pixelHeights.length);
        }
    }

    // Computes the array of levels in a scale of 0..1.
    private void computeLevels() {
        int nFrames = soundFile.getNumFrames();
        int[] frameGains = soundFile.getFrameGains();
        // Each gain is averaged with its neighbours, three frames in the middle and two at each
        // end, which evens out single-frame spikes; zero frames leave the array empty.
        double[] smoothedGains = new double[nFrames];
        if (nFrames == 1) {
            smoothedGains[0] = frameGains[0];
        } else if (nFrames == 2) {
            smoothedGains[0] = frameGains[0];
            smoothedGains[1] = frameGains[1];
        } else if (nFrames > 2) {
            smoothedGains[0] = ((frameGains[0] / 2.0) +
                    (frameGains[1] / 2.0));
            for (int i = 1; i < nFrames - 1; i++) {
                smoothedGains[i] = ((frameGains[i - 1] / 3.0) +
                        (frameGains[i] / 3.0) +
                        (frameGains[i + 1] / 3.0));
            }
            smoothedGains[nFrames - 1] =
                    ((frameGains[nFrames - 2] / 2.0) +
                            (frameGains[nFrames - 1] / 2.0));
        }

        // Make sure the range is no more than 0 - 255
        double maxGain = 1.0;
        for (int i = 0; i < nFrames; i++) {
            if (smoothedGains[i] > maxGain) {
                maxGain = smoothedGains[i];
            }
        }
        double scaleFactor = 1.0;
        if (maxGain > 255.0) {
            scaleFactor = 255 / maxGain;
        }

        // Build histogram of 256 bins and figure out the new scaled max
        maxGain = 0;
        // Each scaled gain is clamped to 0..255 and counted in its bin, and maxGain ends as the
        // highest bin used.
        int gainHist[] = new int[256];
        for (int i = 0; i < nFrames; i++) {
            int smoothedGain = (int) (smoothedGains[i] * scaleFactor);
            if (smoothedGain < 0)
                smoothedGain = 0;
            if (smoothedGain > 255)
                smoothedGain = 255;

            if (smoothedGain > maxGain)
                maxGain = smoothedGain;

            gainHist[smoothedGain]++;
        }

        // Re-calibrate the min to be 5%
        double minGain = 0;
        int sum = 0;
        // Walks up from bin 0 until at least nFrames / 20 frames are counted, so roughly the
        // quietest 5% drop to zero height. For 1000 frames it stops once 50 are counted. With
        // fewer than 20 frames the threshold is 0, and minGain stays 0.
        while (minGain < 255 && sum < nFrames / 20) {
            sum += gainHist[(int) minGain];
            minGain++;
        }

        // Re-calibrate the max to be 99%
        sum = 0;
        // Walks down from the top bin until nFrames / 100 frames are counted, never below 2, so
        // roughly the loudest 1% saturate at height 1.
        while (maxGain > 2 && sum < nFrames / 100) {
            sum += gainHist[(int) maxGain];
            maxGain--;
        }

        // Compute the heights
        double[] heights = new double[nFrames];
        double range = maxGain - minGain;
        for (int i = 0; i < nFrames; i++) {
            double value = (smoothedGains[i] * scaleFactor - minGain) / range;
            if (value < 0.0)
                value = 0.0;
            if (value > 1.0)
                value = 1.0;
            // Squaring the clamped value shrinks quiet frames more than loud ones: 0.5 becomes
            // 0.25 while 1 stays 1.
            heights[i] = value * value;
        }

        levelCount = 5;
        levelLengths = new int[5];
        levelScales = new double[5];
        levels = new double[5][];

        // Level 0 is doubled, with interpolated values
        levelLengths[0] = nFrames * 2;
        levelScales[0] = 2.0;
        levels[0] = new double[levelLengths[0]];
        if (nFrames > 0) {
            levels[0][0] = 0.5 * heights[0];
            levels[0][1] = heights[0];
        }
        for (int i = 1; i < nFrames; i++) {
            levels[0][i * 2] = 0.5 * (heights[i - 1] + heights[i]);
            levels[0][i * 2 + 1] = heights[i];
        }

        // Level 1 is normal
        levelLengths[1] = nFrames;
        levels[1] = new double[levelLengths[1]];
        levelScales[1] = 1.0;
        for (int i = 0; i < levelLengths[1]; i++) {
            levels[1][i] = heights[i];
        }

        // Levels 2 and up are downsampled
        for (int j = 2; j < 5; j++) {
            levelLengths[j] = levelLengths[j - 1] / 2;
            levels[j] = new double[levelLengths[j]];
            levelScales[j] = levelScales[j - 1] / 2.0;
            for (int i = 0; i < levelLengths[j]; i++) {
                levels[j][i] =
                        0.5 * (levels[j - 1][i * 2] + levels[j - 1][i * 2 + 1]);
            }
        }

        ready = true;
    }

    private void computePixelHeights() {
        int measuredHeight = getMeasuredHeight();
        // One pixel is kept spare so ctr + 1 + h stays inside the view; a height of 100 gives 49,
        // so a full-level bar spans y 1 to 100.
        int halfHeight = (measuredHeight / 2) - 1;
        pixelHeights = new int[levelLengths[zoomLevel]];
        for (int i = 0; i < levelLengths[zoomLevel]; i++) {
            pixelHeights[i] = (int) (levels[zoomLevel][i] * halfHeight);
        }
    }
}
