/*
 * Placeholder shown in place of an empty list, made of one tip label. Each constructor inflates
 * the layout and caches the label, and setTip replaces its text.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.R;

public class HoneyListEmptyView extends FrameLayout {

    TextView tipView;

    public HoneyListEmptyView(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public HoneyListEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public HoneyListEmptyView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HoneyListEmptyView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }


    /**
     * Inflates with this view as parent and caches the tip label by id. attrs is accepted but not
     * read, so the tip can only be set in code.
     */
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.honey_layout_list_empty_view, this);
        tipView = (TextView) findViewById(R.id.tip);
    }

    /**
     * The text is shown as given, and null leaves the label blank.
     */
    public void setTip(String tip){
        tipView.setText(tip);
    }

}
