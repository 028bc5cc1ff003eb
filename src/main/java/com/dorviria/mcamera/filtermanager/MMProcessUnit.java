package com.dorviria.mcamera.filtermanager;

import java.util.Map;

/**
 * One step of a preset filter chain: the filter class to create and the setter values to apply,
 * or a decoration (a sticker resource) instead of a filter.
 */
public class MMProcessUnit {
    private String filterName;
    private Map<String, Object> filterMap;
    private String texturePath1;
    private boolean decoration;
    private String resourceName;

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    /** Setter name to value, applied to the created filter by reflection. */
    public Map<String, Object> getFilterMap() {
        return filterMap;
    }

    public void setFilterMap(Map<String, Object> filterMap) {
        this.filterMap = filterMap;
    }

    public String getTexturePath1() {
        return texturePath1;
    }

    public void setTexturePath1(String texturePath1) {
        this.texturePath1 = texturePath1;
    }

    public boolean isDecoration() {
        return decoration;
    }

    public void setDecoration(boolean decoration) {
        this.decoration = decoration;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }
}
