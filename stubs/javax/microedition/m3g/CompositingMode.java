// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {

	public static final int ALPHA = 64;
	public static final int MODULATE = 66;
	public static final int REPLACE = 68;

	public void setBlending(int mode) {
	}

	public void setDepthOffset(float factor, float units) {
	}

	public void setDepthWriteEnable(boolean enable) {
	}

	public void setAlphaWriteEnable(boolean enable) {
	}

	public void setAlphaThreshold(float threshold) {
	}
}
