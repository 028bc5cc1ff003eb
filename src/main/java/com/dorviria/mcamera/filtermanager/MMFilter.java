package com.dorviria.mcamera.filtermanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.basic.NormalFilter;

/** A preset filter: its name and the process units its chain is built from. */
public class MMFilter {
    protected Context mContext;
    protected String mFilterName;
    protected List<MMProcessUnit> mProcessUnits = new ArrayList<>();

    public MMFilter(Context context) {
        mContext = context;
    }

    public String getFilterName() {
        return mFilterName;
    }

    public void setFilterName(String filterName) {
        mFilterName = filterName;
    }

    public List<MMProcessUnit> getProcessUnits() {
        return mProcessUnits;
    }

    public void setProcessUnits(List<MMProcessUnit> units) {
        mProcessUnits = units == null ? new ArrayList<MMProcessUnit>() : units;
    }

    public void addProcessUnit(MMProcessUnit unit) {
        mProcessUnits.add(unit);
    }

    /**
     * Creates the filter of each unit by its class name and applies its setter values; units that
     * are decorations or fail to build are skipped. An empty chain gets one pass-through filter.
     */
    public static List<BasicFilter> getFilterGroupByUnits(Collection<MMProcessUnit> units, Context context) {
        List<BasicFilter> filters = new ArrayList<>();
        if (units != null) {
            for (MMProcessUnit unit : units) {
                if (unit.isDecoration()) {
                    continue;
                }
                try {
                    Class<?> clazz = Class.forName(unit.getFilterName());
                    BasicFilter filter = (BasicFilter) clazz.newInstance();
                    Map<String, Object> map = unit.getFilterMap();
                    if (map != null) {
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            Method setter = clazz.getMethod(entry.getKey(), ClassUtil.getUsefulClass(entry.getValue()));
                            setter.invoke(filter, entry.getValue());
                        }
                    }
                    filters.add(filter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (filters.isEmpty()) {
            filters.add(new NormalFilter());
        }
        return filters;
    }

    /** A texture image of a unit: the file at path, else the asset of that name; null if neither. */
    protected static Bitmap getBitmapByPath(String path, Context context) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null && context != null) {
            try (InputStream in = context.getAssets().open(path)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                bitmap = null;
            }
        }
        return bitmap;
    }
}
