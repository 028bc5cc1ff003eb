/*
 * Static front for image loading that keeps one shared TypedImageLoader for Uri keys. Each loading
 * method creates that loader from the application context on first use if init has not run, so
 * init is needed only to choose a different context. Bitmaps come either straight from the cache,
 * with the callback run at once on the calling thread, or through a load listener that reports
 * success or failure later. loadResource bypasses the loader and decodes with BitmapFactory.
 */
package com.talvetra.honeyapp.foundation.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.torrelix.GlideImageLoader;
import com.torrelix.LoadListener;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.molive.gui.common.view.MoliveImageView;

import java.io.File;

public class ImageLoader {

    /**
     * Created lazily, by init or by the first method that needs it, and then shared by every
     * static method.
     */
    private static GlideImageLoader.TypedImageLoader<Uri> loader;

    /**
     * Initialize ImageLoader with the given context.
     * The other methods create the loader with the application context if this was not called.
     *
     * @param context context for the loader.
     */
    public static void init(Context context) {
        loader = GlideImageLoader.getInstance() .new TypedImageLoader<Uri>(context);
    }

    public static boolean isCached(Uri loadUri) {
        if (loader == null) {
            loader = GlideImageLoader.getInstance() .new TypedImageLoader<Uri>(DeviceInfoUtil.getAppContext());
        }
        // A null Uri reports not cached without touching the loader.
        return loadUri != null ? loader.isCached(loadUri, DeviceInfoUtil.getAppContext()) : false;
    }

    /**
     * Unlike isCached, a null Uri is passed straight to the loader.
     */
    public static File getCachedFile(Uri loadUri) {
        if (loader == null) {
            loader = GlideImageLoader.getInstance() .new TypedImageLoader<Uri>(DeviceInfoUtil.getAppContext());
        }
        return loader.getCachedFile(loadUri, DeviceInfoUtil.getAppContext());
    }

    /**
     * Asks the loader to cache the image in the background; nothing reports when it finishes.
     */
    public static void preload(Uri uri) {
        if (loader == null) {
            loader = GlideImageLoader.getInstance() .new TypedImageLoader<Uri>(DeviceInfoUtil.getAppContext());
        }
        loader.cacheInBackground(uri,DeviceInfoUtil.getAppContext());
    }

    public static int getDefaultId(int buildinlocation) {
        return 0;
    }


    public static void loadInto(MoliveImageView imageView, Uri imgUri, boolean toTransparent) {
        if (loader == null) {
            loader = GlideImageLoader.getInstance() .new TypedImageLoader<Uri>(DeviceInfoUtil.getAppContext());
        }
        loader.getRequestBuilder(imgUri).into(imageView);
    }


    /**
     * Decodes the resource directly with BitmapFactory, without the loader or its cache.
     */
    public static Bitmap loadResource(int resId) {
        return BitmapFactory.decodeResource(DeviceInfoUtil.getResources(), resId);
    }


    /**
     * Reads from the cache only; the string is parsed into a Uri on each call.
     */
    public static Bitmap getBitmap(String url) {
        if (loader == null) {
            loader = GlideImageLoader.getInstance() .new TypedImageLoader<Uri>(DeviceInfoUtil.getAppContext());
        }

        return loader.getCachedBitmap(Uri.parse(url),DeviceInfoUtil.getAppContext());

    }

    /**
     * When the image is cached, the callback runs at once on the calling thread; otherwise it runs
     * later from the loader's listener. A null callback is allowed and then receives nothing.
     */
    public static void loadBitmap(final String url, final ImageLoadCallback callback) {
        if (loader == null) {
            loader = GlideImageLoader.getInstance() .new TypedImageLoader<Uri>(DeviceInfoUtil.getAppContext());
        }
        if(loader.isCached(Uri.parse(url),DeviceInfoUtil.getAppContext())){
            if (callback != null) {
                callback.onLoaded(loader.getCachedBitmap(Uri.parse(url),DeviceInfoUtil.getAppContext()));
            }
        } else {
            loader.loadBitmapWithListener(Uri.parse(url),DeviceInfoUtil.getAppContext(), new LoadListener() {
                @Override
                public void onLoadStarted() {
                }

                @Override
                public void onLoadFinished() {
                }

                @Override
                public void onLoadError(Exception e, Drawable errorDrawable) {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }

                @Override
                public void onResourceReady(Bitmap resource) {
                    if (callback != null) {
                        if (resource != null) {
                            callback.onLoaded(resource);
                        } else {
                            callback.onFailed();
                        }
                    }
                }

                @Override
                public void onPlaceholderShown(Drawable placeholder) {

                }

                @Override
                public void onPlaceholderCleared(Drawable placeholder) {

                }
            });
        }
    }

    /**
     * If clearing throws, the exception goes to Crashlytics.logException and the loader is rebuilt through init when
     * an application context exists. A second exception is ignored.
     */
    public static void clearCache() {
        try {
            // Clears through the GlideImageLoader singleton, not through the typed loader field.
            GlideImageLoader.getInstance().clearCache(DeviceInfoUtil.getAppContext());
        }catch (Exception e){
            try {
                Crashlytics.logException(e);
                if(DeviceInfoUtil.getAppContext() != null) {
                    init(DeviceInfoUtil.getAppContext());
                }
            }catch (Exception e1){

            }

        }

    }


    /**
     * Has empty default bodies, so a caller overrides only onLoaded or onFailed as needed.
     */
    public static class ImageLoadCallback {

        public void onLoaded(Bitmap bitmap) {
        }

        public void onFailed() {
        }
    }

    /**
     * Same cache check and callback rules as loadBitmap, but an uncached image is fetched through
     * cacheAndLoad instead of loadBitmapWithListener.
     */
    public static void fetch(final String url, final ImageLoadCallback callback) {
        if (loader == null) {
            loader = GlideImageLoader.getInstance() .new TypedImageLoader<Uri>(DeviceInfoUtil.getAppContext());
        }
        if(loader.isCached(Uri.parse(url),DeviceInfoUtil.getAppContext())){
            if (callback != null) {
                callback.onLoaded(loader.getCachedBitmap(Uri.parse(url),DeviceInfoUtil.getAppContext()));
            }
        } else {
            loader.cacheAndLoad(Uri.parse(url),DeviceInfoUtil.getAppContext(), new LoadListener() {
                @Override
                public void onLoadStarted() {
                }

                @Override
                public void onLoadFinished() {
                }

                @Override
                public void onLoadError(Exception e, Drawable errorDrawable) {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }

                @Override
                public void onResourceReady(Bitmap resource) {
                    if (callback != null) {
                        if (resource != null) {
                            callback.onLoaded(resource);
                        } else {
                            callback.onFailed();
                        }
                    }
                }

                @Override
                public void onPlaceholderShown(Drawable placeholder) {

                }

                @Override
                public void onPlaceholderCleared(Drawable placeholder) {

                }
            });
        }

    }
}
