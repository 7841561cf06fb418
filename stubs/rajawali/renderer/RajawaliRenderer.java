// Stand-in for rajawali.renderer.RajawaliRenderer of the Rajawali 3D engine (not served by any registry).
package rajawali.renderer;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.Camera;
import rajawali.materials.TextureManager;

/**
 * Keeps the scene a subclass builds in initScene, which runs once, when the surface is first
 * created; no frame is drawn.
 */
public class RajawaliRenderer implements GLSurfaceView.Renderer {

	protected Context mContext;
	protected GLSurfaceView mSurfaceView;
	protected TextureManager mTextureManager;
	protected Camera mCamera = new Camera();
	protected final List<BaseObject3D> mChildren = new ArrayList<BaseObject3D>();
	protected int mFrameRate;
	private boolean mSceneInitialized;

	public RajawaliRenderer(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void setSurfaceView(GLSurfaceView surfaceView) {
		mSurfaceView = surfaceView;
	}

	public void setFrameRate(int frameRate) {
		mFrameRate = frameRate;
	}

	/**
	 * Builds the scene: the place for subclasses to add their objects.
	 */
	protected void initScene() {
	}

	public void addChild(BaseObject3D child) {
		mChildren.add(child);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (mTextureManager == null) {
			mTextureManager = new TextureManager();
		}
		if (!mSceneInitialized) {
			mSceneInitialized = true;
			initScene();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
	}

	/**
	 * Called when the surface is torn down for good; the scene's objects are let go.
	 */
	public void onSurfaceDestroyed() {
		mChildren.clear();
	}
}
