// Stand-in for rajawali.materials.SimpleMaterial of the Rajawali 3D engine (not served by any registry).
package rajawali.materials;

/**
 * The engine's plain texture material, with its built-in shaders.
 */
public class SimpleMaterial extends AMaterial {

	public SimpleMaterial() {
		super(null, null);
	}
}
