/*
 * Keeps open-url logs in one process-wide concurrent map, so a log started when a url opens can be
 * found again when the page reports its load. Its key joins the web view id, the action and the
 * url with "|".
 */
package talvetra.com.mklibrary.core.event;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The open-url logs kept while their pages load, by web view, action and url.
 */
public class OpenUrlLogStore {

    private static final OpenUrlLogStore INSTANCE = new OpenUrlLogStore();

    private final ConcurrentHashMap<String, OpenUrlLog> logs = new ConcurrentHashMap<>();

    public static OpenUrlLogStore getInstance() {
        return INSTANCE;
    }

    public static String buildKey(String webViewId, String action, String url) {
        return webViewId + "|" + action + "|" + url;
    }

    /**
     * Only logs marked cacheable are stored. Others are dropped without notice, so a later get for
     * their key returns null.
     */
    public void put(String key, OpenUrlLog log) {
        if (log.isCacheable()) {
            logs.put(key, log);
        }
    }

    public OpenUrlLog get(String key) {
        return logs.get(key);
    }

    public OpenUrlLog remove(String key) {
        return logs.remove(key);
    }
}
