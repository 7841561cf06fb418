/*
 * Runs a full-screen still-photo camera and hands each picture, or a cropped gallery image, on to
 * a preview screen. onCreate opens the camera and registers for surface events. surfaceCreated
 * reopens the camera if it was released, picks sizes, resizes the preview, starts it and asks for
 * a focus. surfaceDestroyed and onDestroy stop and release it. Shared flags gate each step:
 * isCameraReleased blocks camera calls after release, safeToSetSetParameters gates focus and
 * flash, and safeToTakePicture gates capture. A captured JPEG is rotated, cut to a square, scaled
 * and written to a new file before the preview is launched.
 */
package com.evratra.fbmessenger.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.evratra.fbmessenger.R;
import com.evratra.fbmessenger.controllers.PingController;
import com.evratra.fbmessenger.helpers.CameraSizeComparator;
import com.evratra.fbmessenger.helpers.OrientationListener;
import com.evratra.fbmessenger.statics.ActivityLauncher;
import com.evratra.fbmessenger.statics.Directory;
import com.ralralio.requests.CloudRequestException;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class CameraActivity extends MainActivity implements
		SurfaceHolder.Callback, OnClickListener {

	/**
	 * Camera id passed to Camera.open; switchCamera toggles it between the back and front ids.
	 */
	private int cameraType = CameraInfo.CAMERA_FACING_BACK;
	/**
	 * Display rotation last given to the camera by setCameraDisplayOrientation, in degrees 0 to
	 * 270.
	 */
	private int orientation;
	private SurfaceHolder sHolder;
	private Camera mCamera;
	/**
	 * safeToTakePicture turns true one second after the preview starts and false on capture or
	 * release. safeToSetSetParameters turns true once parameters are applied. isFocusing blocks a
	 * second autoFocus while one is running.
	 */
	private boolean isFocusing, safeToTakePicture = false,
			safeToSetSetParameters = false, isCameraReleased, isBottomSet;
	private SurfaceView sv;
	private ImageView galleryIcon;
	private Button cameraButton;
	private Parameters parameters;
	private int picWidth, picHeight, previewWidth, previewHeight;
	private RelativeLayout bottom_layout, cameraControlLayout;
	/**
	 * heightToSubstract is the gap between the preview width and height in preview pixels;
	 * setupBottomLayout scales it to screen pixels.
	 */
	private int surfaceViewMargin, orientationOfTakenPicture, heightToSubstract;
	private Size previewSize, mPictureSize;

	private OrientationListener orientationListener;

	private View view;
	private Uri outPutUri;
	private AppEventsLogger logger;
	private PingController pingController;

	private static final String TAG = "CameraActivity";

	@Override
	public void retrieveSavedInstance(Bundle savedInstanceState) {
		// Restores the crop output Uri that onSaveInstanceState put under the same key, so a crop
		// result still finds its file after the activity is recreated.
		if (savedInstanceState != null)
			outPutUri = savedInstanceState.getParcelable("outPutUri");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before the layout is inflated, so the inflated views use it.
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
		view = getLayoutInflater().inflate(R.layout.camera_layout, null);
		setContentView(view);
		
		sv = (SurfaceView) findViewById(R.id.cameraPreview);
		bottom_layout = (RelativeLayout) findViewById(R.id.bottomLayout);
		cameraControlLayout = (RelativeLayout) findViewById(R.id.cmaeraControlLayout);
		galleryIcon = (ImageView) findViewById(R.id.galleryIcon);
		cameraButton = (Button) findViewById(R.id.cameraButton);
		// Without a camera only a toast is shown. Capture and focus then do nothing, because
		// safeToTakePicture and safeToSetSetParameters stay false.
		if (checkCameraHardware(getApplicationContext())) {
			openCamera();
			// The holder callback drives the rest of the camera setup through surfaceCreated and
			// surfaceDestroyed.
			sHolder = sv.getHolder();
			sHolder.addCallback(this);

			galleryIcon.setOnClickListener(this);
			sHolder.setKeepScreenOn(true);
		} else {
			Toast.makeText(getApplicationContext(),
					"Your Device dosen't have a Camera !", Toast.LENGTH_LONG)
					.show();
		}

		// The listener is created here and enabled in onResume, so it exists before the first
		// enable call.
		initOrientationListener();
		sv.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		checkInternetConnection();
		init();
	}
	
	public void init(){
		pingController = new PingController(); 
		logger = AppEventsLogger.newLogger(this);
	}

	private void checkInternetConnection() {
		if (!MyApplication.isNetworkAvailable())
			Toast.makeText(this, "You seem to be disconnected :(",
					Toast.LENGTH_LONG).show();
	}

	public void openCamera() {
		mCamera = getCameraInstance(cameraType);
	}

	private void initOrientationListener() {
		orientationListener = new OrientationListener(this);
	}

	public void enableOrientaionListener() {
		orientationListener.enable();
	}

	public void disableOrientaionListener() {
		orientationListener.disable();
	}

	@SuppressLint("NewApi")
	private void setupBottomLayout() {
		Log.i(TAG, "setupBottomLayout");
		if (previewSize != null) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			int width = dm.widthPixels;
			int viewHeight = view.getHeight();
			int targetedBottomHeight = Math.abs(viewHeight - width);
			int coveredPrtionHeight = Math.abs(width - targetedBottomHeight);

			// Screen pixels per preview pixel along the preview's long side. Example: a 1440-pixel
			// surface and a 1280-pixel-wide preview give 1.125.
			float ratio = (float) sv.getHeight() / previewSize.width;

			Log.i(TAG, "Screen width = " + width);
			Log.i(TAG, "Screen height = " + view.getMeasuredHeight());
			Log.i(TAG, "Surface height = " + sv.getHeight());
			Log.i(TAG, "Surface width = " + sv.getWidth());
			Log.i(TAG, "coveredPrtionHeight = " + coveredPrtionHeight);
			Log.i(TAG, "Screen targeted height = " + targetedBottomHeight);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, targetedBottomHeight);
			lp.height = LayoutParams.MATCH_PARENT;
			lp.width = width;
			lp.addRule(RelativeLayout.BELOW, sv.getId());
			// A negative margin moves the layout up over the preview. Example: heightToSubstract
			// 320 with ratio 1.125 gives a margin of -360.
			lp.topMargin = -(int) ((heightToSubstract * ratio));
			Log.i(TAG, "Top margin = " + lp.topMargin);
			bottom_layout.setLayoutParams(lp);

			bottom_layout.requestLayout();
			bottom_layout.invalidate();
		}
	}

	private boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA))
			return true;
		else
			return false;
	}

	public Camera getCameraInstance(int cameraId) {
		// Returns null when Camera.open throws, for example when the camera is in use. Callers
		// check mCamera for null.
		Camera c = null;
		try {
			c = Camera.open(cameraId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The flags are reset even when opening failed.
		isCameraReleased = false;
		isFocusing = false;
		return c;
	}

	@SuppressLint("NewApi")
	public void setCameraDisplayOrientation(int cameraId, Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		// Example for the front camera: mounting angle 270 and rotation 0 give 270, then (360 -
		// 270) % 360 = 90. For the back camera, mounting angle 90 and rotation 90 give (90 - 90 +
		// 360) % 360 = 0.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			orientation = (info.orientation + degrees) % 360;
			orientation = (360 - orientation) % 360; // compensate the mirror
		} else { // back-facing
			orientation = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(orientation);
	}

	public void reOpenCameraIfNeeded() {
		Log.i(TAG, "isCameraReleased" + (isCameraReleased ? "true" : "false"));
		// Only reopens after releaseCamera has run, for example when the surface is recreated
		// after leaving the screen.
		if (isCameraReleased)
			mCamera = getCameraInstance(cameraType);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated safeToTakePicture="
				+ (safeToTakePicture ? "true" : "false"));
		reOpenCameraIfNeeded();
		if (mCamera != null) {
			// The order matters: parameters fill in previewSize, which adjustSurfaceLayout needs
			// before the preview starts. onClick(sv) then asks for a first autofocus.
			setCameraParamters();
			adjustSurfaceLayout();
			startPreviewCamera(holder);
			onClick(sv);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int formate, int w, int h) {
	}

	/**
	 * Sets the surface height to its width times the preview's width/height ratio, since the
	 * landscape preview is shown in portrait. Example: width 1080 and preview 1280x960 give 1080 ×
	 * 1.333 = 1440.
	 */
	public void adjustSurfaceLayout() {
		Log.i(TAG, "adjustSurfaceLayout");
		double aspCameraRatio = (double) previewSize.width / previewSize.height;

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sv
				.getLayoutParams();
		int cameraViewWidth = sv.getWidth();

		int cameraViewHeight = (int) (cameraViewWidth * aspCameraRatio);
		lp.height = cameraViewHeight;
		sv.setLayoutParams(lp);

		sv.requestLayout();
		sv.invalidate();

		// We delay the approach a little to make sure the dimensions change
		// takes effect before setupping the bottom layout
		sv.postDelayed(new Runnable() {
			@Override
			public void run() {
				setupBottomLayout();
			}
		}, 250);

	}

	public void switchCamera() {
		// Switching only happens while a camera is held.
		if (!isCameraReleased) {
			int cameras = Camera.getNumberOfCameras();
			if (cameras == 1)
				Toast.makeText(this, "You only have one camera",
						Toast.LENGTH_LONG).show();
			else {
				// The old camera must be released before the other one is opened. The new one gets
				// parameters, rotation and the same holder before its preview starts.
				mCamera.stopPreview();
				mCamera.release();
				if (cameraType == CameraInfo.CAMERA_FACING_BACK)
					cameraType = CameraInfo.CAMERA_FACING_FRONT;
				else
					cameraType = CameraInfo.CAMERA_FACING_BACK;

				mCamera = getCameraInstance(cameraType);
				setCameraParamters();
				setCameraDisplayOrientation(cameraType, mCamera);

				try {
					mCamera.setPreviewDisplay(sHolder);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mCamera.startPreview();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume, which enables the listener and activates app event logging.
		disableOrientaionListener();
		AppEventsLogger.deactivateApp(this);
	}

	/**
	 * Results by request code: a reply to forward, a gallery pick to crop, a finished crop to
	 * preview, and a finished post. The finished crop reads the outPutUri stored for the gallery
	 * pick.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ActivityLauncher.SHARE_TO_MESSENGER_REQUEST_CODE:
				finishReply(data);
				break;

			case ActivityLauncher.REQUEST_GALLERY:
				// The crop output file is named before the crop starts and kept in outPutUri.
				// onSaveInstanceState keeps it if the activity is recreated while the crop runs.
				String imagePath = Directory.createImagePath(UUID
						.randomUUID().toString());
				outPutUri = Uri.fromFile(new File(imagePath));
				Uri selectedImageUri = data.getData();
				launchImageCrop(selectedImageUri, outPutUri);
				break;
			case ActivityLauncher.REQUEST_CROP_IMAGE:
				launchPreviewImage(outPutUri, false);
				
				//logs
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
		// The superclass gets every result, including ones that are not RESULT_OK.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void finishReply(Intent data) {
		setResult(RESULT_OK, data);
		finish();
	}

	public void launchImageCrop(Uri selectedImageUri, Uri outPutUri) {
		ActivityLauncher.launchImageCrop(this, selectedImageUri, outPutUri);
	}

	public void finishPosting() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The picture size is chosen first, aiming for a square (ratio 1). The preview size is then
	 * matched to the picture's aspect ratio within 0.1. Example: picture 1280x960 gives ratio
	 * 1.333, and a 1280x960 preview then gives heightToSubstract 320.
	 */
	public void setCameraParamters() {
		if (mCamera != null) {
			parameters = mCamera.getParameters();
			mPictureSize = getPictureSize(parameters, 1);

			Log.i(TAG, "mPictureSize = " + mPictureSize.width + " height = "
					+ mPictureSize.height);
			// Set Camera PricturSize
			if (mPictureSize != null)
				parameters
						.setPictureSize(mPictureSize.width, mPictureSize.height);

			// Set Camera PreviewSize
			previewSize = parameters.getPreviewSize();

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			previewSize = parameters.getPreviewSize();

			float pictureAspectRatio = (float) mPictureSize.width
					/ mPictureSize.height;

			previewSize = getBestAspectPreviewSize(pictureAspectRatio, parameters,
					0.1f);

			if (previewSize != null)
				parameters.setPreviewSize(previewSize.width,
						previewSize.height);

			heightToSubstract = Math.abs(previewSize.width - previewSize.height);

			Log.i(TAG, "previewSize = " + previewSize.width + " height = "
					+ previewSize.height);
			Log.i(TAG, "pictureSize = " + mPictureSize.width + " height = "
					+ mPictureSize.height + " heightToSubstract = "
					+ heightToSubstract);

			// Must be set before setCameraFlash, which returns without changes while it is false.
			safeToSetSetParameters = true;
			if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			mCamera.setParameters(parameters);
			// Flash starts off. Passing true would set FLASH_MODE_AUTO.
			setCameraFlash(false);
		}
	}

	/**
	 * Walks sizes in reverse CameraSizeComparator order and returns the first size whose ratio is
	 * within aspectTolerance of the target. Otherwise it returns the closest size, or null if the
	 * list is empty. Example: with a target of 1.333, 1920x1080 (diff 0.444) is passed over and
	 * 1280x960 (diff 0) is returned.
	 */
	public static Size getBestAspectPreviewSize(float aspectRatio,
			Parameters parameters, float aspectTolerance) {
		Size previewSize = null;
		double minDiff = Double.MAX_VALUE;
		List<Size> sizes = parameters.getSupportedPreviewSizes();

		CameraSizeComparator sizeComparator = new CameraSizeComparator();
		// The list is sorted in reverse CameraSizeComparator order before the scan, so the order
		// of that comparator decides which of several close sizes wins.
		Collections.sort(sizes, Collections.reverseOrder(sizeComparator));

		double targetRatio = aspectRatio;

		for (Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) < minDiff) {
				previewSize = size;
				minDiff = Math.abs(ratio - targetRatio);
			}

			// The check is strict, so a difference exactly equal to the tolerance keeps the scan
			// going.
			if (minDiff < aspectTolerance)
				return previewSize;
		}
		return previewSize;
	}

	/**
	 * Picks the size whose ratio is closest to aspectRatio, looking only at the first 60% of the
	 * sorted list. The first entry is always the starting choice. Example: with 10 sizes, indexes
	 * 0 to 5 can replace it, since 6/10 is not below 0.6.
	 */
	private static Size getPictureSize(Parameters camParam, float aspectRatio) {

		Size mSize = null;
		CameraSizeComparator sizeComparator = new CameraSizeComparator();
		List<Size> mSizesList = camParam.getSupportedPictureSizes();
		Collections.sort(mSizesList, Collections.reverseOrder(sizeComparator));

		float sizeIndex = 0;
		for (Size size : mSizesList) {
			Log.i(TAG, "Picture size = " + size.width + " height = "
					+ size.height + " ratio = " + ((float) size.width)
					/ size.height);
			Fabric.getLogger().d(
					TAG,
					"Picture size = " + size.width + " height = " + size.height
							+ " ratio = " + ((float) size.width) / size.height);
			if (mSize == null)
				mSize = size;
			float currRatio = ((float) size.width) / size.height;
			float mSizeRatio = ((float) mSize.width) / mSize.height;

			float fSubtractCurr = Math.abs((aspectRatio - currRatio));
			float fSubtractPref = Math.abs(aspectRatio - mSizeRatio);
			// To get real aspect ratio, only within the first 60% of the
			// sorted list to get some rational resolution considering
			// available image size
			if (fSubtractCurr <= fSubtractPref
					&& sizeIndex / mSizesList.size() < 0.6)
				mSize = size;
			sizeIndex++;
		}
		return mSize;
	}

	/**
	 * The preview display and rotation are set before startPreview. The capture gate opens one
	 * second later on the button's message queue.
	 */
	public void startPreviewCamera(SurfaceHolder holder) {
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(holder);
				setCameraDisplayOrientation(cameraType, mCamera);
				mCamera.startPreview();
				cameraButton.postDelayed(new Runnable() {

					@Override
					public void run() {
						safeToTakePicture = true;
					}
				}, 1000);
			} catch (IOException exception) {
				// If the holder cannot be attached, the camera is released and nulled, so later
				// null checks skip it.
				mCamera.release();
				mCamera = null;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopPreviewCamera() {
		// Stopping the preview is skipped after release, since the Camera object is then unusable.
		if (!isCameraReleased) {
			if (mCamera != null) {
				mCamera.stopPreview();
				Log.e("surfaceDestroyed", "surfaceDestroyed");
			}
		}
	}

	public void releaseCamera() {
		if (mCamera != null) {
			mCamera.release();
		}
		isCameraReleased = true;
		// Clearing all three flags makes focus, flash and capture do nothing until
		// getCameraInstance and setCameraParamters run again.
		safeToSetSetParameters = safeToTakePicture = isFocusing = false;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		enableOrientaionListener();
		AppEventsLogger.activateApp(this);
	}

	public void setCameraFocus() {
		// isFocusing keeps autoFocus calls from overlapping; the callback clears it.
		if (!isFocusing && safeToSetSetParameters && !isCameraReleased) {
			if (parameters != null) {
				if (parameters.getSupportedFocusModes().contains(
						Camera.Parameters.FOCUS_MODE_AUTO)) {
					isFocusing = true;
					mCamera.autoFocus(myAutoFocusCallback);
				}
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");
		stopPreviewCamera();
		releaseCamera();
	}

	private Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean autoFocusSuccess, Camera camera) {
			// Reapplies the parameters after a focus finishes and allows the next one, unless the
			// camera was released meanwhile.
			if (!isCameraReleased) {
				if (parameters.getSupportedFocusModes().contains(
						Camera.Parameters.FOCUS_MODE_AUTO)) {
					mCamera.setParameters(parameters);
					isFocusing = false;
				}
			}
		}
	};

	public void launchGallery() {
		ActivityLauncher.launchGallery(this);
	}

	@Override
	public void onClick(View v) {
		if (v == sv) {
			setCameraFocus();
		} else if (v == cameraButton) {
			capturePicture();
		}
		else if (v == galleryIcon)
			launchGallery();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPreviewCamera();
		releaseCamera();
	}

	private PictureCallback mPictureCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The camera is released before the file is written, so a second capture cannot start.
			// surfaceCreated reopens it when the surface returns.
			stopPreviewCamera();
			releaseCamera();
			String imagePath = saveImageDataToPhoneStorage(data);

			if (imagePath != null) {
				File imageFile = new File(imagePath);
				Uri imageUri = Uri.fromFile(imageFile);
				launchPreviewImage(imageUri, true);
			}
			safeToTakePicture = true;
		}
	};

	public void capturePicture() {
		// Captures at most once per preview. The flag is cleared right after takePicture and set
		// again in the picture callback.
		if (!isCameraReleased && safeToTakePicture) {
			orientationOfTakenPicture = orientationListener.getOrientation();
			mCamera.takePicture(null, null, mPictureCallback);
			safeToTakePicture = false;
			
			// Logs
			logger.logEvent("didTakePhoto");
			try {
				pingController.pingClient("didTakePhoto", null, null);
			} catch (CloudRequestException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when parameters are set, the device reports a flash and the camera lists
	 * flash modes. true gives FLASH_MODE_AUTO, false gives FLASH_MODE_OFF.
	 */
	public boolean setCameraFlash(boolean isChecked) {
		boolean deviceHasFlash;
		if (!safeToSetSetParameters) {
			return false;
		}
		PackageManager pm = this.getPackageManager();
		deviceHasFlash = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		if (deviceHasFlash) {
			if (parameters.getSupportedFlashModes() != null) {
				parameters.setFlashMode(isChecked ? Parameters.FLASH_MODE_AUTO
						: Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameters);
				return true;
			}
			return false;
		} else
			return false;
	}

	public void launchPreviewImage(Uri imageUri, boolean isCameraPic) {
		// Passes along any app-link bundle from the launching intent; getBundleExtra gives null
		// when there is none. isCameraPic is true for captures and false for gallery crops.
		Bundle appLinkData = getIntent().getBundleExtra("al_applink_data");
		ActivityLauncher.launchPreviewImageActivity(this, imageUri, null,
				appLinkData, isCameraPic);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("outPutUri", outPutUri);
	}

	public Bitmap convertImageDataToBitmap(byte[] data) {
		return null;
	}

	public Bitmap cropBitmap(Bitmap source, int height, int width) {
		return null;
	}

	public String saveImageDataToPhoneStorage(byte[] data) {
		Fabric.getLogger().d(
				TAG,
				"Picture size = " + mPictureSize.width + "x"
						+ mPictureSize.height);
		// Back-camera frames are turned 90 degrees and front-camera frames -90 degrees.
		return saveUprightSquare(data, cameraType == CameraInfo.CAMERA_FACING_BACK, getResources());
	}

	/** As saveImageDataToPhoneStorage, for a picture from the back camera or from the front one. */
	public static String saveUprightSquare(byte[] data, boolean backCamera, Resources resources) {
		// Returns the written file path, or null if writing fails.
		String path = null;
		Bitmap bMap = BitmapFactory.decodeByteArray(data, 0, data.length);
		Matrix matrix = new Matrix();
		matrix.postRotate(backCamera ? 90 : -90);
		Bitmap bMapRotate = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(),
				bMap.getHeight(), matrix, false);
		// Keeps the top-left square with a side equal to the shorter edge. Example: a 1600x1200
		// JPEG rotated to 1200x1600 is cut to 1200x1200, then scaled to media_width on each side.
		int squareSide = bMapRotate.getHeight() < bMapRotate.getWidth() ? bMapRotate
				.getHeight() : bMapRotate.getWidth();
		Bitmap bMapSquare = Bitmap.createBitmap(bMapRotate, 0, 0, squareSide,
				squareSide);
		// createBitmap returns the source itself when nothing is cropped
		if (bMapSquare != bMapRotate)
			bMapRotate.recycle();

		Bitmap bitmap = Bitmap.createScaledBitmap(bMapSquare,
				(int) resources.getDimension(R.dimen.media_width),
				(int) resources.getDimension(R.dimen.media_width), true);
		// The scaled copy may be the square itself, so the square is recycled only when they
		// differ.
		if (bitmap != bMapSquare)
			bMapSquare.recycle();
		bMap.recycle();
		String imagePath = Directory.createImagePath(UUID.randomUUID()
				.toString());
		File imageFile = new File(imagePath);
		try {
			FileOutputStream fos = new FileOutputStream(imageFile);
			// Written as JPEG at quality 100 to a fresh UUID-named path, so files never overwrite
			// each other.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			bitmap.recycle();
			path = imagePath;
		} catch (Exception e) {
			Fabric.getLogger().d(TAG, e.getMessage());
			e.printStackTrace();
		}
		return path;
	}
}
