/*
 * Builds and holds one HostEntry per API domain from the ApiHost map that RefereeManager supplies,
 * and routes requests to the matching entry. The singleton runs init(true) on first access; if
 * RefereeManager has no API hosts at that point, the map starts empty. init can be called again
 * later, replacing entries by domain. updateReferee asks RefereeManager for an update at most once
 * per ten-minute window and reports the outcome to an optional listener.
 */
package com.talvetra.referee;

import android.os.Looper;
import android.text.TextUtils;

import com.talvetra.referee.processor.HostEntry;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class RefereeHandler {

    /**
     * 1000 * 60 * 10 = 600000 ms, ten minutes.
     */
    private static final long UPDATE_INTERVAL_MS = 1000 * 60 * 10;// 多久跟新一次Referee
    private static volatile RefereeHandler instance;
    private HashMap<String, HostEntry> hostMap;
    /**
     * Zero makes the first isUpdateDue call return true.
     */
    private long lastUpdateTime = 0;
    private AtomicBoolean updating = new AtomicBoolean(false);
    private com.talvetra.referee.RefereeLogger logger = new com.talvetra.referee.RefereeLogger(RefereeHandler.class.getSimpleName());

    /**
     * Runs init on the calling thread, so the first getInstance call pays for building the map.
     */
    private RefereeHandler() {
        hostMap = new HashMap<>();
        init(true);
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static RefereeHandler getInstance() {
        if (instance == null) {
            synchronized (RefereeHandler.class) {
                if (instance == null) {
                    instance = new RefereeHandler();
                }
            }
        }
        return instance;
    }

    public boolean isUpdateDue() {
        return System.currentTimeMillis() - lastUpdateTime > UPDATE_INTERVAL_MS;
    }

    public HashMap<String, HostEntry> getHostMap() {
        return hostMap;
    }

    /**
     * 可以在子线程中调用，根据 ApiHost 构建 HostEntry
     *
     * @param firstInit 是否是第一次调用
     */
    public synchronized void init(boolean firstInit) {
        long start = System.currentTimeMillis();
        logger.debug("dana referee-----初始化RefereeHandler" + " 是否是主线程 " + (Looper.getMainLooper()==Looper.myLooper())
                +"   是否是第一次初始化 " +  firstInit);
        if (hostMap == null) {
            hostMap = new HashMap<>();
        }
        Map<String, ApiHost> apiHostMap = RefereeManager.getInstance().getApiHosts();
        // When there are no hosts, the existing entries stay untouched.
        if (apiHostMap == null || apiHostMap.isEmpty()) {
            return;
        }
        for (ApiHost host : apiHostMap.values()) {
            // Backup-IP hosts and the host equal to getHost get no entry.
            if (host == null || host.getBackupIp()) {
                logger.info("dana referee--------是备用域名，跳过 "+ (host!=null ? host.getOriginalHost() : "null"));
                continue;
            }

            String domain = host.getOriginalHost();
            if (TextUtils.equals(RefereeManager.getInstance().getHost(),domain)) {
                continue;
            }

            // Entries are rebuilt on every call, so init(false) replaces each domain's entry with
            // one whose current host is not set here; domains no longer supplied by RefereeManager
            // keep their old entries.
            HostEntry hostEntry = new HostEntry(domain, host.getHostType(), host.getThreshold());

            if(host.getIpHosts() != null) {
                for (IpHost ipHost:host.getIpHosts()) {
                    hostEntry.addIp(ipHost.host);
                }
            }

            if (firstInit) {
                // 第一次初始化时使用上次可用的host
                String ip = host.getLastAvailableHost();
                if (TextUtils.isEmpty(ip)) {
                    ip = domain;
                }
                hostEntry.setCurrentHost(ip);
            }

            hostMap.put(domain, hostEntry);
        }

        logger.debug("dana referee--------Referee Processor初始化完毕,耗时 " + (System.currentTimeMillis()-start)
                + "    总数 " + hostMap.size() + "   " + hostMap.keySet());
    }

    /**
     * Returns null for domains without an entry, including the skipped backup-IP hosts and the
     * domain returned by getHost.
     */
    public synchronized HostEntry getHostInfo(String domain) {
        return hostMap.get(domain);
    }

    /**
     * When there is no entry or path is empty, the request is dropped and callback is never
     * invoked.
     */
    public void sendRequest(String host, String path, RequestCallback callback) {
        HostEntry hostEntry = getHostInfo(host);
        if (hostEntry != null && !TextUtils.isEmpty(path)) {
            hostEntry.request(path, callback);
        }
    }

    /**
     * Returns true only when an update was started. lastUpdateTime is set before the call, so even
     * a failed update blocks the next one until more than ten minutes have passed; an attempt at
     * minute 0 blocks every call up to minute 10.
     */
    public boolean updateReferee(final RefereeManager.UpdateListener listener) {
        if (!updating.get() && isUpdateDue()) {
            lastUpdateTime = System.currentTimeMillis();
            logger.info("robinhttp--------更新Referee");
            RefereeManager.getInstance().update(new RefereeManager.UpdateListener() {
                @Override
                public void onSuccess() {
                    logger.info("robinhttp--------更新Referee " + " 成功");
                    updating.set(false);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onFailure() {
                    logger.info("robinhttp--------更新Referee " + " 失败");
                    updating.set(false);
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }, false);
            return true;
        } else {
            logger.debug("robinhttp-------10分钟内只能更新一次Referee");
            return false;
        }
    }
}
