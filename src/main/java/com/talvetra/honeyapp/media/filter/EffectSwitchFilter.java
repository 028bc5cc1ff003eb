/*
 * Filter group that routes its input either straight to its output or through one effect branch
 * chosen by type. inputFilter is always the initial filter, and it is also the terminal filter
 * when no effect is active. setEffectType unlinks the current branch, then picks or lazily creates
 * the new filter. Face levels need a model file, stickers need their storage directory, and the
 * LUT sticker also needs a default preset; if a requirement is not met, the route falls back to
 * pass-through. It then relinks the route and re-registers the filters. Face-detection data is
 * forwarded only to the face-level branch.
 */
package com.talvetra.honeyapp.media.filter;

import android.content.Context;
import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.media.filter.b.ComposeFilterGroup;
import com.welnotec.FaceDetectInterface;
import com.welnotec.MMCVInfo;

import java.io.File;

public class EffectSwitchFilter extends project.android.imageprocessing.filter.FilterGroup implements FaceDetectInterface {
    public static final int TYPE_NONE = -1;
    public static final int TYPE_FACE_LEVEL_1 = 0;
    public static final int TYPE_FACE_LEVEL_2 = 1;
    public static final int TYPE_FACE_LEVEL_3 = 2;
    public static final int TYPE_SPLIT_SCREEN = 3;
    public static final int TYPE_STICKER_A = 4;
    public static final int TYPE_STICKER_B = 5;
    project.android.imageprocessing.filter.basic.NormalFilter inputFilter;
    TaggedLogger logger = new TaggedLogger(this);
    int currentType = TYPE_NONE;
    SegmentGroupFilter beautyFilterGroup;
    HotWaveFilter stickerFilter;
    ComposeFilterGroup splitScreenFilter;
    project.android.imageprocessing.filter.BasicFilter lutFilter;
    /**
     * Null means input feeds the group output directly; otherwise it is the single filter between
     * inputFilter and the output.
     */
    project.android.imageprocessing.filter.BasicFilter currentFilter;
    Context context;
    int width;
    int height;

    public EffectSwitchFilter(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        inputFilter = new project.android.imageprocessing.filter.basic.NormalFilter();
        // The initial route is the pass-through: input goes straight to this group's output.
        inputFilter.addTarget(this);
        registerInitialFilter(inputFilter);
        registerTerminalFilter(inputFilter);
    }

    /**
     * Does nothing when the type matches currentType, even if the earlier switch fell back to
     * pass-through because a resource was missing; retrying needs a switch to another type first.
     */
    public void setEffectType(int effectType) {
        if(currentType != effectType) {
            currentType = effectType;

            // Unlinking must read the old currentFilter before the switch below reassigns it.
            // Otherwise the old branch would stay connected.
            if (currentFilter != null) {
                inputFilter.removeTarget(currentFilter);
                currentFilter.removeTarget(this);
                removeTerminalFilter(currentFilter);
            } else {
                inputFilter.removeTarget(this);
                removeTerminalFilter(inputFilter);
            }

            switch (effectType) {
                case TYPE_NONE:
                    currentFilter = null;
                    break;
                // The three face levels share one SegmentGroupFilter, created on first use; the
                // filter returned by setFilterType for levels 1–3 becomes the active branch.
                case TYPE_FACE_LEVEL_1:
                    if (isResourceReady()) {
                        if (beautyFilterGroup == null) {
                            beautyFilterGroup = new SegmentGroupFilter();
                        }
                        currentFilter = beautyFilterGroup.setFilterType(1);
                    } else {
                        currentFilter = null;
                    }
                    break;
                case TYPE_FACE_LEVEL_2:
                    if (isResourceReady()) {
                        if (beautyFilterGroup == null) {
                            beautyFilterGroup = new SegmentGroupFilter();
                        }
                        currentFilter = beautyFilterGroup.setFilterType(2);
                    } else {
                        currentFilter = null;
                    }
                    break;
                case TYPE_FACE_LEVEL_3:
                    if (isResourceReady()) {
                        if (beautyFilterGroup == null) {
                            beautyFilterGroup = new SegmentGroupFilter();
                        }
                        currentFilter = beautyFilterGroup.setFilterType(3);
                    } else {
                        currentFilter = null;
                    }
                    break;
                case TYPE_SPLIT_SCREEN:
                    // Needs no resource check; it is created once with the width and height
                    // captured at construction and reused afterwards.
                    if (splitScreenFilter == null) {
                        splitScreenFilter = new ComposeFilterGroup(width, height);
                    }
                    currentFilter = splitScreenFilter;
                    break;
                case TYPE_STICKER_A:
                    // The sticker directory must be non-null and exist on disk; otherwise this
                    // falls back to pass-through.
                    File desertDir = StorageDirs.getDesertStickerDir();
                    if(desertDir == null) {
                        currentFilter = null;
                    } else if(!FileUtils.isFileExists(StorageDirs.getDesertStickerDir().getAbsolutePath())) {
                        currentFilter = null;
                    } else {
                        if(stickerFilter == null) {
                            stickerFilter = new HotWaveFilter();
                        }
                        currentFilter = stickerFilter;
                    }
                    break;
                case TYPE_STICKER_B:
                    File stickerBResDir = StorageDirs.getOldFilmStickerDir();
                    if(stickerBResDir == null)
                        currentFilter = null;
                    else if (!FileUtils.isFileExists(StorageDirs.getOldFilmStickerDir().getAbsolutePath())) {
                        currentFilter = null;
                    } else {
                        // lutFilter is built once from the default preset's process units. If
                        // FilterManager has no default preset, it stays null, currentFilter
                        // becomes null, and the build is tried again on a later switch to this
                        // type.
                        if(lutFilter == null) {
                            FilterChainBuilder filterChainBuilder = FilterManager.getInstance().getDefaultPresetFilter();
                            if(filterChainBuilder != null) {
                                lutFilter = new project.android.imageprocessing.b.ChainFilterGroup(FilterChainBuilder.createFilters(filterChainBuilder.getProcessUnits(), context));
                            }
                        }
                        currentFilter = lutFilter;
                    }

                    break;
                default:
                    currentFilter = null;
                    break;
            }

            if (currentFilter != null) {
                inputFilter.addTarget(currentFilter);
                currentFilter.addTarget(this);
                registerTerminalFilter(currentFilter);
            } else {
                inputFilter.addTarget(this);
                registerTerminalFilter(inputFilter);
            }

            // Calls registerFilter for every filter created so far, not only the active one.
            registerActiveFilters();
        }
    }

    private boolean isResourceReady() {
        // Both checks must pass: the model path must be non-empty, and a file must exist at that
        // path.
        return !TextUtils.isEmpty(StorageDirs.getSgModelPath()) && FileUtils.isFileExists(StorageDirs.getSgModelPath());
    }

    private void registerActiveFilters() {
        if(inputFilter != null) {
            registerFilter(inputFilter);
        }
        if(beautyFilterGroup != null) {
            registerFilter(beautyFilterGroup);
        }
        if(splitScreenFilter != null) {
            registerFilter(splitScreenFilter);
        }
        if(lutFilter != null) {
            registerFilter(lutFilter);
        }
        if(stickerFilter != null) {
            registerFilter(stickerFilter);
        }
    }

    @Override
    public void setMMCVInfo(MMCVInfo mmcvInfo) {
        // Face data is dropped unless a face level is the current type and the beauty group
        // exists.
        if(beautyFilterGroup != null) {
            if(currentType == TYPE_FACE_LEVEL_1 || currentType == TYPE_FACE_LEVEL_3 || currentType == TYPE_FACE_LEVEL_2)
                beautyFilterGroup.setMMCVInfo(mmcvInfo);
        }
    }
}
