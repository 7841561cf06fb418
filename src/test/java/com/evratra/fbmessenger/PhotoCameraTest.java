/*
 * Tests CameraActivity, whose camera sits in a field named mCamera. Before each test the device
 * gets a camera feature and a back camera mounted at 90 degrees, and that camera's parameters are
 * kept in backCamera so a test can set its sizes before the screen opens. open builds the screen,
 * feeds its preview a fake surface so it starts previewing, and reads the camera out of the field
 * by reflection. Photos reuse CameraScreenTest's landscape JPEG and upright-square check, and
 * gallery picks CropTest's helper.
 */
package com.evratra.fbmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evratra.fbmessenger.activities.CameraActivity;
import com.evratra.fbmessenger.activities.CameraPreviewActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PhotoCameraTest extends AppTest {

	/**
	 * Both set by open.
	 */
	private CameraActivity activity;
	private SurfaceView preview;
	/** The back camera's parameters, shared by every opening of it. */
	private Camera.Parameters backCamera;

	@Before
	public void backCameraMountedSideways() {
		// Without this feature the screen reports that there is no camera, as
		// withoutACameraTheScreenOpensAndSaysSo shows.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// A sensor mounted at 90 degrees; the screen must turn both its preview and its pictures
		// to match.
		info.orientation = 90;
		ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
		backCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK).getParameters();
	}

	/** Opens the screen, gives its preview a surface and returns the camera it holds. */
	private Camera open() {
		activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		preview = activity.findViewById(R.id.cameraPreview);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		// The camera is private to the activity and read by field name, so renaming that field
		// breaks these tests.
		return ReflectionHelpers.getField(activity, "mCamera");
	}

	@Test
	public void previewFocusesOnTapAndCaptureSavesAnUprightSquarePictureIntoThePreview() throws Exception {
		Camera camera = open();
		ShadowCamera shadowCamera = Shadow.extract(camera);
		assertTrue(shadowCamera.isPreviewing());
		assertEquals(90, shadowCamera.getDisplayOrientation());
		assertTrue(preview.getWidth() > 0);
		// The preview is as tall as a 4:3 picture turned upright: width 480 gives height 640,
		// within one pixel.
		assertEquals(preview.getWidth() * 640 / 480.0, preview.getLayoutParams().height, 1);

		// A finished autofocus clears the request, so the check after the tap proves the tap asked
		// for focus again.
		shadowCamera.invokeAutoFocusCallback(true, camera);
		assertFalse(shadowCamera.hasRequestedAutoFocus());
		preview.performClick();
		assertTrue(shadowCamera.hasRequestedAutoFocus());

		// Lets a second of delayed looper work run before capturing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		CameraScreenTest.backCameraTakesALandscapePicture();
		activity.findViewById(R.id.cameraButton).performClick();
		// Capturing releases the camera before the preview opens.
		assertTrue(shadowCamera.isReleased());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraPreviewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("iscamera", false));
		CameraScreenTest.assertUprightSquare(next);
	}

	@Test
	public void galleryPickIsCroppedIntoThePreview() throws Exception {
		open();
		activity.findViewById(R.id.galleryIcon).performClick();
		CropTest.pickCropAndPreview(activity);
	}

	@Test
	public void replyAndPostResultsFinishWithOk() {
		open();
		Intent reply = new Intent().setData(Uri.parse("content://video/1"));
		shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, reply);
		assertTrue(activity.isFinishing());
		assertEquals(reply, shadowOf(activity).getResultIntent());

		open();
		shadowOf(activity).callOnActivityResult(4, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void withoutACameraTheScreenOpensAndSaysSo() {
		// Turns off the feature that the @Before turned on; the screen must stay open and show the
		// toast.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		assertFalse(activity.isFinishing());
		assertTrue(ShadowToast.showedToast("Your Device dosen't have a Camera !"));
	}

	@Test
	public void orientationIsFollowedOnlyWhileTheScreenIsInFront() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// With an accelerometer present, the screen holds one listener while resumed, none while
		// paused, and one again after resuming.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class).setup();
		assertEquals(1, shadowOf(sensors).getListeners().size());
		screen.pause();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		screen.resume();
		assertEquals(1, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void picksTheSquarestOfTheLargerPicturesAndTheLargestPreviewOfItsShape() {
		// Picture sizes go in as the raw parameter string. The expected 3000x3000 is chosen over
		// 1000x1000 and 4000x3000; 720x720 is the largest square preview, ahead of 480x480.
		backCamera.set("picture-size-values", "640x480,1000x1000,4000x3000,2000x1500,3000x3000");
		ShadowCamera.ShadowParameters sizes = Shadow.extract(backCamera);
		// Starts the preview list over before adding sizes.
		sizes.initSupportedPreviewSizes();
		sizes.addSupportedPreviewSize(480, 480);
		sizes.addSupportedPreviewSize(1920, 1080);
		sizes.addSupportedPreviewSize(720, 720);
		sizes.addSupportedPreviewSize(1280, 960);
		open();
		assertEquals(3000, sizes.getPictureWidth());
		assertEquals(3000, sizes.getPictureHeight());
		assertEquals(720, sizes.getPreviewWidth());
		assertEquals(720, sizes.getPreviewHeight());

		sizes.initSupportedPreviewSizes();
		sizes.addSupportedPreviewSize(640, 480);
		sizes.addSupportedPreviewSize(1920, 1080);
		sizes.addSupportedPreviewSize(1280, 960);
		// No preview here is within 0.1 of square; 1280 is expected, the larger of the two 4:3
		// sizes, which come closest (1.33 against 1.78 for 1920x1080).
		assertEquals(1280, CameraActivity.getBestAspectPreviewSize(1f, backCamera, 0.1f).width);
	}
}
