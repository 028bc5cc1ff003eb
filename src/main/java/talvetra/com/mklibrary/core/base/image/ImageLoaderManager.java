/*
 * Process-wide holder that forwards image requests to whichever ImageLoader was installed through
 * setImageLoader. Display and callback loads pass straight through when a loader is present and
 * are silently dropped otherwise. Downloads and connection opening also depend on the
 * cacheWebImage flag, which starts false, so setCacheWebImage(true) must be called before either
 * does anything.
 */
package talvetra.com.mklibrary.core.base.image;

import android.widget.ImageView;

import talvetra.com.mklibrary.core.pool.MKLog;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * 图片加载器管理类
 * <p>
 * 使用此类设置
 */
public class ImageLoaderManager {

    private static final String TAG = ImageLoaderManager.class.getSimpleName();
    private static ImageLoaderManager instance;
    private ImageLoader imageLoader;

    private ImageLoaderManager() {

    }

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static ImageLoaderManager getInstance() {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    /**
     * 是否缓存网络文件
     */
    private boolean cacheWebImage = false;

    public void setCacheWebImage(boolean cache) {
        cacheWebImage = cache;
    }

    public boolean isCacheWebImage() {
        return cacheWebImage;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }


    public void loadImage(String url, int imageType, ImageView iv, final int roundPx) {
        if (imageLoader != null) {
            imageLoader.loadImage(url, imageType, iv, roundPx);
        }
    }

    public void loadImageWithCallback(String url, int imageType, ImageLoadListener l) {
        if (imageLoader != null) {
            imageLoader.loadImageWithCallback(url, imageType, l);
        }
    }

    /**
     * Skips the download when the target file already exists with non-zero length, so a 0-byte
     * leftover file is downloaded again; when skipped, the listener receives no callback at all.
     */
    public void downloadImage(String url, File out, ImageLoadListener l) {
        // 先判断是否允许缓存网络图片
        if (cacheWebImage) {
            // 缓存文件不存在或者大小为0即为空文件
            if (imageLoader != null && (out == null || !out.exists() || out.length() <= 0)) {
                MKLog.debug(TAG, "lin------图片不存在，开始下载 " + url + "  " + (out == null ? null : out.getAbsolutePath()));
                imageLoader.downloadImage(url, out, l);
            }
        }
    }

    /**
     * Returns null when caching is off or when the loader throws; with caching on and no loader
     * installed, the resulting exception is caught, so null is returned then too.
     */
    public HttpURLConnection openConnection(String url){
        try {
            if (cacheWebImage) {
                return imageLoader.openConnection(url);
            }
        } catch (Exception pE) {
            pE.printStackTrace();
        }
        return null;
    }

}
