/*
 * Hosts a list of child activity classes inside an ActivityGroup and shows one at a time. It
 * starts the selected child through the LocalActivityManager and puts that child's window decor
 * view into the tabcontent container. onCreate creates the list, so subclasses register children
 * after it and before onPostCreate, which selects the saved tab or tab 0. The selected index is
 * saved with the instance state and restored on recreation. Optional in and out animations play
 * when the shown child changes.
 */
package com.talvetra.molive.gui.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.R;

import java.util.ArrayList;
import java.util.List;

public class TabActivityGroup extends ActivityGroup {

    protected TaggedLogger log = new TaggedLogger(getClass().getSimpleName());

    /**
     * Child activity classes in registration order; a class's position is its tab index. The list
     * is null until onCreate runs, so addChildActivity must come after super.onCreate.
     */
    private List<Class<? extends Activity>> innerActivities = null;
    private ViewGroup contentViewContainer = null;
    /**
     * -1 means no tab has been shown yet; onPostCreate relies on this to decide whether to select
     * tab 0.
     */
    private int currentTab = -1;
    private LocalActivityManager activityManager = null;

    /**
     * Decor view of the child now attached to the container, kept so the next switch can remove
     * it.
     */
    private View currentChildView = null;
    private Animation inAnimation = null;
    private Animation outAnimation = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        innerActivities = new ArrayList<Class<? extends Activity>>();

        activityManager = getLocalActivityManager();

    }

    protected void addChildActivity(Class<? extends Activity> activity) {
        innerActivities.add(activity);
    }

    /**
     * Adds the classes in the given order, so the first argument becomes tab 0 when the list was
     * empty.
     */
    protected void addChildActivity(Class<? extends Activity>... activities) {
        for (Class<? extends Activity> activityClass : activities) {
            addChildActivity(activityClass);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A restored state reselects the saved index, defaulting to 0. Without one, tab 0 is
        // chosen only if a subclass has not already selected a tab.
        if (savedInstanceState != null) {
            setCurrentTab(savedInstanceState.getInt("currentTab", 0));
        } else {
            if (currentTab == -1)
                setCurrentTab(0);
        }
    }

    public void setInAnimation(Animation inAnimation) {
        this.inAnimation = inAnimation;
    }

    public void setOutAnimation(Animation outAnimation) {
        this.outAnimation = outAnimation;
    }

    public void setAnimation(Animation inAnimation, Animation outAnimation) {
        this.inAnimation = inAnimation;
        this.outAnimation = outAnimation;
    }

    public void setAnimation(int inAnimationResId, int outAnimationResId) {
        inAnimation = AnimationUtils.loadAnimation(this, inAnimationResId);
        outAnimation = AnimationUtils.loadAnimation(this, outAnimationResId);
    }

    public void setCurrentTab(int index) {
        // Resolved on first use, after the layout is set; the layout must contain R.id.tabcontent.
        if (contentViewContainer == null) {
            contentViewContainer = (ViewGroup) findViewById(R.id.tabcontent);
        }

        // With no children nothing happens and currentTab stays -1.
        if (index == currentTab || innerActivities.isEmpty()) {
            return;
        }

        // Out-of-range indexes are clamped: with 3 children, -2 becomes 0 and 5 becomes 2.
        if (index < 0) {
            index = 0;
        } else if (index >= innerActivities.size()) {
            index = innerActivities.size() - 1;
        }

        Class<? extends Activity> clazz = innerActivities.get(index);
        // A null entry leaves the shown view and currentTab unchanged.
        if (clazz != null) {
            Intent intent = new Intent(getApplicationContext(), clazz);
            // The class name is the embedded activity's id, so each child class is keyed to one
            // entry in the manager.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Window w = activityManager.startActivity(clazz.getName(), intent);
            View decorView = null;
            if (w != null) {
                decorView = w.getDecorView();
            }

            // The previous view is kept so it can be animated out and removed after the new one is
            // attached.
            View preChildView = currentChildView;

            currentChildView = decorView;

            // The new child fills the container, and FOCUS_AFTER_DESCENDANTS lets its inner views
            // take focus before the decor view.
            if (null != currentChildView) {
                currentChildView.setVisibility(View.VISIBLE);
                currentChildView.setFocusableInTouchMode(true);
                ((ViewGroup) currentChildView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                contentViewContainer.addView(currentChildView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // The old view is removed only when the manager returned a different view. The
            // in-animation runs only when a previous view existed, so the first tab appears
            // without animation.
            if (preChildView != decorView && preChildView != null) {
                if (outAnimation != null) {
                    preChildView.startAnimation(outAnimation);
                }
                contentViewContainer.removeView(preChildView);
                if (inAnimation != null && currentChildView != null) {
                    currentChildView.startAnimation(inAnimation);
                }
            }

            if (currentChildView != null) {
                currentChildView.requestFocus();
            }
            // Updated only after a non-null class was started.
            currentTab = index;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        int currentTab = getCurrentTab();
        // Saved under "currentTab", the key onPostCreate reads back.
        outState.putInt("currentTab", currentTab);
        super.onSaveInstanceState(outState);
    }

    public int getCurrentTab() {
        return currentTab;
    }
}
