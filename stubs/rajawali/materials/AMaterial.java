// Stand-in for rajawali.materials.AMaterial of the Rajawali 3D engine (not served by any registry).
package rajawali.materials;

/**
 * A material: the vertex and fragment shaders an object is drawn with (nothing is compiled).
 */
public abstract class AMaterial {

	protected final String mVertexShader;
	protected final String mFragmentShader;

	protected AMaterial(String vertexShader, String fragmentShader) {
		mVertexShader = vertexShader;
		mFragmentShader = fragmentShader;
	}
}
