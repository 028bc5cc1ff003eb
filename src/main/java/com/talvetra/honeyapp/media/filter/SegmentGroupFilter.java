/*
 * Routes each frame through one swappable effect filter into a blend filter that also takes the
 * untouched frame and a segmentation mask, and the blend output is the group's output.
 * setFilterType unhooks the current effect from both of its neighbours, picks another registered
 * filter and hooks it back into the same place. setMMCVInfo gives one MMCVInfo to both the mask
 * filter and the blend filter.
 */
package com.talvetra.honeyapp.media.filter;

import com.talvetra.honeyapp.media.ForcedBlendFilter;
import com.dorviria.mcamera.mask.SegmentFilter;
import com.welnotec.MMCVInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.b.b.GreyscaleFilter;
import project.android.imageprocessing.filter.basic.NormalFilter;
import project.android.imageprocessing.b.d.SketchFilter;
import project.android.imageprocessing.filter.FilterGroup;

public class SegmentGroupFilter extends FilterGroup {

    public static final int TYPE_PASS_THROUGH = 0;
    public static final int TYPE_SMOOTH = 1;
    public static final int TYPE_SOFT = 2;
    public static final int TYPE_ACCENT = 3;

    private int currentType = TYPE_PASS_THROUGH;

    NormalFilter inputFilter = new NormalFilter();
    ExposureFilter sharpenFilter = new ExposureFilter(5);
    SegmentFilter segmentFilter = new SegmentFilter();
    ForcedBlendFilter segmentBlendFilter = new ForcedBlendFilter();

    GreyscaleFilter colorFilter = new GreyscaleFilter();

    SketchFilter toneFilter = new SketchFilter();

    NormalFilter passThroughFilter;

    BasicFilter currentFilter;

    public SegmentGroupFilter() {
        super();
        segmentBlendFilter.setSegmentBody(true);
        segmentBlendFilter.setSegmentStrokeColor(null);
        passThroughFilter = new NormalFilter();
        currentFilter = passThroughFilter;
        currentType = TYPE_PASS_THROUGH;
        inputFilter.addTarget(currentFilter);
        segmentFilter.addTarget(segmentBlendFilter);
        inputFilter.addTarget(segmentBlendFilter);
        currentFilter.addTarget(segmentBlendFilter);
        // Registers the blend inputs in the same order that attachCurrentTarget later pins to
        // slots 0, 1 and 2: raw frame, effect, mask.
        segmentBlendFilter.registerFilterLocation(inputFilter);
        segmentBlendFilter.registerFilterLocation(currentFilter);
        segmentBlendFilter.registerFilterLocation(segmentFilter);
        segmentBlendFilter.addTarget(this);
        // Both inputFilter and segmentFilter are initial filters, so each frame fed to the group
        // reaches both the effect branch and the mask branch.
        registerInitialFilter(inputFilter);
        registerInitialFilter(segmentFilter);
        registerFilter(passThroughFilter);
        registerFilter(sharpenFilter);
        registerFilter(toneFilter);
        registerFilter(colorFilter);
        registerTerminalFilter(segmentBlendFilter);
    }

    // Swaps the filter between the input and the segment blend when the type changes
    public BasicFilter setFilterType(@FilterType int type) {
        // Asking for the current type does nothing. A value outside 0 to 3 matches no case, so the
        // same filter is detached, reattached and the new value stored; for example, type 7 from
        // pass-through keeps passThroughFilter but sets currentType to 7.
        if (currentType != type) {
            // This has to run before currentFilter is reassigned, because it removes the links
            // through the old reference.
            detachCurrentTarget();
            switch (type) {
                case TYPE_PASS_THROUGH:
                    currentFilter = passThroughFilter;
                    break;
                case TYPE_SMOOTH:
                    currentFilter = sharpenFilter;
                    break;
                case TYPE_SOFT:
                    currentFilter = toneFilter;
                    break;
                case TYPE_ACCENT:
                    currentFilter = colorFilter;
                    break;
            }
            attachCurrentTarget();
            currentType = type;
        }
        return this;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterType {
    }

    protected void detachCurrentTarget() {
        inputFilter.removeTarget(currentFilter);
        currentFilter.removeTarget(segmentBlendFilter);
    }

    protected void attachCurrentTarget() {
        inputFilter.addTarget(currentFilter);
        currentFilter.addTarget(segmentBlendFilter);
        // Explicit slot numbers keep the newly attached effect at blend input 1, between the raw
        // frame at 0 and the mask at 2.
        segmentBlendFilter.registerFilterLocation(inputFilter, 0);
        segmentBlendFilter.registerFilterLocation(currentFilter, 1);
        segmentBlendFilter.registerFilterLocation(segmentFilter, 2);
    }

    public void setMMCVInfo(MMCVInfo mmcvInfo) {
        segmentBlendFilter.setMMCVInfo(mmcvInfo);
        segmentFilter.setMMCVInfo(mmcvInfo);
    }
}
