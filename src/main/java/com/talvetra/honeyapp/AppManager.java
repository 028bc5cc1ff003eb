/*
 * Process-wide singleton that starts the app's libraries and services and reacts to app-state and
 * account events. onAppCreate registers it as a foreground/background listener of
 * ActivityLifecycleTracker and records the launch time. init then stores the Application,
 * registers the tracker and runs the initializers in a fixed order, some only in debug builds and
 * some only in release builds. Foreground and background events switch appState, pause or resume
 * MiPush, and post an app status packet once the packet dispatcher has started. UserManager's sync
 * and logout callbacks bind and unbind the IM service.
 */
package com.talvetra.honeyapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.analytics.agent.AnalyticsAgent;
import com.bumptech.glide.Glide;
import com.core.glcore.util.LogConfig;
import com.core.glcore.util.LogSwitch;
import com.drarelio.location.LocationServiceClient;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.DefaultExecutorSupplier;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.talvetra.blockmonitor.BlockMonitor;
import com.talvetra.blockmonitor.BlockInfo;
import com.talvetra.framework.AppContext;
import com.talvetra.framework.utils.Flags;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.api.request.HttpRequester;
import com.talvetra.honeyapp.api.request.SyncHttpRequest;
import com.talvetra.honeyapp.effect.FilterSyncManager;
import com.talvetra.honeyapp.foundation.base.FoundationInitializer;
import com.talvetra.honeyapp.foundation.image.ImageLoader;
import com.talvetra.molive.im.util.ImjsonLogger;
import com.talvetra.honeyapp.foundation.util.ErrorReporter;
import com.talvetra.honeyapp.foundation.util.effect.ClipStyleManager;
import com.talvetra.honeyapp.foundation.util.poster.PosterManager;
import com.talvetra.honeyapp.gui.views.edit.loader.VideoFrameLoader;
import com.talvetra.honeyapp.media.filter.FilterManager;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.honeyapp.analytics.CpaTracker;
import com.talvetra.honeyapp.analytics.TCAgentTracker;
import com.talvetra.im.core.log.DefaultLogger;
import com.talvetra.mdlog.MDLog;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.im.util.SessionServiceHelper;
import com.talvetra.molive.impb.IPbHaniSessionService;
import com.talvetra.molive.impb.ImServiceManager;
import com.talvetra.molive.impb.bean.HAUpProtos;
import com.talvetra.molive.impb.packet.PacketDispatcher;
import com.talvetra.molive.impb.send.AppStatusPacket;
import com.talvetra.moment.mediautils.VideoDataRetrieverBySoft;
import com.squareup.leakcanary.LeakCanary;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import de.greenrobot.event.EventBus;

public class AppManager implements ActivityLifecycleTracker.AppStateListener, UserManager.UserListener {
    private static AppManager instance;

    public static final int STATE_EXIT = 0;
    public static final int STATE_ENTER = 1;


    public static final String MODE_TALVETRA = "talvetra";
    public static final String MODE_HONEY = "honey";
    public static final String MODE_HANI = "hani";
    public static final String MODE_LIVEAID = "liveaid";

    /**
     * Only stored and returned by its getter and setter here.
     */
    private boolean backToDesktop = false;

    @Retention(RetentionPolicy.SOURCE)
    public @interface AppMode {
    }

    private boolean debugMode = false;

    private static TaggedLogger log = new TaggedLogger("AppManager");
    private Application application;

    /**
     * Starts as STATE_EXIT; onForeground sets STATE_ENTER and onBackground sets it back.
     */
    public static int appState = STATE_EXIT;

    /**
     * Static and defaulting to MODE_HANI; init overwrites it with any non-empty mode it is given.
     */
    public static String appMode = AppManager.MODE_HANI;

    public static class ActivityRecord {
        public Activity activity;
        public boolean resumed;

        /**
         * The tracker always creates records with false, so an activity counts as resumed only
         * after its onActivityResumed.
         */
        public ActivityRecord(Activity activity, boolean isForeground) {
            this.activity = activity;
            this.resumed = isForeground;
        }
    }

    /**
     * Called from the tracker's timer thread. The background status is posted only when the
     * dispatcher reports it is started; otherwise only appState and the push state change.
     */
    @Override
    public void onBackground() {
        appState = STATE_EXIT;
        MiPushClient.resumePush(application, "resume mipush");
        log.debug("zkonAppExit");
        if (PacketDispatcher.getInstance().isStarted()) {
            PacketDispatcher.getInstance().post(new AppStatusPacket(HAUpProtos.UploadAppStatus.AppStatus.BACK_GROUND));
        }

    }

    /**
     * Clears pending push notifications and pauses push while the app is visible, which
     * onBackground undoes with resumePush.
     */
    @Override
    public void onForeground() {
        appState = STATE_ENTER;
        MiPushClient.clearNotification(application);
        MiPushClient.pausePush(application, "pause mipush");
        log.debug("zkonAppEnter");

        if (PacketDispatcher.getInstance().isStarted()) {
            PacketDispatcher.getInstance().post(new AppStatusPacket(HAUpProtos.UploadAppStatus.AppStatus.FORE_GROUND));
        }
    }

    /**
     * The IM service is bound only for a logged-in, non-guest user, but the filter, clip style and
     * poster refreshes run on every sync.
     */
    @Override
    public void onSynced() {
        log.debug("appmanager onLogin");
        if (UserManager.getInstance().isLoggedIn() && !UserManager.getInstance().isGuest()) {
            bindImService();
        }
        MDLog.i("shotConfig", "onLogin");
        FilterSyncManager.getInstance().refresh();
        ClipStyleManager.getInstance().refreshIfLoggedIn();
        PosterManager.getInstance().refreshPosters();
    }

    @Override
    public void onLogoutDone() {
        log.debug("appmanager onLoginOut");
        unbindImService();
    }

    /**
     * Returns null when no activity is recorded as current.
     */
    @Nullable
    public Activity getCurrentActivity() {
        return ActivityLifecycleTracker.getResumedActivity();
    }

    private long launchTime;

    public long getLaunchTime() {
        return launchTime;
    }

    /**
     * 这里初始化一些事件监听以确保拿到所有事件
     */
    public void onAppCreate(Application application) {
        log.debug("appmanager oncreate");
        log.info("onCreate time:" + System.currentTimeMillis());
        log.info("onCreate Application hashCode:" + application.hashCode());
        log.info("pid name :" + DeviceInfoUtil.getCurrentProcessName(application));
        //打开这个， 日志库可以写日志
        ImjsonLogger.enabled = Flags.enabled;
        DefaultLogger.enabled = Flags.enabled;
        LogSwitch.enabled = Flags.enabled;
        launchTime = System.currentTimeMillis();
        ActivityLifecycleTracker.addListener("LifeDetect", this);
    }

    /**
     * Throws AssertionError on a null context, but only after debugMode is already stored. The
     * Application must be stored first, because nearly every later step reads getApplication().
     * initLogging runs last, after all other services are started.
     */
    public void init(Context context, String appMode, boolean debug) {
        this.debugMode = debug;
        if (context == null) {
            throw new AssertionError("AppManager init context can not be null.");
        }
        this.application = (Application) context.getApplicationContext();
        DeviceInfoUtil.setAppContext(application);
        AppContext.init(getApplication());
        logProcessInfo(application);
        initRootCertificates();

        if (!TextUtils.isEmpty(appMode)) {
            // Assigns the static field despite the this prefix, so the mode is shared by every
            // caller of getAppMode and the is...Mode checks.
            this.appMode = appMode;
        }
        // A fresh tracker is registered on each init call, but all of its state is static, so
        // every instance shares the same records and listeners.
        getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

        //先early的初始化一些服务
        //初始化日志系统
        TaggedLogger.init(context);

        initImagePipeline();
        initImageLoader();
        //初始化基础库
        initFoundation();
        //初始化用户逻辑
        UserManager.getInstance().setListener(this);
        // The listener is set before initUser so that any sync or logout callback triggered by
        // loading the user already reaches this object.
        UserManager.getInstance().initUser();//User相关信息比较早的读取

        //接下来进行一些其他的框架库初始化
        initEventBus();
        initAnrMonitor();
        initLeakCanary();
        initCrashHandler();
        initMomoServices();
        initLocalServices();
        // the location library behind LocationHelper (the POI lookups) reads the app context from its config
        LocationServiceClient.getInstance().new Builder().context(application).build();
        initMiPush();
        initAnalytics();
        FilterManager.getInstance().loadFilterCacheAsync();

        initLogging(context);
    }

    /**
     * A value of -1 from LogConfig means no configured value, so the build type decides instead.
     * For example, a configured level of 3 is used as is, while an unset level becomes 0 in debug
     * and 7 in release. A configured console state of 1 turns console output on and any other
     * value except -1 turns it off. Stack info always follows the debug flag, and a white list is
     * registered only when it is non-empty.
     */
    private void initLogging(Context context){
        LogConfig.init(context);
        boolean isDebuggable = isDebugMode();
        /*设置日志级别*/
        int level = LogConfig.getLevel(-1);
        if (level != -1) {
            MDLog.setLevel(level);
        } else {
            //默认等级
            if (isDebuggable) {
                MDLog.setLevel(0);
            } else {
                MDLog.setLevel(7);
            }
        }
        //是否打印至控制台
        int isConsoleOn = LogConfig.getConsoleState(-1);
        if (isConsoleOn != -1) {
            MDLog.setConsoleLogOpen(isConsoleOn == 1);
        } else {
            if (isDebuggable) {
                MDLog.setConsoleLogOpen(true);
            } else {
                MDLog.setConsoleLogOpen(false);
            }
        }
        if (isDebuggable) {
            MDLog.setOpenStackInfo(true);
        } else {
            MDLog.setOpenStackInfo(false);
        }
        List<String> tags = LogConfig.getWhiteList();
        if (tags != null && tags.size() > 0) {
            MDLog.registerWhiteList(tags);
        }
    }

    private void initImagePipeline() {
        // Max cache size and max eviction-queue size are both 200 * 1024 * 1024 = 209,715,200
        // bytes, while entry counts and the per-entry size limit are left at Integer.MAX_VALUE.
        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                200 * 1024 * 1024,
                Integer.MAX_VALUE,
                200 * 1024 * 1024,
                Integer.MAX_VALUE,
                Integer.MAX_VALUE);


        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(getApplication())
                .setDownsampleEnabled(true)
                .setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
                    @Override
                    public MemoryCacheParams get() {
                        return bitmapCacheParams;
                    }
                })
                .setExecutorSupplier(new DefaultExecutorSupplier(1))
                .build();
        Fresco.initialize(getApplication(), config);
    }

    private void initImageLoader() {
        // Lets Glide load VideoDataRetrieverBySoft.FrameInfo models as InputStreams through
        // VideoFrameLoader.
        Glide.get(getApplication()).register(VideoDataRetrieverBySoft.FrameInfo.class, InputStream.class, VideoFrameLoader.VideoFrameLoaderFactory.getInstance());
    }

    /**
     * Only debug builds route MiPush's log output into MDLog under the "mipush" tag; setTag is
     * ignored.
     */
    private void initMiPush() {
        if (isDebugMode()) {
            //打开MIPush的Logger
            LoggerInterface miPushLogger = new LoggerInterface() {
                @Override
                public void setTag(String content) {

                }

                @Override
                public void log(String content, Throwable t) {

                    MDLog.i("mipush", content);
                    MDLog.printErrStackTrace("mipush", t);
                }

                @Override
                public void log(String content) {
                    MDLog.i("mipush", content);
                }
            };
            Logger.setLogger(getApplication(), miPushLogger);
        }
    }

    private void initAnalytics() {
        if (!isDebugMode()) {
            AnalyticsAgent.init(getApplication());
        }
    }

    /**
     * installDefaultEventBus throws if a default EventBus already exists, so this must run before
     * any EventBus.getDefault() call. In release, subscriber exceptions are neither logged,
     * rethrown nor posted as events, and events without subscribers are not reported.
     */
    private void initEventBus() {
        if (isDebugMode()) {
            EventBus.getDefault();
        } else {
            EventBus.builder()
                    .logNoSubscriberMessages(false)
                    .logSubscriberExceptions(false)
                    .sendNoSubscriberEvent(false)
                    .throwSubscriberException(false)
                    .sendSubscriberExceptionEvent(false)
                    .installDefaultEventBus();
        }

    }

    /**
     * The crash handler is installed in debug builds only.
     */
    private void initCrashHandler() {
        if (isDebugMode()) {
            ErrorReporter crashHandler = ErrorReporter.getInstance();
            crashHandler.init(getApplication());
        }
    }

    /**
     * In debug builds only, a main-thread stall over 250 ms is logged through the listener. The
     * monitor is also registered under "anr" so that it receives the tracker's background and
     * foreground calls.
     */
    private void initAnrMonitor() {
        if (isDebugMode()) {
            //初始化性能监听相关
            BlockMonitor.init(
                    new BlockMonitor.Builder(getApplication())
                            .setThresholdMillis(250L)
                            .setEnabled(true)
                            .setPrintLog(true)
                            .setBlockListener(new BlockMonitor.BlockListener() {
                                @Override
                                public void onBlock(BlockInfo appPerformaceInfo) {
                                    MDLog.i("performance", "blockInfo--report--start! ANR happened!");
                                    appPerformaceInfo.logBlockInfo();
                                    MDLog.i("performance", "blockInfo--report--finish ANR happened!");
                                }
                            })
                            .build());
            BlockMonitor.getInstance().start();
            ActivityLifecycleTracker.addListener("anr", BlockMonitor.getInstance());
        }
    }


    /**
     * Debug builds only; the early return keeps LeakCanary from installing itself inside its own
     * analyzer process.
     */
    private void initLeakCanary() {
        if (isDebugMode()) {
            if (LeakCanary.isInAnalyzerProcess(getApplication())) {
                //放心，发生在另一个的进程，一般情况下不用理会。
                return;
            }
            LeakCanary.install(getApplication());
        }
    }

    /**
     * Release builds only, and the opposite of the debug-only monitors above.
     */
    private void initMomoServices() {
        if (!isDebugMode()) {
            //仅在Release的情况下初始化
            TCAgentTracker.getInstance().init(application, false, true);
        }
    }

    private void initLocalServices() {
        if (!isDebugMode()) {
            CpaTracker.getInstance().init(application, false);
        }
    }

    protected void initFoundation() {
        FoundationInitializer.init(application);
    }


    public void onAttachBaseContext(Context base) {
    }

    /**
     * Frees the image loader's cache when the system reports low memory.
     */
    public void onLowMemory() {
        MDLog.i("performance", "onLowMemory!!!!!!!!!!!!!!!!!");
        ImageLoader.clearCache();
    }

    public boolean isEnabled() {

        return true;
    }


    /**
     * After this, getApplication() returns null, so any later initializer or callback that reads
     * it gets null.
     */
    public void onTerminate() {
        application = null;
    }


    /**
     * The unsynchronized check is the fast path; creation happens under the class lock with a
     * second check, so only one instance is made even when the first calls race.
     */
    public static AppManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (AppManager.class) {
            if (instance == null) {
                instance = new AppManager();
            }
        }

        return instance;
    }


    public Application getApplication() {
        return application;
    }


    /**
     * Looks up this process's name by matching its pid among running processes and logs it. Any
     * Throwable is swallowed, so a failed lookup only skips that log line, and the cost in
     * milliseconds plus the thread id are always logged.
     */
    private void logProcessInfo(Application application) {
        long start = System.currentTimeMillis();
        int pid = Process.myPid();
        String processName = null;
        try {
            ActivityManager mActivityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                    // Only logged, with ':' replaced by '.'; "com.talvetra.honeyapp:push" becomes
                    // "com.talvetra.honeyapp.push".
                    processName = processName.replaceAll(":", ".");
                    TaggedLogger.getDefault().debug("mira referee processName:" + processName);
                    break;
                }
            }
        } catch (Throwable e) {

        }
        log.debug("mira init total cost:" + (System.currentTimeMillis() - start) + " TID:" + Process.myTid());
    }


    public String getAppMode() {
        return appMode;
    }

    /**
     * Compares by reference, so it is true only when appMode holds the MODE_TALVETRA constant
     * instance itself; the same check applies to the honey and hani variants.
     */
    public boolean isTalvetraMode() {
        return appMode == MODE_TALVETRA;
    }

    public boolean isPrimaryApp() {
        return isTalvetraMode();
    }

    public boolean isHoneyMode() {
        return appMode == MODE_HONEY;
    }

    public boolean isHaniMode() {
        return appMode == MODE_HANI;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Opens the asset twice because each requester receives its own stream. If opening fails, the
     * IOException is reported and the app continues without adding the certificate.
     */
    private void initRootCertificates() {
        try {
            HttpRequester.addCertificates(application.getAssets().open("MomoRootCA.der"));
            SyncHttpRequest.addCertificates(application.getAssets().open("MomoRootCA.der"));
        } catch (IOException e) {
            EventReporter.getInstance().reportException(e);
        }
    }

    private void onPostInit() {

    }


    public boolean isBackToDesktop() {
        return backToDesktop;
    }

    public void setBackToDesktop(boolean backToDesktop) {
        this.backToDesktop = backToDesktop;
    }


    /**
     * True only when an entry with this pid is named exactly as the package, which is the default
     * name of the main process.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = application.getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    private boolean imServiceBound;

    /**
     * The binder is exposed as the session service only when it implements IPbHaniSessionService;
     * on disconnect, both the reference and the bound flag are cleared.
     */
    private ServiceConnection imServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            MDLog.i("service", "onServiceConnected");
            imServiceBound = true;
            if (service instanceof IPbHaniSessionService) {
                SessionServiceHelper.sessionService = (IPbHaniSessionService) service;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            MDLog.i("service", "onServiceDisconnected");
            SessionServiceHelper.sessionService = null;
            SessionServiceHelper.sessionService = null;
            imServiceBound = false;
        }
    };


    /**
     * Runs only in the main process. It starts the service and then binds with BIND_AUTO_CREATE,
     * so the service exists even before the connection callback arrives.
     */
    public synchronized void bindImService() {
        MDLog.i("service", "bindGlobleImService");
        if (DeviceInfoUtil.isMainProcess(DeviceInfoUtil.getAppContext())) {
            // login
            Intent intent = ImServiceManager.createServiceIntent(DeviceInfoUtil.getAppContext(), "loginIMService");
            ImServiceManager.startService(DeviceInfoUtil.getAppContext(), "loginIMService");
            DeviceInfoUtil.getAppContext().bindService(intent, imServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }


    /**
     * Stops the service before unbinding. unbindService throws when the connection is not bound,
     * for example after a logout with no prior bind, so that exception is caught and logged.
     */
    private synchronized void unbindImService() {
        MDLog.i("service", "unbindGlobleImService");
        ImServiceManager.stopService(DeviceInfoUtil.getAppContext());
        try {
            DeviceInfoUtil.getAppContext().unbindService(imServiceConnection);
        } catch (Exception e) {
            MDLog.printErrStackTrace("service", e);
        }
    }


}
