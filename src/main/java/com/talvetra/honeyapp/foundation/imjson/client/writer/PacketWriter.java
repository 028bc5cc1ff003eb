/*
 * Sends queued packets over one output stream and runs the connection's adaptive ping/pong
 * heartbeat. Callers enqueue packets, and a single write thread takes them in order. It encodes
 * non-ping bodies with the connection's packet security, frames them with marker bytes and flushes
 * them. Meanwhile a heartbeat thread enqueues pings at an interval it tunes by whether the
 * connection has received anything. start and shutdown share the writer's lock and the running2
 * flag with both threads, and start must run before anything is written.
 */
package com.talvetra.honeyapp.foundation.imjson.client.writer;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.ConnectionConfig;
import com.talvetra.honeyapp.foundation.imjson.client.PacketHandler;
import com.talvetra.honeyapp.foundation.imjson.client.log.IMJLogger;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.honeyapp.foundation.imjson.client.packet.PacketContent;
import com.talvetra.honeyapp.foundation.imjson.client.packet.PingPacket;
import com.talvetra.honeyapp.foundation.imjson.client.packet.PongPacket;
import com.talvetra.honeyapp.foundation.imjson.client.packet.QuitListPacket;
import com.talvetra.honeyapp.statistic.event.EventReporter;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

/**
 * Writes queued packets to the server on a dedicated thread and runs the
 * ping/pong heartbeat of the connection.
 */
public class PacketWriter {

	private IMJLogger logger;
	/**
	 * Unbounded, so enqueue never waits for room. shutdown clears it, and start clears it again
	 * before a new write thread starts taking from it.
	 */
	protected final BlockingQueue<PacketContent> packetQueue;
	protected WriteThreadBase writeThread;
	protected AbstractConnection connection = null;
	
	public PacketWriter(AbstractConnection connection) {
		packetQueue = new LinkedBlockingQueue<PacketContent>();
		writeThread = null;
		output = null;
		running2 = false;
		heartbeatTask = null;
		logger = AbstractConnection.getLoggerFactory().createLogger("PBPacketWriter");
		this.connection = connection;
	}

	/**
	 * Calling start while running first shuts the old thread down, then clears the queue again so
	 * the new thread begins with nothing left over.
	 */
	public synchronized void start(OutputStream outputstream) throws IOException {
		if (running2) {
			shutdown();
		}
		running2 = true;
		packetQueue.clear();
		output = new BufferedOutputStream(outputstream);
		writeThread = createWriteThread();
		writeThread.start();
	}

	protected WriteThreadBase createWriteThread() {
		return new WriteThread("packetWrite");
	}

	/**
	 * Swaps in a new buffered stream without restarting the write thread or closing the previous
	 * stream.
	 */
	public void setOutput(OutputStream outputstream) throws IOException {
		output = new BufferedOutputStream(outputstream);
	}

	public synchronized void stop() {
		shutdown();
	}

	/**
	 * Not synchronized itself; it is reached through start and stop, which hold the writer's lock.
	 */
	protected void shutdown() {
		running2 = false;
		try {
			packetQueue.clear();
			// The marker gives a write thread blocked in take something to return, after which the
			// cleared flags end its loop.
			packetQueue.put(new QuitListPacket());
		} catch (InterruptedException interruptedexception) {
		}
		
		// need write thread to stop
		if (writeThread != null) {
			// Clearing the thread's own flag as well as running2 lets this thread stop even if a
			// later start sets running2 again.
			writeThread.running = false;
			try {
				writeThread.interrupt();
			} catch (Exception e) {
			}
			writeThread = null;
		}
		if(output!=null) {
			try {
				output.close();
			} catch(IOException ioex) {
			}
			output = null;
		}
		if(heartbeatTask!=null) {
			// The heartbeat thread only notices this after its current sleep ends.
			heartbeatTask.active = false;
			heartbeatTask = null;
		}
	}

	public synchronized boolean isRunning() {
		return running2;
	}

	public void enqueue(PacketContent packetcontent) {
		try {
			// The queue is unbounded, so put does not wait; on interrupt the packet is dropped and
			// only logged.
			packetQueue.put(packetcontent);
		} catch (InterruptedException interruptedexception) {
			logger.error(interruptedexception);
		}
	}

	public void wakeHeartbeat() {
		if(heartbeatTask!=null) heartbeatTask.wake();
	}
	
	public synchronized void startHeartbeat() {
		// The previous task is only marked inactive and exits after its current sleep.
		if(heartbeatTask!=null) heartbeatTask.active = false;
		if(connection.getConfig().getKeepAliveInterval()>0) {
			ConnectionConfig config = connection.getConfig();
			// The config values fill timeout, min, max and step in that order; min and max bound
			// the interval in seconds, since run sleeps currentInterval * 1000 ms.
			heartbeatTask = new HeartbeatTask(config.getPipoTimeout(), config.getKeepAliveTimeout(), config.getKeepAliveMax(),
					config.getDefaultKeepAlive());
			connection.addActionHandler("pi", heartbeatTask);
			connection.addActionHandler("po", heartbeatTask);
			// Each call starts a plain new thread rather than using a pool.
			new Thread(heartbeatTask).start();
		}
	}
	
	private final class WriteThread extends WriteThreadBase {
		private IMJLogger log;

		/**
		 * Called only when closing the stream after a write failure itself throws; run then
		 * returns.
		 */
		private final void handleException(Exception exception) {
			running = false;
			if (connection != null) {
				connection.reportError("packetwriter stoped. thread id=" + getId() + ". ", exception);
			}
		}

		WriteThread(String s) {
			super(s);
			log = AbstractConnection.getLoggerFactory().createLogger("PBPacketWriter-" + getId());
		}

		@Override
		public void run() {
			try {
				// running2 stops every write thread of this writer; running stops only this one.
				while (running && running2) {
					Exception exception;
					try {
						PacketContent packetcontent = packetQueue.take();
						byte[] data = null;
						// Pings carry no body: data stays null, nothing is encoded, and only the
						// frame bytes are sent.
						if (!(packetcontent instanceof PingPacket)) {
							String content = packetcontent.getText();
							data = packetcontent.getBytes();
							synchronized (PacketWriter.this) {
								// Checked under the writer's lock, so a shutdown that ran while
								// this thread waited in take stops it before the packet is logged,
								// encoded or written.
								if (!PacketWriter.this.running2 || !running || packetcontent instanceof QuitListPacket) {
									break;
								}
								log.info("-->: " + content);
								if (PacketWriter.this.connection.getPacketSecurity() != null) {
									data = PacketWriter.this.connection.getPacketSecurity().encode(data);
								}
							}
						} else {
							log.info("-->: ");
						}

						// frame: 1, header, 2, body, 3, 4
						output.write(DATA_START);
						// The version-1 header bytes go between the two markers and are skipped
						// when null or empty.
						byte[] HEAD = packetcontent.getBytesForVersion(1);
						if(HEAD!=null && HEAD.length>0) {
							output.write(HEAD);
						}
						output.write(HEADER_START);
						if (data != null) {
							output.write(data);
						}
						output.write(3);
						output.write(4);
						output.flush();
						// Counts the body plus the four marker bytes but not the header; for
						// example, a 20-byte encoded body adds 24 and a ping adds 4.
						if (data != null) {
							if (PacketWriter.this.connection != null && PacketWriter.this.connection.getTrafficCounter() != null)
								PacketWriter.this.connection.getTrafficCounter().addSendBytes(data.length + 4);
						} else {
							if (PacketWriter.this.connection != null && PacketWriter.this.connection.getTrafficCounter() != null)
								PacketWriter.this.connection.getTrafficCounter().addSendBytes(4);
						}
						continue;
					} catch (Exception exception1) {
						exception = exception1;
					}
					// A failed take, encode or write stops this thread: it clears its flag, closes
					// the stream and reports the error, and the loop test then ends the thread.
					try {
						running = false;
						output.close();
						if (connection != null) {
							connection.reportError("packetwriter stoped. thread id=" + getId() + ". ", exception);
						}
					} catch (Exception e) {
						handleException(e);
						return;
					}
				}
			} finally {
				// Runs on every exit, so leftover packets are never written by a later thread.
				// A replaced thread leaves the queue to the thread that took its place.
				synchronized (PacketWriter.this) {
					if (writeThread == this) {
						packetQueue.clear();
					}
				}
			}
		}
	}

	public abstract static class WriteThreadBase extends Thread {
		WriteThreadBase(String name) {
			super(name);
		}

		boolean running = true;
	}

	/**
	 * Marker bytes: DATA_START opens the frame before the header, and HEADER_START follows the
	 * header and comes before the body.
	 */
	private static final int HEADER_START = 2;
	private static final int DATA_START = 1;
	protected OutputStream output;
	/**
	 * Writer-wide run flag, set by start and cleared by shutdown; both the write thread and the
	 * heartbeat thread poll it.
	 */
	protected boolean running2;
	private HeartbeatTask heartbeatTask;

	/**
	 * Sends pings at an adaptive interval: survey mode raises the interval step
	 * by step, steady mode keeps the last interval that got an answer.
	 */
	protected class HeartbeatTask implements PacketHandler, Runnable {
		
		int currentInterval = 0;
		int timeout;
		int minInterval;
		int maxInterval;
		int step;
		
		PacketContent pingPacket = new PingPacket();
		PacketContent pongPacket = new PongPacket();
		long bytesSent = 0;
		long pingBytes = 0;

		private boolean active = true;
		private int mode;
		private static final int MODE_SURVEY = 1;
		private static final int MODE_STEADY = 2;
		private int failCount = 0;
		private int steadyCount = 0;
		private long successCount = 0;
		private boolean maxReported = false;

		private long lastPingTime = -1;
		
		public HeartbeatTask(int timeout, int min, int max, int step) {
			this.currentInterval = min;
			this.timeout = timeout;
			this.minInterval = min;
			this.maxInterval = max;
			this.step = step;
			// Estimated cost of one ping or pong: the pong text length plus four frame bytes,
			// added to bytesSent once per packet.
			this.pingBytes = pongPacket.getText().getBytes().length + 4;
			// A zero shared interval means no interval is known to get an answer, so the task
			// surveys upward from min; a non-zero value left by an earlier task starts it in
			// steady mode.
			if( successHeartInterval == 0 ){
				successHeartInterval = min;
				this.mode = MODE_SURVEY;
			} else {
				this.mode = MODE_STEADY;
			}
			// Resetting the receive time keeps silence from before this task from counting as a
			// timeout at the first check.
			connection.setLastReceiveTime(System.currentTimeMillis());
		}

		public void wake(){
			TaggedLogger.getDefault().info("mira Wake send heartbeat");
			PacketWriter.this.enqueue(pingPacket);
		}

		@Override
		public void run() {
			// The first ping goes out at once, before the first sleep.
			PacketWriter.this.enqueue(pingPacket);
			while (active && isRunning()) {
				try {
					Thread.sleep(this.currentInterval * 1000);
				} catch (InterruptedException _ex) {
					// An interrupt only cuts the sleep short and is reported; the loop carries on.
					EventReporter.getInstance().reportException(_ex);
				}
				// lastPingTime starts at -1, so the first pass checks the sync guard, and later
				// passes check it at most every 120 seconds.
				if(System.currentTimeMillis() - lastPingTime > 120000){
					if(connection != null && connection.getSyncGuard() != null){
						connection.getSyncGuard().check();
					}
					lastPingTime = System.currentTimeMillis();
				}
				if (!active) {
					break;
				}
				// Failure means nothing arrived for a whole current interval; a zero receive time
				// never counts as failure.
				if (connection.getLastReceiveTime() != 0 && System.currentTimeMillis() - connection.getLastReceiveTime() >= this.currentInterval * 1000) {
					successCount = 0;
					steadyCount = 0;
					// One silent interval is treated as failure here. In steady mode the shared
					// interval is cleared so the next heartbeat task surveys again, the timeout is
					// reported, and continue skips this round's ping.
					if (++failCount >= 1) {
						if (mode == MODE_STEADY) {
							successHeartInterval = 0;
							TaggedLogger.getDefault().info("mira steady failed, current interval:" + currentInterval + " successHeart:" + successHeartInterval);
						} else {
							TaggedLogger.getDefault().info("mira survey failed, current interval:" + currentInterval + " successHeart:" + successHeartInterval);
						}
						connection.reportError("pi po timeout", new TimeoutException("pi po timeout"));
						continue;
					} else {
						TaggedLogger.getDefault().info("mira Failed." + (mode==MODE_STEADY ? "Mode:Steady" : "Mode:SURVEY") + " current interval:" + currentInterval + " successHeart:" + successHeartInterval);
						if( mode == MODE_STEADY ) {
							successHeartInterval = successHeartInterval - this.step;
							if( successHeartInterval < this.minInterval ){
								successHeartInterval = this.minInterval;
							}
							this.currentInterval = successHeartInterval;
						}
					}
					PacketWriter.this.enqueue(pingPacket);
					bytesSent += pingBytes;
				} else {
					failCount = 0;
					// At the minimum, the fourth success in a row moves on: steady mode jumps back
					// to the known good interval, and survey mode goes up one step.
					if( this.currentInterval == this.minInterval ){
						if( ++steadyCount > 3 ){
							if( mode == MODE_STEADY ){
								if( successHeartInterval > 0 ) this.currentInterval = successHeartInterval;
							} else {
								this.currentInterval += this.step;
							}
						}
					} else if (mode == MODE_SURVEY) {
						// Above the minimum, each survey success records the interval and tries
						// one step longer, capped at max. For example, with min 30, step 10 and
						// max 60, four answers at 30 lead to 40, then 50, then 60; success at 60
						// sets both values to 60 and switches to steady.
						successHeartInterval = this.currentInterval;
						this.currentInterval += this.step;
						if( this.currentInterval >= this.maxInterval )
							this.currentInterval = this.maxInterval;
						if( successHeartInterval == this.maxInterval && this.currentInterval == this.maxInterval ){
							mode = MODE_STEADY;
						}
					}

					// In steady mode, more than five successes at the known interval trigger one
					// upload; if that interval is below max, survey resumes to probe longer ones.
					if ( this.currentInterval == successHeartInterval && mode == MODE_STEADY ){
						successCount ++;
						if( successCount > 5 ){
							if( !maxReported ){
								if(connection!=null && connection.getUploader() != null){
									connection.getUploader().uploadSuccessHeart(successHeartInterval);
								}
								maxReported = true;
							}
							if( successHeartInterval < this.maxInterval ) {
								mode = MODE_SURVEY;
								successCount = 0;
								maxReported = false;
							} else {
								TaggedLogger.getDefault().info("mira steady has reach the max interval");
							}
						}
						else {
							TaggedLogger.getDefault().info("mira steady ready to upgrade. CurSuccess" + successHeartInterval + " successCount:" + successCount);
						}
					}
					TaggedLogger.getDefault().info("mira pipo good, mode:" + (mode==MODE_STEADY ? "steady." : "survey.") + " interval:" + currentInterval + " successHeart:" + successHeartInterval);
					PacketWriter.this.enqueue(pingPacket);
					bytesSent += pingBytes;
				}
			}
			// Heartbeat bytes are added to the traffic counter once, when the loop ends.
			if (bytesSent > 0 && connection != null && connection.getTrafficCounter() != null)
				connection.getTrafficCounter().addHeartbeatBytes(bytesSent);
		}

		@Override
		public void registerHandler(String commandId, PacketHandler handler) {}

		@Override
		public boolean matchReceive(IMJPacket pomelopacket) throws JSONException, Exception {
			String action = pomelopacket.getAction();
			if ("pi".equals(action)) {
				PacketWriter.this.enqueue(pongPacket);
			} else if ("po".equals(action)) {
			}
			bytesSent += pingBytes;
			return true;
		}
	}
	
	/**
	 * Shared by every PacketWriter and kept across restarts: the last heartbeat interval in
	 * seconds that got an answer, or zero when none is known.
	 */
	private static int successHeartInterval = 0;

}
