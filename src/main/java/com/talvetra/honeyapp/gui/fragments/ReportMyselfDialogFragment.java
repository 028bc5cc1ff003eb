/*
 * Offers the owner of a video four actions on it: switch between public and private, save a copy
 * to local storage, delete it, or cancel. setVideoInfo stores the caller's values and starts a
 * profile request whose reply overwrites the status and play count, then rebinds the labels.
 * Saving closes the dialog, takes the video URL from a shared cache or requests it, then downloads
 * an mp4 and records it with VideoScanner while a loading dialog is shown. A successful toggle or
 * deletion posts an event through SystemEventPoster. dismiss is overridden to pass the current
 * open status to a listener.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.api.GetVideoAddressRequest;
import com.talvetra.honeyapp.api.GetVideoProfileRequest;
import com.talvetra.honeyapp.api.RemoveVideoRequest;
import com.talvetra.honeyapp.api.VideoSetPrivateStatusRequest;
import com.talvetra.honeyapp.api.beans.VideoAddressGet;
import com.talvetra.honeyapp.api.beans.VideoProfileGet;
import com.talvetra.honeyapp.api.beans.VideoPublishRemove;
import com.talvetra.honeyapp.api.beans.VideoPublishSetPrivateStatus;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.CallRequest;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.VideoIdEvent;
import com.talvetra.honeyapp.clip.VideoOpenEvent;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.foundation.util.DateFormatter;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;
import com.talvetra.honeyapp.gui.video.preload.VideoDetailPresenter;
import com.talvetra.honeyapp.gui.views.HoneyLoadingDialog;
import com.talvetra.honeyapp.media.VideoScanner;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

/**
 * 我自己的视频设置，取消公开，保存本地，删除，取消
 */
public class ReportMyselfDialogFragment extends BaseDialogLifeHoldFragment {

    /**
     * Serves as both the fragment tag in showDialog and the log tag.
     */
    private final String tag = "ReportDialog";

    private TextView playCountView;
    private TextView uploadedTimeView;
    private Button privateButton;
    private Button saveButton;
    private Button deleteButton;
    private Button cancelButton;
    /**
     * Kept so the profile reply in setVideoInfo can rebind the labels; it stays null until
     * onCreateDialog builds the dialog.
     */
    private View contentView;
    /**
     * Captured on the save click before dismiss, because the download callbacks that need a
     * Context run after the fragment has been dismissed.
     */
    private FragmentActivity hostActivity;
    String videoId;
    int playCount;
    int uploadTime;
    // 1：公开，2：私密
    int openStatus = 1;

    /**
     * The arguments are empty; all state comes in through setVideoInfo.
     */
    public static ReportMyselfDialogFragment createInstance() {
        Bundle args = new Bundle();
        ReportMyselfDialogFragment fragment = new ReportMyselfDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog();
    }

    private Dialog createDialog() {
        // The transparent style handles the window background here, so this class does not
        // override onCreateView.
        Dialog dialog = new Dialog(getActivity(), R.style.HoneyTransparentDialogFragmentStyle);
        dialog.getWindow().getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationSlowStyle;
        dialog.setContentView(createContentView());
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        return dialog;
    }


    private View createContentView() {
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.honey_fragment_report_myself, null);
        bindViews(contentView);
        bindClickListeners();
        return contentView;
    }

    private void bindViews(View contentView) {
        playCountView = (TextView) contentView.findViewById(R.id.play_count);
        uploadedTimeView = (TextView) contentView.findViewById(R.id.uploaded_time);
        privateButton = (Button) contentView.findViewById(R.id.private_btn);
        // The label names the opposite of the current state: status 1 (public) offers "set
        // private", and any other value offers "set public". bindViews runs again after the
        // profile reply, so the label then follows the server's value.
        if (openStatus == 1) {
            privateButton.setText(DeviceInfoUtil.getStringRes(R.string.honey_video_set_private));
        } else {
            privateButton.setText(DeviceInfoUtil.getStringRes(R.string.honey_video_set_public));
        }
        saveButton = (Button) contentView.findViewById(R.id.save_btn);
        deleteButton = (Button) contentView.findViewById(R.id.delete_btn);
        cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);

        // If either format call throws, the rest of the block is skipped and the error is only
        // logged.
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


        privateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 在公开(1)与私密(2)之间切换
                final int open = openStatus == 1 ? 2 : 1;
                // openStatus takes the server's is_open value rather than the requested one, and
                // it is set before dismiss so the listener sees the new value. The posted event
                // carries the requested value: with openStatus 1, open is 2, and
                // VideoOpenEvent(videoId, 2) is posted.
                new VideoSetPrivateStatusRequest(videoId, open, "").post(new ApiCallback<VideoPublishSetPrivateStatus>() {
                    @Override
                    public void onSuccess(VideoPublishSetPrivateStatus bean) {
                        super.onSuccess(bean);
                        openStatus = bean.getData().getIs_open();
                        dismiss();
                        SystemEventPoster.postEvent(new VideoOpenEvent(videoId, open));
                        MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_setting_success));
                    }
                });
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity = getActivity();
                // The download starts after the dialog is dismissed. The loading dialog is then
                // shown and is hidden by the download callbacks or by an address error.
                dismiss();
                loadVideo(videoId);
                HoneyLoadingDialog.showLoading(getFragmentManager());
            }
        });


        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the event is posted before dismiss, so the listener still receives
                // the unchanged openStatus.
                new RemoveVideoRequest(videoId, "").post(new ApiCallback<VideoPublishRemove>() {
                    @Override
                    public void onSuccess(VideoPublishRemove bean) {
                        super.onSuccess(bean);

                        SystemEventPoster.postEvent(new VideoIdEvent(videoId));
                        dismiss();
                        MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_delete_success));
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

    private void downloadVideo(String address) {
        // The file is named by video id, so video "abc" is saved as "abc.mp4" in the download
        // directory.
        String saveFile = StorageDirs.getDownloadPath() + "/" + videoId + ".mp4";
        CallRequest.fetchCall(address, new FileCallBack(new File(saveFile)) {
            @Override
            public void inProgress(float v) {
            }

            // Only the three-argument onError below hides the loading dialog and shows the failure
            // toast.
            @Override
            public void onError(okhttp3.Call call, Exception e) {

            }

            @Override
            public void onError(okhttp3.Response response, okhttp3.Call call, Exception e) {
                HoneyLoadingDialog.hideLoading();
                MessageToaster.showResourceShort(R.string.honey_video_download_fail);
            }

            @Override
            public void onResponse(okhttp3.Response response, File file) {
                Log.e(tag, "onResponse " + file.getAbsolutePath());
                // Builds a VideoInfo from the saved path using the Activity captured at click
                // time, then records it through VideoScanner before hiding the loading dialog.
                VideoInfo info = VideoInfo.createHoneyVideoFromVideoPath(hostActivity, file.getAbsolutePath());
                VideoScanner.insertMediaRecord(hostActivity, info);
                HoneyLoadingDialog.hideLoading();
                MessageToaster.showResourceShort(R.string.honey_video_download_succeed);
            }
        });
    }

    private void loadVideo(final String videoId) {
        // urlCache is a static map keyed by video id and shared with VideoDetailPresenter. A
        // non-empty cached URL skips the address request; a null or empty entry triggers the
        // request, which caches the returned URL before downloading.
        String address = VideoDetailPresenter.urlCache.get(videoId);
        if (!TextUtils.isEmpty(address)) {
            downloadVideo(address);
        } else {
            new GetVideoAddressRequest(videoId).holdBy(null).post(new ApiCallback<VideoAddressGet>() {
                @Override
                public void onSuccess(VideoAddressGet bean) {
                    super.onSuccess(bean);
                    String url = bean.getData().getUrl();
                    VideoDetailPresenter.urlCache.put(videoId, url);
                    downloadVideo(url);
                }

                @Override
                public void onError(int ec, String em) {
                    // An address failure hides the loading dialog but shows no message to the
                    // user.
                    Log.e(tag, "Address onError " + em);
                    HoneyLoadingDialog.hideLoading();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    /**
     * The profile reply overwrites openStatus and playCount but not uploadTime. It then calls
     * bindViews on contentView, which is set only when the dialog is built. The click listeners
     * bound earlier stay on the same buttons, because bindViews looks up the same views again.
     */
    public void setVideoInfo(String video_id, int play_count, int upload_time, int open) {
        videoId = video_id;
        playCount = play_count;
        uploadTime = upload_time;
        openStatus = open;
        new GetVideoProfileRequest(videoId).holdBy(this).post(new ApiCallback<VideoProfileGet>() {
            @Override
            public void onSuccess(VideoProfileGet bean) {
                super.onSuccess(bean);
                openStatus = bean.getData().getIs_open();
                playCount = bean.getData().getPlay_count();
                bindViews(contentView);//刷新界面
            }

            @Override
            public void onError(int ec, String em) {
                super.onError(ec, em);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onDismiss(openStatus);
        }
    }

    private OnDismissListener listener;

    public void setDismissListener(OnDismissListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the open status held at dismissal: 1 for public, 2 for private, or whatever is_open
     * the server last returned.
     */
    public interface OnDismissListener {
        void onDismiss(int openStatus);
    }

}
