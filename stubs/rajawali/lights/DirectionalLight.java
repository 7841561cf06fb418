// Stand-in for rajawali.lights.DirectionalLight of the Rajawali 3D engine (not served by any registry).
package rajawali.lights;

/**
 * A light shining along a direction.
 */
public class DirectionalLight {

	protected final float mDirX, mDirY, mDirZ;

	public DirectionalLight(float xDir, float yDir, float zDir) {
		mDirX = xDir;
		mDirY = yDir;
		mDirZ = zDir;
	}
}
