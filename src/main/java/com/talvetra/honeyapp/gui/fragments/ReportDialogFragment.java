/*
 * Shows a bottom-anchored, full-window dialog with a video's play count and upload time, plus
 * report and cancel buttons. The caller sets the video data through setVideoInfo before calling
 * showDialog, because onCreateDialog builds and fills the content view from those fields. Tapping
 * report posts a ReportVideoRequest with the video id and log id; on success the dialog closes and
 * a toast confirms it. onCreateView clears the window background and onStart turns off dimming
 * behind the dialog.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.ReportVideoRequest;
import com.talvetra.honeyapp.api.beans.UserReportVideo;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.foundation.util.DateFormatter;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;

/**
 * 举报视频
 */
public class ReportDialogFragment extends BaseDialogLifeHoldFragment {

    /**
     * Passed as the fragment tag when the dialog is shown.
     */
    private final String tag = "ReportDialogFragment";

    private TextView playCountView;
    private TextView uploadedTimeView;
    private Button reportButton;
    private Button cancelButton;

    /**
     * Read only when the content view is built, so they hold their defaults (null, 0) unless
     * setVideoInfo ran first.
     */
    String videoId;
    int playCount;
    int uploadTime;
    String logId;

    /**
     * The arguments bundle stays empty; video data reaches the fragment only through setVideoInfo.
     */
    public static ReportDialogFragment createInstance() {
        Bundle args = new Bundle();
        ReportDialogFragment fragment = new ReportDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog and its content are built here by hand, so the view passed back from
        // onCreateView is not the one the user sees.
        return createDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The style's window background does not show behind the layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A dim amount of 0 leaves the screen behind the dialog undarkened; it is reapplied each
        // time the dialog starts.
        params.dimAmount = 0;
        window.setAttributes(params);

    }

    private Dialog createDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.HoneyDialogFragmentStyle);
        dialog.getWindow().getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationSlowStyle;
        dialog.setContentView(createContentView());
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window spans the whole screen, and its content sits at the bottom edge.
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        return dialog;
    }


    private View createContentView() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.honey_fragment_report, null);
        bindViews(contentView);
        bindClickListeners();
        return contentView;
    }

    private void bindViews(View contentView) {
        playCountView = (TextView) contentView.findViewById(R.id.play_count);
        uploadedTimeView = (TextView) contentView.findViewById(R.id.uploaded_time);
        reportButton = (Button) contentView.findViewById(R.id.report_btn);
        cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);

        // Both labels share one try block, so if formatting the play count throws, the upload time
        // is never set either. In that case the views keep their layout text and only a log line
        // records the failure. uploadTime is widened from int to long before DateFormatter
        // converts it.
        try {
            String address = String.format(DeviceInfoUtil.getStringRes(R.string.honey_video_play_count), playCount);
            playCountView.setText(address);
            String uploadTimeString = DateFormatter.formatDate(DateFormatter.fromTimestamp((long) uploadTime));
            String uploadTimeStr = String.format(DeviceInfoUtil.getStringRes(R.string.honey_video_uploaded_time), uploadTimeString);
            uploadedTimeView.setText(uploadTimeStr);
        } catch (Exception e) {
            Log.i("e", "e:" + e.getMessage());
        }

    }

    private void bindClickListeners() {

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only onSuccess is overridden, so when the request fails the dialog stays open
                // and this code shows nothing.
                new ReportVideoRequest(videoId, logId).post(new ApiCallback<UserReportVideo>() {
                    @Override
                    public void onSuccess(UserReportVideo bean) {
                        super.onSuccess(bean);
                        dismiss();
                        Toast.makeText(
                                DeviceInfoUtil.getAppContext(),
                                DeviceInfoUtil.getStringRes(R.string.honey_video_report_success),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void showDialog(FragmentManager manager) {
        super.show(manager, tag);
    }

    /**
     * Call this before showDialog; values set after the dialog is built do not reach the labels.
     */
    public void setVideoInfo(String video_id, int play_count, int pub_time, String logId) {
        videoId = video_id;
        playCount = play_count;
        uploadTime = pub_time;
        this.logId = logId;
    }

}
