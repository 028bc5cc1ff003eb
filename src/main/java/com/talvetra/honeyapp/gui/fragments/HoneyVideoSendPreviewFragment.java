/*
 * Runs the publish step of a video editing screen. It has a preview area that switches between
 * hidden, image and video modes, and a publish panel whose visible container follows a small state
 * machine. A debounced publish tap posts startPublish to the main thread. startPublish builds an
 * export task from the host activity's draft, submits it to the task manager and attaches a
 * listener whose callbacks move the state forward. Every state change goes through stateUpdater:
 * its canTransition records the state and posts a StateUpdater runnable that swaps container
 * visibility. The host must be a VideoEditView, and several paths also cast it to
 * VideoControllerActivity.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.framework.state.State;
import com.talvetra.framework.state.StateMachine;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.framework.view.BaseHoneyActivity;
import com.talvetra.framework.view.BaseToolbarActivity;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.VideoSendInfo;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.gui.activities.VideoControllerActivity;
import com.talvetra.honeyapp.gui.edit.video.VideoEditView;
import com.talvetra.honeyapp.gui.fragments.HoneyVideoSendPreviewFragment.ModeListener.PreviewMode;
import com.talvetra.honeyapp.gui.views.share.PublishShareView;
import com.talvetra.honeyapp.kit.DebouncedClickListener;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.honeyapp.task.TaskManager;
import com.talvetra.honeyapp.export.BaseExportTask;
import com.talvetra.honeyapp.export.VideoExportTask;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class HoneyVideoSendPreviewFragment extends BaseHoneyLifeHoldFragment implements BaseHoneyActivity.BackPressListener {

    public final static String FRAGMENT_TAG = "SendPreviewFragment";

    ViewGroup rootView;
    SurfaceView surfaceView;
    protected FrameLayout buttonContainer;
    FrameLayout saveLocalButton;
    FrameLayout asPrivateButton;
    protected TextView publishButton;
    protected ImageView previewBackButton;
    protected ImageView coverImage;
    FrameLayout publishButtonContainer;
    private FrameLayout publishWorkingContainer;
    private FrameLayout publishFailContainer;
    private FrameLayout publishSucceedContainer;
    private PublishShareView publishShareView;
    private TextView asyncButton;
    private TextView retryButton;
    private TextView closeButton;
    VideoSendInfo videoSendInfo = new VideoSendInfo();
    /**
     * Last state accepted by canTransition, with FAIL left out. Retry reads it to choose between
     * PUBLISHING and PROCESSING.
     */
    protected  PublishState publishState;
    protected  StateMachine<PublishState> stateUpdater;
    private float scale = 1.0f;
    /**
     * Starts as HIDE. startPublish does nothing while the mode is HIDE, so a preview must be shown
     * before publishing can begin.
     */
    PreviewMode previewMode = PreviewMode.HIDE;
    /**
     * No-op default, so setPreviewMode can notify the listener without a null check before
     * setModeListener is called.
     */
    private ModeListener modeListener = mode -> {};
    /**
     * Kept in a field so it can be detached from the previous task when a new one is created, and
     * detached again in stopUpload.
     */
    private BaseExportTask.TaskListener uploadListener;

    @Override
    protected int getLayoutId() {
        return R.layout.honey_activity_video_send;
    }

    @Override
    protected void setupViews(View contentView) {
        rootView = (ViewGroup) contentView;
        buttonContainer = (FrameLayout) findViewById(R.id.btn_container);
        saveLocalButton = (FrameLayout) findViewById(R.id.btn_save_local);
        asPrivateButton = (FrameLayout) findViewById(R.id.btn_as_private);
        publishButton = (TextView) findViewById(R.id.publish_button);
        // Looked up in the activity's view hierarchy, not the fragment's layout, so it needs the
        // host activity to contain that id.
        previewBackButton = (ImageView) getActivity().findViewById(R.id.preview_back_btn);
        publishButtonContainer = (FrameLayout) findViewById(R.id.publish_btn_container);
        publishWorkingContainer = (FrameLayout) findViewById(R.id.publish_working_container);
        publishFailContainer = (FrameLayout) findViewById(R.id.publish_fail_container);
        publishSucceedContainer = (FrameLayout) findViewById(R.id.publish_succeed_container);
        publishShareView = (PublishShareView) findViewById(R.id.publish_share_view);
        asyncButton = (TextView) findViewById(R.id.publish_async_button);
        retryButton = (TextView) findViewById(R.id.publish_retry_button);
        closeButton = (TextView) findViewById(R.id.close_button);
    }

    /**
     * Casts the host activity on every call. A host that is not a VideoEditView throws
     * ClassCastException here.
     */
    final VideoEditView showContent() {
        return (VideoEditView) getActivity();
    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected void initViews() {
        previewBackButton.setOnClickListener(v -> {
            setPreviewMode(PreviewMode.HIDE);
            stateUpdater.setState(PublishState.IDLE);
        });
        // Publish goes through a DebouncedClickListener with a 1000L threshold and the shared
        // debounceFilter. Only the single-click path does anything.
        publishButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public Object getClickValue() {
                return getThresholdMillis();
            }

            public Long getThresholdMillis() {
                return 1000L;
            }

            @Override
            public DebouncedClickListener.ClickFilter<Long> getFilter() {
                return debounceFilter;
            }

            @Override
            public void onSingleClick(View v) {
                // Publishing is queued on the main poster under the "addTask" key rather than run
                // inside the click callback.
                ThreadManager.getMainPoster().postTask("addTask", () -> startPublish());
            }

            @Override
            public void onDoubleClick(View v) {
            }
        });
        retryButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public Object getClickValue() {
                return getThresholdMillis();
            }

            public Long getThresholdMillis() {
                return 1000L;
            }

            @Override
            public DebouncedClickListener.ClickFilter<Long> getFilter() {
                return debounceFilter;
            }

            @Override
            public void onSingleClick(View v) {
                // Retry does not build a new task. It re-enters onMessagesLoaded, which reuses the
                // current publishTask.
                onMessagesLoaded();
            }

            @Override
            public void onDoubleClick(View v) {
            }
        });
        if (showContent().getVideoDraft() == null) {
            MessageToaster.showResourceShort(R.string.honey_get_video_info_failed);
            getActivity().finish();
        }
        // These defaults must match the draft's initial reversed (save to phone) and stabilized
        // (private) values, because the toggles only write to the draft when tapped.
        saveLocalButton.setSelected(true);
        asPrivateButton.setSelected(false);
        saveLocalButton.setOnClickListener(v -> {
            saveLocalButton.setSelected(!saveLocalButton.isSelected());
            // The draft's reversed flag mirrors the save-local toggle and is written only when the
            // toggle is tapped.
            showContent().getVideoDraft().reversed = saveLocalButton.isSelected();
        });
        asPrivateButton.setOnClickListener(v -> {
            asPrivateButton.setSelected(!asPrivateButton.isSelected());
            showContent().getVideoDraft().stabilized = asPrivateButton.isSelected();
        });
        // canTransition returns true on every path, so every setState is accepted and
        // onTransitionRejected is never reached. The visible effect of a transition is applied
        // later, on the main thread.
        stateUpdater = new StateMachine<PublishState>() {


            @Override
            public PublishState getDefaultState() {
                return PublishState.IDLE;
            }

            @Override
            public boolean canTransition(Stack<PublishState> oldStates, PublishState nextState) {
                // FAIL is not remembered, so a retry resumes from the last real state
                if (nextState != PublishState.FAIL) {
                    publishState = nextState;
                }
                // The UI update is posted rather than applied inline, and StateUpdater holds the
                // fragment only weakly, so a queued update does not keep a closed fragment alive.
                ThreadManager.getMainPoster().post(new StateUpdater(HoneyVideoSendPreviewFragment.this, nextState));
                return true;
            }

            @Override
            public void onTransitionRejected(Stack<PublishState> oldStates, PublishState rejectedState) {
            }
        };
        // Both the async button and the close button go through stopUpload, which leaves for the
        // home screen.
        asyncButton.setOnClickListener(v -> stopUpload());
        closeButton.setOnClickListener(v -> stopUpload());
    }

    @Override
    protected void doLoadMore() {

    }

    /**
     * Restarts the current task after a failure. For example, if PUBLISHING was the last
     * remembered state, the FAIL that followed was never stored, so the state returns to
     * PUBLISHING; any other remembered state gives PROCESSING. Nothing happens when no task exists
     * yet.
     */
    private void onMessagesLoaded() {
        if (publishTask != null) {
            if (publishState == PublishState.PUBLISHING) {
                stateUpdater.setState(PublishState.PUBLISHING);
            } else {
                stateUpdater.setState(PublishState.PROCESSING);
            }
            ((VideoControllerActivity)getActivity()).setPublishStatusVisible(true);
            publishTask.onPrepare();
        }
    }

    private VideoExportTask publishTask;

    /**
     * Requires a visible preview. The state moves to PROCESSING before the task is created, so the
     * publish button container is hidden at once.
     */
    final void startPublish() {
        if (previewMode != PreviewMode.HIDE) {
            stateUpdater.setState(PublishState.PROCESSING);

            // The old listener is removed before publishTask is replaced, so callbacks from an
            // earlier task no longer drive this fragment's state.
            if (publishTask != null && uploadListener != null) {
                publishTask.removeListener(uploadListener);
            }
            publishTask = VideoExportTask.create(showContent().getVideoDraft());
            TaskManager.getInstance().submitTask(publishTask);
            ((VideoControllerActivity)getActivity()).setPublishStatusVisible(true);
            // The progress and result listener is attached only when the host is a
            // VideoControllerActivity.
            if (getActivity() instanceof VideoControllerActivity) {
                uploadListener = new BaseExportTask.TaskListener() {
                    @Override
                    public void onPrepare() {
                    }

                    @Override
                    public void onStart() {
                        stateUpdater.setState(PublishState.PUBLISHING);
                    }

                    @Override
                    public void onRenderProgress(float progress) {
                        // Render progress arrives as a fraction and is shown as a percentage
                        // capped at 100. For example, 0.42 becomes 42 and 1.3 becomes 100.
                        if (getActivity() != null) {
                            ((VideoControllerActivity) getActivity()).publishUploadProgress(Math.min(progress * 100, 100));
                        }
                    }

                    @Override
                    public void onProcessProgress(float process) {
                    }

                    @Override
                    public void onEncodeProgress(float actual) {

                    }

                    @Override
                    public void onUploadProgress(float upload) {
                    }

                    @Override
                    public void onPaused() {
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onFailed() {
                    }

                    @Override
                    public void onFinished() {
                        if (getActivity() != null) {
                            ((VideoControllerActivity) getActivity()).setPublishStatusVisible(false);
                        }
                        stateUpdater.setState(PublishState.FAIL);
                    }

                    @Override
                    public void onComplete(String gallery, String moments) {
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (getActivity() != null) {
                            ((VideoControllerActivity) getActivity()).setPublishStatusVisible(false);
                        }
                        stateUpdater.setState(PublishState.FAIL);
                    }

                    @Override
                    public void onRelease() {
                        if (getActivity() != null) {
                            ((VideoControllerActivity) getActivity()).setPublishStatusVisible(false);
                        }
                        // onRelease is the callback that leads to the SUCCEED state, which shows
                        // the share panel.
                        stateUpdater.setState(PublishState.SUCCEED);
                    }
                };
                publishTask.addListener(uploadListener);
            }
        }
    }

    /**
     * The listener is told about the new mode before the back button is adjusted. In preview modes
     * the back button is shown only while IDLE, so it does not appear over the working, fail or
     * succeed panels.
     */
    private void setPreviewMode(PreviewMode mode) {
        this.previewMode = mode;
        modeListener.onModeChanged(previewMode);
        switch (mode) {
            case IMAGE_PREVIEW:
            case VIDEO_PREVIEW:
                if (stateUpdater.getState() == PublishState.IDLE) {
                    previewBackButton.setVisibility(View.VISIBLE);
                }
                break;
            case HIDE:
            default:
                previewBackButton.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Entry point that opens the image preview. It sets previewMode directly instead of calling
     * setPreviewMode, so modeListener is not notified here. Each call also replaces the video
     * view's click listener.
     */
    public void showImagePreview() {
        // Views may not be set up yet, so the toggles are reset only when they exist. This resets
        // the buttons and the draft's flags together.
        if (saveLocalButton != null) {
            saveLocalButton.setSelected(true);
            asPrivateButton.setSelected(false);
            showContent().getVideoDraft().reversed = true;
            showContent().getVideoDraft().stabilized = false;
        }
        this.previewMode = PreviewMode.IMAGE_PREVIEW;
        previewBackButton.setVisibility(View.VISIBLE);
        // Refreshes the send info from the current draft and orientation every time the preview
        // opens.
        fillVideoSendInfo();
        showContent().getVideoView().setOnClickListener(v -> {
            // toggles between image and video preview
            switch (previewMode) {
                case IMAGE_PREVIEW:
                    setPreviewMode(PreviewMode.VIDEO_PREVIEW);
                    break;
                case VIDEO_PREVIEW:
                    setPreviewMode(PreviewMode.IMAGE_PREVIEW);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Navigates home first, then detaches the listener. No cancel call is made on the task itself.
     */
    final void stopUpload() {
        UrlRouter.navigate(UrlRouter.homeUrl(1, false, false));
        if (publishTask != null) {
            publishTask.removeListener(uploadListener);
        }
    }

    private void fillVideoSendInfo() {
        // multi_video is 1 when the draft has at least one block model and 2 when it has none.
        // rotate is 1 when not in landscape and 2 when in landscape.
        videoSendInfo.setMulti_video(showContent().getVideoDraft().getBlockModels().size() > 0 ? 1 : 2);
        videoSendInfo.setRotate(!showContent().isLand() ? 1 : 2);
        videoSendInfo.setLoctype("1");
    }

    protected enum PublishState implements State {
        IDLE, PROCESSING, PUBLISHING, FAIL, SUCCEED
    }

    public void setModeListener(ModeListener listener) {
        this.modeListener = listener;
    }

    /**
     * Applies one state to the view. Each case hides all four publish containers except the one
     * for its state; PROCESSING shows none of them. The back button is hidden in every state
     * except IDLE, where it follows the preview mode. Nothing happens if the fragment has been
     * collected.
     */
    public static class StateUpdater implements Runnable {
        private WeakReference<HoneyVideoSendPreviewFragment> fragmentRef;
        private PublishState state;

        public StateUpdater(HoneyVideoSendPreviewFragment fragment, PublishState state) {
            fragmentRef = new WeakReference<>(fragment);
            this.state = state;
        }

        @Override
        public void run() {
            HoneyVideoSendPreviewFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (state) {
                    case PROCESSING:
                        fragment.publishButtonContainer.setVisibility(View.GONE);
                        fragment.publishWorkingContainer.setVisibility(View.GONE);
                        fragment.publishFailContainer.setVisibility(View.GONE);
                        fragment.publishSucceedContainer.setVisibility(View.GONE);
                        fragment.previewBackButton.setVisibility(View.GONE);
                        break;
                    case PUBLISHING:
                        fragment.publishButtonContainer.setVisibility(View.GONE);
                        fragment.publishWorkingContainer.setVisibility(View.VISIBLE);
                        fragment.publishFailContainer.setVisibility(View.GONE);
                        fragment.publishSucceedContainer.setVisibility(View.GONE);
                        fragment.previewBackButton.setVisibility(View.GONE);
                        break;
                    case FAIL:
                        fragment.publishButtonContainer.setVisibility(View.GONE);
                        fragment.publishWorkingContainer.setVisibility(View.GONE);
                        fragment.publishFailContainer.setVisibility(View.VISIBLE);
                        fragment.publishSucceedContainer.setVisibility(View.GONE);
                        fragment.previewBackButton.setVisibility(View.GONE);
                        break;
                    case SUCCEED:
                        fragment.publishButtonContainer.setVisibility(View.GONE);
                        fragment.publishWorkingContainer.setVisibility(View.GONE);
                        fragment.publishFailContainer.setVisibility(View.GONE);
                        fragment.publishSucceedContainer.setVisibility(View.VISIBLE);
                        if (fragment.publishTask != null) {
                            // Set only when a task exists. The share view receives the task's
                            // output path as its video id and the root view as its container.
                            fragment.publishShareView.setVideoId(fragment.publishTask.getOutputPath());
                            fragment.publishShareView.setLogId("");
                            fragment.publishShareView.setViewContainer(fragment.rootView);
                        }
                        fragment.previewBackButton.setVisibility(View.GONE);
                        break;
                    case IDLE:
                    default:
                        fragment.publishButtonContainer.setVisibility(View.VISIBLE);
                        fragment.publishWorkingContainer.setVisibility(View.GONE);
                        fragment.publishFailContainer.setVisibility(View.GONE);
                        fragment.publishSucceedContainer.setVisibility(View.GONE);
                        fragment.previewBackButton.setVisibility(fragment.previewMode == PreviewMode.HIDE ? View.GONE : View.VISIBLE);
                        break;
                }

            }
        }
    }

    /**
     * Lets the host react to preview mode changes made through setPreviewMode.
     */
    public interface ModeListener {
        enum PreviewMode {
            HIDE, IMAGE_PREVIEW, VIDEO_PREVIEW
        }

        void onModeChanged(PreviewMode mode);

    }

    /**
     * While PROCESSING or PUBLISHING, back is consumed and a hint is shown. In FAIL or SUCCEED the
     * default branch calls stopUpload and then falls through into the IDLE branch. That branch
     * steps VIDEO_PREVIEW to IMAGE_PREVIEW and IMAGE_PREVIEW to HIDE. In HIDE it returns false, so
     * the activity handles the back press itself.
     */
    @Override
    public boolean onOverRideBackPressed(BaseToolbarActivity activity) {
        boolean handled = false;
        switch (stateUpdater.getState()) {
            case PROCESSING:
            case PUBLISHING:
                handled = true;
                MessageToaster.showResourceShort(R.string.honey_video_publishing_hint);
                break;
            default:
                stopUpload();
            case IDLE:
                if (previewMode == PreviewMode.IMAGE_PREVIEW) {
                    setPreviewMode(PreviewMode.HIDE);
                    stateUpdater.setState(PublishState.IDLE);
                    handled = true;
                } else if (previewMode == PreviewMode.VIDEO_PREVIEW) {
                    setPreviewMode(PreviewMode.IMAGE_PREVIEW);
                    stateUpdater.setState(PublishState.IDLE);
                    handled = true;
                }
                break;
        }
        return handled;
    }
}
