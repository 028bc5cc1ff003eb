/*
 * Sends a goto POST and reports the outcome to a GotoCallback. The constructor fills common device
 * and user parameters and headers, prefixes the path with the API host, moves any URL query into
 * the form parameters and merges caller extras. start then hands url, params and headers to
 * HttpRequester, which calls back onResponse or onError. onResponse reads the body as JSON with an
 * ec code and an em message and decides success through ApiRequest.isSuccess.
 */
package com.talvetra.honeyapp.gotohandler;

import android.content.Context;
import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.view.feedback.LayoutToaster;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.api.request.HttpRequester;
import com.talvetra.honeyapp.api.request.NullSafeMap;
import com.talvetra.honeyapp.callback.GotoCallback;
import com.talvetra.honeyapp.foundation.location.LocationHelper;
import com.talvetra.honeyapp.foundation.util.DeviceId;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.molive.account.UserManager;
import com.talvetra.momo.sdk.exception.MomoHttpException;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GotoPostRequest implements HttpRequester.ResponseCallback {
    private TaggedLogger logger = new TaggedLogger("GotoPostHttpHelper");
    // http请求
    public HttpRequester httpRequest;

    // 是否已经开始请求
    protected boolean started;

    // 请求参数
    protected Map<String, String> params = new NullSafeMap();
    /**
     * Headers sent with the request; initCommonParams fills them with the session id and the
     * device id.
     */
    protected Map<String, String> headers = new HashMap<>();

    // 请求URL地址
    protected String url = "";

    /**
     * Field names in the response JSON for the result code and the message.
     */
    public final static String CODE_KEY = "ec";
    public final static String MESSAGE_KEY = "em";
    private GotoCallback callback;


    /**
     * Order matters: common params are set first, then query and extra params are copied over
     * them, so a key such as uuid in the URL or in otherParams replaces the common value. If the
     * URL is malformed, only the common params are sent and url keeps the full string.
     */
    public GotoPostRequest(Context context, String urlstring, GotoCallback gotoCallback, boolean toast, Map<String, String> otherParams) {
        initCommonParams();
        this.callback = gotoCallback;
        // honeyapp.api.host points the API host elsewhere (the stand-in on loopback), as in ApiUrls
        url = System.getProperty("honeyapp.api.host", "https://api.app.example") + urlstring;
        try {
            URL parsedUrl = new URL(url);
            HashMap<String, String> postParams = parseQuery(parsedUrl);

            // parseQuery returns null when there is no query or a pair lacks "=", and the query
            // then stays in the URL. Otherwise the query text is removed: host + "/a/like?id=3"
            // becomes host + "/a/like?", and the next step drops the "?".
            if (postParams != null && !StringUtils.isEmpty(parsedUrl.getQuery())) {
                url = url.replace(parsedUrl.getQuery(), "");
            }

            // 去掉url中的“?”
            if ("?".equals(url.substring(url.length() - 1))) {
                url = url.substring(0, url.length() - 1);
            }
            // 合并额外参数
            if (otherParams != null) {
                if (postParams == null) {
                    postParams = new HashMap<>();
                }
                for (String key : otherParams.keySet()) {
                    postParams.put(key, otherParams.get(key));
                }
            }
            if (postParams != null) {
                for (String key : postParams.keySet()) {
                    params.put(key, postParams.get(key));
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Marks the request as started and sends it; the result arrives later via onResponse or
     * onError.
     */
    public void start() {
        started = true;
        httpRequest = new HttpRequester(this, url, params, null, headers);
        httpRequest.post();
    }

    /**
     * 设置公共参数和请求头
     */
    private void initCommonParams() {
        params.put("lat", LocationHelper.getLatitude());
        params.put("lng", LocationHelper.getLongitude());
        params.put("uuid", DeviceId.getDeviceId());
        params.put("fr", UserManager.getInstance().getUserId());
        headers.put("SESSIONID", UserManager.getInstance().getSessionId());
        headers.put("hid", DeviceId.getDeviceId());
    }


    @Override
    public void onError(int code) {
        logger.debug("onError:" + code);
        if (callback != null) {
            // The integer code is passed to MomoHttpException both as text and as a number.
            callback.onFailure(new MomoHttpException(String.valueOf(code), code));
        }
    }

    @Override
    public void onResponse(String json) {
        logger.debug("onResponse:" + json);
        // An empty body triggers neither callback.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject resJson = new JSONObject(json);
                // A missing ec reads as 0 and a missing em as an empty string; whether 0 counts as
                // success is decided by ApiRequest.isSuccess.
                int ec = resJson.optInt(CODE_KEY);
                String em = resJson.optString(MESSAGE_KEY);

                if (ApiRequest.isSuccess(ec)) {
                    // 成功了
                    if (callback != null) {
                        callback.onSuccess(json);
                    }
                } else {
                    // 显示错误信息
                    if (!TextUtils.isEmpty(em)) {
                        LayoutToaster.show(em);
                    }

                    if (callback != null) {
                        callback.onFailure(new MomoHttpException(em, ec));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        }
    }

    /**
     * 解析URL中的query字符创化为hash map。
     *
     * @return 返回key/value的hashMap，如果解析失败，则返回null。
     */
    private HashMap<String, String> parseQuery(URL url) {
        // Splits the query on & and each pair on its first =, URL-decoding both sides as UTF-8; a
        // repeated key keeps its last value. A query such as "a=1&b" fails on the pair without =
        // and the whole result is null.
        try {
            HashMap<String, String> map = new HashMap();
            String q = url.getQuery();
            String[] pairs = q.split("&");

            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                map.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
                        URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }

            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
