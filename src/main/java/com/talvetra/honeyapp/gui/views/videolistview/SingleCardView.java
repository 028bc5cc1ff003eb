/*
 * A CommonCardView variant that reports itself as playable and otherwise keeps the parent's
 * behaviour.
 */
package com.talvetra.honeyapp.gui.views.videolistview;

import android.content.Context;
import android.util.AttributeSet;

import com.talvetra.honeyapp.gui.views.videolistviewnew.CommonCardView;

public class SingleCardView extends CommonCardView {

    public SingleCardView(Context context) {
        super(context);
    }

    public SingleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The answer is fixed, whatever the card's content or state.
     */
    @Override
    public boolean isPlayable() {
        return true;
    }

}
