/*
 * Controls the surface pages of a SurfacePagerAdapter as the pager moves, so no outside code needs
 * to start or stop them. It caches the holders for the current page and its two neighbours. Once
 * the pager rests on a new page, it hides the neighbours' surfaces. When scrolling goes idle, it
 * shows the current surface and starts its effect. The first onPageScrolled call only fills the
 * cache. A static helper finds the child view currently on screen by sorting the pager's children
 * by their left edge.
 */
package com.dorviria.surfaceanimation.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorviria.surfaceanimation.gui.screen.base.PagerSupportSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * pager 动画监听 , 相邻动画和当前帧动画自动控制,不需要external surfaceView 做控制
 */
public class AnimationPageListener implements ViewPager.OnPageChangeListener {

    private final static String TAG = "ChangeListener";

    private Context context;
    private SurfacePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Position whose holders are cached. It starts at 0 to match the first fill.
     */
    private int lastPosition = 0;
 
    private SurfacePagerAdapter.PageHolder previousHolder;
    private SurfacePagerAdapter.PageHolder nextHolder;
    private SurfacePagerAdapter.PageHolder currentHolder;


    public AnimationPageListener(Context context, SurfacePagerAdapter surfaceAnimationPagerAdapter, ViewPager viewPager) {
        this.context = context;
        this.pagerAdapter = surfaceAnimationPagerAdapter;
        this.viewPager = viewPager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // On the very first callback the three holders are cached and nothing is hidden.
        // lastPosition stays 0.
        if(currentHolder == null) {
            previousHolder = pagerAdapter.getHolder(position - 1);
            nextHolder = pagerAdapter.getHolder(position + 1);
            currentHolder = pagerAdapter.getHolder(position);
        } else {
            if (lastPosition != position) {
                // An offset of at most 0.001 means the page is fully in place. Moving from page 0
                // to 1, callbacks with position 0 and offset 0.6 are ignored until position 1
                // arrives with offset 0.
                if (positionOffset <= 0.001f) {
                    previousHolder = pagerAdapter.getHolder(position - 1);
                    nextHolder = pagerAdapter.getHolder(position + 1);
                    currentHolder = pagerAdapter.getHolder(position);
                    // At the first and last page one neighbour lookup returns null, so only one
                    // surface is hidden.
                    if (previousHolder != null) {
                        previousHolder.hide();
                    }
                    if (nextHolder != null) {
                        nextHolder.hide();
                    }
                    lastPosition = position;
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // currentHolder must already have been set by an earlier onPageScrolled. Only the idle
        // state acts.
        PagerSupportSurfaceView currentView = currentHolder.getSurfaceView();
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            //Start the currentHolder animation.
            currentHolder.show();
            currentView.startEffect();
        }

    }

    /**
     * Picks the child index holding the current page, because ViewPager keeps at most limit*2+1
     * children. If every page is a child, the index is curItem. If the window is cut short near
     * the start, curItem is also the index; near the end, it is limit. With a full window the
     * current page sits in the middle, at index limit. Example: limit 1, five pages, curItem 0
     * gives two children, and 0 - 1 < 0, so index 0.
     */
    public static View findCurrentView(ViewPager vp) {
        final int childCnt = vp.getChildCount();
        final int totalCnt = vp.getAdapter().getCount();
        final int curItem = vp.getCurrentItem();
        final int targetIndex;
        if (childCnt < (vp.getOffscreenPageLimit() * 2 + 1)) {
            if (childCnt == totalCnt) {
                // 所有page常驻内存，就取curItem
                targetIndex = curItem;
            } else {
                if ((curItem - vp.getOffscreenPageLimit()) < 0) {
                    targetIndex = curItem;
                } else {
                    targetIndex = vp.getOffscreenPageLimit();
                }
            }
        } else {
            targetIndex = vp.getOffscreenPageLimit();
        }

        // Child order in the ViewGroup need not match page order, so the list is sorted by left
        // edge before indexing.
        List<View> vs = new ArrayList<>();
        for (int i = 0; i < childCnt; i++) {
            vs.add(vp.getChildAt(i));
        }
        Collections.sort(vs, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return compareViews((View) o, (View) o1);
            }

            public int compareViews(View lhs, View rhs) {
                return lhs.getLeft() > rhs.getLeft() ? 1 : (lhs.getLeft() < rhs
                        .getLeft() ? -1 : 0);
            }
        });

        // 拿到targetIndex对应的View
        return vs.get(targetIndex);
    }
}
