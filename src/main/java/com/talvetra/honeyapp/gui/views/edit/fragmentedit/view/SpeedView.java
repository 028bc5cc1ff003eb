/*
 * Inflates a layout that holds a RulerView, an IndicatorSeekBar and a centre line, and ties them
 * to a list of speed items built from a clip. setData builds the items, sets the seek bar's last
 * valid progress and current progress, and gives the ruler its range. While dragging, landing on a
 * disabled item sends the seek bar back to the last enabled progress. On release, the chosen
 * item's speed goes to the SpeedListener. The ruler and centre line show at full alpha during a
 * touch and fade to 0.4 afterwards.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.SpeedItems;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.SpeedItems.SpeedItem;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.view.seekbar.IndicatorSeekBar;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;

import java.util.ArrayList;
import java.util.List;

public class SpeedView extends RelativeLayout {
    private RulerView rulerView;
    private IndicatorSeekBar seekBar;
    private SpeedListener speedListener;
    private List<SpeedItem> items = new ArrayList<>();
    private View centerLine;

    /**
     * The fallback progress before any touch, set to the slow count.
     */
    private int selectedProgress = SpeedItems.getSlowCount();

    public SpeedView(Context context) {
        super(context);
        init();
    }

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        View view = View.inflate(getContext(), R.layout.honey_view_edit_choice_speed, this);
        bindViews(view);
        setupSeekBar();
    }

    private void bindViews(View view) {
        rulerView = (RulerView) view.findViewById(R.id.ruler_speed);
        seekBar = (IndicatorSeekBar) view.findViewById(R.id.is);
        centerLine = view.findViewById(R.id.center_line);
    }

    private void setupSeekBar() {
        seekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                SpeedItem item = SpeedItems.findByPosition(items, progress);
                if (item != null) {
                    // disabled speeds jump back to the last selected one
                    if (!item.enabled) {
                        SpeedView.this.seekBar.setProgress(selectedProgress);
                    } else {
                        // Only enabled positions are remembered, so the next revert goes to the
                        // latest enabled position reached.
                        selectedProgress = progress;
                    }
                }
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String tickBelowText, boolean fromUserTouch) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {
                // Recorded at touch start, so a drag that lands on a disabled item first reverts
                // to where the touch began.
                selectedProgress = seekBar.getProgress();
                rulerView.setAlpha(1.0f);
                centerLine.setAlpha(1.0f);
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                rulerView.setAlpha(0.4f);
                centerLine.setAlpha(0.4f);
                // The speed is reported only when the final position maps to an item.
                SpeedItem item = SpeedItems.findByPosition(items, SpeedView.this.seekBar.getProgress());
                if (item != null && speedListener != null) {
                    speedListener.onSpeedSelected(item.speed);
                }
            }
        });
    }

    public void setData(VideoClip clip) {
        // The item list is rebuilt on each call, with both durations cast to int.
        items = SpeedItems.buildItems((int) clip.getDuration(), clip.getSpeed(), (int) clip.getCutDuration());
        float speed = clip.getSpeed();

        SpeedItem item = SpeedItems.findBySpeed(items, speed);

        // If the clip's speed matches no item, neither the seek bar nor the ruler is updated.
        if (item != null) {
            // the last valid progress is the one before the first disabled item
            for (int i = 0,size = items.size(); i< size; i++) {
                SpeedItem tmpItem = items.get(i);
                if (tmpItem.enabled == false) {
                    int prevIndex = i - 1;
                    if (prevIndex < 0) {
                        prevIndex = 0;
                    }

                    SpeedItem prevItem = items.get(prevIndex);
                    seekBar.setLastValidProgress(prevItem.index);
                    break;
                } else {
                    // If every item is enabled, the last valid progress ends at 0. If the first
                    // item is disabled, prevIndex is clamped and item 0's index is used.
                    seekBar.setLastValidProgress(0);
                }
            }
            seekBar.setProgress(item.index);
            // The ruler always starts at value 0, whatever the clip's speed, with a range of
            // -slow/2..fast/2 and a step of 0.1.
            rulerView.setData(0.0f, -SpeedItems.getSlowCount()/2, SpeedItems.getFastCount()/2, 0.1f, items);

        }
    }

    public void setOnSpeedChange(SpeedListener change) {
        speedListener = change;
    }

    public interface SpeedListener {
        void onSpeedSelected(float speed);
    }
}
