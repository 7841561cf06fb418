// Stand-in for rajawali.materials.VideoMaterial of the Rajawali 3D engine (not served by any registry).
package rajawali.materials;

/**
 * A material for a video texture, drawn with the given shaders.
 */
public class VideoMaterial extends AMaterial {

	public VideoMaterial(String vertexShader, String fragmentShader) {
		super(vertexShader, fragmentShader);
	}
}
