/*
 * Empty placeholder that leaves the layout's icon visible and sets a hard-coded string literal as
 * its title, bypassing string resources, so the text stays fixed in every locale.
 */
package com.talvetra.framework.view.emptylistview;

import android.content.Context;
import android.util.AttributeSet;

public class EmptyDiscoverView extends BaseHoneyListEmptyView {
    public EmptyDiscoverView(Context context) {
        super(context);

    }

    public EmptyDiscoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyDiscoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initContent() {
        setTitle("请下拉刷新");

    }

}
