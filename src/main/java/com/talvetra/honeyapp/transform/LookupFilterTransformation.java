/*
 * Glide transformation that shrinks a bitmap and, for a nonzero filterIndex, applies a color
 * lookup filter. The lookup image is the first texture path of the first process unit of that
 * preset filter. Index 0 returns the resized bitmap unfiltered.
 */
package com.talvetra.honeyapp.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.talvetra.honeyapp.foundation.util.BitmapUtil;
import com.talvetra.honeyapp.media.filter.FilterManager;
import com.dorviria.pipline.bitmap.BitmapFilterProcessor;

import project.android.imageprocessing.b.b.ColorLookupFilter;

/**
 * Lookup转换
 */
public class LookupFilterTransformation extends BitmapTransformation {
    int filterIndex;
    String cacheKey;
    Context context;

    public LookupFilterTransformation(Context context, String key, int filterIndex) {
        super(context);
        this.filterIndex = filterIndex;
        this.cacheKey = key;
        this.context = context;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap.Config config = toTransform.getConfig();
        // Resized to the smaller of the two output sides, e.g. 300 for 300 by 400.
        toTransform = BitmapUtil.resize(toTransform, Math.min(outHeight, outWidth));

        if (filterIndex != 0) {
            BitmapFilterProcessor imageProcessPipline = new BitmapFilterProcessor(context);
            String s = FilterManager.getInstance().getPresetFilters(context).get(filterIndex).getProcessUnits().get(0).getTexturePath1();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Without density scaling the lookup image is decoded at its file's exact pixel size.
            opts.inScaled = false;
            ColorLookupFilter imageFilter = new ColorLookupFilter();
            imageFilter.setLookupBitmap(BitmapFactory.decodeFile(s, opts));
            toTransform = imageProcessPipline.processBitmap(toTransform, imageFilter);
        }
        return toTransform;
    }

    @Override
    public String getId() {
        return cacheKey;
    }
}
