package com.talvetra.molive.gui.common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolder;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;

/**
 * Dialog that adds itself to the context's LifeHolder while shown. This happens only when the
 * context is a LifeHolderOwner; other contexts skip registration.
 */
public abstract class LifecycleDialog extends Dialog
{

    public LifecycleDialog(Context context) {
        super(context);
    }

    public LifecycleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LifecycleDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        // Registers only after super.show() returns, so the holder never tracks a dialog whose
        // show threw.
        super.show();
        registerLifeHolder();
    }

    @Override
    public void dismiss() {
        // Unregistration always runs, even when canDismiss blocks super.dismiss because the dialog
        // is hidden or the Activity is finishing.
        if (canDismiss()) super.dismiss();
        unregisterLifeHolder();
    }

    protected void registerLifeHolder() {
        if (getContext() != null && getContext() instanceof LifeHolderOwner) {
            LifeHolder lifeHolder = ((LifeHolderOwner) getContext()).getLifeHolder();
            lifeHolder.addDialog(this);
        }
    }

    protected void unregisterLifeHolder() {
        if (getContext() != null && getContext() instanceof LifeHolderOwner) {
            LifeHolder lifeHolder = ((LifeHolderOwner) getContext()).getLifeHolder();
            lifeHolder.removeDialog(this);
        }
    }

    /**
     * A dialog that is not showing, or whose Activity is finishing, skips the real dismiss.
     */
    protected boolean canDismiss() {
        if(!isShowing()) return false;
        if(getContext() instanceof Activity && ((Activity)getContext()).isFinishing()) return false;
        return true;
    }

}
