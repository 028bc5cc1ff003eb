/*
 * Shows three full-size still images in a vertical pager that sits in front of an animation
 * surface, and keeps that surface's effect in step with the page. It builds three capture-style
 * effect groups, one per page. When a drag starts, it copies the surface's captured bitmap into
 * the current page, blanks the neighbouring pages and hides the live effect stored under
 * ANIMATION_TAG. When scrolling settles, it removes the still, picks the effect for the settled
 * page, starts and pauses it, and hands it to the surface. setAnimationView must be called before
 * any scroll or a first text update for page 0, because both paths use animationView.
 */
package com.dorviria.surfaceanimation.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.dorviria.surfaceanimation.gui.screen.base.PagerSupportSurfaceView;
import com.dorviria.surfaceanimation.gui.screen.effect.AltitudeEffectGroup;
import com.dorviria.surfaceanimation.gui.screen.effect.DualTextEffectGroup;
import com.dorviria.surfaceanimation.gui.screen.effect.SpeedEffectGroup;
import com.dorviria.surfaceanimation.gui.screen.effect.WeatherEffectGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * 统一处理采集image,与 animationView 通讯
 */
public class AnimationCaptureViewPager extends VerticalViewPager {

    /**
     * Key under which the chosen effect is registered on the surface. The same key is put in the
     * hidden set while a drag is in progress.
     */
    public static final String ANIMATION_TAG = "LOCATION_WEATHER_ANIMATION";

    /**
     * Page index last reported by onPageScrolled. The drag and idle branches use it to pick image
     * holders and the effect.
     */
    private int currentPosition = 0;
    private DualTextEffectGroup currentEffect;
    private DualTextEffectGroup[] effects;
    private CaptureImageAdapter adapter;
    private PagerSupportSurfaceView animationView;
    /**
     * Set once an effect has been handed to the surface, either by settling on a page or by the
     * first page-0 text update. After that, updateEffectText only changes text.
     */
    private boolean effectStarted = false;

    public AnimationCaptureViewPager(Context context) {
        super(context);
        initEffects();
    }

    public AnimationCaptureViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEffects();
    }

    public void setAnimationView(PagerSupportSurfaceView animationView) {
        this.animationView = animationView;
    }

    /**
     * Runs from both constructors. effects[i] belongs to adapter page i: 0 is weather, 1 is
     * altitude and 2 is speed, all built with the capture style.
     */
    private void initEffects() {
        effects = new DualTextEffectGroup[3];

        effects[0] = new WeatherEffectGroup(getContext(),
                DualTextEffectGroup.getCaptureStyle(getContext()));
        effects[1] = new AltitudeEffectGroup(getContext(),
                DualTextEffectGroup.getCaptureStyle(getContext()));
        effects[2] = new SpeedEffectGroup(getContext(),
                DualTextEffectGroup.getCaptureStyle(getContext()));
        // Weather is the effect in use until a page settles or page 0 receives text.
        currentEffect = effects[0];


        adapter = new CaptureImageAdapter(getContext());
        setAdapter(adapter);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ViewPager reports the first visible page here, so the index seen later by the
                // drag and idle branches is the page at the leading edge.
                currentPosition = position;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // On drag start the live animation is swapped for a still of the surface, so a
                // picture slides instead of the surface.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    //去掉动画，换成截图
                    adapter.getHolder(currentPosition).setBitmap(animationView.getCaptureBitmap());
                    // getHolder returns null for -1 and 3. On page 0, for example, only page 1 is
                    // blanked.
                    if(adapter.getHolder(currentPosition - 1) != null) {
                        adapter.getHolder(currentPosition - 1).setBitmap(null);
                    }
                    if(adapter.getHolder(currentPosition + 1) != null) {
                        adapter.getHolder(currentPosition + 1).setBitmap(null);
                    }
                    Set<String> list = new HashSet<String>();
                    list.add(ANIMATION_TAG);
                    // A fresh set holding only ANIMATION_TAG is passed, so the live effect is
                    // hidden during the drag.
                    animationView.setHiddenKeys(list);
                } else if(state == ViewPager.SCROLL_STATE_IDLE) {
                    effectStarted = true;
                    // Clearing the still lets the live surface behind the pager show again.
                    adapter.getHolder(currentPosition).setBitmap(null);
                    // Indices 0 to 2 map directly onto effects. Any other value falls back to the
                    // weather effect.
                    switch (currentPosition) {
                        case 0:
                            currentEffect = effects[0];
                            break;
                        case 1:
                            currentEffect = effects[1];
                            break;
                        case 2:
                            currentEffect = effects[2];
                            break;
                        default:
                            currentEffect = effects[0];
                            break;
                    }
                    // start is followed at once by pause, the same sequence updateEffectText uses.
                    // The effect then goes to the surface twice: as its captured effect and under
                    // ANIMATION_TAG.
                    currentEffect.start();
                    currentEffect.pause();
                    animationView.setCapturedEffect(currentEffect);
                    animationView.setEffect(ANIMATION_TAG, currentEffect);
                }
            }
        });
    }

    /**
     * Calls with a negative position, a position of 3 or more, or a null effects array are
     * ignored. The text always goes to that page's capture effect. Only the first page-0 call made
     * before any effect has started also installs the weather effect on the surface. The work is
     * synchronized on this pager.
     */
    public void updateEffectText(int position, String textUp, String textDown) {
        synchronized (this) {
            if(position >= 0 && effects != null && position < effects.length) {
                DualTextEffectGroup refreshEffect = effects[position];
                refreshEffect.setText(textUp, textDown);

                if(position == 0 && !effectStarted) {
                    effectStarted = true;
                    currentEffect = effects[0];
                    currentEffect.start();
                    currentEffect.pause();
                    animationView.setCapturedEffect(currentEffect);
                    animationView.setEffect(ANIMATION_TAG, currentEffect);
                }
            }
        }
    }

    /**
     * Calls prepare on each of the three effects in order. An exception is caught and dropped, so
     * it ends the loop early and skips the remaining effects.
     */
    public void stopEffects() {
        try {
            for (DualTextEffectGroup effect : effects) {
                effect.prepare();
            }
        } catch (Exception e){
        }
    }

    /**
     * Returns the onPageScrolled value, which can differ from getCurrentItem while a scroll is
     * under way.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }
}
