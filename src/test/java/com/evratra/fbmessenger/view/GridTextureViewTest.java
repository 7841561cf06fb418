/*
 * Checks that GridTextureView, given a video path and an available surface, starts one looping
 * MediaPlayer on that path when the animation starts, and lets that player reach END once the
 * surface is destroyed. Robolectric's ShadowMediaPlayer supplies the media info and reports each
 * player the view creates through its create listener.
 */
package com.evratra.fbmessenger.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.TextureView;

import com.evratra.fbmessenger.AppTest;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

public class GridTextureViewTest extends AppTest {

	@Test
	public void playsTheAnimationLoopingUntilTheSurfaceGoesAway() throws Exception {
		String url = new File(app.getCacheDir(), "animation.mp4").getPath();
		// Gives the shadow player a 3000 ms duration and no preparation delay for exactly this
		// data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Holds every player the view creates; a copy-on-write list can be read by waitFor while
		// another thread adds to it.
		List<MediaPlayer> players = new CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		GridTextureView view = new GridTextureView(app);
		view.setupTexture(url);
		TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
		SurfaceTexture texture = new SurfaceTexture(0);
		listener.onSurfaceTextureAvailable(texture, 320, 320);
		view.startAnimation();
		// A second player would keep the size check false, so this also proves the view makes only
		// one.
		waitFor(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == State.STARTED);
		assertEquals(DataSource.toDataSource(url), shadowOf(players.get(0)).getDataSource());
		assertTrue(players.get(0).isLooping());

		// Returning true tells TextureView to release the texture itself once the callback
		// returns.
		assertTrue(listener.onSurfaceTextureDestroyed(texture));
		// END is the shadow state after release(), so the destroyed surface must end the player,
		// not merely stop it.
		waitFor(() -> shadowOf(players.get(0)).getState() == State.END);
	}
}
