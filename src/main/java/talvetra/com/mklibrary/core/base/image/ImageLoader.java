/*
 * Pluggable image backend contract: show an image in an ImageView with a corner radius, load one
 * with a listener, download one to a file, or open an HTTP connection for a url.
 */
package talvetra.com.mklibrary.core.base.image;

import android.widget.ImageView;

import java.io.File;
import java.net.HttpURLConnection;

public interface ImageLoader {
    public void loadImage(String url, int imageType, ImageView iv, final int roundPx);

    public void loadImageWithCallback(String url, int imageType, ImageLoadListener l);

    public void downloadImage(String url, File out, ImageLoadListener l);

    public HttpURLConnection openConnection(String url) throws Exception;
}
