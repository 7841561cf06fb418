package com.evratra.fbmessenger.view;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

/**
 * Plays an animation video (the url of an mp4, local or remote) into a SurfaceTexture, looping,
 * from startAnimation until stopThread. Nothing plays when stopThread comes first.
 */
public class RenderThread extends Thread {
	private static final String TAG = "RenderThread";
	private final String animationUrl;
	private final SurfaceTexture surfaceTexture;
	private boolean animating;
	private boolean stopped;

	public RenderThread(String animationUrl, SurfaceTexture surfaceTexture) {
		this.animationUrl = animationUrl;
		this.surfaceTexture = surfaceTexture;
	}

	@Override
	public void run() {
		Surface surface = new Surface(surfaceTexture);
		MediaPlayer player = new MediaPlayer();
		try {
			synchronized (this) {
				while (!animating && !stopped) {
					wait();
				}
				if (stopped) {
					return;
				}
			}
			player.setSurface(surface);
			player.setDataSource(animationUrl);
			player.setLooping(true);
			player.prepare();
			player.start();
			synchronized (this) {
				while (!stopped) {
					wait();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Cannot play " + animationUrl, e);
		} finally {
			player.release();
			surface.release();
		}
	}

	public synchronized void startAnimation() {
		animating = true;
		notifyAll();
	}

	/**
	 * Stops the playback and ends the thread; it may be called from any thread.
	 */
	public synchronized void stopThread() {
		stopped = true;
		notifyAll();
	}
}
