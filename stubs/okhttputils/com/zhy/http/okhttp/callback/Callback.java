// Stand-in for the okhttputils wrapper (Callback), under the names its callers use.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/** parseNetworkResponse() parses the response off the main thread, the others run on the main thread. */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onResponse(Response response, T result);

    /** No response */
    public abstract void onError(Call call, Exception e);

    /** With a response that failed or could not be parsed */
    public abstract void onError(Response response, Call call, Exception e);

    public void inProgress(float progress) {
    }
}
