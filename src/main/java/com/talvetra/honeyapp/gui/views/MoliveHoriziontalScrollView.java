/*
 * Passes each scroll position change to every registered listener, in the order they were added,
 * after the base class has handled it.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class MoliveHoriziontalScrollView extends HorizontalScrollView {

    public interface ScrollListener{
        public void onScrolled(int l, int t, int oldl, int oldt);
    }

    private List<ScrollListener> scrollListeners = new ArrayList<ScrollListener>();

    public MoliveHoriziontalScrollView(Context context) {
        super(context);
    }

    public MoliveHoriziontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoliveHoriziontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Listeners get the new and old scroll offsets in pixels; a listener added twice is called
        // twice.
        for(ScrollListener listener : scrollListeners){
            listener.onScrolled(l, t, oldl, oldt);
        }
    }

    public void addScrollListener(ScrollListener listener){
        scrollListeners.add(listener);
    }


}
