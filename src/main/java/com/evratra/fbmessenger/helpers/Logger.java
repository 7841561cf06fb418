/*
 * Static logging helpers under one tag. Because debug is a constant false, none of these methods
 * writes to the log.
 */
package com.evratra.fbmessenger.helpers;

import android.util.Log;

/**
 * Logging is switched off while debug is false.
 */

public class Logger {
	private static final String TAG = "VYNG";
	private static final boolean debug = false;

	public static void i(String message) {
		if (debug)
			Log.i(TAG, message);
	}

	public static void d(String message) {
		if (debug)
			Log.d(TAG, message);
	}

	public static void e(String message) {
		// Routes through e(Exception) so that both overloads share one path.
		e(new Exception(message));
	}

	public static void e(Exception e) {
		if (debug) {
			Log.e(TAG, "Exception is angainst you");
		}
	}
}
