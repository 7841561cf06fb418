// Stand-in for rajawali.RajawaliFragmentActivity of the Rajawali 3D engine (not served by any registry).
package rajawali;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import rajawali.renderer.RajawaliRenderer;

/**
 * A FragmentActivity showing mLayout, which holds the GL surface mSurfaceView. No GL thread runs
 * and nothing is drawn: setRenderer hands the surface holder's events to the renderer on the main
 * thread instead (onSurfaceCreated, onSurfaceChanged), as the GL thread would pass them on. The
 * renderer gets onSurfaceDestroyed when the activity is destroyed.
 */
public class RajawaliFragmentActivity extends FragmentActivity {

	protected GLSurfaceView mSurfaceView;
	protected RelativeLayout mLayout;
	private RajawaliRenderer mRajRenderer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSurfaceView = new GLSurfaceView(this);
		mSurfaceView.setEGLContextClientVersion(2);
		mLayout = new RelativeLayout(this);
		mLayout.addView(mSurfaceView);
		setContentView(mLayout);
	}

	/**
	 * A transparent surface: RGBA config, translucent format, drawn over the window.
	 */
	protected void setGLBackgroundTransparent(boolean transparent) {
		if (transparent) {
			mSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
			mSurfaceView.setZOrderOnTop(true);
		}
	}

	protected void setRenderer(final RajawaliRenderer renderer) {
		mRajRenderer = renderer;
		// The view's own callback would hand the events to a GL thread, which is not started.
		mSurfaceView.getHolder().removeCallback(mSurfaceView);
		mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				renderer.onSurfaceCreated(null, null);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				renderer.onSurfaceChanged(null, width, height);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRajRenderer != null) {
			mRajRenderer.onSurfaceDestroyed();
		}
	}
}
