/*
 * Listener whose start, progress and completion callbacks all do nothing, for use where a listener
 * is required but no notification is wanted.
 */
package talvetra.com.mklibrary.core.base.image;

import android.graphics.Bitmap;

public class EmptyImageLoadListener implements ImageLoadListener {
    @Override
    public void onLoadStart(String url) {

    }

    @Override
    public void onLoadProgress(String url, int progress, int maxSize) {

    }

    @Override
    public void onLoadComplete(String url, Bitmap bmp) {

    }
}
