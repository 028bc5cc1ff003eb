/*
 * Base activity that builds its screen in a fixed order, tracks lifecycle flags, and routes
 * dialogs, touches and launches through shared helpers. onCreate reads the launcher name from the
 * intent and creates a swipe detector. It then sets the layout from getContentViewId, copies
 * annotated Uri query parameters into fields, and calls initViews, initEvents and initDatas.
 * onViewInitialized follows later from a task posted in onPostCreate. The destroyed flag feeds
 * isFinishing, which gates dialogs and that posted task, and the launch overloads declared here
 * all end in the four-argument startActivityForResult, which stamps the caller's name into
 * KEY_FROM.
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
import android.view.Window;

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

public abstract class BaseHoneyActivityWithDarkTheme extends BaseToolbarActivity {

    public static final String KEY_SOURCE_DATA = "KEY_SOURCE_DATA";

    public static final String KEY_SOURCE_EXTRA = "KEY_SOURCE_EXTRA";
    
    public final static String KEY_WEB_SOURCE = "KEY_WEB_SOURCE";
    /**
     * Extra key under which a launch stores the class name of whatever started it; onCreate reads
     * it back into from, which is null when the extra is absent.
     */
    public final static String KEY_FROM = "afrom";
    public final static String KEY_FROM_DATA = "afromname";

    public final static int ACTION_REQUEST_CODE = 1;

    /**
     * Holds the activity weakly and drops any message whose activity has been collected, so queued
     * messages do not keep a closed screen in memory.
     */
    protected WeakHandler mBaseHandler = new WeakHandler(this);
    protected Handler mHandler = new Handler();
    /**
     * True between onResume and onPause; read through isForeground.
     */
    private boolean mIsForeground = false;
    private HashMap<Integer, WeakReference<View>> viewCache = new HashMap<>();
    private Dialog dialog = null;
    private String from = "";
    /**
     * Set at the start of onDestroy and folded into isFinishing, so dialog calls and the
     * post-create task stop once destruction has begun.
     */
    private boolean destroyed = false;
    /**
     * Becomes true only after onViewInitialized has run from the task posted in onPostCreate;
     * onCreate resets it.
     */
    private boolean mIsInitialized = false;
    private boolean isPaused = false;
    /**
     * Off by default; while false, onTouchEvent skips the swipe detector and the registered
     * callbacks receive nothing.
     */
    private boolean enableDetector;

    protected TaggedLogger mLog = new TaggedLogger(this.getClass());

    /** 滑动事件检测器 */
    private SwipeGestureListener commonDetector;
    /** 滑动的回调 */
    ArrayList<SwipeGestureListener.SwipeCallback> scrollListeners = new ArrayList<>();
    /** 翻动事件的回调 */
    ArrayList<SwipeGestureListener.VerticalSwipeCallback> flipListeners = new ArrayList<>();
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        mIsInitialized = false;
        from = getIntent().getStringExtra(KEY_FROM);

        // The detector only fans events out: vertical swipes go to scrollListeners, and horizontal
        // swipes go to flipListeners, with a left swipe delivered as onSwipeDown and a right swipe
        // as onSwipeUp. Callbacks run in registration order.
        commonDetector = new SwipeGestureListener(thisActivity()) {
            @Override
            public void onSwipeDown() {
                for (SwipeGestureListener.SwipeCallback callback : scrollListeners)
                    callback.onSwipeDown();
            }

            @Override
            public void onSwipeUp() {
                for (SwipeGestureListener.SwipeCallback callback : scrollListeners)
                    callback.onSwipeUp();
            }

            @Override
            public void onSwipeLeft() {
                for (SwipeGestureListener.VerticalSwipeCallback callback : flipListeners)
                    callback.onSwipeDown();
            }

            @Override
            public void onSwipeRight() {
                for (SwipeGestureListener.VerticalSwipeCallback callback : flipListeners)
                    callback.onSwipeUp();
            }


        };
        // The layout is set before initViews looks up views, and initCurrentIntent runs before the
        // init methods so fields filled from the Uri are already set when they read them.
        setDarkThemeStatusBarWithContentViewSetting(getContentViewId());
        initCurrentIntent(getIntent());
        initViews();
        initEvents();
        initDatas();
    }

    protected abstract int getContentViewId();

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Dismisses even though isFinishing now reports true, unlike closeDialog, which skips
        // dismissal while finishing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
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
    protected void onSaveInstanceState(Bundle bundle) {
        // Any throwable from saving state is logged and swallowed, so the activity keeps going
        // even if the bundle is only partly filled.
        try {
            super.onSaveInstanceState(bundle);
        } catch (Throwable e) {
            mLog.error(e);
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

    @Override
    public void onBackPressed() {
        // An IllegalStateException from the default back handling is ignored, leaving the activity
        // as it is instead of crashing.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {

        }
    }

    public boolean isForeground() {
        return mIsForeground;
    }

    public String getFrom() {
        return from;
    }

    protected abstract void initViews();

    protected abstract void initEvents();

    protected abstract void initDatas();


    @Override
    protected boolean isShowBack() {
        return true;
    }

    protected View.OnClickListener getBackListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard first, then runs the same back handling as the hardware
                // key, including its ignored IllegalStateException.
                DisplayUtils.hideKeyboard(thisActivity());
                onBackPressed();
            }
        };
    }

    protected void setImmersiveStatusBar(boolean on) {
    }


    protected BaseHoneyActivityWithDarkTheme thisActivity() {
        return this;
    }

    /**
     * Any previous dialog is closed first, and the new one is stored even when it is not shown, so
     * closeDialog and isDialogShowing refer to it afterwards. Errors from showing are logged, not
     * thrown.
     */
    public synchronized void showDialog(Dialog dialog) {
        closeDialog();
        this.dialog = dialog;
        try {
            if (!isFinishing()) {
                dialog.show();
            }
        } catch (Throwable e) {
            TaggedLogger.getInstance().error(e);
        }
    }

    /**
     * Nothing is dismissed once isFinishing is true, and the stored reference is cleared only when
     * a shown dialog is actually dismissed.
     */
    public synchronized void closeDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                if (!isFinishing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        } catch (Throwable e) {
            TaggedLogger.getInstance().error(e);
        }
    }

    public boolean isDialogShowing() {
        // False once finishing, even if the dialog still reports that it is showing.
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            return true;
        }
        return false;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // A null receiver is ignored, and an exception from unregistering, such as for a receiver
        // that was never registered, is logged instead of thrown.
        if (receiver != null) {
            try {
                super.unregisterReceiver(receiver);
            } catch (Exception e) {
                TaggedLogger.getInstance().error(e);
            }
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        View v = getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        // Posting to the content view defers the callback to a later turn of the main thread,
        // after onCreate and this method have returned; it is skipped if the activity started
        // finishing meanwhile.
        v.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    onViewInitialized();
                    // Set after the callback, so isInitialized still reads false inside
                    // onViewInitialized.
                    mIsInitialized = true;
                }
            }
        });
    }

    @Override
    public boolean isFinishing() {
        // Counts a destroyed activity as finishing even when the framework flag was never set.
        return super.isFinishing() || destroyed;
    }

    @Override
    public boolean isDestroyed() {
        // Reports true as soon as the activity is finishing, not only after onDestroy, so the
        // posted initialization task is skipped in both cases.
        return isFinishing() || destroyed;
    }

    /**
     * This callback tells that all views have been initialized e.g. we can
     * measure width of actionbar now
     */
    protected void onViewInitialized() {
    }

    protected final boolean isInitialized() {
        return mIsInitialized;
    }

    @Override
    public View findViewById(int id) {
        // Entries are weak, so a collected view falls back to a fresh lookup. A missing id caches
        // a reference to null, so every miss repeats the lookup. A cached view that is not attached
        // to a window is looked up again.
        View v = viewCache.get(id) != null ? viewCache.get(id).get() : null;
        if (v == null || v.getWindowToken() == null) {
            v = super.findViewById(id);
            viewCache.put(id, new WeakReference<View>(v));
        }
        return v;
    }

    private static class WeakHandler extends Handler {

        private WeakReference<BaseHoneyActivityWithDarkTheme> activityRef;

        WeakHandler(BaseHoneyActivityWithDarkTheme activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            BaseHoneyActivityWithDarkTheme activity = activityRef.get();
            if (activity != null) {
                super.dispatchMessage(msg);
            }
        }
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        // Overwrites any KEY_FROM already on the intent with the fragment's class name; a later
        // pass through the four-argument overload keeps it, because that overload only fills an
        // empty KEY_FROM.
        intent.putExtra(KEY_FROM, fragment.getClass().getName());
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    public void startActivityForResult(Intent intent, int requestCode, String from) {
        startActivityForResult(intent, requestCode, null, from);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        startActivityForResult(intent, requestCode, options, this.getClass().getName());
    }

    @SuppressLint("NewApi")
    public void startActivityForResult(Intent intent, int requestCode, Bundle options, String from) {
        // An empty or null from falls back to this activity's class name, and a KEY_FROM already
        // on the intent wins over both, so a caller can set the origin explicitly.
        if (TextUtils.isEmpty(from)) {
            from = this.getClass().getName();
        }

        if (TextUtils.isEmpty(intent.getStringExtra(KEY_FROM))) {
            intent.putExtra(KEY_FROM, from);
        }

        // On older platforms the options bundle is dropped, because the overload taking options is
        // not available there.
        if (DeviceInfo.isJellyBeanOrLater()) {
            super.startActivityForResult(intent, requestCode, options);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    public final void startActivity(Intent intent, String from) {
        // A request code of -1 means no result is expected, so this behaves as a plain launch that
        // still records the origin.
        startActivityForResult(intent, -1, from);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Being final, this overload and the options one cannot be overridden to bypass the KEY_FROM
     * stamping.
     */
    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode, null, this.getClass().getName());
    }

    public Object getTaskTag() {
        // Unique per live instance; for example, a class com.example.HomeActivity with hash code
        // 255 gives com.example.HomeActivity@ff.
        return this.getClass().getName() + "@" + Integer.toHexString(this.hashCode());
    }

    /**
     * 创建底部加载更多的View
     */
    protected HoneyLoadingButton createFooterView() {
        HoneyLoadingButton loadingButton = new HoneyLoadingButton(thisActivity());
        // Each load-more trigger from the button calls the subclass's doLoadMore; the finished
        // callback does nothing here.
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

    /**加载更多*/
    protected abstract void doLoadMore();


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enableDetector) {
            // The detector only observes: the return value always comes from the superclass, so
            // enabling it never consumes events, and Activity.onTouchEvent only sees touches that
            // no view handled.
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

    public void registerScrollListener(SwipeGestureListener.SwipeCallback callback) {
        // Duplicates are not filtered, so a callback added twice is called twice per swipe.
        scrollListeners.add(callback);
    }

    public void unregisterScrollListener(SwipeGestureListener.SwipeCallback callback) {
        // Removes one occurrence; a callback registered twice stays registered once.
        scrollListeners.remove(callback);
    }

    public void registerFlipListener(SwipeGestureListener.VerticalSwipeCallback callback) {
        flipListeners.add(callback);
    }

    public void unregisterFlipListener(SwipeGestureListener.VerticalSwipeCallback callback) {
        flipListeners.remove(callback);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reapplies the new intent's Uri parameters to the annotated fields; getIntent is not
        // changed here.
        initCurrentIntent(intent);
    }

    /**
     * 初始化Activity的Intent：把Uri的查询参数写入带注解的字段
     */
    public void initCurrentIntent(Intent intent) {
        try {
            // Without a data Uri nothing is touched, and a parameter that is absent or empty
            // leaves its field at its current value.
            if (intent != null && intent.getData() != null) {
                Uri data = intent.getData();
                Class activityClass = this.getClass();
                Field[] fieldList = activityClass.getDeclaredFields();
                // Only fields declared on the concrete class are scanned, not inherited ones.
                // String fields get the raw text. Other types are parsed as JSON, so ?count=3 on
                // an int field sets 3. A JSON parse error is handled like an access error below.
                for (int i = 0; i < fieldList.length; i++) {
                    Field field = fieldList[i];
                    if (field.getAnnotation(FieldAnnotation.class) != null) {
                        FieldAnnotation fieldAnnotation = fieldList[i].getAnnotation(FieldAnnotation.class);
                        String content = data.getQueryParameter(fieldAnnotation.name());
                        if (!TextUtils.isEmpty(content)) {
                            Object value = null;
                            if (field.getType() == String.class) {
                                field.setAccessible(true);
                                field.set(this, content);
                            } else {
                                field.setAccessible(true);
                                value = GsonHelper.getInstance().fromJson(content, field.getType());
                                field.set(this, value);
                            }
                        }
                    }
                }
            }
        } catch (IllegalAccessException | RuntimeException e) {
            // Fields set before the failing one keep their new values; the screen then shows an
            // error toast and closes without a transition animation.
            e.printStackTrace();
            MessageToaster.showShortText("参数错误");
            finishWithAnim(TransitionUtils.TransitionType.NONE);
        }
    }

    public void finishWithAnim(TransitionUtils.TransitionType type){
        super.finish();
        // The transition is applied after finish has been called.
        TransitionUtils.applyTransition(this, type);
    }


}
