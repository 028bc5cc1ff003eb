/*
 * Builds and caches one transition filter per type constant, keyed by the type's decimal string,
 * and returns it with timing and a RenderListener applied. On a cache miss, a switch builds the
 * filter, preview mode shrinks its render size, and the result is stored. On a cache hit, the
 * stored instance is re-armed with the new time. processVideo chooses between preview settings
 * (divisor 4, duration 600) and full-size settings (divisor 1, duration 500). releaseFilters
 * destroys all cached filters, and getFilterType maps an effect name and id to a type constant.
 */
package com.talvetra.honeyapp.media.filter;

import com.talvetra.honeyapp.R;
import project.android.imageprocessing.filter.BasicFilter;

import java.util.Collection;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class TransitionManager {

    /**
     * These values are both the switch cases in obtainFilter and, as strings, the cache keys.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_MOTION_ZOOM_OUT = 1;
    public static final int TYPE_MOTION_ZOOM_IN = 2;
    public static final int TYPE_PUSH_DIRECTION_1 = 3;
    public static final int TYPE_PUSH_DIRECTION_0 = 4;
    public static final int TYPE_FILM_BURN = 5;
    public static final int TYPE_STRIP_DIRECTION_0 = 6;
    public static final int TYPE_STRIP_DIRECTION_3 = 7;
    public static final int TYPE_STRIP_DIRECTION_1 = 8;
    public static final int TYPE_STRIP_DIRECTION_2 = 9;

    // 特效图资源
    public static final int FRAME_NONE_RES = R.drawable.frame_enter_effect_sample_none;
    public static final int FRAME_MOTION_IN_RES = R.drawable.frame_transition_sample_motion_in;
    public static final int FRAME_MOTION_OUT_RES = R.drawable.frame_transition_sample_motion_out;
    public static final int FRAME_PUSH_RIGHT_RES = R.drawable.frame_transition_sample_push_right;
    public static final int FRAME_PUSH_LEFT_RES = R.drawable.frame_transition_sample_push_left;
    public static final int FRAME_BURN_RES = R.drawable.frame_transition_sample_burn;
    public static final int FRAME_STRIP_LEFT_RES = R.drawable.frame_transition_sample_strips_left;
    public static final int FRAME_STRIP_TOP_RES = R.drawable.frame_transition_sample_strips_top;
    public static final int FRAME_STRIP_RIGHT_RES = R.drawable.frame_transition_sample_strips_right;

    /**
     * Equals the number of TYPE constants, 0 through 9.
     */
    public static final int TYPE_COUNT = 10;

    private BasicFilter currentFilter;
    /**
     * VideoEffectFilter.destroy reads this public flag to decide whether to release the cache.
     */
    public boolean processVideo = false;
    private static Random random = new Random();
    /**
     * Render size is divided by this value in preview. setProcessVideo(true) changes it to 1.
     */
    private int renderScaleDivisor = 4;

    /**
     * Passing true switches to divisor 1 and duration 500. Passing false does not restore 4 and
     * 600, and the constructor stores the flag without applying either setting.
     */
    public void setProcessVideo(boolean processVideo) {
        this.processVideo = processVideo;
        if (this.processVideo) {
            renderScaleDivisor = 1;
            filterDuration = 500;
        }
    }

    public TransitionManager(boolean processVideo) {
        this.processVideo = processVideo;
    }

    /**
     * Holds at most one instance per type key, and that instance is reused for every later request
     * of the same type.
     */
    private ConcurrentHashMap<String, BasicFilter> filterCache = new ConcurrentHashMap<>();
    private int filterDuration = 600;

    public int getDuration() {
        return filterDuration;
    }

    /**
     * Updated only when a new filter is built, not on a cache hit.
     */
    private long startTimeMs = 0;

    /**
     * width and height apply only when a filter is first built, so a cached filter keeps its first
     * size. TYPE_NONE yields null and is never cached, so each such request runs the switch again.
     */
    public BasicFilter obtainFilter(long time, int width, int height, int filterType, TransactionFilter.RenderListener renderListener) {
        BasicFilter filter = filterCache.get(filterType + "");

        // On a cache hit, the start time, duration and listener are applied again so the reused
        // instance runs a fresh transition.
        if (filter != null) {
            currentFilter = filter;
            if (currentFilter instanceof TransactionFilter) {
                ((TransactionFilter) currentFilter).reset(time, filterDuration);
                ((TransactionFilter) currentFilter).setRenderListener(renderListener);
            }
            if (currentFilter instanceof MotionZoomFilter) {
                ((MotionZoomFilter) currentFilter).setTiming(time, filterDuration);
                ((MotionZoomFilter) currentFilter).setRenderListener(renderListener);
            }
        } else {
            startTimeMs = time;
            switch (filterType) {
                case TYPE_NONE: // none
                    currentFilter = null;
                    break;
                case TYPE_MOTION_ZOOM_OUT:
                    currentFilter = new MotionZoomFilter(time, filterDuration, ZoomTypeFilter.ZOOM_OUT);
                    break;
                case TYPE_MOTION_ZOOM_IN:
                    currentFilter = new MotionZoomFilter(time, filterDuration, ZoomTypeFilter.ZOOM_IN);
                    break;
                // Both push types use PushTransitionFilter with a direction. TYPE_FILM_BURN uses
                // FilmBurnFilter instead.
                case TYPE_PUSH_DIRECTION_1:
                    currentFilter = new PushTransitionFilter(time, filterDuration);
                    ((PushTransitionFilter) currentFilter).setType(PushTransitionFilter.TYPE_RIGHT);
                    break;
                case TYPE_PUSH_DIRECTION_0:
                    currentFilter = new PushTransitionFilter(time, filterDuration);
                    ((PushTransitionFilter) currentFilter).setType(PushTransitionFilter.TYPE_LEFT);
                    break;
                case TYPE_FILM_BURN:
                    currentFilter = new FilmBurnFilter(time, filterDuration);
                    break;
                case TYPE_STRIP_DIRECTION_0:
                    currentFilter = new StripTransitionFilter(time, filterDuration);
                    ((StripTransitionFilter) currentFilter).setType(StripTransitionFilter.TYPE_LEFT);
                    break;
                case TYPE_STRIP_DIRECTION_3:
                    currentFilter = new StripTransitionFilter(time, filterDuration);
                    ((StripTransitionFilter) currentFilter).setType(StripTransitionFilter.TYPE_BOTTOM);
                    break;
                case TYPE_STRIP_DIRECTION_1:
                    currentFilter = new StripTransitionFilter(time, filterDuration);
                    ((StripTransitionFilter) currentFilter).setType(StripTransitionFilter.TYPE_RIGHT);
                    break;
                case TYPE_STRIP_DIRECTION_2:
                    currentFilter = new StripTransitionFilter(time, filterDuration);
                    ((StripTransitionFilter) currentFilter).setType(StripTransitionFilter.TYPE_TOP);
                    break;
                // Any type outside 0 to 9 builds a ZoomBlurTransitionFilter, which is then cached
                // under that number.
                default:
                    currentFilter = new ZoomBlurTransitionFilter(time, filterDuration);
                    break;
            }

            // A newly built filter gets the listener here, because the cache-hit branch above is
            // skipped.
            if (currentFilter instanceof TransactionFilter) {
                ((TransactionFilter) currentFilter).setRenderListener(renderListener);
            }
            if (currentFilter instanceof MotionZoomFilter) {
                ((MotionZoomFilter) currentFilter).setRenderListener(renderListener);
            }
            if (currentFilter != null) {
                // For preview, render size is reduced by integer division. 720x1280 becomes
                // 180x320, or 90x160 for FilmBurnFilter. In processVideo mode the full size is
                // kept.
                if (filterType != TYPE_NONE && !processVideo) {
                    if (currentFilter instanceof FilmBurnFilter) {
                        currentFilter.setRenderSize(width / 8, height / 8);
                    } else {
                        currentFilter.setRenderSize(width / renderScaleDivisor, height / renderScaleDivisor);
                    }
                }
            }
            // The cache only grows here, and only releaseFilters empties it.
            if (currentFilter != null) {
                filterCache.put(filterType + "", currentFilter);
            }
        }
        return currentFilter;
    }

    public BasicFilter getCurrentFilter() {
        return currentFilter;
    }

    public long getStartTime() {
        return startTimeMs;
    }

    public int getFilterDuration() {
        return filterDuration;
    }

    public static int getNoneType() {
        return TYPE_NONE;
    }

    /**
     * Destroys each cached filter and empties the map, so the next obtainFilter builds new
     * instances.
     */
    public void releaseFilters() {
        Collection<BasicFilter> filters = filterCache.values();
        for (BasicFilter filter : filters) {
            filter.destroy();
        }
        filterCache.clear();
    }

    /**
     * Maps a name and id to a type constant. Unknown names give TYPE_NONE. "push" gives 3 for
     * id 0 and 4 for any other id.
     */
    public static int getFilterType(String filterName, int filterId) {
        // The starting value is overwritten in every branch. rectangleStrip maps id 0 to 6, 1 to
        // 9, 2 to 8 and any other id to 7. motionZoom maps id 0 to 1 and any other id to 2. A null
        // filterName throws from equals.
        int filterType = 1;
        if (filterName.equals("motionZoom")) {
            filterType = filterId == 0 ? TYPE_MOTION_ZOOM_OUT : TYPE_MOTION_ZOOM_IN;
        } else if (filterName.equals("push")) {
            filterType = filterId == 0 ? TYPE_PUSH_DIRECTION_1 : TYPE_PUSH_DIRECTION_0;
        } else if (filterName.equals("filmBurn")) {
            filterType = TYPE_FILM_BURN;
        } else if (filterName.equals("rectangleStrip")) {
            if (filterId == 0) filterType = TYPE_STRIP_DIRECTION_0;
            else if (filterId == 1) filterType = TYPE_STRIP_DIRECTION_2;
            else if (filterId == 2) filterType = TYPE_STRIP_DIRECTION_1;
            else filterType = TYPE_STRIP_DIRECTION_3;
        } else {
            filterType = getNoneType();
        }
        return filterType;
    }
}
