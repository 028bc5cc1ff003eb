/*
 * Connects the SDK to the remote visual editor. It opens and feeds the editor socket, builds the
 * screenshot and preview managers, and keeps the floating preview button in step with the activity
 * lifecycle. The view module must be set before initialize, which creates the screenshot manager
 * only when a view module exists, and creates either manager only when the application is known.
 * setupEditMode registers command handlers on a fresh socket, connects it, then blocks until
 * plugins load. The send and batch methods log a missing socket; an IllegalStateException from the
 * socket sets NORMAL mode and stops the SDK.
 */
package com.optimizely;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.JsonObject;
import com.optimizely.Preview.PreviewFloatingActionButton;
import com.optimizely.Preview.PreviewIntentHandler;
import com.optimizely.Preview.PreviewManager;
import com.optimizely.core.DeviceUtils;
import com.optimizely.integration.PluginLoaderTask;
import com.optimizely.network.EditorSocket;
import com.optimizely.network.ScreenshotManager;
import com.optimizely.network.socket.handlers.AssetsHandler;
import com.optimizely.network.socket.handlers.ChangeVariationHandler;
import com.optimizely.network.socket.handlers.ChangesHandler;
import com.optimizely.network.socket.handlers.CodeBlockHandler;
import com.optimizely.network.socket.handlers.DisconnectHandler;
import com.optimizely.network.socket.handlers.FontsHandler;
import com.optimizely.network.socket.handlers.GetAllHandler;
import com.optimizely.network.socket.handlers.GetViewHandler;
import com.optimizely.network.socket.handlers.HighlightViewHandler;
import com.optimizely.network.socket.handlers.ScreenshotHandler;
import com.optimizely.network.socket.handlers.SetCodeTestHandler;
import com.optimizely.network.socket.handlers.SetViewPropertyHandler;
import com.optimizely.network.socket.handlers.SetVariableHandler;
import com.optimizely.network.socket.handlers.StartPreviewHandler;
import com.optimizely.network.socket.handlers.VariableHandler;
import com.optimizely.network.socket.handlers.ViewTreeHandler;
import com.optimizely.tracking.CircleGestureListener;
import com.optimizely.utils.ExecutorProvider;
import com.optimizely.utils.LogBuffer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class OptimizelyEditorModule implements EditorBridge {
    /**
     * Process-wide instance handed out by sharedInstance and guarded by that method's class lock.
     */
    static OptimizelyEditorModule sharedInstance;
    @NonNull Optimizely optimizely;
    @Nullable private ViewModule viewModule;
    ScreenshotManager screenshot;
    PreviewManager previewManager;
    EditorSocket socket;

    OptimizelyEditorModule(@NonNull Optimizely optimizely) {
      this.optimizely = optimizely;
    }

    @NonNull
    static synchronized OptimizelyEditorModule sharedInstance(@NonNull Optimizely optimizely) {
        if (null == sharedInstance) {
            sharedInstance = new OptimizelyEditorModule(optimizely);
        }
        optimizely.setEditorModule(sharedInstance);
        return sharedInstance;
    }

    private static void setSocketHost(@NonNull String host) {
        // host is a static field on EditorSocket, so it is shared by all sockets rather than set
        // per instance.
        EditorSocket.host = host;
    }

    public void setOptimizely(@NonNull Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    @Nullable
    public ViewModule getViewModule() {
        return viewModule;
    }

    @Override
    public void setViewModule(@Nullable ViewModule viewModule) {
        this.viewModule = viewModule;
    }

    @Override
    public void initialize(boolean showFloatingPreviewButton) {
        // Without an application neither manager is created, and getPreviewManager then returns
        // null. The preview manager is built even when viewModule is null, but the screenshot
        // manager isn't.
        if (optimizely.getApplication() != null) {
            if (null != viewModule) {
                this.screenshot = new ScreenshotManager(optimizely, this, viewModule);
            }
            this.previewManager = new PreviewManager(optimizely, this, viewModule, showFloatingPreviewButton);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void start() {
    }

    @Override
    public boolean sendMap(@NonNull Map<String, Object> command) {
        // false means nothing was sent: either there is no socket yet, or the socket threw
        // NullPointerException.
        boolean success = true;

        if (null == socket) {
            optimizely.log(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
            success = false;
        } else {
            try {
                socket.sendMessage(command);
            } catch (NullPointerException exception) {
                optimizely.log(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
                success = false;
            } catch (IllegalStateException exception) {
                // An IllegalStateException is treated as a closed connection: the SDK drops back
                // to NORMAL mode and stops.
                optimizely.log(true, "Optimizely Logging", "Socket closed due to inactivity. Restart your app andre-enter edit mode when you're ready to continue editing.");
                optimizely.runningMode = RunningMode.NORMAL;
                optimizely.stop();
            }
        }

        return success;
    }

    @Override
    public boolean sendObjectImmediate(@NonNull JsonObject command) {
        // Same checks and recovery as sendMap, but the JSON object goes to sendImmediate.
        boolean success = true;

        if (null == socket) {
            optimizely.log(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
            success = false;
        } else {
            try {
                socket.sendImmediate(command);
            } catch (NullPointerException exception) {
                optimizely.log(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
                success = false;
            } catch (IllegalStateException exception) {
                optimizely.log(true, "Optimizely Logging", "Socket closed due to inactivity. Restart your app andre-enter edit mode when you're ready to continue editing.");
                optimizely.runningMode = RunningMode.NORMAL;
                optimizely.stop();
            }
        }

        return success;
    }

    @Override
    public void socketBatchBegin() {
        if (null == socket) {
            // Without a socket the batch is never opened, and only a log line records it.
            optimizely.log(true, "Optimizely Logging", "Tried to send message on null socket");
        } else {
            socket.beginBatch();
        }
    }

    @Override
    public void socketBatchEnd() {
        if (null == socket) {
            optimizely.log(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
        } else {
            try {
                // endBatch can throw IOException, which is logged and not rethrown, so callers
                // learn of a failure only from the log.
                socket.endBatch();
            } catch (IOException e) {
                optimizely.log(true, "Optimizely Logging", "Error sending messages " + e.getLocalizedMessage());
            } catch (NullPointerException exception) {
                optimizely.log(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
            } catch (IllegalStateException exception) {
                optimizely.log(true, "Optimizely Logging", "Socket closed due to inactivity. Restart your app andre-enter edit mode when you're ready to continue editing.");
                optimizely.runningMode = RunningMode.NORMAL;
                optimizely.stop();
            }
        }

    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setupEditMode() {
        PreviewFloatingActionButton.setup(optimizely, viewModule, this);
        // Each call creates a new socket and overwrites the field. All handlers are registered
        // first, and connect() comes last.
        socket = new EditorSocket(optimizely.apiToken, DeviceUtils.getDeviceId(), optimizely);
        // getAll receives several handlers. The view-related ones are added only when visual
        // experiments are enabled, and the getAll screenshot handler also needs a screenshot
        // manager.
        socket.registerHandler("getAll", new GetAllHandler(optimizely, this));
        if (optimizely.isVisualExperimentsEnabled()) {
            socket.registerHandler("getAll", new ChangesHandler(optimizely, this, viewModule));
            socket.registerHandler("getAll", new ViewTreeHandler(optimizely, viewModule, this));
            if (null != screenshot) {
                socket.registerHandler("getAll", new ScreenshotHandler(screenshot));
            }
            socket.registerHandler("getView", new GetViewHandler(optimizely, viewModule, this));
            socket.registerHandler("setViewProperty", new SetViewPropertyHandler(optimizely, viewModule));
            socket.registerHandler("getScreenshot", new ScreenshotHandler(screenshot));
            socket.registerHandler("highlightView", new HighlightViewHandler());
            socket.registerHandler("getAll", new AssetsHandler(this, viewModule));
            socket.registerHandler("getAll", new FontsHandler(viewModule));
        }
        // The handlers from here on cover changes, variations, code blocks, variables, preview
        // start and disconnect, and are registered whether or not visual experiments are on.
        socket.registerHandler("clearChanges", new ChangesHandler(optimizely, this, viewModule));
        socket.registerHandler("changeVariation", new ChangeVariationHandler(optimizely, viewModule, optimizely.codeBlockManager, optimizely.variableManager));
        socket.registerHandler("getAll", new CodeBlockHandler(optimizely.codeBlockManager));
        socket.registerHandler("getAll", new VariableHandler(optimizely.variableManager));
        socket.registerHandler("setCodeTest", new SetCodeTestHandler(optimizely.codeBlockManager, optimizely));
        socket.registerHandler("setVariable", new SetVariableHandler(optimizely.variableManager, optimizely));
        socket.registerHandler("startPreview", new StartPreviewHandler(optimizely, this));
        socket.registerHandler("editorDisconnected", new DisconnectHandler(this));

        socket.connect();

        // The plugin loader runs on the shared executor, and get() blocks this thread until the
        // loader ends. Integration edit mode therefore starts only after fields and plugins have
        // loaded.
        AsyncTask<Void, Void, Void> pluginLoaderTask = new PluginLoaderTask(optimizely).setLoadFields(true).setLoadPlugins(true).executeOnExecutor(ExecutorProvider.getExecutor());
        try {
            pluginLoaderTask.get();
        } catch (InterruptedException | ExecutionException e) {
            // An interruption or a failure inside the task is reported rather than rethrown, and
            // edit-mode setup continues.
            optimizely.reportException(false, PluginLoaderTask.class.getSimpleName(), e.getClass().getSimpleName(), "Unable to finish class loader task when starting edit mode");
        }

        optimizely.integrationManager.startEditMode();
    }

    @Override
    public void tearDownEditMode() {
        if (null != socket) {
            // Only disconnects; the socket field isn't cleared.
            socket.disconnect();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setupPreviewMode() {
        // Installs a fresh LogBuffer as the log listener each time preview mode is set up.
        optimizely.logListener = new LogBuffer();

        // Unlike edit mode, the loader starts before the floating button is set up, so the two
        // overlap; get() then waits for the loader before this method returns.
        AsyncTask<Void, Void, Void> pluginLoaderTask = new PluginLoaderTask(optimizely).setLoadPlugins(true).setLoadFields(true).executeOnExecutor(ExecutorProvider.getExecutor());
        PreviewFloatingActionButton.setup(optimizely, viewModule, this);
        try {
            pluginLoaderTask.get();
        } catch (InterruptedException | ExecutionException e) {
            optimizely.reportException(false, PluginLoaderTask.class.getSimpleName(), e.getClass().getSimpleName(), "Unable to finish class loader task when starting preview");
        }
    }

    @Override
    public void sendScreenShotToEditor() {
        // Does nothing when initialize ran without a view module.
        if (null != this.screenshot) {
            this.screenshot.sendScreenshot();
        }
    }

    @Override
    public void enableGesture(View view) {
        if (null != viewModule) {
            // The circle gesture is attached only when a view module is set.
            CircleGestureListener.attach(view, optimizely, this, viewModule);
        }
    }

    @Override
    public void onActivityCreated(Activity activity) {
        // noop
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Runs on every resume, so the floating button is reattached and the activity's current
        // intent is handed to PreviewIntentHandler each time.
        PreviewFloatingActionButton.attach(activity);
        PreviewIntentHandler.handleIntent(activity.getIntent(), optimizely, this);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pairs with the attach in onActivityResumed, so the button isn't left on a paused
        // activity.
        PreviewFloatingActionButton.detach(activity);
    }

    @NonNull
    public PreviewManager getPreviewManager() {
        // Set only by initialize, and only when the application is available.
        return previewManager;
    }

    @Nullable
    public EditorSocket getSocket() {
        return socket;
    }

    @Nullable
    public ScreenshotManager getScreenshot() {
        return screenshot;
    }

    @Override
    public Map<String, String> getPreviewSettings() {
        return getPreviewManager().loadPreviewSettings();
    }

    @Override
    public void replayPreviewSettings() {
        // Existing variations are cleared first, so afterwards only what the saved settings list
        // is recorded; an empty map leaves no variations.
        optimizely.getExperimentData().clearVariations();

        // replay all experiment ids + variations from the preview settings
        Map<String, String> settings = getPreviewSettings();
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            // Each entry passes its value as the first argument and its key as the second.
            Optimizely.recordVariation(entry.getValue(), entry.getKey());
        }
    }

    @Override
    public void launchPreviewActivity(@Nullable PendingIntent intent) {
        // The restart intent is stored first, so it is in place before the activity is shown; a
        // null intent is stored as is.
        previewManager.setRestartIntent(intent);

        // Posting to the main looper lets this method be called from any thread while the activity
        // is still shown on the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getPreviewManager().showPreviewExpsActivity();
            }
        });
    }
}
