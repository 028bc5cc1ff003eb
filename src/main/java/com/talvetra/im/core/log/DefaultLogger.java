/*
 * Formats log lines, prints them to standard output, and passes any attached throwable to
 * Android's Log.e. info, debug and warn wrap the message in prefix and suffix. error, logError and
 * logException pass the text unwrapped. The static enabled flag silences every instance at once.
 * The static printStackTrace helpers write a throwable, its suppressed exceptions and its causes
 * into any Appendable.
 */
package com.talvetra.im.core.log;

import android.util.Log;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DefaultLogger implements Logger {

	/** if is print in debug mode, set it true */
	public static boolean enabled = true;

	private String tag = "";

	private String prefix = "MolivePBIM==**";

	/** information appendix */
	private String suffix = "";

	public DefaultLogger() {
		this.tag = getClass().getSimpleName();
	}

	public DefaultLogger(String tag) {
		this.tag = tag;
	}

	/**
	 * set the tag of log.
	 * 
	 * @param tag
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * set the prefix of the information.
	 * 
	 * @param msgPrefix the prefix.
	 */
	public void setPrefix(String msgPrefix) {
		this.prefix = msgPrefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getTag() {
		return tag;
	}

	public void info(Object log) {
		writeLog(prefix + (log == null ? "null" : log.toString()) + suffix,
				null, LogLevel.INFO);
	}

	public void error(Object error, Throwable tr) {
		writeLog(error != null ? error.toString() : "null", tr, LogLevel.ERROR);
	}

	public void logException(Throwable tr) {
		// A null throwable, or one without a message, is logged with the text null.
		error(tr != null ? tr.getMessage() : "null", tr);
	}

	public void logError(String msg, Throwable tr) {
		error(msg, tr);
	}

	public void debug(Object debug) {
		writeLog(prefix + (debug != null ? debug.toString() : "null") + suffix,
				null, LogLevel.DEBUG);
	}

	public void warn(Object warn) {
		writeLog(
				prefix + ((warn != null) ? warn.toString() : "null") + suffix,
				null, LogLevel.WARNING);
	}

	
	/**
	 * write the log information to console.
	 * <p>
	 * 
	 * @param log the information.
	 * @param tr the throwable object which involved by the exception.
	 */
	public void writeLog(String log, Throwable tr, LogLevel level) {
		if (enabled) {
			// A new formatter is created on each call, so no SimpleDateFormat instance is shared
			// between threads.
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");


			// Line layout: the time as HH:mm:ss, a slash, the level name, a slash, the tag, a tab,
			// the message and a newline. With a throwable, its stack trace follows.
			StringBuilder stringBuilder = new StringBuilder()
					.append(dateFormat.format(new Date())).append('/')
					.append(level.name() + "/" + tag + "\t").append(log)
					.append('\n');
			if (tr != null) {
				printStackTrace(stringBuilder, tr);
			}

			if (tr != null) {
				// Android's log gets an empty message with the throwable, and the formatted text
				// goes only to standard output.
				Log.e(tag, "", tr);
			}
			
			System.out.print(stringBuilder.toString());
		
		}
	}

	/**
	 * print stack trace.
	 * 
	 * @param err
	 * @param tr
	 */
	public static void printStackTrace(Appendable err, Throwable tr) {
		printStackTrace(err, "", tr);
	}

	/**
	 * print stack trace.
	 * 
	 * @param err
	 * @param indent
	 * @param tr
	 */
	public static void printStackTrace(Appendable err, String indent,
			Throwable tr) {
		try {
			err.append(tr.toString());
			err.append("\n");
			StackTraceElement[] stack = tr.getStackTrace();
			if (stack != null) {
				int duplicates = 0;
				for (int i = 0; i < stack.length - duplicates; i++) {
					err.append(indent);
					err.append("\tat ");
					err.append(stack[i].toString());
					err.append("\n");
				}
				if (duplicates > 0) {
					err.append(indent);
					err.append("\t... ");
					err.append(Integer.toString(duplicates));
					err.append(" more\n");
				}
			}
			try {
				// getSuppressed is looked up by reflection. On a runtime without it the lookup
				// fails, the exception is ignored, and suppressed exceptions are left out.
				Method method = tr.getClass().getMethod("getSuppressed");
				Throwable[] throwables = (Throwable[]) method.invoke(tr);
				if (throwables != null) {
					for (Throwable throwable : throwables) {
						err.append(indent);
						err.append("\tSuppressed: ");
						printStackTrace(err, indent + "\t", throwable);
					}
				}
			} catch (Exception e) {
				// ignore
			}
			Throwable cause = tr.getCause();
			if (cause != null) {
				err.append(indent);
				err.append("Caused by: ");
				// Causes keep the current indent while suppressed exceptions go one tab deeper.
				// Recursion stops when getCause returns null.
				printStackTrace(err, indent, cause);
			}
		} catch (Exception e) {
			// Any failure from the Appendable, such as an IOException, surfaces as an
			// AssertionError.
			throw new AssertionError();
		}
	}

}
