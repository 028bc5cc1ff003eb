/*
 * Receives events, each tagged with a resource name, a time in milliseconds and an integer type,
 * then a completion signal.
 */
package com.talvetra.honeyapp.media.filter;

public interface EventCallback {

    void onEvent(String resourceName, long timeMs, int eventType);

    void onComplete();
}
