// Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK (not served by any registry).
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Starts kits and hands out the logger; nothing is sent anywhere.
 */
public class Fabric {

	private static final Logger LOGGER = new Logger();

	public static void with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			Log.i("Fabric", "Initializing " + kit.getClass().getSimpleName());
		}
	}

	public static Logger getLogger() {
		return LOGGER;
	}
}
