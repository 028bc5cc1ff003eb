/*
 * Abstract base for the phone sign-in and sign-up pages, with the same keyboard handling as the
 * bind base. The watcher attached in initViews lifts control_view by getControlOffset() pixels
 * while the keyboard is up and resets it on hide. keyboardVisible makes repeated callbacks
 * harmless. While the fragment is attached, the pager comes from the hosting HoneySignInUpActivity
 * rather than the stored field. finishPage is the exit hook that hides the keyboard and stops the
 * resend countdown.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.View;
import android.widget.LinearLayout;

import com.talvetra.framework.view.honeyview.HoneyViewPager;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.activities.HoneySignInUpActivity;
import com.talvetra.honeyapp.gui.views.comment.SoftKeyboardWatcher;

public abstract class BaseSignByPhoneFragment extends AbsVerifyFragment{

    protected HoneyViewPager viewPager;

    /**
     * While attached, the stored field is ignored and the activity's container pager is returned.
     * The cast throws ClassCastException if the host is any other activity. The field set by
     * setViewPager is used only while getActivity() is null.
     */
    public HoneyViewPager getViewPager() {
        if (getActivity() != null) {
            return ((HoneySignInUpActivity) getActivity()).getmContainer();
        } else {
            return viewPager;
        }
    }

    public void setViewPager(HoneyViewPager mViewpager) {
        this.viewPager = mViewpager;

    }

    /** Leaving this page: the keyboard goes and the resend countdown stops. */
    public void finishPage() {
        hideKeyboard();
        cancelCountDown();
    }

    public abstract void onSignUpNext();


    public abstract void resetVerifyState();
    /**
     * Int codes in step order, from 0 for init to 4 for done. They add the sent and resend states
     * that the bind flow's BindState lacks.
     */
    public interface SignState {
        int STATE_INIT = 0;
        int STATE_VERIFY = 1;
        int STATE_SENT = 2;
        int STATE_RESEND = 3;
        int STATE_DONE = 4;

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
                // Only the first shown callback after a hide moves the bar. Later height changes
                // keep the original offset.
                if (!keyboardVisible) {
                    // Negative translationY lifts the bar. For example, 138 px from the subclass
                    // gives -138.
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
     * Supplied by each sign page. It is read again on every keyboard appearance, not cached.
     */
    protected abstract int getControlOffset();
}
