/*
 * Static helpers that build and fire Intents. They open the app's own camera, login, register,
 * preview, crop and share screens, hand videos or links to other apps, pick a gallery image and
 * open a store page. Each share method aimed at one named app first calls hasPackageInstalled; if
 * that app is missing, it calls openAppInPlayStore and shares nothing. Launches that expect an
 * answer pass one of the request codes below, and the calling activity's onActivityResult receives
 * that code. Loading this class reads FACEBOOK_APP_ID from MyApplication.APPLICATION, so that
 * field must already be set when the class is first used.
 */
package com.evratra.fbmessenger.statics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.camera.CropImageIntentBuilder;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.evratra.fbmessenger.R;
import com.evratra.fbmessenger.activities.CameraPreviewActivity;
import com.evratra.fbmessenger.activities.CropDummyActivity;
import com.evratra.fbmessenger.activities.LoginActivity;
import com.evratra.fbmessenger.activities.MyApplication;
import com.evratra.fbmessenger.activities.RegisterActivity;
import com.evratra.fbmessenger.activities.ShareActivity;
import com.evratra.fbmessenger.activities.CameraFragmentContainer;
import com.evratra.fbmessenger.view.CustomDialog;

public class ActivityLauncher {

	private static final String TAG = ActivityLauncher.class.getSimpleName();

	public static final String FB_PACKAGE_NAME = "com.facebook.katana";
	public static final String FB_MESSENGER_PACKAGE_NAME = "com.facebook.orca";
	public static final String INSTGRAM_PACKAGE_NAME = "com.instagram.android";
	public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";

	/**
	 * Resolved once, during class initialization; if MyApplication.APPLICATION is still null then,
	 * the class fails to initialize and every later use of ActivityLauncher fails too.
	 */
	private static final String FACEBOOK_APP_ID = MyApplication.APPLICATION.getString(R.string.facebook_app_id);

	// Protocol version which will be sent in the Intent.
	private static final int PROTOCOL_VERSION = 20150314;

	/**
	 * Extra keys of the Messenger share protocol, filled in only by launchShareVideoFBMesssenger.
	 */
	public static final String EXTRA_PROTOCOL_VERSION = "com.facebook.orca.extra.PROTOCOL_VERSION";
	public static final String EXTRA_APP_ID = "com.facebook.orca.extra.APPLICATION_ID";
	public static final String EXTRA_THREAD_TOKEN = "com.facebook.orca.extra.THREAD_TOKEN";
	public static final String EXTRA_IS_REPLY = "com.facebook.orca.extra.IS_REPLY";
	public static final String EXTRA_IS_COMPOSE = "com.facebook.orca.extra.IS_COMPOSE";


	public static final int CAMERA_ACTIVITY = 1;

	public static final String PREVIEW_IMAGE_URI = "preview_image_uri";

	/**
	 * Request codes for startActivityForResult; the caller's onActivityResult gets the same number
	 * back to tell which launch returned.
	 */
	public static final int REQUEST_GALLERY = 2;
	public static final int REQUEST_CROP_IMAGE = 3;
	public static final int PREVIEW_REUQEST_CODE = 4;

	/**
	 * Also used by launchLogin, launchRegister and launchPreviewImageActivity, so a result with
	 * code 1 can come from any of these launches.
	 */
	public static final int SHARE_TO_MESSENGER_REQUEST_CODE = 1;

	public static void launchCameraActivity(Activity activity) {
		Intent intent = new Intent(activity, CameraFragmentContainer.class);
		intent.putExtra("title", "Take Picture");
		activity.startActivity(intent);

	}

	/**
	 * Passes both URLs straight to CustomDialog and shows it at once; nothing is returned to the
	 * caller.
	 */
	public static void launchCopyLinkDialog(Activity activity, String shareUrl, String delelteUrl) {
		View view = View.inflate(activity, R.layout.copy_link_dialog, null);
		CustomDialog alertDialog = new CustomDialog(activity, shareUrl, delelteUrl);
		alertDialog.show();

	}

	/**
	 * Two paths. If isReply or isCompose is set, the intent becomes this activity's result and the
	 * activity finishes, so whichever activity started it for a result receives the URI, thread
	 * token and app id. Otherwise a new send to the Messenger package starts with
	 * SHARE_TO_MESSENGER_REQUEST_CODE.
	 */
	public static void launchShareVideoFBMesssenger(Activity activity, Uri uri, boolean isReply, boolean isCompose, String threadToken) {
		if (!hasPackageInstalled(activity, FB_MESSENGER_PACKAGE_NAME)) {
			openAppInPlayStore(activity, FB_MESSENGER_PACKAGE_NAME);
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(FB_MESSENGER_PACKAGE_NAME);
			intent.putExtra(EXTRA_PROTOCOL_VERSION, PROTOCOL_VERSION);
			intent.putExtra(EXTRA_APP_ID, FACEBOOK_APP_ID);
			// setDataAndType is needed here because Intent.setData and setType each clear the
			// other's value; the other branch puts the URI in EXTRA_STREAM instead.
			if (isReply || isCompose) {
				intent.setDataAndType(uri, "video/*");
				intent.setPackage(FB_MESSENGER_PACKAGE_NAME);
				intent.putExtra(EXTRA_PROTOCOL_VERSION, PROTOCOL_VERSION);
				intent.putExtra(EXTRA_APP_ID, FACEBOOK_APP_ID);
				intent.putExtra(EXTRA_THREAD_TOKEN, threadToken);
				// The result must be set before finish, or the caller receives none.
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			} else {
				intent.setType("video/*");
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				activity.startActivityForResult(intent, ActivityLauncher.SHARE_TO_MESSENGER_REQUEST_CODE);
				Log.i(TAG, "Launching new post");
			}
		}
	}

	/**
	 * The extras "al_applink_data", "iscamera" and "video" must match the keys that
	 * CameraPreviewActivity reads. Only a non-null applink bundle makes this a launch for a
	 * result.
	 */
	public static void launchPreviewImageActivity(Activity activtiy, Uri uri, String video, Bundle aplinkBundle, boolean isCameraPiceture) {
		Intent intent = new Intent(activtiy, CameraPreviewActivity.class);
		intent.setData(uri);
		intent.putExtra("al_applink_data", aplinkBundle);
		intent.putExtra("iscamera", isCameraPiceture);
		intent.putExtra("video", video);
		if (aplinkBundle != null) {
			activtiy.startActivityForResult(intent, SHARE_TO_MESSENGER_REQUEST_CODE);
		} else {
			activtiy.startActivity(intent);
		}
	}

	/**
	 * Started for a result under SHARE_TO_MESSENGER_REQUEST_CODE (1), the same code launchRegister
	 * uses.
	 */
	public static void launchLogin(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("title", "Login");
		activity.startActivityForResult(intent,SHARE_TO_MESSENGER_REQUEST_CODE);
	}
	public static void launchRegister(Activity activity) {
		Intent intent = new Intent(activity, RegisterActivity.class);
		intent.putExtra("title", "Register");
		activity.startActivityForResult(intent,SHARE_TO_MESSENGER_REQUEST_CODE);
	}

	public static void launchImageCrop(Activity activity, Uri sourceFilePath, Uri destinationFilePath) {
		// getDimension returns pixels as a float and the cast truncates; for example, 320.7
		// becomes 320.
		int mediaWidth = (int) activity.getResources().getDimension(R.dimen.media_width);

		// Width and height are both mediaWidth, so the crop is square. The cropped image goes to
		// destinationFilePath, and the result returns under REQUEST_CROP_IMAGE.
		CropImageIntentBuilder cropImage = new CropImageIntentBuilder(mediaWidth, mediaWidth, destinationFilePath);
		cropImage.setSourceImage(sourceFilePath);
		activity.startActivityForResult(cropImage.getIntent(activity), REQUEST_CROP_IMAGE);
	}

	public static void lanchDummyCropActivity(Activity activity) {
		Intent intent = new Intent(activity, CropDummyActivity.class);
		activity.startActivity(intent);
	}

	public static void launchShareActivity(Activity activity, String videoFileUri, String jsobObject) {
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("video", videoFileUri);
		intent.putExtra("json", jsobObject);
		activity.startActivity(intent);
	}

	public static void launchShareFacebook(Activity activity, String videoUrl, String text) {

		if(!hasPackageInstalled(activity, FB_PACKAGE_NAME)) {
			openAppInPlayStore(activity, FB_PACKAGE_NAME);
		} else {
			// Shares the URL as a link through the Facebook SDK dialog; Uri.parse does not check
			// that the string is well formed.
			ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(videoUrl)).build();
			ShareDialog.show(activity,content);
		}
	}

	public static void launchShareInstgram(Activity activity, String videoFileUri, String text) {
		if (!hasPackageInstalled(activity, INSTGRAM_PACKAGE_NAME)) {
			openAppInPlayStore(activity, INSTGRAM_PACKAGE_NAME);
		} else {
			// Pinning the package skips the chooser; the video URI goes in EXTRA_STREAM and the
			// caption in EXTRA_TEXT.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("video/*");
			Uri	videoUri = Uri.parse(videoFileUri);
			shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
			shareIntent.setPackage(INSTGRAM_PACKAGE_NAME);
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			activity.startActivity(shareIntent);
		}
	}

	public static void launchShareEmail(Activity activity, String shareLinks) {
		// Any app that accepts text/plain can appear in the chooser, not only mail apps.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "EvraTra video URLs");

		intent.putExtra(Intent.EXTRA_TEXT, shareLinks);
		activity.startActivity(Intent.createChooser(intent, "Send Email"));

	}

	public static void launchShareSMS(Activity activity, String videoFileUri, String urls) {
		// The "smsto:" URI carries no recipient, so the user picks one; the message text travels
		// in the "sms_body" extra.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		sendIntent.putExtra("sms_body", urls);
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(videoFileUri));
		activity.startActivity(sendIntent);
	}

	public static void launchShareMoreVideo(Activity activity, String uri, String shareUrls) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrls);
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
		sendIntent.setType("video/*");
		activity.startActivity(Intent.createChooser(sendIntent, "Send Video"));
	}

	public static void launchShareTwitter(Activity activity, String videoFileUri, String text) {
		if (!hasPackageInstalled(activity, TWITTER_PACKAGE_NAME)) {
			openAppInPlayStore(activity, TWITTER_PACKAGE_NAME);
		} else {

			// Text and link are joined by a newline; for example, "Hi" and "v.mp4" become
			// "Hi\nv.mp4".
			String share = text +"\n"+ videoFileUri;
			String packageName = TWITTER_PACKAGE_NAME;
			if (hasPackageInstalled(activity, packageName)) {
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setPackage(packageName);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, share);
				activity.startActivity(shareIntent);
			}
		}
	}

	public static void launchGallery(Activity activity) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		activity.startActivityForResult(Intent.createChooser(intent, "From Gallery"), REQUEST_GALLERY);
	}

	/**
	 * Only NameNotFoundException is turned into false; any other exception from the package
	 * manager propagates.
	 */
	public static boolean hasPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException nnfe) {
			return false;
		}
	}

	/**
	 * Tries the store app's market scheme first; if no app handles it, an
	 * ActivityNotFoundException triggers the web page. If that second launch also fails, its
	 * exception reaches the caller.
	 */
	public static void openAppInPlayStore(Context context, String packageName) {
		try {
			startViewUri(context, "market://details?id=" + packageName);
		} catch (ActivityNotFoundException anfe) {
			startViewUri(context, "http://play.google.com/store/apps/details?id=" + packageName);
		}
	}

	private static void startViewUri(Context context, String uri) {
		final Intent uriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		context.startActivity(uriIntent);
	}
}
