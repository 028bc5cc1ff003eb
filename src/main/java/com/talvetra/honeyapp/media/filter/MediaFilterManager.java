/*
 * Builds and drives a filter chain shared by the camera preview and the editor. The chain holds an
 * optional sticker filter, then a SplitFilterGroup that shows two neighbouring presets divided at
 * a movable position. When a beats filter is given, the beats, transition, colour and vignette
 * filters follow. The chain is wrapped in a FaceDetectSingleLineGroup. setFilterPosition swaps the
 * split sides as the user swipes and passes the replaced filters to the record and preview
 * listeners. releaseFaceGroup and rebuildFaceGroup recreate the group, and release tears
 * everything down.
 */
package com.talvetra.honeyapp.media.filter;

import android.content.Context;
import android.graphics.PointF;

import com.core.glcore.util.DebugLog;
import com.talvetra.honeyapp.media.PreviewHelper;
import com.talvetra.honeyapp.media.device.RecordManager;
import com.talvetra.mdlog.MDLog;
import com.talvetra.moment.pipeline.MediaProcessor;
import com.dorviria.mcamera.mask.FaceDetectSingleLineGroup;
import com.dorviria.mcamera.mask.FaceLightingFilter;
import com.dorviria.mcamera.mask.FaceSharpenFilter;
import com.dorviria.mcamera.mask.FaceWarpFilter;
import project.android.imageprocessing.filter.basic.NormalFilter;
import com.dorviria.mcamera.mask.SkinChooseFilter;
import com.dorviria.mcamera.mask.StickerAdjustFilter;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.GLRenderer;

import java.util.ArrayList;
import java.util.List;

public class MediaFilterManager {
    /**
     * True mirrors the split position (the preview case); setPreviewMode changes it.
     */
    boolean reverseSplit = true;
    List<FilterChainBuilder> filterList;
    public RecordManager filterListener;
    public PreviewHelper beatsListener;
    public project.android.imageprocessing.b.c.SplitFilterGroup splitGroup;
    public MediaProcessor momentFilter;
    /**
     * Current split sides. When both are equal (initially both null), setFilterPosition rebuilds
     * them.
     */
    private BasicFilter leftFilter;
    private BasicFilter rightFilter;
    private int currentIndex;
    private StickerAdjustFilter stickerFilter;
    private BeatsGroupFilter beatsFilter;
    private TransitionSwitchFilterGroup fxFilter;
    private ColorAdjustFilter effectGroupFilter;
    private VignetteFilter skinFilter;
    private SkinChooseFilter skinChooseFilter;
    private FaceLightingFilter faceLightingFilter; // 光照
    private FaceSharpenFilter faceSharpenFilter;// 锐化
    private FaceWarpFilter faceWarpFilter;
    private Context appContext;
    private boolean splitFaceEnabled;
    private List<BasicFilter> filterChain;
    private FaceDetectSingleLineGroup faceGroup;

    public MediaFilterManager( List<FilterChainBuilder> listFilter, Context context, StickerAdjustFilter filter, final BeatsGroupFilter beatsFilter) {
        this.filterList = listFilter;
        this.currentIndex = 0;
        this.filterChain = new ArrayList<>();
        this.stickerFilter = filter;
        if (this.stickerFilter != null)
            this.filterChain.add(this.stickerFilter);
        if (listFilter != null) {
            // Starts with presets 0 and 1 on the two sides; only the null check on the list is
            // made, and the filters themselves come from FilterManager's list.
            this.splitGroup = new project.android.imageprocessing.b.c.SplitFilterGroup(FilterManager.getInstance().createPresetFilterGroup(0, context), FilterManager.getInstance().createPresetFilterGroup(1, context));
        } else {
            this.splitGroup = new project.android.imageprocessing.b.c.SplitFilterGroup(new NormalFilter(), new NormalFilter());
        }
        // Position 0 starts with the split fully at one edge.
        splitGroup.setSplitPosition(0.0F);
        this.filterChain.add(splitGroup);
        this.beatsFilter = beatsFilter;
        // The transition, colour and vignette filters exist only in this case; otherwise their
        // getters return null.
        if (this.beatsFilter != null) {
            this.filterChain.add(this.beatsFilter);
            fxFilter = new TransitionSwitchFilterGroup();
            effectGroupFilter = new ColorAdjustFilter();
            skinFilter = new VignetteFilter();
            this.filterChain.add(fxFilter);
            this.filterChain.add(effectGroupFilter);
            this.filterChain.add(skinFilter);
        }
        this.appContext = context;

        // The group is built over the filterChain list assembled above, in that order.
        this.faceGroup = new FaceDetectSingleLineGroup(filterChain);
    }


    public void setFilterList(List<FilterChainBuilder> listFilter) {
        MDLog.i("mediaFilter", "setlistFilter ");
        this.filterList = listFilter;
        // Re-applies the current index so both split sides are rebuilt from the new list.
        if (filterList != null)
            setFilterIndex(currentIndex);
    }

    public TransitionSwitchFilterGroup getFxFilter() {
        return fxFilter;
    }

    public ColorAdjustFilter getEffectGroupFilter() {
        return effectGroupFilter;
    }

    public VignetteFilter getSkinFilter() {
        return skinFilter;
    }

    public BeatsGroupFilter getBeatsFilter() {
        return beatsFilter;
    }

    public void setBeatsFilter(BeatsGroupFilter fil) {
        this.beatsFilter = fil;
        // rebuildFaceGroup only builds a new chain when faceGroup is null, so on a live group the
        // new beats filter is stored but not inserted.
        rebuildFaceGroup();
    }

    /**
     * 设置美白等级
     */
    public void setSkinLevel(float skinLevel) {
        // Runs under the face group's lock object; the lighting and sharpen setters take no lock.
        synchronized (faceGroup.getLockObject()) {
            if (skinChooseFilter != null) {
                skinChooseFilter.setSkinLevel(skinLevel);
            }
        }
    }

    /**
     * 设置光照等级
     */
    public void setLightingLevel(float skinLevel) {
        if (faceLightingFilter != null) {
            faceLightingFilter.setSkinLightingScale(skinLevel);
        }
    }

    /**
     * 设置锐化等级
     */
    public void setSharpenLevel(float skinLevel) {
        if (faceSharpenFilter != null) {
            faceSharpenFilter.setSharpenScale(skinLevel);
        }
    }

    public void setFilterPosition(int index, boolean left, float posReal) {
        if (index < 0)
            return;
        // Making the two sides equal forces the rebuild below, so any index change rebuilds both
        // sides while a repeated index keeps them.
        if (currentIndex != index) {
            leftFilter = rightFilter;
        }
        currentIndex = index;
        if (leftFilter == rightFilter) {
            if (filterList == null || filterList.size() == 0) {
                filterList = FilterManager.getInstance().getPresetFilters(appContext);
            }
            leftFilter = FilterManager.getInstance().createPresetFilterGroup(index, appContext);
            // Wraps at the end: with 5 presets, index 2 pairs presets 2 and 3, and index 4 pairs
            // presets 4 and 0.
            if (index >= filterList.size() - 1) {
                rightFilter = FilterManager.getInstance().createPresetFilterGroup(0, appContext);
            } else {
                rightFilter = FilterManager.getInstance().createPresetFilterGroup(index + 1, appContext);
            }
        }
        DebugLog.log("tm", "filterSplit position" + posReal);
        // Every filter returned here goes to each listener present. Each one must be an GLRenderer, or
        // the cast throws ClassCastException.
        ArrayList<BasicFilter> destoryFilters = splitGroup.replaceFilters(leftFilter, rightFilter);

        // With reversal on, a swipe of 0.3 becomes a split position of 0.7.
        if (reverseSplit) {
            splitGroup.setSplitPosition(1.0f - posReal);
        } else {
            splitGroup.setSplitPosition(posReal);
        }
        // Each replaced filter is cast to GLRenderer before it is handed over.
        if (filterListener != null) {
            for (BasicFilter filter : destoryFilters) {
                filterListener.addRenderer((GLRenderer) filter);
            }

        }
        if (beatsListener != null) {
            for (BasicFilter filter : destoryFilters) {
                beatsListener.setRenderer((GLRenderer) filter);
            }
        }
    }

    public void setFilterIndex(int index) {
        setFilterPosition(index, true, 0);
    }

    /**
     * The camera preview shows the split mirrored; other users (the editor) pass false.
     */
    public void setPreviewMode(boolean previewMode) {
        reverseSplit = previewMode;
    }


    public void setSplitMix(float value) {
        // Always inverted, whatever reverseSplit is set to.
        splitGroup.setSplitPosition(1.0f - value);
    }

    /**
     * 更新脸的角度
     */
    public void updateFaceAngle(PointF faceCenter, float rotate) {
        // The rotation is ignored unless setSplitFaceEnabled(true) was called.
        if (this.splitFaceEnabled)
            splitGroup.setSplitAngle(rotate, faceCenter);
    }

    /**
     * 是否开启见到裂开
     */
    public void setSplitFaceEnabled(boolean enableSplitFace) {
        splitFaceEnabled = enableSplitFace;
    }

    /**
     * Returns the existing group unchanged unless releaseFaceGroup cleared it. A rebuilt chain
     * holds the sticker filter, then the beats filter, then a new split at presets 0 and 1,
     * without the transition, colour and vignette filters. It resets currentIndex but keeps the
     * old left and right filters.
     */
    public BasicFilter rebuildFaceGroup() {
        if (faceGroup == null) {
            filterChain.clear();
            splitGroup = new project.android.imageprocessing.b.c.SplitFilterGroup(FilterManager.getInstance().createPresetFilterGroup(0, appContext), FilterManager.getInstance().createPresetFilterGroup(1, appContext));
            currentIndex = 0;
            splitGroup.setSplitPosition(0.0F);
            if (stickerFilter != null)
                this.filterChain.add(stickerFilter);
            if (beatsFilter != null)
                this.filterChain.add(beatsFilter);
            this.filterChain.add(splitGroup);
            this.faceGroup = new FaceDetectSingleLineGroup(filterChain);
        }
        return faceGroup;
    }

    public void releaseFaceGroup() {
        // The group is dropped without destroy, and FilterManager's static preset caches are
        // cleared so the next rebuild reloads them.
        this.faceGroup = null;
        FilterManager.getInstance().clearFilterCache();
    }

    /**
     * Destroys the face group, both split sides and the split group, then nulls the references;
     * filterChain and splitGroup are null afterwards.
     */
    public void release() {
        this.momentFilter = null;
        this.stickerFilter = null;
        if (faceGroup != null) {
            faceGroup.destroy();
        }
        if (filterChain != null) {
            filterChain.clear();
            filterChain = null;
        }
        if (leftFilter != null) {
            leftFilter.destroy();
        }
        if (rightFilter != null) {
            rightFilter.destroy();
        }
        if (splitGroup != null) {
            splitGroup.destroy();
        }
        splitGroup = null;
        leftFilter = null;
        rightFilter = null;
    }
}
