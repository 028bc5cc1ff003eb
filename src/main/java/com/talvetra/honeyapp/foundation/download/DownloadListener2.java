/*
 * Callback contract a download task uses to report progress, success with its file, failure, or
 * cancellation.
 */
package com.talvetra.honeyapp.foundation.download;

import java.io.File;

public interface DownloadListener2 {

    void onProgress(float progress);

    void onSuccess(File file);

    void onFail(String errMsg);

    void onCancel();

}
