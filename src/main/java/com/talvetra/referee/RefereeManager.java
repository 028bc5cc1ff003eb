/*
 * Keeps one shared registry of API hosts and their backup IP addresses. It is loaded at init from
 * a hex-encoded local file and refreshed in the background through RefereeConfigLoader. init must
 * run first, because getApiHost and reloadHosts throw until initHosts sets initialized. update
 * fetches a host list on a worker thread, merges it into apiHosts, rebuilds addressMap (every host
 * and IP mapped back to its original host) and writes the list, IMJ ports and fail count back to
 * the file. handleResult either hands failures to RefereeHandler or counts attempts on the ApiHost
 * and may trigger refresh. Connect, switch and failure events go to one FallbackAddressManager per
 * original name.
 */
package com.talvetra.referee;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.talvetra.referee.prefs.PrefStore;
import com.talvetra.referee.entry.HostEntry;
import com.talvetra.referee.fallback.FallbackAddressManager;
import com.talvetra.referee.fallback.OriginListener;
import com.talvetra.referee.hosts.AddressInfo;
import com.talvetra.referee.hosts.ConnectCallback;
import com.talvetra.referee.hosts.HostConfig;
import com.talvetra.referee.net.FileUtils;
import com.talvetra.referee.net.NetUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtained only through getInstance. Most mutators synchronize on this instance; the background
 * update thread takes the same lock only around writes to apiHosts and around rebuildAddressMap.
 */
public class RefereeManager implements HostConfig {
    public static final String UPDATE_INTERVAL_KEY = "refereeupdateinterval";
    public static final String LAST_FLUSH_KEY = "refereelastreflush";
    /**
     * Static and overwritten from configs.hostAddress on every applyConfigs call.
     */
    public static String hostDomain;
    /**
     * Key as stored in the saved JSON for a host's last working address; initHosts and update read
     * and write it under this exact spelling.
     */
    private static final String AVAILABLE_HOST_KEY = "avaliable_host";
    /**
     * Keyed by original host name and, for type 1 hosts, also by each backup IP. It is a plain
     * HashMap, so writes go through the instance lock.
     */
    private Map<String, ApiHost> apiHosts = new HashMap<>();
    /**
     * Per-connection bookkeeping for the old mode; handleResult removes each entry as it consumes
     * it.
     */
    private Map<HttpURLConnection, ApiHost> connectionHosts = new HashMap<>();
    /**
     * Per-connection original host for the new mode; handleResult removes the entry when it reads
     * it.
     */
    private Map<HttpURLConnection, String> originHosts = new HashMap<>();
    /**
     * Keyed by thread id and concurrent, so getConnection can read it from any thread while other
     * threads bind connections.
     */
    private Map<Long, HttpURLConnection> threadConnections = new ConcurrentHashMap<>();
    private boolean initialized;
    private PrefStore store;
    private RefereeLogger logger = RefereeLogger.getInstance();
    private RefereeConfig configs;
    private Random random = null;

    private static RefereeManager instance;
    /**
     * Volatile so that the reset in the worker thread's finally block is seen by the next update
     * call; while true, further update calls return at once.
     */
    private volatile boolean updating = false;

    private int[] imjPorts;
    /**
     * Starts at 1, and setFailCount never stores less than 1.
     */
    private int failCount = 1;
    /**
     * Chooses between the RefereeHandler path and the old attempt-count path in handleResult and
     * saveConfig. It is read from prefs at init and replaced by each fetched config.
     */
    private boolean newRefereeEnabled = true;
    /**
     * Passed to the loader on the next update, then cleared in that update's finally block.
     */
    private String updateUrl = "";


    /**
     * Static, so it is set before or without an instance; resolveHost returns the URL's own host
     * while it is false.
     */
    public static void setRefereeEnabled(boolean enabled) {
        RefereeLogger.getInstance().debug("referee switch stopped");
        switchEnabled = enabled;
    }

    public static boolean isRefereeEnabled() {
        return switchEnabled;
    }

    /**
     * Defaults to true, so host resolution goes through the referee unless switched off.
     */
    private static boolean switchEnabled = true;

    private RefereeManager() {
        random = new Random();
    }

    /**
     * Each call takes the class lock; the first call creates the instance, and later calls return
     * the same one.
     */
    public static RefereeManager getInstance() {
        synchronized (RefereeManager.class) {
            if (instance == null) {
                instance = new RefereeManager();
            }
        }
        return instance;
    }

    /**
     * The order matters: applyConfigs sets configs and store, which initHosts reads. A second call
     * leaves the hosts alone because initHosts returns early once initialized.
     */
    public void init(RefereeConfig configs) {
        applyConfigs(configs);
        initHosts();
        registerReceivers();
    }

    private void registerReceivers() {
        // One new receiver is registered for each action: setting the URL and switching the
        // referee.
        configs.context.registerReceiver(new RefereeBCReceiver(), new IntentFilter("referee_url_set_broadcast"));
        configs.context.registerReceiver(new RefereeBCReceiver(), new IntentFilter("switch_referee_broadcast"));
    }

    private void applyConfigs(RefereeConfig configs) {
        this.configs = configs;
        hostDomain = configs.hostAddress;
        // The store is created only once; later calls keep the first store even if the context or
        // appName differ.
        if (store == null) {
            store = new PrefStore(this.configs.context, this.configs.appName);
        }
    }

    /**
     * Stores the caller's array reference; synchronized together with pickPort so a pick never
     * sees a half-set field.
     */
    public synchronized void setImjPorts(int[] port) {
        imjPorts = port;
        this.configs.logger.log("IMJ Port " + Arrays.toString(port));
    }

    /**
     * Non-positive counts are clamped, so 0 or -3 both store 1.
     */
    public void setFailCount(int count) {
        count = count <= 0 ? 1 : count;
        failCount = count;
        this.configs.logger.log("IMJ fails: " + count);

    }

    public boolean isNewRefereeEnabled() {
        return newRefereeEnabled;
    }

    public int getFailCount() {
        return failCount;
    }


    public int[] getImjPorts() {
        return imjPorts;
    }


    /**
     * Picks uniformly among the IMJ ports: for {80, 443, 8080}, nextInt(3) yields an index 0..2.
     * With no ports it falls back to configs.port.
     */
    public synchronized int pickPort() {
        if (imjPorts != null && imjPorts.length > 0) {
            return imjPorts[random.nextInt(imjPorts.length)];
        } else {
            return configs.port;
        }

    }


    public String getHost() {
        return configs.apHost;
    }

    public int getDefaultPort() {
        return configs.port;
    }


    /**
     * Refreshes when the seconds elapsed since the last flush exceed the server interval (when it
     * is nonzero) or configs.intervalSec; && binds tighter than ||. Example: 1000 s elapsed with a
     * stored interval of 600 refreshes. With a stored 0 and intervalSec 3600, it does not.
     */
    public void refreshIfStale() {
        long lastRefreshTime = store.getLong(LAST_FLUSH_KEY, 0L);
        long updateInterval = store.getLong(UPDATE_INTERVAL_KEY, 0L);

        if (lastRefreshTime != 0) {
            // Math.abs keeps the difference positive if the clock was set back.
            long requireInterval = Math.abs(System.currentTimeMillis() - lastRefreshTime) / 1000;
            if (updateInterval != 0 && requireInterval > updateInterval
                    || requireInterval > configs.intervalSec) {
                refresh();
            }
        } else { ///从来没有更新过
            refresh();
        }
    }

    /**
     * Passes counts to setCallCount on the ApiHost registered under host; unknown hosts are
     * ignored.
     */
    public synchronized void addFailCount(String host, int counts) {
        ApiHost api = apiHosts.get(host);
        if (api != null) {
            api.setCallCount(counts);
        }
    }

    public synchronized void setUpdateUrl(String url) {
        updateUrl = url;
    }

    /**
     * Sends the stored version, while forceRefresh sends version 0, so the loader treats a forced
     * refresh as having no config yet.
     */
    public synchronized void refresh() {
        update(null, false);
    }

    public synchronized void forceRefresh() {
        update(null, true);
    }

    /**
     * Reloads the RefereeHandler entry of each key in apiHosts that has one, including backup-IP
     * keys.
     */
    public synchronized void reloadHosts() {
        if (!initialized) {
            throw new RuntimeException("host list not init TID:"
                    + Process.myTid());
        }
        for (String host : apiHosts.keySet()) {
            HostEntry entry = RefereeHandler.getInstance().getHostInfo(host);
            if (entry != null) {
                entry.reload();
            }
        }
    }

    /**
     * Returns at once if an update is running, since updating is checked and set under the
     * instance lock. The listener is called on the new worker thread, not on the caller's thread.
     */
    public synchronized void update(final UpdateListener updateListener, final boolean force) {
        if (updating) return;
        updating = true;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    configs.logger.log("正在更新referee");

                    // An out-parameter filled by the loader: [0] update interval in seconds, [1]
                    // version, [2] new-mode flag, [3] flag to drop saved available hosts.
                    int[] newConfig = new int[4];
                    int version = store.getInt("referee_version", 0);


                    int v = force ? 0 : version;


                    RefereeConfigLoader refereeConfigLoader = new RefereeConfigLoader();
                    List<ApiHost> list = refereeConfigLoader.fetchConfig(newConfig, v, updateUrl);
                    logger.debug("update reflush time = " + System.currentTimeMillis());

                    // Recorded whether or not a list came back, so a null list still delays the
                    // next stale-check refresh.
                    store.putLong(LAST_FLUSH_KEY, System.currentTimeMillis());

                    if (list != null) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(UPDATE_INTERVAL_KEY, Long.valueOf(newConfig[0]));
                        contentValues.put("referee_version", newConfig[1]);
                        contentValues.put("enable_new_referee", newConfig[2]);
                        store.putValues(contentValues);
                        // The previous mode decides whether saved available hosts are carried
                        // over; they come from RefereeHandler only if the new mode was already on.
                        boolean oldEnable = newRefereeEnabled;
                        newRefereeEnabled = (newConfig[2] == 1);


                        boolean clearLastOnlineAddr = (newConfig[3] == 1);

                        configs.logger.log("referee正在分析host优先级");

                        JSONArray jsonArray = new JSONArray();
                        for (ApiHost ah : list) {
                            JSONObject jsonObject = new JSONObject();
                            String host = ah.getOriginalHost();
                            // Entries without an original host are skipped entirely: they are not
                            // saved and not added to apiHosts.
                            if (!TextUtils.isEmpty(host)) {

                                jsonObject.put("host", ah.getOriginalHost());

                                jsonObject.put("type", ah.getHostType());
                                jsonObject.put("scount", ah.getThreshold());
                                jsonObject.put("ctmax", ah.getConnectTimeMax());

                                logger.debug("alexref-----是否清空上次可用域名 " + clearLastOnlineAddr);
                                if (oldEnable) {
                                    HostEntry entry = RefereeHandler.getInstance().getHostInfo(host);
                                    if (entry != null && !TextUtils.isEmpty(entry.getAvailableHost()) && !clearLastOnlineAddr) {
                                        jsonObject.put(AVAILABLE_HOST_KEY, entry.getAvailableHost());
                                    }

                                }

                                configs.logger.log("正在分析" + ah.getOriginalHost());

                                if (ah.getIpHosts() != null && ah.getIpHosts().length > 0) {
                                    JSONArray ipArray = new JSONArray();
                                    for (IpHost ipHost : ah.getIpHosts()) {
                                        ipArray.put(ipHost.host);
                                        // For type 1 hosts each backup IP becomes its own ApiHost.
                                        // needSave false keeps it out of saveOldConfig, and the
                                        // backup flag marks it as an IP.
                                        if (1 == ah.getHostType()) {
                                            ApiHost hp = new ApiHost(ipHost.host);
                                            hp.setHostType(1);
                                            hp.setCaFilename("MomoRootCA.der");
                                            hp.setNeedSave(false);
                                            hp.setBackupIp(true);
                                            // Only the map writes take the lock, so other
                                            // synchronized methods are blocked just briefly during
                                            // this loop.
                                            synchronized (RefereeManager.this) {
                                                apiHosts.put(ipHost.host, hp);
                                            }
                                        }
                                    }
                                    jsonObject.put("ip", ipArray);
                                }
                                jsonArray.put(jsonObject);
                                synchronized (RefereeManager.this) {
                                    // Replaces any earlier entry for the same host; hosts missing
                                    // from the new list stay in apiHosts.
                                    apiHosts.put(ah.getOriginalHost(), ah);
                                }
                            }
                        }
                        synchronized (RefereeManager.this) {
                            // Rebuilt after all puts so addressMap includes every new host and IP.
                            rebuildAddressMap();
                        }

                        // Ports are saved as a separate object keyed "imj", which initHosts tells
                        // apart from host objects by that key.
                        if (imjPorts != null && imjPorts.length > 0) {
                            JSONObject jsonObjectNull = new JSONObject();
                            JSONArray imjArray = new JSONArray();
                            for (int i = 0; i < imjPorts.length; i++) {
                                imjArray.put(imjPorts[i]);
                            }
                            jsonObjectNull.put("imj", imjArray);
                            jsonArray.put(jsonObjectNull);
                        }
                        // The fail count is saved under fails_json/ap_fails; initHosts reads it
                        // back through setFailCount.
                        JSONObject failObject = new JSONObject();
                        JSONObject subObject = new JSONObject();
                        subObject.put("ap_fails", failCount);
                        failObject.put("fails_json", subObject);
                        jsonArray.put(failObject);

                        logger.debug("alex-------保存FailesCount " + failObject.toString());
                        logger.debug("~~~~~~jsonarray=" + jsonArray);

                        // The list is written first, then loadLocalCache hands the cached config
                        // file to configCallback.
                        saveToFile(jsonArray.toString());//保存到本地。
                        loadLocalCache();
                        configs.logger.log("referee更新结束");
                        if (updateListener != null) updateListener.onSuccess();
                    } else {
                        if (updateListener != null) updateListener.onSuccess();
                    }

                } catch (Exception e) {
                    logger.error(e);
                    configs.logger.log("referee更新失败:" + e.getMessage());
                    if (updateListener != null) updateListener.onFailure();

                    // Only JSON errors count an attempt against the ApiHost registered for
                    // configs.hostAddress; other exceptions just log and notify onFailure.
                    if (e instanceof JSONException) {
                        ApiHost apiHost = getApiHost(configs.hostAddress);
                        if (apiHost != null) {
                            apiHost.countAttempt();
                        }
                    }
                } finally {
                    // Clearing here makes a URL set through setUpdateUrl apply to one update only.
                    setUpdateUrl("");
                    updating = false;
                }
            }
        });
        thread.start();
    }


    /**
     * The saved format follows the current mode: host-level data in old mode, RefereeHandler's
     * available hosts in new mode.
     */
    public void saveConfig() {
        if (newRefereeEnabled) {
            saveNewConfig();
        } else {
            saveOldConfig();
        }
    }

    /**
     * Saves only hosts that have a non-empty original host and needSave, adding curtempindex for
     * type 1. Unlike update, it writes no fails_json object, so the next init keeps the current
     * fail count.
     */
    private synchronized void saveOldConfig() {
        // This local variable shadows the field but refers to the same map.
        Map<String, ApiHost> apiHosts = getApiHosts();


        try {
            JSONArray jsonArray = new JSONArray();
            for (String host : apiHosts.keySet()) {
                ApiHost ah = apiHosts.get(host);
                JSONObject jsonObject = new JSONObject();
                if (!TextUtils.isEmpty(ah.getOriginalHost()) && ah.needSave) {
                    jsonObject.put("host", ah.getOriginalHost());
                    jsonObject.put("type", ah.getHostType());
                    jsonObject.put("scount", ah.getThreshold());
                    jsonObject.put("ctmax", ah.getConnectTimeMax());
                    if (1 == ah.getHostType()) {
                        jsonObject.put("curtempindex", ah.getIpIndex());
                    }
                    if (ah.getIpHosts() != null && ah.getIpHosts().length > 0) {
                        JSONArray ipArray = new JSONArray();
                        for (IpHost iph : ah.getIpHosts()) {
                            ipArray.put(iph.host);
                        }
                        jsonObject.put("ip", ipArray);
                    }
                    jsonArray.put(jsonObject);
                }
            }
            if (imjPorts != null && imjPorts.length > 0) {
                JSONObject jsonObjectNull = new JSONObject();
                JSONArray imjArray = new JSONArray();
                for (int i = 0; i < imjPorts.length; i++) {
                    imjArray.put(imjPorts[i]);
                }
                jsonObjectNull.put("imj", imjArray);
                jsonArray.put(jsonObjectNull);
            }

            logger.debug("alexref-----old~~~~~~ jsonarray=" + jsonArray);
            saveToFile(jsonArray.toString());//保存到本地。
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built from RefereeHandler's host map, saving each host's current available address. When
     * that map is null or empty nothing is written, and the previous file stays.
     */
    private void saveNewConfig() {
        if (newRefereeEnabled) {
            HashMap<String, HostEntry> hostEntries = RefereeHandler.getInstance().getHostMap();
            if (hostEntries == null || hostEntries.size() == 0)
                return;
            try {
                JSONArray jsonArray = new JSONArray();
                for (String host : hostEntries.keySet()) {
                    JSONObject jsonObject = new JSONObject();
                    HostEntry ah = hostEntries.get(host);
                    if (!TextUtils.isEmpty(host) && ah != null) {
                        jsonObject.put("host", host);
                        jsonObject.put("type", ah.getType());
                        jsonObject.put(AVAILABLE_HOST_KEY, ah.getAvailableHost());
                        logger.debug("alexref-------保存referee配置New，保存当前可用域名  " + host + "/" + ah.getAvailableHost());
                        ArrayList<String> ips = ah.getIps();
                        if (ips != null && ips.size() > 0) {
                            JSONArray ipArray = new JSONArray();
                            for (String ip : ips) {
                                // Empty IP strings are dropped rather than saved.
                                if (!TextUtils.isEmpty(ip))
                                    ipArray.put(ip);
                            }
                            jsonObject.put("ip", ipArray);
                        }
                        jsonArray.put(jsonObject);
                    }
                }


                if (imjPorts != null && imjPorts.length > 0) {
                    JSONObject jsonObjectNull = new JSONObject();
                    JSONArray imjArray = new JSONArray();
                    for (int i = 0; i < imjPorts.length; i++) {
                        imjArray.put(imjPorts[i]);
                    }
                    jsonObjectNull.put("imj", imjArray);
                    jsonArray.put(jsonObjectNull);
                }

                logger.debug("alexref----new-jsonarray=" + jsonArray);
                saveToFile(jsonArray.toString());//保存到本地。
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Throws, with the thread id in the message, until initHosts has finished.
     */
    public synchronized ApiHost getApiHost(String host) {
        if (!initialized) {
            throw new RuntimeException("host list not init TID:"
                    + Process.myTid());
        }
        logger.debug("sam referee------getApiHost " + host);
        return apiHosts.get(host);
    }

    /**
     * Records the ApiHost only when one is given, but always records the connection for the
     * current thread so getConnection can find it by thread id.
     */
    private void bindConnection(HttpURLConnection connection, ApiHost api) {
        if (api != null) {
            connectionHosts.put(connection, api);
        }
        threadConnections.put(Thread.currentThread().getId(), connection);
    }

    /**
     * Only a non-empty origin is recorded; handleResult later reads and removes it.
     */
    private void bindOriginHost(HttpURLConnection connection, String originHost) {
        if (!TextUtils.isEmpty(originHost)) {
            connection.getURL();
            if (RefereeHandler.getInstance().getHostInfo(originHost) != null) {

            }
            originHosts.put(connection, originHost);
        }
    }

    public boolean isActive() {
        return configs.enableSwitch;
    }

    public void setActive(boolean enableSwitch) {
        this.configs.enableSwitch = enableSwitch;
    }

    /**
     * Code 1 counts as success and code 2 as failure. It returns false when inactive, when the
     * connection is null, or in old mode when the connection has no bound ApiHost. In new mode it
     * consumes the origin entry and, on failure, has RefereeHandler resend the URL under that
     * origin.
     */
    private boolean handleResult(HttpURLConnection connection, int code) {
        if (isActive()) {
            if (connection == null) {
                return false;
            }

            URL url = connection.getURL();
            if (isNewRefereeEnabled()) {
                String originHost = originHosts.get(connection);
                originHosts.remove(connection);
                if (code == 2 && !TextUtils.isEmpty(originHost)) {
                    RefereeHandler.getInstance().sendRequest(originHost, url.toString(), null);
                }
                return true;
            } else { //老版本逻辑
                ApiHost api = connectionHosts.get(connection);

                if (api != null) {
                    connectionHosts.remove(connection);
                    if (code == 1) {
                        api.resetAttempts();
                    } else if (code == 2) {
                        int count = api.countAttempt();

                        // Example: for a host whose start time is 3 minutes ago, the 10th failure
                        // (10 % 5 == 0) with the last flush 15 minutes ago triggers refresh. The
                        // 7th failure, or any failure within the first two minutes, does not.
                        if (System.currentTimeMillis() - api.getStartTime() > 2 * 60 * 1000) { ///超过两分钟
                            if (count % 5 == 0) {
                                long last = store.getLong(LAST_FLUSH_KEY, 0L);
                                if (last == 0 || System.currentTimeMillis() - last > 10 * 60 * 1000) {
                                    // Stamped before refresh so further failures within the next
                                    // 10 minutes do not trigger it again.
                                    store.putLong(LAST_FLUSH_KEY, System.currentTimeMillis());
                                    refresh();
                                }
                            }
                        }
                    }
                    // The thread's connection entry is cleared in both old-mode branches once the
                    // result is handled.
                    threadConnections.remove(Thread.currentThread().getId());
                    return true;
                } else {
                    threadConnections.remove(Thread.currentThread().getId());
                    return false;
                }
            }
        }

        return false;
    }

    public HttpURLConnection getConnection(long threadId) {
        return threadConnections.get(threadId);
    }

    public Map<String, ApiHost> getApiHosts() {
        return apiHosts;
    }

    /**
     * Seeds apiHosts from configs.apiHostConfigs, then overlays entries from the saved file. A
     * parse error is logged and the remaining entries are skipped, but rebuildAddressMap still
     * runs and initialized is still set.
     */
    private void initHosts() {
        if (initialized)
            return;
        long startTime = System.currentTimeMillis();

        apiHosts.putAll(configs.apiHostConfigs.getHosts());
        try {

            // Defaults to 1, so the new mode is on when nothing has been stored.
            newRefereeEnabled = store.getInt("enable_new_referee", 1) == 1;

            String string = readRefereeFile();

            if (TextUtils.isEmpty(string)) { ////空了，读默认的
                logger.debug("alex------ref配置为空，读取默认的配置");
                string = defaultConfig();
            } else {
                RefereeLogger.getInstance().debug("sam referee configs from FILE:" + string);
            }

            if (!TextUtils.isEmpty(string)) {
                logger.debug("ref---string " + string);
                JSONArray jsonArray = new JSONArray(string);
                // Each element is read as one of three kinds: an "imj" port list, a "fails_json"
                // fail count, or a host entry.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("imj")) {
                        JSONArray imjArray = object.optJSONArray("imj");
                        if (imjArray != null) {
                            int[] ports;

                            ports = new int[imjArray.length()];
                            for (int ii = 0; ii < imjArray.length(); ii++) {
                                ports[ii] = imjArray.getInt(ii);
                            }
                            imjPorts = ports;
                            RefereeLogger.getInstance().info("alex---ref---设置imj端口 " + (imjPorts == null ? " NULL" : imjPorts.length));
                        }
                    } else if (object.has("fails_json")) {
                        JSONObject subObject = object.optJSONObject("fails_json");
                        int fails = subObject.optInt("ap_fails", 1);
                        setFailCount(fails);

                    } else {
                        String host = object.optString("host");
                        int type = object.optInt("type");
                        int threshold = object.optInt("scount");
                        long ctmax = object.optLong("ctmax");
                        // curtempindex appears only in files written by saveOldConfig; it defaults
                        // to 0 otherwise.
                        int ipIndex = object.optInt("curtempindex", 0);
                        String lastAvaliableAdress = object.optString(AVAILABLE_HOST_KEY);

                        IpHost[] ipHosts = null;
                        String[] ips = parseIps(object.optJSONArray("ip"));
                        if (ips != null) {
                            ipHosts = new IpHost[ips.length];
                            for (int j = 0; j < ips.length; j++) {
                                ipHosts[j] = new IpHost(ips[j], 0);

                                // As in update, each IP of a type 1 host is registered as its own
                                // unsaved backup ApiHost.
                                if (1 == type) {
                                    ApiHost hp = new ApiHost(ips[j]);
                                    hp.setHostType(type);
                                    hp.setCaFilename("MomoRootCA.der");
                                    hp.setNeedSave(false);
                                    hp.setBackupIp(true);
                                    apiHosts.put(ips[j], hp);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(host)) {
                            ApiHost ah = new ApiHost(host);
                            ah.setHostType(type);
                            ah.setIpHosts(ipHosts);
                            ah.setConnectTimeMax(ctmax);
                            ah.setThreshold(threshold);
                            ah.setLastAvailableHost(lastAvaliableAdress);
                            // The saved IP index is restored only for type 1 hosts with a positive
                            // index; other hosts keep the ApiHost defaults.
                            if (ah.getHostType() == 1 && ipIndex > 0) {
                                ah.setIpIndex(ipIndex);
                                ah.setState(2);
                            }
                            apiHosts.put(host, ah);
                        }
                    }
                }
            }
            loadLocalCache();
        } catch (Throwable e) {
            logger.error(e);
        }
        // Outside the try, so addressMap is built even when reading the file failed.
        rebuildAddressMap();
        initialized = true;
        logger.debug("alex---------初始化Referee耗时 " + (System.currentTimeMillis() - startTime) + "   是否是主线程 " + (Looper.getMainLooper() == Looper.myLooper()));
        ApiHost defaultHost = apiHosts.get(configs.apHost);
        logger.debug("alex-------初始化Referee完毕 " + defaultHost.toString() + "   imjPorts " + (imjPorts == null ? "null" : imjPorts.length));
    }

    /**
     * Reads the "cna_config2" file from the app's files directory and passes its text to
     * configCallback. A missing file, a missing callback, or any error is silently skipped.
     */
    private void loadLocalCache() {
        try {
            File localConfig = new File(configs.context.getFilesDir(), "cna_config2");
            if (localConfig.exists()) {
                String config = FileUtils.readText(localConfig);
                if (configs.configCallback != null) {
                    configs.configCallback.onConfig(config);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Matches by substring, so any host string that contains a listed entry also counts.
     */
    public boolean isRefereeHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            if (host.contains("api.service.example")) {
                return true;
            }

            for (int i = 0; i < API_IPS.length; i++) {
                if (host.contains(API_IPS[i]))
                    return true;
            }
        }
        return false;
    }

    /**
     * The file name includes configs.processName, so each process name reads and writes its own
     * file.
     */
    private File getRefereeFile() {
        return new File(configs.context.getFilesDir(), "445999" + configs.processName);
    }

    /**
     * Returns false without touching the file for empty input. Otherwise it stores the string's
     * default-charset bytes as hex text and reports whether the write threw.
     */
    private boolean saveToFile(String configString) {
        if (TextUtils.isEmpty(configString)) {
            return false;
        }
        boolean success = false;
        try {
            File refereeFile = getRefereeFile();
            logger.debug("alex-------refereeFile " + refereeFile.getAbsolutePath());
            if (!refereeFile.exists()) {
                refereeFile.createNewFile();
            }
            NetUtils.writeFile(refereeFile, NetUtils.toHex(configString.getBytes()), false);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Returns an empty string when the file is missing or cannot be read or decoded; initHosts
     * then tries defaultConfig.
     */
    private String readRefereeFile() {
        File refereeFile = getRefereeFile();
        logger.debug("alex-------refereeFile " + refereeFile.getAbsolutePath());
        if (!refereeFile.exists()) {
            logger.debug("alex------refereeFile 不存在");
            return "";

        } else {
            try {
                String content = NetUtils.readFile(refereeFile);
                return new String(NetUtils.fromHex(content));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private String defaultConfig() {
        return "";
    }

    /**
     * Returns null for an absent array, which leaves the host without IpHosts; otherwise it
     * returns one string per element, in order.
     */
    private String[] parseIps(JSONArray jsonArray) {
        String[] ips = null;
        if (jsonArray != null) {
            ips = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                ips[i] = jsonArray.optString(i);
            }
        }
        return ips;
    }

    /**
     * Both callbacks run on update's worker thread.
     */
    public interface UpdateListener {
        void onSuccess();

        void onFailure();
    }

    public Context getContext() {
        return configs.context;
    }

    public int getConnectTimeout() {
        return configs.connectTimeout;
    }

    public int getReadTimeout() {
        return configs.maxCheckTimes;
    }

    public int getWriteTimeout() {
        return configs.timeout;
    }

    // Maps every known host and backup IP to its original host
    private volatile HashMap<String, String> addressMap = new HashMap<>();

    private void rebuildAddressMap() {
        HashMap<String, String> map = new HashMap<>();
        Set<String> originSet = apiHosts.keySet();

        if (apiHosts.size() < 1) {
            addressMap = map;
            return;
        }
        for (String key : originSet) {
            map.put(key, key);
        }
        Collection<ApiHost> values = apiHosts.values();
        for (ApiHost host : values) {
            if (host != null) {
                if (host.getIpHosts() != null) {
                    IpHost[] ipHosts = host.getIpHosts();
                    for (IpHost ipHost : ipHosts) {
                        map.put(ipHost.host, host.getOriginalHost());
                    }
                }
            }
        }
        addressMap = map;
        RefereeLogger.getInstance().debug("sam Address Maps:" + addressMap);
    }

    /**
     * The callback, which may be null, gets onFailed when the manager is inactive, the URL is
     * malformed, or its host is not in addressMap. Otherwise RefereeHandler sends the request
     * under the mapped original host.
     */
    public void fetchUrlWithCallback(final String url, RequestCallback cb) {
        if (!isActive()) {
            if (cb != null) cb.onFailed();
            return;
        }

        URL URL;
        try {
            URL = new URL(url);
        } catch (MalformedURLException e) {
            if (cb != null) cb.onFailed();
            return;
        }
        String host = getMappedHost(URL.getHost());
        if (!TextUtils.isEmpty(host)) {
            RefereeHandler.getInstance().sendRequest(host, url, cb);
        } else {
            if (cb != null) cb.onFailed();
        }
    }

    public void fetchUrl(final String url) {
        fetchUrlWithCallback(url, null);
    }

    @Deprecated
    private void refreshConnection(@Nullable final HttpURLConnection conn) {
        refreshConnectionWithCallback(conn, null);
    }

    /**
     * Same flow as fetchUrlWithCallback, but it takes the URL from an existing connection and also
     * fails on a null connection or URL.
     */
    @Deprecated
    private void refreshConnectionWithCallback(@Nullable final HttpURLConnection conn, RequestCallback cb) {
        if (conn == null || !isActive()) {
            if (cb != null) cb.onFailed();
            return;
        }
        URL URL = conn.getURL();
        if (URL == null) {
            if (cb != null) cb.onFailed();
            return;
        }
        String host = getMappedHost(URL.getHost());
        if (!TextUtils.isEmpty(host)) {
            RefereeHandler.getInstance().sendRequest(host, URL.toString(), cb);
        } else {
            if (cb != null) cb.onFailed();
        }
    }

    private String getMappedHost(String hostIn) {
        return addressMap.get(hostIn);
    }

    /**
     * Maps the URL's host or IP to its original host and returns RefereeHandler's available host
     * for it. It returns null for unknown hosts or on any error; with the switch off it returns
     * the URL's own host unchanged.
     */
    public String resolveHost(String url) {
        try {
            if (!switchEnabled) {    ///总开关关闭，永远是使用原来的域名解析
                return new URL(url).getHost();
            }
            URL URL = new URL(url);
            String host = getMappedHost(URL.getHost());
            HostEntry entry = RefereeHandler.getInstance().getHostInfo(host);
            if (entry != null) {
                return entry.getAvailableHost();
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * One FallbackAddressManager per original name; it is a plain HashMap with no locking.
     */
    private HashMap<String, FallbackAddressManager> listenerMap = new HashMap<>();

    /**
     * The first registration for a name wins; later listeners for the same name are ignored.
     */
    public void registerListener(String originalName, OriginListener listener) {
        if (!listenerMap.containsKey(originalName)) {
            listenerMap.put(originalName, new FallbackAddressManager(listener));
        }
    }

    /**
     * Like the other event forwarders below, it drops events for names with no registered manager.
     */
    public void onSwitchTriggered(String originalName, String address, int port) {
        RefereeLogger.getInstance().debug("sam imTriggerSwitch");
        FallbackAddressManager manager = listenerMap.get(originalName);

        if (manager != null) {
            manager.onTriggerSwitch(address, port);
        }
    }

    public void onConnected(String originalName, String address, int port) {
        FallbackAddressManager manager = listenerMap.get(originalName);
        if (manager != null) {
            manager.onConnected(address, port);
        }
    }

    public void onHostFailed(String originalName, String address, int port) {
        FallbackAddressManager manager = listenerMap.get(originalName);

        if (manager != null) {
            manager.onHostFailed(address, port);
        }
    }


    public void setAddressListener(String originalName, String key, ConnectCallback callback) {
        FallbackAddressManager manager = listenerMap.get(originalName);

        if (manager != null) {
            manager.setAddressListener(key, callback);
        }
    }

    /**
     * Returns false when no manager is registered for the name; otherwise it returns the manager's
     * result.
     */
    public boolean checkAddresses(String originalName, JSONArray addresses, ConnectCallback checkingCallBack) {
        FallbackAddressManager manager = listenerMap.get(originalName);
        if (manager == null)
            return false;
        return manager.checkAddresses(addresses, checkingCallBack);
    }

    public AddressInfo getListenerStatus(String originalName) {
        FallbackAddressManager manager = listenerMap.get(originalName);

        if (manager != null) {
            return manager.getStatus();
        }
        return null;
    }

    public void clearListener(String originalName) {
        FallbackAddressManager manager = listenerMap.get(originalName);
        if (manager != null) {
            manager.clear();
        }
    }

    /**
     * Returns null when RefereeHandler has no entry for the host.
     */
    public String getHostValue(String origin_host) {
        HostEntry entry = RefereeHandler.getInstance().getHostInfo(origin_host);
        if (entry != null) {
            return entry.getHostValue();
        }
        return null;
    }

    /**
     * Returns false when RefereeHandler has no entry for the host.
     */
    public boolean isHostFlagged(String origin_host) {
        HostEntry entry = RefereeHandler.getInstance().getHostInfo(origin_host);
        if (entry != null) {
            return entry.isFlagged();
        }
        return false;
    }

    /**
     * Uses the same action that registerReceivers listens for, so this process's own receiver also
     * gets it; any error while sending is swallowed.
     */
    public void sendSwitchBroadcast() {
        try {
            configs.context.sendBroadcast(new Intent("switch_referee_broadcast"));
            RefereeLogger.getInstance().debug("referee stop bc sent");
        } catch (Throwable t) {

        }
    }
}
