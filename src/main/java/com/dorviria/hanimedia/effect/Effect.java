/*
 * Base for time-ranged effects, parameterized by the BasicFilter subclass that createFilter
 * builds. Each instance records its typeName at construction and carries a string-keyed map of
 * Serializable extras. The static helpers rebuild a concrete subclass from JSON given a class name
 * and return null on any failure.
 */
package com.dorviria.hanimedia.effect;

import android.content.Context;

import com.core.glcore.util.GsonUtils;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import project.android.imageprocessing.filter.BasicFilter;

/**
 *效果的基类，负责创建对应的滤镜（这个滤镜用作展示和渲染）,然后反序列化的时候，可以通过反射找到类名，进行实例化
 */
public abstract class Effect<T extends BasicFilter> implements Serializable {
    private String filterType;
    private String typeName;
    private String resource;//效果对应的资源addr
    protected long startTime;//效果起始时间
    protected long endTime;
    private Map<String, Serializable> params;

    public Effect() {
        params = new HashMap<>();
        // getTypeName runs before subclass field initializers, so it must return a constant rather
        // than read subclass state.
        typeName = getTypeName();
    }

    public abstract T createFilter(Context mContext);


    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }


    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }


    public abstract String getTypeName();

    /**
     * 设置额外的参数，用来创建和渲染滤镜,为了满足实例化特效的时候，根据反射找到对应的类，实例化添加这个属性
     */
    public void putParam(String key, Serializable value) {

        params.put(key, value);
    }


    public Map<String, Serializable> getParams() {

        // Returns the map itself, so changes made through it change this effect's params.
        return params;
    }

    public static <T> T fromJson(Class<T> classOfT, JsonElement jsonElement) {
        Object result = null;
        try {
            result = GsonUtils.getInstance().fromJson(
                    jsonElement, classOfT);
        } catch (Exception ex) {
        }
        return (T) result;
    }


    public static Effect createEffect(String type, JsonElement jsonElement) {
        Effect result = null;
        try {

            // type must be a fully qualified, loadable class name. An unknown class, a class that
            // is not an Effect, or a Gson error all return null.
            Class<?> effectClass = Class.forName(type);
            result = (Effect) fromJson(effectClass, jsonElement);
        } catch (Exception ex) {

        }
        return result;
    }


}
