/*
 * Abstract activity base that fixes the startup order, tracks foreground and destroyed state, and
 * adds helpers for dialogs, cached view lookup, swipe gestures and launch-source tagging. onCreate
 * reads the caller tag, builds the swipe detector, sets the layout from getContentViewId, fills
 * annotated fields from the launch URI, and then calls the subclass hooks in order.
 * onViewInitialized runs later, from a runnable posted to the content view. Every startActivity
 * and startActivityForResult path here ends in the four-argument startActivityForResult, which
 * stamps KEY_FROM on the intent. Subclasses supply the layout id, the three init hooks and
 * doLoadMore.
 */
package com.talvetra.framework.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.talvetra.framework.base.FieldAnnotation;
import com.talvetra.framework.utils.DeviceInfo;
import com.talvetra.framework.utils.DisplayUtils;
import com.talvetra.framework.utils.GsonHelper;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.SwipeGestureListener;
import com.talvetra.framework.utils.TransitionUtils;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.framework.view.honeyview.HoneyLoadingButton;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseHoneyActivity extends BaseToolbarActivity {

    protected WeakHandler mBaseHandler = new WeakHandler(this);
    /**
     * Uses the looper of the thread that constructs the activity, normally the main thread.
     */
    protected Handler mHandler = new Handler();

    /**
     * Handler that holds the activity weakly, so a pending message does not keep it reachable;
     * dispatchMessage drops the message once the activity has been collected.
     */
    public static class WeakHandler extends Handler {

        private WeakReference<BaseHoneyActivity> activityRef;

        WeakHandler(BaseHoneyActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            BaseHoneyActivity activity = activityRef.get();
            if (activity != null) {
                super.dispatchMessage(msg);
            }
        }
    }


    /**
     * True only between onResume and onPause, so it reports the resumed state, not mere visibility
     * after onStart.
     */
    private boolean mIsForeground = false;
    // 缓存findViewById
    private HashMap<Integer, WeakReference<View>> viewCache = new HashMap<>();

    /**
     * The single dialog managed by showDialog and closeDialog; showing a new one first closes the
     * previous one.
     */
    private Dialog dialog = null;

    /**
     * Caller tag from the launching intent's KEY_FROM extra; onCreate overwrites this empty
     * default, so it becomes null when the extra is absent.
     */
    private String from = "";

    public static final int ACTION_REQUEST_CODE = 1;
    public static final String KEY_FROM = "afrom";
    public static final String KEY_FROM_DATA = "afromname";
    public static final String KEY_WEB_SOURCE = "KEY_WEB_SOURCE";
    public static final String KEY_SOURCE_DATA = "KEY_SOURCE_DATA";
    public static final String KEY_SOURCE_EXTRA = "KEY_SOURCE_EXTRA";

    /**
     * Set in onDestroy before super runs; isFinishing and isDestroyed read it, so both return true
     * from then on.
     */
    private boolean destroyed = false;
    /**
     * False until the runnable posted in onPostCreate has run onViewInitialized; onCreate resets
     * it for each creation.
     */
    private boolean mIsInitialized = false;
    private boolean isPaused = false;

    protected TaggedLogger mLog = new TaggedLogger(getClass());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsInitialized = false;
        from = getIntent().getStringExtra(KEY_FROM);

        // Swipe directions map onto two listener lists. Up and down go to scrollListeners. Left
        // and right go to flipListeners, where left calls onSwipeDown and right calls onSwipeUp.
        // The detector receives events only after enableDetector is called.
        commonDetector = new SwipeGestureListener(thisActivity()) {
            @Override
            public void onSwipeDown() {
                for (SwipeCallback listener : scrollListeners) {
                    listener.onSwipeDown();
                }
            }

            @Override
            public void onSwipeUp() {
                for (SwipeCallback listener : scrollListeners) {
                    listener.onSwipeUp();
                }
            }

            @Override
            public void onSwipeLeft() {
                for (VerticalSwipeCallback listener : flipListeners) {
                    listener.onSwipeDown();
                }
            }

            @Override
            public void onSwipeRight() {
                for (VerticalSwipeCallback listener : flipListeners) {
                    listener.onSwipeUp();
                }
            }
        };

        // The order is fixed: fields filled from the URI by initCurrentIntent are already set for
        // onActivityCreated and the three init hooks. If the parameters are bad, initCurrentIntent
        // has already called finish, and the hooks still run afterwards.
        setContentView(getContentViewId());
        initCurrentIntent(getIntent());
        onActivityCreated(savedInstanceState);
        initViews();
        initEvents();
        initDatas();

    }

    /**
     * Hook that runs after URI fields are filled and before initViews; the default does nothing.
     */
    protected void onActivityCreated(Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        try {
            // Any failure while dismissing is logged, so teardown still reaches super.onDestroy.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        } catch (Throwable e) {
            TaggedLogger.getDefault().logError(e);
        }
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Exceptions from state saving are logged and swallowed, so a failing save does not crash
        // the activity.
        try {
            super.onSaveInstanceState(outState);
        } catch (Throwable e) {
            mLog.logError(e);
        }

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public boolean isForeground() {
        return mIsForeground;
    }

    public String getFrom() {
        return from;
    }

    protected abstract int getContentViewId();

    protected abstract void initViews();

    protected abstract void initEvents();

    protected abstract void initDatas();

    /**
     * 默认为true，即显示返回
     */
    @Override
    protected boolean isShowBack() {
        return true;
    }

    protected View.OnClickListener getBackListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard first, then runs the normal back handling.
                DisplayUtils.hideKeyboard(thisActivity());
                onBackPressed();
            }
        };
    }

    protected void setImmersiveStatusBar(boolean keepImmersive) {
    }

    public BaseHoneyActivity thisActivity() {
        return this;
    }

    public synchronized void showDialog(Dialog dialog) {
        closeDialog();
        this.dialog = dialog;
        try {
            // When the activity is finishing, the new dialog is stored but not shown; onDestroy
            // dismisses it only if it is showing.
            if (isFinishing()) {
                return;
            }
            dialog.show();
        } catch (Throwable e) {
            TaggedLogger.getDefault().logError(e);
        }

    }

    public synchronized void closeDialog() {
        try {
            // The reference is cleared only when a visible dialog is dismissed on a live activity.
            // A hidden dialog, or one on a finishing activity, stays referenced until showDialog
            // or onDestroy replaces or clears it.
            if (dialog != null && dialog.isShowing() && !isFinishing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Throwable e) {
            TaggedLogger.getDefault().logError(e);
        }
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing() && !isFinishing();//activity finish了 但是dialog isshowing是true
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // A null receiver is ignored, and an unregister failure, such as a receiver that was never
        // registered, is logged instead of thrown.
        if (receiver == null) {
            return;
        }
        try {
            super.unregisterReceiver(receiver);
        } catch (Exception e) {
            TaggedLogger.getDefault().logError(e);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View contentView = getWindow().findViewById(android.R.id.content);
        // View.post defers the hook to a later main-thread message, so onViewInitialized runs
        // after onCreate has returned. It is skipped if the activity has begun finishing by then.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                onViewInitialized();
                mIsInitialized = true;
            }
        });
    }

    @Override
    public boolean isFinishing() {
        // Also true after onDestroy, through the destroyed flag.
        return super.isFinishing() || destroyed;
    }

    @Override
    public boolean isDestroyed() {
        // Delegates to isFinishing, so it returns true as soon as finish is called, not only after
        // destruction.
        return isFinishing() || destroyed;
    }

    /**
     * Called once per creation, from the runnable posted in onPostCreate, unless the activity is
     * finishing; isInitialized turns true right after it returns.
     */
    protected void onViewInitialized() {
    }

    protected final boolean isInitialized() {
        return mIsInitialized;
    }

    @Override
    public View findViewById(int id) {
        // Weak references let detached views be collected. A cleared or null entry, or a view that
        // is not attached to a window, triggers a fresh lookup, which is then cached again.
        View view = viewCache.get(id) == null ? null : viewCache.get(id).get();
        if (view == null || view.getWindowToken() == null) {
            view = super.findViewById(id);
            viewCache.put(id, new WeakReference<View>(view));
        }
        return view;
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        // Tags the launch with the fragment's class name. Any later pass through the four-argument
        // startActivityForResult keeps that value, because that method fills KEY_FROM only when it
        // is empty.
        intent.putExtra(KEY_FROM, fragment.getClass().getName());
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    public void startActivityForResult(Intent intent, int requestCode, String from) {
        startActivityForResult(intent, requestCode, null, from);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // This and the two-argument overload are final and route through the tagging path with
        // this activity's fully qualified class name as the default source.
        startActivityForResult(intent, requestCode, options, getClass().getName());
    }

    @SuppressLint("NewApi")
    public void startActivityForResult(Intent intent, int requestCode, Bundle options, String from) {
        // A null or empty from falls back to the runtime class name, so a subclass
        // a.b.MainActivity tags its launches "a.b.MainActivity".
        if (TextUtils.isEmpty(from)) {
            from = getClass().getName();
        }
        // A KEY_FROM already on the intent takes priority over from, so callers can set the origin
        // themselves.
        if (TextUtils.isEmpty(intent.getStringExtra(KEY_FROM))) {
            intent.putExtra(KEY_FROM, from);
        }
        // The options Bundle is passed only on Jelly Bean or later; on earlier versions it is
        // dropped.
        if (DeviceInfo.isJellyBeanOrLater()) {
            super.startActivityForResult(intent, requestCode, options);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    public final void startActivity(Intent intent, String from) {
        // Request code -1 means the launched activity delivers no result to onActivityResult.
        startActivityForResult(intent, -1, from);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode, null, getClass().getName());
    }

    public Object getTaskTag() {
        // Class name plus the hash in hex; for example, class a.b.MainActivity with hash
        // 0x1b6d3586 gives "a.b.MainActivity@1b6d3586".
        return this.getClass().getName() + "@" + Integer.toHexString(this.hashCode());
    }

    protected abstract void doLoadMore();

    protected HoneyLoadingButton createFooterView() {
        HoneyLoadingButton loadingButton = new HoneyLoadingButton(thisActivity());
        // The footer calls doLoadMore each time it asks for more content; onLoadFinished needs no
        // action here.
        loadingButton.setOnProcessListener(new HoneyLoadingButton.OnProcessListener() {

            @Override
            public void onLoadMore() {
                doLoadMore();
            }

            @Override
            public void onLoadFinished() {
            }
        });
        return loadingButton;
    }

    private SwipeGestureListener commonDetector;
    private boolean enableDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only sees events while it is enabled, and it never consumes them: the
        // framework's result is returned either way.
        if (enableDetector) {
            commonDetector.handleTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void enableDetector() {
        this.enableDetector = true;
    }

    public void disableDetector() {
        this.enableDetector = false;
    }

    /**
     * Callbacks iterate these lists directly, so adding or removing a listener from inside a
     * callback throws ConcurrentModificationException; duplicates are allowed and each copy is
     * called.
     */
    ArrayList<SwipeGestureListener.SwipeCallback> scrollListeners = new ArrayList<>();

    public void registerScrollListener(SwipeGestureListener.SwipeCallback listener) {
        this.scrollListeners.add(listener);
    }

    public void unregisterScrollListener(SwipeGestureListener.SwipeCallback listener) {
        this.scrollListeners.remove(listener);
    }

    /**
     * Receives the horizontal swipes; the same iteration and duplicate rules as scrollListeners
     * apply.
     */
    ArrayList<SwipeGestureListener.VerticalSwipeCallback> flipListeners = new ArrayList<>();

    public void registerFlipListener(SwipeGestureListener.VerticalSwipeCallback listener) {
        this.flipListeners.add(listener);
    }

    public void unregisterFlipListener(SwipeGestureListener.VerticalSwipeCallback listener) {
        this.flipListeners.remove(listener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent re-runs field injection, so annotated fields take values from the new URI;
        // parameters that are missing or empty there keep their old values.
        initCurrentIntent(intent);
    }

    public void initCurrentIntent(Intent intent) {
        try {
            // Only intents that carry a data URI are processed. getDeclaredFields returns only the
            // runtime subclass's own fields, so annotated fields declared in superclasses are not
            // filled. For example, ?id=abc gives "abc" to a String field annotated with name "id".
            if (intent != null && intent.getData() != null) {
                Uri uri = intent.getData();
                Class activityClass = this.getClass();
                Field[] fields = activityClass.getDeclaredFields();

                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    if (field.getAnnotation(FieldAnnotation.class) != null) {
                        FieldAnnotation data = fields[i].getAnnotation(FieldAnnotation.class);
                        String content = uri.getQueryParameter(data.name());
                        // Missing and empty parameters are skipped, leaving the field's current
                        // value in place.
                        if (!TextUtils.isEmpty(content)) {
                            if (field.getType() == String.class) {
                                field.setAccessible(true);
                                field.set(this, content);
                            } else {
                                field.setAccessible(true);
                                // Non-String fields are parsed as JSON. For example, query value 3
                                // becomes the int 3 for an int field. A parse failure is caught
                                // below like an access failure.
                                field.set(this, GsonHelper.getInstance().fromJson(content, field.getType()));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessageToaster.showShortText("参数错误");
            // On an access or parse failure the user sees a toast and the activity closes with no
            // transition.
            finishWithAnim(TransitionUtils.TransitionType.NONE);
        }
    }

    public void finishWithAnim(TransitionUtils.TransitionType transaction) {
        // Finishes first, then applies the transition of the given type.
        super.finish();
        TransitionUtils.applyTransition(this, transaction);
    }

    public interface BackPressListener {
        boolean onOverRideBackPressed(BaseToolbarActivity context);
    }
}
