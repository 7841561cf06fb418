/*
 * Checks CustomImageView's drag bookkeeping on a real overlay screen. One test sums single-finger
 * steps. The other shows that a two-finger pinch scales without dragging, and that the finger left
 * down drags on from its own position.
 */
package com.allelin.ragequit;

import static com.allelin.ragequit.OverlayTest.buildScene;
import static com.allelin.ragequit.OverlayTest.dottedBox;
import static com.allelin.ragequit.OverlayTest.fingers;
import static com.allelin.ragequit.OverlayTest.image;
import static com.allelin.ragequit.OverlayTest.scale;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.MotionEvent;

import com.evratra.fbmessenger.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CustomImageViewTest extends AppTest {

	private MainRenderer renderer;
	private CustomImageView image;

	private void open() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		renderer = buildScene(activity, dottedBox());
		image = image(activity);
	}

	@Test
	public void eachDragStepIsTheMoveSinceThePreviousEvent() {
		open();
		image.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 0, 100));
		image.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 0, 235));
		image.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 0, 370));
		// Two 135 px steps give X 2, one unit per step; measuring each step from the down point
		// instead would give 1 + 2 = 3.
		assertEquals(2f, renderer.getX(), 1e-4);
	}

	@Test
	public void pinchDoesNotDragAndTheFingerLeftDragsOnFromWhereItIs() {
		open();
		image.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 0, 110));
		image.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 110, 210));
		image.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 0, 60, 260));
		image.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 0, 10, 310));
		assertNotEquals(1f, scale(renderer, "plane"), 1e-4);
		assertEquals(0f, renderer.getX(), 1e-4);

		// Finger 0, at x 10, lifts, so the view keeps the other finger's x, 310, as its last
		// position.
		image.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, 0, 10, 310));
		// The remaining finger keeps id 1 and moves 445 - 310 = 135 px, which is one unit.
		image.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 1, 445));
		assertEquals(1f, renderer.getX(), 1e-4);
	}
}
