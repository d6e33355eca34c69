// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public class Texture2D extends Transformable {

	public static final int FILTER_BASE_LEVEL = 208;
	public static final int FILTER_NEAREST = 210;
	public static final int WRAP_CLAMP = 240;

	public Texture2D(Image2D image) {
	}

	public void setFiltering(int levelFilter, int imageFilter) {
	}

	public void setWrapping(int wrapS, int wrapT) {
	}
}
