/*
 * Wraps an Android LruCache whose entry sizes are bitmap byte counts, so the constructor's limit
 * caps the total bytes held rather than the number of entries.
 */
package talvetra.com.mklibrary.core.pool;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps in memory, the least recently used dropped first, sized by their bytes.
 */
public class BitmapLruCache {

    private final LruCache<String, Bitmap> cache;

    public BitmapLruCache(int maxBytes) {
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // For example, a 100x100 ARGB_8888 bitmap counts as 40000 bytes against the limit.
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        // LruCache throws on a null key or value, so nulls are skipped here instead.
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void remove(String key) {
        cache.remove(key);
    }

    public void clear() {
        cache.evictAll();
    }
}
