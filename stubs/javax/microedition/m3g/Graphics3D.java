// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public class Graphics3D {

	private static Graphics3D instance;
	private int lightCount;

	private Graphics3D() {
	}

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	public void bindTarget(Object target, boolean depthBuffer, int hints) {
	}

	public void releaseTarget() {
	}

	public void clear(Background background) {
	}

	public void render(Node node, Transform transform) {
	}

	public void setCamera(Camera camera, Transform transform) {
	}

	/**
	 * M3G throws NullPointerException for a null light; this stub counts it anyway.
	 */
	public int addLight(Light light, Transform transform) {
		return lightCount++;
	}

	public void setLight(int index, Light light, Transform transform) {
	}

	public void resetLights() {
		lightCount = 0;
	}
}
