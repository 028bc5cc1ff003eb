/*
 * Java front end to a native cache library loaded from three shared libraries. The libraries are
 * loaded at most once per process; every wrapper method then checks the shared load flag and its
 * own arguments, and if a check fails it skips the native call and returns a fallback (0, -1 or
 * nothing). Callbacks go the other way through static methods, which forward to one static
 * HttpCallbackInterface shared by all instances. createCacheManager must run first with a non-null
 * path, because listCaches uses the path it stores and does nothing without it.
 */
package tv.danmaku.ijk.media.momoplayer.cache;

import com.nativelib.loader.LibraryLoader;
import com.core.glcore.util.ContextHolder;

public class WBCacheManager {
    private static final String TAG = "WBCacheManager";
    /**
     * Read without the lock by every wrapper method and written only inside loadLibrariesOnce's
     * synchronized block; volatile makes a successful load visible to callers on other threads.
     */
    private static volatile boolean mIsLibLoaded = false;
    /**
     * Stays null until createCacheManager succeeds its checks, and while it is null listCaches is
     * a no-op.
     */
    private String mConfigPath;

    /*************const data ************/
    public static int CacheManagerLocalMode = 1;
    public static int CacheManagerNetworkMode = 2;

    public static int HttpResponseSuccess = 0;
    public static int HttpResponseOpenError = -1;
    public static int HttpResponseReadError = -2;


    /***** define******/
    public interface HttpCallbackInterface {
        void httpRequestCallback(WBHttpCallbackInfo callbackInfo);

        void httpResponseCallback(WBHttpCallbackInfo callbackInfo);

        String httpGetProxyPathCallback();

        void cacheManagerNetworkState(int state);

        void netStatisticsCallback(String url, String reqResponse, int bytesContent);
    }

    /**
     * A single static slot shared by every instance, so the last initHttpCallback call on any
     * instance wins; null turns all forwarding off.
     */
    public static HttpCallbackInterface mStaticHttpCallbackInterface = null;


    /**
     * A failed load is not reported here; the instance is still built, and each of its guarded
     * methods then quietly returns its fallback.
     */
    public WBCacheManager() {
        loadLibrariesOnce();
    }

    /**
     * The class lock makes concurrent callers wait, and once the flag is true later calls return
     * at once. After a failure the flag stays false, so the next call tries the whole load again.
     * The three libraries load in a fixed order.
     */
    public static void loadLibrariesOnce() {
        synchronized (WBCacheManager.class) {
            if (!mIsLibLoaded) {
                try {
                    System.loadLibrary("ijkffmpeg");
                    System.loadLibrary("ijksdl");
                    System.loadLibrary("cache");
                    // Set only after all three loads succeed; if the second load throws, the
                    // fallback path starts again from the first library.
                    mIsLibLoaded = true;
                } catch (UnsatisfiedLinkError e) {
                    // The fallback uses LibraryLoader with ContextHolder.context and tries the
                    // same three names in the same order.
                    try {
                        LibraryLoader.loadLibrary(ContextHolder.context, "ijkffmpeg");
                        LibraryLoader.loadLibrary(ContextHolder.context, "ijksdl");
                        LibraryLoader.loadLibrary(ContextHolder.context, "cache");
                        mIsLibLoaded = true;
                    } catch (Throwable e1) {
                        // Any Throwable is swallowed here, so callers see the failure only as
                        // methods that do nothing.
                        mIsLibLoaded = false;
                    }
                }
            }
        }
    }

    /*****
     *              Java API
     **************/
    public void createCacheManager(String configPath) {
        // If the path is null or the libraries are not loaded, nothing happens and any path stored
        // earlier is kept.
        if (configPath != null && mIsLibLoaded == true) {
            // 记录路径，供 listCaches 使用
            mConfigPath = configPath;
            nativeCreateCacheManager(configPath);
        }
    }

    public int checkCacheExist(String pathName, String key) {
        int retCode = 0;//调用出错返回0
        if (pathName != null && key != null && true == mIsLibLoaded) {
            retCode = nativeCheckCacheExist(pathName, key);
        }
        return retCode;
    }

    public int createNewCacheTask(String url, String accessKey, String configPath, long byteStart,
                                  long byteSize, String accessUrl, String accessHeader) {
        // -1 means the call was skipped because url is null or the libraries are not loaded. Every
        // other argument goes to native code unchecked and may be null.
        int taskId = -1;
        if (url != null && mIsLibLoaded == true) {
            taskId = nativeCreateNewCacheTask(url, accessKey, configPath, byteStart, byteSize,
                    accessUrl, accessHeader);
        }
        return taskId;
    }

    /**
     * Same as the overload above with a preload length in milliseconds added; it uses the same
     * guard and the same -1 fallback.
     */
    public int createNewCacheTask(String url, String accessKey, String configPath, long byteStart,
                                  long byteSize, String accessUrl, String accessHeader, long preloadMilliSeconds) {
        int taskId = -1;
        if (url != null && mIsLibLoaded == true) {
            taskId = nativeCreateNewCacheTaskWithPreloadMilliSeconds(url, accessKey, configPath, byteStart, byteSize,
                    accessUrl, accessHeader, preloadMilliSeconds);
        }
        return taskId;
    }

    /**
     * -1 when the libraries are not loaded; otherwise the native result is returned unchanged.
     */
    public int clearAllTask() {
        if (!mIsLibLoaded)
            return -1;
        return nativeClearAllTask();
    }

    public void destroyCacheManager() {
        if (mIsLibLoaded) {
            nativeDestroyCacheManager();
        }
    }

    /**
     * Only the load flag is checked; taskId and ctag go to native code as they are.
     */
    public void destroyCacheTask(int taskId, String ctag) {
        if (mIsLibLoaded) {
            nativeDestroyCacheTask(taskId, ctag);
        }
    }

    /**
     * 检查请求的缓存类型，出错返回-1
     */
    public int checkCacheType(String configPath) {
        int cacheType = -1;
        if (configPath != null && mIsLibLoaded) {
            cacheType = nativeCheckCacheType(configPath);
        }
        return cacheType;
    }

    /****************
     * Http Options *
     ********************/
    public void setHttpOptions(String key, String value) {
        // Only key is checked, so a null value reaches native code.
        if (key != null && mIsLibLoaded) {
            nativeSetHttpOptions(key, value);
        }
    }

    public void setHttpOptionsLong(String key, int value) {
        if (key != null && mIsLibLoaded) {
            nativeSetHttpOptionsLong(key, value);
        }
    }

    /*******************
     * Cache Manager Config *
     ************************/
    public void setCacheLimit(long dataSize) {
        // Zero and negative sizes are ignored, so no limit of 0 can be set through this method.
        if (dataSize > 0 && mIsLibLoaded) {
            nativeSetCacheLimit(dataSize);
        }
    }

    /**
     * Uses the path stored by createCacheManager rather than a parameter.
     */
    public void listCaches() {
        if (mIsLibLoaded && mConfigPath != null) {
            nativeListCaches(mConfigPath);
        }
    }

    public void clearExipredCache() {
        if (mIsLibLoaded) {
            nativeClearExpiredCache();
        }
    }

    /***************
     * * Http 相关回调接口 *
     *********************/

    public void initHttpCallback(HttpCallbackInterface httpCallbackInterface) {
        // Writes the static field, so the callback applies to every instance, not just this one.
        mStaticHttpCallbackInterface = httpCallbackInterface;
    }

    public static void httpRequestCallback(WBHttpCallbackInfo httpCallbackInfo) {
        // Reading the field into a local once means a concurrent initHttpCallback(null) between
        // the check and the call cannot lead to a null dereference. The same pattern is used in
        // each forwarder below.
        HttpCallbackInterface callback = mStaticHttpCallbackInterface;
        if (callback != null)
            callback.httpRequestCallback(httpCallbackInfo);
    }

    public static void httpResponseCallback(WBHttpCallbackInfo httpCallbackInfo) {
        HttpCallbackInterface callback = mStaticHttpCallbackInterface;
        if (callback != null)
            callback.httpResponseCallback(httpCallbackInfo);
    }

    /**
     * Returns null when no callback is registered.
     */
    public static String httpGetProxyCallback() {
        HttpCallbackInterface callback = mStaticHttpCallbackInterface;
        if (callback != null)
            return callback.httpGetProxyPathCallback();
        else
            return null;
    }

    public static void cacheManagerNetworkState(int netWorkState) {
        HttpCallbackInterface callback = mStaticHttpCallbackInterface;
        if (callback != null)
            callback.cacheManagerNetworkState(netWorkState);
    }


    public static void cacheManagerNetStatistics(String url, String reqResponse, int bytesContent) {
        HttpCallbackInterface callback = mStaticHttpCallbackInterface;
        if (callback != null)
            callback.netStatisticsCallback(url, reqResponse, bytesContent);
    }

    /*****
     *              native methods
     **************/

    //网络缓存功能
    private native void nativeCreateCacheManager(String configPath);

    public native int nativeCheckCacheExist(String fileKey, String configPath);

    private native int nativeCreateNewCacheTask(String url, String accessKey, String configPath, long byteStart,
                                                long byteSize, String accessUrl, String accessHeader);

    private native int nativeCreateNewCacheTaskWithPreloadMilliSeconds(String url, String accessKey, String configPath, long byteStart,
                                                                       long byteSize, String accessUrl, String accessHeader, long preLoadMilliSeconds);

    private native int nativeClearAllTask();

    private native void nativeDestroyCacheManager();

    private native void nativeDestroyCacheTask(int taskId, String ctag);

    private native int nativeCheckCacheType(String accessKey);

    //Http options
    private native void nativeSetHttpOptions(String key, String value);

    private native void nativeSetHttpOptionsLong(String key, int value);


    //Cache Manager Config
    public native void nativeSetCacheLimit(long dataByte);

    public native void nativeListCaches(String cacheConfigPath);

    public native void nativeClearExpiredCache();

    public native void nativeClearExpiredCacheWithPath(String cacheConfigPath);
}
