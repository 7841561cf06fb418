/*
 * Covers the gallery-and-crop path ending in the preview screen, shared by the camera screens
 * through pickCropAndPreview. The activity starts, with request code 2, an intent wrapping an
 * image pick in EXTRA_INTENT, is answered with an 800x600 JPEG file, and then starts the crop
 * screen with request code 3; that screen is run for real and its OK handed back, after which the
 * activity must open the preview. The crop is written to the EXTRA_OUTPUT URI the activity chose,
 * which the preview's data must equal, and a 640x640 result shows it was cropped square.
 */
package com.evratra.fbmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.camera.CropImageActivity;
import com.evratra.fbmessenger.activities.CameraFragmentContainer;
import com.evratra.fbmessenger.activities.CameraPreviewActivity;
import com.evratra.fbmessenger.activities.CropDummyActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class CropTest extends AppTest {

	/**
	 * Without recreation of the activity.
	 */
	static Intent pickCropAndPreview(Activity activity) throws Exception {
		return pickCropAndPreview(activity, null);
	}

	/**
	 * Answers the gallery the activity opened with a landscape JPEG, runs the crop screen it then
	 * opens and hands the crop back; returns the preview it opened. Given the activity's
	 * controller, the activity is recreated (as on a rotation) while the crop screen is open.
	 */
	static Intent pickCropAndPreview(Activity activity, ActivityController<? extends Activity> recreated) throws Exception {
		// The first intent started for a result must be the gallery; the actual pick is inside its
		// EXTRA_INTENT.
		IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2, gallery.requestCode);
		Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		// A blank 800x600 JPEG at quality 90 in the activity's cache directory; only its size
		// matters to the checks.
		File picked = new File(activity.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, crop.requestCode);
		// Built from the exact intent the activity started; setup alone must leave it with
		// RESULT_OK.
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		// The result then goes to the new instance, which must still know where the crop was
		// written.
		if (recreated != null)
			activity = recreated.recreate().get();
		// The result carries no data, so the activity must find the crop through the output URI it
		// chose before.
		shadowOf(activity).callOnActivityResult(3, Activity.RESULT_OK, null);

		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraPreviewActivity.class.getName(), preview.getComponent().getClassName());
		Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(cropped, preview.getData());
		// The default of true makes a missing extra fail: a gallery pick must be marked as not
		// from the camera.
		assertFalse(preview.getBooleanExtra("iscamera", true));
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Decoding fills outWidth and outHeight; 640 by 640 shows the 800x600 pick became a
		// square.
		BitmapFactory.decodeFile(cropped.getPath(), bounds);
		assertEquals(640, bounds.outWidth);
		assertEquals(640, bounds.outHeight);
		return preview;
	}

	@Test
	public void galleryOpensAtOnceAndThePickIsCroppedIntoThePreview() throws Exception {
		// No click is needed: CropDummyActivity has started the gallery by the end of setup.
		CropDummyActivity activity = Robolectric.buildActivity(CropDummyActivity.class).setup().get();
		pickCropAndPreview(activity);
	}

	@Test
	public void theCropReachesTheScreenRecreatedWhileCropping() throws Exception {
		ActivityController<CropDummyActivity> gallery = Robolectric.buildActivity(CropDummyActivity.class).setup();
		pickCropAndPreview(gallery.get(), gallery);
		// Drains every remaining intent started for a result; none may be the gallery, so
		// recreation must not reopen it.
		for (IntentForResult started; (started = shadowOf(gallery.get()).getNextStartedActivityForResult()) != null; )
			assertNotEquals("the gallery opened again", 2, started.requestCode);

		// The camera screen must pass the same recreation check once its gallery icon is clicked.
		ActivityController<CameraFragmentContainer> camera = Robolectric.buildActivity(CameraFragmentContainer.class).setup();
		camera.get().findViewById(R.id.galleryIcon).performClick();
		pickCropAndPreview(camera.get(), camera);
	}

	@Test
	public void backOpensTheCameraScreen() {
		CropDummyActivity activity = Robolectric.buildActivity(CropDummyActivity.class).setup().get();
		// Takes the gallery request off the queue first, so the started activity read below is the
		// one back opens.
		shadowOf(activity).getNextStartedActivityForResult();
		activity.onBackPressed();
		assertEquals(CameraFragmentContainer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
