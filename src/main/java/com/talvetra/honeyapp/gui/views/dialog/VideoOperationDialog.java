/*
 * Shows a list dialog for one video whose items depend on the type. The operation type lists a
 * visibility toggle, save to device and delete; the report type lists a single report entry. The
 * constructor builds the item strings, sets a title with the play count and a subtitle with the
 * upload time, then hands the list to the base dialog. A tap arrives in onValueChanged, which
 * either forwards the index to an outside listener or starts the matching server request. Each
 * successful request dismisses the dialog and shows a toast, and saving downloads the file and
 * registers it with the device media records.
 */
package com.talvetra.honeyapp.gui.views.dialog;

import android.text.TextUtils;
import android.widget.Toast;

import com.talvetra.framework.permission.HoneyPermissionActivity;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.api.GetVideoAddressRequest;
import com.talvetra.honeyapp.api.RemoveVideoRequest;
import com.talvetra.honeyapp.api.ReportVideoRequest;
import com.talvetra.honeyapp.api.VideoSetPrivateStatusRequest;
import com.talvetra.honeyapp.api.beans.UserReportVideo;
import com.talvetra.honeyapp.api.beans.VideoAddressGet;
import com.talvetra.honeyapp.api.beans.VideoPublishRemove;
import com.talvetra.honeyapp.api.beans.VideoPublishSetPrivateStatus;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.CallRequest;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.VideoIdEvent;
import com.talvetra.honeyapp.clip.VideoOpenEvent;
import com.talvetra.honeyapp.clip.VideoReportData;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.foundation.util.DateFormatter;
import com.talvetra.honeyapp.gui.video.preload.VideoDetailPresenter;
import com.talvetra.honeyapp.gui.views.HoneyLoadingDialog;
import com.talvetra.honeyapp.media.VideoScanner;
import com.talvetra.molive.gui.common.view.dialog.ListAlertDialog;
import com.talvetra.molive.gui.common.view.dialog.OnValueChangedListener;

import com.zhy.http.okhttp.callback.FileCallBack;

import okhttp3.Response;
import okhttp3.Call;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoOperationDialog extends ListAlertDialog implements OnValueChangedListener {
    /**
     * When set, this listener takes over every item tap and the built-in actions no longer run.
     */
    public OnValueChangedListener itemListener;

    /**
     * Holds the video id, log id, play count, upload time and open flag that every action reads.
     */
    VideoReportData videoData;

    private List<String> items = new ArrayList<>();
    private int dialogType;
    private HoneyPermissionActivity activity;

    public static final int TYPE_OPERATION = 0;
    public static final int TYPE_REPORT = 1;

    public VideoOperationDialog(HoneyPermissionActivity activity, int type, VideoReportData data) {
        super(activity);
        // Registers through super because the override below stores a caller's listener in
        // itemListener rather than with the base dialog.
        super.setItemSelectedListener(this);

        this.activity = activity;
        this.videoData = data;
        this.dialogType = type;
        setCentered(true);

        // Items must be built before setOptions so the list is filled; a type other than the two
        // constants leaves the list empty.
        if (type == TYPE_OPERATION) {
            buildOperationItems();
        } else if (type == TYPE_REPORT) {
            buildReportItems();
        }
        setInfoText();
        setOptions(items);
    }

    private void buildOperationItems() {
        items.clear();
        if (videoData.getOpen() == 1) { //open == 1 is public
            items.add(DeviceInfoUtil.getStringRes(R.string.honey_video_set_private));
        } else {
            items.add(DeviceInfoUtil.getStringRes(R.string.honey_video_set_public));
        }
        // Item order fixes the indices handled in onValueChanged: 0 is the toggle, 1 is save and 2
        // is delete.
        items.add(DeviceInfoUtil.getStringRes(R.string.honey_video_save_local));
        items.add(DeviceInfoUtil.getStringRes(R.string.honey_video_delete));

    }

    private void buildReportItems() {
        items.clear();
        items.add(DeviceInfoUtil.getStringRes(R.string.honey_video_report));

    }

    private void setInfoText() {
        setTitleText(String.format(DeviceInfoUtil.getStringRes(R.string.honey_video_play_count), videoData.getPlayCount()));
        String formattedTime = DateFormatter.format(DateFormatter.fromTimestamp(videoData.getUploadTime()));
        String time = String.format(DeviceInfoUtil.getStringRes(R.string.honey_video_uploaded_time), formattedTime);
        setSubtitleText(time);
    }

    @Override
    public void setItemSelectedListener(OnValueChangedListener onItemSelectedListener) {
        this.itemListener = onItemSelectedListener;
    }

    @Override
    public void onValueChanged(int index) {
        if (itemListener != null) {
            itemListener.onValueChanged(index);
        } else if (dialogType == TYPE_OPERATION) {
            if (index == 0) { //切换公开或隐藏
                setupWindow();
            } else if (index == 1) { //保存本地
                saveToLocal();
            } else if (index == 2) { //删除
                deleteVideo();
            }
        } else if (dialogType == TYPE_REPORT) {
            if (index == 0) { //report
                bindViews();
            }
        }
    }

    /**
     * Sends the report for this video and log id. The dialog stays open until the request
     * succeeds, then it dismisses and shows a toast through the app context.
     */
    public void bindViews() {
        new ReportVideoRequest(videoData.getVideoId(), videoData.getLogId())
                .post(new ApiCallback<UserReportVideo>() {
                    @Override
                    public void onSuccess(UserReportVideo bean) {
                        super.onSuccess(bean);
                        dismiss();
                        Toast.makeText(DeviceInfoUtil.getAppContext(), DeviceInfoUtil.getStringRes(R.string.honey_video_report_success), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void setupWindow() {
        int open;
        // Flips visibility: an open value of 1 sends 2, and any other value, such as 2 or 0, sends
        // 1.
        if (videoData.getOpen() == 1) {
            open = 2;
        } else {
            open = 1;
        }
        new VideoSetPrivateStatusRequest(videoData.getVideoId(), open, videoData.getLogId())
                .post(new ApiCallback<VideoPublishSetPrivateStatus>() {
                    @Override
                    public void onSuccess(VideoPublishSetPrivateStatus bean) {
                        super.onSuccess(bean);
                        dismiss();

                        // The event and the toast both use the is_open value returned by the
                        // server, not the value that was sent.
                        SystemEventPoster.postEvent(new VideoOpenEvent(videoData.getVideoId(), bean.getData().getIs_open()));
                        if(bean.getData().getIs_open() == 1){
                            MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_video_set_to_public));

                        } else {
                            MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_video_set_to_private));

                        }
                    }

                });
    }

    public void saveToLocal() {
        resolveVideoUrl(videoData.getVideoId());
    }

    private void resolveVideoUrl(final String videoId) {
        // The URL cache is shared with VideoDetailPresenter, so a video whose address is already
        // cached skips the address request. A null or empty entry falls back to asking the server.
        String videoUrl = VideoDetailPresenter.urlCache.get(videoId);
        if (!TextUtils.isEmpty(videoUrl)) {
            downloadVideoFile(videoUrl);
        } else {
            // 获取视频地址
            new GetVideoAddressRequest(videoId)
                    .holdBy(null)
                    .post(new ApiCallback<VideoAddressGet>() {
                        @Override
                        public void onSuccess(VideoAddressGet bean) {
                            super.onSuccess(bean);

                            String url = bean.getData().getUrl();

                            // Caching the URL lets a second save of the same video go straight to
                            // the download.
                            VideoDetailPresenter.urlCache.put(videoId, url);

                            downloadVideoFile(url);
                        }

                        // errors are silently ignored here
                        @Override
                        public void onError(int ec, String em) {
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        }
    }

    private void downloadVideoFile(String url) {
        // The file is named after the video id: for example, abc123 becomes abc123.mp4 in the
        // download directory, so saving the same video again targets the same path.
        String filePath = StorageDirs.getDownloadPath() + "/" + videoData.getVideoId() + ".mp4";

        // The loading dialog needs the activity's support fragment manager and stays up while the
        // file downloads.
        HoneyLoadingDialog.showLoading(activity.getSupportFragmentManager());
        CallRequest.fetchCall(url, new FileCallBack(new File(filePath)) {
            @Override
            public void inProgress(float progress) {
            }

            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onError(Response response, Call call, Exception e) {
                // UI calls are wrapped so an exception while hiding the dialog or showing the
                // toast is swallowed inside the download callback.
                try {
                    HoneyLoadingDialog.hideLoading();
                    MessageToaster.showResourceShort(R.string.honey_video_download_fail);
                } catch (Exception ex){
                }
            }

            @Override
            public void onResponse(Response response, File file) {
                try {
                    // The downloaded file is turned into a VideoInfo and registered through
                    // VideoScanner.insertMediaRecord; any exception there hides the loading dialog
                    // and reports failure instead of success.
                    VideoInfo videoInfo = VideoInfo.createCustomVideoFromVideoPath(file.getAbsolutePath());
                    VideoScanner.insertMediaRecord(activity, videoInfo);
                    HoneyLoadingDialog.hideLoading();
                    MessageToaster.showResourceShort(R.string.honey_video_download_succeed);
                } catch (Exception e) {
                    HoneyLoadingDialog.hideLoading();
                    MessageToaster.showResourceShort(R.string.honey_video_download_fail);
                }
            }
        });
    }

    public void deleteVideo() {
        new RemoveVideoRequest(videoData.getVideoId(), videoData.getLogId())
                .post(new ApiCallback<VideoPublishRemove>() {
                    @Override
                    public void onSuccess(VideoPublishRemove bean) {
                        super.onSuccess(bean);
                        // On success, a VideoIdEvent carrying the removed id is posted to the
                        // event bus, then the dialog closes and a toast confirms.
                        SystemEventPoster.postEvent(new VideoIdEvent(videoData.getVideoId()));
                        dismiss();

                        MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_delete_success));
                    }
                });
    }
}
