/*
 * Drives the camera screen's capture fragment: a tap takes a picture, a held button records video,
 * and the gallery, camera-switch and torch controls act on Robolectric's camera. Robolectric
 * supplies no surface or media on its own, so open feeds the preview a fake surface to make it
 * open the camera, backCameraTakesALandscapePicture hands JpegCamera a real JPEG, and
 * recordedVideoHasAFrame registers metadata for the recording's path. The activity and fragment
 * fields are set by open, which each test calls first; the two static helpers are shared with
 * PhotoCameraTest.
 */
package com.evratra.fbmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.evratra.fbmessenger.activities.CameraFragmentContainer;
import com.evratra.fbmessenger.activities.CameraPreviewActivity;
import com.evratra.fbmessenger.activities.VideoCaptureFragment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

public class CameraScreenTest extends AppTest {

	/**
	 * Set by open; calling open again replaces both.
	 */
	private CameraFragmentContainer activity;
	private VideoCaptureFragment fragment;

	/** Opens the camera screen and gives its preview a surface, which opens the camera. */
	private void open(Intent intent) {
		activity = Robolectric.buildActivity(CameraFragmentContainer.class, intent).setup().get();
		// The capture fragment is the one placed in the R.id.fragment container.
		fragment = (VideoCaptureFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
		// Robolectric's SurfaceView never creates a surface itself, so surfaceCreated is called on
		// every callback registered with its fake holder; that is what makes the fragment open the
		// camera.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view(R.id.camera_surface_view))).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
	}

	private View view(int id) {
		return fragment.getView().findViewById(id);
	}

	private void touchCaptureButton(int action) {
		// Down time and event time 0, a touch at (10, 10) inside the button, no meta state;
		// advancing the main looper 10 ms then runs work the touch posted before the test checks.
		view(R.id.cameraButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** The recorded video's metadata and middle frame, as the media framework would read them. */
	private void recordedVideoHasAFrame() {
		// The path comes from the fragment, so this must run after it has chosen where to record.
		// Registered: 320x240, 2000 ms long, and a blank frame at 1,000,000 microseconds, one
		// second in, the middle of the video.
		String path = fragment.getVideoPath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(path, 1_000_000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
	}

	private void assertPreviewOfTheVideo(Intent preview) {
		// The preview gets the video's path as the "video" extra, the file must exist, and its
		// data is a content URI rather than a file URI.
		assertEquals(CameraPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(fragment.getVideoPath(), preview.getStringExtra("video"));
		assertTrue(new File(fragment.getVideoPath()).exists());
		assertEquals("content", preview.getData().getScheme());
	}

	/**
	 * The back camera's next picture is a landscape 640x480 JPEG as the sensor gives it, its top
	 * half red and its bottom half blue.
	 */
	static void backCameraTakesALandscapePicture() throws IOException {
		// Rows 0 to 239 are red and rows 240 to 479 blue; writing through ImageIO gives the app a
		// real JPEG to decode. JpegCamera uses it for one picture only.
		BufferedImage sensor = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++)
				sensor.setRGB(x, y, y < 240 ? 0xff0000 : 0x0000ff);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(sensor, "jpg", jpeg);
		JpegCamera.nextPicture = jpeg.toByteArray();
	}

	/** The saved picture is a media_width square, turned upright: red on the right, blue on the left. */
	static void assertUprightSquare(Intent preview) throws IOException {
		BufferedImage saved = ImageIO.read(new File(preview.getData().getPath()));
		// The side is the media_width dimension, in pixels, truncated to an int.
		int side = (int) RuntimeEnvironment.getApplication().getResources().getDimension(R.dimen.media_width);
		assertEquals(side, saved.getWidth());
		assertEquals(side, saved.getHeight());
		// Samples at a quarter and three quarters of the side stay clear of the seam and the
		// edges: upper left must be blue, lower right red.
		assertColour(0x0000ff, saved.getRGB(side / 4, side / 4));
		assertColour(0xff0000, saved.getRGB(side * 3 / 4, side * 3 / 4));
	}

	private static void assertColour(int expected, int rgb) {
		// Shifts 0, 8 and 16 compare the blue, green and red bytes, each within 48, so JPEG loss
		// passes; e.g. expecting 0x0000ff, a pixel 0x0a08f0 passes with 10, 8 and 240. The whole
		// pixel in hex is the failure message.
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals(Integer.toHexString(rgb), expected >> shift & 0xff, rgb >> shift & 0xff, 48);
	}

	@Test
	public void releasingTheButtonTakesAPictureAndOpensThePreviewWithItUprightAndSquare() throws Exception {
		open(null);
		backCameraTakesALandscapePicture();
		// Pressing alone must open nothing; the picture is taken on release.
		touchCaptureButton(MotionEvent.ACTION_DOWN);
		assertNull(shadowOf(activity).peekNextStartedActivity());
		touchCaptureButton(MotionEvent.ACTION_UP);
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertTrue(preview.getBooleanExtra("iscamera", false));
		assertUprightSquare(preview);
	}

	@Test
	public void heldButtonRecordsAndForwardSavesTheVideoIntoThePreview() {
		open(null);
		// In video mode the gallery icon hides, and forward does nothing before anything is
		// recorded.
		view(R.id.videoIcon).performClick();
		assertEquals(View.INVISIBLE, view(R.id.galleryIcon).getVisibility());
		assertEquals("Taking a video", ShadowToast.getTextOfLatestToast());
		view(R.id.nav_forward).performClick();
		assertNull(shadowOf(activity).peekNextStartedActivity());

		touchCaptureButton(MotionEvent.ACTION_DOWN);
		// A positive record time shows recording began; forward is hidden at alpha 0 while
		// recording and back at 1 after release.
		assertTrue(fragment.totalRecordTime > 0);
		assertEquals(0f, view(R.id.nav_forward).getAlpha(), 0f);
		touchCaptureButton(MotionEvent.ACTION_UP);
		assertEquals(1f, view(R.id.nav_forward).getAlpha(), 0f);

		// The metadata must be registered before forward, which opens the preview of the
		// recording.
		recordedVideoHasAFrame();
		view(R.id.nav_forward).performClick();
		assertPreviewOfTheVideo(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void recordingSavesItselfAtEightSeconds() throws InterruptedException {
		open(null);
		// Registered before pressing, since no release follows and the screen must save on its
		// own.
		recordedVideoHasAFrame();
		view(R.id.videoIcon).performClick();
		long start = System.nanoTime();
		touchCaptureButton(MotionEvent.ACTION_DOWN);
		// Each round sleeps 50 ms of real time and advances the looper 100 ms, for up to 15 real
		// seconds; the assertion below then requires that saving did not happen before 8 real
		// seconds.
		while (shadowOf(activity).peekNextStartedActivity() == null && System.nanoTime() - start < 15_000_000_000L) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(System.nanoTime() - start >= 8_000_000_000L);
		assertPreviewOfTheVideo(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void switchCameraAndTorchActOnTheCamera() {
		open(null);
		// The back camera opens first; change_camera must open the front one.
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
		view(R.id.change_camera).performClick();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());

		view(R.id.toggle_torch).performClick();
		// Read once; the second assertion expects this same parameters object to show the later
		// change to off.
		Camera.Parameters front = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT).getParameters();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, front.getFlashMode());
		view(R.id.toggle_torch).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, front.getFlashMode());
	}

	@Test
	public void galleryPickIsCroppedIntoThePreview() throws Exception {
		open(null);
		view(R.id.galleryIcon).performClick();
		// The rest of the gallery path is checked by CropTest's shared helper.
		CropTest.pickCropAndPreview(activity);
	}

	@Test
	public void replyAndPostResultsFinishWithOk() {
		open(null);
		// Request code 1 with OK must finish the screen with OK and hand the reply intent back;
		// request code 4 with no data must also finish with OK.
		Intent reply = new Intent().setData(Uri.parse("content://video/1"));
		shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, reply);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(reply, shadowOf(activity).getResultIntent());

		// A fresh screen, since the first one is already finishing.
		open(null);
		shadowOf(activity).callOnActivityResult(4, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
