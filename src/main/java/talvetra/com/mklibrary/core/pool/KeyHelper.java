package talvetra.com.mklibrary.core.pool;

import com.talvetra.honeyapp.foundation.util.StringUtils;

/**
 * Cache keys for urls: the MD5 hex of the url.
 */
public class KeyHelper {

    public static String toKey(String url) {
        return StringUtils.hash(url == null ? "" : url);
    }
}
