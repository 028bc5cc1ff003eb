/*
 * Caches WebView screenshots per url, keyed through KeyHelper, in two tiers: an in-memory
 * BitmapLruCache and JPEG files under AppStorage's image directory. captureWebView draws the view
 * into a bitmap, stores it in memory at once and writes the file on a ThreadPoolManager thread.
 * getScreenshot reads memory first, then falls back to the file, deleting files older than five
 * days and putting decoded ones back into memory. Lookups and captures return nothing or false
 * while the enabled flag, false by default, is off.
 */
package talvetra.com.mklibrary.core.base.screenshot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.webkit.WebView;

import talvetra.com.mklibrary.core.storage.AppStorage;
import talvetra.com.mklibrary.core.thread.ThreadPoolManager;
import talvetra.com.mklibrary.core.pool.BitmapLruCache;
import talvetra.com.mklibrary.core.pool.KeyHelper;
import talvetra.com.mklibrary.core.pool.MKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截屏管理器
 */
public class ScreenshotCache {

    private final String TAG = ScreenshotCache.class.getSimpleName();
    private static ScreenshotCache instance;
    // 内存缓存管理器
    private BitmapLruCache memoryCache;

    /**
     * Off by default; setEnabled(true) is required before captures are stored or lookups return
     * anything.
     */
    private boolean enabled = false;

    private ScreenshotCache() {
        // The capacity argument is 5 * 1024 * 1024 = 5,242,880, interpreted by BitmapLruCache.
        memoryCache = new BitmapLruCache(5 * 1024 * 1024);
    }

    /**
     * Created on the first call and shared afterwards.
     */
    public static ScreenshotCache getInstance() {
        if (instance == null) {
            instance = new ScreenshotCache();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Checks the memory tier only, so a screenshot that exists only as a file reports false here
     * while getScreenshot would still load it.
     */
    public boolean isCached(String url) {
        boolean cached = false;
        if (enabled) {
            String key = getImageKey(url);
            Bitmap bmp = memoryCache.get(key);
            if (bmp != null) {
                cached = true;
            }
        }
        return cached;

    }

    /**
     * 获取截图, 优先从内存中获取，其次从文件中读取
     *
     * @return
     */
    public Bitmap getScreenshot(String pUrl) {

        Bitmap bmp = null;

        long start = System.currentTimeMillis();
        if (enabled && !TextUtils.isEmpty(pUrl)) {
            // get cache key
            String key = getImageKey(pUrl);

            // 从内存中获取
            bmp = memoryCache.get(key);
            // A recycled bitmap still held in memory counts as a miss and is replaced from the
            // file.
            if (bmp == null || bmp.isRecycled()) {

                // 内存获取失败，从文件中获取
                // 缓存文件
                File imageFile = getCacheFile(key);
                if (imageFile != null && imageFile.exists()) {
                    // Five days is 5*24*60*60*1000 = 432,000,000 ms, which fits in int arithmetic;
                    // the age is measured from the file's last write in saveBitmap.
                    boolean isExpired = System.currentTimeMillis() - imageFile.lastModified() > 5 * 24 * 60 * 60 * 1000; // 五天过期

                    if (isExpired) {
                        // 图片过期，删除文件
                        imageFile.delete();
                        MKLog.error(TAG, "lin-------获得截屏图片失败，图片过期");
                        bmp = null;
                    } else {
                        // 将图片放入内存缓存
                        bmp = decodeFile(imageFile);
                        // Only bitmaps with positive width and height are put back into memory;
                        // the decoded result is returned either way, null included.
                        if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
                            memoryCache.put(key, bmp);
                        } else {
                            MKLog.error(TAG, "lin-----解析截图失败 " + imageFile.getAbsolutePath());
                        }
                        MKLog.info(TAG, "lin-------获得截屏图片,从文件获取耗时 "+(System.currentTimeMillis()-start)+"   "+imageFile.getAbsolutePath());
                    }
                } else {
                    MKLog.info(TAG, "lin-------获得截屏图片失败，文件不存在 "+(imageFile != null ? imageFile.getAbsolutePath() : "")+"   "+pUrl);
                    bmp = null;
                }
            }else{
                MKLog.info(TAG, "lin-------获得截屏图片,从内存获取耗时 "+(System.currentTimeMillis()-start)+"  "+key);
            }
        }
        return bmp;
    }

    /**
     * 返回缓存文件
     * @param imageKey
     * @return
     */
    private File getCacheFile(String imageKey) {
        File file = null;
        File cacheDir = AppStorage.getImageDir();
        if (cacheDir != null) {
            // The file name is the key plus an underscore inside the shared image directory; a
            // null directory yields a null file, which getScreenshot treats as missing.
            String cacheFile = imageKey + "_";
            file = new File(cacheDir, cacheFile);
        }
        return file;
    }


    /**
     * 解析缓存文件成为Bitmap
     * @param imageFile
     * @return
     */
    private Bitmap decodeFile(File imageFile) {
        Bitmap bmp = null;
        // 判断最大size
        long maxSize = 1024 * 1024 * 2; // 2M限制
        // Files above 2 * 1024 * 1024 = 2,097,152 bytes are not decoded and yield null, so an
        // oversized screenshot is never served from disk.
        if (imageFile.length() > maxSize) {
            return bmp;
        }
        try {
            bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            MKLog.info(TAG,"lin-------解析截图图片 "+imageFile.getAbsolutePath()+"  SIZE "+bmp.getWidth()+":"+bmp.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Returns true once the bitmap is in memory; the file write happens later and a failure there
     * is only printed, so true does not mean the file exists.
     */
    public boolean captureWebView(final String url, final WebView webView) {
        if (!enabled || TextUtils.isEmpty(url) || webView == null) {
            return false;
        }
        long start = System.currentTimeMillis();
        MKLog.info(TAG, "lin-----开始截屏 url  "+url);
        // The bitmap has the view's current size in RGB_565; Bitmap.createBitmap throws for a zero
        // width or height, such as a view not yet laid out.
        final Bitmap bmp = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bmp);
        webView.draw(canvas); // 让其绘图

        MKLog.info(TAG, "lin------纯截屏获取图片耗时 "+(System.currentTimeMillis()-start));
        if (bmp != null && !bmp.isRecycled()) {
            // 存入缓存
            final String key = getImageKey(url);
            // Stored in memory before the background write, so an immediate getScreenshot finds it
            // without touching disk.
            memoryCache.put(key, bmp);
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 缓存文件
                        File imageFile = getCacheFile(getImageKey(url));
                        // A null cache file or an I/O error surfaces as an exception caught below;
                        // the memory entry stays in place.
                        saveBitmap(bmp, imageFile);
                    } catch (Exception pE) {
                        pE.printStackTrace();
                    }
                }
            });
        }else{
            MKLog.error(TAG, "lin------截屏失败，获取Bitmap为空");
            return false;
        }
        return true;
    }

    /**
     * 保存截图
     */
    private void saveBitmap(Bitmap bmp, File imageFile) throws IOException {
        long start = System.currentTimeMillis();
        FileOutputStream fos = new FileOutputStream(imageFile);
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
        } finally {
            fos.close();
        }

        MKLog.info(TAG,"lin-----保存截屏图片 "+imageFile.getAbsolutePath()+"  "+imageFile.length()
                + "    "+bmp.getWidth()+":"+bmp.getHeight()+"  保存图片耗时 "+(System.currentTimeMillis()-start));
    }

    /**
     * Memory and file tiers share this key, so both resolve the same url to the same entry.
     */
    private String getImageKey(String url) {
        return KeyHelper.toKey(url);
    }

    /**
     * Empties the memory tier only; files on disk remain and getScreenshot reloads them.
     */
    public void clearMemory() {
        memoryCache.clear();
    }
}
