/*
 * One listener instance is created when the class loads and is shared by all callers. Every click
 * is forwarded, with its view, to the static EditFilterControlView.onSingletonClicked.
 */
package com.talvetra.honeyapp.gui.views.edit;

import android.view.View;

/**
 * 全局clickListener单例
 *
 */
final class SingletonClickListener implements View.OnClickListener {
    private static final SingletonClickListener INSTANCE = new SingletonClickListener();

    private SingletonClickListener(){}


    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        EditFilterControlView.onSingletonClicked(v);
    }
}
