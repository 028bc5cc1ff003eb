/*
 * Popup window that registers with its context's lifecycle holder when shown and unregisters when
 * dismissed. Each of the four show variants checks canShow first, so a popup that is already
 * showing, or one owned by a finishing Activity, is not shown again and not registered twice.
 */
package com.talvetra.molive.gui.common.view.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolder;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;

public class LifecyclePopupWindow extends BasePopupWindow {

    /**
     * Set before subclass field initializers run, so those initializers can already call
     * getContext.
     */
    private Context context;
    public Context getContext() {
        return context;
    }
    public LifecyclePopupWindow(Context context) {
        super(context);
        this.context = context;
    }

    protected void registerLifeHolder() {
        // Only the context itself is checked; a wrapper around an owner is not unwrapped here.
        if(context != null && context instanceof LifeHolderOwner){
            LifeHolder lifeHolder = ((LifeHolderOwner) context).getLifeHolder();
            lifeHolder.addPopupWindow(this);
        }
    }

    protected void unregisterLifeHolder() {
        if(context != null && context instanceof LifeHolderOwner){
            LifeHolder lifeHolder = ((LifeHolderOwner) context).getLifeHolder();
            lifeHolder.removePopupWindow(this);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (canShow()) {
            super.showAtLocation(parent, gravity, x, y);
            registerLifeHolder();
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (canShow()) {
            super.showAsDropDown(anchor);
            registerLifeHolder();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (canShow()) {
            super.showAsDropDown(anchor, xoff, yoff);
            registerLifeHolder();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (canShow()) {
            super.showAsDropDown(anchor, xoff, yoff, gravity);
            registerLifeHolder();
        }
    }

    @Override
    public void dismiss() {
        // Unregistering runs even when the popup was not showing.
        super.dismiss();
        unregisterLifeHolder();
    }



    protected boolean canShow() {
        // For example, a second showAsDropDown while the popup is open returns here, so the first
        // position is kept.
        if(isShowing()) return false;
        if(getContext() instanceof Activity && ((Activity)getContext()).isFinishing()) return false;
        return true;
    }


}
