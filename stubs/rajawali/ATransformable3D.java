// Stand-in for rajawali.ATransformable3D of the Rajawali 3D engine (not served by any registry).
package rajawali;

/**
 * Keeps the position, rotation (degrees) and scale set on a scene object; nothing is drawn.
 */
public abstract class ATransformable3D {

	protected float mX, mY, mZ;
	protected float mRotX, mRotY, mRotZ;
	protected float mScaleX = 1, mScaleY = 1;

	public void setPosition(float x, float y, float z) {
		mX = x;
		mY = y;
		mZ = z;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public void setRotation(float rotX, float rotY, float rotZ) {
		mRotX = rotX;
		mRotY = rotY;
		mRotZ = rotZ;
	}

	public float getRotX() {
		return mRotX;
	}

	public float getRotY() {
		return mRotY;
	}

	public float getRotZ() {
		return mRotZ;
	}

	public void setScaleX(float scaleX) {
		mScaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		mScaleY = scaleY;
	}
}
