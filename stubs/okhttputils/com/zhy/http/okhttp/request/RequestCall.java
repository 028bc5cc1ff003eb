// Stand-in for the okhttputils wrapper (RequestCall), under the names its callers use; runs on OkHttp 3.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/** Per-call timeouts, then a blocking or an asynchronous execution. */
public class RequestCall {

    private final Request.Builder builder;
    private final String badUrl;
    private final RequestBody body;
    private long connTimeOut;
    private long readTimeOut;
    private long writeTimeOut;
    private Call call;

    public RequestCall(Request.Builder builder, String badUrl, RequestBody body) {
        this.builder = builder;
        this.badUrl = badUrl;
        this.body = body;
    }

    public RequestCall connTimeOut(long ms) {
        connTimeOut = ms;
        return this;
    }

    public RequestCall readTimeOut(long ms) {
        readTimeOut = ms;
        return this;
    }

    public RequestCall writeTimeOut(long ms) {
        writeTimeOut = ms;
        return this;
    }

    /** Null until executed */
    public Call getCall() {
        return call;
    }

    private Call buildCall(final com.zhy.http.okhttp.callback.Callback<?> callback) throws IOException {
        if (badUrl != null) {
            throw new IOException("invalid url: " + badUrl);
        }
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
            OkHttpClient.Builder clientBuilder = client.newBuilder();
            // A timeout left unset here keeps the shared client's value, while okhttputils sets
            // each unset timeout to its own default once any one is set.
            if (connTimeOut > 0) clientBuilder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            if (readTimeOut > 0) clientBuilder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            if (writeTimeOut > 0) clientBuilder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            client = clientBuilder.build();
        }
        Request request = builder.build();
        if (callback != null && body != null) {
            request = request.newBuilder().method(request.method(), new Counting(body, callback)).build();
        }
        call = client.newCall(request);
        return call;
    }

    /** Blocking */
    public Response execute() throws IOException {
        return buildCall(null).execute();
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    /** The result reaches the callback on the main thread; a body that parseNetworkResponse() leaves unread stays open for the callback */
    public <T> void execute(final com.zhy.http.okhttp.callback.Callback<T> callback) {
        final com.zhy.http.okhttp.callback.Callback<T> cb = callback;
        Call c;
        try {
            c = buildCall(cb);
        } catch (final IOException e) {
            post(() -> { if (cb != null) cb.onError((Call) null, e); });
            return;
        }
        c.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                post(() -> { if (cb != null) cb.onError(call, e); });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                if (cb == null) {
                    response.close();
                    return;
                }
                // From here on, this stub never closes the response body and leaves that to
                // parsing or the callback, while okhttputils closes it in a finally block after a
                // cancel, a failed status, a parse error or a success.
                if (call.isCanceled()) {
                    post(() -> cb.onError(call, new IOException("Canceled")));
                    return;
                }
                if (!response.isSuccessful()) {
                    final Exception e = new IOException("request failed, response's code is : " + response.code());
                    post(() -> cb.onError(response, call, e));
                    return;
                }
                try {
                    final T result = cb.parseNetworkResponse(response);
                    post(() -> cb.onResponse(response, result));
                } catch (final Exception e) {
                    post(() -> cb.onError(response, call, e));
                }
            }
        });
    }

    public static void post(Runnable runnable) {
        OkHttpUtils.getInstance().getDelivery().post(runnable);
    }

    /** Reports the upload's progress to the callback. */
    private static final class Counting extends RequestBody {
        private final RequestBody delegate;
        private final com.zhy.http.okhttp.callback.Callback<?> callback;

        Counting(RequestBody delegate, com.zhy.http.okhttp.callback.Callback<?> callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final float progress = total > 0 ? written * 1f / total : 0f;
                    post(() -> callback.inProgress(progress));
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }
}
