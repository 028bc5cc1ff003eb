/*
 * Performs one blocking HTTP request through the OkHttpUtils wrapper. A constructor stores the
 * URL, form params, optional file parts and a settings map. It also builds a header map with a
 * cookie assembled from selected settings and a User-Agent chosen by app mode. post() or get()
 * then builds and executes the call on the calling thread, keeping it in the volatile call field
 * so cancel() from another thread can abort it. Certificates are set globally through the static
 * addCertificates.
 */
package com.talvetra.honeyapp.api.request;

import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.util.DeviceId;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SyncHttpRequest {

    private TaggedLogger logger;
    /**
     * These public names are not used by the constructors, which write the header keys as
     * literals.
     */
    public static final String HEADER_UUID_DEVICE = "UUID-DEVICE ";
    public static final String HEADER_SESSION_ID = "SESSIONID";
    public static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    private final String userAgentHeader = "User-Agent";
    private final int defaultConnectTimeout = 5000;
    private final int defaultReadTimeout = 15000;
    private final int defaultWriteTimeout = 15000;
    private final int defaultCallTimeout = 20000;
    private final int maxRetries = 4;
    private final long maxBufferSize = 102400;
    private String url = "";
    /**
     * Timeouts in milliseconds, applied to the call on each post() or get(). The constructors set
     * 5000, 15000 and 15000, and no setter exists here.
     */
    private int connectTimeout;
    private int readTimeout;
    private int writeTimeout;
    /**
     * -1 means no request has started yet; post() and get() set it once.
     */
    private long startTime;
    private int state;
    private Map<String, String> params;
    private FileParam[] files;
    private Map<String, String> settings;
    /**
     * volatile so that cancel(), which takes no lock, sees the call most recently stored by post()
     * or get().
     */
    private volatile com.zhy.http.okhttp.request.RequestCall call;
    private Map<String, String> headers;

    /**
     * Applies to the shared OkHttpUtils instance, so it affects every request made through it, not
     * just one object. Any exception is printed and not rethrown.
     */
    public static void addCertificates(InputStream... certificates) {
        try {
            com.zhy.http.okhttp.OkHttpUtils.getInstance().setCertificates(certificates);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public SyncHttpRequest(String url) {
        this(url, null, null, null);
    }

    public SyncHttpRequest(String url, Map<String, String> params) {
        this(url, params, null, null);
    }

    public SyncHttpRequest(String url, Map<String, String> params, FileParam[] files) {
        this(url, params, files, null);
    }

    /**
     * The cookie joins up to three entries with ";" in a fixed order: CODE, or else ACCESS_TOKEN
     * (CODE wins if both are present), then SESSIONID, then tmpid. Example: settings
     * {ACCESS_TOKEN=a, tmpid=t} give "ACCESS_TOKEN=a;tmpid=t". With null settings or no matching
     * keys, no cookie header is added.
     */
    public SyncHttpRequest(String url, Map<String, String> params, FileParam[] files, Map<String, String> settings) {
        this.logger = new TaggedLogger("SyncHttpRequester");
        this.params = null;
        this.files = null;
        this.settings = null;
        this.call = null;
        this.url = url;
        this.connectTimeout = 5000;
        this.readTimeout = 15000;
        this.writeTimeout = 15000;
        this.state = 0;
        this.startTime = -1L;
        this.params = params;
        this.files = files;
        this.settings = settings;
        this.headers = new HashMap();
        String cookie = "";
        if(settings != null && settings.containsKey("CODE")) {
            if(!TextUtils.isEmpty(cookie)) {
                cookie = cookie + ";";
            }

            cookie = cookie + "CODE=" + settings.get("CODE");
        }else if(settings != null && settings.containsKey("ACCESS_TOKEN")) {
            if(!TextUtils.isEmpty(cookie)) {
                cookie = cookie + ";";
            }

            cookie = cookie + "ACCESS_TOKEN=" + settings.get("ACCESS_TOKEN");
        }

        if(settings != null && settings.containsKey("SESSIONID")) {
            if(!TextUtils.isEmpty(cookie)) {
                cookie = cookie + ";";
            }

            cookie = cookie + "SESSIONID=" + settings.get("SESSIONID");
        }

        if(settings != null && settings.containsKey("tmpid")) {
            if(!TextUtils.isEmpty(cookie)) {
                cookie = cookie + ";";
            }

            cookie = cookie + "tmpid=" + settings.get("tmpid");
        }

        if(!TextUtils.isEmpty(cookie) )  {
            this.headers.put("cookie".toLowerCase(), cookie);
        }

        // The User-Agent is chosen by app mode at construction time; a later change of mode does
        // not update an existing request.
        if (AppManager.getInstance().isHoneyMode()) {
            this.headers.put("User-Agent", DeviceInfoUtil.getHoneyUserAgent());
        } else {
            this.headers.put("User-Agent", DeviceInfoUtil.getUserAgent());
        }
    }
    /**
     * Unlike the four-argument constructor, this one also adds UUID-DEVICE and Accept-Language,
     * and it adds the cookie only when isNeedHaniSession is true.
     */
    public SyncHttpRequest(String url, Map<String, String> params, FileParam[] files, Map<String, String> settings ,Map<String, String> headers,boolean isNeedHaniSession) {
        this.logger = new TaggedLogger("SyncHttpRequester");
        this.params = null;
        this.files = null;
        this.settings = null;
        this.call = null;
        this.url = url;
        this.connectTimeout = 5000;
        this.readTimeout = 15000;
        this.writeTimeout = 15000;
        this.state = 0;
        this.startTime = -1L;
        this.params = params;
        this.files = files;
        this.settings = settings;
        if(headers==null) {
            this.headers = new HashMap();
        }else {
            // The caller's map is used as is, and the cookie, User-Agent and other headers are
            // written into it, overwriting entries with the same name.
            this.headers = headers;
        }
        String cookie = "";
        if(settings != null && settings.containsKey("CODE")) {
            if(!TextUtils.isEmpty(cookie)) {
                cookie = cookie + ";";
            }

            cookie = cookie + "CODE=" + settings.get("CODE");
        }else if(settings != null && settings.containsKey("ACCESS_TOKEN")) {
            if(!TextUtils.isEmpty(cookie)) {
                cookie = cookie + ";";
            }

            cookie = cookie + "ACCESS_TOKEN=" + settings.get("ACCESS_TOKEN");
        }

        if(settings != null && settings.containsKey("SESSIONID")) {
            if(!TextUtils.isEmpty(cookie)) {
                cookie = cookie + ";";
            }

            cookie = cookie + "SESSIONID=" + settings.get("SESSIONID");
        }

        if(settings != null && settings.containsKey("tmpid")) {
            if(!TextUtils.isEmpty(cookie)) {
                cookie = cookie + ";";
            }

            cookie = cookie + "tmpid=" + settings.get("tmpid");
        }

        if(!TextUtils.isEmpty(cookie) && isNeedHaniSession) {
            this.headers.put("cookie".toLowerCase(), cookie);
        }

        if (AppManager.getInstance().isHoneyMode()) {
            this.headers.put("User-Agent", DeviceInfoUtil.getHoneyUserAgent());
        } else {
            this.headers.put("User-Agent", DeviceInfoUtil.getUserAgent());
        }
        this.headers.put("UUID-DEVICE", DeviceId.getDeviceId());
        // Formed as the language code, a hyphen and the country code, such as "en-US" when those
        // calls return "en" and "US".
        this.headers.put("Accept-Language", DeviceInfoUtil.getLanguageCode() + "-" + DeviceInfoUtil.getCountryCode());
        logger.debug((Object)("mHeaders:" + this.headers.size()));
    }

    /**
     * Shares one lock with get(). cancel() does not take it, so it can stop a call in progress.
     * startTime is set only on the first call, and later calls keep it.
     */
    public synchronized okhttp3.Response post() throws IOException {
        if(this.startTime == -1L) {
            this.startTime = System.currentTimeMillis();
        }

        // An empty or null URL returns null without any network call, though startTime is still
        // set; callers must handle a null response.
        if(TextUtils.isEmpty(this.url)) {
            return null;
        } else {
            com.zhy.http.okhttp.builder.PostFormBuilder builder = com.zhy.http.okhttp.OkHttpUtils.post().headers(this.headers);
            // Each FileParam becomes a multipart file part under its parameter name and file name,
            // alongside the form params.
            if(this.files != null) {
                FileParam[] fileParams = this.files;
                int count = fileParams.length;

                for(int i = 0; i < count; ++i) {
                    FileParam param = fileParams[i];
                    builder.addFile(param.getParamName(), param.getFileName(), param.getFile());
                }
            }

            this.logger.info((Object)("syncPost this.mUrl:" + this.url));
            // The call is stored before execute() so that cancel() can reach it while execute()
            // blocks. The caller must close the returned okhttp3 Response.
            this.call = builder.url(this.url).params(this.params).build().connTimeOut(this.connectTimeout).readTimeOut(this.readTimeout).writeTimeOut(this.writeTimeout);
            return this.call.execute();
        }
    }

    public synchronized okhttp3.Response get() throws IOException {
        if(this.startTime == -1L) {
            this.startTime = System.currentTimeMillis();
        }

        if(TextUtils.isEmpty(this.url)) {
            return null;
        } else {
            com.zhy.http.okhttp.builder.GetBuilder builder = com.zhy.http.okhttp.OkHttpUtils.get().headers(this.headers);
            this.logger.info((Object)("syncPost this.mUrl:" + this.url));
            // Same steps as post() without file parts; the params are passed to the GET builder.
            this.call = builder.url(this.url).params(this.params).build().connTimeOut(this.connectTimeout).readTimeOut(this.readTimeout).writeTimeOut(this.writeTimeout);
            return this.call.execute();
        }
    }

    /**
     * Reads the field once into a local, so a concurrent reassignment cannot split the null check
     * and the cancel across two different calls. Does nothing before the first post() or get().
     */
    public void cancel() {
        com.zhy.http.okhttp.request.RequestCall current = this.call;
        if(current != null) {
            current.cancel();
        }

    }
}
