/*
 * Callbacks the download manager sends to each of its registered observers, each naming the task
 * the event belongs to.
 */
package com.talvetra.honeyapp.foundation.download;

import java.io.File;

public interface DownloadTaskListener {

    void onProgress(DownloadTask task, float progress);

    void onSuccess(DownloadTask task, File file);

    void onFail(DownloadTask task, String errMsg);

    void onCancel(DownloadTask task);

}
