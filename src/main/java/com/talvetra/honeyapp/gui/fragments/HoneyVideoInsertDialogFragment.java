/*
 * Shows a full-screen dialog that hosts a single-video picker filtered to horizontal or vertical
 * clips. Picking or checking a video posts a VideoInfoEvent, and the dialog's own subscriber
 * dismisses it on that event, while other subscribers receive the chosen video. The subscriber is
 * registered in onCreateView and unregistered in onDestroyView. showDialog sets the orientation
 * flag that initToolbar reads when it chooses the filter.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.VideoInfoEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;
import com.talvetra.honeyapp.gui.video.select.VideoItemHolder;

public class HoneyVideoInsertDialogFragment extends BaseDialogLifeHoldFragment {
    private static final String TAG = "InsertDialogFragment";
    public static final int REQUEST_CODE = 1007;
    public static final String IS_VIDEO_LAND_KEY = "KEY_IS_VIDEO_LAND";
    public static final String RECORDED_LIST_KEY = "recordedlist";
    public static final String VIDEO_SELECTED_KEY = "KEY_VIDEO_SELECTED";
    public SingleVideoSelectFragment singleVideoSelectFragment;
    private boolean isVideoLand = false;
    /**
     * Registered while the view exists; any VideoInfoEvent delivered on the main thread dismisses
     * the dialog, including one posted by this dialog's own picker.
     */
    private MainThreadEventSubscriber eventSubscriber = new MainThreadEventSubscriber<VideoInfoEvent>() {
        @Override
        public void onEventMainThread(VideoInfoEvent event) {
            dismiss();
        }
    };

    public static class SingleVideoSelectFragment extends HoneyVideoSelectFragment {

        /**
         * Marks the video selected and broadcasts it as a VideoInfoEvent.
         */
        @Override
        public void onVideoSelected(VideoInfo videoInfo) {
            videoInfo.setSelected(true);
            SystemEventPoster.postEvent(new VideoInfoEvent(videoInfo));
        }

        @Override
        protected void setupViews(View contentView) {
            super.setupViews(contentView);
            // Hides the mask and next button of the parent picker.
            maskView.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }

        @Override
        protected void initViews() {
        }

        /**
         * Left empty, so this picker keeps no selection state of its own.
         */
        @Override
        protected void resetSelection() {

        }

        @Override
        protected void updateSelectionState(int indexOfList, long duration) {

        }

        @Override
        protected boolean checkCanSelect(VideoInfo videoInfo) {
            // The event is posted whatever the check returns, so the dialog closes on either
            // outcome.
            boolean succeed = super.checkCanSelect(videoInfo);
            SystemEventPoster.postEvent(new VideoInfoEvent(videoInfo));
            return succeed;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.HoneyFullDialogFragmentStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.honey_temp_selected_layout, null);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationStyle;
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not cancel it; the close icon and a picked video both
        // dismiss it.
        getDialog().setCanceledOnTouchOutside(false);
        initToolbar(view);
        dispatchResume();
        eventSubscriber.register();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        eventSubscriber.unregister();
    }

    protected void initToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_id);
        toolbar.setBackgroundColor(Color.BLACK);
        toolbar.setNavigationIcon(R.drawable.honey_icon_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        singleVideoSelectFragment = new SingleVideoSelectFragment();
        singleVideoSelectFragment.setShowMoreButton(false);
        // The HORIZONTAL filter is used when isVideoLand is set, and VERTICAL otherwise.
        if (isVideoLand) {
            singleVideoSelectFragment.setFilter(VideoItemHolder.VideoFilter.HORIZONTAL);
        } else {
            singleVideoSelectFragment.setFilter(VideoItemHolder.VideoFilter.VERTICAL);
        }
        getChildFragmentManager().beginTransaction().replace(R.id.container, singleVideoSelectFragment).commit();
    }

    public void showDialog(FragmentManager fm, boolean isVideoLand) {
        // show() commits its transaction to run later, so isVideoLand is already set when
        // onCreateView calls initToolbar.
        super.show(fm, TAG);
        this.isVideoLand = isVideoLand;
    }

    protected void dispatchResume() {
    }
}
