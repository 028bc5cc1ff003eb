/*
 * Lets the user pick one BlockModel's cut length in seconds on a ruler and stores it in
 * milliseconds. setModel shows the current cut rounded down to tenths of a second and gives the
 * ruler the cap from calculateTime, which is bounded by the speed-adjusted clip length and a
 * 30-second total limit. Each ruler change is clamped to at least one second, stored and reported.
 * setModel must run before the ruler moves, as the handler writes to the model unchecked.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.AppContext;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.views.edit.model.BlockModel;

public class TimeFrag extends FrameLayout {

    public static final int MIN_VALUE = 1;
    /**
     * Limit on the whole video, used by calculateTime and, times 1000, as the default total when
     * no WholeTimeListener is set.
     */
    public static final int MAX_SECONDS = 30;
    WholeTimeListener wholeTimeListener;
    BlockModel blockModel;
    private RulerView ruler;
    TextView valueText;

    SelectListener listener;


    public TimeFrag(@NonNull Context context) {
        super(context);
        inflateLayout();
    }

    public TimeFrag(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public TimeFrag(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }


    public View inflateLayout() {

        View v = AppContext.getLayoutInflater().inflate(getLayout(), this, true);
        bindViews(v);
        bindListeners();
        return v;
    }

    protected int getLayout() {
        return R.layout.honey_fragment_time;
    }

    protected void bindViews(View contentView) {
        ruler = (RulerView) contentView.findViewById(R.id.ruler_time);
        valueText = (TextView) contentView.findViewById(R.id.tv_value_time);

    }

    private void bindListeners() {

        ruler.setOnValueChangeListener(value -> {

            // Clamped so the stored cut is never under 1000 ms.
            if (value < MIN_VALUE)
                value = MIN_VALUE;

            valueText.setText(String.valueOf(value) + AppContext.getString(R.string.honey_time_second));

            blockModel.setCutDuration((long) (value * 1000));

            if (listener != null)
                listener.onSelected(blockModel);
        });
    }


    public void setModel(BlockModel blockModel) {
        this.blockModel = blockModel;
        refreshTime();
    }


    private void refreshTime() {

        if (blockModel != null) {
            float selectorValue;
            long cutDuration = blockModel.getCutDuration();
            // Cuts under one second are shown as one second; e.g. 2345 ms becomes 2.3.
            if (cutDuration < 1000)
                cutDuration = 1000;

            // Round down to tenths of a second
            selectorValue = (cutDuration / 100 * 100) / 1000.0f;
            ruler.setValues(selectorValue, 1, calculateTime((int) blockModel.getDuration(), blockModel.getSpeed()), 0.1f);
            valueText.setText(selectorValue + AppContext.getString(R.string.honey_time_second));
        }
    }


    /**
     * Tries 1.0, 1.1, ... seconds and keeps the last that fits both the clip, duration times
     * speed, and the total limit; the candidate replaces this block's current cut in wholeTime.
     * Example: 5000 at 0.5 gives 2500 ms; with wholeTime 29500 and cut 1500, 2.0 s gives 30000,
     * allowed, but 2.1 s exceeds it, so 2.0 is returned. Returns 0 if even 1 s fails.
     */
    public float calculateTime(int duration, float speed) {
        int realDuration = (int) (duration * speed);
        int size = (realDuration - 1000) / 100;
        float time = 0;
        int wholeTime;

        if (wholeTimeListener != null) {
            wholeTime = wholeTimeListener.getWholeTime();
        } else {
            wholeTime = MAX_SECONDS * 1000;
        }
        // Largest length in 0.1 s steps that fits the clip and keeps the whole video within the limit
        for (int i = 0; i <= size; i++) {
            long currTime = 1000 + i * 100;
            boolean isValid = (realDuration / 100 < i + 10 || (wholeTime - blockModel.getCutDuration() + currTime > MAX_SECONDS * 1000) || currTime > realDuration);
            if (isValid) {
                break;
            }
            time = 1 + i / 10f;
        }

        return time;
    }

    public void setWholeTimeListener(WholeTimeListener timel) {
        this.wholeTimeListener = timel;
    }

    public void setOnSelectedListener(SelectListener listener) {
        this.listener = listener;
    }


    /**
     * Supplies the whole video's length in milliseconds; calculateTime treats it as already
     * including this block's current cut.
     */
    public interface WholeTimeListener {

        int getWholeTime();
    }


}
