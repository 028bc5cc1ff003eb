/*
 * Empty placeholder that keeps the layout's icon, pushes its content down with top padding on
 * rootLayout, and sets a hard-coded string literal as its title.
 */
package com.talvetra.framework.view.emptylistview;

import android.content.Context;
import android.util.AttributeSet;

import com.talvetra.framework.DeviceUtils;

/**
 * Disc ： 时间线 follow 页面的空页面，顶部留出间隔
 */
public class EmptyTimelineFollowView extends BaseHoneyListEmptyView {

    public EmptyTimelineFollowView(Context context) {
        super(context);

    }

    public EmptyTimelineFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyTimelineFollowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initContent() {
        // setPadding replaces all four paddings: left, right and bottom become 0, and top gets
        // DeviceUtils.dipToPx(200).
        rootLayout.setPadding(0, DeviceUtils.dipToPx(200), 0, 0);
        setTitle("没有关注任何人");
    }


}
