/*
 * Robolectric tests of the share screen shown after a snap is saved: sharing on the site, saving
 * to Movies, and the intents each share button starts. Before each test a 3-byte video is uploaded
 * and a snap saved through the app's client, and the expected share URL is built from the snap's
 * shortcode. Tests open ShareActivity with the launcher's own intent, press a button and inspect
 * the next started activity; install marks a package as present, which decides between opening an
 * app and its store page.
 */
package com.evratra.fbmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.EditText;

import com.evratra.fbmessenger.activities.MyApplication;
import com.evratra.fbmessenger.activities.ShareActivity;
import com.evratra.fbmessenger.statics.ActivityLauncher;
import com.evratra.fbmessenger.statics.Directory;
import com.facebook.FacebookActivity;
import com.google.gson.Gson;
import com.ralralio.model.Snap;
import com.ralralio.requests.helper.CloudRequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTest {

	private Snap snap;
	private String video;
	private String shareUrl;

	@Before
	public void saveSnap() throws Exception {
		File file = new File(Directory.createVideoPath(UUID.randomUUID().toString()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] {1, 2, 3});
		}
		video = Uri.fromFile(file).toString();
		Object[] result = new Object[1];
		// Upload, then save with the returned upload id; each call is awaited through into before
		// the next begins.
		MyApplication.APPLICATION.getClient().uploadSnap(file, into(result));
		waitFor(() -> result[0] != null);
		Snap made = new Snap();
		made.setUploadId((String) result[0]);
		// The slot is cleared so the second wait sees the save's response, not the upload id.
		result[0] = null;
		MyApplication.APPLICATION.getClient().saveSnap(made, into(result));
		waitFor(() -> result[0] != null);
		snap = (Snap) result[0];
		// The share URL is the configured prefix followed by the snap's shortcode.
		shareUrl = app.getString(R.string.evratra_share_url_url) + snap.getShortcode();
	}

	@Test
	public void shareScreenSharesOnTheSiteAndConfirmsSaving() throws Exception {
		ShareActivity share = open(snap);
		share.findViewById(R.id.evraTraButtonLayout).performClick();
		waitFor(() -> "Shared to the EvraTra website".equals(ShadowToast.getTextOfLatestToast()));

		// Only a second screen gets the wrong delete token in its JSON, and its site share must
		// fail; the first screen keeps the real token.
		snap.setDeleteToken("not-the-token");
		open(snap).findViewById(R.id.evraTraButtonLayout).performClick();
		waitFor(() -> "Failed to share on EvraTra".equals(ShadowToast.getTextOfLatestToast()));

		share.findViewById(R.id.saveButtonLayout).performClick();
		// Saving reports at once, with no wait, on the first screen.
		assertEquals("Saved to Movies", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messagesCarryTheDescriptionAndTheLinks() throws Exception {
		// Twitter and Instagram are installed so their buttons start the share intents checked
		// below.
		install(ActivityLauncher.TWITTER_PACKAGE_NAME);
		install(ActivityLauncher.INSTGRAM_PACKAGE_NAME);
		ShareActivity share = open(snap);
		((EditText) share.findViewById(R.id.descriptionText)).setText("Look");

		// The email and other buttons go through a chooser; chosen unwraps the intent inside it.
		Intent email = chosen(click(share, R.id.linkButtonLayout));
		assertEquals("Look\nShare URL = \n" + shareUrl + "\nDelete URL = " + app.getString(R.string.evratra_delete_url_url)
				+ snap.getShortcode() + "/delete/" + snap.getDeleteToken(), email.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Look #evratra\n" + shareUrl, click(share, R.id.twitterButtonLayout).getStringExtra(Intent.EXTRA_TEXT));
		Intent instagram = click(share, R.id.instgramkButtonLayout);
		assertEquals("Look #evratra", instagram.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse(video), instagram.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
		Intent other = chosen(click(share, R.id.otherButtonLayout));
		assertEquals(shareUrl, other.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse(video), other.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

		Intent sms = click(share, R.id.smsButtonLayout);
		// The sms body is the description and the URL on two lines, or the URL alone when the
		// description is empty.
		assertEquals("Look\n" + shareUrl, sms.getStringExtra("sms_body"));
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:"), sms.getData());
		((EditText) share.findViewById(R.id.descriptionText)).setText("");
		assertEquals(shareUrl, click(share, R.id.smsButtonLayout).getStringExtra("sms_body"));
	}

	@Test
	public void facebookOpensTheShareDialogOrItsStorePage() throws Exception {
		ShareActivity share = open(snap);
		// Without Facebook installed the button opens its store page; once installed it opens the
		// SDK's share activity.
		assertEquals(Uri.parse("market://details?id=" + ActivityLauncher.FB_PACKAGE_NAME), click(share, R.id.facebookButtonLayout).getData());
		install(ActivityLauncher.FB_PACKAGE_NAME);
		assertEquals(FacebookActivity.class.getName(), click(share, R.id.facebookButtonLayout).getComponent().getClassName());
	}

	@Test
	public void messengerGetsTheVideoAsNewPostOrReply() throws Exception {
		ShareActivity share = open(snap);
		assertEquals(Uri.parse("market://details?id=" + ActivityLauncher.FB_MESSENGER_PACKAGE_NAME), click(share, R.id.messengerButtonLayout).getData());
		install(ActivityLauncher.FB_MESSENGER_PACKAGE_NAME);
		share.findViewById(R.id.messengerButtonLayout).performClick();
		// A new post is started for a result and carries the video as a stream.
		Intent post = shadowOf(share).getNextStartedActivityForResult().intent;
		assertEquals(Uri.parse(video), post.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
		assertMessengerIntent(post);

		// The reply path sets the result on the share screen rather than starting an activity, and
		// finishes it.
		ActivityLauncher.launchShareVideoFBMesssenger(share, Uri.parse(video), true, false, "thread-7");
		Intent reply = shadowOf(share).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
		assertEquals(Uri.parse(video), reply.getData());
		assertEquals("thread-7", reply.getStringExtra(ActivityLauncher.EXTRA_THREAD_TOKEN));
		assertMessengerIntent(reply);
		assertTrue(share.isFinishing());
	}

	private void assertMessengerIntent(Intent intent) {
		// Fields both the post and the reply must carry: send action, Messenger package, video
		// type, the fixed protocol version and the app's Facebook id.
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals(ActivityLauncher.FB_MESSENGER_PACKAGE_NAME, intent.getPackage());
		assertEquals("video/*", intent.getType());
		assertEquals(20150314, intent.getIntExtra(ActivityLauncher.EXTRA_PROTOCOL_VERSION, 0));
		assertEquals(app.getString(R.string.facebook_app_id), intent.getStringExtra(ActivityLauncher.EXTRA_APP_ID));
	}

	/** Opens the share screen as the preview does, with the video and the snap as JSON. */
	private ShareActivity open(Snap snap) {
		Activity preview = Robolectric.buildActivity(Activity.class).setup().get();
		// The snap is turned into JSON at the time of the call, so later changes reach only
		// screens opened afterwards.
		ActivityLauncher.launchShareActivity(preview, video, new Gson().toJson(snap));
		return Robolectric.buildActivity(ShareActivity.class, shadowOf(preview).getNextStartedActivity()).setup().get();
	}

	private static Intent click(ShareActivity share, int button) {
		share.findViewById(button).performClick();
		return shadowOf(share).getNextStartedActivity();
	}

	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private static CloudRequestListener into(Object[] result) {
		return new CloudRequestListener() {
			@Override
			public void finishedRequest(Object response) {
				result[0] = response;
			}

			@Override
			public void failed(Exception error, boolean retrying) {
			}
		};
	}
}
