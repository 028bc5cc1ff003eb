/*
 * Downloads a file over HTTP with OkHttp and turns the response body into a typed value through a
 * pluggable parser, returning a pair of the value and a status code. The OkHttpClient overload
 * derives a client with the configured connect timeout and no connection retry, then delegates to
 * the Call.Factory overload, which runs the request synchronously. Two ready-made parsers read the
 * body as a String or as raw bytes.
 */
package com.optimizely.network;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.optimizely.Optimizely;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class TypedFileDownloader<T> {

    private static final String TAG = "OptimizelyNetworkUtil";

    /**
     * Error codes come back as the pair's second element, and -1 there means success.
     */
    public static final int ERROR_SECURITY = 0xE01;
    public static final int ERROR_IO = 0xE02;
    public static final int ERROR_HTTP = 0xE03;
    public static final int ERROR_EMPTY_BODY = 0xE99;

    private final int timeout;
    private final @NonNull Optimizely logger;
    private final @NonNull ResponseParser<T> parser;

    @NonNull
    public static final ResponseParser<String> STRING_PARSER = new ResponseParser<String>() {
        @NonNull
        @Override
        public String parse(@NonNull final ResponseBody body) throws IOException {
            return this.readString(body);
        }

        @NonNull
        public String readString(@NonNull final ResponseBody body) throws IOException {
            return body.string();
        }
    };

    @NonNull
    public static final ResponseParser<byte[]> BYTES_PARSER = new ResponseParser<byte[]>() {
        @NonNull
        @Override
        public byte[] parse(@NonNull final ResponseBody body) throws IOException {
            return this.readString(body);
        }

        @NonNull
        public byte[] readString(@NonNull final ResponseBody body) throws IOException {
            return body.bytes();
        }
    };

    public TypedFileDownloader(@NonNull Optimizely logger,
                          int timeout,
                          @NonNull ResponseParser<T> parser) {
        this.logger = logger;
        this.timeout = timeout;
        this.parser = parser;
    }

    @NonNull
    public Pair<T, Integer> download(@NonNull OkHttpClient client, @NonNull String fileUrl) {
        // The settings go onto a new client built from the caller's client, so the caller's
        // instance keeps its own configuration.
        client = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .build();
        // The cast selects the Call.Factory overload below.
        return this.download((Call.Factory) client, fileUrl);
    }

    @NonNull
    public Pair<T, Integer> download(@NonNull Call.Factory client, @NonNull String fileUrl) {
        Pair<T, Integer> retval;
        ResponseBody body = null;
        try {
            Request.Builder requestBuilder = new Request.Builder().url(fileUrl);
            Request request = requestBuilder.build();
            logger.logVerbose(TAG, "Executing request %s", request.url().toString());
            // The call runs synchronously, blocking the calling thread until a response arrives or
            // an IOException is thrown.
            Response response = client.newCall(request).execute();

            body = response.body();
            if (response.isSuccessful()) {
                // A successful status with no body gives ERROR_EMPTY_BODY; otherwise the parser
                // reads the body, e.g. a 200 with body "abc" and STRING_PARSER yields ("abc", -1).
                if (body == null) {
                    retval = new Pair<>(null, ERROR_EMPTY_BODY);
                } else {
                    retval = new Pair<>(parser.parse(body), -1);
                }
            } else {
                // Any status outside 200–299, e.g. 404, yields ERROR_HTTP without reading the
                // body.
                retval = new Pair<>(null, ERROR_HTTP);
            }
        } catch (IOException e) {
            logger.log(true, TAG, "Unable to download file : %1$s", e.getMessage());
            retval = new Pair<>(null, ERROR_IO);
        } catch (SecurityException e) {
            logger.log(true, TAG, "Cannot download file, possibly INTERNET permission not available. Got exception: %1$s", e.getLocalizedMessage());
            retval = new Pair<>(null, ERROR_SECURITY);
        } finally {
            // Once obtained, the body is closed on every exit path, including after a parse
            // failure.
            if (body != null) {
                body.close();
            }
        }

        return retval;
    }

    /**
     * The parser gets the body before download closes it, so it must finish reading within parse.
     */
    public interface ResponseParser<T> {
        @NonNull
        T parse(final ResponseBody body) throws IOException;
    }
}
