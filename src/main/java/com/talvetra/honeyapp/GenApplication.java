/*
 * Application entry class for Tinker; it passes the delegate and loader class names as strings, so
 * startup runs through the named delegate.
 */
package com.talvetra.honeyapp;

import com.tencent.tinker.loader.app.TinkerApplication;

public class GenApplication extends TinkerApplication {

    public GenApplication() {
        super( 7, "com.talvetra.honeyapp.hotfix.ApplicationDelegator","com.tencent.tinker.loader.TinkerLoader", false );
    }
}
