// Stand-in for the okhttputils wrapper (BitmapCallback), under the names its callers use.
package com.zhy.http.okhttp.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.Response;

/** BitmapCallback */
public abstract class a_2 extends b_2<Bitmap> {

    @Override
    public Bitmap b(Response response) throws Exception {
        return BitmapFactory.decodeStream(response.body().byteStream());
    }
}
