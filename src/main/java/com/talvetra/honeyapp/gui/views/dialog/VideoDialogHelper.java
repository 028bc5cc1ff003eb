/*
 * Static entry points that open share, operation and report dialogs over the app's current
 * activity. The helper remembers the latest dialog of each kind through weak references, so later
 * checks and dismiss calls reach it without keeping it alive. Operation and report dialogs share
 * one reference, so showing either one replaces tracking of the other. Every show method casts the
 * current activity to the imported permission activity type, so the foreground activity must be of
 * that type.
 */
package com.talvetra.honeyapp.gui.views.dialog;

import com.talvetra.framework.permission.HoneyPermissionActivity;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.clip.VideoReportData;
import com.talvetra.honeyapp.gui.views.share.TimelineShareDialogFragment;

import java.lang.ref.WeakReference;

public class VideoDialogHelper {

    /**
     * Weak so a dialog that is gone can be garbage collected; get() then returns null and the
     * checks below report it as not showing.
     */
    private static WeakReference<TimelineShareDialogFragment> shareDialogRef;
    private static WeakReference<VideoOperationDialog> reportDialogRef;

    public static TimelineShareDialogFragment showShareDialog(String videoId, String logId, int playCount, long publishTime, boolean
            isSelfVideo, boolean isPublic, boolean isPublish) {
        TimelineShareDialogFragment shareDialogFragment = TimelineShareDialogFragment.create();
        shareDialogFragment.setVideoId(videoId);
        shareDialogFragment.setLogId(logId);
        shareDialogFragment.setPlayCount(playCount);
        shareDialogFragment.setPublishTime(publishTime);
        shareDialogFragment.setSelfVideo(isSelfVideo);
        shareDialogFragment.setPublic(isPublic);
        shareDialogFragment.setPublish(isPublish);

        // The fragment is shown under the tag "share" using the current activity's support
        // fragment manager.
        shareDialogFragment.show(((HoneyPermissionActivity) AppManager.getInstance().getCurrentActivity()).getSupportFragmentManager(), "share");

        // Clearing the old reference only drops tracking; a previous dialog that is still open
        // stays open.
        if (shareDialogRef != null) {
            shareDialogRef.clear();
        }
        shareDialogRef = new WeakReference<>(shareDialogFragment);
        return shareDialogFragment;
    }

    public static boolean isShareDialogShowing() {
        // The share fragment counts as showing only while isDialogResumed is true, whereas the
        // report check uses Dialog.isShowing.
        return shareDialogRef != null && shareDialogRef.get() != null ? shareDialogRef.get().isDialogResumed() : false;
    }

    public static void dismissShareDialog() {
        if (shareDialogRef != null && shareDialogRef.get() != null) {
            shareDialogRef.get().dismiss();
        }
    }

    /**
     * Wraps the raw values into a VideoReportData; the operation list treats an open value of 1 as
     * a public video.
     */
    public static VideoOperationDialog showOperationDialog(String videoId, int playCount, int uploadTime, int open, String logId) {
        VideoReportData data = new VideoReportData(videoId, playCount, uploadTime, open,logId);
        return showOperationDialogFor(data);
    }

    public static VideoOperationDialog showOperationDialogFor(VideoReportData data) {
        VideoOperationDialog reportDialog = new VideoOperationDialog((HoneyPermissionActivity) AppManager.getInstance().getCurrentActivity(), VideoOperationDialog.TYPE_OPERATION, data);
        reportDialog.show();

        if (reportDialogRef != null) {
            reportDialogRef.clear();
        }
        reportDialogRef = new WeakReference<>(reportDialog);
        return reportDialog;
    }

    public static VideoOperationDialog showReportDialog(String videoId, int playCount, int uploadTime, String logid) {
        VideoReportData data = new VideoReportData(videoId, playCount, uploadTime, 0, logid);
        return showReportDialogFor(data);
    }

    public static VideoOperationDialog showReportDialogFor(VideoReportData data) {
        VideoOperationDialog reportDialog = new VideoOperationDialog((HoneyPermissionActivity) AppManager.getInstance().getCurrentActivity(), VideoOperationDialog.TYPE_REPORT, data);
        reportDialog.show();

        if (reportDialogRef != null) {
            reportDialogRef.clear();
        }
        reportDialogRef = new WeakReference<>(reportDialog);
        return reportDialog;
    }

    public static boolean isReportDialogShowing() {
        return reportDialogRef != null && reportDialogRef.get() != null ? reportDialogRef.get().isShowing() : false;
    }

    public static void dismissReportDialog() {
        if (reportDialogRef != null && reportDialogRef.get() != null) {
            reportDialogRef.get().dismiss();
        }
    }
}
