// Stand-in for the okhttputils wrapper (GetBuilder), under the names its callers use.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** Params go into the query. */
public class GetBuilder {

    private String url;
    private Map<String, String> headers;
    private final Map<String, String> params = new LinkedHashMap<>();

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public GetBuilder params(Map<String, String> params) {
        if (params != null) {
            // Repeated calls merge their entries here, while okhttputils replaces the whole map on
            // each params() call.
            this.params.putAll(params);
        }
        return this;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder();
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed != null) {
            HttpUrl.Builder urlBuilder = parsed.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            builder.url(urlBuilder.build());
        }
        PostFormBuilder.addHeaders(builder, headers);
        // A null or unparsable url fails here only when the call runs, as an IOException, while
        // okhttputils throws as soon as build() is called.
        return new RequestCall(builder, parsed == null ? String.valueOf(url) : null, null);
    }
}
