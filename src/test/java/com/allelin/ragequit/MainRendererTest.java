/*
 * Checks MainRenderer on a real overlay screen by reading its private planes through reflection.
 * With a bitmap, both planes follow move and scale; without one, the video plane ignores them.
 * Rotation turns by ten degrees per unit, and destroying the activity releases the looping player
 * and recycles the bitmap.
 */
package com.allelin.ragequit;

import static com.allelin.ragequit.OverlayTest.buildScene;
import static com.allelin.ragequit.OverlayTest.dottedBox;
import static com.allelin.ragequit.OverlayTest.scale;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.evratra.fbmessenger.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import rajawali.BaseObject3D;

public class MainRendererTest extends AppTest {

	/**
	 * Each call builds a fresh MainActivity, so tests share no renderer state.
	 */
	private MainRenderer scene(Bitmap bitmap) {
		return buildScene(Robolectric.buildActivity(MainActivity.class).setup().get(), bitmap);
	}

	private static BaseObject3D plane(MainRenderer renderer, String name) {
		return ReflectionHelpers.getField(renderer, name);
	}

	private static void assertPlane(MainRenderer renderer, String name, float x, float y, float scale) {
		assertEquals(x, plane(renderer, name).getX(), 1e-4);
		assertEquals(y, plane(renderer, name).getY(), 1e-4);
		assertEquals(scale, scale(renderer, name), 1e-4);
	}

	@Test
	public void bothPlanesMoveAndScaleTogetherAndResetViewRestoresThem() {
		MainRenderer renderer = scene(dottedBox());
		renderer.moveXTo(2);
		renderer.moveYTo(-1);
		renderer.scaleTo(0.5f);
		assertPlane(renderer, "plane", 2, -1, 0.5f);
		assertPlane(renderer, "plane1", 2, -1, 0.5f);

		renderer.resetView();
		assertPlane(renderer, "plane", 0, -4, 1);
		assertPlane(renderer, "plane1", 0, -4, 1);
	}

	@Test
	public void withoutTheBitmapPlaneTheVideoPlaneStaysPut() {
		MainRenderer renderer = scene(null);
		renderer.moveXTo(2);
		renderer.moveYTo(-1);
		renderer.scaleTo(0.5f);
		assertPlane(renderer, "plane", 0, -4, 1);
	}

	@Test
	public void rotateTurnsTheVideoPlaneTenDegreesAUnitAndResetRestoresIt() {
		MainRenderer renderer = scene(null);
		renderer.rotateByY(0.5f);
		// -90 + 0.5 × 10 = -85: the plane rests at -90 degrees about z and each unit adds ten.
		assertEquals(-85f, plane(renderer, "plane").getRotZ(), 1e-4);
		renderer.reset(3);
		assertEquals(-90f, plane(renderer, "plane").getRotZ(), 1e-4);
	}

	@Test
	public void videoLoopsUntilTheSurfaceGoesAway() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Bitmap bitmap = dottedBox();
		// buildScene creates the surface, which starts playback; the player is then read from the
		// renderer's private mMediaPlayer field.
		MediaPlayer player = ReflectionHelpers.getField(buildScene(controller.get(), bitmap), "mMediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertTrue(player.isLooping());

		// Taking the activity through pause, stop and destroy must end the player and recycle the
		// very bitmap handed to the renderer.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(bitmap.isRecycled());
	}
}
