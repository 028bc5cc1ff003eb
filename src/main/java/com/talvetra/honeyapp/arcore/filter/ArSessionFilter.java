package com.talvetra.honeyapp.arcore.filter;

import com.google.ar.core.t;
import com.talvetra.honeyapp.arcore.callback.ArEventListener;

/**
 * Pass-through filter that ignores tracking updates.
 */
public class ArSessionFilter extends project.android.imageprocessing.filter.BasicFilter implements ArEventListener {

    @Override
    public void onTrackingUpdate(t session, com.google.ar.core.g frame) {

    }
}
