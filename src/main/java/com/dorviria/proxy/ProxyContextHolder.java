/*
 * Keeps one static Context for code that needs a Context outside Android components.
 */
package com.dorviria.proxy;

import android.content.Context;

public class ProxyContextHolder {

    static public Context sContext = null;

    public static void init(Context context){
        sContext = context;
    }
}
