/*
 * Shows a bottom share card for one timeline video: share targets, upload time and play count, and
 * actions to download, report, delete or toggle the video's public state. State comes in through
 * updateInfo, and refreshViews turns it into text and into which actions are visible. Each action
 * posts a request and reacts in its callback, several of them by running the dismiss listener,
 * which first releases this view's share and then runs the host's listener. Downloads take the
 * video address from a shared cache or the server, save the file into the download directory and
 * insert it as a media record.
 */
package com.talvetra.honeyapp.gui.views.share;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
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
import com.talvetra.honeyapp.api.beans.GenerateVideoEntity;
import com.talvetra.honeyapp.api.beans.ShareVideoIndex;
import com.talvetra.honeyapp.api.beans.UserReportVideo;
import com.talvetra.honeyapp.api.beans.VideoAddressGet;
import com.talvetra.honeyapp.api.beans.VideoPublishRemove;
import com.talvetra.honeyapp.api.beans.VideoPublishSetPrivateStatus;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.CallRequest;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.VideoIdEvent;
import com.talvetra.honeyapp.clip.VideoOpenEvent;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.foundation.util.DateFormatter;
import com.talvetra.honeyapp.gui.video.preload.VideoDetailPresenter;
import com.talvetra.honeyapp.gui.views.HoneyLoadingDialog;
import com.talvetra.honeyapp.media.VideoScanner;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;
import com.zhy.http.okhttp.callback.FileCallBack;

import okhttp3.Response;
import okhttp3.Call;

import java.io.File;
import java.util.Date;

public class TimelineVideoShareView extends AbsShareView {
    private TextView playCountView;
    private TextView publishTimeView;
    private TextView setPublicView;
    private TextView downloadView;
    private TextView reportView;
    private TextView deleteView;

    private GenerateVideoEntity videoEntity;
    private String videoId;
    private String logId;
    private int playCount = 0;
    private long publishTime = 0;
    private boolean selfVideo = false;
    /**
     * Defaults to false here while the hosting fragment defaults to true; the fragment's value
     * shows once updateInfo runs.
     */
    private boolean isPublic = false;
    private boolean isPublish = false;
    /**
     * Set only through setOnDismissListener, which wraps the given listener; null until then, and
     * each caller checks for null.
     */
    private Runnable dismissListener;


    public TimelineVideoShareView(@NonNull Context context) {
        super(context);
    }

    public TimelineVideoShareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineVideoShareView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.honey_timeline_share;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    /**
     * Share ids 0 through 7 each select one view from the layout; any other id falls back to the
     * wx_share view, the same as id 0.
     */
    @Override
    protected View getChildView(int shareId) {
        View view;
        switch (shareId) {
            case 0: {
                view = findViewById(R.id.wx_share);
                break;
            }
            case 1: {
                view = findViewById(R.id.pyq_share);
                break;
            }
            case 2: {
                view = findViewById(R.id.wb_share);
                break;
            }
            case 3: {
                view = findViewById(R.id.qzone_share);
                break;
            }
            case 4: {
                view = findViewById(R.id.qq_share);
                break;
            }
            case 5: {
                view = findViewById(R.id.copy_link);
                break;
            }
            case 6: {
                view = findViewById(R.id.momo_share);
                break;
            }
            case 7: {
                view = findViewById(R.id.momo_dt_share);
                break;
            }
            default: {
                view = findViewById(R.id.wx_share);
                break;
            }
        }
        return view;
    }

    /**
     * Binds the action views and their click handlers, then refreshes so the card shows the
     * current state right away.
     */
    @Override
    public void initViews(){
        super.initViews();
        this.playCountView = (TextView)findViewById(R.id.play_count);
        this.publishTimeView = (TextView)findViewById(R.id.publish_time);
        this.setPublicView = (TextView)findViewById(R.id.set_public);

        downloadView = (TextView) findViewById(R.id.download);
        reportView = (TextView) findViewById(R.id.report);
        deleteView = (TextView) findViewById(R.id.delete);
        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadVideo();
            }
        });
        reportView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportVideo();
            }
        });
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share card closes before the confirmation appears; the dialog is built on
                // the activity, not on this view.
                onPopupDismissed();
                HalfAlertDialog dialog = HalfAlertDialog.create(getActivity(), DeviceInfoUtil.getStringRes(R.string.honey_video_confirm_delete),
                        new OnClickListener(){
                            @Override
                            public void onClick(View v) {

                            }
                        },
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteVideo();
                            }
                        });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        setPublicView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePublic();
            }
        });

        refreshViews();
    }

    /**
     * Stores every field, then refreshes; setPlayCount and setPublishTime also refresh, so one
     * call refreshes three times, each time with the fields set so far.
     */
    public void updateInfo(String videoId, String logId, int playCount, long publishTime, boolean selfVideo, boolean isPublic, boolean isPublish){
        setVideoId(videoId);
        setLogId(logId);
        setPlayCount(playCount);
        setPublishTime(publishTime);
        setSelfVideo(selfVideo);
        setPublic(isPublic);
        setPublish(isPublish);
        refreshViews();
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

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    /**
     * Refreshes at once, as does setPublishTime; the other setters only store the value.
     */
    public void setPlayCount(int playCount) {
        this.playCount = playCount;
        refreshViews();
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
        refreshViews();
    }

    public boolean isSelfVideo() {
        return selfVideo;
    }

    public void setSelfVideo(boolean selfVideo) {
        this.selfVideo = selfVideo;
    }

    /**
     * publishTimeView is null until initViews binds the views, so earlier calls only leave state
     * for the refresh at the end of initViews.
     */
    private void refreshViews(){
        if(publishTimeView != null) {
            // publishTime is read by Date as milliseconds since the epoch; 0 formats as the epoch
            // date.
            String ft = DateFormatter.formatDate(new Date(publishTime));
            publishTimeView.setText(getResources().getString(R.string.honey_video_uploaded_time, ft));
            // playCount + "" turns, for example, 42 into "42" for the format argument.
            playCountView.setText(getResources().getString(R.string.honey_video_play_count, playCount + ""));

            // isPublish takes priority over selfVideo: a published video offers only download; an
            // own video offers delete, the visibility toggle and download; anyone else's offers
            // only report.
            if (isPublish) {
                reportView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
                setPublicView.setVisibility(View.GONE);
                downloadView.setVisibility(View.VISIBLE);
            } else if (selfVideo) {
                reportView.setVisibility(View.GONE);
                deleteView.setVisibility(View.VISIBLE);
                setPublicView.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.VISIBLE);
            } else {
                reportView.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.GONE);
                setPublicView.setVisibility(View.GONE);
                downloadView.setVisibility(View.GONE);
            }

            // The toggle offers the opposite of the current state: a public video shows the
            // set-private label and icon, a private one shows set-public.
            if (isPublic) {
                setPublicView.setText(getResources().getString(R.string.honey_video_set_private));
                setPublicView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.icon_share_private),
                        null, null);
            } else {
                setPublicView.setText(getResources().getString(R.string.honey_video_set_public));
                setPublicView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.icon_share_public),
                        null, null);
            }
        }
    }


    @Override
    protected String getVideoId() {
        return videoId;
    }

    @Override
    protected String getLogId() {
        return logId;
    }


    /**
     * The fragment passes its full-screen container here, which becomes the inherited anchorView.
     */
    @Override
    public void setViewContainer(View container) {
        anchorView = container;

    }

    @Override
    protected void onShareResult(int id, int ec, String em) {

    }

    @Override
    protected void onShareDataLoaded(int id, ShareVideoIndex bean) {
        // Id 5 is the one getChildView maps to copy_link; loaded data for it closes the card,
        // while other ids leave it open.
        if(id == 5) {
            if(dismissListener != null){
                dismissListener.run();
            }
        }
    }

    public void setOnDismissListener(Runnable listener) {
        // Wrapping means each dismissal through this listener calls releaseShare on this view
        // before the host listener runs.
        dismissListener = DismissCallbackRunnable.create(this, listener);
    }

    @Override
    protected void setItemVisible(int id) {

    }

    @Override
    protected void setItemEnabled(int id) {

    }

    @Override
    protected Activity getActivity(){
        // The context must be an Activity, or the cast throws ClassCastException; the delete
        // confirmation is created on it.
        return (Activity)getContext();
    }


    public void reportVideo(){
        // On success the card closes and a toast is shown through the application context.
        new ReportVideoRequest(getVideoId(), getLogId()).post(new ApiCallback<UserReportVideo>(){
            @Override
            public void onSuccess(UserReportVideo bean) {
                super.onSuccess(bean);
                onPopupDismissed();
                Toast.makeText(DeviceInfoUtil.getAppContext(), DeviceInfoUtil.getStringRes(R.string.honey_video_report_success), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPopupDismissed(){
        if(dismissListener != null){
            dismissListener.run();
        }
    }


    public void togglePublic(){
        // 2 requests private, 1 requests public
        int open = isPublic ? 2 : 1;
        // isPublic is not changed locally; on success the card closes and the new state goes out
        // as a VideoOpenEvent carrying the server's is_open value.
        new VideoSetPrivateStatusRequest(getVideoId(), open, getLogId()).post(new ApiCallback<VideoPublishSetPrivateStatus>(){
            @Override
            public void onSuccess(VideoPublishSetPrivateStatus bean) {
                super.onSuccess(bean);
                onPopupDismissed();
                SystemEventPoster.postEvent(new VideoOpenEvent(getVideoId(), bean.getData().getIs_open()));
                // The toast follows the returned is_open, not the requested value; a value other
                // than 1 or 2 shows no toast.
                if(bean.getData().getIs_open() == 2){
                    MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_video_set_to_private));
                }else if(bean.getData().getIs_open() == 1){
                    MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_video_set_to_public));
                }
            }
        });
    }

    public void downloadVideo(){
        resolveAndDownload(getVideoId());
    }

    private void resolveAndDownload(final String videoId){
        // urlCache is a static map on VideoDetailPresenter keyed by video id; a non-empty hit
        // skips the address request.
        String videoUrl = VideoDetailPresenter.urlCache.get(videoId);
        if(!TextUtils.isEmpty(videoUrl)){
            downloadToFile(videoUrl);
        }else {
            new GetVideoAddressRequest(videoId).holdBy(null).post(new ApiCallback<VideoAddressGet>() {

                @Override
                public void onSuccess(VideoAddressGet bean) {
                    super.onSuccess(bean);
                    String url = bean.getData().getUrl();
                    // Caching the resolved address lets a later download of the same video skip
                    // the request.
                    VideoDetailPresenter.urlCache.put(videoId, url);
                    downloadToFile(url);
                }

                @Override
                public void onError(int code, String message) {
                    // Shows the failure toast; no loading dialog has been shown yet at this point.
                    MessageToaster.showResourceShort(R.string.honey_video_download_fail);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }

    }

    private void downloadToFile(String url){
        // The file is saved as the download directory plus "/" plus the video id plus ".mp4", so
        // id abc gives abc.mp4 there, and repeat downloads of one id use the same path.
        final String filePath = StorageDirs.getDownloadPath() + "/" + getVideoId() + ".mp4";
        final HoneyPermissionActivity finalActivity;
        // The loading dialog needs a HoneyPermissionActivity's fragment manager, so other
        // contexts, and a finishing activity, download without one.
        if(getContext() instanceof HoneyPermissionActivity) {
            finalActivity = (HoneyPermissionActivity) getContext();
        }else{
            finalActivity = null;
        }

        if(finalActivity != null && !finalActivity.isFinishing()) {
            HoneyLoadingDialog.showLoading(finalActivity.getSupportFragmentManager());
        }
        CallRequest.fetchCall(url, new FileCallBack(new File(filePath)) {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onError(Response response, Call call, Exception e) {
                // Hiding and the toast run inside try so an exception from them does not escape
                // the callback.
                try {
                    HoneyLoadingDialog.hideLoading();
                    MessageToaster.showResourceShort(R.string.honey_video_download_fail);
                }catch (Exception ignore){

                }
            }

            @Override
            public void onResponse(Response response, File file) {
                try {
                    // The saved file becomes a VideoInfo inserted as a media record through
                    // VideoScanner; any exception on this path hides the loading and shows the
                    // failure toast instead of success.
                    VideoInfo videoInfo = VideoInfo.createCustomVideoFromVideoPath(file.getAbsolutePath());
                    VideoScanner.insertMediaRecord(finalActivity, videoInfo);
                    HoneyLoadingDialog.hideLoading();
                    MessageToaster.showResourceShort(R.string.honey_video_download_succeed);
                }catch (Exception e){
                    HoneyLoadingDialog.hideLoading();
                    MessageToaster.showResourceShort(R.string.honey_video_download_fail);
                }
            }

            @Override
            public void inProgress(float progress) {

            }
        });
    }


    /**
     * Does not close the card; the delete click already did that before showing the confirmation.
     * Success posts a VideoIdEvent with the id and shows a toast.
     */
    public void deleteVideo(){
        new RemoveVideoRequest(getVideoId(), getLogId()).post(new ApiCallback<VideoPublishRemove>(){
            @Override
            public void onSuccess(VideoPublishRemove bean) {
                super.onSuccess(bean);
                SystemEventPoster.postEvent(new VideoIdEvent(getVideoId()));
                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_delete_success));
            }
        });
    }
}
