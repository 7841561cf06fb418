// Stand-in for rajawali.materials.TextureInfo of the Rajawali 3D engine (not served by any registry).
package rajawali.materials;

/**
 * A texture added to the texture manager, known by its id.
 */
public class TextureInfo {

	private final int mTextureId;

	public TextureInfo(int textureId) {
		mTextureId = textureId;
	}

	public int getTextureId() {
		return mTextureId;
	}
}
