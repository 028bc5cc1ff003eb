/*
 * Keeps downloaded zip archives and their unpacked directories in one cache directory, named by a
 * hash of the url. fetch hands back a ready directory right away, unzips an archive that has no
 * directory yet on a background executor, or else downloads and unzips it. A pending set tracks
 * downloads started here so that isDownloading can report them. Nothing is ever deleted from the
 * cache.
 */
package com.talvetra.honeyapp.foundation.util;

import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.foundation.download.DownloadListenerAdapter;
import com.talvetra.honeyapp.foundation.download.DownloadManager2;
import com.talvetra.honeyapp.foundation.download.DownloadState;
import com.talvetra.honeyapp.foundation.download.DownloadTask;
import com.talvetra.honeyapp.statistic.event.EventReporter;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

/**
 * zip文件缓存，不会自动清理
 */
public class ZipCache {
    File cacheDir;
    /**
     * Holds urls from the moment download starts until one of its success, cancel or failure
     * callbacks runs.
     */
    HashSet<String> pending = new HashSet<>();
    TaggedLogger errorGuard = new TaggedLogger(this);

    public ZipCache(File cacheDir) {
        this.cacheDir = cacheDir;
        // The .nomedia marker keeps media scanners out of this directory; if the directory does
        // not exist, creating the marker fails and the error is only logged.
        File nomedia = new File(cacheDir, ".nomedia");
        if (!nomedia.exists()) try {
            nomedia.createNewFile();
        } catch (IOException e) {
            errorGuard.error(e);
        }
    }

    public boolean isCached(String hashed) {
        File zipFile = zipFileFor(hashed);
        return zipFile.exists();
    }

    /**
     * Counts as unpacked only when both the archive and its directory exist and
     * FileUtils.isDirSizeValid accepts the directory; any exception counts as not unpacked.
     */
    private boolean isUnpacked(String hashed) {
        try {
            File zipFile = zipFileFor(hashed);
            File zipUnpacked = cacheDirFor(hashed);
            if (!zipFile.exists() || !zipUnpacked.exists())
                return false;
            else
                return FileUtils.isDirSizeValid(zipUnpacked);
        } catch (Exception e) {
            // Nothing
        }
        return false;
    }

    public boolean fetch(String hashed, ZipCacheListener listener) {
        // Input that is empty or does not end in ".zip" is rejected at once, and the listener
        // still receives the directory path derived from it.
        if (TextUtils.isEmpty(hashed) || !hashed.endsWith(".zip")) {
            if (listener != null) {
                listener.onFailed(hashed, cacheDirFor(hashed));
            }
            return false;
        }

        // Already unpacked means onReady runs synchronously on the caller's thread.
        if (isUnpacked(hashed)) {
            if (listener != null) {
                listener.onReady(hashed, cacheDirFor(hashed));
            }
            return true;
        }

        File zipFile = zipFileFor(hashed);
        File zipUnpacked = cacheDirFor(hashed);
        // Only an archive with no directory at all is unzipped in place; if a directory exists but
        // failed the unpacked check, the code falls through to a fresh download.
        if (zipFile.exists() && !zipUnpacked.exists()) {
            ThreadManager.getExecutor(ThreadManager.ExecutorType.RIGHT_NOW).execute(() -> {
                try {
                    unzipTo(zipFile, hashed);
                    if (listener != null) {
                        listener.onReady(hashed, cacheDirFor(hashed));
                    }
                } catch (Exception e) {
                    errorGuard.error(e);
                    if (listener != null) {
                        listener.onFailed(hashed, cacheDirFor(hashed));
                    }
                }
            });
        } else {
            download(hashed, listener);
        }
        // true means the result is ready or work has started, not that it succeeded.
        return true;
    }

    public boolean isDownloading(String hashed) {
        DownloadTask task = DownloadManager2.getInstance().findTask(hashed);
        // && binds tighter than ||, so this reads as a task that is downloading, or a url still in
        // the pending set.
        return task != null && task.getState() == DownloadState.DOWNLOADING || pending.contains(hashed);
    }

    private void unzipTo(File zipFile, String hashed) throws Exception {
        FileUtils.ZipUtils.unzip(zipFile.getAbsolutePath(), cacheDirFor(hashed) + "");
    }

    /**
     * The url serves as both the task key and the task url, and the archive is written to
     * zipFileFor(url).
     */
    public void download(String url, ZipCacheListener listener) {
        DownloadTask task = DownloadManager2.getInstance().findTask(url);
        // A second call for a url that is already downloading returns without registering its
        // listener, so only the first caller is told the result.
        if (task != null && task.getState() == DownloadState.DOWNLOADING) {
            return;
        }
        task = new DownloadTask(url, url, zipFileFor(url));
        pending.add(url);
        DownloadManager2.getInstance().start(task, new DownloadListenerAdapter() {
            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                if (file.exists()) {
                    try {
                        unzipTo(file, url);
                        if (listener != null) {
                            listener.onReady(url, cacheDirFor(url));
                        }
                    } catch (Exception e) {
                        errorGuard.error(e);
                        EventReporter.getInstance().reportException(e);
                        if (listener != null) {
                            listener.onFailed(url, file);
                        }
                    }
                } else if (listener != null) {
                    listener.onFailed(url, file);
                }
                // Each of the three callbacks clears the pending entry after notifying the
                // listener, so isDownloading stays true until that point.
                pending.remove(url);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                if (listener != null) {
                    listener.onStart(url, cacheDirFor(url));
                }
                pending.remove(url);
            }

            @Override
            public void onFail(String errmsg) {
                super.onFail(errmsg);
                if (listener != null) {
                    listener.onFailed(url, cacheDirFor(url));
                }
                pending.remove(url);
            }
        });
    }

    /**
     * The archive and its unpacked directory share one hash, with and without the ".zip" suffix,
     * so they sit side by side in the cache directory.
     */
    public File zipFileFor(String compurl) {
        return new File(cacheDir, UrlHashUtils.hash(compurl) + ".zip");
    }

    public File cacheDirFor(String compurl) {
        return new File(cacheDir, UrlHashUtils.hash(compurl));
    }

    public interface ZipCacheListener {
        void onReady(String url, File dir);

        void onStart(String url, File dir);

        void onFailed(String url, File dir);
    }
}
