package com.talvetra.molive.sdkbridge;

import com.talvetra.framework.utils.Logger2;

/**
 * bridge基类
 */

public class BaseBridge {
    protected Logger2 log = new Logger2(BaseBridge.class.getSimpleName());
    
    public void start(){
    
    }
}
