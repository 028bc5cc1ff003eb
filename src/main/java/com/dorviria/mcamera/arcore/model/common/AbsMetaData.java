/*
 * Common base that lets metadata be looked up by a string id.
 */
package com.dorviria.mcamera.arcore.model.common;

public abstract class AbsMetaData {
    public abstract  String getId();
}
