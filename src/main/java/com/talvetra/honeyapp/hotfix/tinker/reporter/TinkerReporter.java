/*
 * Collects Tinker's load and patch results into one static listener. Each of the two reporter
 * subclasses keeps the default handling by calling super first, then turns the result into an
 * event code or an error text. Nothing is delivered before setEventListener is called, and each
 * call replaces the previous listener.
 */
package com.talvetra.honeyapp.hotfix.tinker.reporter;

import android.content.Context;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.loader.shareutil.ShareConstants;

import java.io.File;

/**
 * Passes Tinker's load and patch outcomes to the one registered listener.
 */
public class TinkerReporter {
    public static final int EVENT_PATCH_SUCCESS = 1;
    public static final int EVENT_PATCH_FAILED = 2;
    public static final int EVENT_LOAD_FAILED = 3;

    public interface EventListener {
        void onTinkerEvent(int type);

        void onTinkerError(String message);
    }

    /**
     * Static, so it is shared by every reporter instance; while it is null, all events are
     * dropped.
     */
    private static EventListener listener;

    public static void setEventListener(EventListener l) {
        listener = l;
    }

    /**
     * Package-private, so only classes in this package, such as the reporters below, can raise
     * events.
     */
    static void event(int type) {
        if (listener != null) {
            listener.onTinkerEvent(type);
        }
    }

    static void error(String message) {
        if (listener != null) {
            listener.onTinkerError(message);
        }
    }

    public static class LoadReporter extends DefaultLoadReporter {
        public LoadReporter(Context context) {
            super(context);
        }

        @Override
        public void onLoadResult(File patchDirectory, int loadCode, long cost) {
            super.onLoadResult(patchDirectory, loadCode, cost);
            // No patch at all is the usual case and is not reported.
            if (loadCode != ShareConstants.ERROR_LOAD_OK
                    && loadCode != ShareConstants.ERROR_LOAD_PATCH_DIRECTORY_NOT_EXIST
                    && loadCode != ShareConstants.ERROR_LOAD_PATCH_INFO_NOT_EXIST) {
                // Only load codes other than these three raise EVENT_LOAD_FAILED; a successful
                // load sends nothing.
                event(EVENT_LOAD_FAILED);
            }
        }

        @Override
        public void onLoadException(Throwable e, int errorCode) {
            super.onLoadException(e, errorCode);
            error("tinker load exception " + errorCode + ": " + e);
        }
    }

    public static class PatchReporter extends DefaultPatchReporter {
        public PatchReporter(Context context) {
            super(context);
        }

        @Override
        public void onPatchResult(File patchFile, boolean success, long cost) {
            super.onPatchResult(patchFile, success, cost);
            // Each patch result gives exactly one event, either success or failure.
            event(success ? EVENT_PATCH_SUCCESS : EVENT_PATCH_FAILED);
        }

        @Override
        public void onPatchException(File patchFile, Throwable e) {
            super.onPatchException(patchFile, e);
            // The exception's toString goes into the message, giving its class and text.
            error("tinker patch exception: " + e);
        }
    }
}
