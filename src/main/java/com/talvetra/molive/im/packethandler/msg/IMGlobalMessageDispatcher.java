/*
 * Queues incoming IM packets of type 1 or 6 and hands them in batches to the processor reached
 * through BundleRouter under the name IMGlobalMessageProcessor. The constructor starts a looper
 * thread whose DispatchHandler does all delivery. matchReceive runs on the caller's thread: it
 * waits for that handler to exist, appends the packet and posts message 123 with a 100 ms delay.
 * The packets list is shared between both threads and is only touched while holding lock. Message
 * 123 drains the queue only while fewer than five packets wait; with more it reschedules as
 * message 234, which drains whatever is queued.
 */
package com.talvetra.molive.im.packethandler.msg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.foundation.imjson.client.PacketHandler;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.molive.data.message.BundleRouter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class IMGlobalMessageDispatcher implements PacketHandler {
    private static final MsgComparator msgComparator = new MsgComparator();
    private TaggedLogger log = new TaggedLogger(IMGlobalMessageDispatcher.class.getSimpleName());
    /**
     * Pending packets in arrival order, read and changed only while holding lock.
     */
    List<IMJPacket> packets = new ArrayList(5);

    public void registerHandler(String cmd, PacketHandler handler) {
    }

    private Lock lock = new ReentrantLock();
    private Handler handler = null;
    /**
     * Set only after handler is assigned; because it is volatile, a thread that reads true also
     * sees the assigned handler.
     */
    private volatile boolean handlerInited = false;


    public IMGlobalMessageDispatcher() {
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                handler = new DispatchHandler(Looper.myLooper());
                handlerInited = true;
                Looper.loop();
            }
        }, "IMDispatcherThread").start();
    }


    private class DispatchHandler extends Handler {
        public DispatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            log.debug("handleMessage-->pos 1");
            // Any other what value is ignored.
            if (msg.what == 123 || msg.what == 234) {
                int sent = 0;
                lock.lock();
                try {
                    // Batching rule: a 123 that finds 5 to 10 queued packets defers to a 234 one
                    // second later, and more than 10 defers two seconds; for example, 12 queued
                    // packets give a 2000 ms wait. The return still runs finally, so the lock is
                    // released.
                    if (msg.what == 123 && packets.size() >= 5) {
                        if (packets.size() > 10) {
                            sendEmptyMessageDelayed(234, 2000);
                        } else {
                            sendEmptyMessageDelayed(234, 1000);
                        }
                        log.debug("handleMessage-->pos 2");
                        return;
                    }
                    // Each packet goes through BundleRouter while the lock is held, so
                    // matchReceive calls on other threads wait until the whole batch is done.
                    for (final IMJPacket packet : packets) {
                        Bundle inBundle = new Bundle();
                        inBundle.putParcelable("packet", packet);
                        Bundle retBundle = BundleRouter.call("IMGlobalMessageProcessor", inBundle);
                        // A null bundle, or has_valid_return not true, drops the failing packet
                        // and every packet queued after it.
                        if (retBundle != null && retBundle.getBoolean("has_valid_return", false)) {
                            log.debug("handleMessage-->pos 3");
                            sent++;
                        } else {
                            //跳出循环，不再处理
                            packets.clear();
                            return;
                        }
                    }
                    packets.clear();
                } catch (Exception ex) {
                    // Packets already delivered are removed; the rest stay queued and go out with
                    // the next 123 or 234.
                    packets.subList(0, sent).clear();
                    EventReporter.getInstance().reportException(new Exception("dispatch message error ", ex));
                } finally {
                    log.debug("handleMessage-->pos 4");
                    lock.unlock();
                }
            }
        }

    }

    private boolean isCommerceGroupMessage(IMGlobalMessage message) {
        return message.remoteType == 2;
    }

    @Override
    public boolean matchReceive(IMJPacket packet) throws Exception {
        log.debug("matchReceive-->pos 1");
        boolean matched = false;
        switch (packet.getIntField("type")) {

            case 1:
            case 6:
                log.debug("matchReceive-->pos 2");
                matched = true;
                // This blocks the calling thread, in steps of 2000 ms, while the dispatcher thread
                // is still preparing its looper.
                while (!handlerInited) {
                    Thread.sleep(2000);
                }
                lock.lock();
                try {
                    // Posting before adding still works because the handler takes the same lock,
                    // so the packet is in the list by the time it runs. Each packet posts its own
                    // 123, so later ones may find an empty list and do nothing.
                    handler.sendEmptyMessageDelayed(123, 100);

                    log.debug("matchReceive-->pos 3");
                    packets.add(packet);
                } finally {
                    lock.unlock();
                }
                log.debug("matchReceive-->pos 4");
                break;
            default:
                matched = false;
        }
        return matched;
    }

    /**
     * Puts the earlier timestamp first; when lhs is not before rhs the result is 1.
     */
    private static final class MsgComparator implements Comparator<IMGlobalMessage> {
        @Override
        public int compare(IMGlobalMessage lhs, IMGlobalMessage rhs) {
            if (lhs.timestamp.before(rhs.timestamp)) {
                return -1;
            } else {
                return 1;
            }
        }
    }

}
