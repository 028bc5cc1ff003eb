/*
 * Serves video thumbnails to Glide: a request naming a video url and a time becomes a PNG byte
 * stream of that frame, 100 pixels wide. Each call to getResourceFetcher makes a fetcher whose
 * loadData takes a software retriever for the url from a static cache, grabs the frame, turns it
 * upright, scales it, compresses it and hands back the bytes. The nested factory owns that cache,
 * so every loader it builds shares the same retrievers, at most ten, each kept until ten idle
 * minutes pass. A retriever that leaves the cache through eviction, expiry or teardown is released
 * on the video retriever executor.
 */
package com.talvetra.honeyapp.gui.views.edit.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.core.glcore.util.DebugLog;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.foundation.util.BitmapUtil;
import com.talvetra.moment.mediautils.VideoDataRetrieverBySoft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * 视频缩略图加载
 * <p>
 */

public class VideoFrameLoader implements ModelLoader<VideoDataRetrieverBySoft.FrameInfo, InputStream> {

    TaggedLogger loaderHelper = new TaggedLogger(this);

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final VideoDataRetrieverBySoft.FrameInfo model, int width, int height) {

        // A new fetcher is made for each request; its stream field carries the result of loadData
        // to cleanup.
        DataFetcher<InputStream> resourceFetcher = new DataFetcher<InputStream>() {
            InputStream stream;

            /**
             * Closes only this fetch's stream: the cached retrievers are shared by every load and
             * are released when the range bar leaves the window.
             */
            @Override
            public void cleanup() {
                try {
                    if (stream != null) stream.close();
                } catch (IOException ignored) {
                }
            }

            @Override
            public String getId() {
                // Glide keys the fetched data by this id, built by plain concatenation: time 1500
                // with url "a.mp4" gives "1500a.mp4".
                return model.time + model.url;
            }

            @Override
            public void cancel() {
            }

            @Override
            public InputStream loadData(Priority priority) throws Exception {

                try {
                    // The first request for a url builds and inits a retriever on this thread; a
                    // failure in the cache loader comes back wrapped as an unchecked exception and
                    // reaches the catch below.
                    VideoDataRetrieverBySoft retrieverBySoft = VideoFrameLoaderFactory.retrieverCache.getUnchecked(model.url);
                    // Multiplying by 1000L keeps the product a long, so 1500 becomes 1500000
                    // without int overflow.
                    Bitmap bitmap = retrieverBySoft.getFrameAtTime(model.time * 1000L);
                    int rotation = retrieverBySoft.getRotation();
                    // True only for odd multiples of 90: 90 and 270 pass, 0 and 180 fail the first
                    // test, and 45 fails the second.
                    boolean needRotate = rotation % 180 != 0 && rotation % 90 == 0;
                    if (needRotate && bitmap != null) {//如果有旋转要先转过来再缩略
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }

                    // Chain of fallbacks: the requested frame, then the frame at 0, then the
                    // retriever's fallback frame, then a blank 100x100 ARGB_4444 bitmap, so a
                    // bitmap always exists past this point. A fallback frame skips the rotation
                    // step above.
                    if (bitmap == null) {
                        //尝试获取第一帧来。作为缩略图
                        bitmap = retrieverBySoft.getFrameAtTime(0L);
                        if(bitmap == null){
                            bitmap = retrieverBySoft.getFallbackFrame();
                        }
                        if (bitmap == null) bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_4444);
                    }

                    Bitmap newBitmap;
                    try {
                        // The factor 100 / width makes the result 100 pixels wide; a
                        // 400-pixel-wide frame scales by 0.25. If scaling throws, the unscaled
                        // bitmap is used.
                        newBitmap = BitmapUtil.scaleBitmap(bitmap, 100.f / (float) bitmap.getWidth());
                    } catch (Exception e) {
                        newBitmap = bitmap;
                    }

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so Android ignores the quality value of 50 here.
                    newBitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
                    // Kept in the field so that cleanup closes the same stream.
                    InputStream isBm = stream = new ByteArrayInputStream(baos.toByteArray());//bitmap转inputstrem

                    // Both bitmaps can be recycled because the PNG bytes are already copied into
                    // the stream.
                    if (bitmap != null) bitmap.recycle();
                    if (newBitmap != null) newBitmap.recycle();

                    return isBm;
                } catch (Exception ex) {
                    DebugLog.log("loadData image fail", model.toString() + "/" + ex.getMessage());
                    throw ex;
                }
            }
        };

        return resourceFetcher;
    }

    /**
     * Lazily created singleton; the cache below is static, so all loaders it builds read and fill
     * the same retrievers.
     */
    public static class VideoFrameLoaderFactory implements ModelLoaderFactory<VideoDataRetrieverBySoft.FrameInfo, InputStream> {

        public static final String RETRIEVER_TAG = "BITMAP_RETRIEVER";

        private static VideoFrameLoaderFactory instance = null;

        /**
         * One retriever per url, at most ten entries, each dropped ten minutes after it was last
         * read.
         */
        static final LoadingCache<String, VideoDataRetrieverBySoft> retrieverCache = CacheBuilder.newBuilder()
                .maximumSize(10L)
                .expireAfterAccess(10L, TimeUnit.MINUTES)
                .removalListener(new RemovalListener<String, VideoDataRetrieverBySoft>() {

                    @Override
                    public void onRemoval(RemovalNotification<String, VideoDataRetrieverBySoft> notification) {
                        // Guava runs removal listeners on the thread doing the cache operation,
                        // such as the one calling invalidateAll, so the release is handed off to
                        // the executor instead.
                        if (notification.getValue() != null) {

                            //在video retriever线程上释放被移除的retriever
                            ThreadManager.getExecutor(ThreadManager.ExecutorType.VIDEO_RETRIEVER).execute(new ReleaseTask(notification.getValue()));
                        }
                    }
                })
                .build(new CacheLoader<String, VideoDataRetrieverBySoft>() {

                    @Override
                    public VideoDataRetrieverBySoft load(String url) throws Exception {
                        VideoDataRetrieverBySoft retriever = new VideoDataRetrieverBySoft();
                        retriever.init(url);
                        return retriever;
                    }
                });


        /**
         * Synchronized so that concurrent first calls can't create two factories.
         */
        public static synchronized VideoFrameLoaderFactory getInstance() {
            if (instance == null) {
                instance = new VideoFrameLoaderFactory();
            }
            return instance;
        }

        private VideoFrameLoaderFactory() {

        }

        /**
         * Holds the evicted retriever until the executor runs it.
         */
        private static class ReleaseTask implements Runnable {

            VideoDataRetrieverBySoft retriever;

            public ReleaseTask(VideoDataRetrieverBySoft retriever) {
                this.retriever = retriever;
            }

            @Override
            public void run() {
                if (retriever != null) {
                    TaggedLogger.getDefault().debug((Object) (RETRIEVER_TAG + "retireve release"));
                    retriever.release();
                }
            }
        }

        @Override
        public ModelLoader<VideoDataRetrieverBySoft.FrameInfo, InputStream> build(Context context, GenericLoaderFactory factories) {

            return new VideoFrameLoader();
        }

        @Override
        public void teardown() {
            retrieverCache.invalidateAll();
        }

        public void release() {
           teardown();
        }

    }

    public static class RotationInfo {
        boolean needRotation = false;
        int rotation = 0;

        public RotationInfo(boolean needRotation, int rotation) {
            this.needRotation = needRotation;
            this.rotation = rotation;
        }
    }
}
