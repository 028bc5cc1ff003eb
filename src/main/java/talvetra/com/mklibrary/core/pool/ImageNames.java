package talvetra.com.mklibrary.core.pool;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The cache file name of an image url: its key plus the extension of the url's path.
 */
public class ImageNames {

    public static String getImageName(String url) {
        String name = KeyHelper.toKey(url);
        String path = TextUtils.isEmpty(url) ? null : Uri.parse(url).getPath();
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot > path.lastIndexOf('/') && dot < path.length() - 1) {
                return name + path.substring(dot);
            }
        }
        return name;
    }
}
