/*
 * Subclasses supply the fragment and its container id. initViews puts that fragment into the
 * container and applies the keyboard layout. The container also serves as the video view for the
 * FullScreenController calls. The event subscriber is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.talvetra.honeyapp.gui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.clip.FullScreenEvent;
import com.talvetra.honeyapp.data.MessageEventSubscriber;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivityWithDarkTheme;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.gui.FullScreenController;

/**
 * Dark screen that hosts one timeline fragment and switches the system bars on FullScreenEvent,
 * as the home screen does.
 */
public abstract class BaseTimelineActivity extends BaseHoneyLifeHoldActivityWithDarkTheme implements FullScreenController {

    private MessageEventSubscriber fullScreenSubscriber = new MessageEventSubscriber() {
        @Override
        public void onEventMainThread(FullScreenEvent event) {
            // The bars hide only when the event says both getHscreen and getNeedHideStatus; any
            // other mix shows them.
            setSystemUIVisible(!event.getHscreen() || !event.getNeedHideStatus());
        }
    };

    protected abstract BaseHoneyLifeHoldFragment onCreateTimeLineFragment();

    protected abstract int getFragmentContainerId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreenSubscriber.register();
    }

    @Override
    protected void initViews() {
        // Replaces rather than adds, so a second call leaves a single fragment.
        // commitAllowingStateLoss does not throw if the state was already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(getFragmentContainerId(), onCreateTimeLineFragment())
                .commitAllowingStateLoss();
        // Runs after the fragment is committed, but only needs the container view to exist.
        processFullScreen();
    }

    protected void initIntent(Intent intent) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initIntent(intent);
    }

    @Override
    public void processFullScreen() {
        // While the keyboard shows, the video sits between the status bar and the keyboard.
        if (DeviceInfoUtil.isKeyboardVisible()) {
            int paddingTop = DeviceInfoUtil.getStatusBarHeight();
            // Bottom padding is the keyboard height minus the status bar. For example, a status
            // bar of 72 and a keyboard of 800 give padding 72 on top and 728 at the bottom.
            getVideoContainer().setPadding(0, paddingTop, 0, DeviceInfoUtil.getKeyboardHeight() - paddingTop);
            getVideoContainer().setBackgroundColor(Color.BLACK);
        }
    }

    @Override
    public View getVideoContainer() {
        return findViewById(getFragmentContainerId());
    }

    @Override
    public boolean needTranslate() {
        // True when the keyboard is taller than the status and navigation bars together. For
        // example, 800 > 72 + 144.
        return DeviceInfoUtil.getKeyboardHeight() > DeviceInfoUtil.getStatusBarHeight() + DeviceInfoUtil.getNavigationBarHeight(this);
    }

    @Override
    public boolean translateOver() {
        // A non-zero bottom padding is the sign that processFullScreen has padded the container.
        return getVideoContainer().getPaddingBottom() != 0;
    }

    protected void setSystemUIVisible(boolean show) {
        // These two layout flags are always set, so the content keeps its layout when the bars
        // come and go.
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        if (!show) {
            uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        // Sticky immersive mode lets a swipe show hidden bars only for a moment.
        uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fullScreenSubscriber.unregister();
    }
}
