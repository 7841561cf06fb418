// Stand-in for rajawali.Camera of the Rajawali 3D engine (not served by any registry).
package rajawali;

/**
 * The scene's camera; only its position is set.
 */
public class Camera extends ATransformable3D {
}
