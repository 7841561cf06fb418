// Stand-in for io.fabric.sdk.android.Logger of the Fabric SDK (not served by any registry).
package io.fabric.sdk.android;

import android.util.Log;

/**
 * Writes to the Android log.
 */
public class Logger {

	public void d(String tag, String text) {
		Log.d(tag, text);
	}
}
