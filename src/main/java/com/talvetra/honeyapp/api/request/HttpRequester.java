/*
 * Wraps one form request to a fixed URL, built from a params map, optional file parts and a
 * settings map that becomes cookie and device headers. A caller builds the object, then calls
 * post() or get(); each one builds a fresh RequestCall from the same fields, stores it in call and
 * runs it asynchronously. Transport and response failures go to retry(), which resends through the
 * same method until the attempt count or time window runs out, and then reports a code through
 * ResponseCallback. cancel() stops the current call on an executor thread, and retry() does not
 * resend a call that was canceled.
 */
package com.talvetra.honeyapp.api.request;

import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.util.DeviceId;
import com.talvetra.molive.account.UserManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Okhttp请求封装，同时处理重复请求，限制执行时间等
 */

public class HttpRequester {
    private TaggedLogger logger = new TaggedLogger(getClass().getSimpleName());
    /**
     * GET type codes start at 0x1000 and POST codes at 0x2000. retry() resends by POST for any
     * value above TYPE_POST_NORMAL, and when it gives up it reports the low 12 bits as the error
     * code, e.g. TYPE_GET_FAILED 0x1002 becomes 2.
     */
    public final int TYPE_GET_NORMAL = 0x1000;
    public final int TYPE_GET_RETRY = TYPE_GET_NORMAL + 1;
    public final int TYPE_GET_FAILED = TYPE_GET_NORMAL + 2;
    public final int TYPE_GET_RESPONSE_FAILED = TYPE_GET_NORMAL + 3;
    public final int TYPE_GET_PARSE_FAILED = TYPE_GET_NORMAL + 4;

    public final int TYPE_POST_NORMAL = 0x2000;
    public final int TYPE_POST_RETRY = TYPE_POST_NORMAL + 1;
    public final int TYPE_POST_FAILED = TYPE_POST_NORMAL + 2;
    public final int TYPE_POST_SUCCESS = TYPE_POST_NORMAL + 3;
    public final int TYPE_POST_RESPONSE_ERROR = TYPE_POST_NORMAL + 4;

    private final String KEY_USER_AGENT = "User-Agent";
    private final String KEY_CONTENT_ENCODING = "Content-Encoding";
    private final String VALUE_GZIP = "gzip";
    //超时
    private final int DEFAULT_CONNECT_TIMEOUT = 5 * 1000;
    private final int DEFAULT_READ_TIMEOUT = 15 * 1000;
    private final int DEFAULT_WRITE_TIMEOUT = 15 * 1000;

    //重试
    private final int RETRY_WINDOW_MS = 20 * 1000 * 1;
    /**
     * The constructor sets retryCount to 0 and each resend adds one, so up to 4 resends follow the
     * first attempt, all within RETRY_WINDOW_MS (20,000 ms) of startTimeMillis.
     */
    private final int MAX_RETRY_COUNT = 4;

    private final long MIN_GZIP_SIZE = 100 * 1024;

    /**
     * Names looked up in the settings map and written into the cookie header as NAME=value pairs.
     */
    public static final String KEY_CODE = "CODE";
    public static final String KEY_ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String KEY_SESSIONID = "SESSIONID";
    public static final String KEY_ACCEPT_LANGUAGE = "Accept-Language";

    public static final String KEY_TMPID = "tmpid";
    public static final String KEY_TMPID_ALT = "tmpid";
    public static final String KEY_TMPID_ALT2 = "tmpid";
    public static final String KEY_ACCESS_TOKEN_CAMEL = "accessToken";
    public static final String KEY_ACCESS_TOKEN_CAMEL_ALT = "accessToken";
    public static final String KEY_ACCESS_TOKEN_UPPER_ALT = "ACCESS_TOKEN";

    public static final String KEY_DEVICE_UUID = "UUID-DEVICE";

    public static final String KEY_HID = "hid";

    public static final String KEY_COOKIE = "cookie";
    public static final String COOKIE_SEPARATOR = ";";

    /**
     * Codes passed to ResponseCallback.onError without a retry; when retries run out, the code
     * comes from a type's low bits instead, which yields values in the same range, such as 2 or 4.
     */
    public static final int ERROR_EMPTY_URL = 1;
    public static final int ERROR_NO_NETWORK = 2;
    public static final int ERROR_REQUEST_FAILED = 3;

    public static final int RETRY_LIMIT_ALT = 4;

    private String url = "";
    private ResponseCallback callback;
    /**
     * Set by the first post(), get() or execute() and never reset, so the retry window counts from
     * the first attempt, not from each resend.
     */
    private long startTimeMillis = -1;
    private int connectTimeout;

    private int writeTimeout;

    private int readTimeout;
    private int retryCount;
    private Map<String, String> params = null;
    private FileParam[] files = null;
    private Map<String, String> settings = null;
    private Map<String, String> headers;

    /**
     * Package-private so CancelTask can reach it. Each post(), get() or execute() replaces it, so
     * it holds the most recent attempt.
     */
    com.zhy.http.okhttp.request.RequestCall call = null;

    /**
     * onResponse receives the body as a String; onError receives an ERROR_ code or the low bits of
     * a retry type code.
     */
    public interface ResponseCallback {
        void onResponse(String response);

        void onError(int errorCode);
    }

    /**
     * The shorter constructors pass null for whichever of params, files and settings they leave
     * out.
     */
    public HttpRequester(ResponseCallback callback, String url) {
        this(callback, url, null, null, null);
    }

    public HttpRequester(ResponseCallback callback, String url, Map<String, String> params) {
        this(callback, url, params, null, null);
    }

    public HttpRequester(ResponseCallback callback, String url, Map<String, String> params, FileParam[] files) {
        this(callback, url, params, files, null);
    }


    /**
     * 添加自签名
     */
    public static void addCertificates(InputStream... certificates) {
        // Any failure while installing the certificates is only printed, so the caller gets no
        // signal that it failed.
        try {
            com.zhy.http.okhttp.OkHttpUtils.getInstance().setCertificates(certificates);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HttpRequester(ResponseCallback callback, String url, Map<String, String> params, FileParam[] files, Map<String, String> settings) {
        // The user id is appended as an fr query parameter, e.g. /api/x with user id 7 becomes
        // /api/x?fr=7.
        this.url = url+"?fr="+UserManager.getInstance().getUserId();
        logger.debug("HttpRequester_url:"+this.url);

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
        // The cookie is built from NAME=value pairs joined by semicolons. CODE takes precedence
        // over ACCESS_TOKEN, because ACCESS_TOKEN is checked only in the else branch.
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

        // The guarded checks from here on add a pair only when its name does not already appear
        // anywhere in the cookie text.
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

        // When CODE was present and the else-if above skipped ACCESS_TOKEN, this still adds
        // ACCESS_TOKEN=value if settings hold it. After the ACCESS_TOKEN branch has run, the name
        // is already present and nothing more is added.
        if (settings != null && settings.containsKey(KEY_ACCESS_TOKEN_UPPER_ALT)  && cookie != null && !cookie.contains(KEY_ACCESS_TOKEN_UPPER_ALT)) {
            if (!TextUtils.isEmpty(cookie)) {
                cookie += COOKIE_SEPARATOR;
            }
            cookie += KEY_ACCESS_TOKEN + "=" + settings.get(KEY_ACCESS_TOKEN);
        }

        // A trailing separator closes a non-empty cookie, e.g. settings {CODE: a, SESSIONID: s}
        // give "CODE=a;SESSIONID=s;". With no matching settings the cookie stays empty and no
        // cookie header is sent.
        if (!TextUtils.isEmpty(cookie)) {
            cookie += COOKIE_SEPARATOR;
        }

        if (!TextUtils.isEmpty(cookie)) {
            headers.put(KEY_COOKIE, cookie);
        }
        // These headers are set on every request, whatever the settings: the device id, a language
        // tag, gzip content encoding and a User-Agent.
        headers.put(KEY_DEVICE_UUID, DeviceId.getDeviceId());
        // A language code of zh, in any letter case, gets -CN appended. Any other code is joined
        // to the device country, e.g. en and US give en-US.
        if (!TextUtils.isEmpty(DeviceInfoUtil.getLanguageCode()) && TextUtils.equals(DeviceInfoUtil.getLanguageCode().toLowerCase(), "zh")) {
            headers.put(KEY_ACCEPT_LANGUAGE, DeviceInfoUtil.getLanguageCode() + "-CN");
        } else {
            headers.put(KEY_ACCEPT_LANGUAGE, DeviceInfoUtil.getLanguageCode() + "-" + DeviceInfoUtil.getCountryCode());
        }
        headers.put(KEY_CONTENT_ENCODING, VALUE_GZIP);
        if (AppManager.getInstance().isHoneyMode()) {
            headers.put(KEY_USER_AGENT, DeviceInfoUtil.getHoneyUserAgent());
        } else {
            headers.put(KEY_USER_AGENT, DeviceInfoUtil.getUserAgent());
        }
    }

    public synchronized void post() {
        // Only the first attempt records the start time; resends from retry() keep it, so they
        // share one 20-second window.
        if (startTimeMillis == -1) {
            startTimeMillis = System.currentTimeMillis();
        }

        if (TextUtils.isEmpty(url) && callback != null) {
            callback.onError(ERROR_EMPTY_URL);
        }

        // Each attempt builds a new form request from the stored headers, files and params, so a
        // resend repeats the same request.
        com.zhy.http.okhttp.builder.PostFormBuilder postFormBuilder = com.zhy.http.okhttp.OkHttpUtils.post().headers(headers);

        // Each FileParam becomes one file part named by getName(), with getFileName() as the file
        // name sent for it.
        if (files != null) {
            for (FileParam file : files) {
                postFormBuilder.addFile(file.getName(), file.getFileName(), file.getFile());
            }
        }

        logger.info("post mUrl:" + url);

        // The result is stored in the field before it runs, so cancel() and retry() act on this
        // attempt.
        call = postFormBuilder.url(url)
                .params(params)
                .build()
                .connTimeOut(connectTimeout)
                .readTimeOut(readTimeout)
                .writeTimeOut(writeTimeout);

        call.execute(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e) {
                // Transport failure: retry as a POST. When retries run out, the reported code is
                // 2, from TYPE_POST_FAILED 0x2002. onError(2) here covers only an exception thrown
                // from retry() itself.
                try {
                    retry(TYPE_POST_FAILED);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (callback != null) {
                        callback.onError(ERROR_NO_NETWORK);
                    }
                }
            }

            @Override
            public void onError(okhttp3.Response response, okhttp3.Call call, Exception e) {
                try {
                    // Both branches retry. They differ only in the code reported after retries run
                    // out: 4 for a nonzero response code and 3 otherwise.
                    if (response.code() != 0) {
                        retry(TYPE_POST_RESPONSE_ERROR);
                    }else{
                        retry(TYPE_POST_SUCCESS);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (callback != null) {
                        callback.onError(ERROR_REQUEST_FAILED);
                    }
                }
            }

            @Override
            public void onResponse(okhttp3.Response response, String obj) {
                // The retry count and start time are not reset on success, so a later post() on
                // the same object starts with the attempts and time already used.
                if (callback != null) callback.onResponse(obj);
            }
        });
    }

    /**
     * Blocking variant with no callback and no retry: whatever call.execute() returns or throws reaches
     * the caller. It still starts the retry window that later post() or get() calls share.
     */
    public synchronized okhttp3.Response execute() throws IOException {
        if (startTimeMillis == -1) {
            startTimeMillis = System.currentTimeMillis();
        }

        if (TextUtils.isEmpty(url) && callback != null) {
            callback.onError(ERROR_EMPTY_URL);
        }

        com.zhy.http.okhttp.builder.PostFormBuilder postFormBuilder = com.zhy.http.okhttp.OkHttpUtils.post().headers(headers);

        if (files != null) {
            for (FileParam file : files) {
                postFormBuilder.addFile(file.getName(), file.getFileName(), file.getFile());
            }
        }

        // Stored in the field like the asynchronous calls, so cancel() can reach this blocking
        // request too.
        call = postFormBuilder.url(url)
                .params(params)
                .build()
                .connTimeOut(connectTimeout)
                .readTimeOut(readTimeout)
                .writeTimeOut(writeTimeout);

        return call.execute();
    }

    /**
     * Does nothing before the first request. The cancel runs on an executor thread and reads call
     * only when it runs, so it hits whatever attempt is current at that moment.
     */
    public synchronized void cancel() {
        if (call != null) {
            ThreadManager.getExecutor(ThreadManager.ExecutorType.RIGHT_NOW).execute(CancelTask.create(this));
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

        call.execute(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e) {
                try {
                    // When retries run out, this path reports 2 (0x1002) and the response-failure
                    // path below reports 3 (0x1003).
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
                    retry(TYPE_GET_RESPONSE_FAILED);
                } catch (Exception ex) {
                    if (callback != null) {
                        callback.onError(ERROR_REQUEST_FAILED);
                    }
                }
            }

            @Override
            public void onResponse(okhttp3.Response response, String obj) {
                if (callback != null) callback.onResponse(obj);
            }
        });
    }

    /**
     * If the network check fails, onError(2) is sent without using up an attempt. A canceled call is not sent again.
     */
    private void retry(int type) throws Exception {
        // call.getCall() is the underlying okhttp3.Call, so after cancel() the resend loop ends
        // quietly, with no callback.
        if (call != null && call.getCall() != null && call.getCall().isCanceled()) return;
        // Both limits must hold. For example, a failure 25 s after the first attempt gets no
        // resend even if retryCount is only 2.
        if (retryCount < MAX_RETRY_COUNT && System.currentTimeMillis() - startTimeMillis <= RETRY_WINDOW_MS) {
            if (!DeviceInfoUtil.isNetworkAvailable()) {
                callback.onError(ERROR_NO_NETWORK);
                return;
            }
            retryCount++;

            // POST codes are 0x2001 and above, and GET codes run from 0x1001 to 0x1004, so this
            // comparison picks the method used to resend.
            if (type > TYPE_POST_NORMAL) {
                post();
            } else {
                get();
            }
        } else {
            // Out of attempts or time, the low 12 bits become the reported code, e.g.
            // TYPE_GET_RESPONSE_FAILED 0x1003 gives 3.
            callback.onError(type & 0x0FFF);
        }
    }
}
