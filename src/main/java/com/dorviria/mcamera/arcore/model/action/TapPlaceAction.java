/*
 * Tap-to-place action that adds a Base placement setting to the common Action fields.
 */
package com.dorviria.mcamera.arcore.model.action;

import com.dorviria.mcamera.arcore.model.common.Base;

public class TapPlaceAction extends Action {
    Base base;

    public Base getBase() {
        return base;
    }

    public void setBase(Base base) {
        this.base = base;
    }
}
