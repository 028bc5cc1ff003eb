/*
 * Common parent that lets brush and model metadata be identified by a string id.
 */
package com.talvetra.honeyapp.arcore.model.common;

public abstract class AbsMetaData {
    public abstract String getId();
}
