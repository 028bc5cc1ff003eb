/*
 * Turns a collection of process units into a list of filters. Decoration units become sticker
 * filters built from a stored mask. Other units are created by class name through reflection and
 * configured by calling the methods named in their map. Units that fail to load are skipped, and
 * an empty result gets a pass-through NormalFilter so callers receive at least one filter.
 * getFilterName shortens mFilterName to one segment.
 */
package com.talvetra.honeyapp.media.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dorviria.mcamera.filtermanager.ClassUtil;
import com.dorviria.mcamera.filtermanager.MMFilter;
import com.dorviria.mcamera.filtermanager.MMProcessUnit;
import com.dorviria.mcamera.filtermanager.filterext.BitmapBlendFilter;
import com.dorviria.mcamera.mask.MaskModel;
import com.dorviria.mcamera.mask.MaskStore;
import com.dorviria.mcamera.mask.StickerAdjustFilter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.b.b.ColorLookupFilter;
import project.android.imageprocessing.filter.basic.NormalFilter;

public class FilterChainBuilder extends MMFilter {

    private String unitFilterName;

    public FilterChainBuilder(Context context) {
        super(context);
    }

    @Override
    public String getFilterName() {
        // Example: "lut.warm" becomes "lut_warm", splits into ["lut", "warm"] and returns "warm".
        // A name with no dot or underscore is returned whole. A null or empty name is returned
        // unchanged.
        String name = mFilterName;
        if (!TextUtils.isEmpty(name)) {
            name = name.replace(".", "_");
            String[] arr = name.split("_");
            if (arr.length > 1)
                name = arr[1];
            else
                name = arr[0];
        }
        return name;
    }

    /**
     * Filters come out in the collection's iteration order, one per unit that loads.
     */
    public static List<BasicFilter> createFilters(Collection<MMProcessUnit> processUnits, Context context) {
        List<BasicFilter> filterList = new ArrayList<>();
        for (MMProcessUnit unit : processUnits) {
            if (unit.isDecoration()) {
                // A decoration whose mask is not found adds nothing, and no error is reported.
                MaskModel item = MaskStore.getInstance().getMask(context, unit.getResourceName());
                if (item != null) {
                    StickerAdjustFilter stickerAdjustFilter = new StickerAdjustFilter(context);
                    stickerAdjustFilter.enableSelfRender = true;
                    stickerAdjustFilter.addMaskModel(item);
                    filterList.add(stickerAdjustFilter);
                }
            } else {
                try {
                    Class<?> clazz = Class.forName(unit.getFilterName());
                    // newInstance needs an accessible no-argument constructor. A class that is not
                    // a BasicFilter raises ClassCastException, which none of the catches below
                    // handle.
                    BasicFilter filter = (BasicFilter) clazz.newInstance();
                    Map map = unit.getFilterMap();
                    if (map != null) {
                        Iterator iter = map.keySet().iterator();
                        while (iter.hasNext()) {
                            String key = (String) iter.next();
                            // Each map key is used as a method name. getDeclaredMethod searches
                            // only the class itself, so inherited setters are not found, and the
                            // resulting NoSuchMethodException drops the whole unit.
                            Method setter = clazz.getDeclaredMethod(key, ClassUtil.getUsefulClass(map.get(key)));
                            setter.invoke(filter, map.get(key));
                        }
                    }
                    // The texture path is applied only to lookup and bitmap-blend filters. Any
                    // other filter type ignores it.
                    if (unit.getTexturePath1() != null) {
                        if (filter instanceof ColorLookupFilter) {
                            Bitmap bitmap = getBitmapByPath(unit.getTexturePath1(), context);
                            ((ColorLookupFilter) filter).setLookupBitmap(bitmap);
                        } else if (filter instanceof BitmapBlendFilter) {
                            Bitmap bitmap = getBitmapByPath(unit.getTexturePath1(), context);
                            ((BitmapBlendFilter) filter).setBlendBitmap(bitmap);
                        }
                    }
                    filterList.add(filter);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: if every unit fails, the list holds one NormalFilter instead of being empty.
        if (filterList.size() == 0) {
            NormalFilter normalFilter = new NormalFilter();
            filterList.add(normalFilter);
        }
        return filterList;
    }
}
