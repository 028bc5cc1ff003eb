/*
 * Shows toast messages through one shared LayoutToaster, and provides a base class whose instances
 * each wrap a platform Toast. initialize must run first. It stores the context that the
 * constructor requires and that string resources come from, then creates the shared toaster. The
 * static show helpers run on the calling thread, while the post methods hand text to a Handler on
 * the main looper, which shows it on the shared toaster. Both paths restore the toaster's previous
 * duration afterwards, so a one-off duration does not stick. All shared state is static and
 * unsynchronized.
 */
package com.talvetra.framework.view.feedback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.talvetra.framework.utils.AppUtils;
import com.talvetra.framework.utils.TaggedLogger;

/**
 * The class to showing toast.
 */
public class MessageToaster {
	public static final int DURATION_LONG = Toast.LENGTH_LONG;
	public static final int DURATION_SHORT = Toast.LENGTH_SHORT;
	private static final boolean DEBUG = false;
	private static final int DEFAULT_DURATION = Toast.LENGTH_SHORT;
	/**
	 * Message codes that tell the handler whether to show plain text or to show text with the
	 * duration carried in arg1.
	 */
	private static final int MSG_SHOW = 1366;
	private static final int MSG_SHOW_DURATION = 1367;
	private static Context appContext = null;
	private static LayoutToaster currentToast = null;
	
	/**
	 * Bound to the main looper, so messages posted from any thread are handled on the UI thread.
	 * It recreates the shared toaster if reset has cleared it. String.valueOf turns a null message
	 * into the text "null".
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (currentToast == null) currentToast = LayoutToaster.newInstance();
			
			if (msg.what == MSG_SHOW) {
				currentToast.showText(String.valueOf(msg.obj));
			} else if (msg.what == MSG_SHOW_DURATION) {
				// Saved and restored around the call so that the posted duration applies to this
				// message only.
				int previousDuration = currentToast.getDuration();
				currentToast.showMessageWithDuration(String.valueOf(msg.obj), false, msg.arg1);
				currentToast.setDuration(previousDuration);
			}
		}
	};
	
	TaggedLogger logger = new TaggedLogger(this);
	
	/** This is show toast */
	protected Toast toast = null;
	
	/**
	 * Throws unless initialize has stored a context first. The createToast call dispatches to a
	 * subclass override when there is one.
	 */
	protected MessageToaster() {
		if (appContext == null) throw new RuntimeException("Showner not been activated. You must call 'doEnable(Context c)' method before");
		createToast();
	}
	
	/**
	 * 重置当前使用的消息提示框
	 */
	public static void reset() {
		// The next static show or posted message builds a fresh LayoutToaster through newInstance.
		currentToast = null;
	}
	
	/**
	 * 设置提示框的对齐方式
	 * @param gravity 对齐方式{@link android.view.Gravity}
	 * @param xOffset X偏移
	 * @param yOffset Y偏移
	 */
	public void setGravity(int gravity, int xOffset, int yOffset){
		toast.setGravity(gravity, xOffset, yOffset);
	}
	
	/** Show the Toast */
	public void showText(String msg) {
		// DEBUG is false, so the existing Toast is reused rather than recreated.
		showMessage(msg, DEBUG);
	}
	/**
	 * 显示定制的提示框
	 * @param msg 要显示的对象. 对象的toString()方法将被执行
	 */
	public void showObject(Object msg) {
		// A null msg throws NullPointerException, which is not caught here.
		showText(msg.toString());
	}
	
	/** 显示资源 */
	public void showResource(int resId) {
		showText(getStringResource(resId));
	}
	
	public void showMessage(String msg, boolean makeNew) {
		// With DEBUG false this always uses DEFAULT_DURATION, the short length.
		showMessageWithDuration(msg, makeNew, DEBUG ? DURATION_LONG : DEFAULT_DURATION);
	}
	
	public void showMessageWithDuration(String msg, boolean makeNew, int duration) {
		try {
		    // Unless AppUtils.keepsPreviousToast() is true, the visible toast is cancelled so the
		    // new text replaces it. Every failure in this block is swallowed, and only the log
		    // lines are skipped.
		    if (!AppUtils.keepsPreviousToast()) {
		        toast.cancel();
		    }
		    if (makeNew) {
		        createToast();
		    }
		    toast.setText(msg);
		    toast.setDuration(duration);
		    toast.show();
		    logger.log("Toast showMsg msg = "+msg);
		    logger.log("Toast showMsg content = "+(appContext.getClass()));
		} catch (Throwable ignored) {}
	}

	/** 获取时间间隔 */
	public int getDuration() {
		return toast.getDuration();
	}

	/** 设置显示时间 */
	public void setDuration(int duration) {
		toast.setDuration(duration);
	}

	public void setView(View view) {
		toast.setView(view);
	}
	
	public static void showObjectDuration(Object obj, int duration) {
		showTextDuration(obj.toString(), duration);
	}
	
	public static void showResourceDuration(int resId, int duration) {
		showTextDuration(getStringResource(resId), duration);
	}
	
	/** 转换为字符串并显示 */
	public static void showShort(Object text) {
		showObjectDuration(text, DEFAULT_DURATION);
	}

	/** 显示 */
	public static void showShortText(String text) {
		showTextDuration(text, DEFAULT_DURATION);
	}
	
	public static void hideText(String text) {
	}

	/** 显示 */
	public static void showTextDuration(String text, int duration) {
		try {
		    // Created lazily here because reset may have cleared the shared toaster since
		    // initialize.
		    if (currentToast == null) currentToast = LayoutToaster.newInstance();
		    int previousDuration = currentToast.getDuration();
		    // Passing DEBUG (false) as makeNew reuses the shared toast. Restoring the previous
		    // duration afterwards keeps a DURATION_LONG call from making later default calls long.
		    currentToast.showMessageWithDuration(text, DEBUG, duration);
		    currentToast.setDuration(previousDuration);
		    TaggedLogger.getDefault().log("Toast showMsg msg = "+text);
		    TaggedLogger.getDefault().log("Toast showMsg content = "+(appContext.getClass()));
		} catch (Throwable ignored) {}
	}
	
	public static void show(String text) {
		showShortText(text);
	}

	public static void show(int resId) {
		showResourceShort(resId);
	}

	public static void showToast(String text) {
		showShortText(text);
	}

	public static void showMessage(String text) {
		showShortText(text);
	}

	public static void showToastRes(int resId) {
		showResourceShort(resId);
	}

	public static void showResourceShort(int resId) {
		String msg = getStringResource(resId);
		showShortText(msg);
	}
	
	private static String getStringResource(int resId) {
		// Returns an empty string before initialize, so resource-based shows display blank text
		// instead of failing.
		return appContext!=null?appContext.getString(resId):"";
	}
	
	public static void setCurrentView(View view) {
		// Throws NullPointerException when currentToast is null, that is, before initialize or
		// after reset.
		currentToast.setView(view);
	}
 
	protected void createToast() {
		// Starts each Toast with empty text and the short duration. Callers set the real text and
		// duration before showing.
		toast = Toast.makeText(appContext, "", DEFAULT_DURATION);
	}
	
	/**
	 * 初始化Toaster
	 */
	public static void initialize(Context context) {
		// The context must be stored before newInstance runs, because the MessageToaster
		// constructor throws while it is null.
		appContext = context;
		currentToast = LayoutToaster.newInstance();
	}

	public static void postMessage(CharSequence message) {
		// Safe to call from any thread, since the text is shown later on the main thread by
		// handler.
		Message msg = new Message();
		msg.what = MSG_SHOW;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	public static void postMessageDuration(CharSequence message, int duration) {
		Message msg = new Message();
		msg.what = MSG_SHOW_DURATION;
		msg.obj = message;
		msg.arg1 = duration;
		handler.sendMessage(msg);
	}

	public static void postResourceDuration(int resId, int duration) {
		// The resource is resolved on the caller's thread before posting, so an id resolved before
		// initialize posts empty text.
		String text = getStringResource(resId);
		postMessageDuration(text, duration);
	}

	public static void postStub(CharSequence message) {
		//Do nothing
	}

	public static void postResource(int resId) {
		// Same as postResource followed by postMessage, but with the message built inline.
		String text = getStringResource(resId);
		Message msg = new Message();
		msg.what = MSG_SHOW;
		msg.obj = text;
		handler.sendMessage(msg);
	}
}
