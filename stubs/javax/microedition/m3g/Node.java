// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public abstract class Node extends Transformable {

	public void setScope(int scope) {
	}

	public void setAlphaFactor(float alphaFactor) {
	}

	public void setRenderingEnable(boolean enable) {
	}
}
