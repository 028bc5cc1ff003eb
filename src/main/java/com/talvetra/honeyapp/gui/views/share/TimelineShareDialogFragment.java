/*
 * Hosts a TimelineVideoShareView in a full-screen, transparent, undimmed bottom dialog. Callers
 * set the video fields through the setters, and when the dialog is built those values go to the
 * share view in one updateInfo call, so the setters must run before the dialog is created to reach
 * the view. The same fields are saved to and restored from the instance-state bundle under
 * matching keys, so a recreated fragment rebuilds the view with them. The dialog closes on a tap
 * on the container, a touch outside it, or through the share view's dismiss listener.
 */
package com.talvetra.honeyapp.gui.views.share;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;

public class TimelineShareDialogFragment extends BaseDialogLifeHoldFragment {

    /**
     * Full-screen root that holds the share view; its click listener dismisses the dialog.
     */
    private FrameLayout container;
    private final String TAG = "ShareDialogFragment";
    private String videoId;
    private String logId;

    private int playCount;
    private long publishTime;
    /**
     * These defaults match the fallback values used when reading the bundle in onCreate.
     */
    private boolean selfVideo = false;
    private boolean isPublic = true;
    private boolean isPublish = false;

    private TimelineVideoShareView shareView;
    /**
     * True from onResume until the next successful dismiss or onDestroy; read through
     * isDialogResumed.
     */
    private boolean resumed = false;

    /**
     * The arguments bundle stays empty; all data comes through the setters.
     */
    public static TimelineShareDialogFragment create() {
        Bundle bundle = new Bundle();
        TimelineShareDialogFragment fragment = new TimelineShareDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the bundle is null and the values given by the setters stay untouched.
        if (savedInstanceState != null) {
            videoId = savedInstanceState.getString("videoId");
            logId = savedInstanceState.getString("logId");
            playCount = savedInstanceState.getInt("playCount");
            publishTime = savedInstanceState.getLong("publishTime");
            selfVideo = savedInstanceState.getBoolean("selfVideo", false);
            isPublic = savedInstanceState.getBoolean("isPublic", true);
            isPublish = savedInstanceState.getBoolean("isPublish", false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read in onCreate.
        outState.putString("videoId", videoId);
        outState.putString("logId", logId);
        outState.putInt("playCount", playCount);
        outState.putLong("publishTime", publishTime);
        outState.putBoolean("selfVideo", selfVideo);
        outState.putBoolean("isPublic", isPublic);
        outState.putBoolean("isPublish", isPublish);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog();
    }

    private Dialog createDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.HoneyBottomDialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createContentView());
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window covers the whole screen; the card is bottom-aligned inside the container, and
        // the rest of the container is the tap-to-dismiss area.
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        return dialog;
    }

    private View createContentView() {
        container = new FrameLayout(getContext());


        shareView = new TimelineVideoShareView(getContext());
        // Full width, content height, pinned to the bottom of the container.
        FrameLayout.LayoutParams lpCardParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        shareView.setLayoutParams(lpCardParams);
        // The container becomes the view's anchor view.
        shareView.setViewContainer(container);
        container.addView(shareView);

        onContentAttached(shareView);

        // Must come after container is assigned and the view is added, since bindShareView sets
        // the container's click listener.
        bindShareView();

        return container;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background leaves only the share card drawn over the screen.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A zero dim amount keeps the screen behind the dialog undarkened.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.dimAmount = 0f;
            window.setAttributes(layoutParams);
        }
    }

    private void onContentAttached(View content){
    }


    private void bindShareView(){
        // Pushes the current field values once; setter calls after this point change only the
        // fragment's fields, not the view.
        shareView.updateInfo(videoId, logId, playCount, publishTime, selfVideo, isPublic, isPublish);
        // The view's own close path ends here: after the view releases its share, this fragment is
        // dismissed.
        shareView.setOnDismissListener(DismissRunnable.create(this));
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }




    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public boolean isPublish() {
        return isPublish;
    }

    public void setPublish(boolean publish) {
        isPublish = publish;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public int getPlayCount() {
        return playCount;
    }

    public boolean isSelfVideo() {
        return selfVideo;
    }

    public void setSelfVideo(boolean selfVideo) {
        this.selfVideo = selfVideo;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    /**
     * Forwards an activity result to the share view, if it exists.
     */
    public void forwardActivityResult(int requestCode, int resultCode, Intent data){
        // shareView is null until the dialog content is created, so results arriving earlier are
        // dropped.
        if (shareView != null) {
            shareView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void dismiss() {
        // Any exception from the superclass dismiss is swallowed; in that case resumed keeps its
        // value.
        try {
            super.dismiss();
            resumed = false;
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also cleared here for a fragment destroyed without going through dismiss.
        resumed = false;
    }

    public boolean isDialogResumed(){
        return resumed;
    }

}
