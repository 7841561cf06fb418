/*
 * Robolectric tests of the preview screen that follows the camera. They cover loading the photo or
 * video, the strip of categories and their animations, and placing an animation over the photo
 * with pinch and drag gestures. They also cover the check mark, which uploads, saves and opens the
 * share screen or answers a Messenger reply. Each test starts the screen through ActivityLauncher
 * from a plain activity, so the screen gets the intent the camera screen would send. save presses
 * the check mark and reads back the Snap JSON handed to the share screen, which is how most tests
 * see the result, and waitRunning moves the main looper's clock so delayed image loads arrive.
 */
package com.evratra.fbmessenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allelin.ragequit.CustomGLSurfaceView;
import com.allelin.ragequit.CustomImageView;
import com.evratra.fbmessenger.activities.CameraFragmentContainer;
import com.evratra.fbmessenger.activities.CameraPreviewActivity;
import com.evratra.fbmessenger.activities.ShareActivity;
import com.evratra.fbmessenger.adapters.AnimationAdapter;
import com.evratra.fbmessenger.adapters.AnimationKeywordsAdapter;
import com.evratra.fbmessenger.statics.ActivityLauncher;
import com.evratra.fbmessenger.statics.Directory;
import com.google.gson.Gson;
import com.ralralio.model.Animation;
import com.ralralio.model.AnimationConfig;
import com.ralralio.model.Keyword;
import com.ralralio.model.Snap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class PreviewTest extends AppTest {

	@Test
	public void previewLaysTheChosenAnimationOverThePhotoAndSavesTheSnap() throws Exception {
		// setup runs the lifecycle up to a visible window, which the strip and the gestures need;
		// the photo is shown asynchronously, so the drawable is polled for.
		CameraPreviewActivity preview = open(photo(true), null).setup().get();
		CustomImageView photo = find(root(preview), CustomImageView.class);
		waitRunning(() -> photo.getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		// The 64 by 64 photo is shown scaled to a square as wide as the display.
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, shown.getWidth());
		assertEquals(shown.getWidth(), shown.getHeight());

		TwoWayView strip = find(root(preview), TwoWayView.class);
		// Three category rows are expected; waiting for the first and last thumbnails lets the
		// image loads finish before the middle row's label is read.
		waitRunning(() -> strip.getChildCount() == 3 && thumbnail(strip, 0) != null && thumbnail(strip, 2) != null);
		assertEquals("#party", ((TextView) strip.getChildAt(1).findViewById(R.id.keywordLabel)).getText().toString());

		// Once a category is chosen, the strip lists that category's animations, two of them here.
		overlay(preview, strip);
		assertEquals(2, strip.getAdapter().getCount());
		// The span falls from 400 to 200, and the saved scale is 0.5, the ratio of the two.
		pinch(photo, 400, 300, 200);
		drag(photo, 40, -40);
		drag(photo, 40, -40);
		// The snap names the first animation, carries the photo's upload id and records the box:
		// scale 0.5 at left 0.5, top 0.5.
		Snap snap = save(preview);
		assertEquals("1", snap.getAnimationId());
		assertNotNull(snap.getUploadId());
		assertConfig(0.5f, 0.5f, 0.25f, snap.getAnimationConfig());
	}

	@Test
	public void pinchKeepsTheScaleWithinLimitsAndResetsABoxPushedOut() throws Exception {
		CameraPreviewActivity preview = open(photo(true), null).setup().get();
		TwoWayView strip = find(root(preview), TwoWayView.class);
		CustomImageView photo = find(root(preview), CustomImageView.class);
		overlay(preview, strip);
		// Halving the span twice would give 0.25; the expected 0.3 is the smallest scale the
		// screen keeps.
		pinch(photo, 400, 200);
		pinch(photo, 400, 200);
		drag(photo, 40, -40);
		assertConfig(0.3f, 0.475f, 0.575f, save(preview).getAnimationConfig());

		// Doubling twice from 0.3 would give 1.2; the expected scale 1 with the box back at 0, 0
		// shows the upper limit and the box put back once it was pushed out.
		pinch(photo, 200, 400);
		pinch(photo, 200, 400);
		assertConfig(1f, 0, 0, save(preview).getAnimationConfig());
	}

	@Test
	public void boxMustStayWithinTheSquare() throws Exception {
		// Only create runs: withinBounds is called directly with coordinates and a scale, and
		// nothing is laid out or loaded first.
		CameraPreviewActivity preview = open(photo(true), null).create().get();
		// The passing cases use scales 1 and 0.5; the failing ones shift x or y away from those
		// values.
		assertTrue(preview.withinBounds(0, -4, 1));
		assertFalse(preview.withinBounds(0.5f, -4, 1));
		assertFalse(preview.withinBounds(0, -3, 1));
		assertTrue(preview.withinBounds(-2, -2, 0.5f));
		assertFalse(preview.withinBounds(-2.5f, -2, 0.5f));
		assertFalse(preview.withinBounds(0, -4.5f, 0.5f));
	}

	@Test
	public void snapCarriesTheLastKnownLocationOrZero() throws Exception {
		CameraPreviewActivity preview = open(photo(true), null).create().get();
		// With no location fix yet the snap holds 0, 0.
		assertArrayEquals(new float[] {0, 0}, save(preview).getLocation().getCoordinates(), 0);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.85);
		fix.setLongitude(2.35);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Coordinates come back longitude first, then latitude, as floats, hence the 1e-4
		// tolerance against the double values of the fix.
		assertArrayEquals(new float[] {2.35f, 48.85f}, save(preview).getLocation().getCoordinates(), 1e-4f);
	}

	@Test
	public void checkBeforeTheUploadEndsHandsTheVideoBackToAMessengerReply() throws Exception {
		PackageInfo messenger = new PackageInfo();
		messenger.packageName = ActivityLauncher.FB_MESSENGER_PACKAGE_NAME;
		// Messenger is registered as installed, and the app link nests the reply flag and the
		// thread token under the key extras.
		shadowOf(app.getPackageManager()).installPackage(messenger);
		Bundle extras = new Bundle();
		extras.putBoolean(ActivityLauncher.EXTRA_IS_REPLY, true);
		extras.putString(ActivityLauncher.EXTRA_THREAD_TOKEN, "thread-7");
		Bundle appLink = new Bundle();
		appLink.putBundle("extras", extras);

		// The check mark is pressed right after create, without waiting for the upload.
		CameraPreviewActivity preview = open(photo(true), appLink).create().get();
		shadowOf(preview).clickMenuItem(R.id.action_check);
		waitFor(preview::isFinishing);
		// The result intent points at a video file that exists and returns the same thread token.
		Intent reply = shadowOf(preview).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		assertTrue(new File(reply.getData().getPath()).exists());
		assertEquals("thread-7", reply.getStringExtra(ActivityLauncher.EXTRA_THREAD_TOKEN));
	}

	@Test
	public void failedUploadShowsAMessageAndTheCheckMarkUploadsAgain() throws Exception {
		// An empty file makes the first upload fail, which shows the error toast.
		File file = photo(false);
		CameraPreviewActivity preview = open(file, null).setup().get();
		waitFor(() -> "Something went wrong!!".equals(ShadowToast.getTextOfLatestToast()));

		// The same file is then filled with a real JPEG, so the retry from the check mark succeeds
		// and sets uploadId.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", file);
		shadowOf(preview).clickMenuItem(R.id.action_check);
		waitFor(() -> ReflectionHelpers.getField(preview, "uploadId") != null);
		assertNotNull(save(preview).getUploadId());
	}

	@Test
	public void aRefusedSaveShowsAMessageAndTheCheckMarkSavesAgain() throws Exception {
		CameraPreviewActivity preview = open(photo(true), null).setup().get();
		waitFor(() -> ReflectionHelpers.getField(preview, "uploadId") != null);
		String upload = ReflectionHelpers.getField(preview, "uploadId");
		// The real id is swapped for one the save refuses, which must show the toast and hide the
		// progress bar.
		ReflectionHelpers.setField(preview, "uploadId", "unknown");
		shadowOf(preview).clickMenuItem(R.id.action_check);
		waitFor(() -> "Something went wrong!!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, ReflectionHelpers.<View>getField(preview, "progressBar").getVisibility());

		// With the real id back, the check mark saves and opens the share screen.
		ReflectionHelpers.setField(preview, "uploadId", upload);
		assertEquals(upload, save(preview).getUploadId());
	}

	/** The screen is recreated (as on a rotation) while its categories' thumbnails are on the way. */
	@Test
	public void aRecreatedVideoPreviewStillShowsTheVideoAndItsCategories() throws Exception {
		// An empty video file whose path is passed to the launcher makes the preview show a
		// TextureView.
		File video = new File(Directory.createVideoPath(UUID.randomUUID().toString()));
		video.createNewFile();
		Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityLauncher.launchPreviewImageActivity(camera, Uri.fromFile(photo(true)), video.getPath(), null, true);
		ActivityController<CameraPreviewActivity> preview = Robolectric.buildActivity(CameraPreviewActivity.class, shadowOf(camera).getNextStartedActivity()).setup();
		assertNotNull(find(root(preview.get()), TextureView.class));
		TwoWayView strip = find(root(preview.get()), TwoWayView.class);
		waitFor(() -> strip.getChildCount() == 3);

		// The new screen must again show the video, and a strip whose category thumbnails arrive.
		preview.recreate();
		assertNotNull(find(root(preview.get()), TextureView.class));
		TwoWayView restored = find(root(preview.get()), TwoWayView.class);
		waitRunning(() -> restored.getChildCount() == 3 && thumbnail(restored, 0) != null && thumbnail(restored, 2) != null);
	}

	@Test
	public void labelReturnsToCategoriesAndBackOpensTheCamera() throws Exception {
		CameraPreviewActivity preview = open(photo(true), null).setup().get();
		TwoWayView strip = find(root(preview), TwoWayView.class);
		TextView label = (TextView) preview.findViewById(R.id.backLabelText);
		View arrow = preview.findViewById(R.id.backButton);
		waitFor(() -> strip.getChildCount() == 3);
		// The back arrow stays hidden while categories are listed.
		assertEquals(View.GONE, arrow.getVisibility());
		// The loop runs once with the label and once with the arrow as the control tapped to
		// return.
		for (View back : new View[] {label, arrow}) {
			strip.performItemClick(strip.getChildAt(0), 0, 0);
			assertEquals("Category: #love", label.getText().toString());
			// Waiting for a width makes sure the bar is laid out before it is drawn into a bitmap.
			waitFor(() -> arrow.isShown() && arrow.getWidth() > 0 && strip.getAdapter().getCount() > 0);
			View bar = preview.findViewById(R.id.navigationLayout);
			Bitmap shot = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
			bar.draw(new Canvas(shot));
			assertEquals(0, arrow.getLeft());
			// The arrow must sit at the bar's left edge, and its center pixel must differ from the
			// bar's top right corner, so the arrow is visibly drawn.
			assertNotEquals(shot.getPixel(bar.getWidth() - 1, 0), shot.getPixel(arrow.getWidth() / 2, arrow.getHeight() / 2));

			// The tap goes through the window, so it reaches whichever view lies under that point.
			tap(preview, back);
			assertEquals("Select a Category", label.getText().toString());
			assertEquals(View.GONE, arrow.getVisibility());
			assertTrue(strip.getAdapter() instanceof AnimationKeywordsAdapter);
			waitFor(() -> strip.getChildCount() == 3);
		}

		// Back from the category list finishes the preview and starts the camera container.
		preview.onBackPressed();
		assertTrue(preview.isFinishing());
		assertEquals(CameraFragmentContainer.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRecycledRowGetsNoThumbnailOfTheItemItShowedBefore() throws Exception {
		CameraPreviewActivity preview = open(photo(true), null).setup().get();
		TwoWayView strip = find(root(preview), TwoWayView.class);
		waitRunning(() -> strip.getChildCount() == 3 && thumbnail(strip, 0) != null);
		((AnimationKeywordsAdapter) strip.getAdapter()).getAdapterContent().addKeywords(new Gson().fromJson("[{name: 'nosuch'}]", Keyword[].class));
		rebind(strip, 3);

		strip.performItemClick(strip.getChildAt(0), 0, 0);
		// Inside the first category two animation rows show; a third animation is added the same
		// way for rebinding to position 2.
		waitRunning(() -> strip.getChildCount() == 2 && thumbnail(strip, 0) != null);
		((AnimationAdapter) strip.getAdapter()).getAdapterContent().addAnimation(new Gson().fromJson("{thumbnail: {url: 'http://127.0.0.1:9/thumb-9.png'}}", Animation.class));
		rebind(strip, 2);
	}

	@Test
	public void aFailedOrEmptyAnimationLookupEndsTheLoading() throws Exception {
		CameraPreviewActivity preview = open(photo(true), null).setup().get();
		View spinner = ReflectionHelpers.getField(preview, "bottomProgressBar");
		// A lookup of an unknown keyword shows the spinner first and must hide it once the request
		// fails.
		preview.loadAnimations(new String[] {"nosuch"}, true);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor(() -> spinner.getVisibility() == View.GONE);

		AnimationAdapter adapter = ReflectionHelpers.getField(preview, "animationAdapter");
		Message empty = new Message();
		empty.obj = new Keyword[0];
		// An empty keyword array handed to the adapter's handler leaves it with no items.
		adapter.handleMessage(empty);
		assertEquals(0, adapter.getCount());
	}

	/** Opens the preview as the camera screen does. */
	private static ActivityController<CameraPreviewActivity> open(File photo, Bundle appLink) {
		// Returns the controller before any lifecycle call, so each test picks create or setup; no
		// video path is passed, so the preview shows a photo.
		Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityLauncher.launchPreviewImageActivity(camera, Uri.fromFile(photo), null, appLink, true);
		return Robolectric.buildActivity(CameraPreviewActivity.class, shadowOf(camera).getNextStartedActivity());
	}

	private static File photo(boolean picture) throws Exception {
		File file = new File(Directory.createImagePath(UUID.randomUUID().toString()));
		// True writes a 64 by 64 JPEG; false leaves an empty file, which makes the upload fail.
		if (picture)
			ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", file);
		else
			file.createNewFile();
		return file;
	}

	/** Picks the first category and waits for its first animation to be laid over the photo. */
	private static void overlay(CameraPreviewActivity preview, TwoWayView strip) throws Exception {
		waitFor(() -> strip.getChildCount() == 3);
		strip.performItemClick(strip.getChildAt(0), 0, 0);
		waitFor(() -> find(root(preview), CustomGLSurfaceView.class) != null);
		Uri animation = Uri.fromFile(new File(Directory.createCachedVideoPath("anim-1.mp4")));
		// The media player shadow needs to know a source before it can prepare it, so the cached
		// anim-1.mp4 is registered with a 1000 ms duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview, animation), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(find(root(preview), CustomGLSurfaceView.class))).getFakeSurfaceHolder();
		// surfaceCreated is fired by hand on the shadow's fake holder; the callback list is copied
		// first so a callback that adds or removes callbacks cannot disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
			callback.surfaceCreated(holder);
	}

	/** Checks the snap and returns what the share screen is opened with. */
	private static Snap save(CameraPreviewActivity preview) throws Exception {
		shadowOf(preview).clickMenuItem(R.id.action_check);
		// A one-slot array lets the polling lambda keep the intent it found.
		Intent[] share = new Intent[1];
		waitFor(() -> (share[0] = shadowOf(preview).getNextStartedActivity()) != null);
		assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
		// The share intent must carry a video file that exists and the snap as JSON under json.
		assertTrue(new File(Uri.parse(share[0].getStringExtra("video")).getPath()).exists());
		return new Gson().fromJson(share[0].getStringExtra("json"), Snap.class);
	}

	private static void assertConfig(float scale, float left, float top, AnimationConfig config) {
		// The 1e-4 tolerance absorbs float rounding of the stored fractions.
		assertEquals(scale, config.getScale(), 1e-4f);
		assertEquals(left, config.getPosition().left, 1e-4f);
		assertEquals(top, config.getPosition().top, 1e-4f);
	}

	/** Two fingers on a horizontal line, their distance going from the first span through the others. */
	private static void pinch(View view, float... spans) {
		// Pointer index 1 shifted into the action bits, so POINTER_DOWN and POINTER_UP refer to
		// the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(view, MotionEvent.ACTION_DOWN, 100, 160);
		// The second finger lands at 1.2 times the first span, so the move to spans[0] is already
		// a change of span.
		fingers(view, MotionEvent.ACTION_POINTER_DOWN | second, spans[0] * 1.2f);
		// Both fingers are centered on x 160: a span of 400 puts them at -40 and 360, both on y
		// 160.
		for (float span : spans)
			fingers(view, MotionEvent.ACTION_MOVE, span);
		fingers(view, MotionEvent.ACTION_POINTER_UP | second, spans[spans.length - 1]);
		touch(view, MotionEvent.ACTION_UP, 100, 160);
	}

	/** A finger put down and lifted at the middle of the target, sent through the window. */
	private static void tap(Activity activity, View target) {
		int[] at = new int[2];
		target.getLocationInWindow(at);
		// Window coordinates of the view's center, so the activity's hit test picks the view at
		// that point.
		float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling the main looper runs the click posted on ACTION_UP.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void fingers(View view, int action, float span) {
		touch(view, action, 160 - span / 2, 160, 160 + span / 2, 160);
	}

	private static void drag(View view, float dx, float dy) {
		// One finger moved from 100, 100 by dx, dy in a single move.
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
		touch(view, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
	}

	/** One touch event with a pointer at each x, y pair. */
	private static void touch(View view, int action, float... xy) {
		// Values are read as x, y pairs in order; an odd last value is dropped.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Ids equal indexes, so the first finger keeps id 0 through every event of a gesture.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// No buttons or meta state, precision 1 and a touchscreen source, so the view takes it as
		// finger input.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	/** As waitFor, with the clock running: the image loaders hand their results over after a delay. */
	private static void waitRunning(BooleanSupplier condition) throws InterruptedException {
		waitFor(() -> {
			// Each poll moves the main looper's clock by 50 ms and runs what became due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}

	private static Object thumbnail(TwoWayView strip, int position) {
		// Null until the row's image has been set.
		return ((ImageView) strip.getChildAt(position).findViewById(R.id.animationPreview)).getDrawable();
	}

	private static ViewGroup root(Activity activity) {
		// The content frame's first child is the root of the inflated layout.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static <T extends View> T find(ViewGroup group, Class<T> type) {
		// Depth-first in child order, returning the first match or null; the group passed in is
		// not itself tested.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			T found = type.isInstance(child) ? type.cast(child) : child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Binds the first row to the second item and, before its thumbnail comes, to the one at position,
	 * whose thumbnail never comes: the row must stay without one.
	 */
	private static void rebind(TwoWayView strip, int position) throws Exception {
		View row = strip.getChildAt(0);
		((ImageView) row.findViewById(R.id.animationPreview)).setImageDrawable(null);
		strip.getAdapter().getView(1, row, strip);
		// Binding again right away leaves the load for item 1 in flight for a row that no longer
		// shows it.
		strip.getAdapter().getView(position, row, strip);
		long end = System.nanoTime() + 1_500_000_000L;
		// 1.5 seconds of wall time with the looper running leaves room for item 1's thumbnail to
		// arrive; it must not land in the row.
		waitRunning(() -> System.nanoTime() > end);
		assertNull(thumbnail(strip, 0));
	}
}
