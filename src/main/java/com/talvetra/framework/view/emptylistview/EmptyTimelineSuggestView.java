/*
 * Empty placeholder that keeps the layout's icon, adds top padding to rootLayout, and shows the
 * follow_timeline_empty_tip string resource as its title.
 */
package com.talvetra.framework.view.emptylistview;

import android.content.Context;
import android.util.AttributeSet;

import com.talvetra.framework.R;
import com.talvetra.framework.DeviceUtils;

/**
 * Disc : 时间线 Suggest 页面的空页面，顶部留出间隔
 */
public class EmptyTimelineSuggestView extends BaseHoneyListEmptyView {
    public EmptyTimelineSuggestView(Context context) {
        super(context);

    }

    public EmptyTimelineSuggestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyTimelineSuggestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initContent() {
        // Overwrites every padding of rootLayout: top becomes DeviceUtils.dipToPx(200) and the
        // other three sides are reset to 0, discarding whatever padding the layout set.
        rootLayout.setPadding(0, DeviceUtils.dipToPx(200), 0, 0);
        setTitle(getResources().getString(R.string.follow_timeline_empty_tip));

    }


}
