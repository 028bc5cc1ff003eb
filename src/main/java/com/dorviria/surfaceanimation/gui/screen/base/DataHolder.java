package com.dorviria.surfaceanimation.gui.screen.base;

/**
 * 动画数据载体,用于对每次更新过程中的数据进行包装
 * 这里采用泛型,对数据进行封装
 */
public class DataHolder<E> {
    /**
     * Stays null until a screen first stores its state; screens treat null as a signal to create
     * that state.
     */
    private E entity = null;

    /**
     * @return 获取渲染实体
     */
    public E getEntity() {
        return entity;
    }

    /**
     * 设置实体
     *
     * @param entity 设置实体内容
     */
    public void setEntity(E entity) {
        this.entity = entity;
    }
}
