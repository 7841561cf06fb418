package com.evratra.fbmessenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistandin.ApiServer;

/**
 * Starts the app as a user would: the API stand-in on this machine, then Robolectric creates
 * MyApplication and launches the launcher activity, following each screen it opens.
 */
public class AppStart {

	public static void main(String[] args) throws Exception {
		ApiServer.main(new String[0]);
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch {

		@Test
		public void launch() throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			// What the installer and a device without Play Services would do
			shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions);
			shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			for (int screens = 0; intent != null && screens < 3; screens++) {
				Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
				System.out.println("Screen reached: " + screen.getSimpleName()
						+ (activity.isFinishing() ? " (finished)" : ""));
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
	}
}
