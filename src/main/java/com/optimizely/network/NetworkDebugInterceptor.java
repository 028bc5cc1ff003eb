/*
 * Logs each outgoing OkHttp request's summary and, when it has one, its body as text at debug
 * level, then passes the same request on down the chain and returns whatever response the rest of
 * the chain produces.
 */
package com.optimizely.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.nio.charset.Charset;

import okio.Buffer;

public class NetworkDebugInterceptor implements Interceptor {
    private static final String TAG = "OptimizelyNetworkDebug";

    @Override
    @Nullable
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(TAG, request.toString());
        final RequestBody requestBody = request.body();
        // The body is copied into a fresh in-memory buffer and decoded with the platform default
        // charset, only for logging.
        Buffer buffer = new Buffer();
        if (requestBody != null) {
            requestBody.writeTo(buffer);
            String requestString = buffer.readString(Charset.defaultCharset());
            Log.d(TAG, requestString);
        }
        return chain.proceed(request);
    }
}
