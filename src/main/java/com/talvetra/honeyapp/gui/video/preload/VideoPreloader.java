/*
 * Keeps a single instance that prefetches the opening part of videos into a disk cache, using one
 * of two backends chosen by mode: the native WBCacheManager or a local ProxyPreload HTTP server.
 * startLoad skips a URI that is currently playing, already cached, already running or already
 * queued. Otherwise it either creates a backend task, recorded in taskIds by Uri, or queues the
 * URI in pendingUris. pendingTaskRunner drains that queue on the main thread every 500 ms while
 * fewer than MAX_CONCURRENT tasks run, and backend completion and error callbacks remove entries
 * from taskIds to free those slots. preloadFeeds, cancelLoad, pauseLoad and resumeLoad act only
 * when enabled is true, which the constructor sets to false; preloadUrls has no such check.
 */
package com.talvetra.honeyapp.gui.video.preload;

import android.net.Uri;
import android.os.Environment;

import com.core.glcore.util.FileUtils;
import com.crashlytics.android.Crashlytics;
import com.talvetra.framework.utils.Flags;
import com.talvetra.framework.utils.MainThreadExecutor;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.player.VideoPlayerManager;
import com.talvetra.mdlog.MDLog;
import com.dorviria.proxy.PreloadTaskInfo;
import com.dorviria.proxy.ProxyPreload;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.ijk.media.momoplayer.cache.WBCacheManager;
import tv.danmaku.ijk.media.momoplayer.cache.WBHttpCallbackInfo;

/**
 * 视频预加载逻辑
 */
public class VideoPreloader {
    /**
     * Upper bound on the entries in taskIds; URIs beyond it wait in pendingUris.
     */
    private static final int MAX_CONCURRENT = 2;

    /**
     * Used only as preload_duration in the proxy server config; individual tasks are given
     * preloadDuration instead.
     */
    private static final long PRELOAD_DURATION_MS = 2000;
    private String TAG = "IJKMediaPreLoader";
    /**
     * 300 * 1024 = 307,200 bytes per task: the native task size, the proxy task end position and
     * the proxy config preload_size.
     */
    private long preloadSize = 300 * 1024;
    public static final int MODE_NATIVE = 0;
    public static final int MODE_PROXY = 1;

    /**
     * A concurrent map because backend callbacks remove entries outside the synchronized methods.
     */
    private Map<Uri, Integer> taskIds = new ConcurrentHashMap<>();
    /**
     * FIFO queue whose mutations are guarded by synchronizing on the list itself.
     */
    private LinkedList<Uri> pendingUris = new LinkedList<>();
    private boolean enabled;
    private long preloadDuration;
    /**
     * Field initializers run before the constructor body, so the constructor always takes the
     * native branch; proxy setup happens later through setProxyMode.
     */
    private int mode = MODE_NATIVE;
    private ProxyPreload proxyPreload;
    private WBCacheManager cacheManager;
    private static String cacheDir;
    private boolean active;
    static {
        initCacheDir();
    }

    private Runnable pendingTaskRunner = new Runnable() {
        @Override
        public void run() {
            // Drops any other copies of this runnable posted under TAG, so several startLoad posts
            // collapse into one run.
            MainThreadExecutor.cancelAllRunnables(TAG);
            if (!pendingUris.isEmpty()) {
                if (taskIds.size() < MAX_CONCURRENT) {
                    // Example: one task running leaves one free slot; with three URIs pending, one
                    // is taken now and the other two wait for the repost 500 ms later.
                    int remains = MAX_CONCURRENT - taskIds.size();
                    List<Uri> uris = new LinkedList<>();
                    synchronized (pendingUris) {
                        int wantedToRemove = pendingUris.size();
                        for (int i = 0; i < Math.min(remains, wantedToRemove); i++) {
                            uris.add(pendingUris.remove());
                        }
                    }
                    for (Uri uri : uris) {
                        // startLoad checks everything again; if the slots have filled in the
                        // meantime, the URI goes back into pendingUris and the runner is posted
                        // again.
                        startLoad(uri);
                    }
                }

                if (!pendingUris.isEmpty()) {
                    MainThreadExecutor.postDelayed(TAG, this, 500);
                }
            }
        }
    };

    public boolean isProxyMode() {
        return mode == MODE_PROXY;
    }

    private static void initCacheDir() {
        // With Flags.enabled the cache is an ijkCache folder at the external storage root, created
        // if absent; otherwise StorageDirs' feed video directory is used.
        if (Flags.enabled) {
            File ijkCache = new File(Environment.getExternalStorageDirectory(), "ijkCache");
            if (!ijkCache.exists()) {
                ijkCache.mkdirs();
            }
            cacheDir = ijkCache.getAbsolutePath();
        } else {
            cacheDir = StorageDirs.getFeedVideoDir().getAbsolutePath();
        }
    }

    private static final VideoPreloader INSTANCE = new VideoPreloader();

    private VideoPreloader() {

        if (mode == MODE_NATIVE) {
            cacheManager = new WBCacheManager();
            // Trims the cache on the IJK_PLAYER executor to a 128 * 1024 * 1024 = 134,217,728 byte
            // limit and removes expired files; failures are logged and reported to Crashlytics,
            // not thrown.
            ThreadManager.getExecutor(ThreadManager.ExecutorType.IJK_PLAYER).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MDLog.d(TAG, "ijk begin clean cache");
                        cacheManager.nativeSetCacheLimit(128 * 1024 * 1024);
                        cacheManager.nativeClearExpiredCacheWithPath(cacheDir);
                        MDLog.d(TAG, "ijk end clean cache");
                    } catch (Throwable e) {
                        MDLog.printErrStackTrace(TAG, e);
                        Crashlytics.logException((e));
                    }

                }
            });
            try {
                // The callback is registered before createCacheManager, so responses from the
                // start are seen.
                cacheManager.initHttpCallback(new WBCacheManager.HttpCallbackInterface() {
                    @Override
                    public void httpRequestCallback(WBHttpCallbackInfo info) {

                    }

                    @Override
                    public void httpResponseCallback(WBHttpCallbackInfo info) {
                        // Frees a slot by removing the task under the parsed request URL; this
                        // only matches when the URL equals the uri.toString() passed to
                        // createNewCacheTask in startLoad.
                        Uri executeUri = Uri.parse(info.mRequestUrl);
                        taskIds.remove(executeUri);
                        if (Flags.enabled) {
                            MDLog.d(TAG, " load completed: %s  loading %d  pending  %d", info.mRequestKey, taskIds.size(), pendingUris.size());
                        }



                    }

                    @Override
                    public String httpGetProxyPathCallback() {
                        return null;
                    }

                    @Override
                    public void cacheManagerNetworkState(int statusCode) {
                        // Puts the player in silent mode exactly when the reported state equals
                        // CacheManagerNetworkMode, and takes it out otherwise.
                        VideoPlayerManager.getInstance().setSilentMode(statusCode == WBCacheManager.CacheManagerNetworkMode);
                    }

                    @Override
                    public void netStatisticsCallback(String uuid, String url, int size) {
                        MDLog.d(TAG, "uuid=" + uuid + " url=" + url + "size=" + size);
                    }
                });
                cacheManager.createCacheManager(cacheDir);
            } catch (Throwable ex) {
                Crashlytics.logException((ex));
            }
        }else if(mode == MODE_PROXY) {
            initProxy();
        }
        // Preloading starts disabled, and each task is given a 5000 ms preload duration, which the
        // next check caps at 5000.
        enabled = false;
        preloadDuration = 5000;
        active = true;
        if (preloadDuration > 5000) {
            preloadDuration = 5000;
        }

    }

    public static VideoPreloader getInstance() {
        return INSTANCE;
    }
    /**
     * Switching to proxy starts the proxy once; switching back to native leaves the proxy running
     * and taskIds as they are.
     */
    public void setProxyMode(boolean proxy) {
        mode = proxy ? MODE_PROXY : MODE_NATIVE;
        if (proxy) {
            initProxy();
        }
    }

    /**
     * Synchronized together with the null check, so the proxy is created and started at most once.
     */
    private synchronized void initProxy() {
        if (proxyPreload == null) {

            proxyPreload = new ProxyPreload();
            // Server config as JSON: preload_size and preload_duration come from this class, the
            // other values are fixed.
            String serverConfigString = "{\n            \"preload_size\":"+preloadSize+",\n            \"preload_duration\":"+PRELOAD_DURATION_MS+",\n            \"http_server_player_load_size\":4194304,\n            \"http_server_read_try_times\":20,\n            \"http_server_read_sleep_time\":500,\n            \"http_client_timeout\":20000,\n "
                    + "           \"http_client_reconnect_times\":3,\n            \"http_server_min_playable_size\":0,\n" +
                    "            \"http_server_player_load_size_factor\":[1,1,2,4]\n        }";
            proxyPreload.proxySetConfig(serverConfigString);
            // The config is applied before proxyInit on loopback port 9001, and the server is
            // started only after init.
            proxyPreload.proxyInit(cacheDir, "127.0.0.1", 9001, 1, 1);

            proxyPreload.proxyHttpServerStart();
            ThreadManager.getExecutor(ThreadManager.ExecutorType.IJK_PLAYER).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MDLog.d(TAG, "ijk begin clean cache");
                        // The proxy cache is cleared off the calling thread, with failures logged
                        // and reported.
                        proxyPreload.proxyClearCache();
                        MDLog.d(TAG, "ijk end clean cache");
                    } catch (Throwable e) {
                        MDLog.printErrStackTrace(TAG, e);
                        Crashlytics.logException((e));
                    }

                }
            });
            try {
                proxyPreload.setOnPreloadTaskCompleteListener(new ProxyPreload.OnPreloadTaskCompleteListener() {
                    @Override
                    public void onPreloadTaskComplete(int mTaskId, String url, String resourceKey, String session, long mAccessTime, PreloadTaskInfo preloadTaskInfo) {
                        if (url != null) {
                            Uri executeUri = Uri.parse(url);
                            taskIds.remove(executeUri);
                            if (Flags.enabled) {
                                MDLog.d(TAG, " load completed: %s  loading %d  pending  %d", url, taskIds.size(), pendingUris.size());
                            }
                            // startLoad adds tasks with priority 2, so this branch only matches
                            // priority-0 tasks that report their first network packet.
                            if( preloadTaskInfo.mIsFirstNetworkPacket == 1 && preloadTaskInfo.mPriority == 0){
                                MDLog.d(TAG, "isFirstNetworkPacket");
                                logPreloadJson(preloadTaskInfo.toJsonString());
                            }
                            // Every completed task is logged, whether or not the branch above
                            // matched.
                            logTaskInfo(preloadTaskInfo);
                        }

                    }

                    @Override
                    public void onPreloadError(int errorCode, int taskId, String url, String resourceKey, PreloadTaskInfo preloadTaskInfo) {
                        if (url != null) {
                            Uri executeUri = Uri.parse(url);
                            // A failed task frees its slot the same way as a completed one.
                            taskIds.remove(executeUri);
                            if (Flags.enabled) {
                                MDLog.d(TAG, " load error: %s  loading %d  pending  %d", url, taskIds.size(), pendingUris.size());
                            }
                            logTaskInfo(preloadTaskInfo);
                            logPreloadJson(preloadTaskInfo.toJsonString());
                        }
                    }
                });
                proxyPreload.setProxyServerResultListener(new ProxyPreload.ProxyServerResultListener() {
                    @Override
                    public void onProxyServerResult(String log) {
                        MDLog.d(TAG, log);
                        // Any proxy server result takes the player out of silent mode.
                        VideoPlayerManager.getInstance().setSilentMode(false);
                    }

                });
            } catch (Throwable ex1) {
                Crashlytics.logException((ex1));
            }
        }
    }

    private void logPreloadJson(String jsonString) {
    }

    /**
     * Native mode trims to a 300 * 1024 * 1024 byte limit, larger than the 128 MB used at startup;
     * proxy mode clears its cache on the calling thread.
     */
    public void cleanCache() {
        if (mode == MODE_NATIVE) {
            try {
                MDLog.d(TAG, "ijk begin clean cache");
                cacheManager.nativeSetCacheLimit(300*1024*1024);
                cacheManager.nativeClearExpiredCacheWithPath(cacheDir);
                MDLog.d(TAG, "ijk end clean cache");
            } catch (Throwable e) {
                MDLog.printErrStackTrace(TAG, e);
                Crashlytics.logException((e));
            }
        } else if (mode == MODE_PROXY) {
            MDLog.d(TAG, "ijk begin clean cache");
            proxyPreload.proxyClearCache();
            MDLog.d(TAG, "ijk end clean cache");
        }

    }
    public void clearAllCache() {
        // Deletes the whole cache directory and the player's saved positions, then recomputes
        // cacheDir; the folder is recreated only on the Flags.enabled path.
        FileUtils.delete(new File(cacheDir));
        VideoPlayerManager.getInstance().clearPositionCache();
        initCacheDir();
    }

    /**
     * Clearing pendingUris first makes a new list replace URIs still queued from an earlier one,
     * while running tasks are kept. Only items that report isPreloadable are loaded, and an
     * exception from one item ends the loop for the rest.
     */
    public void preloadFeeds(List<FeedItem> list) {

        if (Flags.enabled) {
            MDLog.d(TAG, " preloadFeedVideo");
        }

            if (enabled) {
                synchronized (pendingUris) {
                    pendingUris.clear();
                }
                Uri uri = null;
                try {
                    for (FeedItem feedItem : list) {
                        if (feedItem.isPreloadable()) {
                            uri = Uri.parse(feedItem.getVideoUrl());
                            startLoad(uri);
                        }

                    }
                } catch (Exception e) {
                    MDLog.printErrStackTrace(TAG, e);
                }

            }


    }

    /**
     * Works like preloadFeeds but ignores enabled and loads every URL in the list.
     */
    public void preloadUrls(List<String> list) {

        synchronized (pendingUris) {
            pendingUris.clear();
        }
        Uri uri = null;

        try {
            for (String url : list) {

                uri = Uri.parse(url);
                startLoad(uri);


            }
        } catch (Exception e) {
            MDLog.printErrStackTrace(TAG, e);
        }

    }

    /**
     * Returns -1 when the query throws or neither mode matches; startLoad treats any value above 0
     * as already cached. Both backends look up by the URI path.
     */
    public int getCacheState(Uri uri) {
        int status = -1;
        try {
            if (mode == MODE_NATIVE) {

                status = cacheManager.nativeCheckCacheExist(cacheDir, uri.getPath());

            } else if(mode == MODE_PROXY) {
                status = proxyPreload.proxyCheckCacheExist(uri.getPath());
            }
        } catch (Throwable ex) {
            Crashlytics.logException((ex));
        }
        return status;
    }
    private synchronized void startLoad(Uri uri) {
        // The URI the player is currently using is never preloaded.
        if (!uri.equals(VideoPlayerManager.getInstance().getCurrentUri())) {

            if (getCacheState(uri) > 0) {
                return;
            }
            if (Flags.enabled) {
                MDLog.d(TAG, " startLoad:" + uri);
            }

            // A URI already running or already queued is ignored, so duplicates in a list start
            // only one task.
            if (!taskIds.containsKey(uri) && !pendingUris.contains(uri)) {
                // New tasks are also deferred while the player reports it is loading; in that case
                // the URI is queued and retried.
                if (taskIds.size() < MAX_CONCURRENT && !VideoPlayerManager.getInstance().isLoading()) {
                    int cacheKey = 0;
                    try {

                        String cachePath = uri.getPath();
                        // A URI without a path is keyed in the cache by its full string instead.
                        if (cachePath == null) {
                            cachePath = uri.toString();
                        }
                        if (mode == MODE_NATIVE) {

                            cacheKey = cacheManager.createNewCacheTask(uri.toString(), cachePath, null, 0, preloadSize, null, null, preloadDuration);

                        }else  if(mode == MODE_PROXY) {
                            // Each proxy task gets a fresh session and covers bytes 0 to
                            // preloadSize at priority 2.
                            String session = proxyPreload.proxyGenerateSession();
                            String dns = "media-host.example";
                            long preloadStartPos = 0;
                            long preloadEndPos = preloadSize;
                            long liveEndPos = 5000*1000;
                            int priority = 2;
                            cacheKey = proxyPreload.proxyAddPreloadTaskWithPreloadDuration(uri.toString(),cachePath,preloadStartPos,preloadEndPos,preloadDuration,dns, priority,liveEndPos,session);

                        }
                    } catch (Throwable ex) {
                        Crashlytics.logException((ex));
                    }
                    // cacheKey stays 0 when creation throws or returns no id; such a URI is
                    // neither recorded nor queued, so only a later preload call retries it.
                    if (cacheKey > 0) {
                        taskIds.put(uri, cacheKey);

                        if (Flags.enabled) {
                            MDLog.d(TAG, " loading uri:  " + uri + "  loading " + taskIds.size() + "  pending  " + pendingUris.size());
                        }
                    }
                } else {

                    synchronized (pendingUris) {
                        pendingUris.add(uri);
                    }
                    // The runner tries the queue again 500 ms later.
                    MainThreadExecutor.postDelayed(TAG, pendingTaskRunner, 500);
                }
            }
        }
    }

    public synchronized void cancelLoad(final Uri uri) {
        if (enabled) {


            // The taskIds entry is removed at once, so its slot frees up even before the native
            // destroy queued on the executor has run.
            if (taskIds.containsKey(uri)) {
                final Integer taskId = taskIds.get(uri);
                if (taskId != null) {
                    if (mode == MODE_NATIVE) {
                        ThreadManager.getExecutor(ThreadManager.ExecutorType.IJK_PLAYER).execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    cacheManager.destroyCacheTask(taskId, uri.getPath());
                                } catch (Throwable ex) {
                                    Crashlytics.logException((ex));
                                }
                            }
                        });
                    }else if (mode == MODE_PROXY) {
                        proxyPreload.proxyRemovePreloadTaskWithId(taskId);
                    }
                    taskIds.remove(uri);
                }
            }
            // Also removes the URI from the queue, so a cancelled URI cannot start later.
            synchronized (pendingUris) {
                if (pendingUris.contains(uri)) {
                    pendingUris.remove(uri);
                }
            }
            if (Flags.enabled) {
                MDLog.d(TAG, " cancelLoad : " + uri);
            }

        }
    }

    /**
     * Native tasks are destroyed but stay in taskIds, so resumeLoad can recreate them and their
     * slots stay occupied meanwhile; proxy tasks are left running.
     */
    public synchronized void pauseLoad() {
        if (enabled) {
            for (Map.Entry<Uri, Integer> entry : taskIds.entrySet()) {

                final Uri uri = entry.getKey();

                final int taskId = entry.getValue();
                if (mode == MODE_NATIVE) {
                    ThreadManager.getExecutor(ThreadManager.ExecutorType.IJK_PLAYER).execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                cacheManager.destroyCacheTask(taskId, uri.getPath());
                            } catch (Throwable ex) {
                                Crashlytics.logException((ex));
                            }
                        }
                    });
                } else if (mode == MODE_PROXY) {
                }

                if (Flags.enabled) {
                    MDLog.d(TAG, " loading uri paused : " + uri);
                }

            }
        }
    }

    /**
     * ConcurrentHashMap allows put and remove during this iteration. Native entries get a new task
     * id, or are dropped when creation returns 0; for proxy entries taskStatus stays -1, so every
     * one of them is removed.
     */
    public synchronized void resumeLoad() {
        if (enabled) {
            for (Map.Entry<Uri, Integer> entry : taskIds.entrySet()) {

                Uri uri = entry.getKey();
                int chunkKey = entry.getValue();
                int taskStatus = -1;
                try {
                    if (mode == MODE_NATIVE) {
                        chunkKey = cacheManager.createNewCacheTask(uri.toString(), uri.getPath(), null, 0,preloadSize, null, null, preloadDuration);
                    }else if (mode == MODE_PROXY){

                    }
                } catch (Throwable ex) {
                    Crashlytics.logException((ex));
                }

                if (mode == MODE_NATIVE) {
                    if (chunkKey != 0) {
                        taskIds.put(uri, chunkKey);
                    } else {
                        taskIds.remove(uri);
                    }
                } else if (mode == MODE_PROXY) {
                    if (taskStatus < 0) {
                        taskIds.remove(uri);
                    }

                }
                if (Flags.enabled) {
                    MDLog.d(TAG, " loading uri resumed : " + uri.toString());
                }
            }
        }
    }

    public Uri switchProxyUri(Uri uri, String originHost) {
        // Native mode returns the URI unchanged; proxy mode replaces it with the local play URL
        // that the proxy builds from the original URL, its path and originHost.
        if (mode == MODE_NATIVE) {

        } else if  (mode == MODE_PROXY) {
            String proxyPath = proxyPreload.proxySwitchPlayURL(uri.toString(), uri.getPath(),originHost);
            uri = Uri.parse(proxyPath);
        } else {
            uri = null;
        }
        return uri;
    }

    public int getMode() {
        return mode;
    }

    /**
     *将Task日志打印到控制台输出
     */
    private void logTaskInfo(PreloadTaskInfo taskInfo){
        MDLog.d(TAG, taskInfo.toJsonString());
    }
}
