// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

	public void setTransform(Transform transform) {
	}
}
