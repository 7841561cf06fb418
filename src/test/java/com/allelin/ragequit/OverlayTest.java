/*
 * Tests the overlay screen MainActivity and two companion screens under Robolectric, and holds the
 * helpers the other ragequit tests import. image finds the CustomImageView. buildScene hands the
 * renderer a bitmap and fires the GL surface's creation, which builds the scene. fingers and pinch
 * synthesize touch events that reach the renderer through the view's scale detector and movement
 * listener. Scale and position are read only after buildScene, since the scene exists only from
 * then.
 */
package com.allelin.ragequit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.evratra.fbmessenger.AppTest;
import com.evratra.fbmessenger.activities.CameraFragmentContainer;
import com.evratra.fbmessenger.activities.DummyActivity;
import com.evratra.fbmessenger.activities.DummyActivity2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class OverlayTest extends AppTest {

	@Test
	public void overlayImageHandsPinchAndDragToTheRenderer() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		CustomImageView image = image(activity);
		RelativeLayout layout = (RelativeLayout) image.getParent();
		// The surface view is the layout's first child and the image a later one, so the image
		// draws over the video.
		assertTrue(layout.getChildAt(0) instanceof SurfaceView);
		assertTrue(layout.indexOfChild(image) > 0);
		assertEquals(R.drawable.image, shadowOf(image.getDrawable()).getCreatedFromResId());

		MainRenderer renderer = buildScene(activity, dottedBox());
		// The expected 1.5 is 300/200: the step from 100 to 200 px starts the scale gesture, and
		// the later steps give 220/200 × 240/220 × 300/240.
		pinch(image, 100, 200, 220, 240, 300);
		assertEquals(1.5f, scale(renderer, "plane"), 1e-4);
		assertEquals(1.5f, scale(renderer, "plane1"), 1e-4);
		// Counted again from the 400 px span: 1.5 × 300/400 = 1.125.
		pinch(image, 100, 400, 350, 300);
		assertEquals(1.125f, scale(renderer, "plane"), 1e-4);

		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		// The pinches sent no one-finger move, so this 135 px move right and up alone sets X to 1
		// and Y to -3, one unit above the -4 that resetView restores.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 235, 65, 0));
		assertEquals(1f, renderer.getX(), 1e-4);
		assertEquals(-3f, renderer.getY(), 1e-4);
	}

	@Test
	public void scaleIsClampedBetweenOneTenthAndTwo() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainRenderer renderer = buildScene(activity, dottedBox());
		// From the 200 px span to 500 is ×2.5, held at 2.
		pinch(image(activity), 100, 200, 500);
		assertEquals(2f, scale(renderer, "plane"), 1e-4);
		// From 4000 px to 190 is 2 × 0.0475 = 0.095, held at 0.1.
		pinch(image(activity), 100, 4000, 190);
		assertEquals(0.1f, scale(renderer, "plane"), 1e-4);
	}

	@Test
	public void optionsMenuIsTheMainMenu() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertEquals(1, menu.size());
		assertEquals("Settings", menu.getItem(0).getTitle().toString());
	}

	@Test
	public void backOnTheSecondOverlayOpensTheCamera() {
		DummyActivity2 activity = Robolectric.buildActivity(DummyActivity2.class).setup().get();
		assertNotNull(image(activity));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(CameraFragmentContainer.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dummyActivityShowsTheLoginLayout() {
		Activity activity = Robolectric.buildActivity(DummyActivity.class).setup().get();
		assertNotNull(activity.findViewById(com.evratra.fbmessenger.R.id.usernameEditText));
		assertNotNull(activity.findViewById(com.evratra.fbmessenger.R.id.passwordEditText));
	}

	static CustomImageView image(Activity activity) {
		// The content view's first child is the screen's layout; only its direct children are
		// scanned, and null means the screen has no CustomImageView.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof CustomImageView)
				return (CustomImageView) layout.getChildAt(i);
		return null;
	}

	static Bitmap dottedBox() {
		// Each call decodes a new bitmap, so a test that checks for recycling owns its copy.
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), com.evratra.fbmessenger.R.drawable.dotted_box);
	}

	/**
	 * Lets the media player play the screen's own video (raw/angel) and gives the screen's
	 * renderer the bitmap, when not null, as the preview screen does, then lets its GL surface be
	 * created, which builds the scene.
	 */
	static MainRenderer buildScene(MainActivity activity, Bitmap bitmap) {
		MainRenderer renderer = ReflectionHelpers.getField(activity, "mRenderer");
		Application app = RuntimeEnvironment.getApplication();
		Uri video = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.angel);
		// Registers the video as 3000 ms long and ready with no preparation delay, so the shadow
		// player can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, video), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Set before the surface is created so that the scene built then includes the bitmap
		// plane; null leaves that plane out.
		renderer.setBitmapTexture(bitmap);
		ViewGroup layout = (ViewGroup) image(activity).getParent();
		// The layout's first child is the GL surface view; its fake holder keeps the callbacks the
		// view registered.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(layout.getChildAt(0))).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		return renderer;
	}

	static float scale(MainRenderer renderer, String plane) {
		return ReflectionHelpers.<Float>getField(ReflectionHelpers.getField(renderer, plane), "mScaleX");
	}

	/**
	 * Two fingers go down spans[0] px apart, move to each following span, then lift.
	 */
	static void pinch(View view, float... spans) {
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Both fingers sit symmetric about x 160, so their distance is exactly the span: 100 puts
		// them at 110 and 210.
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 0, 160 - spans[0] / 2));
		for (int i = 0; i < spans.length; i++)
			view.dispatchTouchEvent(fingers(i == 0 ? MotionEvent.ACTION_POINTER_DOWN | second : MotionEvent.ACTION_MOVE, 0, 160 - spans[i] / 2, 160 + spans[i] / 2));
		float last = spans[spans.length - 1];
		// The second finger lifts first, so the view keeps following finger 0, and the final
		// ACTION_UP, not being a move, adds no drag step.
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | second, 0, 160 - last / 2, 160 + last / 2));
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 0, 160 - last / 2));
	}

	/**
	 * A touch event of fingers with ids from firstId, at the given x and y 200.
	 */
	static MotionEvent fingers(int action, int firstId, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = firstId + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			// Every finger has y 200, so drags built here only move horizontally.
			coords[i].y = 200;
		}
		return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
