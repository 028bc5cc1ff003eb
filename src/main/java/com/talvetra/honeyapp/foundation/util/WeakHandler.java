/*
 * Wraps an Android Handler so that delivered messages reach a MessageHost through a weak
 * reference, and drops them once the host is gone or inactive. The host is either this object,
 * whose isActive and onMessage subclasses can override, or one passed in. Every send, obtain and
 * remove method delegates to the single inner handler.
 */
package com.talvetra.honeyapp.foundation.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler implements MessageHost {

    /**
     * It is static, so it holds no hidden reference to the outer object; the message queue keeps
     * this handler alive through each message's target while reaching the host only weakly.
     */
    private static class HostHandler extends Handler {
        private final WeakReference<MessageHost> hostRef;

        public HostHandler(MessageHost host) {
            hostRef = new WeakReference<MessageHost>(host);
        }

        public HostHandler(Looper looper, MessageHost host) {
            super(looper);
            hostRef = new WeakReference<MessageHost>(host);
        }

        @Override
        public void handleMessage(Message msg) {

            // Drop incoming message if it's host is not active

            MessageHost host = hostRef == null ? null : hostRef.get();
            // A message is dropped silently when the host has been collected or reports inactive.
            if (host != null && host.isActive()) {
                host.onMessage(msg);
            }
        }
    }

    private final MessageHost host;

    /**
     * The internal Handler.
     */
    private final HostHandler handler;

    /**
     * The constructors without a Looper create the Handler on the calling thread's Looper, and
     * Android throws if that thread has none.
     */
    public WeakHandler() {
        this.host = this;
        this.handler = new HostHandler(host);
    }

    /**
     * This object keeps a strong reference to the given host, so only queued messages, through the
     * inner handler, leave it collectible.
     */
    public WeakHandler(MessageHost host) {
        this.host = host;
        this.handler = new HostHandler(this.host);
    }

    public WeakHandler(Looper looper) {
        this.host = this;
        this.handler = new HostHandler(looper, host);
    }

    public WeakHandler(Looper looper, MessageHost host) {
        this.host = host;
        this.handler = new HostHandler(looper, this.host);
    }

    public final Handler getHandler() {
        return handler;
    }

    private final MessageHost getHost() {
        return host;
    }

    public final void removeMessages(int what) {
        getHandler().removeMessages(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return getHandler().sendEmptyMessageDelayed(what, delayMillis);
    }


    public final boolean sendMessageDelayedWithHost(int what, long delayMillis) {
        // The host becomes the message's obj, which holds it strongly until the message is handled
        // or removed.
        Message msg = Message.obtain(getHandler(), what, getHost());
        return getHandler().sendMessageDelayed(msg, delayMillis);
    }

    public final Message obtainMessage(int what, int arg1, int arg2) {
        return getHandler().obtainMessage(what, arg1, arg2);
    }

    public final boolean sendMessage(Message msg) {
        return getHandler().sendMessage(msg);
    }

    public final boolean sendMessageAtFrontOfQueue(Message msg) {
        return getHandler().sendMessageAtFrontOfQueue(msg);
    }

    public final boolean sendEmptyMessage(int what) {
        return getHandler().sendEmptyMessage(what);
    }

    /**
     * Removes both posted runnables and messages carrying this token; Android treats a null token
     * as removing everything queued on this handler.
     */
    public final void removeCallbacks(Object token) {
        getHandler().removeCallbacksAndMessages(token);
    }

    public final boolean hasMessages(int what) {
        return getHandler().hasMessages(what);
    }

    public final Message obtainMessage() {
        return getHandler().obtainMessage();
    }

    public final Message obtainMessage(int what) {
        return getHandler().obtainMessage(what);
    }

    public final Message obtainMessage(int what, Object obj) {
        return getHandler().obtainMessage(what, obj);
    }

    public final Message obtainMessage(int what, int arg1, int arg2, Object obj) {
        return getHandler().obtainMessage(what, arg1, arg2, obj);
    }

    public final Looper getLooper() {
        return getHandler().getLooper();
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return getHandler().sendMessageDelayed(msg, delayMillis);
    }

    /**
     * By default the handler is always active and ignores messages; subclasses override these
     * methods to receive them.
     */
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void onMessage(Message msg) {
    }
}
