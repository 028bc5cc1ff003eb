/*
 * Shows a toolbar badge for queued export tasks: a progress ring, the running task's thumbnail and
 * the task count, visible only while TaskManager has tasks and the stored position is 1. While the
 * view is attached, a count listener on TaskManager reposts updateView. updateView recomputes the
 * counts, moves a per-task listener onto the current running task and queues messages to handler.
 * The handler applies those messages to the child views: 0 refreshes the badge and ring, 1 sets
 * progress, 2 re-runs updateView. A click on the root layout opens a detail popup that is created
 * lazily.
 */
package com.talvetra.honeyapp.gui.views.newtoolbar;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.annotation.AttrRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.ObservableStates;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.framework.view.loadingview.SingleCircleProgressLoadingView;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.FinishEvent;
import com.talvetra.honeyapp.task.TaskManager;
import com.talvetra.honeyapp.task.TaskManagerBase;
import com.talvetra.honeyapp.export.BaseExportTask;
import com.talvetra.honeyapp.export.VideoExportTask;
import com.talvetra.molive.gui.common.view.MoliveImageView;

public class HoneySendingView extends FrameLayout {

    TaggedLogger log = new TaggedLogger("HoneySendingView");

    @Bind(R.id.sending_progress)
    SingleCircleProgressLoadingView mProgressView;
    @Bind(R.id.video_cover)
    MoliveImageView mCover;
    @Bind(R.id.failed_layout)
    FrameLayout mFailedView;
    @Bind(R.id.sending_num)
    TextView mNumView;

    public static final int STATE_HIDDEN = 0;
    public static final int STATE_VISIBLE = 1;
    public static final int STATE_LOADING = 2;

    /**
     * The running task that sendingListener is currently attached to, kept so the listener can be
     * removed before switching tasks or on detach.
     */
    private VideoExportTask videoProcessor;
    SendingStateListener sendingListener;
    /**
     * Total task count from getTasks(), drawn in the number badge; reset to 0 whenever the view
     * hides.
     */
    private int pendingCount = 0;
    /**
     * Size of getActiveTasks(); any value above 0 keeps the progress ring animating.
     */
    private int uploadingCount = 0;
    /**
     * Only position 1 lets updateView show the view; defaults to 1 so a fresh view can appear
     * before setPosition is called.
     */
    private int position = 1;
    private float offset = 0;
    HoneySendingDetailPopupWindow popupWindow;
    public HoneySendingView(@NonNull Context context) {
        super(context);
        init();
    }

    public HoneySendingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HoneySendingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    @RequiresApi(api = 21)
    public HoneySendingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public void setVisibility(int visibility) {

        super.setVisibility(visibility);
    }

    /**
     * The layout must be inflated into this FrameLayout before ButterKnife.bind, because binding
     * looks the ids up among the inflated children.
     */
    private void init() {
        inflate(getContext(), R.layout.honey_sending_video_process_layout, this);
        setClickable(true);
        ButterKnife.bind(this);

        // The task list listener is registered in onAttachedToWindow, paired with removeListener
        // in onDetachedFromWindow.

        sendingListener = new SendingStateListener(0);

    }

    /**
     * Creates the popup on first use, so after this call the field is non-null.
     */
    private HoneySendingDetailPopupWindow getPopupWindow() {
        if (popupWindow == null) {
            popupWindow = new HoneySendingDetailPopupWindow(getContext());
        }
        return popupWindow;
    }

    public void dismissPopup() {

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Refreshes right away so the badge reflects tasks queued while the view was detached.
        TaskManager.getInstance().addListener(sendingObserver);
        updateView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        TaskManager.getInstance().removeListener(sendingObserver);
        // Detaches from the running task so its callbacks stop driving a view that is off screen.
        if (videoProcessor != null) {
            videoProcessor.removeListener(sendingListener);
        }
    }

    @OnClick(R.id.root_layout)
    void rootViewClick(View view) {
        showPopup();
    }


    /**
     * Only stores the values; the new position takes effect on the next updateView call.
     */
    public void setPosition(int position, float offset) {
        this.position = position;
        this.offset = offset;
    }

    public boolean updateView() {
        // Hides when the active list is null, the task list is empty or position is not 1; e.g.
        // position 2 with three tasks still hides and zeroes pendingCount.
        if (TaskManager.getInstance().getActiveTasks() == null || TaskManager.getInstance().getTasks().size() == 0 || !(position == 1)) {
            setVisibility(GONE);
            mCover.setImageBitmap(null);
            pendingCount = 0;
            return false;
        } else {
            setVisibility(View.VISIBLE);
            // Unhooks the previous task first so the listener follows only the task that is
            // running now.
            if (videoProcessor != null) {
                videoProcessor.removeListener(sendingListener);
            }
            uploadingCount = TaskManager.getInstance().getActiveTasks().size();
            pendingCount = TaskManager.getInstance().getTasks().size();

            videoProcessor = TaskManager.getInstance().getRunningTask();
            if (videoProcessor != null) {
                handler.sendMessage(handler.obtainMessage(1,
                        videoProcessor.getProgress(
                        )));
            } else {
                // With no running task the ring is shown full (1.0).
                handler.sendMessage(handler.obtainMessage(1, 1.0F));
            }

            // Queued after the progress message, so the badge is redrawn with the counts set just
            // above.
            handler.sendEmptyMessage(0);

            // Without a thumbnail the listener is not attached, so this task's progress callbacks
            // are not received.
            if (videoProcessor == null || TextUtils.isEmpty(videoProcessor.getThumbnailPath())) {
                return false;
            }
            String path = videoProcessor.getThumbnailPath();
            mCover.setImageURI(Uri.parse("file://" + path));
            videoProcessor.addListener(sendingListener);
            return true;
        }
    }

    /**
     * Does nothing if the popup is already showing, the main tab index is not 1, or recording is
     * in progress.
     */
    public void showPopup() {
        if(getPopupWindow() == null || getPopupWindow().isShowing()){
            return;
        }

        if(ObservableStates.UiState.getInstance().getMainTabIndex() != 1){
            return;
        }
        if (ObservableStates.RecordingState.getInstance().isRecording()){
            return;
        }

        getPopupWindow().showAt(this);
    }



    TaskManagerBase.ListChangedListener sendingObserver = new TaskManagerBase.ListChangedListener() {
        @Override
        public void onCountChanged(int count) {


            // The count argument is ignored; updateView is posted and reads fresh counts from
            // TaskManager.
            ThreadManager.getMainPoster().post(new Runnable() {
                @Override
                public void run() {
                    updateView();
                }
            });


        }
    };


    /**
     * Turns callbacks from the running task into handler messages: state changes request refresh
     * 0, render progress sends 1, and release sends 2 and posts a FinishEvent.
     */
    private class SendingStateListener implements BaseExportTask.TaskListener {

        int index = 0;

        public SendingStateListener(int index) {
            this.index = index;
        }

        @Override
        public void onComplete(String path, String previewItemPath) {
            // An empty path keeps the cover that is already shown.
            if (!TextUtils.isEmpty(path)) {
                mCover.setImageURI(Uri.parse("file://" + path));
            }
        }

        @Override
        public void onPrepare() {
        }

        @Override
        public void onStart() {
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onPaused() {
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onCancelled() {
            handler.sendEmptyMessage(0);

        }

        @Override
        public void onFailed() {
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onFinished() {
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onError(int error) {
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onRenderProgress(float per) {
            // Only render progress moves the ring; process, encode and upload progress are
            // ignored.
            handler.sendMessage(handler.obtainMessage(1,
                    per));
        }

        @Override
        public void onProcessProgress(float per) {
        }

        @Override
        public void onEncodeProgress(float per) {
        }

        @Override
        public void onUploadProgress(float per) {
        }

        @Override
        public void onRelease() {
            // Re-running updateView lets the view pick up the next running task or hide when none
            // remain.
            handler.sendEmptyMessage(2);
            SystemEventPoster.postEvent(new FinishEvent());
        }
    }


    // 0: refresh count and loading state, 1: set progress, 2: refresh and update visibility
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The failed layout is hidden on every refresh.
                    mFailedView.setVisibility(GONE);
                    if (pendingCount > 0) {
                        mNumView.setText(String.valueOf(pendingCount));
                        mNumView.setVisibility(VISIBLE);

                    } else {
                        mNumView.setText(String.valueOf(""));
                        mNumView.setVisibility(GONE);
                    }

                    if (uploadingCount > 0) {
                        mProgressView.start();
                    } else {
                        mProgressView.stop();
                    }
                    break;
                case 1:
                    // obj is a boxed Float turned back into a float through its text form, e.g.
                    // 0.5F gives "0.5" and then 0.5.
                    mProgressView.setLoadingProgress(Float.valueOf(msg.obj.toString()));
                    break;
                case 2:
                    updateView();
                    // updateView zeroes pendingCount when it hides, so this keeps the view GONE in
                    // that case and VISIBLE while tasks remain.
                    setVisibility(pendingCount > 0 ? VISIBLE : GONE);

                    break;
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });


}
