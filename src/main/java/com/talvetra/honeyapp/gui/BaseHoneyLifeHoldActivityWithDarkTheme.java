/*
 * Dark-theme variant of the life-holding activity. The LifeHolder begins after the superclass
 * onCreate and ends before the superclass onDestroy. Every pause marks the file logger as
 * backgrounded, and denied permissions get a half-screen alert.
 */
package com.talvetra.honeyapp.gui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.talvetra.framework.permission.PermissionType;
import com.talvetra.framework.view.BaseHoneyActivityWithDarkTheme;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolder;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.statistic.log.FileLogger;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;

public abstract class BaseHoneyLifeHoldActivityWithDarkTheme extends BaseHoneyActivityWithDarkTheme implements LifeHolderOwner {

    protected LifeHolder mLifeHolder = new LifeHolder();

    @Override
    public LifeHolder getLifeHolder() {
        return mLifeHolder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLifeHolder.lifeBegin();
    }

    @Override
    protected void onDestroy() {
        mLifeHolder.lifeEnd();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // markBackground runs only after the superclass onPause has finished.
        FileLogger.getInstance().markBackground();
    }

    @Override
    protected Dialog getPermissionAlertDialog(PermissionType checker, View.OnClickListener listener) {
        // Only a positive getTipsOnDeny value produces a dialog; for 0 the method returns null.
        return checker.getTipsOnDeny() > 0 ? HalfAlertDialog.create(thisActivity(), checker.getTipsOnDeny(), listener) : null;
    }
}
