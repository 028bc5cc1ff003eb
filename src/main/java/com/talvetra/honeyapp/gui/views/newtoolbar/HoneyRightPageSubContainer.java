/*
 * Shows the local-video page's toolbar and switches it between its normal and batch-delete button
 * sets. The batch, cancel and delete buttons do not change the view themselves. Each posts a
 * BatchModeEvent, and the buttons change only when that event comes back through batchSubscriber.
 * The buttons therefore show the state of the last event delivered, and only between register and
 * unregister. Visibility and fade follow the pager through onPageScrolled.
 */
package com.talvetra.honeyapp.gui.views.newtoolbar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.clip.BatchModeEvent;
import com.talvetra.honeyapp.data.PlayerEventSubscriber;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.gui.views.HoneySpecialToolbar;

/**
 * Toolbar part of the home local-video page (page 2): back to the camera, and the batch mode
 * that deletes the selected videos (HoneyVideoSelectFragment acts on BatchModeEvent).
 */
public class HoneyRightPageSubContainer extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Index of this page; the fade-in uses the page before it.
     */
    private static final int PAGE = 2;

    private View cameraButton;
    private View batchButton;
    private View cancelButton;
    private View deleteButton;
    private HoneySpecialToolbar.RightCallback listener;

    /**
     * Each delivered BatchModeEvent sets the buttons from its batch flag. The delete event carries
     * false, so it also takes this view out of batch mode.
     */
    private PlayerEventSubscriber batchSubscriber = new PlayerEventSubscriber() {
        @Override
        public void onEventMainThread(BatchModeEvent event) {
            showBatchMode(event.getBatchMode());
        }
    };

    public HoneyRightPageSubContainer(@NonNull Context context) {
        super(context);
        initView();
    }

    public HoneyRightPageSubContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HoneyRightPageSubContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.honey_right_page_toolbar, this);
        cameraButton = findViewById(R.id.right_camera_btn);
        batchButton = findViewById(R.id.right_batch_btn);
        cancelButton = findViewById(R.id.right_cancel_btn);
        deleteButton = findViewById(R.id.right_delete_btn);
        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The camera button only calls this method; without a listener it does
                    // nothing.
                    listener.onMessagesLoaded();
                }
            }
        });
        batchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons do not switch here. They change when the posted event is delivered
                // back, which needs register to have been called.
                SystemEventPoster.postEvent(new BatchModeEvent(true));
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventPoster.postEvent(new BatchModeEvent(false));
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One event both leaves batch mode and carries the delete request.
                BatchModeEvent event = new BatchModeEvent(false);
                event.setDelete(true);
                SystemEventPoster.postEvent(event);
            }
        });
        // Starts out of batch mode, and hidden until a scroll towards this page shows it.
        showBatchMode(false);
        setVisibility(GONE);
    }

    private void showBatchMode(boolean batchMode) {
        // Exactly one pair is visible at a time: camera and batch, or cancel and delete.
        cameraButton.setVisibility(batchMode ? GONE : VISIBLE);
        batchButton.setVisibility(batchMode ? GONE : VISIBLE);
        cancelButton.setVisibility(batchMode ? VISIBLE : GONE);
        deleteButton.setVisibility(batchMode ? VISIBLE : GONE);
    }

    public void setIrightMethod(HoneySpecialToolbar.RightCallback cb) {
        listener = cb;
    }

    public void register() {
        // Until this is called, events posted by the buttons do not reach showBatchMode.
        batchSubscriber.register();
    }

    public void unregister() {
        batchSubscriber.unregister();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fades in while swiping from the camera page to page 2.
        if (position == PAGE - 1) {
            // Example: position 1 with offset 0.3 gives alpha 0.3. Below 0.01 the view is set
            // GONE.
            setAlpha(positionOffset);
            setVisibility(positionOffset > 0.01f ? VISIBLE : GONE);
        } else if (position == PAGE) {
            // At rest on this page, or while swiping on from it, the view stays fully shown; there
            // is no fade-out.
            setAlpha(1);
            setVisibility(VISIBLE);
        } else {
            // Covers page 0 and any page after this one. Resting on the camera page falls in the
            // first branch, with offset 0, so the view is gone there too.
            setVisibility(GONE);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
