/*
 * Routes the app's lifecycle callbacks through Tinker's ApplicationLike to a MoliveApplication
 * built around the host Application. onBaseContextAttached runs first: it installs multidex,
 * creates the MoliveApplication, then configures and installs Tinker. Later, onCreate, onLowMemory
 * and onTerminate forward to that same instance. The static field is the only state these
 * callbacks share.
 */
package com.talvetra.honeyapp.hotfix;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.talvetra.honeyapp.MoliveApplication;
import com.talvetra.honeyapp.hotfix.tinker.TinkerLogger;
import com.talvetra.honeyapp.hotfix.tinker.util.TinkerSetup;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.app.ApplicationLike;

public class ApplicationDelegator extends ApplicationLike {


    /**
     * Assigned only in onBaseContextAttached. onCreate and onLowMemory use it without a null
     * check, so they rely on that callback having run first.
     */
    private static MoliveApplication moliveApplication;


    public ApplicationDelegator(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        moliveApplication.onCreate();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Runs before MoliveApplication is constructed, so classes held in secondary dex files can
        // be loaded from here on.
        MultiDex.install(base);
        moliveApplication = new MoliveApplication(getApplication());
        // The ApplicationLike is registered and the setup initialized, enabled and given a logger
        // before install is called last.
        TinkerSetup.setApplicationLike(ApplicationDelegator.this);
        TinkerSetup.initialize();
        TinkerSetup.setEnabled(true);
        TinkerInstaller.setLogIml(new TinkerLogger());
        TinkerSetup.install(ApplicationDelegator.this);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // ApplicationLike is not itself an Application, so registration is passed to the wrapped
        // one.
        getApplication().registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        moliveApplication.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Only this callback tolerates a missing instance.
        if (moliveApplication != null) {
            moliveApplication.onTerminate();
        }
    }
}
