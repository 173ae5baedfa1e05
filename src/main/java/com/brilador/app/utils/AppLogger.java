/*
 * Wraps android.util.Log in a single shared instance that drops every message unless the static
 * enabled flag is true and logLevel is at or below the message's priority. Messages that pass are
 * prefixed with the thread name and the file:line of the code that called the logger. All messages
 * go out under one fixed tag. Both public static fields can be changed at runtime and take effect
 * on the next call.
 */
package com.brilador.app.utils;

import android.util.Log;

public class AppLogger {
	private static final String TAG = "AppLog";
    /**
     * Minimum priority that gets through, checked as logLevel <= the message's Log constant.
     * VERBOSE lets every method through. WARN (5) drops info (4), verbose and debug (3) but keeps
     * warn and both error methods (6).
     */
    public static int logLevel = Log.VERBOSE; 
    /**
     * Master switch, false by default, so every method does nothing until a caller sets it to
     * true.
     */
    public static boolean enabled=false;
    
    private static AppLogger instance = new AppLogger();
    
    public static AppLogger getInstance(){
    	return instance;
    }
    
    private AppLogger(){}

	/**
	 * Walks the current stack from the top and stops at the first frame that is not native, not in
	 * Thread and not in this class. Thread is skipped because getStackTrace itself shows up there.
	 * That frame is formatted as "[ threadName: File.java:line ]". It returns null when no frame
	 * qualifies, and the callers then log the bare message.
	 */
	private String getCallerLocation() {
		String result = null;
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		if (elements != null) {
			for (StackTraceElement e : elements) {
				if (!e.isNativeMethod()
						&& !e.getClassName().equals(Thread.class.getName())
						&& !e.getClassName().equals(getClass().getName())) {

					result = "[ " + Thread.currentThread().getName() + ": "
							+ e.getFileName() + ":" + e.getLineNumber() + " ]";
					break;
				}
			}
		}
		return result;
	}

	public void info(String info) {
		if (enabled && logLevel <= Log.INFO) {
			String caller = getCallerLocation();

			if (caller != null)
				Log.i(TAG, caller + " - " + info);
			else
				Log.i(TAG, info);

		}
	}

	public void info(String info, Throwable t) {
		if (enabled && logLevel <= Log.INFO) {
			String caller = getCallerLocation();

			if (caller != null)
				Log.i(TAG, caller + " - " + info, t);
			else
				Log.i(TAG, info, t);

		}
	}

	public void verbose(String info) {
		if (enabled && logLevel <= Log.VERBOSE) {
			String caller = getCallerLocation();

			if (caller != null)
				Log.v(TAG, caller + " - " + info);
			else
				Log.v(TAG, info);

		}
	}

	public void verbose(String info, Throwable t) {
		if (enabled && logLevel <= Log.VERBOSE) {
			String caller = getCallerLocation();

			if (caller != null)
				Log.v(TAG, caller + " - " + info, t);
			else
				Log.v(TAG, info, t);

		}
	}

	public void warn(String warn) {
		if (enabled && logLevel <= Log.WARN) {
			String caller = getCallerLocation();

			if (caller != null)
				Log.w(TAG, caller + " - " + warn);
			else
				Log.w(TAG, warn);

		}
	}

	public void warn(String warn, Throwable t) {
		if (enabled && logLevel <= Log.WARN) {
			String caller = getCallerLocation();

			if (caller != null)
				Log.w(TAG, caller + " - " + warn, t);
			else
				Log.w(TAG, warn, t);

		}
	}

	public void error(String error) {
		if (enabled && logLevel <= Log.ERROR) {

			String caller = getCallerLocation();

			if (caller != null)
				Log.e(TAG, caller + " - " + error);
			else
				Log.e(TAG, error);

		}
	}

	public void error(String errorMsg, Throwable t) {
		if (enabled && logLevel <= Log.ERROR) {
			String caller = getCallerLocation();

			if (caller != null)
				Log.e(TAG, caller + " - " + errorMsg, t);
			else
				Log.e(TAG, errorMsg, t);

		}
	}

	/**
	 * Logs the throwable at ERROR priority under the fixed text "error" and does not look up the
	 * caller.
	 */
	public void logThrowable(Throwable t) {
		if (enabled && logLevel <= Log.ERROR) {
			Log.e(TAG, "error", t);
		}
	}
	
	public void debug(String message) {
		if (enabled && logLevel <= Log.DEBUG) {
			String caller = getCallerLocation();

			if (caller != null)
				Log.d(TAG, caller + " - " + message);
			else
				Log.d(TAG, message);

		}
	}
	public void debug(String errorMsg, Throwable t) {
		if (enabled && logLevel <= Log.DEBUG) {
			String caller = getCallerLocation();

			if (caller != null)
				Log.d(TAG, caller + " - " + errorMsg, t);
			else
				Log.d(TAG, errorMsg, t);

		}
	}
}
