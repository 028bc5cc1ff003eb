/*
 * Base for the app's screens. It caches view lookups, tracks foreground, initialized and destroyed
 * flags, manages one current dialog, and routes the start-activity variants through a single
 * four-argument method. It also owns a LifeHolder that ends in onDestroy. On creation, onCreate
 * clears initialized and calls the onActivityCreated hook. onPostCreate fills an empty header
 * title and, 100 ms later, runs onInitialize unless onDestroy has already run.
 */
package com.talvetra.molive.gui.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.drarelio.location.R;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.framework.view.head.HeaderBar;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolder;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity implements LifeHolderOwner {

    protected TaggedLogger log = new TaggedLogger(getClass().getSimpleName());
    /**
     * Views cached by id through weak references, so the cache never keeps a view alive;
     * findViewById refreshes stale entries.
     */
    private Map<Integer, WeakReference<View>> viewCache = new HashMap<Integer, WeakReference<View>>();
    private boolean foreground = false;
    private boolean initialized = false;
    private HeaderBar headerBar = null;
    /**
     * The single dialog tracked here; showing a new one first tries to close it. Access is guarded
     * by this activity's lock.
     */
    private Dialog dialog = null;
    /**
     * Created with the activity, so its posted work runs on the thread that built the activity.
     */
    private Handler handler = new Handler();
    protected LifeHolder mLifeHolder = new LifeHolder();
    private boolean destroyed = false;
    private int resumCount = 0;
    private String mUniqueId = "";

    public HeaderBar getHeaderBar() {
        // Looked up once through the cached findViewById. It stays null when the layout has no
        // header_bar, which is why callers check for null.
        if (headerBar == null) {
            headerBar = (HeaderBar) findViewById(R.id.header_bar);
        }
        return headerBar;
    }

    protected boolean isShowBack() {
        return true;
    }

    protected View.OnClickListener getBackListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfoUtil.hideKeyboard(getApplicationContext(), thisActivity());
                onBackPressed();
            }
        };
        return listener;
    }

    public BaseActivity thisActivity() {
        return this;
    }

    protected abstract void initEvents();

    protected abstract void initViews();

    @Override
    public void setTitle(CharSequence title) {
        // The title also goes to the header bar when one exists, as well as to the framework
        // title.
        if (getHeaderBar() != null) {
            getHeaderBar().setTitle(title);
        }
        super.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        if (getHeaderBar() != null) {
            getHeaderBar().setTitle(titleId);
        }
        super.setTitle(titleId);
    }

    /**
     * The new dialog becomes current even while finishing, but it is shown only if not finishing;
     * errors from show are printed instead of crashing.
     */
    public synchronized void showDialog(Dialog dialog) {
        closeDialog();
        this.dialog = dialog;
        try {
            if (!isFinishing())
                dialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public synchronized void showLoginDialog(Dialog dialog) {
        closeDialog();
        this.dialog = dialog;
        try {
            if (!isFinishing()) {
                dialog.show();
                // After 5000 ms this closes the dialog only if it is still the current one.
                final Dialog loginDialog = dialog;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseActivity.this.dialog == loginDialog) {
                            closeDialog();
                        }
                    }
                }, 5000);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public synchronized void closeDialog() {
        try {
            // The reference is cleared only on an actual dismiss. A dialog that is not showing, or
            // one held while finishing, stays current until replaced or onDestroy.
            if (dialog != null && dialog.isShowing() && !isFinishing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Posts to the handler so the close runs later on its thread; the lock covers only the
     * posting, not the close itself.
     */
    public synchronized void closeDialogInvalidate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                closeDialog();
            }
        });
    }

    /**
     * Defers showDialog to the handler thread, so callers on other threads can request a dialog.
     */
    public synchronized void showDialogInvalidate(final Dialog dialog) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDialog(dialog);
            }
        });
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // A null receiver is ignored, and the exception for a receiver that is not registered is
        // swallowed, so a repeated unregister does not crash.
        if (receiver != null) {
            try {
                super.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
    }

    public boolean isForeground() {
        return foreground;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug("onCreate");
        // Reset so isInitialized reports false until the delayed onInitialize has run.
        initialized = false;
        onActivityCreated(savedInstanceState);
    }

    protected void onActivityCreated(Bundle savedInstanceState) {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // An empty header title falls back to the activity title.
        if (getHeaderBar() != null && StringUtils.isEmpty(getHeaderBar().getTitle())) {
            getHeaderBar().setTitle(getTitle());
        }
        // Runs 100 ms after post-create; if onDestroy ran first, onInitialize is skipped and
        // initialized stays false.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    onInitialize();
                    initialized = true;
                }
            }
        }, 100);
    }

    public void reload() {
        // Requires a loader with id 0 registered with the support loader manager.
        getSupportLoaderManager().getLoader(0).forceLoad();
    }

    protected void onInitialize() {

    }

    protected final boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean isDestroyed() {
        // Both flags include destroyed, so from the start of onDestroy the activity reports itself
        // as finishing and destroyed. isFinishing does not call back into isDestroyed.
        return destroyed || isFinishing();
    }

    @Override
    public boolean isFinishing() {
        return super.isFinishing() || destroyed;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        log.debug("onDestroy");
        // The dialog is dismissed here, as closeDialog skips a finishing activity. mLifeHolder is
        // ended only after the framework teardown.
        destroyed = true;
        synchronized (this) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        super.onDestroy();
        mLifeHolder.lifeEnd();
    }

    @Override
    public View findViewById(int id) {
        View view = null;
        // A cached view is reused only while it is still attached (non-null window token).
        // Otherwise the id is looked up again and the result is cached, even null, for example
        // after setContentView replaces the layout.
        if (viewCache.get(id) != null) {
            view = viewCache.get(id).get();
        }
        if (view == null || view.getWindowToken() == null) {
            view = super.findViewById(id);
            viewCache.put(id, new WeakReference<View>(view));
        }
        return view;
    }

    public <T extends View> T findViewById(int id, Class<T> t) {
        // Unchecked cast: a view of another type fails with ClassCastException where the result is
        // assigned.
        return (T) findViewById(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.debug("onResume");
        // foreground is true between onResume and onPause unless setForeground overrides it.
        foreground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        log.debug("onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        log.debug("onPause");
        foreground = false;
    }

    public void setForeground(final boolean foreground) {
        this.foreground = foreground;
    }

    /**
     * Saving state may throw IllegalStateException; it is logged instead of crashing.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (IllegalStateException e) {
            log.error(e);
        }
    }

    protected void initDatas() {
    }

    public void startActivityForResult(Intent intent, int requestCode, String from) {
        startActivityForResult(intent, requestCode, null, from);
    }


    @Override
    @TargetApi(16)
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);

    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Final, so every startActivityForResult variant goes through the four-argument method
        // below.
        startActivityForResult(intent, requestCode, options, getClass().getName());
    }

    @SuppressLint("NewApi")
    public void startActivityForResult(Intent intent, int requestCode, Bundle options, String from) {
        // An empty from falls back to this activity's class name.
        if (StringUtils.isEmpty((CharSequence) from)) {
            from = this.getClass().getName();
        }
        // The Bundle overload needs API 16, so on older devices options are dropped.
        if (DeviceInfoUtil.isJellyBeanOrLater()) {
            super.startActivityForResult(intent, requestCode, options);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    public final void startActivity(Intent intent, String from) {
        // A request code of -1 asks for no result, so this behaves as a plain start.
        startActivityForResult(intent, -1, from);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        // Only this overload catches launch failures, such as no activity to handle the intent,
        // and shows a short toast instead of crashing.
        try {
            startActivityForResult(intent, requestCode, null, getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
            MessageToaster.showShortText("当前版本不支持");
        }
    }

    private void getLocalImageTypeConfigs() {

    }

    private void setDownloadImgType(String str) {
    }

    private String getCurrentActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningActivities = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo ar = runningActivities.get(0);
        ComponentName activity = ar.topActivity;
        return activity.getClassName();
    }

    @Override
    public LifeHolder getLifeHolder() {
        return mLifeHolder;
    }
}
