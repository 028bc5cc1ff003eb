/*
 * Dialog base that keeps a lifecycle holder informed: show adds the dialog to the holder found
 * through the context chain, and dismiss removes it. Dismiss closes the window only while it is
 * showing and its Activity context is not finishing, but it removes the registration in every
 * case.
 */
package com.talvetra.molive.gui.common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolder;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;

/**
 * Dialog that adds itself to the context's LifeHolder while shown. This happens only when the
 * context, or a context it wraps, is a LifeHolderOwner; other contexts skip registration.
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
        // Registration follows super.show, so a show that throws leaves no entry in the holder.
        super.show();
        registerLifeHolder();
    }

    @Override
    public void dismiss() {
        if (canDismiss()) super.dismiss();
        unregisterLifeHolder();
    }

    protected void registerLifeHolder() {
        LifeHolderOwner owner = findLifeHolderOwner();
        if (owner != null) {
            LifeHolder lifeHolder = owner.getLifeHolder();
            lifeHolder.addDialog(this);
        }
    }

    protected void unregisterLifeHolder() {
        LifeHolderOwner owner = findLifeHolderOwner();
        if (owner != null) {
            LifeHolder lifeHolder = owner.getLifeHolder();
            lifeHolder.removeDialog(this);
        }
    }

    private LifeHolderOwner findLifeHolderOwner() {
        Context context = getContext();
        // Walks the wrapper layers from the outside in; an owner wrapped in a ContextThemeWrapper
        // is found on the second pass, after getBaseContext unwraps it.
        while (context instanceof ContextWrapper) {
            if (context instanceof LifeHolderOwner) return (LifeHolderOwner) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        // The innermost context, which is not a wrapper, gets one last check here.
        return context instanceof LifeHolderOwner ? (LifeHolderOwner) context : null;
    }

    protected boolean canDismiss() {
        if(!isShowing()) return false;
        // Only the direct context is checked, so a finishing Activity behind a wrapper still
        // passes.
        if(getContext() instanceof Activity && ((Activity)getContext()).isFinishing()) return false;
        return true;
    }

}
