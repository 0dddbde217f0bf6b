package com.ralsadex.framework.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Static logging over android.util.Log. Messages are printf-style formats; a trailing
 * Throwable argument is logged with its stack trace.
 */
public final class Logger {
	private static final String DEFAULT_TAG = "Account";

	private Logger() {
	}

	public static boolean isDebugEnabled() {
		return Log.isLoggable(DEFAULT_TAG, Log.DEBUG);
	}

	private static String format(String fmt, Object... args) {
		if (fmt == null || args == null || args.length == 0) {
			return String.valueOf(fmt);
		}
		try {
			return String.format(fmt, args);
		} catch (IllegalFormatException e) {
			return fmt;
		}
	}

	private static Throwable cause(Object... args) {
		if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
			return (Throwable) args[args.length - 1];
		}
		return null;
	}

	private static void write(int priority, String tag, String fmt, Object... args) {
		String msg = format(fmt, args);
		Throwable t = cause(args);
		if (t != null) {
			msg = msg + '\n' + Log.getStackTraceString(t);
		}
		Log.println(priority, tag == null ? DEFAULT_TAG : tag, msg);
	}

	private static void write(int priority, String tag, Throwable t) {
		Log.println(priority, tag == null ? DEFAULT_TAG : tag, Log.getStackTraceString(t));
	}

	public static void v(String tag, String fmt, Object... args) {
		write(Log.VERBOSE, tag, fmt, args);
	}

	public static void verbose(String tag, String fmt, Object... args) {
		write(Log.VERBOSE, tag, fmt, args);
	}

	public static void d(String tag, String fmt, Object... args) {
		write(Log.DEBUG, tag, fmt, args);
	}

	public static void debug(String tag, String fmt, Object... args) {
		write(Log.DEBUG, tag, fmt, args);
	}

	public static void log(String tag, String fmt, Object... args) {
		write(Log.DEBUG, tag, fmt, args);
	}

	public static void logFormat(String tag, String fmt, Object... args) {
		write(Log.DEBUG, tag, fmt, args);
	}

	public static void printFormat(String tag, String fmt, Object... args) {
		write(Log.DEBUG, tag, fmt, args);
	}

	public static void logMessage(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void i(String tag, String fmt, Object... args) {
		write(Log.INFO, tag, fmt, args);
	}

	public static void info(String tag, String fmt, Object... args) {
		write(Log.INFO, tag, fmt, args);
	}

	public static void w(String tag, String fmt, Object... args) {
		write(Log.WARN, tag, fmt, args);
	}

	public static void w(String tag, Throwable t) {
		write(Log.WARN, tag, t);
	}

	public static void warn(String tag, String fmt, Object... args) {
		write(Log.WARN, tag, fmt, args);
	}

	public static void e(String tag, String fmt, Object... args) {
		write(Log.ERROR, tag, fmt, args);
	}

	public static void e(Throwable t) {
		write(Log.ERROR, DEFAULT_TAG, t);
	}

	public static void error(String tag, String fmt, Object... args) {
		write(Log.ERROR, tag, fmt, args);
	}

	public static void error(String tag, Throwable t) {
		write(Log.ERROR, tag, t);
	}

	public static void error(Throwable t) {
		write(Log.ERROR, DEFAULT_TAG, t);
	}

	public static void log(Throwable t) {
		write(Log.ERROR, DEFAULT_TAG, t);
	}

	public static void logException(Throwable t) {
		write(Log.ERROR, DEFAULT_TAG, t);
	}

	public static void logException(String tag, Throwable t) {
		write(Log.ERROR, tag, t);
	}

	public static void logError(String tag, Throwable t) {
		write(Log.ERROR, tag, t);
	}

	public static void printStackTrace(Throwable t) {
		write(Log.ERROR, DEFAULT_TAG, t);
	}

	public static void printStackTrace(String tag, Throwable t) {
		write(Log.ERROR, tag, t);
	}

	public static void printException(Throwable t) {
		write(Log.ERROR, DEFAULT_TAG, t);
	}

	public static void exception(Throwable t) {
		write(Log.ERROR, DEFAULT_TAG, t);
	}
}
