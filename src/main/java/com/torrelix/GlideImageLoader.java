/*
 * Wraps Glide 3 in a lazily created singleton whose inner, generic TypedImageLoader sends every
 * request for a model of type T through one RequestManager. The display methods load into an
 * ImageView or a custom target and report to a LoadListener or a LoadSuccessFailureListener. The
 * caching methods fetch the image through Glide, write it as a JPEG under the app's external
 * Pictures directory, and record the model's string key, the file path and a day count in
 * PreloadDao. isCached, getCachedBitmap and getCachedFile read that table back. All of them share
 * one key rule: a Uri gives Uri.toString(), a String gives itself, and any other model type gives
 * a null key.
 */
package com.torrelix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Process;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.torrelix.cache.PreloadDao;
import com.torrelix.cache.PreloadImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class GlideImageLoader {

    private static GlideImageLoader instance;

    private GlideImageLoader() {
    }

    /**
     * Double-checked locking on the class object: the first call creates the instance inside the
     * lock, and later calls return it without locking once it is set.
     */
    public static GlideImageLoader getInstance() {
        if (instance == null) {
            synchronized (GlideImageLoader.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }

    /***
     * 清理缓存
     */
    public void clearCache(final Context c) {
        // Glide clears its memory cache only on the main thread, so clearCache has to be called
        // from there.
        Glide.get(c).clearMemory();

        // clearDiskCache must run off the main thread, so it goes to an AsyncTask. The memory
        // cache is already empty when clearCache returns, but the disk cache is cleared some time
        // later.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Glide.get(c).clearDiskCache();
                return null;
            }
        }.execute();
    }

    /**
     * An inner, non-static class, so it is created through an outer instance, e.g.
     * GlideImageLoader.getInstance().new TypedImageLoader<String>(context). Each instance owns its
     * own RequestManager and PreloadDao.
     */
    public class TypedImageLoader<T> {

        /**
         * Each getter below overwrites its field with the builder it returns, so these fields hold
         * only the most recent request of each kind.
         */
        GifTypeRequest<T> requestBuilder;
        BitmapTypeRequest<T> bitmapRequest;
        DrawableTypeRequest<T> typeRequest;
        RequestManager requestManager;

        /**
         * Table of images saved by the cache methods, looked up by the model's string key.
         */
        PreloadDao cacheDatabase;


        public TypedImageLoader(Context context) {
            // Glide.with ties the requests made through requestManager to the lifecycle Glide
            // attaches to this context.
            requestManager = Glide.with(context);
            cacheDatabase = new PreloadDao(context);
        }

        /**
         * Returns a builder that has not started; the caller adds options and calls into() to
         * start it.
         */
        public BitmapTypeRequest<T> getBitmapRequest(T modetype) {
            bitmapRequest = requestManager.load(modetype).asBitmap();
            return bitmapRequest;
        }

        public GifTypeRequest<T> getRequestBuilder(T modetype) {
            requestBuilder = requestManager.load(modetype).asGif();
            return requestBuilder;
        }

        public DrawableTypeRequest<T> getTypeRequest(T modetype) {
            typeRequest = requestManager.load(modetype);
            return typeRequest;
        }

        /**
         * Forwards each target callback to loadListener. A null listener is allowed, and every
         * forward checks for it. getSize asks for the original size; the other callbacks with no
         * matching listener method are left empty, and getRequest() returns null.
         */
        public void loadBitmapWithListener(T modetype, final Context c, final LoadListener loadListener) {
            requestManager.load(modetype)
                    .asBitmap()
                    .into(new Target<Bitmap>() {
                        @Override
                        public void onStart() {
                            if (loadListener != null) loadListener.onLoadStarted();
                        }

                        @Override
                        public void onStop() {
                            if (loadListener != null) loadListener.onLoadFinished();
                        }

                        @Override
                        public void onDestroy() {

                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            if (loadListener != null) loadListener.onPlaceholderShown(placeholder);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            if (loadListener != null) loadListener.onLoadError(e, errorDrawable);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (loadListener != null) loadListener.onResourceReady(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }

                        @Override
                        public void getSize(SizeReadyCallback cb) {
                            cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                        }

                        @Override
                        public void setRequest(Request request) {

                        }

                        @Override
                        public Request getRequest() {
                            return null;
                        }
                    });
        }

        /**
         * The two branches differ only in whether defaultImageResId is passed to placeholder() and error(). Both
         * request a bitmap with disk cache ALL, size width x hight, and rounded corners of radius
         * round. The target sets the bitmap on imageView itself, then notifies loadListener, which
         * may be null.
         */
        public void loadRoundedInto(final T modetype, Context c, final int width, final int hight,
                                    final int round, final ImageView imageView,
                                    boolean showDefaultImg, int defaultImageResId,
                                    final LoadSuccessFailureListener loadListener) {
            if (showDefaultImg) {
                // override() fixes the size, so Glide does not ask this SimpleTarget to measure,
                // and the bitmap arrives at width x hight.
                requestManager.load(modetype)
                        .asBitmap()  //强制为Bitmap类型
                        .diskCacheStrategy(DiskCacheStrategy.ALL)//设置硬盘缓存，保留所有尺寸类型的图片（原始图和缩略图）
                        .placeholder(defaultImageResId)
                        .dontAnimate()
                        .centerCrop()
                        .override(width, hight)
                        .error(defaultImageResId)
                        .transform(new BitmapTransformation[]{
                                new RoundedCornersTransformation(
                                        c, round)
                        })
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                imageView.setImageBitmap(resource);
                                if (loadListener != null) loadListener.onLoadSuccess();
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                if (loadListener != null) loadListener.onLoadFailure();
                            }
                        });
            } else {
                // With no placeholder() or error(), the view keeps whatever it showed before, both
                // while loading and after a failure, because this target only sets the bitmap on
                // success.
                requestManager.load(modetype)
                        .asBitmap()  //强制为Bitmap类型
                        .diskCacheStrategy(DiskCacheStrategy.ALL)//设置硬盘缓存，保留所有尺寸类型的图片（原始图和缩略图）
                        .dontAnimate()
                        .centerCrop()
                        .override(width, hight)
                        .transform(new BitmapTransformation[]{
                                new RoundedCornersTransformation(
                                        c, round)
                        })
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                imageView.setImageBitmap(resource);
                                if (loadListener != null) loadListener.onLoadSuccess();
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                if (loadListener != null) loadListener.onLoadFailure();
                            }
                        });
            }

        }

        /***
         * 先缓存到数据库，再加载成功之后返回
         * @param modetype 可以是Uri也可以是String
         */
        public void cacheAndLoad(final T modetype, final Context c, final LoadListener loadListener) {

            // Everything runs on the AsyncTask worker thread, including both listener calls, so a
            // listener that touches views must post its work to the main thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    //1.下载到本地缓存
                    //最低线程优先级
                    Process.setThreadPriority(19);
                    // Integer.MIN_VALUE for both sizes is Glide 3's Target.SIZE_ORIGINAL, so the
                    // source is fetched unscaled. get() below blocks until the file is ready, or
                    // throws ExecutionException if the download fails.
                    FutureTarget<File> futureTarget =
                            requestManager
                                    .load(modetype)
                                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    try {
                        File file = futureTarget.get();
                        String key = null;
                        if (modetype instanceof android.net.Uri) {
                            android.net.Uri uri = (android.net.Uri) modetype;
                            key = uri.toString();
                        } else if (modetype instanceof java.lang.String) {
                            String uri = (String) modetype;
                            key = uri;
                        }
                        // The bitmap is decoded before the database check because the listener
                        // receives it on every successful path, whether or not a file is written.
                        Log.d("imgloader", "key:" + key);
                        //2.Bitmap类型
                        Bitmap myBitmap = requestManager.load(modetype)
                                .asBitmap()
                                .centerCrop()
                                .into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();

                        //3.保存文件，并且插入数据库
                        if (cacheDatabase.exists(key)) {
                            // The key already has a row. If PreloadDao reports the row expired,
                            // its file is deleted and then the row, and no new copy is saved in
                            // this call. A row that has not expired is left as it is.
                            if (cacheDatabase.isExpired(key)) {
                                if (cacheDatabase.findByUri(key) != null) {
                                    File tfile = new File(cacheDatabase.findByUri(key).getImagePath());
                                    Log.d("imgloader", "tfile:" + tfile.getAbsolutePath());
                                    tfile.delete();
                                    cacheDatabase.delete(key);
                                }
                            }
                        } else {
                            // A key with no row gets a new file in a hidden folder under the
                            // app-specific external Pictures directory. The file is named after
                            // the current millisecond, e.g. 1500.jpg at 1,500 ms.
                            String saved_path = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                                    + File.separator + ".hide_hani_img";

                            String saved_file = System.currentTimeMillis() + ".jpg";
                            File saveDir = new File(saved_path);
                            // mkdirs() creates any missing folders, and its false result when the
                            // folder already exists is ignored.
                            saveDir.mkdirs();
                            File final_file = new File(saved_path + File.separator + saved_file);
                            saveBitmapToFile(myBitmap,
                                    final_file);
                            Log.d("imgloader", "final_file:" + final_file.getAbsolutePath());
                            PreloadImage bean = new PreloadImage();
                            bean.setImagePath(final_file.getAbsolutePath());
                            bean.setImageUri(key);
                            // Stored as whole days since the epoch: milliseconds divided by
                            // 86,400,000, so 259,200,000 ms gives 3.
                            bean.setCreatedTime((int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24)));
                            cacheDatabase.insert(bean);
                        }
                        // Called after the cache update with the decoded bitmap, whether the row
                        // was written, kept or removed.
                        if (loadListener != null) loadListener.onResourceReady(myBitmap);

                        Log.d("imgloader", "futureTarget.get()");
                    } catch (final InterruptedException e) {
                        // A failure of either blocking get() reaches the listener with a null
                        // error drawable.
                        if (loadListener != null) loadListener.onLoadError(e, null);
                        Log.d("imgloader", "Interrupted waiting for background downloadOnly", e);
                    } catch (final ExecutionException e) {
                        if (loadListener != null) loadListener.onLoadError(e, null);
                        Log.d("imgloader", "Got ExecutionException waiting for background downloadOnly", e);
                    }
                    // Releases the download request after success or after a caught failure.
                    futureTarget.clear();
                    return null;
                }
            }.execute();
        }

        /***
         * 异步缓存下来
         * @param modetype 可以是Uri也可以是String
         */
        public void cacheInBackground(final T modetype, final Context c) {

            // Takes the same download and key steps as cacheAndLoad, but has no listener. Here the
            // bitmap is decoded only when the key has no row, so a key that is already stored
            // costs just the download.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    //1.下载到本地缓存
                    //最低线程优先级
                    Process.setThreadPriority(19);
                    FutureTarget<File> futureTarget =
                            requestManager
                                    .load(modetype)
                                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    try {
                        File file = futureTarget.get();
                        String key = null;
                        if (modetype instanceof android.net.Uri) {
                            android.net.Uri uri = (android.net.Uri) modetype;
                            key = uri.toString();
                        } else if (modetype instanceof java.lang.String) {
                            String uri = (String) modetype;
                            key = uri;
                        }
                        Log.d("imgloader", "key:" + key);


                        //3.保存文件，并且插入数据库
                        if (cacheDatabase.exists(key)) {
                            if (cacheDatabase.isExpired(key) && cacheDatabase.findByUri(key) != null) {
                                File tfile = new File(cacheDatabase.findByUri(key).getImagePath());
                                Log.d("imgloader", "tfile:" + tfile.getAbsolutePath());
                                tfile.delete();
                                cacheDatabase.delete(key);
                            }
                        } else {
                            //2.Bitmap类型
                            Bitmap myBitmap = requestManager.load(modetype)
                                    .asBitmap()
                                    .centerCrop()
                                    .into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();

                            String saved_path = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                                    + File.separator + ".hide_hani_img";
                            String saved_file = System.currentTimeMillis() + ".jpg";
                            File saveDir = new File(saved_path);
                            saveDir.mkdirs();
                            File final_file = new File(saved_path + File.separator + saved_file);
                            saveBitmapToFile(myBitmap,
                                    final_file);
                            Log.d("imgloader", "final_file:" + final_file.getAbsolutePath());
                            PreloadImage bean = new PreloadImage();
                            bean.setImagePath(final_file.getAbsolutePath());
                            bean.setImageUri(key);
                            bean.setCreatedTime((int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24)));
                            cacheDatabase.insert(bean);
                        }

                        Log.d("imgloader", "futureTarget.get()");
                    } catch (final InterruptedException e) {
                        // Failures are only logged.
                        Log.d("imgloader", "Interrupted waiting for background downloadOnly", e);
                    } catch (final ExecutionException e) {
                        Log.d("imgloader", "Got ExecutionException waiting for background downloadOnly", e);
                    }
                    futureTarget.clear();
                    return null;
                }
            }.execute();
        }

        /***
         * 使用加载好的Bitmap
         */
        public void cacheLoadedBitmap(final T modetype, final Context c, final LoadListener loadListener) {
            // The request is started in onPostExecute, as Glide's into(Target) must run on the main
            // thread, and the listener is driven by the target's callbacks rather than by this
            // worker. Saving happens in the ready callback.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    //最低线程优先级
                    Process.setThreadPriority(19);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Because getSize below reports SIZE_ORIGINAL, the bitmap arrives at its
                    // source dimensions.
                    requestManager.load(modetype)
                            .asBitmap()
                            .into(new Target<Bitmap>() {
                                @Override
                                public void onStart() {
                                    if (loadListener != null) loadListener.onLoadStarted();
                                }

                                @Override
                                public void onStop() {
                                    if (loadListener != null) loadListener.onLoadFinished();
                                }

                                @Override
                                public void onDestroy() {

                                }

                                @Override
                                public void onLoadStarted(Drawable placeholder) {
                                    if (loadListener != null)
                                        loadListener.onPlaceholderShown(placeholder);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    if (loadListener != null) loadListener.onLoadError(e, errorDrawable);
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    // Runs on the main thread when Glide delivers the bitmap, so
                                    // the file write and the database update happen there before
                                    // the listener is told.
                                    try {
                                        String key = null;
                                        if (modetype instanceof android.net.Uri) {
                                            android.net.Uri uri = (android.net.Uri) modetype;
                                            key = uri.toString();
                                        } else if (modetype instanceof java.lang.String) {
                                            String uri = (String) modetype;
                                            key = uri;
                                        }
                                        Log.d("imgloader", "key:" + key);
                                        //3.保存文件，并且插入数据库
                                        if (cacheDatabase.exists(key)) {
                                            // Follows the same rule as the other cache methods: an
                                            // expired row loses its file and row, a row that has
                                            // not expired is kept, and only a new key writes a
                                            // file.
                                            if (cacheDatabase.isExpired(key) && cacheDatabase.findByUri(key) != null) {
                                                File tfile = new File(cacheDatabase.findByUri(key).getImagePath());
                                                Log.d("imgloader", "tfile:" + tfile.getAbsolutePath());
                                                tfile.delete();
                                                cacheDatabase.delete(key);
                                            }
                                        } else {
                                            String saved_path = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                                                    + File.separator + ".hide_hani_img";
                                            String saved_file = System.currentTimeMillis() + ".jpg";
                                            File saveDir = new File(saved_path);
                                            saveDir.mkdirs();
                                            File final_file = new File(saved_path + File.separator + saved_file);
                                            saveBitmapToFile(resource,
                                                    final_file);
                                            Log.d("imgloader", "final_file:" + final_file.getAbsolutePath());
                                            PreloadImage bean = new PreloadImage();
                                            bean.setImagePath(final_file.getAbsolutePath());
                                            bean.setImageUri(key);
                                            bean.setCreatedTime((int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24)));
                                            cacheDatabase.insert(bean);
                                        }
                                        Log.d("imgloader", "futureTarget.get()");
                                    } catch (Exception e) {
                                        // Any exception while saving, such as a null external
                                        // files directory, is logged, and the listener below still
                                        // receives the bitmap.
                                        Log.d("imgloader", "Interrupted waiting for background downloadOnly", e);
                                    }
                                    // Called after the save attempt, whether or not it succeeded.
                                    if (loadListener != null) loadListener.onResourceReady(resource);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }

                                @Override
                                public void getSize(SizeReadyCallback cb) {
                                    cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                                }

                                @Override
                                public void setRequest(Request request) {

                                }

                                @Override
                                public Request getRequest() {
                                    return null;
                                }
                            });
                }
            }.execute();
        }

        public void cacheAll(final List<T> modetypeList, final Context c) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    //1.下载到本地缓存
                    //最低线程优先级
                    Process.setThreadPriority(19);
                    // Items are handled one after another on a single worker thread. A failed
                    // download is caught inside the loop, so the remaining items still run, and an
                    // empty list does nothing.
                    for (T modetype : modetypeList) {
                        FutureTarget<File> futureTarget =
                                requestManager
                                        .load(modetype)
                                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                        try {
                            File file = futureTarget.get();
                            String key = null;
                            if (modetype instanceof android.net.Uri) {
                                android.net.Uri uri = (android.net.Uri) modetype;
                                key = uri.toString();
                            } else if (modetype instanceof java.lang.String) {
                                String uri = (String) modetype;
                                key = uri;
                            }
                            Log.d("imgloader", "key:" + key);
                            //3.保存文件，并且插入数据库
                            if (cacheDatabase.exists(key)) {
                                if (cacheDatabase.isExpired(key) && cacheDatabase.findByUri(key) != null) {
                                    File tfile = new File(cacheDatabase.findByUri(key).getImagePath());
                                    Log.d("imgloader", "tfile:" + tfile.getAbsolutePath());
                                    tfile.delete();
                                    cacheDatabase.delete(key);
                                }
                            } else {
                                //2.Bitmap类型
                                Bitmap myBitmap = requestManager.load(modetype)
                                        .asBitmap()
                                        .centerCrop()
                                        .into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();

                                String saved_path = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                                        + File.separator + ".hide_hani_img";
                                String saved_file = System.currentTimeMillis() + ".jpg";
                                File saveDir = new File(saved_path);
                                saveDir.mkdirs();
                                File final_file = new File(saved_path + File.separator + saved_file);
                                saveBitmapToFile(myBitmap,
                                        final_file);
                                Log.d("imgloader", "final_file:" + final_file);
                                PreloadImage bean = new PreloadImage();
                                bean.setImagePath(final_file.getAbsolutePath());
                                bean.setImageUri(key);
                                bean.setCreatedTime((int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24)));
                                cacheDatabase.insert(bean);
                            }
                            Log.d("imgloader", "futureTarget.get()");
                        } catch (final InterruptedException e) {
                            Log.d("imgloader", "Interrupted waiting for background downloadOnly", e);
                        } catch (final ExecutionException e) {
                            Log.d("imgloader", "Got ExecutionException waiting for background downloadOnly", e);
                        }
                        // Cleared for each item, so each download request is released before the
                        // next one starts.
                        futureTarget.clear();
                    }
                    return null;
                }
            }.execute();
        }

        /****
         * 判断是否已经缓存了图片
         */
        public boolean isCached(final T modetype, final Context c) {
            String key = null;
            if (modetype instanceof android.net.Uri) {
                android.net.Uri uri = (android.net.Uri) modetype;
                key = uri.toString();
            } else if (modetype instanceof java.lang.String) {
                String uri = (String) modetype;
                key = uri;
            }
            // True whenever PreloadDao has a row for the key. Neither expiry nor the presence of
            // the file on disk is checked here.
            return cacheDatabase.exists(key);
        }

        /****
         * 加载图片并返回Bitmap，同步加载
         */
        public Bitmap loadBitmapSync(final T modetype, final int width, final int hight) {
            Bitmap bitmap = null;
            try {
                // get() blocks until the bitmap is ready, so this method must be called off the
                // main thread. An interrupt or a failed load returns null.
                bitmap = requestManager.load(modetype)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(width, hight).get();
            } catch (InterruptedException error) {

            } catch (ExecutionException error) {

            }
            return bitmap;
        }

        /***
         * 从缓存中获取Bitmap
         */
        public Bitmap getCachedBitmap(final T modetype, final Context c) {
            Bitmap bitmap = null;
            try {
                String key = null;
                if (modetype instanceof android.net.Uri) {
                    android.net.Uri uri = (android.net.Uri) modetype;
                    key = uri.toString();
                } else if (modetype instanceof java.lang.String) {
                    String uri = (String) modetype;
                    key = uri;
                }
                Log.d("imgloader", "key:" + key);

                // Only the database row is consulted; no Glide request is made.
                PreloadImage bean = cacheDatabase.findByUri(key);
                if (bean != null) {
                    // decodeFile returns null for a missing or unreadable file, and any exception
                    // during the lookup is swallowed, so null covers every failure. The file is
                    // decoded at full size.
                    bitmap = BitmapFactory.decodeFile(bean.getImagePath());
                }
            } catch (Exception e) {

            }
            return bitmap;
        }

        /***
         * 从数据库中找到保存在缓存的文件
         */
        public File getCachedFile(final T modetype, final Context c) {
            File file = null;
            try {
                String key = null;
                if (modetype instanceof android.net.Uri) {
                    android.net.Uri uri = (android.net.Uri) modetype;
                    key = uri.toString();
                } else if (modetype instanceof java.lang.String) {
                    String uri = (String) modetype;
                    key = uri;
                }
                Log.d("imgloader", "key:" + key);

                PreloadImage bean = cacheDatabase.findByUri(key);
                // The File points at the stored path without any check that the file still exists.
                file = bean != null ? new File(bean.getImagePath()) : null;
            } catch (Exception e) {

            }
            return file;
        }

        /***
         * 加载不确定大小的图片，（还原图片质量）
         * @param modetype      可以是个uri或者String
         * @param imageView
         */
        public void loadIntoView(final T modetype, final ImageView imageView) {
            // With no override(), Glide takes the size from the ImageView's measured size, and
            // into(imageView) cancels any earlier request on that same view.
            requestManager.load(modetype)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(imageView);
        }

        /***
         * 加载限制了大小的图片
         * @param modetype
         * @param width
         * @param hight
         * @param imageView
         */
        public void loadIntoViewSized(final T modetype, final int width, final int hight, final ImageView imageView) {
            // override() replaces the view's size, then centerCrop fills width x hight and crops
            // the overflow. For example, a 400x200 source at 100x100 is scaled to 200x100 and
            // loses 50 px on each side.
            requestManager.load(modetype)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(width, hight)
                    .centerCrop()
                    .into(imageView);
        }

        /**
         * Writes mbitmap to f as a JPEG at quality 100, replacing any existing file. Errors are
         * printed and not rethrown.
         */
        private void saveBitmapToFile(Bitmap mbitmap, File f) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                // fos stays null if the file could not be opened; otherwise the stream is closed
                // whether compress succeeded or threw.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * An inSampleSize of n decodes at 1/n of the width and height, e.g. 2 turns 800x600 into
         * 400x300. The options also ask for a purgeable bitmap.
         */
        private BitmapFactory.Options createOptions(int inSampleSize) {
            System.gc();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inSampleSize = inSampleSize;

            return options;
        }
    }
}
