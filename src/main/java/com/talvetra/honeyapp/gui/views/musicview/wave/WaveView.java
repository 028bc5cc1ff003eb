/*
 * Lets the user pick a start point in a music track by scrolling its waveform under a fixed-width
 * window, and reports that start to a WaveListener as seconds, formatted text and a duration.
 * setData decodes the track into a SoundFile and hands it to the inner WaveFormView. While
 * dragging, the touch callbacks from that view move offset directly. After a release or fling,
 * updateScroll moves offset toward targetOffset or by a decaying velocity. Each waveform draw
 * calls onDrawn, which runs updateScroll again, so the animation advances one step per frame until
 * it settles.
 */
package com.talvetra.honeyapp.gui.views.musicview.wave;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.db.bean.MusicBean;
import com.talvetra.honeyapp.gui.views.musicview.wave.soundfile.SoundFile;
import com.talvetra.honeyapp.kit.VideoDurationReader;

import java.io.File;

/**
 * 音乐区间选择
 */

public class WaveView extends FrameLayout implements WaveFormView.WaveFormListener {
    private WaveFormView waveForm;

    private File file;
    private String filePath; //文件路径
    private SoundFile soundFile;

    WaveListener listener;

    private int viewWidth;
    private int maxOffset;
    private int offset; //真正显示在屏幕上的偏移量
    private int targetOffset; //要滑动到的偏移量
    private int playbackPos;

    //移动相关
    private boolean dragging;
    private float downX;
    private int offsetAtDown;
    private int scrollVelocity;
    private float lastX;
    private float pendingX;
    private float flingVelocity;

    private View removeButton;

    public WaveView(@NonNull Context context) {
        super(context);
        inflateLayout();
    }

    public WaveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public WaveView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    private void inflateLayout() {
        View v = View.inflate(getContext(), R.layout.honey_view_wave, this);
        bindViews(v);
        setupListeners();
    }

    private void bindViews(View v) {
        removeButton = v.findViewById(R.id.music_wave_remove);
        waveForm = (WaveFormView) v.findViewById(R.id.waveform);
    }

    private void setupListeners() {
        removeButton.setOnClickListener(RemoveClickListener.create(this));
        waveForm.setListener(this);
        maxOffset = 0;
    }

    public void setWaveListener(WaveListener listener){
        this.listener = listener;
    }

    @SuppressLint("NewThread")
    public void setData(MusicBean musicBean) {
        // Decodes only when the bean's path differs from the last one, so repeated calls with the
        // same track keep the current scroll; a null result or an exception leaves the waveform as
        // it was and reports nothing.
        if(musicBean!=null&&(TextUtils.isEmpty(filePath)||!TextUtils.equals(musicBean.getTrackFilePath(),filePath))){
            filePath = musicBean.getTrackFilePath();
            file = new File(filePath);
            try {
                soundFile = SoundFile.create(file.getAbsolutePath(), null);
                if (soundFile == null) {
                    return;
                } else {
                    applySoundFile();
                }
            }catch (Exception e) {
                return;
            }
            setChangeListener(offset);
        }
    }

    public interface WaveListener{
        void onWaveProgress(double startSecond,String timeText,double videoDuration);

        void onWaveEnd();
    }

    @Override
    public void onTouchDown(float x) {
        dragging = true;
        downX = x;
        offsetAtDown = offset;
        scrollVelocity = 0;
    }

    @Override
    public void onTouchMove(float x, int totalwidth) {
        // Moving the finger left moves forward in the track: the offset grows by downX - x from
        // where the touch began, clamped to 0..maxOffset. The window is the screen width minus
        // 45dp on each side, e.g. 1080 - 2 * 135 = 810 px at density 3.
        int start = clampOffset((int) (offsetAtDown + (downX - x)));
        int end = start + (DeviceInfoUtil.getScreenWidth() - DeviceInfoUtil.dipToPx(45.0f)*2);

        // When the window would reach past the data end while the finger keeps moving left, offset
        // is pinned so the window ends at totalwidth; lastX is updated only in the other branch.
        if(end>=totalwidth&&x<lastX){
            offset = totalwidth - (DeviceInfoUtil.getScreenWidth() - DeviceInfoUtil.dipToPx(45.0f)*2);
            updateScroll(totalwidth);
        }else{
            offset = clampOffset((int) (offsetAtDown + (downX - x)));
            updateScroll(totalwidth);
            lastX = x;
        }

    }

    @Override
    public void onTouchUp() {
        dragging = false;
        targetOffset = offset;
        setChangeListener(offset);
    }

    @Override
    public void onFling(float x, int totalwidth) {
        flingVelocity = x;
        dragging = false;
        targetOffset = offset;
        // Negated so a leftward fling (negative vx) scrolls forward; the report just below gives
        // the position before the animation has moved.
        scrollVelocity = (int) -x;
        updateScroll(totalwidth);
        setChangeListener(offset);
    }

    @Override
    public void onDrawn(int totalwidth) {
        // Refreshed here because the fling bound in updateScroll uses half of it.
        viewWidth = waveForm.getMeasuredWidth();
        if (targetOffset != offset) {
            updateScroll(totalwidth);
        } else if (scrollVelocity != 0) {
            updateScroll(totalwidth);
            // Velocity reaching zero in this step means the fling has ended, so the final position
            // is reported once.
            if (scrollVelocity == 0) {
                setChangeListener(offset);
            }
        }
    }

    /**
     * An empty path lets the next setData load even the same track again.
     */
    public void clearFilePath(){
        filePath = "";
    }


    private void applySoundFile() {
        waveForm.setSoundFile(soundFile);
        waveForm.setDensity(3.0f);
        // The scroll range is the full waveform width at the active level.
        maxOffset = waveForm.currentLevelLength();

        dragging = false;
        offset = 0;
        targetOffset = 0;
        scrollVelocity = 0;

        if (playbackPos > maxOffset) {
            playbackPos = maxOffset;
        }

        updateScroll(maxOffset);
    }

    private synchronized void updateScroll(int totalwidth) {
        if (!dragging) {
            if (scrollVelocity != 0) {
                // A fling moves offset by velocity / 30 per frame, and the velocity drops by 80
                // toward zero each frame. A velocity of 3000 moves 100 px, then 97, and stops
                // after 38 steps. With no velocity, offset eases toward targetOffset by a tenth of
                // the gap and at least 1 px: a gap of 55 moves 5, and a gap of 7 moves 1.
                int offsetDelta = scrollVelocity / 30;
                if (scrollVelocity > 80) {
                    scrollVelocity -= 80;
                } else if (scrollVelocity < -80) {
                    scrollVelocity += 80;
                } else {
                    scrollVelocity = 0;
                }
                offset += offsetDelta;
                // A fling stops when the middle of the view would pass maxOffset or when offset
                // would go below 0.
                if (offset + (viewWidth / 2) > maxOffset) {
                    offset = maxOffset - (viewWidth / 2);
                    scrollVelocity = 0;
                }
                if (offset < 0) {
                    offset = 0;
                    scrollVelocity = 0;
                }
                targetOffset = offset;
            } else {
                int offsetDelta = targetOffset - offset;
                if (offsetDelta > 10) {
                    offsetDelta = offsetDelta / 10;
                } else if (offsetDelta > 0) {
                    offsetDelta = 1;
                } else if (offsetDelta < -10) {
                    offsetDelta = offsetDelta / 10;
                } else if (offsetDelta < 0) {
                    offsetDelta = -1;
                } else {
                    offsetDelta = 0;
                }
                offset += offsetDelta;
            }
        }
        int start = offset;
        int end = offset + DeviceInfoUtil.getScreenWidth()
                - DeviceInfoUtil.dipToPx(45.0f)*2;
        // Whatever moved offset, the window is pinned so its end never passes totalwidth, and
        // targetOffset follows so the easing step does not pull it back.
        if(end>=totalwidth){
            end = totalwidth;
            start = offset = totalwidth - (DeviceInfoUtil.getScreenWidth() - DeviceInfoUtil.dipToPx(45.0f)*2);
            targetOffset = offset;
        }
        // The selection covers exactly the window, and invalidate leads to a draw whose onDrawn
        // continues the animation.
        waveForm.setSelection(start, end, offset);
        waveForm.invalidate();
    }

    private void setChangeListener(int mOffset){
        if(listener!=null){
            // Seconds and text stay 0 and empty until the waveform has levels.
            listener.onWaveProgress(pixelsToSeconds(mOffset),
                    pixelsToTimeText(mOffset),VideoDurationReader.getVideoDuration(filePath));
        }
    }

    private int clampOffset(int offset) {
        if (offset < 0) {
            return 0;
        }
        if (offset > maxOffset) {
            return maxOffset;
        }
        return offset;
    }

    private double pixelsToSeconds(int pixels) {
        return waveForm == null||!waveForm.isReady() ? 0: waveForm.pixelsToSeconds(pixels);
    }

    private String pixelsToTimeText(int pixels) {
        return waveForm == null||!waveForm.isReady() ? "": formatSeconds(waveForm.pixelsToSeconds(pixels));
    }

    private String formatSeconds(double x) {
        int xWhole = (int) x;
        // Rounds to two decimals, half up: 12.346 gives 12.35. 3.999 rounds to 100 hundredths,
        // which carries into the whole part and gives 4.00.
        int xFrac = (int) (100 * (x - xWhole) + 0.5);

        if (xFrac >= 100) {
            xWhole++;
            xFrac -= 100;
            if (xFrac < 10) {
                xFrac *= 10;
            }
        }

        // Single-digit hundredths get a leading zero, so 5.04 prints as 5.04 rather than 5.4.
        if (xFrac < 10)
            return xWhole + ".0" + xFrac;
        else
            return xWhole + "." + xFrac;
    }
}
