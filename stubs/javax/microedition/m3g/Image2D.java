// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public class Image2D extends Object3D {

	public static final int RGB = 99;

	public Image2D(int format, Object image) {
	}
}
