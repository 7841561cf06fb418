/*
 * Robolectric tests of push handling: MessageReceivingService registering for pushes, and push
 * broadcasts turned into notifications. Registration runs on an AsyncTask, so the first test swaps
 * in a paused executor to see whether work is queued and to run it on demand. Pushes are sent as
 * broadcasts and handled when the main looper is idled.
 */
package com.evratra.fbmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evratra.fbmessenger.helpers.MessageReceivingService;
import com.evratra.fbmessenger.statics.MyPrefrences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class PushTest extends AppTest {

	@Test
	public void serviceRegistersForPushOnTheFirstLaunchOnly() {
		PausedExecutorService background = new PausedExecutorService();
		// AsyncTask background work now waits in this executor until runAll.
		ShadowPausedAsyncTask.overrideExecutor(background);

		Robolectric.buildService(MessageReceivingService.class).create();
		background.runAll();
		// After the first run a registration id is stored and the first-launch flag is cleared.
		assertNotNull(MyPrefrences.getRegistrationId());
		assertFalse(MyPrefrences.isFirstLaunch());

		Robolectric.buildService(MessageReceivingService.class).create();
		// A second create queues no registration, since the first launch is over.
		assertFalse(background.hasQueuedTasks());
	}

	@Test
	public void pushWithATypeBecomesANotificationAndOneWithoutShowsNothing() {
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Neither a push with only a title nor an empty one may produce a notification.
		app.sendBroadcast(push().putExtra("title", "Untyped"));
		app.sendBroadcast(push());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notifications.size());

		// With a type, the title and message become the notification's title and text.
		app.sendBroadcast(push().putExtra("type", "comment").putExtra("title", "New comment").putExtra("message", "Nice one"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, notifications.size());
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals("New comment", shadowOf(notification).getContentTitle().toString());
		assertEquals("Nice one", shadowOf(notification).getContentText().toString());
	}

	/** A push as the push service hands it to the app. */
	private Intent push() {
		// The receive action with the app's package as category, addressed to the app's own
		// receiver.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
	}
}
