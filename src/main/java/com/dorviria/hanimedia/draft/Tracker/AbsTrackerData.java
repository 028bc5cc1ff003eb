/*
 * Base for payloads stored on tracker items. Each instance records its own class name, so JSON can
 * be turned back into the right subclass through Class.forName and Gson. Any failure yields null.
 */
package com.dorviria.hanimedia.draft.Tracker;

import com.core.glcore.util.GsonUtils;
import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * 自定义轨道说明
 */
public abstract class AbsTrackerData implements Serializable {


    /**
     * 这个实现类主要是为了适配json序列化和反序列化
     */
    private String className;

    public AbsTrackerData() {
        // This runs before subclass field initializers, so getTrackerClassName must return a
        // constant rather than read subclass fields.
        className = getTrackerClassName();
    }

    /**
     * 用来反序列化时候反射找到对应的类
     */
    protected abstract String getTrackerClassName();

    /**
     * 用来获取轨道类别的
     */
    public abstract String getTrackerType();


    public static AbsTrackerData createInstance(String classname, JsonElement jsonElement) {
        AbsTrackerData trackerData = null;
        try {

            // The name must be a fully qualified, loadable class. An unknown class, a non-subclass
            // or a Gson error is swallowed, leaving null.
            Class<?> effectClass = Class.forName(classname);
            trackerData = (AbsTrackerData) createInstance(effectClass, jsonElement);
        } catch (Exception ex) {

        }
        return trackerData;
    }

    public static <T> T createInstance(Class<T> classOfT, JsonElement jsonElement) {
        Object result = null;
        try {
            result = GsonUtils.getInstance().fromJson(jsonElement, classOfT);
        } catch (Exception ex) {
        }
        return (T) result;
    }
}
