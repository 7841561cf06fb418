// Stand-in for rajawali.BaseObject3D of the Rajawali 3D engine (not served by any registry).
package rajawali;

import java.util.ArrayList;
import java.util.List;

import rajawali.lights.DirectionalLight;
import rajawali.materials.AMaterial;
import rajawali.materials.TextureInfo;

/**
 * A scene object; keeps its material, textures, lights, children and transparency.
 */
public class BaseObject3D extends ATransformable3D {

	protected final List<BaseObject3D> mChildren = new ArrayList<BaseObject3D>();
	protected final List<TextureInfo> mTextures = new ArrayList<TextureInfo>();
	protected final List<DirectionalLight> mLights = new ArrayList<DirectionalLight>();
	protected AMaterial mMaterial;
	protected boolean mTransparent;

	public void addChild(BaseObject3D child) {
		mChildren.add(child);
	}

	public void setMaterial(AMaterial material) {
		mMaterial = material;
	}

	public void addTexture(TextureInfo textureInfo) {
		mTextures.add(textureInfo);
	}

	public void addLight(DirectionalLight light) {
		mLights.add(light);
	}

	public void setTransparent(boolean transparent) {
		mTransparent = transparent;
	}
}
