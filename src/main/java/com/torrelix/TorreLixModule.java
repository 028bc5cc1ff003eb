/*
 * Configures the shared Glide instance. Once Glide loads this module, its cache sizes, decode
 * format and network client apply to every request, including those made by GlideImageLoader.
 */
package com.torrelix;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import okhttp3.OkHttpClient;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * applyOptions sets cache sizes and image format on the builder; registerComponents registers an
 * okhttp3-based loader with its own client.
 */
public class TorreLixModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        // Both sizes are 1.2 times the device defaults, truncated to int; for example, a default
        // of 20,000,000 bytes becomes 24,000,000.
        int customMemoryCacheSize = (int) (1.2 * defaultMemoryCacheSize);
        int customBitmapPoolSize = (int) (1.2 * defaultBitmapPoolSize);

        // This path is only logged below; the disk cache does not use it.
        String downloadDirectoryPath = Environment.getDownloadCacheDirectory().getAbsolutePath();

        // 200 * 1024 * 1024 = 209,715,200 bytes, the size limit for the disk cache folder
        // hani_img_cache inside the app's internal cache directory.
        int cacheSize200MegaBytes = 200 * 1024 * 1024;
        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
        //设置磁盘缓存文件位置
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "hani_img_cache", cacheSize200MegaBytes));
        Log.d("imgloader", "downloadDirectoryPath:" + downloadDirectoryPath);
        Log.d("imgloader", "defaultMemoryCacheSize:" + defaultMemoryCacheSize);
        Log.d("imgloader", "defaultBitmapPoolSize:" + defaultBitmapPoolSize);
        // PREFER_ARGB_8888 below keeps 4 bytes per pixel, so the larger memory cache and bitmap
        // pool fill faster than they would with 2-byte RGB_565.
        Log.d("imgloader", "customMemoryCacheSize:" + customMemoryCacheSize);
        //设置图片质量
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Connect and read timeouts are 60 seconds each, and connections are retried after a
        // failure.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        // Registering a loader for GlideUrl to InputStream replaces Glide's default URL loader, so
        // http and https models are fetched through okHttpClient.
        glide.register(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(okHttpClient));
    }
}
