/*
 * Static entry points for running a goto action. Each launch overload fills a GotoRequest builder
 * with the arguments it takes and leaves the rest at their defaults (null, toast false). It
 * returns whatever GotoDispatcher.dispatch returns. The class holds no state.
 */
package com.talvetra.honeyapp.gotohandler;

import android.content.Context;

import com.talvetra.honeyapp.callback.GotoCallback;
import com.talvetra.honeyapp.gotodispatch.GotoDispatcher;

import java.util.Map;

public class GotoLauncher {

    /**
     * Blocks instantiation outside the class, leaving only the static overloads.
     */
    private GotoLauncher() {

    }

    /**
     * Minimal form: without a callback, Post responses and alert follow-ups report nothing back to
     * the caller.
     */
    public static boolean launch(String action, Context context) {
        return GotoDispatcher.dispatch(new GotoRequest.Builder()
                .setAction(action)
                .setContext(context)
                .build());

    }

    /**
     * param is merged into the body of any POST this action sends, overriding same-named keys
     * taken from the URL query.
     */
    public static boolean launch(String action, Context context, Map<String, String> param) {

        return GotoDispatcher.dispatch(new GotoRequest.Builder()
                .setAction(action)
                .setContext(context)
                .setParams(param)
                .build());
    }

    /**
     * from is written into the goto map only on the path that ends in a screen launch.
     */
    public static boolean launch(String action, Context context, GotoCallback callback, String from) {

        return GotoDispatcher.dispatch(
                new GotoRequest
                        .Builder()
                        .setAction(action)
                        .setContext(context)
                        .setCallback(callback)
                        .setFrom(from)
                        .build());
    }

    public static boolean launch(String action, Context context, GotoCallback callback) {

        return GotoDispatcher.dispatch(new GotoRequest
                .Builder()
                .setAction(action)
                .setContext(context)
                .setCallback(callback)
                .build());
    }

    /**
     * Supplies origin data without a callback; toast stays false.
     */
    public static boolean launch(String action, Context context, String from, String oldFromData, String sourceData) {
        return GotoDispatcher.dispatch(new GotoRequest
                .Builder()
                .setAction(action)
                .setContext(context)
                .setFrom(from)
                .setOldFrom(oldFromData)
                .setSourceData(sourceData)
                .build());
    }

    /**
     * Same as the five-argument form, but also passes the toast flag on to the Post and Alert
     * handlers.
     */
    public static boolean launch(String action, Context context, String from, String oldFromData, String sourceData, boolean toast) {
        return GotoDispatcher.dispatch(new GotoRequest
                .Builder()
                .setAction(action)
                .setContext(context)
                .setFrom(from)
                .setOldFrom(oldFromData)
                .setSourceData(sourceData)
                .setToast(toast)
                .build());
    }

    public static boolean launch(String action, Context context, GotoCallback callback, String from, String oldFromData, String sourceData) {
        return GotoDispatcher.dispatch(new GotoRequest
                .Builder()
                .setAction(action)
                .setContext(context)
                .setCallback(callback)
                .setFrom(from)
                .setOldFrom(oldFromData)
                .setSourceData(sourceData)
                .build());
    }

    /**
     * Full form; every other overload passes a subset of these arguments. GotoAlert calls it so
     * that follow-up actions keep the callback and toast flag.
     */
    public static boolean launch(String action, Context context, GotoCallback callback, String from, String oldFromData, String sourceData, boolean toast, Map<String, String> otherParams) {

        return GotoDispatcher.dispatch(new GotoRequest
                .Builder()
                .setAction(action)
                .setContext(context)
                .setCallback(callback)
                .setFrom(from)
                .setOldFrom(oldFromData)
                .setSourceData(sourceData)
                .setToast(toast)
                .setParams(otherParams)
                .build());
    }


}
