/*
 * Callback through which a listener receives an ARCore Session together with a Frame on tracking
 * updates.
 */
package com.talvetra.honeyapp.arcore.callback;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;

public interface ArEventListener {
    /**
     * 打开这个接口便可以获得Ar真实信息源，可以自行判断是否丢失跟踪
     * @param frame
     */
    void onTrackingUpdate(Session session, Frame frame);
}
