// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {

	public static final int CULL_BACK = 160;
	public static final int SHADE_FLAT = 164;

	public void setShading(int mode) {
	}

	public void setCulling(int mode) {
	}

	public void setTwoSidedLightingEnable(boolean enable) {
	}

	public void setPerspectiveCorrectionEnable(boolean enable) {
	}
}
