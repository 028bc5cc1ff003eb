/*
 * Loads a sticker bitmap for a zip URL. It tries an in-memory BitmapCache first, then an already
 * unzipped textsticker.png under a folder named by the URL's hash, and finally downloads the zip
 * through DownloadManager2, unzips it and decodes the image. Results go out through LoadListener,
 * at once on a hit or from the download callback otherwise. pendingListeners maps each URL to the
 * listeners waiting on its download, so a call made while a download runs joins it, and
 * takeListeners hands that list over once the download ends. All files live under the textsticker
 * directory that ensureCacheDir creates on demand.
 */
package com.talvetra.molive.gui.common.view.sticker;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.foundation.download.DownloadListenerAdapter;
import com.talvetra.honeyapp.foundation.download.DownloadManager2;
import com.talvetra.honeyapp.foundation.download.DownloadState;
import com.talvetra.honeyapp.foundation.download.DownloadTask;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.foundation.util.UrlHashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import talvetra.com.mklibrary.core.pool.BitmapCache;

/**
 * 贴纸图片加载器
 */
public class StickerBitmapLoader {

    /**
     * Callback for load; onFailure carries no cause.
     */
    public static interface LoadListener {
        void onSuccess(Bitmap bitmap);

        void onFailure();
    }

    /**
     * Created on the first call to ensureCacheDir.
     */
    private static File cacheDir;
    private static BitmapCache bitmapCache;
    /**
     * URL to the listeners waiting for that URL's download; every access synchronizes on the map
     * itself.
     */
    private static final Map<String, List<LoadListener>> pendingListeners = new HashMap<String, List<LoadListener>>();

    static {
        // Use 1/64th of the maximum heap size
        final int memoryClass = (int) (Runtime.getRuntime().maxMemory() / 64L);
        // The budget is maxMemory divided by 64; for example, a 256 MiB heap limit gives
        // 4,194,304.
        bitmapCache = new BitmapCache(memoryClass);
    }

    /**
     * Runs on every path lookup and recreates the directory and its empty .nomedia marker (which
     * tells Android's media scanner to skip the folder) if either has been deleted. A failed
     * mkdirs is not checked here.
     */
    private static File ensureCacheDir() {
        if (cacheDir == null) {
            cacheDir = new File(StorageDirs.getHomeDir(), "textsticker");
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File noMediaFile = new File(cacheDir, ".nomedia");
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cacheDir;
    }

    /**
     * 从 assets 复制压缩包到缓存目录，解压后加载图片
     */
    private static Bitmap loadAssetBitmap(String url) {
        AssetManager am = DeviceInfoUtil.getAppContext().getAssets();
        InputStream is = null;
        FileOutputStream fos = null;
        Bitmap bitmap = null;
        // The asset is copied into the cache directory under its own name before it is unzipped.
        File file = new File(ensureCacheDir(), url);
        try {
            is = am.open(url);
            fos = new FileOutputStream(file);
            // Copies in 128-byte chunks until read returns -1 at the end of the stream.
            byte[] buf = new byte[128];
            int ch = -1;
            while ((ch = is.read(buf)) > -1) {
                fos.write(buf, 0, ch);
            }
            // Extracts into the cache directory's root, not into a hashed folder.
            FileUtils.unzipFile(file.getAbsolutePath(), ensureCacheDir().getAbsolutePath() + "/");
            // Swaps the extension for .png, so "a.zip" becomes "a.png". A name without a dot makes
            // substring throw StringIndexOutOfBoundsException, which the IOException catch does
            // not handle.
            String name = url.substring(0, url.lastIndexOf(".")) + ".png";
            bitmap = decodeCachedBitmap(name);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * 根据指定的文件URL加载 sticker 图片(文件必须是ZIP压缩文件)
     */
    public static void load(final String fileUrl, final LoadListener listener) {

        // Only non-empty URLs ending in .zip are loaded; anything else, such as "x.png", fails at
        // once.
        boolean getFromRes = !TextUtils.isEmpty(fileUrl) && fileUrl.endsWith(".zip");

        if (getFromRes) {
            Bitmap bitmap = bitmapCache.get(fileUrl);
            // A memory hit reaches only a non-null listener. With a null listener the code goes on
            // to the disk check and, on a miss, starts a download.
            if (bitmap != null && listener != null) {
                listener.onSuccess(bitmap);
            } else {
                // Disk fallback: textsticker.png in the URL's hashed folder, left there by an
                // earlier download. A hit is also put into the memory cache.
                bitmap = decodeCachedBitmap(fileUrl);
                if (bitmap != null && listener != null) {
                    listener.onSuccess(bitmap);
                    bitmapCache.put(fileUrl, bitmap);
                } else {
                    downloadSticker(fileUrl, listener);
                }
            }
        } else {
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    /**
     * 下載貼紙
     */
    private static void downloadSticker(final String url, final LoadListener listener) {

        DownloadTask task = DownloadManager2.getInstance().findTask(url);
        // At most one download runs per URL. If a task for it is already downloading, nothing
        // starts and this listener waits for that download's result.
        if (task == null || task.getState() != DownloadState.DOWNLOADING) {
            // A new list for each download. The callback below captures this same list, so
            // takeListeners can tell whether the map still holds this download's entry.
            final List<LoadListener> listeners = new ArrayList<LoadListener>();
            if (listener != null) {
                listeners.add(listener);
            }
            synchronized (pendingListeners) {
                // Replaces any list stored earlier for this URL.
                pendingListeners.put(url, listeners);
            }
            // The zip is saved as the URL's hash plus .zip in the cache directory.
            task = new DownloadTask(url, url, getZipFile(url));
            DownloadManager2.getInstance().start(task, new DownloadListenerAdapter() {
                @Override
                public void onSuccess(File file) {
                    // Taken before the file check, so the map entry is released in every branch.
                    List<LoadListener> all = takeListeners(url, listeners);
                    if (file.exists()) {
                        // With no listeners left, the zip is kept but not unzipped or decoded.
                        if (!all.isEmpty()) {
                            // Extracting into the hashed folder is what lets
                            // decodeCachedBitmap(url) find textsticker.png there.
                            FileUtils.unzipFile(file.getAbsolutePath(), getUnzipDir(url) + "/");
                            Bitmap bitmap = decodeCachedBitmap(url);
                            if (bitmap != null) {
                                bitmapCache.put(url, bitmap);
                                for (LoadListener l : all) {
                                    l.onSuccess(bitmap);
                                }
                            } else {
                                for (LoadListener l : all) {
                                    l.onFailure();
                                }
                            }
                        }
                    } else {
                        for (LoadListener l : all) {
                            l.onFailure();
                        }
                    }
                }

                @Override
                public void onFail(String errMsg) {
                    for (LoadListener l : takeListeners(url, listeners)) {
                        l.onFailure();
                    }
                }
            });
        } else if (listener != null) {
            synchronized (pendingListeners) {
                // If no list is stored for a download already running (for example one started
                // elsewhere), this listener is not kept and gets no callback.
                List<LoadListener> waiting = pendingListeners.get(url);
                if (waiting != null) {
                    waiting.add(listener);
                }
            }
        }
    }

    /**
     * Removes the map entry only if it is still this download's list, compared by identity, so a
     * newer download for the same URL keeps its listeners. It returns a copy so the callbacks run
     * outside the lock.
     */
    private static List<LoadListener> takeListeners(String url, List<LoadListener> listeners) {
        synchronized (pendingListeners) {
            if (pendingListeners.get(url) == listeners) {
                pendingListeners.remove(url);
            }
            return new ArrayList<LoadListener>(listeners);
        }
    }

    /**
     * The folder name is UrlHashUtils.hash(url), which ties the unzip location to the URL.
     */
    private static File getUnzipDir(String url) {
        String path = UrlHashUtils.hash(url);
        return new File(ensureCacheDir(), path);
    }

    /**
     * The zip sits beside its unzip folder, named with the same hash.
     */
    private static File getZipFile(String url) {
        String path = UrlHashUtils.hash(url);
        return new File(ensureCacheDir(), path + ".zip");
    }

    /**
     * 从解压目录读取 textsticker.png
     */
    private static Bitmap decodeCachedBitmap(String url) {

        Bitmap bitmap = null;
        FileInputStream is = null;
        try {
            File file = new File(getUnzipDir(url), "textsticker.png");
            if (file.exists()) {
                is = new FileInputStream(file);
                // The resource id is used only to look up a density, not as image content.
                bitmap = decodeWithDensity(is, R.drawable.hani_icon_delete_sticker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * 带有密度的图片解码
     */
    private static Bitmap decodeWithDensity(InputStream is, int resId) {
        Rect outPadding = new Rect();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The screen density the bitmap will be drawn at.
        opts.inScreenDensity = DeviceInfoUtil.getDisplayMetrics().densityDpi;
        TypedValue value = new TypedValue();
        Resources res = DeviceInfoUtil.getResources();
        // With resolveRefs false, value.density is the density of the bucket that this drawable
        // entry comes from.
        res.getValue(resId, value, false);
        // 0 表示默认密度，0xffff 表示无密度
        final int density = value.density;
        if (density == TypedValue.DENSITY_DEFAULT) {
            // DisplayMetrics.DENSITY_DEFAULT is 160 dpi.
            opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        } else if (density != TypedValue.DENSITY_NONE) {
            opts.inDensity = density;
        }

        // Decoding scales the pixels by inTargetDensity / inDensity. For example, 320 for the
        // resource and 480 for the screen scale the image by 1.5. With inDensity left at 0, the
        // image is not scaled.
        opts.inTargetDensity = res.getDisplayMetrics().densityDpi;
        return BitmapFactory.decodeStream(is, outPadding, opts);
    }

    /**
     * 获取缓存图片
     */
    public static Bitmap getCachedBitmap(String url) {
        // The static initialiser always creates the cache, so null comes back only on a miss.
        return bitmapCache != null ? bitmapCache.get(url) : null;
    }
}
