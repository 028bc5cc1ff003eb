/*
 * Supplies only the title of an empty-list view: the three constructors pass straight to the base
 * class, and initContent sets the title from the message_empty_tip string resource.
 */
package com.talvetra.framework.view.emptylistview;

import android.content.Context;
import android.util.AttributeSet;

import com.talvetra.framework.R;

/**
 * Empty page of the messages list.
 */
public class EmptyMessageView extends BaseHoneyListEmptyView {
    public EmptyMessageView(Context context) {
        super(context);
    }

    public EmptyMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initContent() {
        setTitle(getResources().getString(R.string.message_empty_tip));
    }
}
