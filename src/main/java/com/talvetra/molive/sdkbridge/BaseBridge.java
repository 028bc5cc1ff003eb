/*
 * Base class for SDK bridges, giving each one a logger and an empty start hook.
 */
package com.talvetra.molive.sdkbridge;

import com.talvetra.framework.utils.TaggedLogger;

/**
 * bridge基类
 */

public class BaseBridge {
    protected TaggedLogger log = new TaggedLogger(BaseBridge.class.getSimpleName());
    
    public void start(){
    
    }
}
