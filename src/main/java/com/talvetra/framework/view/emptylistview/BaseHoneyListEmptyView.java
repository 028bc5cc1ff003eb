/*
 * Shows an empty-list placeholder: an icon and a tip text inside a root layout stretched to the
 * screen width. Every constructor ends in the three-argument one. That constructor inflates the
 * layout, finds the views and then calls the subclass hook initContent, which sets the text and
 * icon.
 */
package com.talvetra.framework.view.emptylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.framework.R;
import com.talvetra.framework.DeviceUtils;

public abstract class BaseHoneyListEmptyView extends FrameLayout {
    protected FrameLayout rootLayout;

    protected ImageView icon;
    protected TextView titleView;

    /**
     * Runs while the base constructor is still executing, before any subclass field initializers,
     * so implementations should only use the inherited views.
     */
    protected abstract void initContent();

    public BaseHoneyListEmptyView(Context context) {
        this(context, null);
    }

    public BaseHoneyListEmptyView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);

    }

    public BaseHoneyListEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.honey_view_base_empty, this);
        rootLayout = (FrameLayout) findViewById(R.id.root_layout);
        // Changes the width on the root's existing layout params in place, before the first layout
        // pass.
        rootLayout.getLayoutParams().width = DeviceUtils.getScreenWidth();
        icon = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.tip);

        initContent();

    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setIcon(int id) {
        icon.setImageResource(id);

    }

    public void hideIcon() {
        icon.setVisibility(GONE);
    }

    public void setmTvTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setmTvTitleSize(int size) {
        titleView.setTextSize(size);
    }

}
