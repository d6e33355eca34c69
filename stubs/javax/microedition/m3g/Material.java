// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public class Material extends Object3D {

	public static final int AMBIENT = 1024;
	public static final int DIFFUSE = 2048;
	public static final int SPECULAR = 8192;

	public void setColor(int target, int argb) {
	}

	public void setVertexColorTrackingEnable(boolean enable) {
	}
}
