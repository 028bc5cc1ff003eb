package com.talvetra.moment.mediautils.model;

import com.dorviria.hanimedia.effect.Effect;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * A timeline effect: it describes a filter and creates it when the timeline is rendered. Its class
 * name travels with it in JSON so EffectDeserializer can create the right subclass again.
 */
public abstract class EffectFilter extends Effect<BasicFilter> {
    protected String className;

    public EffectFilter() {
        className = getClass().getName();
    }

    public String getClassName() {
        return className;
    }

    @Override
    public String getTypeName() {
        return getClass().getName();
    }
}
