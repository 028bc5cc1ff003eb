package com.torrelix;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.bumptech.glide.l;
import com.bumptech.glide.load.b.b.g;
import com.bumptech.glide.load.b.b.h;
import com.bumptech.glide.load.b.b.k;
import com.bumptech.glide.m;

import f.y;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * The first a() sets cache sizes and image format on the builder; the second registers an
 * okhttp3-based loader with its own client.
 */
public class TorreLixModule implements com.bumptech.glide.d.a_2 {

    @Override
    public void a(Context context, m builder) {
        k calculator = new k(context);
        int defaultMemoryCacheSize = calculator.a();
        int defaultBitmapPoolSize = calculator.b();

        // Both sizes are raised by 20%, so a default of 100,000,000 becomes 120,000,000. The (int)
        // cast drops any fraction.
        int customMemoryCacheSize = (int) (1.2 * defaultMemoryCacheSize);
        int customBitmapPoolSize = (int) (1.2 * defaultBitmapPoolSize);

        String downloadDirectoryPath = Environment.getDownloadCacheDirectory().getAbsolutePath();

        // 200 * 1024 * 1024 = 209,715,200 bytes, used as the size for the "hani_img_cache" folder.
        int cacheSize200MegaBytes = 200 * 1024 * 1024;
        builder.a(new h(customMemoryCacheSize));
        builder.a(new com.bumptech.glide.load.b.a.f_2(customBitmapPoolSize));
        //设置磁盘缓存文件位置
        builder.a(new g(context, "hani_img_cache", cacheSize200MegaBytes));
        Log.d("imgloader", "downloadDirectoryPath:" + downloadDirectoryPath);
        Log.d("imgloader", "defaultMemoryCacheSize:" + defaultMemoryCacheSize);
        Log.d("imgloader", "defaultBitmapPoolSize:" + defaultBitmapPoolSize);
        Log.d("imgloader", "customMemoryCacheSize:" + customMemoryCacheSize);
        //设置图片质量
        builder.a(com.bumptech.glide.load.a_2.PREFER_ARGB_8888);
    }

    @Override
    public void a(Context context, l glide) {
        // Both timeout calls use 60 seconds. The client is built once here and is shared by every
        // request that goes through this loader.
        y okHttpClient = new y.a_2()
                .a(60, TimeUnit.SECONDS)
                .b(60, TimeUnit.SECONDS)
                .c(true)
                .c();
        glide.a(com.bumptech.glide.load.c.d_2.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.b_2.a_2(okHttpClient));
    }
}
