package com.evratra.fbmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evratra.fbmessenger.activities.CameraFragmentContainer;
import com.evratra.fbmessenger.activities.MyApplication;
import com.evratra.fbmessenger.activities.SplashScreenActivity;
import com.evratra.fbmessenger.statics.MyPrefrences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTest {

	@Test
	public void startLogsTheClientInAndSplashOpensTheCamera() {
		MyApplication application = MyApplication.APPLICATION;
		assertNotNull(application.getClient().getAccessToken());
		assertEquals(application.getClient().getAccessToken(), MyPrefrences.getSavedAccessToken());
		assertTrue(MyPrefrences.getSavedAccessTokenExpirationDate() > System.currentTimeMillis());

		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CameraFragmentContainer.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
