/*
 * Value holder for one cached item: source URL, cache file name, cache key, full size, cached size
 * and cached duration. The six-argument constructor sets everything and logs it; the no-argument
 * one leaves null strings and zero sizes for the setters to fill in. Neither checks values.
 */
package tv.danmaku.ijk.media.momoplayer.cache;

import android.util.Log;

public class WeiboMediaCacheInfo {
    /**
     * Per-instance field, not static, set to the simple class name and used as the log tag.
     */
    public String TAG = WeiboMediaCacheInfo.class.getSimpleName();

    private String mUrlName;
    private String mCacheFileName;
    private String mCacheKey;
    /**
     * Sizes are int, so the largest value that can be held is 2,147,483,647.
     */
    private int mWholeFileSize;
    private int mCachedFileSize;
    private int mCachedduration;

    public WeiboMediaCacheInfo() {

    }

    public WeiboMediaCacheInfo(String urlName, String cacheFileName, String cacheKey, int wholeFileSize, int cachedFileSize, int cachedduration) {

        mUrlName = urlName;
        mCacheFileName = cacheFileName;
        mCacheKey = cacheKey;
        mWholeFileSize = wholeFileSize;
        mCachedFileSize = cachedFileSize;
        mCachedduration = cachedduration;
        // Every construction writes a debug log line with all six values; null strings are printed
        // as "null".
        Log.d(TAG, "urlName: " + urlName + "cacheKey: " + cacheKey + "cacheName: " + cacheFileName + "wz" + wholeFileSize + "cz:" + cachedFileSize + "cd" + cachedduration);
    }

    public void SetUrlName(String urlName) {
        mUrlName = urlName;
    }

    public void SetCacheFileName(String cacheFileName) {
        mCacheFileName = cacheFileName;
    }

    public void SetCacheKey(String cacheKey) {
        mCacheKey = cacheKey;
    }

    public void SetWholeFileSize(int wholeFileSize) {
        mWholeFileSize = wholeFileSize;
    }

    public void SetCachedFileSize(int cachedFileSize) {
        mCachedFileSize = cachedFileSize;
    }

    public void SetCachedDuration(int cachedduration) {
        mCachedduration = cachedduration;
    }

    public String GetUrlName() {
        return mUrlName;
    }

    public String GetCacheFileName() {
        return mCacheFileName;
    }

    public String GetCacheKey() {
        return mCacheKey;
    }

    public int GetWholeFileSize() {
        return mWholeFileSize;
    }

    public int GetCachedFileSize() {
        return mCachedFileSize;
    }

    public int GetCachedDuration() {
        return mCachedduration;
    }

}
