/*
 * Sends one upload of file parts plus form params, with progress reports, longer read and write
 * timeouts and a resend scheme limited by count and time. The constructor turns the settings map
 * into a cookie header plus gzip and User-Agent headers. post() or get() then builds a fresh
 * RequestCall each time and stores it in call. Progress goes to Callback.onProgress, a success
 * hands on the raw okhttp3.Response, and failures go to retry(), which resends through the same
 * method until 4 resends or 20,000 ms are used up and then reports a code. cancel() cancels the
 * current call directly on the calling thread.
 */
package com.talvetra.honeyapp.api.request;

import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.molive.account.UserManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Okhttp请求封装
 */

public class UploadRequest {
    private TaggedLogger logger = new TaggedLogger(getClass().getSimpleName());
    /**
     * GET type codes start at 0x1000 and POST codes at 0x2000. retry() resends by POST for any
     * value above TYPE_POST_NORMAL, and when it gives up it reports the low 12 bits, e.g.
     * TYPE_POST_RESPONSE_FAILED 0x2003 gives 3.
     */
    public final int TYPE_GET_NORMAL = 0x1000;
    public final int TYPE_GET_RETRY = TYPE_GET_NORMAL + 1;
    public final int TYPE_GET_FAILED = TYPE_GET_NORMAL + 2;
    public final int TYPE_GET_RESPONSE_FAILED = TYPE_GET_NORMAL + 3;

    public final int TYPE_POST_NORMAL = 0x2000;
    public final int TYPE_POST_RETRY = TYPE_POST_NORMAL + 1;
    public final int TYPE_POST_FAILED = TYPE_POST_NORMAL + 2;
    public final int TYPE_POST_RESPONSE_FAILED = TYPE_POST_NORMAL + 3;

    private final String KEY_USER_AGENT = "User-Agent";
    private final String KEY_CONTENT_ENCODING = "Content-Encoding";
    private final String VALUE_GZIP = "gzip";
    //超时
    private final int DEFAULT_CONNECT_TIMEOUT = 5 * 1000;
    /**
     * Reads and writes may each take up to 120,000 ms before the call times out, against 5,000 ms
     * to connect.
     */
    private final int DEFAULT_READ_TIMEOUT = 120 * 1000;
    private final int DEFAULT_WRITE_TIMEOUT = 120 * 1000;

    //重试
    private final int RETRY_WINDOW_MS = 20 * 1000 * 1;
    /**
     * With retryCount set to 0 in the constructor, up to 4 resends can follow the first attempt,
     * all within RETRY_WINDOW_MS of startTimeMillis.
     */
    private final int MAX_RETRY_COUNT = 4;

    private final long MIN_GZIP_SIZE = 100 * 1024;

    public static final String KEY_CODE = "CODE";
    public static final String KEY_ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String KEY_SESSIONID = "SESSIONID";
    public static final String KEY_TMPID = "tmpid";

    public static final String KEY_TMPID_ALT = "tmpid";
    public static final String KEY_TMPID_ALT2 = "tmpid";
    public static final String KEY_ACCESS_TOKEN_CAMEL = "accessToken";

    public static final String KEY_ACCESS_TOKEN_CAMEL_ALT = "accessToken";
    public static final String KEY_ACCESS_TOKEN_UPPER_ALT = "ACCESS_TOKEN";
    public static final String KEY_HID = "hid";

    public static final String KEY_COOKIE = "cookie";
    public static final String COOKIE_SEPARATOR = ";";

    public static final int ERROR_EMPTY_URL = 1;
    public static final int ERROR_NO_NETWORK = 2;
    public static final int ERROR_REQUEST_FAILED = 3;


    private String url = "";
    private Callback callback;
    /**
     * Set by the first post() or get() and kept across resends, so the retry window counts from
     * the first attempt.
     */
    private long startTimeMillis = -1;
    private int connectTimeout;

    private int writeTimeout;

    private int readTimeout;
    /**
     * The constructor overwrites this with 0 before any request runs.
     */
    private int retryCount = -1;
    private Map<String, String> params = null;
    private FileParam[] files = null;
    private Map<String, String> settings = null;
    private Map<String, String> headers;

    /**
     * Every post() or get() replaces this, and cancel() acts on whichever call was stored last.
     */
    private com.zhy.http.okhttp.request.RequestCall call = null;

    /**
     * onProgress receives the library's progress value, onResponse the unparsed okhttp3.Response,
     * and onError an ERROR_ code or the low bits of a retry type.
     */
    public interface Callback {
        void onProgress(float progress);
        void onError(int errorCode);
        void onResponse(okhttp3.Response response);
    }

    /**
     * The constructor without settings passes null for them, so the cookie gets no pairs and only
     * the gzip and User-Agent headers are set.
     */
    public UploadRequest(Callback callback, String url, Map<String, String> params, @android.support.annotation.NonNull FileParam[] files) {
        this(callback, url, params, files, null);
    }

    public UploadRequest(Callback callback, String url, Map<String, String> params, @android.support.annotation.NonNull FileParam[] files, Map<String, String> settings) {
        // The user id is appended as an fr query parameter, e.g. /up with user id 7 becomes
        // /up?fr=7.
        this.url = url+"?fr="+ UserManager.getInstance().getUserId();
        connectTimeout = DEFAULT_CONNECT_TIMEOUT;
        readTimeout = DEFAULT_READ_TIMEOUT;
        writeTimeout = DEFAULT_WRITE_TIMEOUT;
        retryCount = 0;
        startTimeMillis = -1;

        this.callback = callback;
        this.params = params;
        this.files = files;
        this.settings = settings;

        headers = new HashMap<>();
        // Pairs are joined by semicolons with no trailing separator, and CODE takes precedence
        // over ACCESS_TOKEN through the else-if. For example, settings {ACCESS_TOKEN: t, hid: h}
        // give "ACCESS_TOKEN=t;hid=h".
        String cookie = "";
        if (settings != null && settings.containsKey(KEY_CODE)) {
            if (!TextUtils.isEmpty(cookie)) {
                cookie += COOKIE_SEPARATOR;
            }
            cookie += KEY_CODE + "=" + settings.get(KEY_CODE);
        } else if (settings != null && settings.containsKey(KEY_ACCESS_TOKEN)) {
            if (!TextUtils.isEmpty(cookie)) {
                cookie += COOKIE_SEPARATOR;
            }
            cookie += KEY_ACCESS_TOKEN + "=" + settings.get(KEY_ACCESS_TOKEN);
        }

        if (settings != null && settings.containsKey(KEY_HID)) {
            if (!TextUtils.isEmpty(cookie)) {
                cookie += COOKIE_SEPARATOR;
            }
            cookie += KEY_HID + "=" + settings.get(KEY_HID);
        }

        if (settings != null && settings.containsKey(KEY_SESSIONID)) {
            if (!TextUtils.isEmpty(cookie)) {
                cookie += COOKIE_SEPARATOR;
            }
            cookie += KEY_SESSIONID + "=" + settings.get(KEY_SESSIONID);
        }

        if (settings != null && settings.containsKey(KEY_TMPID)) {
            if (!TextUtils.isEmpty(cookie)) {
                cookie += COOKIE_SEPARATOR;
            }
            cookie += KEY_TMPID + "=" + settings.get(KEY_TMPID);
        }

        // The guarded checks from here on add a pair only when its name is not already in the
        // cookie text.
        if (settings != null && settings.containsKey(KEY_TMPID_ALT) && cookie != null && !cookie.contains(KEY_TMPID_ALT)) {
            if (!TextUtils.isEmpty(cookie)) {
                cookie += COOKIE_SEPARATOR;
            }
            cookie += KEY_TMPID_ALT + "=" + settings.get(KEY_TMPID_ALT);
        }

        if (settings != null && settings.containsKey(KEY_TMPID_ALT2) && cookie != null && !cookie.contains(KEY_TMPID_ALT2)) {
            if (!TextUtils.isEmpty(cookie)) {
                cookie += COOKIE_SEPARATOR;
            }
            cookie += KEY_TMPID_ALT2 + "=" + settings.get(KEY_TMPID_ALT2);
        }

        if (settings != null && settings.containsKey(KEY_ACCESS_TOKEN_CAMEL)) {
            if (!TextUtils.isEmpty(cookie)) {
                cookie += COOKIE_SEPARATOR;
            }
            cookie += KEY_ACCESS_TOKEN_CAMEL + "=" + settings.get(KEY_ACCESS_TOKEN_CAMEL);
        }

        if (settings != null && settings.containsKey(KEY_ACCESS_TOKEN_CAMEL_ALT) && cookie != null && !cookie.contains(KEY_ACCESS_TOKEN_CAMEL_ALT)) {
            if (!TextUtils.isEmpty(cookie)) {
                cookie += COOKIE_SEPARATOR;
            }
            cookie += KEY_ACCESS_TOKEN_CAMEL_ALT + "=" + settings.get(KEY_ACCESS_TOKEN_CAMEL_ALT);
        }

        // This adds ACCESS_TOKEN only when the CODE branch took precedence above. Otherwise the
        // name is already present and nothing more is added.
        if (settings != null && settings.containsKey(KEY_ACCESS_TOKEN_UPPER_ALT)  && cookie != null && !cookie.contains(KEY_ACCESS_TOKEN_UPPER_ALT)) {
            if (!TextUtils.isEmpty(cookie)) {
                cookie += COOKIE_SEPARATOR;
            }
            cookie += KEY_ACCESS_TOKEN + "=" + settings.get(KEY_ACCESS_TOKEN);
        }

        // No cookie header is sent when no pair was added. Unlike HttpRequester, no device id or
        // Accept-Language header is set.
        if (!TextUtils.isEmpty(cookie)) {
            headers.put(KEY_COOKIE, cookie);
        }
        headers.put(KEY_CONTENT_ENCODING, VALUE_GZIP);
        if (AppManager.getInstance().isHoneyMode()) {
            headers.put(KEY_USER_AGENT, DeviceInfoUtil.getHoneyUserAgent());
        } else {
            headers.put(KEY_USER_AGENT, DeviceInfoUtil.getUserAgent());
        }

    }

    public synchronized void post() {
        // Only the first attempt records the start time, so resends share one window.
        if (startTimeMillis == -1) {
            startTimeMillis = System.currentTimeMillis();
        }

        if (TextUtils.isEmpty(url) && callback != null) {
            callback.onError(ERROR_EMPTY_URL);
        }

        com.zhy.http.okhttp.builder.PostFormBuilder postFormBuilder = com.zhy.http.okhttp.OkHttpUtils.post().headers(headers);

        // Each FileParam becomes a form file part, and the same files are sent again on every
        // resend.
        if (files != null) {
            for (FileParam file : files) {
                postFormBuilder.addFile(file.getName(), file.getFileName(), file.getFile());
            }
        }

        logger.info("post mUrl:" + url);

        call = postFormBuilder.url(url)
                .params(params)
                .build()
                .connTimeOut(connectTimeout)
                .readTimeOut(readTimeout)
                .writeTimeOut(writeTimeout);

        // The Callback<File> forwards progress. parseNetworkResponse returns null without reading
        // the body, and onResponse passes the Response object itself to the caller.
        call.execute(new com.zhy.http.okhttp.callback.Callback<File>() {
            @Override
            public void inProgress(float progress) {
                if (callback != null) callback.onProgress(progress);
            }

            public File parseNetworkResponse(okhttp3.Response response) throws Exception {
                return null;
            }

            @Override
            public void onError(okhttp3.Call call, Exception e) {
                // Here call is the okhttp3.Call parameter, not the field; a canceled call stops
                // with neither a retry nor a callback.
                if (call != null && call.isCanceled()) {
                    return;
                }
                try {
                    // When retries run out, the reported code is 2, from 0x2002.
                    retry(TYPE_POST_FAILED);
                } catch (Exception ex) {
                    if (callback != null) {
                        callback.onError(ERROR_NO_NETWORK);
                    }
                }
            }

            @Override
            public void onError(okhttp3.Response response, okhttp3.Call call, Exception e) {
                try {
                    // When retries run out, the reported code is 3, from 0x2003.
                    retry(TYPE_POST_RESPONSE_FAILED);
                } catch (Exception ex) {
                    if (callback != null) {
                        callback.onError(ERROR_REQUEST_FAILED);
                    }
                }
            }

            public void onResponse(okhttp3.Response response, File file) {
                if (callback != null) callback.onResponse(response);
            }
        });
    }

    /**
     * Cancels on the caller's thread. If the failure then arrives through onError(Call,
     * Exception), the isCanceled check there returns before retry().
     */
    public synchronized void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    public synchronized void get() {
        if (startTimeMillis == -1) {
            startTimeMillis = System.currentTimeMillis();
        }

        if (TextUtils.isEmpty(url) && callback != null) {
            callback.onError(ERROR_EMPTY_URL);
        }

        // Same flow as post(), but as a GET built from the headers and params, with no file parts.
        com.zhy.http.okhttp.builder.GetBuilder getFormBuilder = com.zhy.http.okhttp.OkHttpUtils.get().headers(headers);

        call = getFormBuilder.url(url)
                .params(params)
                .build()
                .connTimeOut(connectTimeout)
                .readTimeOut(readTimeout)
                .writeTimeOut(writeTimeout);

        call.execute(new com.zhy.http.okhttp.callback.Callback<File>() {
            @Override
            public void inProgress(float progress) {
                if (callback != null) callback.onProgress(progress);
            }

            public File parseNetworkResponse(okhttp3.Response response) throws Exception {
                return null;
            }

            @Override
            public void onError(okhttp3.Call call, Exception e) {
                if (call != null && call.isCanceled()) {
                    return;
                }
                try {
                    // When retries run out, the reported code is 2, from 0x1002.
                    retry(TYPE_GET_FAILED);
                } catch (Exception ex) {
                    if (callback != null) {
                        callback.onError(ERROR_NO_NETWORK);
                    }
                }
            }

            @Override
            public void onError(okhttp3.Response response, okhttp3.Call call, Exception e) {
                try {
                    // When retries run out, the reported code is 3, from 0x1003.
                    retry(TYPE_GET_RESPONSE_FAILED);
                } catch (Exception ex) {
                    if (callback != null) {
                        callback.onError(ERROR_REQUEST_FAILED);
                    }
                }
            }

            public void onResponse(okhttp3.Response response, File file) {
                if (callback != null) callback.onResponse(response);
            }
        });
    }

    /**
     * Resends only while retryCount is under 4 and at most 20,000 ms have passed since the first
     * attempt. A failed network check reports 2 without using up an attempt.
     */
    private void retry(int type) throws Exception {
        if (retryCount < MAX_RETRY_COUNT && System.currentTimeMillis() - startTimeMillis <= RETRY_WINDOW_MS) {
            if (!DeviceInfoUtil.isNetworkAvailable()) {
                callback.onError(ERROR_NO_NETWORK);
                return;
            }
            retryCount++;

            // POST codes are above 0x2000 and GET codes below it, so this comparison picks the
            // method used to resend.
            if (type > TYPE_POST_NORMAL) {
                post();
            } else {
                get();
            }
        } else {
            // Out of attempts or time, the low 12 bits become the code, e.g. TYPE_GET_FAILED
            // 0x1002 gives 2.
            callback.onError(type & 0x0FFF);
        }
    }
}
