/*
 * Copies routing values from a parameter map into a Bundle of extras under fixed key names.
 * oldfrom, sourcedata and websource are copied only when non-empty. afrom is always written: it
 * takes the map's from value, or else the calling activity's class name when the context is a
 * BaseHoneyActivity, or else an empty string.
 */
package com.talvetra.honeyapp.gotodispatch;

import android.content.Context;
import android.os.Bundle;

import com.talvetra.framework.view.BaseHoneyActivity;
import com.talvetra.honeyapp.foundation.util.StringUtils;

import java.util.Map;

/**
 * 路由的参数获取和设置工具类
 */
public class RouteParams extends GotoParamKeys {

    public static void putRouteExtras(Context context, Map<String, String> param, Bundle extras) {
        if (!StringUtils.isEmpty((CharSequence) param.get("oldfrom"))) {
            extras.putString("afromname", param.get("oldfrom"));
        }
        // 源数据
        if (!StringUtils.isEmpty((CharSequence) param.get("sourcedata"))) {
            extras.putString("KEY_SOURCE_DATA", param.get("sourcedata"));
        }
        // 来源渠道
        String fromName = "";
        if (isHoneyActivity(context)) {
            fromName = context.getClass().getName();
        }
        // With no from entry and a BaseHoneyActivity subclass as context, afrom becomes that
        // subclass's fully qualified class name.
        extras.putString("afrom", StringUtils.isEmpty((CharSequence) param.get("from")) ? fromName : param.get("from"));

        if (!StringUtils.isEmpty((CharSequence) param.get("websource"))) {
            extras.putString("KEY_WEB_SOURCE", param.get("websource"));
        }
    }

    private static boolean isHoneyActivity(Context context) {
        return context instanceof BaseHoneyActivity;
    }
}
