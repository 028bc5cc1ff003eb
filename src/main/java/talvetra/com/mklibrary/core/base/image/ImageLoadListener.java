/*
 * Callback contract for image loading: start, progress as a value out of maxSize, and completion
 * with the decoded Bitmap, each tagged with its url.
 */
package talvetra.com.mklibrary.core.base.image;

import android.graphics.Bitmap;

/**
 * 图片加载监听器
 */
public interface ImageLoadListener {
    public void onLoadStart(String url);

    public void onLoadProgress(String url, int progress, int maxSize);

    public void onLoadComplete(String url, Bitmap bmp);
}
