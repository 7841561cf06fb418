/*
 * Runs a pick, crop and preview chain, opening the gallery on first creation. onActivityResult
 * routes each successful result by request code. A gallery pick creates a new output file and
 * starts the crop. A finished crop opens the preview and reports an event. A preview or share
 * result closes this screen with RESULT_OK. outPutUri is the state shared between the crop and
 * preview steps, and it is carried across recreation in the saved-instance bundle.
 */
package com.evratra.fbmessenger.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.evratra.fbmessenger.controllers.PingController;
import com.evratra.fbmessenger.statics.ActivityLauncher;
import com.evratra.fbmessenger.statics.Directory;
import com.ralralio.requests.CloudRequestException;

import java.io.File;
import java.util.UUID;

public class CropDummyActivity extends MainActivity {


	/**
	 * Target file of the current crop; it is set when a gallery pick arrives and read when the
	 * crop returns.
	 */
	private Uri outPutUri;
	private PingController pingController;
	private AppEventsLogger logger;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPT();
		// A restored screen already opened the gallery before it was recreated.
		if (savedInstanceState == null)
			launchGallery();
	}

	@Override
	public void retrieveSavedInstance(Bundle savedInstanceState) {
		// MainActivity passes the intent extras here on a fresh start, so an "outPutUri" extra
		// would also seed the field; a missing key leaves it null.
		if (savedInstanceState != null)
			outPutUri = savedInstanceState.getParcelable("outPutUri");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("outPutUri", outPutUri);
	}

	public void launchGallery() {
		ActivityLauncher.launchGallery(this);
	}

	@Override
	public void onBackPressed() {
		ActivityLauncher.launchCameraActivity(this);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ActivityLauncher.SHARE_TO_MESSENGER_REQUEST_CODE:
					finishReply(data);
					break;

				case ActivityLauncher.REQUEST_GALLERY: {
					// A random UUID names the path, so each pick gets its own output file.
					outPutUri = Uri.fromFile(new File(Directory.createImagePath(UUID.randomUUID().toString())));
					Uri fileUri = data.getData();
					launchImageCrop(fileUri, outPutUri);
				}
				break;
				case ActivityLauncher.REQUEST_CROP_IMAGE:
					// Previews outPutUri, stored for the gallery pick and kept in the saved state.
					launchPreviewImage(outPutUri, false);
					logger.logEvent("didChoosePhotoFromGallery");
					try {
						pingController.pingClient("didChoosePhotoFromGallery", null, null);
					} catch (CloudRequestException e) {
						e.printStackTrace();
					}
					break;
				case ActivityLauncher.PREVIEW_REUQEST_CODE:
					finishPosting();
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		initPT();
	}

	public void initPT() {
		pingController = new PingController();
		logger = AppEventsLogger.newLogger(this);
	}

	public void launchPreviewImage(Uri outPutUri, boolean isCameraPic) {
		Bundle appLinkData = getIntent().getBundleExtra("al_applink_data");
		ActivityLauncher.launchPreviewImageActivity(this, outPutUri, null, appLinkData, isCameraPic);
	}

	public void finishPosting() {
		setResult(RESULT_OK);
		finish();
	}

	public void launchImageCrop(final Uri fileUri, final Uri outPutUri) {
		ActivityLauncher.launchImageCrop(this, fileUri, outPutUri);
	}

	public void finishReply(Intent data) {
		setResult(RESULT_OK, data);
		finish();
	}

}
