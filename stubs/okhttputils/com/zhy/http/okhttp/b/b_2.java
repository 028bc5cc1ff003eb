// Stand-in for the okhttputils wrapper (Callback), under the names its callers use.
package com.zhy.http.okhttp.b;

import okhttp3.Call;
import okhttp3.Response;

/** Callback: b() parses the response off the main thread, the others run on the main thread. */
public abstract class b_2<T> {

    /** parseNetworkResponse */
    public abstract T b(Response response) throws Exception;

    /** onResponse */
    public abstract void a(Response response, T result);

    /** onError, no response */
    public abstract void a(Call call, Exception e);

    /** onError, with a response that failed or could not be parsed */
    public abstract void a(Response response, Call call, Exception e);

    /** inProgress */
    public void a(float progress) {
    }
}
