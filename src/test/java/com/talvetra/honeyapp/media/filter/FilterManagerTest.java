/*
 * Tests FilterManager's preset loading from folders that each hold a manifest.json, under the
 * filter directory in the app's base directory. A folder's name sets both its position and its
 * display name, and the manager turns each manifest's units into a FilterChainBuilder.
 * FilterManager is a singleton, so the @After step clears its filter ids and cache, keeping one
 * test's presets out of the next.
 */
package com.talvetra.honeyapp.media.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.core.glcore.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

/** Colour-filter presets: the preset folders become the filter list, named and ordered as the camera and editor show them. */
@RunWith(RobolectricTestRunner.class)
public class FilterManagerTest {

    /**
     * Each preset is a folder named by its id, holding the manifest text as manifest.json.
     */
    private static void preset(File root, String id, String manifest) throws IOException {
        File dir = new File(root, id);
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "manifest.json"))) {
            out.write(manifest);
        }
    }

    @After
    public void reset() {
        FilterManager.getInstance().setFilterIds(null);
        FilterManager.getInstance().clearFilterCache();
    }

    @Test
    public void presetFoldersBecomeTheFilterList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = new File(FileUtils.getBaseDir(context), FilterManager.FILTER_DIR_NAME);
        // The numeric prefix orders the presets and the text after the dot is the name:
        // "000.Original" is shown as "Original".
        preset(root, "000.Original", "{\"units\": []}");
        preset(root, "001.Warm", "{\"units\": [{\"filterName\": \"" + ColorAdjustFilter.class.getName()
                + "\", \"filterMap\": {\"setBrightness\": 1.2, \"setTemperature\": 0.3}}]}");
        // A folder with no manifest.json is skipped, which is why only two presets are loaded.
        new File(root, "002.Broken").mkdirs();

        FilterManager manager = FilterManager.getInstance();
        // Drops anything cached earlier, so the presets are read afresh from the folders just
        // written.
        manager.clearFilterCache();
        List<FilterChainBuilder> presets = manager.getPresetFilters(context);

        assertEquals(2, presets.size());
        assertEquals("Original", manager.getFilterName(context, 0));
        assertEquals("Warm", manager.getFilterName(context, 1));
        // An index past the last preset yields the fixed name "unknow" rather than an exception.
        assertEquals("unknow", manager.getFilterName(context, 2));
        assertEquals(1, manager.getFilterIndex(context, "Warm"));
        // Each unit's filterName is a full class name that becomes a filter instance, here one
        // ColorAdjustFilter.
        List<BasicFilter> chain = FilterChainBuilder.createFilters(presets.get(1).getProcessUnits(), context);
        assertEquals(1, chain.size());
        assertTrue(chain.get(0) instanceof ColorAdjustFilter);

        // The server's filter list picks and orders the presets.
        manager.setFilterIds(Arrays.asList("001.Warm", "000.Original"));
        // Setting ids alone does not reorder anything: the presets must be loaded again to apply
        // the given order.
        manager.loadPresetFilters(context);
        assertEquals("Warm", manager.getFilterName(context, 0));
        assertEquals(0, manager.getFilterIndex(context, "Warm"));
    }
}
