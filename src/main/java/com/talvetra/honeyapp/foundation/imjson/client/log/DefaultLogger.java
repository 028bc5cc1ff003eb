/*
 * Writes log entries to standard output, each a time, level name and tag joined by slashes, a tab,
 * the message, a newline and, when a throwable is given, its stack trace. Every logging call ends
 * in log, which prints nothing while the static enabled switch, shared by all instances, is false.
 * Stack traces are rendered here, recursing into suppressed exceptions and causes.
 */
package com.talvetra.honeyapp.foundation.imjson.client.log;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DefaultLogger implements Logger2 {

	public static boolean enabled = true;
	private String tag = "";
	private String prefix = "";
	private String suffix = "";

	/**
	 * The tag defaults to the runtime class's simple name, so a subclass instance is tagged with
	 * the subclass name.
	 */
	public DefaultLogger() {
		super();
		this.tag = getClass().getSimpleName();
	}

	public DefaultLogger(String tag) {
		super();
		this.tag = tag;
	}

	@Override
	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public void setPrefix(String msgPrefix) {
		prefix = msgPrefix;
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

	@Override
	public void info(Object log) {
		log(prefix + (log == null ? "null" : log.toString()) + suffix, null, Logger2.LogLevel.INFO);
	}

	/**
	 * Error lines skip prefix and suffix, which info, debug and warn wrap around the text.
	 */
	public void logError(Object error, Throwable tr) {
		log(error != null ? error.toString() : "null", tr, Logger2.LogLevel.ERROR);
	}

	@Override
	public void error(Throwable tr) {
		// A throwable with no message logs the text null, since getMessage returns null and
		// logError maps null to that string.
		logError(tr != null ? (tr.getMessage()) : "null", tr);
	}

	@Override
	public void error(String msg, Throwable tr) {
		logError(msg, tr);
	}

	@Override
	public void debug(Object debug) {
		log(prefix + (debug != null ? debug.toString() : "null") + suffix, null, Logger2.LogLevel.DEBUG);
	}

	@Override
	public void warn(Object warn) {
		log(prefix + (warn != null ? warn.toString() : "null") + suffix, null, Logger2.LogLevel.WARNING);
	}

	public void log(String log, Throwable tr, Logger2.LogLevel level) {
		if (enabled) {
			// A new SimpleDateFormat per call keeps that non-thread-safe class unshared between
			// threads; a line looks like HH:mm:ss/WARNING/tag, a tab, then the text.
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
			StringBuilder stringBuilder = new StringBuilder()
				.append(dateFormat.format(new Date())).append('/')
				.append(new StringBuilder().append(level.name()).append("/").append(tag).append("\t").toString()).append(log)
				.append('\n');
			if (tr != null) {
				DefaultLogger.printStackTrace(stringBuilder, tr);
			}
			System.out.print(stringBuilder.toString());
		}
	}

	public static void printStackTrace(Appendable err, Throwable tr) {
		printStackTraceWithIndent(err, "", tr);
	}

	public static void printStackTraceWithIndent(Appendable err, String indent, Throwable tr) {
		try {
			int duplicates;
			err.append(tr.toString());
			err.append("\n");
			StackTraceElement[] stack = tr.getStackTrace();
			if (stack != null) {
				duplicates = 0;
				int i = 0;
				while (i < (stack.length - duplicates)) {
					err.append(indent);
					err.append("\tat ");
					err.append(stack[i].toString());
					err.append("\n");
					++i;
				}
				if (duplicates > 0) {
					err.append(indent);
					err.append("\t... ");
					err.append(Integer.toString(duplicates));
					err.append(" more\n");
				}
			}
			// getSuppressed is found by reflection so this also runs where Throwable lacks it; any
			// failure there skips only the suppressed section.
			try {
				Method method = tr.getClass().getMethod("getSuppressed");
				Throwable[] throwables = (Throwable[]) method.invoke(tr);
				if (throwables != null) {
					for (Throwable throwable : throwables) {
						err.append(indent);
						err.append("\tSuppressed: ");
						// Suppressed entries get one more tab of indent, while a cause keeps the
						// current indent.
						DefaultLogger.printStackTraceWithIndent(err, indent + "\t", throwable);
					}
				}
			} catch (Exception e) {
			}
			Throwable cause = tr.getCause();
			if (cause != null) {
				err.append(indent);
				err.append("Caused by: ");
				DefaultLogger.printStackTraceWithIndent(err, indent, cause);
			}
			return;
		} catch (Exception e) {
			throw new AssertionError();
		}
	}
}
