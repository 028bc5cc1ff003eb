/*
 * Writes a lookup image to the cache folder and builds a one-step preset around a colour lookup
 * filter. It checks that FilterChainBuilder turns the preset into exactly that filter with its
 * image loaded, then runs a bitmap through the chain and checks the output size.
 */
package com.dorviria.pipline.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dorviria.mcamera.filtermanager.MMProcessUnit;
import com.talvetra.honeyapp.media.filter.FilterChainBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import project.android.imageprocessing.b.b.ColorLookupFilter;
import project.android.imageprocessing.b.ChainFilterGroup;
import project.android.imageprocessing.filter.BasicFilter;

/**
 * A lookup preset built by FilterChainBuilder runs over a bitmap: the bitmap input hands its frame
 * through the preset's chain to the reader, which gives back a new bitmap of the input's size.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapFilterProcessorTest {

    @Test
    public void presetChainFiltersABitmap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File lookup = new File(context.getCacheDir(), "lookup.png");
        // A plain 64x64 red image is enough to give the filter a texture to load; the test checks
        // sizes, not colours.
        Bitmap lut = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        lut.eraseColor(Color.RED);
        // try-with-resources closes the stream, so the PNG is fully written before the filter
        // reads the path.
        try (FileOutputStream out = new FileOutputStream(lookup)) {
            lut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        MMProcessUnit unit = new MMProcessUnit();
        unit.setFilterName(ColorLookupFilter.class.getName());
        unit.setTexturePath1(lookup.getAbsolutePath());
        Map<String, Object> setters = new HashMap<>();
        setters.put("setIntensity", 0.5f);
        unit.setFilterMap(setters);
        FilterChainBuilder preset = new FilterChainBuilder(context);
        preset.setFilterName("preset.warm");
        preset.addProcessUnit(unit);

        // createFilters is static and works only on the preset's units, so the asserts below check
        // the building step on its own before any bitmap is processed.
        List<BasicFilter> filters = FilterChainBuilder.createFilters(preset.getProcessUnits(), context);
        assertEquals(1, filters.size());
        assertTrue(filters.get(0) instanceof ColorLookupFilter);
        assertNotNull(((ColorLookupFilter) filters.get(0)).getLookupBitmap());

        Bitmap input = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A 40x30 input has different width and height, so a swapped dimension in the output would
        // fail the asserts.
        Bitmap result = new BitmapFilterProcessor(context).processBitmap(input, new ChainFilterGroup(filters));

        // The result must be a new bitmap, not the input changed in place.
        assertNotSame(input, result);
        assertEquals(40, result.getWidth());
        assertEquals(30, result.getHeight());
    }
}
