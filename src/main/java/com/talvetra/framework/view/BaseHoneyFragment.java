/*
 * Base fragment that reuses its inflated root while it is reachable, defers initDatas through
 * needsLazyLoad, and buffers activity results until the host activity is created. onCreateView
 * builds the toolbar helper, then calls setupViews and initViews around the flags that
 * needsLazyLoad checks. onActivityCreated and setUserVisibleHint(true) both try the lazy load, and
 * the dataLoaded flag stops a second run. Most lifecycle steps are also forwarded to
 * FragmentCallbackDispatcher, and view lookups use a weak id cache that onDestroyView clears.
 */
package com.talvetra.framework.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.talvetra.framework.DeviceUtils;
import com.talvetra.framework.permission.HoneyPermissionFragment;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.TaggedTaskRunner;
import com.talvetra.framework.view.honeyview.HoneyLoadingButton;
import com.talvetra.framework.view.toolbar.ToolbarHelper;

import java.lang.ref.WeakReference;

/**
 * Base fragment with lazy data loading. initDatas runs once per instance, when the view is ready
 * and the fragment is user-visible. This is triggered from onActivityCreated or
 * setUserVisibleHint, whichever comes last.
 */
public abstract class BaseHoneyFragment extends HoneyPermissionFragment {

    protected static final int NO_VALUE = -1;
    protected static final int DEFAULT_VALUE = 0;
    protected Toolbar toolbar;
    protected ToolbarHelper toolbarDelegate;
    /**
     * The root returned by onCreateView, which may be a root reused from cachedView.
     */
    View contentView;
    /**
     * Request code that will be passed to onFragmentResult
     */
    private int pendingRequestCode;
    /**
     * Result code that will be returned to onFragmentResult
     */
    private int pendingResultCode;
    /**
     * Data (Intent) received by onActivityResult method
     */
    private Intent pendingData;
    private final TaggedLogger mLog = TaggedLogger.getInstance();
    private boolean dataLoaded = false;
    /**
     * Set before setupViews and initViews; together with viewReady, which is set after them, it
     * gates needsLazyLoad.
     */
    protected boolean viewInflated = false;
    /**
     * Cleared in onDestroyView, so a lazy load cannot start once the view is destroyed.
     */
    protected boolean viewReady = false;

    protected WeakReference<View> cachedView = null;

    private SparseArray<WeakReference<View>> viewCache = null;
    private Dialog dialog = null;

    private boolean activityCreated = false;
    /**
     * Set when a result arrives before onActivityCreated; only the latest is kept, so two early
     * results leave just the second for onFragmentResult.
     */
    private boolean pendingResult = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentCallbackDispatcher.onAttach(this, activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with an empty id cache and no cached root; activityCreated stays false until
        // onActivityCreated, so results arriving before then are buffered.
        viewCache = new SparseArray<>();
        cachedView = null;
        activityCreated = false;
        FragmentCallbackDispatcher.onCreate(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the inflated root while it is still weakly reachable. setupViews and initViews
        // still rerun on a reused view.
        if (cachedView == null || cachedView.get() == null) {
            contentView = inflater.inflate(getLayoutId(), container, false);
            cachedView = new WeakReference<>(contentView);
        } else {
            contentView = cachedView.get();
        }

        // The helper is rebuilt on every view creation; setTitle falls back to the activity title
        // when getToolbar returns null.
        toolbarDelegate = ToolbarHelper.fromFragment(this);
        toolbar = toolbarDelegate.getToolbar();
        // viewReady becomes true only after initViews, so needsLazyLoad stays false while the
        // views are being set up.
        viewInflated = true;
        setupViews(contentView);
        initViews();

        viewReady = true;
        FragmentCallbackDispatcher.onCreateView(this, inflater, container, savedInstanceState);
        return contentView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;

        // A buffered result is delivered before the lazy load, so onFragmentResult runs ahead of
        // initDatas when both are pending.
        if (pendingResult) {
            onFragmentResult(pendingRequestCode, pendingResultCode, pendingData);
            pendingResult = false;
        }

        if (shouldLoadAsync()) {
            // The task is keyed by hashCode so onDestroyView can cancel it, and needsLazyLoad is
            // checked again when the task runs, because setUserVisibleHint may already have loaded
            // the data or the view may be gone.
            TaggedTaskRunner.post(hashCode(), new Runnable() {
                @Override
                public void run() {
                    if (needsLazyLoad()) {
                        performLazyLoad();
                        markLazyLoaded();
                    }
                }
            });
        } else {
            // Runs inline when a subclass turns async loading off.
            if (needsLazyLoad()) {
                performLazyLoad();
                markLazyLoaded();
            }
        }
        FragmentCallbackDispatcher.onActivityCreated(this, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentCallbackDispatcher.onStart(this);
    }



    @Override
    public void onResume() {
        super.onResume();
        FragmentCallbackDispatcher.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentCallbackDispatcher.onPause(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        FragmentCallbackDispatcher.onStop(this);
    }

    @Override
    public void onDestroyView() {
        // Pending lazy-load tasks are cancelled before the view goes away, so initDatas is not
        // started after the view is destroyed.
        TaggedTaskRunner.cancelAll(hashCode());
        super.onDestroyView();
        viewReady = false;

        // Forces a fresh inflate on the next onCreateView. dataLoaded is not reset, so initDatas
        // does not run again for a recreated view.
        cachedView.clear();
        cachedView = null;
        viewCache.clear();

        FragmentCallbackDispatcher.onDestroyView(this);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentCallbackDispatcher.onDestroy(this);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Results that arrive after detaching are buffered again until the next onActivityCreated.
        activityCreated = false;
        FragmentCallbackDispatcher.onDetach(this);
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentCallbackDispatcher.onSaveInstanceState(this, outState);
    }


    protected abstract void setupViews(View contentView);

    protected abstract int getLayoutId();

    public boolean onBackPressed() {
        return false;
    }

    public View getCachedView() {
        if (cachedView == null || cachedView.get() == null) {
            // With no live root, this inflates a detached view with the application context. The
            // view is not attached here, so lookups through findViewById may reach a view that is
            // not on screen.
            View contentView = LayoutInflater.from(DeviceUtils.getContext()).inflate(getLayoutId(), null, false);
            cachedView = new WeakReference<>(contentView);
        }
        return cachedView.get();
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Delegates to the host activity, so the fragment must be attached, because getActivity()
        // returns null otherwise.
        getActivity().unregisterReceiver(receiver);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        getActivity().registerReceiver(receiver, intentFilter);
    }


    protected View getContentView() {
        return contentView;
    }

    public View findViewById(int id) {
        // Unlike the activity's version, a miss is not cached, so a missing id is looked up every
        // time; lookups go through getCachedView, which may inflate a detached root.
        View v = viewCache.get(id) != null ? viewCache.get(id).get() : null;
        if (v == null) {
            v = getCachedView() == null ? null : getCachedView().findViewById(id);
            if (v != null) {
                viewCache.put(id, new WeakReference<>(v));
            }
        }
        return v;
    }

    protected abstract void initDatas();


    protected abstract void initViews();

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setTitle(CharSequence title) {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setTitle(title);
        } else {
            getActivity().setTitle(title);
        }

    }

    public void setTitleRes(int resId) {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setTitle(resId);
        } else {
            getActivity().setTitle(resId);
        }
    }

    /**
     * 设置导航栏的图标
     */
    public void setNavigationIcon(@DrawableRes int resId) {
        if (getToolbarDelegate() != null) {
            getToolbarDelegate().setNavigationIcon(resId);
        }
    }

    private ToolbarHelper getToolbarDelegate() {
        return toolbarDelegate;
    }


    /**
     * 添加菜单项
     */
    public MenuItem addMenuItem(String text, @DrawableRes int imgResId,
                                MenuItem.OnMenuItemClickListener menuItemListener) {
        if (toolbarDelegate == null) {
            toolbarDelegate = getToolbarDelegate();
        }
        // Returns null when no toolbar helper exists yet, for example before onCreateView.
        return toolbarDelegate != null ? toolbarDelegate.addMenuItem(0, text, imgResId, menuItemListener) : null;
    }

    public boolean isActivityCreated() {
        return activityCreated;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before onActivityCreated, or after onDetach, the result is stored instead of delivered,
        // and onActivityCreated replays it later.
        if (activityCreated) {

            onFragmentResult(requestCode, resultCode, data);
        } else {
            mLog.log("requestCode=" + requestCode + ", resultCode=" + resultCode + ", fragment not created");
            pendingResult = true;
            pendingRequestCode = requestCode;
            pendingResultCode = resultCode;
            pendingData = data;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Callback when fragment have result return back
     */
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    /** =============================Dialog============================= */

    public synchronized void showDialog(Dialog dialog) {
        closeDialog();
        // The new dialog is stored even when it is not shown because the activity is missing or
        // finishing.
        this.dialog = dialog;
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialog.show();
        }
    }

    public synchronized void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            if (getActivity() != null) {
                dialog.dismiss();
            }
        }
        // The reference is dropped in all cases, even when the dialog stays showing because there
        // is no activity.
        dialog = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only a change to visible triggers the load, and it runs synchronously here. For example,
        // a pager marking the fragment visible before onCreateView has no effect, because
        // needsLazyLoad is still false, and onActivityCreated performs the load later.
        if (getUserVisibleHint()) {
            lazyLoadIfNeeded();
        }
    }

    private void lazyLoadIfNeeded() {
        if (needsLazyLoad()) {
            performLazyLoad();
            markLazyLoaded();
        }
    }

    void performLazyLoad() {
        // The dispatcher is notified before initDatas runs.
        FragmentCallbackDispatcher.onHiddenChanged(this);
        initDatas();
    }

    protected boolean shouldLoadAsync() {
        return true;
    }

    protected boolean needsLazyLoad() {
        // All four conditions must hold; for example, a fragment that is visible and inflated but
        // already has dataLoaded true gives false, so initDatas is not repeated.
        return viewInflated && (!dataLoaded) && getUserVisibleHint() && viewReady;
    }

    protected void markLazyLoaded() {
        // Set only after initDatas returns, so if initDatas throws, a later trigger tries again.
        dataLoaded = true;
    }

    protected boolean isLazyLoaded() {
        return dataLoaded;
    }

    /**
     * 创建底部加载更多的View
     */
    protected HoneyLoadingButton createFooterView() {
        // Uses the host activity as the context, so this needs the fragment to be attached.
        HoneyLoadingButton loadingButton = new HoneyLoadingButton(getActivity());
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

    /**
     * 加载更多
     */
    protected abstract void doLoadMore();


}
