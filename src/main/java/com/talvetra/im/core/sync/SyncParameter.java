/*
 * Carries a path, file and value type; TIMEOUT_MS is a shared constant of 15000.
 */
package com.talvetra.im.core.sync;

import java.io.File;
import java.lang.reflect.Type;

public class SyncParameter {
    private String path = null;
    private File file = null;
    //单位ms
    public final static int TIMEOUT_MS = 15000;
    Type valueType = null;

    public SyncParameter(String path) throws Exception {
    }

    /**
     * SyncParameterManager compares this with a requested path to decide whether to reuse its
     * cached instance.
     */
    public String getPath() {
        return this.path;
    }
}
