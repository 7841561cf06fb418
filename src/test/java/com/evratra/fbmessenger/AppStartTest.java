/*
 * Checks what application start-up and the splash screen do. Start-up, already run when a test
 * begins, must have logged the client in, saved a future expiry for its token, made a location
 * helper, started the message receiving service and measured the screen; with a session the splash
 * goes straight to the camera screen and finishes. Without one it stays up, and only an OK result
 * from the login or register screen it opens leads on to the camera.
 */
package com.evratra.fbmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evratra.fbmessenger.activities.CameraFragmentContainer;
import com.evratra.fbmessenger.activities.MyApplication;
import com.evratra.fbmessenger.activities.SplashScreenActivity;
import com.evratra.fbmessenger.helpers.MessageReceivingService;
import com.evratra.fbmessenger.statics.MyPrefrences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTest {

	@Test
	public void startLogsTheClientInAndSplashOpensTheCamera() {
		MyApplication application = MyApplication.APPLICATION;
		assertNotNull(application.getClient().getAccessToken());
		assertEquals(application.getClient().getAccessToken(), MyPrefrences.getSavedAccessToken());
		// The saved expiry is compared with the current time in milliseconds, so an already
		// expired token fails here.
		assertTrue(MyPrefrences.getSavedAccessTokenExpirationDate() > System.currentTimeMillis());
		assertNotNull(application.getLocationHelper());
		// The first service the application started must be the message receiving service.
		assertEquals(MessageReceivingService.class.getName(),
				shadowOf(application).getNextStartedService().getComponent().getClassName());
		assertTrue(application.getWidthPixels() > 0 && application.getHeightPixels() > 0);

		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CameraFragmentContainer.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashWithoutTokenResetsAndOpensTheCameraOnlyAfterLoginOrRegister() {
		// Clearing the preferences before building the splash removes the saved session, so the
		// splash finds no token.
		MyPrefrences.clearMyPrefrences();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertFalse(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The client is reset as well, not left holding the earlier token.
		assertNull(MyApplication.APPLICATION.getClient().getAccessToken());

		splash.login();
		Intent login = shadowOf(splash).getNextStartedActivity();
		// A cancelled login must open nothing; the same login intent is then answered again with
		// OK.
		shadowOf(splash).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(splash).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(CameraFragmentContainer.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// The register path must behave the same way on an OK result.
		splash.register();
		Intent register = shadowOf(splash).getNextStartedActivity();
		shadowOf(splash).receiveResult(register, Activity.RESULT_OK, null);
		assertEquals(CameraFragmentContainer.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
