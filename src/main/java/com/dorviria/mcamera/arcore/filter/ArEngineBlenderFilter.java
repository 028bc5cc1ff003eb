/*
 * A thin subclass that passes the input count to XEngineBlendFilter and adds no behaviour.
 */
package com.dorviria.mcamera.arcore.filter;

import com.dorviria.mcamera.mask.XEngineBlendFilter;

public class ArEngineBlenderFilter extends XEngineBlendFilter  {
    public ArEngineBlenderFilter(int inputCount) {
        super(inputCount);
    }
}
