/*
 * Runs message synchronization on its own thread against a connection. It first reports stored
 * list versions, then repeatedly sends "msg-syn" and blocks until a "msg-ack" or a timeout. After
 * that it sleeps until a "msg-psh" arrives and starts another round. handlePacket runs on the
 * receiving side and changes shared flags under one lock, signalling ackCondition for acks and
 * timeouts and pushCondition for pushes. A Timer task, restarted by each versioned packet, counts
 * timeouts. destroy ends both waits, shuts the timer down and saves the properties.
 */
package com.talvetra.honeyapp.foundation.imjson.client.sync;

import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.errors.ClientErrorException;
import com.talvetra.honeyapp.foundation.imjson.client.log.Logger2;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.honeyapp.foundation.imjson.client.packet.PacketContent;
import com.talvetra.honeyapp.foundation.imjson.client.protocol.IdGenerator;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class Synchronizer implements Runnable{
	private boolean pushReceived = false;
	private final Lock lock = new ReentrantLock();
	private final Condition ackCondition = lock.newCondition();// 同步消息ACK的通知
	private final Condition pushCondition = lock.newCondition();
	
	private SyncProperties syncProperties = null;
	private NetworkMonitor networkMonitor = null;
	private AbstractConnection connection = null;
	private Logger2 logger = AbstractConnection.getLoggerFactory().createLogger("Synchronizer-"+IdGenerator.randomString(5).toLowerCase());
	private TimerTask timeoutTask = null;
	private Timer timer = new Timer(Synchronizer.class.getSimpleName());
	/**
	 * True while a msg-syn is outstanding; cleared by an ack, an early timeout or destroy.
	 */
	private boolean awaitingAck = false;
	/**
	 * Taken from the ack's "remain" field or set by a timeout; when true, synchronize loops again.
	 */
	private boolean hasRemaining = false;
	private boolean destroyed = false;    
	/**
	 * Cleared when run exits, whether normally or by exception.
	 */
	private boolean running = true;
	
	/**
	 * Timer firings since the last ack; at 4, synchronize throws.
	 */
	private int timeoutCount = 0;
	
	public Synchronizer(AbstractConnection connection, SyncProperties syncParameter) {
		this.connection = connection;
		syncProperties = syncParameter;
	}
	@Override
	public void run() {
		logger.debug((Object) "Synchronizer launched");
		try {
			// waitForPush returns only after destroy, so run normally ends there.
			sendListVersions();
			synchronize();
			waitForPush();
		}catch(Exception e) {
			connection.reportError("Synchronizer error", e);
		}finally {
			running = false;
		}
	}

	/**
	 * 请求最新的lvs
	 * @throws Exception
	 */
	protected void sendListVersions() throws Exception {
		logger.debug((Object) "sendListVersion");
		JSONObject listVersions = syncProperties.getListVersions();
		
		// With nothing stored there is nothing to report, and no packet is sent.
		if(listVersions==null || listVersions.length()<=0) {
			return ;
		}
		// Its sendAndWait moves the combined versions into per-type keys and saves them.
		SyncLvsPacket packet = new SyncLvsPacket(syncProperties);
		packet.setLvs(listVersions);
		packet.sendAndWait(connection);
	}

	/**
	 * 同步消息内容
	 * @throws Exception
	 */
	protected void synchronize() throws Exception	{
		logger.debug((Object) "startSynchronize");
		do {
			logger.debug((Object) "startSynchronize: pos 1");
			// Set before sending, so an ack that arrives before this thread takes the lock clears
			// the flag instead of being overwritten.
			awaitingAck = true;
			IMJPacket xmpp = new IMJPacket();
			xmpp.setAction("msg-syn");
			// The network type is only sent when a monitor exists and reports a positive value.
			if(networkMonitor != null && networkMonitor.getNetworkType()>0) {
				xmpp.put("net", networkMonitor.getNetworkType());
			}
			if(connection != null && connection.getHelper() !=null) {
				logger.debug((Object) "startSynchronize: pos 2");
				connection.getHelper().onSyncStarted();
			}
			
			logger.debug((Object) "startSynchronize: pos 3");
			connection.sendPacket((PacketContent) xmpp);
			lock.lock();
			try {
				while(awaitingAck) {
					try {
						// Waits in 60-second slices and ignores the remaining time; only an ack,
						// the timer task or destroy ends the loop.
						ackCondition.awaitNanos(TimeUnit.SECONDS.toNanos(60));
						// After the timer's fourth firing awaitingAck stays true with a count of
						// 4, so this throws. The first to third firings clear it and set
						// hasRemaining, so another msg-syn goes out.
						if(awaitingAck && timeoutCount>=4) {
							throw new ClientErrorException("sync timeout");
						}
						
					}catch(InterruptedException e) {
					}
				}
			}finally{
				lock.unlock();
			}
			
			// destroy also clears hasRemaining, so the loop ends without another round.
			if(destroyed){
				break;	
			}
			sendListVersions();
		}while(hasRemaining && !destroyed);  //等待超时
		timeoutCount = 0;
	}
	
	public void destroy() {
		lock.lock();
		try {
			timeoutCount = 0;
			destroyed = true;
			// A zero limit cancels any pending task, and because destroyed is already true, it
			// shuts the Timer down too.
			scheduleTimeout(0);
			pushCondition.signalAll();
			if(awaitingAck) {
				awaitingAck = false;
				hasRemaining = false;
				ackCondition.signalAll();
			}
			// Persists the versions collected so far; an IO failure is only logged.
			syncProperties.save();
		} catch (IOException e) {
			logger.error(e);
		}finally{
			lock.unlock();
		}
		logger.debug((Object) "Synchronizer destoryed");
	}
	
	protected void waitForPush() throws Exception {
		while(!destroyed) {
			lock.lock();
			
			try {
				// A push that came during a sync round is remembered, so the next round starts
				// without waiting.
				while( !destroyed && (awaitingAck || !pushReceived)) {
					try {
						pushCondition.await();
					}catch(Exception e) {
					}
				}
				// Consumed here, so several pushes before this point trigger only one round.
				pushReceived = false;
			}finally{
				lock.unlock();
			}
			
			if(destroyed) {
				break;
			}
			
			synchronize();
		}
	}

	/**
	 * 定义超时任务
	 * @param limit
	 */
	private void scheduleTimeout(long limit){
		// Cancelling the earlier task keeps at most one timeout pending; each call restarts the
		// 15,000 ms window.
		if(timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
			timer.purge();
		}
		
		if(limit > 0) {
			timeoutTask = new TimerTask() {
				@Override
				public void run() {
					try {
						lock.lock();
						if(awaitingAck) {
							// Example: firings 1 to 3 clear awaitingAck and set hasRemaining so
							// synchronize resends; firing 4 keeps awaitingAck true and clears
							// hasRemaining.
							timeoutCount+=1;
							hasRemaining = timeoutCount < 4;
							awaitingAck = timeoutCount >= 4? true:false;
							ackCondition.signal();
						}
						logger.warn("sync timeout");
						lock.unlock();
					}catch(Exception e) {
						connection.reportError(" send list version failed ", e);
					}
				}
			};
			timer.schedule(timeoutTask, limit);
		}
		else {
			// A zero limit shuts down the whole Timer only after destroy; otherwise it just drops
			// the task.
			if(timer != null && destroyed) {
				timer.cancel();
				timer.purge();
			}
		}
	}	
	
	/**push 类型消息 处理
	 * @param packet
	 * @return
	 * @throws JSONException
	 * @throws Exception
	 */
	
	public boolean handlePacket(IMJPacket packet) throws JSONException, Exception {
		boolean handled = true;
		// A versioned packet restarts the ack timeout and records "lv" for list type "lt" in both
		// the JSON object and the per-type key.
		if(packet.has("lv") && packet.has("lt") ) {
			scheduleTimeout(SyncProperties.DEFAULT_TIMEOUT_MS);
			long lv = packet.getLong("lv");
			String lt = packet.getString("lt");
			
			// Stored 7 with lv 7 or 6 is ignored, and the early return also skips the action
			// handling below.
			if(lv <= syncProperties.getListVersion(lt)) {
				logger.warn("ListVersion error. Must be greater than "+syncProperties.getListVersion(lt));
				return true;
			}
			
			JSONObject lvs = syncProperties.getListVersions();
			
			// Registering the new object means the edits below reach the "lvs" entry on the next
			// save.
			if(lvs == null) {
				lvs = new JSONObject();
				syncProperties.setListVersions(lvs);
			}
			lvs.put(lt, lv);
			syncProperties.setListVersion(lt, lv);
		}
		
		if("msg-ack".equals(packet.getAction())) {
			if(connection != null && connection.getHelper()!=null) {
				connection.getHelper().onSyncAcked();
			}
			
			lock.lock();
			try {
				//extract the List Versions
				JSONObject lvs = packet.optJSONObject("lvs");
				// A missing or empty lvs in the ack clears the stored combined versions.
				if(lvs==null || lvs.length()==0) {
					syncProperties.setListVersions(null);
				}else {
					syncProperties.setListVersions(lvs);
				}
				timeoutCount = 0;
				awaitingAck = false;
				// A "remain" of 1 asks for another round and any other value ends it; getInt
				// throws if the field is absent.
				hasRemaining = packet.getInt("remain")==1?true:false;
				scheduleTimeout(0);
				
				ackCondition.signal();
			}finally{
				lock.unlock();
			}
		}
		else if("msg-psh".equals(packet.getAction())) {
			lock.lock();
			
			try {
				pushReceived = true;
				pushCondition.signal();
			} finally {
				lock.unlock();
			}
		}
		else {
			// Other actions are left to other handlers, even when their versions were recorded
			// above.
			handled = false;
		}
		
		return handled;
		
	}
	
	public void setSyncProperties(SyncProperties syncParameter) {
		syncProperties = syncParameter;
	}

	public void setNetworkMonitor(NetworkMonitor netWorkMonitor) {
		this.networkMonitor = netWorkMonitor;
	}

	public NetworkMonitor getNetworkMonitor() {
		return this.networkMonitor;
	}


	public boolean isRunning() {
		return running;
	}
	
	
}
