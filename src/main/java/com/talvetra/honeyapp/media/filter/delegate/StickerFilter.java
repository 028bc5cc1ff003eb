/*
 * Builds one StickerAdjustFilter and adds each sticker whose mask MaskStore can load from the
 * sticker's local folder. Each added sticker is placed by its stored centre, angle and scale.
 */
package com.talvetra.honeyapp.media.filter.delegate;

import android.content.Context;
import android.graphics.PointF;

import com.dorviria.mcamera.mask.MaskModel;
import com.dorviria.mcamera.mask.MaskStore;
import com.dorviria.mcamera.mask.StickerAdjustFilter;
import com.talvetra.honeyapp.api.beans.HaniSticker;
import com.talvetra.moment.mediautils.model.EffectFilter;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * The draft's stickers: each is loaded from its local folder and placed where the editor left it.
 */
public class StickerFilter extends EffectFilter {
    private List<HaniSticker> stickers = new ArrayList<>();

    /**
     * A null list leaves the empty default. Otherwise the caller's list itself is kept, so changes
     * to it before createFilter show up in the filter.
     */
    public StickerFilter(List<HaniSticker> stickers) {
        if (stickers != null) {
            this.stickers = stickers;
        }
    }

    @Override
    public BasicFilter createFilter(Context context) {
        StickerAdjustFilter filter = new StickerAdjustFilter(context);
        for (HaniSticker sticker : stickers) {
            MaskModel model = MaskStore.getInstance().getMask(context, sticker.localFileDir);
            // A sticker whose mask cannot be loaded is skipped without error.
            if (model != null) {
                // The sticker's addId is both the model type and the key the filter uses to place
                // it.
                model.setModelType(sticker.addId);
                filter.addHaniSticker(model, sticker.addId);
                filter.updateRectForTrigger(new PointF(sticker.centerX, sticker.centerY), sticker.angle, sticker.scaleX, false, sticker.addId);
            }
        }
        return filter;
    }
}
