// Stand-in for the okhttputils wrapper (StringCallback), under the names its callers use.
package com.zhy.http.okhttp.b;

import okhttp3.Response;

/** StringCallback */
public abstract class d_2 extends b_2<String> {

    @Override
    public String b(Response response) throws Exception {
        return response.body().string();
    }
}
