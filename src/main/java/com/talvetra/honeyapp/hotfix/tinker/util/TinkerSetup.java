/*
 * Holds Tinker's start-up state in static fields for the whole process. setEnabled(true) must come
 * before install, which is otherwise a no-op. initialize only wires TinkerReporter to
 * TinkerEventReporter and installs nothing.
 */
package com.talvetra.honeyapp.hotfix.tinker.util;

import android.app.Application;

import com.talvetra.honeyapp.hotfix.PatchResultService;
import com.talvetra.honeyapp.hotfix.TinkerEventReporter;
import com.talvetra.honeyapp.hotfix.tinker.reporter.TinkerReporter;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.app.ApplicationLike;

/**
 * Installs Tinker once per process with the app's reporters and result service.
 */
public class TinkerSetup {
    private static ApplicationLike applicationLike;
    private static boolean enabled;
    private static boolean installed;

    public static void setApplicationLike(ApplicationLike appLike) {
        applicationLike = appLike;
    }

    public static ApplicationLike getApplicationLike() {
        return applicationLike;
    }

    /** Hands Tinker's load and patch events to the app's event reporter. */
    public static void initialize() {
        TinkerReporter.setEventListener(new TinkerEventReporter());
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void install(ApplicationLike appLike) {
        // A second call, or any call before setEnabled(true), returns at once.
        if (installed || !enabled) {
            return;
        }
        Application app = appLike.getApplication();
        TinkerInstaller.install(appLike, new TinkerReporter.LoadReporter(app), new TinkerReporter.PatchReporter(app),
                new DefaultPatchListener(app), PatchResultService.class, new UpgradePatch());
        // Set only after TinkerInstaller.install returns, so if that call throws, a later call
        // tries again.
        installed = true;
    }
}
