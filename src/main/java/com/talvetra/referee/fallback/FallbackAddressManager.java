/*
 * Picks a reachable host and port after repeated connect failures, and tells an OriginListener
 * which one to use. Callers report each attempt through onConnectSuccess and onConnectFailed. Once
 * the fail count reaches its maximum and the network is up, a detection round probes candidates in
 * stages. First come the queued or cached downstream addresses, then the main domain on each port,
 * then every backup host on each port. The first probe success that carries the current task id
 * ends the round and notifies the listener. If every probe in a stage fails, the next stage
 * starts; after the backup stage either a new round begins or a referee update runs.
 */
package com.talvetra.referee.fallback;

import android.content.ContentValues;
import android.os.Looper;
import android.text.TextUtils;

import com.talvetra.referee.ApiHost;
import com.talvetra.referee.HostAddress;
import com.talvetra.referee.RefereeHandler;
import com.talvetra.referee.RefereeManager;
import com.talvetra.referee.check.DetectResult;
import com.talvetra.referee.hosts.ConnectCallback;
import com.talvetra.referee.hosts.HostEntry;
import com.talvetra.referee.store.PrefStore;
import com.talvetra.referee.net.NetUtils;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;

public class FallbackAddressManager extends com.talvetra.referee.check.AddressChecker {
    /**
     * One address is persisted in this prefs file under the two keys below. Clearing it writes ""
     * and 0, which loadCachedAddress treats as no entry.
     */
    private static final String cacheFileName = "cached_address";
    private static final String cachedHostKey = "cached_address_host";
    private static final String cachedPortKey = "cached_address_port";
    /**
     * Receives the chosen address; every call through it is null-guarded.
     */
    private OriginListener listener;
    /**
     * Holds addresses delivered by detectFromString/detectFromArray or reloaded from the cache.
     * The head is the one handed out and persisted.
     */
    private final LinkedBlockingDeque<HostAddress> pendingAddresses = new LinkedBlockingDeque<>();
    /**
     * Set only by onConnectSuccess. The port starts at -1, so onRefereeUpdated falls back to
     * currentPort until a success has been seen.
     */
    private String lastGoodHost;
    private int lastGoodPort = -1;
    /**
     * setImjPorts runs in the constructor and assigns either the given array or a one-element
     * default, so this is never null or empty afterwards.
     */
    private int[] imjPorts;
    /**
     * Guards pendingTasks, which counts started probes that have not yet reported back.
     */
    private ReentrantLock lock = new ReentrantLock();
    private int pendingTasks = 0;
    /**
     * Reads host, ports and fail count from RefereeManager right away, so that singleton must be
     * ready before construction.
     */
    public FallbackAddressManager(OriginListener listener) {
        super(RefereeManager.getInstance().getHost(), 2);
        this.listener = listener;
        initBackupDomains();
    }

    /**
     * Clears the list first, so re-running it after a referee update does not duplicate entries.
     * Only the host of each ip entry is kept; probe ports come from imjPorts instead. Both lists
     * and the fail threshold are reloaded together under the backupAddresses monitor.
     */
    private void initBackupDomains() {
        synchronized (backupAddresses) {
            backupAddresses.clear();
            setImjPorts(RefereeManager.getInstance().getImjPorts());
            ApiHost api = RefereeManager.getInstance().getApiHost(RefereeManager.getInstance().getHost());
            log("lumi referee--------备用域名列表是 " + api.toString());
            if (api.getIpHosts() != null) {
                for (HostAddress ip : api.getIpHosts()) {
                    addBackupAddress(ip.host);
                }
            }
            setFailCount(RefereeManager.getInstance().getFailCount());
            log("lumi referee------IMJ 域名服务初始化完毕,备用域名是 "
                    + backupAddresses
                    + "   MAX_FAILED_COUNT " + getMaxFailCount());
        }
    }

    /**
     * A null or empty array becomes {defaultPort}, so the port loops in the check methods always
     * have at least one port to try.
     */
    private void setImjPorts(int[] ports) {
        log("lumi referee-------setImjPorts  " + (ports == null ? "null" : ports.length));
        if (ports != null && ports.length != 0) {
            if (ports.length > 0) {
                log("lumi referee-------setImjPorts设置IMJ的端口 " + ports.length);
                this.imjPorts = ports;
            }
        } else {
            log("lumi referee------setImjPorts设置为默认的端口");
            this.imjPorts = new int[] { RefereeManager.getInstance().getDefaultPort() };
        }
    }

    public boolean detectFromString(String ipPortStr, ConnectCallback callback) {
        boolean success = false;
        if (!TextUtils.isEmpty(ipPortStr)) {
            String[] segs = ipPortStr.split(":");
            if (segs.length == 2) {
                pendingAddresses.clear();
                pendingAddresses.add(new HostAddress(segs[0], Integer.parseInt(segs[1])));
                success = applyFirstAddress(callback);
            }
        }
        return success;
    }

    public boolean detectFromArray(JSONArray ips, ConnectCallback callback) {
        // The queue is emptied even if no entry turns out valid, so an array of bad entries leaves
        // nothing queued and returns false.
        pendingAddresses.clear();
        for (int i = 0; i < ips.length(); ++i) {
            try {
                String ip = ips.getString(i);
                String[] segs = ip.split(":");
                if (segs.length == 2) {
                    HostAddress host = new HostAddress(segs[0], Integer.parseInt(segs[1]));
                    pendingAddresses.put(host);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return applyFirstAddress(callback);
    }

    /**
     * Uses peek, not poll, so the address stays queued and is probed again by
     * checkDownstreamDomains in a later round. The address is persisted even without a callback,
     * but true is returned only when a callback received it.
     */
    private boolean applyFirstAddress(ConnectCallback callback) {
        if (pendingAddresses.size() > 0) {
            HostAddress addr = pendingAddresses.peek();
            if (addr != null) {
                saveCachedAddress(addr.host, addr.port);
            }
            if (addr != null && callback != null) {
                callback.onHost(addr.host, addr.port);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 1 when, after counting this failure, a detection round is running, and 3 otherwise.
     */
    public int onConnectFailed(String availableHost, int port) {
        log("kiro referee------onConnectFailed，切换ip地址  ap下发地址有 " + pendingAddresses.size() + " 是否在主线程 "
                + (Looper.getMainLooper() == Looper.myLooper()));
        log("kiro referee------当前使用的地址是 " + availableHost + ":" + port);
        handleConnectFailure();
        if (!abnormalRunning.get()) {
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * Changes only the current address, without touching the fail count. checkMainDomain passes
     * this pair to shouldTry to decide whether the main stage runs at all.
     */
    public void setCurrentAddress(String currentAddress, int port) {
        log("kiro referee-----当前使用的地址是 " + currentAddress + ":" + port);
        this.currentHost = currentAddress;
        this.currentPort = port;
    }

    /**
     * Recording the last good pair lets onRefereeUpdated reconnect to it after a successful
     * referee update.
     */
    public void onConnectSuccess(String host, int port) {
        log("kiro referee-------onConnectSuccess  连接成功 " + host + ":" + port);
        this.currentHost = host;
        this.currentPort = port;
        lastGoodHost = host;
        lastGoodPort = port;
        clearFailureState();
        notifyConnected();
    }

    private void handleConnectFailure() {
        log("kiro referee----IMJ连接失败 " + domain + "[" + currentHost + ":" + currentPort + "]");
        log("kiro referee------失败次数和最大次数 " + getFailCount() + "/" + getMaxFailCount());
        // The count is increased before the comparison. With a maximum of 3, the third consecutive
        // failure is the one that can start a round.
        increaseFailCount();
        if (getFailCount() >= getMaxFailCount()) {
            // A running round or a lost network only counts the failure; it never starts a second
            // round.
            if (this.abnormalRunning.get()) {
                logWarn("kiro referee--------已经进入异常检测，返回");
            } else if (!NetUtils.isNetworkAvailable(RefereeManager.getInstance().getContext())) {
                logWarn("kiro referee-----网络不可用，不进行异常检测");
            } else {
                startAbnormalDetect();
            }
        }
    }

    /**
     * Probes every queued address in parallel. retry counts probes started and job counts
     * failures. Single-element arrays let the anonymous callback update them, and stopped makes
     * sure the fallback to the main domain happens only once.
     */
    private void checkDownstreamDomains() {
        log("kiro referee--------进入Ap检测流程");
        final int[] job = {0};
        final int[] retry = {0};
        final AtomicBoolean stopped = new AtomicBoolean(false);
        DetectResult.DetectCallback addrCallback = new DetectResult.DetectCallback() {
            @Override
            public void onDetectSuccess(DetectResult result) {
                onAddressDetected(result);
                completeTask();
            }

            @Override
            public void onDetectFailed(DetectResult r, String taskId) {
                // A null result only releases its task slot.
                if (r == null) {
                    completeTask();
                    return;
                }
                log("kiro referee--------AP 地址检测结束 " + domain + "[" + r.getHost() + "]");
                // The round already ended, through a success or through every task finishing, so
                // this late failure is ignored.
                if (!abnormalRunning.get()) {
                    logWarn("kiro referee--------检测失败，但是异常处理流程已经结束，放弃 " + r.getHost() + ":" + r.getPort());
                    completeTask();
                    return;
                }

                // The start loop below holds the same monitor, so a fast failure cannot compare
                // against a partly counted retry. Example: two probes start, retry=2. The first
                // failure makes job=1 and nothing happens; the second makes job=2, which clears
                // the cache and moves on to the main domain.
                synchronized (stopped) {
                    job[0]++;
                    log("kiro referee--------检测失败，来自AP地址，检测次数是 " + job[0] + "/" + pendingAddresses.size());
                    if (job[0] >= retry[0] && !stopped.get()) {
                        stopped.set(true);
                        clearCachedAddress();
                        // The next stage starts before this callback's own completeTask. The new
                        // probes are counted first, so pendingTasks does not hit zero between
                        // stages.
                        checkMainDomain();
                    }
                }
                completeTask();
            }
        };
        // With a single address, a refused shouldTry skips straight to the main stage. With
        // several, skipped ones just lower retry and are handled by the zero check below.
        if (pendingAddresses.size() == 1) {
            HostAddress c = pendingAddresses.peek();
            if (c == null || !shouldTry(c.host, c.port)) {
                log("kiro referee-------下发域名只有一个时，跳过此域名的检测，因为已经连续失败6次 "
                        + (c == null ? "null" : c.host + ":" + c.port));
                clearCachedAddress();
                checkMainDomain();
                return;
            }
        }
        synchronized (stopped) {
            for (HostAddress c : pendingAddresses) {
                if (!shouldTry(c.host, c.port)) {
                    log("kiro referee-------下发域名：跳过此域名的检测，因为已经连续失败6次 " + c.host + ":"
                            + c.port);
                    continue;
                }
                retry[0]++;
                DetectTask t = new DetectTask(domain, c.host, c.port);
                t.setCallback(addrCallback);
                t.setTaskId(getTaskId());
                log("kiro referee--------开始检测下发域名 " + c.host + ":" + c.port);
                addPendingTask();
                t.start();
            }
        }
        // Every address was skipped, so no callback will ever fire; the main stage has to be
        // started here.
        if (retry[0] == 0) {
            clearCachedAddress();
            checkMainDomain();
        }
    }

    /**
     * Whether this stage runs depends on shouldTry for currentHost/currentPort, yet the probes
     * target domain on each configured port.
     */
    private void checkMainDomain() {
        if (!shouldTry(currentHost, currentPort)) {
            log("kiro referee-------主域名：跳过此域名的检测，因为已经连续失败6次 " + currentHost + ":" + currentPort);
            checkBackupDomains();
            return;
        }
        logWarn("kiro referee---------开始进入主域名检测流程");
        final int[] job = {0};
        final int[] retry = {0};
        final AtomicBoolean stopped = new AtomicBoolean(false);
        DetectResult.DetectCallback mainCallback = new DetectResult.DetectCallback() {
            @Override
            public void onDetectSuccess(DetectResult result) {
                onAddressDetected(result);
                completeTask();
            }

            @Override
            public void onDetectFailed(DetectResult r, String taskId) {
                if (r == null) {
                    completeTask();
                    return;
                }
                log("kiro referee--------mainHost 检测结束 " + domain + "[" + r.getHost() + "]");
                if (!abnormalRunning.get()) {
                    logWarn("kiro referee--------检测失败，但是异常处理流程已经结束，放弃 " + r.getHost() + ":" + r.getPort());
                    completeTask();
                    return;
                }
                // Once failures reach the number of probes started, for example two ports giving
                // retry=2, the backup stage starts. The stopped flag keeps it to one start.
                synchronized (stopped) {
                    job[0]++;
                    log("kiro referee--------检测失败，来自主域名，检测次数是 " + job[0] + "/" + retry[0]);
                    if (job[0] >= retry[0]) {
                        logWarn("kiro referee-----主域名检测结束 " + stopped.get());
                        if (!stopped.get()) {
                            stopped.set(true);
                            checkBackupDomains();
                        }
                    }
                }
                completeTask();
            }
        };
        if (imjPorts == null || imjPorts.length == 0) {
            int port = RefereeManager.getInstance().getDefaultPort();
            retry[0] = 1;
            log("kiro referee------端口为空，检测默认的主域名及端口 " + domain + ":" + port);
            DetectTask t = new DetectTask(domain, domain, port);
            t.setCallback(mainCallback);
            log("kiro referee--------开始检测主域名 " + domain + ":" + port);
            t.setTaskId(getTaskId());
            addPendingTask();
            t.start();
        } else {
            synchronized (stopped) {
                // Starts one probe per port, each with domain as its address.
                for (int i = 0; i < imjPorts.length; ++i) {
                    retry[0]++;
                    DetectTask t = new DetectTask(domain, domain, imjPorts[i]);
                    t.setCallback(mainCallback);
                    log("kiro referee--------开始检测主域名 " + domain + ":" + imjPorts[i]);
                    t.setTaskId(getTaskId());
                    addPendingTask();
                    t.start();
                }
            }
        }
        log("kiro referee--------主域名检测数量有 " + retry[0]);
    }

    /**
     * 轮询备用域名列表，检测结束后，回调onAbnormalDetectEnd()
     */
    private void checkBackupDomains() {
        // With no ports or no backup hosts there is nothing to probe, so the round ends
        // immediately.
        if (imjPorts == null || imjPorts.length == 0 || backupAddresses.size() == 0) {
            log("kiro referee-------备用域名为空，直接退出异常检测流程 "
                    + (imjPorts == null ? "imjPorts=null" : (imjPorts + "     BACKUPLIST=" + (backupAddresses == null ? "null" : backupAddresses.size()))));
            onAbnormalDetectEnd();
            return;
        }
        final int[] job = {0};
        final int[] retry = {0};
        final AtomicBoolean stopped = new AtomicBoolean(false);
        DetectResult.DetectCallback callback = new DetectResult.DetectCallback() {
            @Override
            public void onDetectSuccess(DetectResult result) {
                onAddressDetected(result);
                completeTask();
            }

            @Override
            public void onDetectFailed(DetectResult r, String taskId) {
                if (r == null) {
                    completeTask();
                    return;
                }
                log("kiro referee--------一次Ip检测结束 " + r.getHost() + ":" + r.getPort());
                // Failures from an older round's tasks are dropped by comparing task ids, so they
                // cannot advance this round's counter.
                if (!abnormalRunning.get() || !TextUtils.equals(r.getTaskId(), getTaskId())) {
                    logWarn("kiro referee--------检测失败，但是异常处理流程已经结束，放弃 " + r.getHost() + ":" + r.getPort());
                    completeTask();
                    return;
                }
                synchronized (stopped) {
                    job[0]++;
                    log("kiro referee--------检测失败，来自BackupList地址，检测次数是 " + job[0]);
                    if (job[0] >= retry[0]) {
                        if (!stopped.get()) {
                            stopped.set(true);
                            log("kiro referee-----备用地址检测完毕");
                            onAbnormalDetectEnd();
                        }
                    }
                }
                completeTask();
            }
        };
        // A product of 1 means one host and one port. If shouldTry refuses that pair, the round
        // ends without starting any probe.
        if (imjPorts.length * backupAddresses.size() == 1) {
            if (!shouldTry(backupAddresses.get(0), imjPorts[0])) {
                log("kiro referee-------备用域名，只有一个：跳过此域名的检测，因为已经连续失败6次 "
                        + backupAddresses.get(0)
                        + ":"
                        + imjPorts[0]);
                onAbnormalDetectEnd();
                return;
            }
        }
        synchronized (stopped) {
            // Tries every backup host on each port. For example, 2 ports and 3 hosts start 6
            // probes, minus any pair shouldTry refuses; retry ends up equal to the number actually
            // started.
            for (int i = 0; i < imjPorts.length; ++i) {
                for (String address : backupAddresses) {
                    int port = imjPorts[i];
                    if (!shouldTry(address, port)) {
                        log("kiro referee-------备用域名：跳过此域名的检测，因为已经连续失败6次 " + address + ":" + port);
                        continue;
                    }
                    retry[0]++;
                    DetectTask t = new DetectTask(domain, address, port);
                    t.setCallback(callback);
                    t.setTaskId(getTaskId());
                    logWarn("kiro referee-------开始检测备用域名 " + address + ":" + port);
                    addPendingTask();
                    t.start();
                }
            }
        }
        // If every pair was skipped, no callback will end the round, so it ends here.
        if (retry[0] == 0) {
            onAbnormalDetectEnd();
        }

    }

    public void onAddressDetected(DetectResult r) {
        // The flag is checked and cleared under its own monitor, so only the first matching
        // success gets through. Later successes, or results whose task id does not match, see it
        // and return.
        synchronized (abnormalRunning) {
            if (!abnormalRunning.get() || r == null) {
                logWarn("kiro referee--------检测成功，但是异常处理流程已经结束，放弃 "
                        + (r == null ? "null" : r.getHost() + ":" + r.getPort()));
                return;
            }
            if (!TextUtils.equals(r.getTaskId(), getTaskId())) {
                logWarn("kiro referee--------检测成功，但是Task ID错误" + r.getHost() + ":" + r.getPort());
                return;
            }
            abnormalRunning.set(false);
        }
        // Resetting the round counter makes the next failure streak start counting rounds from 1
        // again.
        abnormalRounds = 0;
        setAvailableHost(r.getHost());
        log("kiro referee----测试完毕，onGetAvailableIP 当前可用ip是 "
                + r.getHost()
                + ":"
                + r.getPort()
                + "   [异常处理]流程耗时 "
                + (System.currentTimeMillis() - abnormalStartTime));
        if (listener != null) {
            listener.onAddressAvailable(r.getHost(), r.getPort());
        }
    }

    /**
     * 异常处理流程结束
     */
    private void onAbnormalDetectEnd() {
        log("kiro referee------异常检测流程结束");
        // The finished round count is compared with the value from getReadTimeout. For example,
        // with a value of 2, the first failed round starts a second round, which increments
        // abnormalRounds to 2. When that round fails, the referee update runs instead.
        if (abnormalRounds >= RefereeManager.getInstance().getReadTimeout()) {
            log("kiro referee------[异常处理] 流程失败2次，开始更新Referee流程");
            abnormalRounds = 0;
            clearFailureState();
            updateReferee();
        } else {
            log("kiro referee------[异常处理] 流程失败1次，重新进入[异常处理]");
            startAbnormalDetect();
        }
    }

    private void startAbnormalDetect() {
        // resetState runs before the flag is set, and the flag is set before any probe starts, so
        // early callbacks are not discarded as stale.
        resetState();
        abnormalRunning.set(true);
        abnormalStartTime = System.currentTimeMillis();
        abnormalRounds++;
        log("kiro referee-------进入异常检测流程 " + abnormalRounds);
        // An empty queue is refilled from the persisted address, if there is one.
        if (pendingAddresses.isEmpty()) {
            log("kiro referee------[异常处理] ap地址为空，加载缓存的地址");
            loadCachedAddress();
        }
        log("kiro referee------[异常处理] 开始，下发域名是否为空 " + pendingAddresses.size());
        if (pendingAddresses.size() > 0) {
            log("kiro referee------先检测下发域名");
            checkDownstreamDomains();
        } else {
            // Without downstream addresses, the stage is chosen by hasDownstreamDomainUsed(). If
            // it returns false the main domain is probed first; otherwise the backup list is
            // probed directly.
            if (!hasDownstreamDomainUsed()) {
                log("kiro referee------没有使用主域名，先从主域名开始检测");
                checkMainDomain();
            } else {
                log("kiro referee------已经使用主域名，直接从备用列表开始检测");
                checkBackupDomains();
            }
        }
    }

    /**
     * 加载缓存的地址
     */
    private void loadCachedAddress() {
        // The queue is cleared before reading, so a cleared cache ("" host or port 0) leaves it
        // empty.
        pendingAddresses.clear();
        HostEntry host = getCachedAddress();
        // getCachedAddress always returns a new object, so this check always passes; the emptiness
        // and port test decides.
        if (host != null) {
            String addr = host.host;
            int port = host.port;
            if (!TextUtils.isEmpty(addr) && (port != 0)) {
                try {
                    pendingAddresses.add(new HostAddress(addr, port));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * If the handler declines the request, the failure path runs at once instead of waiting for
     * the listener.
     */
    private void updateReferee() {
        boolean success = RefereeHandler.getInstance().updateReferee(new RefereeManager.UpdateListener() {
            @Override
            public void onSuccess() {
                onRefereeUpdated(true);
            }

            @Override
            public void onFailure() {
                onRefereeUpdated(false);
            }
        });
        if (!success) {
            onRefereeUpdated(false);
        }
    }

    /**
     * On fresh data the backup list is rebuilt and the listener gets the last good address, or the
     * current one if there was no success. On failure it gets getHost() with pickPort().
     */
    private void onRefereeUpdated(boolean freshData) {
        if (freshData) {
            // The backup list and ports are rebuilt only when fresh data arrived; a failed update
            // keeps the old lists.
            initBackupDomains();
        }
        // The flag and the round count are cleared in both cases, so the next failure streak can
        // start a new round.
        abnormalRunning.set(false);
        abnormalRounds = 0;
        if (listener != null) {
            if (freshData) {
                String host = TextUtils.isEmpty(lastGoodHost) ? currentHost : lastGoodHost;
                // The test is > 0, so the initial -1 falls back to currentPort.
                int port = lastGoodPort > 0 ? lastGoodPort : currentPort;
                log("kiro referee--------referee更新完毕后，告诉Connecotr发起重新登录 "
                        + host
                        + ":"
                        + port
                        + "    上次可用地址是 "
                        + lastGoodHost
                        + ":"
                        + lastGoodPort
                        + "    当前使用的地址是 "
                        + currentHost
                        + ":"
                        + currentPort);
                listener.onAddressAvailable(host, port);
            } else {
                listener.onAddressAvailable(RefereeManager.getInstance().getHost(),
                        RefereeManager.getInstance().pickPort());
            }
        }
    }

    /**
     * Never returns null. Missing values come back as "" and 0, matching what clearCachedAddress
     * writes.
     */
    public HostEntry getCachedAddress() {
        HostEntry h = new HostEntry();
        PrefStore inject = new PrefStore(RefereeManager.getInstance().getContext(), cacheFileName);
        h.host = inject.getString(cachedHostKey, "");
        h.port = inject.getInt(cachedPortKey, 0);
        return h;
    }

    /**
     * Both keys are written in one save, so the stored host and port stay a pair.
     */
    public void saveCachedAddress(String host, int port) {
        PrefStore inject = new PrefStore(RefereeManager.getInstance().getContext(), cacheFileName);
        ContentValues values = new ContentValues(2);
        values.put(cachedHostKey, host);
        values.put(cachedPortKey, port);
        inject.save(values);
    }

    public void clearCachedAddress() {
        PrefStore inject = new PrefStore(RefereeManager.getInstance().getContext(), cacheFileName);
        ContentValues values = new ContentValues(2);
        values.put(cachedHostKey, "");
        values.put(cachedPortKey, 0);
        inject.save(values);
    }

    private void addPendingTask() {
        // Counted before the task starts, so a probe that reports back quickly cannot drive the
        // counter to zero too early.
        lock.lock();
        pendingTasks++;
        lock.unlock();
    }

    // 所有检测任务结束后，退出异常检测状态
    private void completeTask() {
        lock.lock();
        pendingTasks--;
        // When the last outstanding probe reports back, the round is marked finished even if no
        // address worked. Late results are then ignored by the flag checks in the callbacks.
        if (pendingTasks == 0) {
            synchronized (abnormalRunning) {
                abnormalRunning.set(false);
            }
        }
        lock.unlock();
    }
}
