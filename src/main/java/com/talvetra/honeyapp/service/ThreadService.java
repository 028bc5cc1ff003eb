package com.talvetra.honeyapp.service;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Subclasses handle each start request in onMessage on one background looper, one at a time, in
 * arrival order.
 */
public abstract class ThreadService extends BaseService {
	protected ServiceHandler mServiceHandler;
	protected String mThreadName = "";
	private Looper mServiceLooper;
	
	protected abstract void onMessage(Message msg);
	
	protected final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			onMessage(msg);
		}
	}

	@Override
	public void onCreate() {
		// Start up the thread running the service,
		// NOTE: We create a separate
		// thread because the service normally runs in the process's main
		// thread, which we don't want to block.
		HandlerThread thread = new HandlerThread(getClass().getName());
		thread.start();

		mServiceLooper = thread.getLooper();
		// getLooper waits until the thread's looper exists. The handler must exist before
		// onStartCommand runs.
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// For each start request, send a message and deliver the
		// start ID
		Message msg = mServiceHandler.obtainMessage();
		// Only the start ID travels in the message; the intent is not passed on.
		msg.arg1 = startId;
		mServiceHandler.sendMessage(msg);
		
		// If the process is killed, the system recreates the service, possibly with a null intent.
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		mServiceLooper.quit();
	}
}
