package com.talvetra.honeyapp.media.filter;

import android.content.Context;

import com.dorviria.mcamera.filtermanager.MMProcessUnit;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.talvetra.honeyapp.foundation.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Reads colour-filter presets from disk. A preset is a folder named by its id (such as
 * "000.Original"), or its newest version folder, holding manifest.json, {"units": [...]}: each
 * unit names the filter class to create ("filterName"), the setter values to apply ("filterMap",
 * setter name to number) and an optional texture file in the folder ("texturePath1"), or is a
 * decoration with a sticker resource ("decoration", "resourceName").
 */
public class FilterLoader {

    static final String MANIFEST = "manifest.json";

    static class Manifest {
        @SerializedName("units")
        List<MMProcessUnit> units;
    }

    /**
     * The preset in dirPath, named after the folder; null when the folder or its manifest is
     * missing or unreadable.
     */
    public static FilterChainBuilder loadFilter(String dirPath) {
        return loadFilter(null, new File(dirPath));
    }

    /**
     * The presets under rootPath: those named in ids, in that order, when ids is given, else every
     * preset folder (in name order when sortByName). Folders that do not load are left out.
     */
    public static List<FilterChainBuilder> loadFilters(Context context, String rootPath, List<String> ids, boolean sortByName) {
        List<FilterChainBuilder> result = new ArrayList<>();
        File root = new File(rootPath);
        List<File> dirs = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                dirs.add(new File(root, id));
            }
        } else {
            File[] all = root.listFiles();
            if (all != null) {
                if (sortByName) {
                    Arrays.sort(all);
                }
                dirs.addAll(Arrays.asList(all));
            }
        }
        for (File dir : dirs) {
            FilterChainBuilder builder = loadFilter(context, dir);
            if (builder != null) {
                result.add(builder);
            }
        }
        return result;
    }

    /**
     * FilterResourceTask installs a package under <id>/<version>/: the newest version folder that
     * holds a manifest, else the preset folder itself.
     */
    private static File newestVersion(File dir) {
        File newest = dir;
        File[] versions = dir.listFiles();
        for (File version : versions == null ? new File[0] : versions) {
            if (version.getName().matches("\\d{1,9}") && new File(version, MANIFEST).isFile() && (newest == dir
                    || Integer.parseInt(version.getName()) > Integer.parseInt(newest.getName()))) {
                newest = version;
            }
        }
        return newest;
    }

    private static FilterChainBuilder loadFilter(Context context, File dir) {
        String name = dir.getName();
        dir = newestVersion(dir);
        File manifestFile = new File(dir, MANIFEST);
        if (!dir.isDirectory() || !manifestFile.isFile()) {
            return null;
        }
        Manifest manifest;
        try {
            manifest = new Gson().fromJson(FileUtils.readFileToString(manifestFile), Manifest.class);
        } catch (Exception e) {
            return null;
        }
        if (manifest == null || manifest.units == null) {
            return null;
        }
        for (MMProcessUnit unit : manifest.units) {
            if (unit.getTexturePath1() != null) {
                unit.setTexturePath1(new File(dir, unit.getTexturePath1()).getAbsolutePath());
            }
            // JSON numbers arrive as doubles; the filters' setters take floats.
            Map<String, Object> map = unit.getFilterMap();
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (entry.getValue() instanceof Double) {
                        entry.setValue(((Double) entry.getValue()).floatValue());
                    }
                }
            }
        }
        FilterChainBuilder builder = new FilterChainBuilder(context);
        builder.setFilterName(name);
        builder.setProcessUnits(manifest.units);
        return builder;
    }
}
