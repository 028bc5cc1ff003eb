/*
 * Activity base that owns a LifeHolder ended in onDestroy, marks the file logger as backgrounded
 * on every pause, and supplies a half-screen alert when a permission is denied.
 */
package com.talvetra.honeyapp.gui;

import android.app.Dialog;
import android.view.View;

import com.talvetra.framework.permission.PermissionType;
import com.talvetra.framework.view.BaseHoneyActivity;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolder;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.statistic.log.FileLogger;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;

public abstract class BaseHoneyLifeHoldActivity extends BaseHoneyActivity implements LifeHolderOwner {

    protected LifeHolder mLifeHolder = new LifeHolder();

    @Override
    public LifeHolder getLifeHolder() {
        return mLifeHolder;
    }

    @Override
    protected void onDestroy() {
        // lifeEnd runs before the superclass onDestroy.
        mLifeHolder.lifeEnd();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FileLogger.getInstance().markBackground();
    }

    @Override
    protected Dialog getPermissionAlertDialog(PermissionType checker, View.OnClickListener listener) {
        // A getTipsOnDeny value above zero is passed to HalfAlertDialog.create; zero or a negative
        // value yields null instead of a dialog.
        return checker.getTipsOnDeny() > 0 ? HalfAlertDialog.create(thisActivity(), checker.getTipsOnDeny(), listener) : null;
    }

}
