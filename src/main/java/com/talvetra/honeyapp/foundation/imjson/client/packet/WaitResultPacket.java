/*
 * A packet that is sent over a connection and then blocks the calling thread until a reply with
 * its id arrives, it is cancelled, or its wait windows run out. sendAndWait registers the packet
 * with the connection under its id, both as message handler and as interruptable, then sends and
 * waits, and removes both registrations in every case. A receiving thread calls matchReceive and a
 * cancelling thread calls interrupt. Each sets its flag under resultLock and signals
 * resultCondition, which waitForResult waits on. Every constructor, including the parcel one,
 * builds a fresh lock and condition.
 */
package com.talvetra.honeyapp.foundation.imjson.client.packet;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.Interruptable;
import com.talvetra.honeyapp.foundation.imjson.client.PacketHandler;
import com.talvetra.honeyapp.foundation.imjson.client.errors.ClientErrorException;
import com.talvetra.honeyapp.foundation.imjson.client.protocol.IdGenerator;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class WaitResultPacket extends IMJPacket implements Interruptable, PacketHandler {
	/**
	 * Number of wait windows; with the default of 1 the packet is sent once and waited on for a
	 * single interval.
	 */
	private int resendCount = 1;
	/**
	 * Length of each wait window in seconds; zero or less makes sendAndWait return right after
	 * sending.
	 */
	private int resendInterval = 20;
	private boolean resultReceived = false;
	private boolean cancelled = false;
	private IMJPacket result = null;
	
	private Lock resultLock = null;
	private Condition resultCondition = null;
	
	public static final Parcelable.Creator<WaitResultPacket> CREATOR = new Parcelable.Creator<WaitResultPacket>() {

		@Override
		public WaitResultPacket createFromParcel(Parcel parcel) {
			return new WaitResultPacket(parcel);
		}

		@Override
		public WaitResultPacket[] newArray(int size) {
			return new WaitResultPacket[size];
		}
		
	};

	protected WaitResultPacket(Parcel parcel) {
		super(parcel);
		resendCount = parcel.readInt();
		resendInterval = parcel.readInt();
		resultReceived = parcel.readInt()==1;
		cancelled = parcel.readInt()==1;
		result = parcel.readParcelable(IMJPacket.class.getClassLoader());
		resultLock = new ReentrantLock();
		resultCondition = resultLock.newCondition();
	}
	
	public WaitResultPacket(String msgId) {
		setId(msgId);
		resultLock = new ReentrantLock();
		resultCondition = resultLock.newCondition();
	}
	
	public WaitResultPacket() {
		this(IdGenerator.nextId());
	}
	
	@Override
	public void setId(String msgId) {
		super.setId(msgId);
	}
	
	public int getResendCount() {
		return resendCount;
	}
	
	public void setResendCount(int resendCount) {
		this.resendCount = resendCount;
	}

	public int getResendInterval() {
		return resendInterval;
	}

	public void setResendInterval(int resendIntervals) {
		this.resendInterval = resendIntervals;
	}
	
	public boolean isResultReceived() {
		return resultReceived;
	}
	
	public IMJPacket sendAndWait(AbstractConnection conn) throws Exception {
		try {
			conn.registerInterruptable(getId(), this);
			conn.addMsgHandler(getId(), this);
			
			conn.sendPacket((PacketContent) this);
			// With no attempts or no interval, the packet is sent without waiting and the result
			// is null.
			if( !canResend()) {
				// 不等待结果返回
				return null;
			}
			
			waitForResult(conn);
			return result;
		}finally {
			conn.removeInterruptable(getId());
			conn.removeMsgHandler(getId());
		}
	}
	
	@SuppressWarnings("finally")
	protected void waitForResult(AbstractConnection conn) throws Exception {
		// Post-decrement: with resendCount 3 the body runs three times and resends twice. The
		// count ends at -1, so a later sendAndWait on the same packet returns null without
		// waiting.
		while(resendCount-->0) {
			try {
				resultLock.lock();
				// awaitNanos returns the time left, so a spurious wakeup waits only for the rest
				// of this window; a 20-second interval starts at 20,000,000,000 ns.
				long waitTime = TimeUnit.SECONDS.toNanos(resendInterval);
				while( !cancelled && !resultReceived && waitTime>0) {
					waitTime = resultCondition.awaitNanos(waitTime);
				}
				// Cancellation is checked before the result, so a cancel in the same window wins
				// over a reply that also arrived.
				if(cancelled) {
					throw new InterruptedException(getText());
				}
				if( resultReceived ) {
					break;
				}
				// No resend happens after the last window, which ends the loop on the next check.
				if(resendCount>0) {
					// 重发
					conn.sendPacket((PacketContent) this);
				}
			}catch(Exception e)	{
				throw e;
			}finally{
				resultLock.unlock();
			}
		}
		// Reached when every window expired without a reply.
		if( !resultReceived) {
			throw new ClientErrorException("response timeout by [ "+this.getText()+" ]");
		}
	}
	
	@Override
	public void registerHandler(String msgId, PacketHandler packetHandler) {
	}

	@Override
	public boolean matchReceive(IMJPacket receivePacket) throws JSONException, Exception {
		// The reply is stored before the flag is set and the waiter is signalled under the lock,
		// so the woken thread always sees it. Returns true, claiming every packet routed here.
		resultLock.lock();
		try {
			result = receivePacket;
			resultReceived = true;
			resultCondition.signal();
		}catch(Exception e) {
		}finally{
			resultLock.unlock();
		}
		return true;
	}

	public boolean canResend() {
		return resendCount > 0 && resendInterval > 0;
	}

	public IMJPacket getResult() {
		return result;
	}

	@Override
	public void interrupt() {
		resultLock.lock();
		try {
			cancelled = true;
			resultCondition.signal();
			
		}catch(Exception e) {
		}finally{
			resultLock.unlock();
		}
	}
	
	@Override
	public void copyFrom(IMJPacket packet) throws JSONException {
		super.copyFrom(packet);
		setId(getId());
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(resendCount);
		dest.writeInt(resendInterval);
		dest.writeInt(resultReceived?1:0);
		dest.writeInt(cancelled?1:0);
		// Order must match the parcel constructor: base fields, resend count, interval, the two
		// flags as 0/1 ints, then the result.
		dest.writeParcelable(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
}
