/*
 * Empty placeholder that keeps the layout's icon and sets its title from fans_empty_tip. All three
 * constructors reach the base constructor, which calls initContent exactly once.
 */
package com.talvetra.framework.view.emptylistview;

import android.content.Context;
import android.util.AttributeSet;

import com.talvetra.framework.R;

public class EmptyFansView extends BaseHoneyListEmptyView {
    public EmptyFansView(Context context) {
        super(context);

    }

    public EmptyFansView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyFansView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initContent() {
        setTitle(getResources().getString(R.string.fans_empty_tip));

    }

}
