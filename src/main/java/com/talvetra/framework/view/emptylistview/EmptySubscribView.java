/*
 * Empty placeholder that swaps the icon for the honey_icon_feed_empty drawable and sets a
 * hard-coded string literal as the title. EmptyTimelineFollowView uses that same literal.
 */
package com.talvetra.framework.view.emptylistview;

import android.content.Context;
import android.util.AttributeSet;

import com.talvetra.framework.R;

public class EmptySubscribView extends BaseHoneyListEmptyView {
    public EmptySubscribView(Context context) {
        super(context);
    }

    public EmptySubscribView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptySubscribView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initContent() {
        setIcon(R.drawable.honey_icon_feed_empty);
        setTitle("没有关注任何人");
    }
}
