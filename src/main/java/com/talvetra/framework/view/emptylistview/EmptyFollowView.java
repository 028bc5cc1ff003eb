/*
 * Empty placeholder that keeps the layout's icon and shows the follow_empty_tip string resource as
 * its title. Every constructor path reaches the base constructor, which runs initContent a single
 * time.
 */
package com.talvetra.framework.view.emptylistview;

import android.content.Context;
import android.util.AttributeSet;

import com.talvetra.framework.R;

/**
 * Disc : 关注列表空页面
 */
public class EmptyFollowView extends BaseHoneyListEmptyView {
    public EmptyFollowView(Context context) {
        super(context);

    }

    public EmptyFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyFollowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initContent() {
        setTitle(getResources().getString(R.string.follow_empty_tip));

    }

}
