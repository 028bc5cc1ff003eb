/*
 * Empty placeholder that hides the icon and shows a tip from the honey_no_friends_of_txl string
 * resource.
 */
package com.talvetra.framework.view.emptylistview;

import android.content.Context;
import android.util.AttributeSet;

import com.talvetra.framework.R;

public class EmptyContactsView extends BaseHoneyListEmptyView {
    public EmptyContactsView(Context context) {
        super(context);

    }

    public EmptyContactsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs initContent a second time after the base constructor has already run it; both
        // passes apply the same hidden icon and title.
        this.initContent();
    }

    public EmptyContactsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void initContent() {
        hideIcon();
        setTitle(getResources().getString(R.string.honey_no_friends_of_txl));

    }
}
