package com.dorviria.mcamera.arcore.common;

import com.dorviria.mcamera.arcore.entity.ArMotionEvent;
import com.dorviria.mcamera.arcore.filter.ArGroupFilter;

/**
 * Ar控制器，通过ar控制器可以准确的控制ar行为
 *
 */
public interface IArController {
    /**
     * 获取ArFilter
     */
    ArGroupFilter getArGroupFilter();

    /**
     * 获取当前窗口的宽度
     */
    float getRenderWidth();

    /**
     * 获取当前窗口的高度
     */
    float getRenderHeight();

    /**
     * Ar点击事件响应
     */
    void dispatchArTouchEvent(ArMotionEvent event);
}
