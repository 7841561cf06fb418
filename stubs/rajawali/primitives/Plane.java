// Stand-in for rajawali.primitives.Plane of the Rajawali 3D engine (not served by any registry).
package rajawali.primitives;

import rajawali.BaseObject3D;

/**
 * A flat rectangle of width x height, split into segmentsW x segmentsH; no geometry is built.
 */
public class Plane extends BaseObject3D {

	protected final float mWidth;
	protected final float mHeight;
	protected final int mSegmentsW;
	protected final int mSegmentsH;

	public Plane(float width, float height, int segmentsW, int segmentsH) {
		mWidth = width;
		mHeight = height;
		mSegmentsW = segmentsW;
		mSegmentsH = segmentsH;
	}
}
