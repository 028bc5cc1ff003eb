/*
 * Basic image filter whose AR tracking callback has an empty body, so tracking updates are
 * ignored.
 */
package com.talvetra.honeyapp.arcore.filter;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.talvetra.honeyapp.arcore.callback.ArEventListener;

public class ArSessionFilter extends project.android.imageprocessing.filter.BasicFilter implements ArEventListener {

    @Override
    public void onTrackingUpdate(Session session, Frame frame) {

    }
}
