/*
 * Waits for one DownloadManager download. When it completes, unregisters itself and launches the
 * package installer on the downloaded file; clicks on the download notification open the system
 * downloads list.
 */
package com.talvetra.honeyapp.foundation.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvetra.honeyapp.foundation.util.DownloadUtil;

/**
 * Registered by DownloadUtil for one app update download: when it completes, opens the installer
 * with the downloaded APK; a tap on the download notification opens the downloads list.
 */
public class ApkDownloadBroadcastReceiver extends BroadcastReceiver {
    /**
     * Id of the one download this receiver waits for; completion broadcasts for other ids are
     * ignored.
     */
    private final long downloadId;

    public ApkDownloadBroadcastReceiver(long downloadId) {
        this.downloadId = downloadId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                return;
            }
            // Unregisters only after the id matches, so the receiver keeps listening through other
            // downloads' completions and acts once for its own.
            context.unregisterReceiver(this);
            Uri fileUri = DownloadUtil.getDownloadedFileUri(context, downloadId);
            if (fileUri != null) {
                installApk(context, fileUri);
            }
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            Intent downloads = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            downloads.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(downloads);
        }
    }

    public static void installApk(Context context, Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a non-activity context; the read grant
        // lets the installer open a content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
