/*
 * A static switch over android.util.Log. log writes at debug level, and logException writes at
 * error level with the stack trace, both only while silent is false.
 */
package com.sytetra.android.ads;

import android.content.Context;
import android.util.Log;

/**
 * The app's log. init(true, ...) silences it; before init it logs.
 */
public final class Logger {
	private static boolean silent = false;

	public static void init(boolean silent, Context context) {
		Logger.silent = silent;
	}

	public static void log(String tag, String message) {
		if (!silent) {
			Log.d(tag, message);
		}
	}

	public static void logException(Exception ex) {
		if (!silent) {
			// String.valueOf turns a null message into the text "null".
			Log.e("Logger", String.valueOf(ex.getMessage()), ex);
		}
	}
}
