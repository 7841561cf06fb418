package com.evratra.fbmessenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Grants the manifest's permissions as the installer would and, as on a device without Play
 * Services, leaves the advertising-id service unbindable.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	protected Application app;

	@Before
	public void install() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}
}
