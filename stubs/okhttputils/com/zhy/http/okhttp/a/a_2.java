// Stand-in for the okhttputils wrapper (GetBuilder), under the names its callers use.
package com.zhy.http.okhttp.a;

import com.zhy.http.okhttp.e.g;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** GetBuilder: params go into the query. */
public class a_2 {

    private String url;
    private Map<String, String> headers;
    private final Map<String, String> params = new LinkedHashMap<>();

    /** url */
    public a_2 a(String url) {
        this.url = url;
        return this;
    }

    /** headers */
    public a_2 b(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /** params */
    public a_2 a(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    /** build */
    public g a() {
        Request.Builder builder = new Request.Builder();
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed != null) {
            HttpUrl.Builder urlBuilder = parsed.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            builder.url(urlBuilder.build());
        }
        d_2.addHeaders(builder, headers);
        return new g(builder, parsed == null ? String.valueOf(url) : null, null);
    }
}
