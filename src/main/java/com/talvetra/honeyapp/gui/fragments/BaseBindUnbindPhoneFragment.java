/*
 * Abstract base for the phone bind and unbind steps. It keeps the pager that holds the steps,
 * looks up the control_view bar in setupViews, and in initViews attaches a SoftKeyboardWatcher.
 * The watcher lifts that bar by getControlOffset() pixels while the keyboard is up and returns it
 * to zero when the keyboard hides. Both callbacks use controlView, so setupViews has to have run
 * before the keyboard can report. onDestroy detaches the watcher.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.View;
import android.widget.LinearLayout;

import com.talvetra.framework.view.honeyview.HoneyViewPager;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.views.comment.SoftKeyboardWatcher;

public abstract class BaseBindUnbindPhoneFragment extends AbsVerifyFragment{

    protected HoneyViewPager viewPager;


    public HoneyViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(HoneyViewPager mViewpager) {
        this.viewPager = mViewpager;
    }

    public abstract void resetVerifyState();
    /**
     * Plain int codes in step order, from 0 for init to 2 for done.
     */
    public interface BindState {
        int STATE_INIT = 0;
        int STATE_VERIFY = 1;
        int STATE_DONE = 2;
    }

    LinearLayout controlView;

    @Override
    protected void setupViews(View contentView) {

        controlView = (LinearLayout) findViewById(R.id.control_view);
    }

    SoftKeyboardWatcher keyboardListener;

    @Override
    protected void initViews() {
        keyboardListener = new SoftKeyboardWatcher(getActivity(), new SoftKeyboardWatcher.SoftKeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // keyboardVisible guards against repeated shown callbacks, so the bar is moved
                // only once per keyboard appearance.
                if (!keyboardVisible) {
                    // A negative translation moves the bar up. For example, an offset of 120 px
                    // gives translationY -120.
                    controlView.setTranslationY(0 - getControlOffset());
                    keyboardVisible = true;
                }
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                if (keyboardVisible) {
                    keyboardVisible = false;
                    controlView.setTranslationY(0.0F);
                }
            }
        });
        keyboardListener.attach();
    }

    boolean keyboardVisible;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is null if initViews never ran, and then there is nothing to detach.
        if (keyboardListener != null) {
            keyboardListener.detach();
        }
    }

    /**
     * Pixel distance to lift controlView while the keyboard is up. BindByPhoneStep1Fragment
     * returns 46 dp converted by DeviceInfoUtil.dipToPx.
     */
    protected abstract int getControlOffset();
}
