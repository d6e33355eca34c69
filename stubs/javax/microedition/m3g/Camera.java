// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: the projection maths is real.
package javax.microedition.m3g;

public class Camera extends Node {

	public static final int GENERIC = 48;
	public static final int PARALLEL = 49;
	public static final int PERSPECTIVE = 50;

	private int projectionType = GENERIC;
	private final Transform projection = new Transform();

	/**
	 * M3G throws IllegalArgumentException for fovy outside (0, 180) or a non-positive aspectRatio;
	 * this stub checks nothing.
	 */
	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		float h = (float) (1.0 / Math.tan(Math.toRadians(fovy) / 2.0));
		projection.set(new float[] {
			h / aspectRatio, 0, 0, 0,
			0, h, 0, 0,
			0, 0, -(far + near) / (far - near), -2.0f * far * near / (far - near),
			0, 0, -1, 0
		});
		projectionType = PERSPECTIVE;
	}

	public void setParallel(float fovy, float aspectRatio, float near, float far) {
		projection.set(new float[] {
			2.0f / (aspectRatio * fovy), 0, 0, 0,
			0, 2.0f / fovy, 0, 0,
			0, 0, -2.0f / (far - near), -(far + near) / (far - near),
			0, 0, 0, 1
		});
		projectionType = PARALLEL;
	}

	public int getProjection(Transform transform) {
		if (transform != null) {
			transform.set(projection);
		}
		return projectionType;
	}
}
