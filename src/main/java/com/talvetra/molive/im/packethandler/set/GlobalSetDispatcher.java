/*
 * Buffers incoming global-set packets and routes them in batches on a looper thread named
 * "IMDispatcherThread". matchReceive waits until the handler exists, schedules message 123 100 ms
 * ahead and appends the packet to the shared list under the lock. DispatchHandler drains that list
 * under the same lock, sending each packet through BundleRouter to "IMGlobalSetProcessor". A 123
 * message that finds five or more packets queued defers the drain by posting 234, so bursts are
 * routed together.
 */
package com.talvetra.molive.im.packethandler.set;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.PacketHandler;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.molive.data.message.BundleRouter;
import com.talvetra.molive.im.packethandler.set.entity.GlobalSetEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GlobalSetDispatcher implements PacketHandler {
	private final static MsgComparator msgComparator = new MsgComparator();

	private TaggedLogger log = new TaggedLogger(GlobalSetDispatcher.class.getSimpleName());

	/**
	 * Shared by the caller's thread and the looper thread; every read and write happens while
	 * holding lock.
	 */
	List<IMJPacket> packets = new ArrayList<IMJPacket>(5);

	private AbstractConnection connection = null;

	private Lock lock = new ReentrantLock();
	private Handler handler = null;
	private volatile boolean handlerInited = false;

	public GlobalSetDispatcher(AbstractConnection connection) {
		this.connection = connection;
		Thread subThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				handler = new DispatchHandler(Looper.myLooper());
				handlerInited = true;
				Looper.loop();
			}
		},"IMDispatcherThread");
		subThread.start();
	}

	@Override
	public boolean matchReceive(IMJPacket packet) throws Exception {
		log.debug("matchReceive-->pos 2");
		while (!handlerInited) {
			Thread.sleep(2000);
		}
		lock.lock();
		try {
			// Each packet schedules its own message; a message that finds the list already drained
			// loops over nothing. Example: three packets within 100 ms are all routed by the first
			// 123, and the next two see an empty list.
			handler.sendEmptyMessageDelayed(123, 100);
			log.debug("matchReceive-->pos 3");
			packets.add(packet);
		} finally {
			lock.unlock();
		}
		log.debug("matchReceive-->pos 4");
		return true;
	}

	@Override
	public void registerHandler(String ns, PacketHandler hanlder) {
		
	}

	private final static class MsgComparator implements Comparator<GlobalSetEntity>{

		@Override
		public int compare(GlobalSetEntity lhs, GlobalSetEntity rhs) {
			return 1;
		}
		
	}

	private class DispatchHandler extends Handler {
		public DispatchHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(final Message msg) {
			log.debug("handleMessage-->pos 1");
			// Any other message code is ignored.
			if (msg.what == 123 || msg.what == 234) {
				int sent = 0;
				lock.lock();
				try {
					// With many queued packets, postpone processing and handle them later in one batch
					if (msg.what == 123 && packets.size() >= 5) {
						// Example: seven queued packets post 234 after 1000 ms, twelve after 2000
						// ms; a 234 skips the size check and drains regardless of count.
						if (packets.size() > 10)
							sendEmptyMessageDelayed(234, 2000);
						else
							sendEmptyMessageDelayed(234, 1000);
						log.debug("handleMessage-->pos 2");
						return ;
					}

					for (IMJPacket packet : packets) {
						Bundle inBundle = new Bundle();
						inBundle.putParcelable("packet", packet);
						Bundle retBundle = BundleRouter.route("IMGlobalSetProcessor", inBundle);
						// A null bundle or a false "has_valid_return" empties the whole buffer,
						// including packets not yet routed.
						if (retBundle != null && retBundle.getBoolean("has_valid_return")) {
							log.debug("handleMessage-->pos 3");
							sent++;
						}else{
							packets.clear();
							return;
						}
					}
					packets.clear();
			
				} catch (Exception e) {
					// Packets already routed are removed; the rest stay buffered and are routed
					// on the next drain.
					packets.subList(0, sent).clear();
					EventReporter.getInstance().reportException(new Exception("dispatch message error ",e));
				} finally {
					log.debug("handleMessage-->pos 4");
					lock.unlock();
				}
			}
		}
	}

}
