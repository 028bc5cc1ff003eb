/*
 * Represents a single file download. startDownload issues the request through CallRequest with a
 * FileCallBack that writes to the target file. Each callback updates the task's state and forwards
 * the event to the listeners registered on the task. Once cancel sets the state to CANCEL, every
 * later callback from the request is dropped. A listener hears only the callbacks that arrive
 * after it was added.
 */
package com.talvetra.honeyapp.foundation.download;

import com.talvetra.honeyapp.api.request.CallRequest;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Call;
import okhttp3.Response;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class DownloadTask {

    String id;
    RequestCall call;
    String url;
    File file;
    boolean paused;
    /**
     * startDownload sets DOWNLOADING; the callbacks or cancel then move it to SUCCESS, FAIL or
     * CANCEL.
     */
    DownloadState state = DownloadState.NONE;
    /**
     * Last value reported by inProgress; no longer updated after cancellation.
     */
    float progress = 0;


    /**
     * Held weakly and keyed by hashCode, so the task does not keep listeners alive; a caller must
     * keep its own strong reference, or the listener may be collected and then silently skipped.
     */
    HashMap<Integer, WeakReference<DownloadListener2>> listeners = new HashMap<>();


    public DownloadTask(String id, String url, File file) {
        this.id = id;
        this.url = url;
        this.file = file;
    }

    /**
     * Builds the target as filePath/fileName and creates the directory, with any missing parents,
     * when it does not exist yet.
     */
    public DownloadTask(String id, String url, String filePath, String fileName) {
        this(id, url, new File(filePath, fileName));
        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
    }


    /**
     * Replaces any earlier call reference, so a later cancel reaches only the most recent request.
     */
    protected void startDownload() {
        state = DownloadState.DOWNLOADING;

        call = CallRequest.fetchCall(url, new FileCallBack(file) {
            @Override
            public void inProgress(float progress) {
                // cancel has already told listeners about the cancellation, so progress still
                // arriving from the cancelled request is ignored.
                if (state == DownloadState.CANCEL) return;
                DownloadTask.this.progress = progress;
                for (WeakReference<DownloadListener2> weakListener : listeners.values()) {
                    if (weakListener.get() != null) {
                        weakListener.get().onProgress(progress);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (state == DownloadState.CANCEL) return;
                // Both onError overloads give listeners the same fixed message; the exception
                // itself is not passed on.
                state = DownloadState.FAIL;
                for (WeakReference<DownloadListener2> weakListener : listeners.values()) {
                    if (weakListener.get() != null) {
                        weakListener.get().onFail("出现异常，下载失败");
                    }
                }
            }

            @Override
            public void onError(Response response, Call call, Exception e) {
                if (state == DownloadState.CANCEL) return;
                state = DownloadState.FAIL;
                for (WeakReference<DownloadListener2> weakListener : listeners.values()) {
                    if (weakListener.get() != null) {
                        weakListener.get().onFail("出现异常，下载失败");
                    }
                }
            }

            @Override
            public void onResponse(Response response, File obj) {
                if (state == DownloadState.CANCEL) return;
                // Listeners receive the File the callback delivers rather than the file field.
                state = DownloadState.SUCCESS;
                for (WeakReference<DownloadListener2> weakListener : listeners.values()) {
                    if (weakListener.get() != null) {
                        weakListener.get().onSuccess(obj);
                    }
                }
            }
        });
    }

    protected void cancel() {
        // Only a download that has not finished yet can be cancelled.
        if (call == null || call.getCall() == null) return;
        if (state == DownloadState.SUCCESS || state == DownloadState.FAIL) return;

        // The state changes before listeners run and before the request is stopped, so any
        // callback the request still delivers meets the CANCEL checks and is dropped.
        state = DownloadState.CANCEL;
        for (WeakReference<DownloadListener2> weakListener : listeners.values()) {
            if (weakListener.get() != null) {
                weakListener.get().onCancel();
            }
        }
        call.getCall().cancel();
    }


    public DownloadState getState() {
        return state;
    }

    public float getProgress() {
        return progress;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }


    /**
     * An equal hash code replaces the earlier entry; removeListener drops an entry by the same
     * key.
     */
    public void addListener(DownloadListener2 listener) {
        listeners.put(listener.hashCode(), new WeakReference<>(listener));
    }

    public void removeListener(DownloadListener2 weakListener) {
        listeners.remove(weakListener.hashCode());
    }
}
