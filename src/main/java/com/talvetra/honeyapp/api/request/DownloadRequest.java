/*
 * Starts file downloads and keeps each running RequestCall in a static map keyed by URL, so
 * cancelAll() can stop them together. download() builds a GET with the CONNECT_TIMEOUT and
 * READ_TIMEOUT constants visible through HttpHelper and registers it. It then runs the call with a
 * wrapper FileCallBack that writes to the caller's destination file, forwards progress and results
 * to the caller's FileCallback, and removes the URL from the map on every outcome. Every read or
 * write of the map is synchronized on the map itself.
 */
package com.talvetra.honeyapp.api.request;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadRequest extends HttpHelper {
    /**
     * Keyed by URL, so a second download of the same URL replaces the first entry, and cancelAll()
     * then reaches only the newer call.
     */
    private static final Map<String, com.zhy.http.okhttp.request.RequestCall> activeCalls = new HashMap<>();

    public static com.zhy.http.okhttp.request.RequestCall download(String url, FileCallback cb) {
        com.zhy.http.okhttp.request.RequestCall requestCall = com.zhy.http.okhttp.OkHttpUtils.get()
                .url(url).build()
                .connTimeOut(CONNECT_TIMEOUT)
                .readTimeOut(READ_TIMEOUT);

        // The call is registered before it starts, so a cancelAll() made as soon as download()
        // returns can already find it.
        synchronized (activeCalls) {
            activeCalls.put(url, requestCall);
        }

        // The destination is read from cb once, here; calling setDestFile() after this point does
        // not change where the download is written.
        requestCall.execute(new com.zhy.http.okhttp.callback.FileCallBack(cb.getDestFile()) {

            @Override
            public void inProgress(float progress) {
                cb.inProgress(progress);
            }

            @Override
            public void onError(okhttp3.Call call, Exception e) {
                cb.onError(call, e);

                synchronized (activeCalls) {
                    activeCalls.remove(url);
                }
            }

            @Override
            public void onError(okhttp3.Response response, okhttp3.Call call, Exception e) {
                cb.onError(response, call, e);

                synchronized (activeCalls) {
                    activeCalls.remove(url);
                }
            }

            @Override
            public void onResponse(okhttp3.Response response, File file) {
                cb.onResponse(response, file);

                synchronized (activeCalls) {
                    activeCalls.remove(url);
                }
            }
        });

        return requestCall;
    }

    /**
     * Cancels every registered call and then empties the map, so the removals the callbacks make
     * afterwards find nothing.
     */
    public static void cancelAll() {
        synchronized (activeCalls) {
            Iterator<Map.Entry<String, com.zhy.http.okhttp.request.RequestCall>> it = activeCalls.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, com.zhy.http.okhttp.request.RequestCall> entry = it.next();
                entry.getValue().cancel();
            }

            activeCalls.clear();
        }
    }

    /**
     * Keeps its own reference to the destination File, because download() needs it to build the
     * wrapper callback that does the writing.
     */
    public static abstract class FileCallback extends com.zhy.http.okhttp.callback.FileCallBack {

        private File destFile;

        public FileCallback(String destFileDir, String destFileName) {
            super(destFileDir, destFileName);
            destFile = new File(destFileDir, destFileName);
        }

        public FileCallback(File file) {
            super(file);
            destFile = file;
        }

        public File getDestFile() {
            return destFile;
        }

        public void setDestFile(File destFile) {
            this.destFile = destFile;
        }
    }
}
