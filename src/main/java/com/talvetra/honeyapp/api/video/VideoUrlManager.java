/*
 * Process-wide cache and fetcher for video play URLs, keyed by video id. fetchUrl records the id
 * and log id, starts a refresh Timer on first use, gets a shared Future from getOrStartFetch, and
 * hands a UrlFetchRunnable to another executor. That runnable calls handleFetchResult, which waits
 * on the Future and posts a URL or an error code to the callback. The maps and pendingIds are
 * shared by caller, executor and timer threads and are touched under lock here. A completed Future
 * stays cached until its URL is older than REFRESH_INTERVAL_MS.
 */
package com.talvetra.honeyapp.api.video;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.api.GetVideoAddressRequest;
import com.talvetra.honeyapp.api.beans.VideoAddressGet;
import com.talvetra.honeyapp.api.request.ApiCallback;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class VideoUrlManager {

    /**
     * 5000ms超时
     */
    private static final long FETCH_TIMEOUT_MS = 5000;

    /**
     * 每个地址15分钟过期
     */
    private static final long REFRESH_INTERVAL_MS = 15 * 60 * 1000L;
    static final TaggedLogger LOG = new TaggedLogger("VideoUrlManager");

    private static VideoUrlManager INSTANCE = new VideoUrlManager();

    public static VideoUrlManager getInstance() {
        return INSTANCE;
    }

    /**
     * Both callbacks are delivered through ThreadManager's main poster. Errors carry
     * ERROR_TIMEOUT, ERROR_INTERRUPTED or 0, and 0 also covers null results, request failures and
     * cancelled futures.
     */
    public static interface UrlCallback {
        static final int ERROR_UNKNOWN = 0;
        static final int ERROR_INTERRUPTED = 1;
        static final int ERROR_TIMEOUT = 2;

        void onSuccess(String videoId, String url);

        void onError(String videoId, int errorCode, String message);
    }


    static class UrlEntity {
        String url;
        String videoId;

        long fetchTime;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getVideoId() {
            return videoId;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public long getFetchTime() {
            return fetchTime;
        }

        public void setFetchTime(long fetchTime) {
            this.fetchTime = fetchTime;
        }

        /**
         * Expired once at least REFRESH_INTERVAL_MS (900000 ms) has passed since fetchTime:
         * fetched at t, an entity is fresh at t+899999 and expired at t+900000.
         */
        public boolean isExpired() {
            return (System.currentTimeMillis() - fetchTime >= REFRESH_INTERVAL_MS);
        }
    }

    /**
     * One server request for a single video id, run as a Callable on the VIDEO_URL_FETCH executor;
     * getOrStartFetch keeps it in fetchTasks so it can check whether it is running and cancel it.
     */
    private static class FetchTask implements Comparable ,Callable {

        private String videoId;

        private boolean highPriority = false;// 优先级

        private long createTime = System.currentTimeMillis();// 创建的时间

        private GetVideoAddressRequest request;

        /**
         * Set to true when fetch starts on an executor thread and back to false only by cancel;
         * getOrStartFetch reads it to decide whether a high-priority fetch may reuse this task.
         */
        private boolean running = false;

        private String logId ;

        public FetchTask(String videoId, String logId, boolean highPriority) {
            this.videoId = videoId;
            this.logId = logId;
            this.highPriority = highPriority;
        }

        @Override
        public Object call() throws Exception {
            return fetch();
        }

        @Override
        public int compareTo(@NonNull Object another) {
            FetchTask urlFetchTask = (FetchTask) another;
            return comparePriority(urlFetchTask);
        }

        /**
         * 阻塞等待请求回调，未拿到地址时返回null
         */
        public UrlEntity fetch() throws Exception {
            running = true;
            // waitLock and the one-element done array let the anonymous callback, which can only
            // capture effectively final locals, signal this thread. done is set under the lock, so
            // a callback that fires before the wait starts is still seen by the loop.
            final Object waitLock = new Object();
            request = new GetVideoAddressRequest(videoId, logId);
            final UrlEntity entity = new UrlEntity();
            final boolean[] done = new boolean[1];
            entity.setVideoId(videoId);
            // Only onSuccess stores a URL and fetch time; onError just wakes the waiter, leaving
            // url null so fetch returns null.
            request.holdBy(null).post(new ApiCallback<VideoAddressGet>() {
                @Override
                public void onSuccess(VideoAddressGet bean) {
                    super.onSuccess(bean);
                    String url = bean.getData().getUrl();
                    LOG.debug((Object) ("fetch url from server succeed, video id is " + videoId + ", url is " + url));
                    entity.setUrl(url);
                    entity.setFetchTime(System.currentTimeMillis());
                    synchronized (waitLock) {
                        done[0] = true;
                        waitLock.notifyAll();
                    }
                }

                @Override
                public void onError(int ec, String em) {
                    synchronized (waitLock) {
                        done[0] = true;
                        waitLock.notifyAll();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
            // Blocks this executor thread until one of the callbacks notifies, for at most
            // FETCH_TIMEOUT_MS.
            synchronized (waitLock) {
                // The remaining time is recomputed from a fixed deadline after every wake-up, so
                // early wake-ups cannot stretch the total wait past FETCH_TIMEOUT_MS; if time runs
                // out, the empty URL makes fetch return null.
                long deadline = System.currentTimeMillis() + FETCH_TIMEOUT_MS;
                long left = FETCH_TIMEOUT_MS;
                while (!done[0] && left > 0) {
                    waitLock.wait(left);
                    left = deadline - System.currentTimeMillis();
                }
            }
            if (TextUtils.isEmpty(entity.getUrl())) {
                return null;
            }
            return entity;
        }

        /**
         * A task cancelled before fetch ran has no request yet, so only the flag changes.
         */
        public synchronized void cancel() {
            this.running = false;
            if (request != null) {
                request.cancel();
            }
        }

        public synchronized boolean isRunning() {
            return running;
        }

        /**
         * 高优先级在前；同为高优先级时后创建的在前，同为低优先级时先创建的在前
         */
        public int comparePriority(@NonNull FetchTask urlFetchTask) {
            LOG.debug((Object) ("FETCH compare to " + urlFetchTask.createTime));
            // Example: take two high-priority tasks created at 100 and 200. The one at 100 gets 1
            // against the one at 200, so the later one sorts first. As low-priority tasks the same
            // pair gives -1, and a high-priority task always gets -1 against a low one.
            if (highPriority && urlFetchTask.highPriority) {
                int result = 0;
                if (createTime < urlFetchTask.createTime) {
                    result = 1;
                } else if (createTime > urlFetchTask.createTime) {
                    result = -1;
                }
                return result;
            } else if (!highPriority && !urlFetchTask.highPriority) {
                int result = 0;
                if (createTime < urlFetchTask.createTime) {
                    result = -1;
                } else if (createTime > urlFetchTask.createTime) {
                    result = 1;
                }
                return result;
            } else {
                if (highPriority) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }
    }

    /**
     * Both maps are keyed by video id and changed together under lock. An entry stays after its
     * future completes and serves as the URL cache until it is removed on error, expiry or
     * clearCache.
     */
    HashMap<String, FetchTask> fetchTasks = new HashMap<>();

    HashMap<String, Future<UrlEntity>> fetchFutures = new HashMap<>();

    /**
     * Java monitors are reentrant, so fetchPairs can hold this lock while calling fetchUrl, which
     * takes it again.
     */
    final Object lock = new Object();

    private Timer refreshTimer;

    private VideoUrlManager() {
    }

    /**
     * Every (video id, log id) pair ever requested; it only grows in the code here, and the
     * refresh timer replays it.
     */
    private Set<Pair<String,String>> pendingIds = new HashSet<Pair<String,String>>();

    private Map<String,String> logIds = new HashMap<>();

    /**
     * 预取视频地址
     *
     * @param entities 视频id和logId
     */
    public void fetchUrls(List<Pair<String,String>> entities) {
        synchronized (lock) {
            // Prefetch path: each pair goes through fetchUrl with no callback and low priority, so
            // results only end up cached in fetchFutures.
            pendingIds.addAll(entities);
            fetchPairs(entities);
        }
    }

    private void fetchPairs(Collection<Pair<String,String>> entities) {
        synchronized (lock) {
            for(Pair<String,String> pair: entities){
                String videoId = pair.first;
                String logId = pair.second;
                fetchUrl(videoId, logId, null, false);
            }
        }
    }

    /**
     * 拉取视频地址
     *
     * @param videoId          视频guid
     * @param callBack         拉取结果回调
     * @param isPriorityFetch  是否高优先级拉取
     */
    public void fetchUrl(final String videoId, final String logId, @Nullable
    final UrlCallback callBack, final boolean isPriorityFetch) {
        try {
            synchronized (lock) {
                pendingIds.add(new Pair<String,String>(videoId, logId));
                logIds.put(videoId,logId);
            }

            // 初始化定时器，定时15分钟刷新
            synchronized (lock) {
                // Created once, on the first fetchUrl call. It first fires REFRESH_INTERVAL_MS
                // after that call and then every interval, calling fetchPairs on pendingIds from
                // the Timer's own thread.
                if (refreshTimer == null) {
                    refreshTimer = new Timer();
                    refreshTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            LOG.info((Object) "refresh all url ");
                            fetchPairs(pendingIds);
                        }
                    }, REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS);
                }
            }

            // The wait on the future runs inside a runnable given to the RIGHT_NOW executor rather
            // than in fetchUrl itself, and several callers for one id can wait on the same future.
            Future<UrlEntity> future = getOrStartFetch(videoId, logId, isPriorityFetch);

            ThreadManager.getExecutor(ThreadManager.ExecutorType.RIGHT_NOW)
                    .execute(
                            UrlFetchRunnable.create(this, future, videoId,callBack, logId, isPriorityFetch));
        } catch (Exception e) {
            // Any exception from the steps above is reported as code 0 with no future, which drops
            // whatever task and future are cached for the id.
            notifyError(callBack, videoId, 0, e.getMessage());
        }
    }

    static void handleFetchResult(VideoUrlManager owner, Future future, String videoId, UrlCallback callback,
                                  String logId, boolean highPriority) {
        try {
            // This wait is separate from the task's own wait, so time the task spends queued on
            // the fetch executor counts against it. On timeout the cached entries are dropped if
            // still mapped to this future, but the future is not cancelled.
            UrlEntity entity =
                    (UrlEntity) future.get(FETCH_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (entity == null || TextUtils.isEmpty(entity.getUrl())) {
                owner.notifyError(callback, videoId, future, 0, "null");
            } else {
                // Example: an entity fetched 16 minutes earlier (960000 ms, past 900000) is
                // expired, so its entries are removed and fetchUrl starts a new request with the
                // same callback instead of reporting the old URL.
                if (!entity.isExpired()) {
                    LOG.info((Object) ("fetch url succeed, video id is " + videoId + ", url is " + entity.getUrl()));
                    owner.notifySuccess(callback, videoId,
                            entity.getUrl());
                } else {
                    LOG.info((Object) ("fetch url expired " + videoId + ", url is " + entity.getUrl()));
                    synchronized (owner.lock) {
                        owner.fetchFutures.remove(videoId);
                        owner.fetchTasks.remove(videoId);
                    }
                    owner.fetchUrl(videoId,logId,callback, highPriority);
                }
            }
        } catch (TimeoutException e) {
            owner.notifyError(callback, videoId, future, UrlCallback.ERROR_TIMEOUT,
                    e.getMessage());
        } catch (InterruptedException e) {
            owner.notifyError(callback, videoId, future, UrlCallback.ERROR_INTERRUPTED,
                    e.getMessage());
        } catch (Exception e) {
            owner.notifyError(callback, videoId, future, 0, e.getMessage());
        }
    }

    private void notifySuccess(final UrlCallback callBack, final String videoId, final
    String url) {
        if (callBack != null) {
            ThreadManager.getMainPoster().post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(videoId, url);
                }
            });
        }
    }

    private void notifyError(final UrlCallback callBack, final String videoId, final int ec, final String em) {
        notifyError(callBack, videoId, null, ec, em);
    }

    /**
     * Drops the cached task and future for the id only when they still belong to the given future
     * (or when it is null), even without a callback.
     */
    private void notifyError(final UrlCallback callBack, final String videoId, @Nullable Future future,
                             final int ec, final String em) {
        synchronized (lock) {
            // This matters after getOrStartFetch has replaced a cancelled future with a new one:
            // the runnable waiting on the old future lands here, and the new entries are left for
            // their own waiter.
            if (future == null || fetchFutures.get(videoId) == future) {
                fetchFutures.remove(videoId);
                fetchTasks.remove(videoId);
            }
        }
        if (callBack != null) {
            ThreadManager.getMainPoster().post(new Runnable() {
                @Override
                public void run() {
                    LOG.error("fetch url fail, ec is " + ec, new Exception(em));
                    callBack.onError(videoId, ec, em);
                }
            });
        }
    }


    /**
     * 高优先级拉取时，已完成或正在拉取的任务直接复用，否则取消旧任务重新提交
     */
    private Future<UrlEntity> getOrStartFetch(String videoId, String logId, boolean isPriorityFetch)
            throws Exception {
        synchronized (lock) {
            Future<UrlEntity> result;
            if (isPriorityFetch) {
                Future<UrlEntity> future = fetchFutures.get(videoId);
                FetchTask fetchTask = fetchTasks.get(videoId);
                // A finished future is returned even if its result is null; handleFetchResult then
                // reports the error and removes it.
                if (future != null && future.isDone()) {
                    return future;
                }
                if (fetchTask != null && fetchTask.running) {
                    return future;
                }
                // Example: a low-priority prefetch for an id is still queued when a priority fetch
                // arrives. Because it is not running, its task and future are cancelled and
                // removed, and the code below submits a new high-priority task.
                if (fetchTasks.containsKey(videoId)) {
                    fetchTasks.remove(videoId).cancel();
                    fetchFutures.remove(videoId).cancel(true);
                }
            }
            // A low-priority call reuses any existing future whatever its state, and a new task is
            // submitted only when none is cached.
            if (!fetchFutures.containsKey(videoId)) {
                FetchTask fetchTask = new FetchTask(videoId, logId, isPriorityFetch);
                result =
                        ThreadManager.getExecutor(ThreadManager.ExecutorType.VIDEO_URL_FETCH)
                                .submit(fetchTask);
                fetchTasks.put(videoId, fetchTask);
                fetchFutures.put(videoId, result);
            } else {
                result = fetchFutures.get(videoId);
            }
            return result;
        }
    }

    /**
     * Empties only the task and future maps: pendingIds, logIds and the refresh timer are kept,
     * and in-flight tasks are not cancelled, so waiters still get their futures' results.
     */
    public void clearCache() {
        try {
            synchronized (lock) {
                fetchTasks.clear();
                fetchFutures.clear();
            }
        } catch (Exception e) {
            //do nothing
        }
    }
}
