package com.talvetra.honeyapp.api.upload;

import android.util.Pair;

/**
 * 上传回调
 */
public interface UploadListener {
    /**
     * Progress carries the model's uuid. The first call reports the offset the upload resumes
     * from.
     */
    void onStart();

    /**
     * @param stat pair.first 已上传大小
     *             pair.second 总大小
     */
    void onProgress(Pair<Long, Long> stat, String uuid);

    void onSuccess(UploadResult result);

    void onCancel();

    void onError();
}
