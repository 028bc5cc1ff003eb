/*
 * Starts downloads through the system DownloadManager and, for APK files, passes finished files to
 * ApkDownloadBroadcastReceiver for installation. download first scans existing DownloadManager
 * entries for the same URL and reuses, reports or removes them. It then calls enqueueDownload,
 * which queues a new request saved under the public Downloads directory with a name from
 * getApkFileName. isApkDownloaded rebuilds that same path to test for the file, so the two must
 * stay in step. For the APK mime type, registerDownloadReceiver attaches a receiver bound to the
 * new download id.
 */
package com.talvetra.honeyapp.foundation.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.talvetra.framework.utils.Logger;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.foundation.receiver.ApkDownloadBroadcastReceiver;

import java.io.File;

public class DownloadUtil {
    private static Logger logger = new Logger("DownloadUtil");

    /**
     * 下载文件
     * @param context
     * @param downloadUrl http url
     * @param title 任务标题
     * @param mimetype resource mime type
     */
    @SuppressLint("NewApi")
    public static void download(Context context, String downloadUrl, String title, String mimetype) {
        // Trimming matters because the scan below compares this string for exact equality with
        // each entry's stored URI.
        downloadUrl = downloadUrl.trim();
        Uri uri = Uri.parse(downloadUrl);
        String scheme = uri.getScheme();
        // Only http, https and ftp URLs are handled; any other scheme returns without a toast or a
        // download.
        if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme) ||
                "ftp".equalsIgnoreCase(scheme)) {
            // 检查下载列表
            try {
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                // Statuses are bit flags, so OR-ing them asks for every entry except failed ones.
                query.setFilterByStatus(
                        DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING |
                                DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_SUCCESSFUL);
                Cursor cursor = dm.query(query);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        logger.debug((Object)("download status : " + status));
                        final String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                        final Uri fileUri = dm.getUriForDownloadedFile(id);
                        if(fileUri != null) {//uri null 则文件已经删除
                            logger.info((Object) ("dev----download 下载列表 " + downloadUrl + "   " + uriString));
                            // Matching is by exact, case-sensitive string equality with the URI
                            // the entry was queued with.
                            if (downloadUrl.equals(uriString)) {
                                // A successful entry is reused only if the hashed APK file is
                                // still in Downloads; it is then installed at once, and the cursor
                                // is closed before returning.
                                if (status == DownloadManager.STATUS_SUCCESSFUL && isApkDownloaded(downloadUrl)) {
                                    //apk skip
                                    cursor.close();
                                    ApkDownloadBroadcastReceiver.installApk(context, fileUri);
                                    return;
                                } else if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING) {
                                    MessageToaster.postMessage(DeviceInfoUtil.getStringRes(R.string.already_downloading));
                                    cursor.close();
                                    return;
                                } else if (status == DownloadManager.STATUS_PAUSED && !DeviceInfoUtil.isNetworkAvailable()) {//网络不可用情况下，下载不在执行，状态为DownloadManager.STATUS_PAUSED
                                    MessageToaster.postMessage(DeviceInfoUtil.getStringRes(R.string.download_waiting));
                                    cursor.close();
                                    return;
                                } else {//下载失败，重新下载
                                    logger.info((Object) ("dev----download not running or finished " + downloadUrl));
                                    // Reached for a successful entry whose APK file is gone, or
                                    // for a paused one while the network is up; the old entry is
                                    // dropped and the scan goes on, so a fresh download is queued
                                    // below.
                                    dm.remove(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
                                }
                            }
                        }
                    }
                    cursor.close();
                }
            } catch (Exception ex) {
                // Failures while scanning are only printed, and the code still falls through to
                // queue a new download.
                ex.printStackTrace();
            }
            try {
                boolean success = enqueueDownload(context, downloadUrl, title, mimetype);
                if (success) {
                    MessageToaster.postMessage(DeviceInfoUtil.getStringRes(R.string.downloading));
                }
            } catch (Exception ex) {
                // If queuing throws, the URL is handed to any app that can view it;
                // FLAG_ACTIVITY_NEW_TASK is needed because the context need not be an activity.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getDownloadDirectory() {
        // Returns the standard directory name, not an absolute path; callers join it to a storage
        // root.
        return Environment.DIRECTORY_DOWNLOADS;
    }

    //src uri to download file name
    public static String getApkFileName(String srcUri){
        // enqueueDownload and isApkDownloaded both call this, so they agree on the file name used
        // for a given URL.
        return StringUtils.hash(srcUri) + ".apk";
    }

    /**
     * file exists
     * @param srcUri 下载源uri
     * @return
     */
    public static boolean isApkDownloaded(String srcUri){
        // Builds the same path that setDestinationInExternalPublicDir targets in enqueueDownload:
        // the external storage root, then Downloads, then the hashed name.
        String fp = Environment.getExternalStorageDirectory() + File.separator + DownloadUtil.getDownloadDirectory() +
                File.separator + DownloadUtil.getApkFileName(srcUri);
        File file = new File(fp);
        return file.exists();
    }

    /**
     * Enqueue a new download.
     */
    private static boolean enqueueDownload(Context activity, String downloadUrl, String title, String mimetype) {
        DownloadManager dm = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request req = new DownloadManager.Request(uri);
        // An empty title falls back to the URL's last path segment, e.g. "app.apk" for a URL
        // ending in /files/app.apk.
        req.setTitle(StringUtils.isEmpty(title) ? uri.getLastPathSegment() : title);
        // API level 11 and later take the visibility setting, which shows the notification while
        // running and after completion; older levels use the earlier boolean call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {
            req.setShowRunningNotification(true);
        }
        logger.info((Object) ("dev----startDwonload name:" + (StringUtils.hash(downloadUrl) + ".apk")));
        logger.info((Object) ("dev----startDwonload path:" + StorageDirs.getApksDir().getAbsolutePath()));
        logger.info((Object) ("dev----startDwonload minitype:" + mimetype));
        // Every download, whatever its mimetype, is saved with the .apk suffix from
        // getApkFileName.
        req.setDestinationInExternalPublicDir(
                getDownloadDirectory(),
                getApkFileName(downloadUrl)
        );
        req.setMimeType(mimetype);
        req.setVisibleInDownloadsUi(true);
        // enqueue returns the download id, which the receiver later uses to recognise this
        // download's broadcasts.
        long ref = dm.enqueue(req);
        if("application/vnd.android.package-archive".equalsIgnoreCase(mimetype)) {//apk下载完成以后需要主动安装
            registerDownloadReceiver(activity, ref);//动态注册广播接受器
        }
        // Always true once enqueue returns; any failure reaches download as an exception and
        // triggers its fallback.
        return true;
    }

    /**
     * 注册下载结果接受器
     */
    private static void registerDownloadReceiver(Context context, long ref){
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // Each call registers a new receiver instance that holds one download id, on the context
        // passed in.
        context.registerReceiver(new ApkDownloadBroadcastReceiver(ref), filter);
    }

    /**
     * 获取下载文件的URI
     */
    public static Uri getDownloadedFileUri(Context context, long ref){
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Yields null when DownloadManager has no downloaded file for this id.
        Uri uri = dm.getUriForDownloadedFile(ref);
        return uri;
    }
}
