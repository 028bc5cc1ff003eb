/*
 * Base for tasks that make sure a zipped resource is unpacked into its install directory, taking
 * the zip from the app's assets or from a remote URL. execute first asks whether the install
 * directory is valid and reports success at once if it is. Otherwise it copies the asset zip on a
 * worker thread or starts a download. One shared listener then unzips into the cache, lets the
 * subclass install the files, and reports through notifyResult. Subclasses supply needsDownload,
 * getResourceDir and notifyResult. The static waiting set is shared by every instance.
 */
package com.talvetra.honeyapp.assets;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.foundation.download.DownloadListenerAdapter;
import com.talvetra.honeyapp.foundation.download.DownloadManager2;
import com.talvetra.honeyapp.foundation.download.DownloadState;
import com.talvetra.honeyapp.foundation.download.DownloadTask;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.foundation.util.UrlHashUtils;
import com.talvetra.honeyapp.media.filter.CopyAssetsToApp;
import com.talvetra.mdlog.MDLog;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class ZipResourceTask {

    protected static final String TAG = "ZipResourceTask";

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = -1;
    /**
     * Zips and unpacked directories are named by a hash of the URL or asset path, so tasks with
     * the same key use the same cache files.
     */
    protected static final File cacheDir = StorageDirs.getCacheDir();
    protected TaggedLogger weakHandler = new TaggedLogger(this);
    /** Listeners waiting on a download that another task started; a download holds its listeners only weakly. */
    private static final Set<DownloadListenerAdapter> waiting = Collections.synchronizedSet(new HashSet<DownloadListenerAdapter>());

    protected boolean remote = false;
    protected String remoteUrl;
    protected String assetsPath;
    /**
     * Sets only one of remoteUrl and assetsPath, chosen by remote, and the other stays null;
     * getZipFile and getUnzipDir depend on this.
     */
    public ZipResourceTask(String zipPath, boolean remote) {
        this.remote = remote;
        if(remote) {
            remoteUrl = zipPath;
        } else {
            assetsPath = zipPath;
        }

        MDLog.i(TAG, "task init, url is " + remoteUrl + ", assets is " + assetsPath);
    }

    protected abstract boolean needsDownload();

    /**
     * The asset counterpart of needsDownload: it checks getResourceDir(false) and deletes the
     * directory if it is invalid, so the copy starts from nothing.
     */
    protected boolean needsAssetsCopy() {
        File dir = new File(getResourceDir(false));
        boolean isFileValidate = com.talvetra.honeyapp.foundation.util.FileUtils.isDirSizeValid(dir);

        if(!isFileValidate) {
            FileUtils.deleteFile(dir);
        }
        return !isFileValidate;
    }

    public void execute() {
        // One listener serves both the asset copy and the download, so its callbacks run on
        // whatever thread that source reports from.
        final DownloadListenerAdapter resourceListener = new DownloadListenerAdapter() {

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                try {
                    // Unzipping comes before install; if either step throws, onFail runs and
                    // success is never reported.
                    unzipFile(file, remote);
                    unzipResource();
                } catch (Exception e) {
                    onFail(e.getMessage());
                    return;
                }
                notifyResult(RESULT_SUCCESS);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                // A cancel is treated as a failure, so the same cleanup runs.
                onFail("cancel");
            }

            @Override
            public void onFail(String errMsg) {
                super.onFail(errMsg);
                // The subclass hears of the failure first, then the cache zip, the unpacked
                // directory and the install directory are all removed, so the next execute starts
                // over.
                notifyResult(RESULT_FAILURE);
                FileUtils.deleteFile(getZipFile(remote));
                FileUtils.deleteFile(getUnzipDir(remote));
                com.talvetra.honeyapp.foundation.util.FileUtils.deleteFileByPath(getResourceDir(remote));
            }
        };

        // An already valid install skips both copying and downloading, and success is reported
        // right away on the caller's thread.
        if(!remote) {
            if(needsAssetsCopy()) {
                copyAssets(resourceListener);
            } else {
                notifyResult(RESULT_SUCCESS);
            }
        } else if(needsDownload()) {
            downloadRemote(resourceListener);
        } else {
            notifyResult(RESULT_SUCCESS);
        }

    }

    /**
     * The default install copies the unpacked tree into getResourceDir; subclasses call this first
     * and then clean up the cache.
     */
    protected void unzipResource() throws Exception {
        FileUtils.copyDirectory(getUnzipDir(remote).getAbsolutePath(), getResourceDir(remote));
    }

    protected File unzipFile(File file, boolean remote) throws Exception {
        File unzipCurDir = getUnzipDir(remote);
        FileUtils.ZipUtils.unzip(file, unzipCurDir);
        return unzipCurDir;
    }

    /**
     * The same key always gives the same hash, so a URL's zip "<hash>.zip" and its unpacked
     * directory "<hash>" sit side by side in cacheDir.
     */
    protected File zipFileFor(String key) {
        return new File(cacheDir, UrlHashUtils.hash(key) + ".zip");
    }

    protected File unzipDirFor(String key) {
        return new File(cacheDir, UrlHashUtils.hash(key));
    }

    /**
     * The argument chooses remoteUrl or assetsPath as the key, so it should match the flag given
     * to the constructor.
     */
    public File getZipFile(boolean remote) {
        return remote ? zipFileFor(remoteUrl) : zipFileFor(assetsPath);
    }

    public File getUnzipDir(boolean remote) {
        return remote ? unzipDirFor(remoteUrl) : unzipDirFor(assetsPath);
    }

    protected abstract void notifyResult(int result);

    protected abstract String getResourceDir(boolean remote);

    protected void downloadRemote(final DownloadListenerAdapter listener) {
        final DownloadTask task = DownloadManager2.getInstance().findTask(remoteUrl);
        // skip when the same url is already being downloaded, and report that download's outcome
        // (the task that started it unzips and installs the files)
        if(task != null && task.getState() == DownloadState.DOWNLOADING) {
            // This listener only reports the result and does not unzip, because the task that
            // started the download installs the files.
            DownloadListenerAdapter outcome = new DownloadListenerAdapter() {
                @Override
                public void onSuccess(File file) {
                    waiting.remove(this);
                    notifyResult(RESULT_SUCCESS);
                }

                @Override
                public void onCancel() {
                    // Sending a cancel through onFail also removes this listener from waiting.
                    onFail("cancel");
                }

                @Override
                public void onFail(String errMsg) {
                    waiting.remove(this);
                    notifyResult(RESULT_FAILURE);
                }
            };
            // Holding the listener in the static set keeps it reachable until onSuccess or onFail
            // removes it.
            waiting.add(outcome);
            task.addListener(outcome);
            return;
        }

        MDLog.i(TAG, "start download " + remoteUrl);
        // The download target is getZipFile(true), the same path that unzipping and cleanup use
        // later.
        DownloadTask downloadTask = new DownloadTask(remoteUrl, remoteUrl, getZipFile(true));
        DownloadManager2.getInstance().start(downloadTask, listener);
    }

    protected void copyAssets(final DownloadListenerAdapter listener) {
        ThreadManager.getExecutor(ThreadManager.ExecutorType.INNER).execute(new Runnable() {
            @Override
            public void run() {
                File tf = getZipFile(false);
                // The old copy is removed first, so the exists check below reflects this copy and
                // not an earlier one.
                com.talvetra.honeyapp.foundation.util.FileUtils.deleteFile(tf);
                File file = CopyAssetsToApp.copyAssetsFileToSDcard(assetsPath,
                        getZipFile(false).toString());
                // With a null listener the zip is copied but the result is not reported.
                if(listener != null) {
                    if(file != null && file.exists()) {
                        listener.onSuccess(file);
                    } else {
                        listener.onFail("copy assets fail");
                    }
                }
            }
        });
    }
}
