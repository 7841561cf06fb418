// Stand-in for rajawali.materials.TextureManager of the Rajawali 3D engine (not served by any registry).
package rajawali.materials;

import android.graphics.Bitmap;

/**
 * Hands out texture ids (1, 2, ...) as GL does; nothing is uploaded.
 */
public class TextureManager {

	private int mLastTextureId;

	public TextureInfo addTexture(Bitmap bitmap) {
		return new TextureInfo(++mLastTextureId);
	}

	public TextureInfo addVideoTexture() {
		return new TextureInfo(++mLastTextureId);
	}
}
