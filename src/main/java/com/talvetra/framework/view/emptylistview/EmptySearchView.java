/*
 * Empty placeholder that keeps the layout's icon and shows honey_no_friends_of_search as its
 * title. The text is resolved through the app's resources rather than a literal.
 */
package com.talvetra.framework.view.emptylistview;

import android.content.Context;
import android.util.AttributeSet;

import com.talvetra.framework.R;

public class EmptySearchView extends BaseHoneyListEmptyView {
    public EmptySearchView(Context context) {
        super(context);

    }

    public EmptySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptySearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initContent() {
        setTitle(getResources().getString(R.string.honey_no_friends_of_search));
    }
}
