// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

import java.io.IOException;

public class Loader {

	private Loader() {
	}

	public static Object3D[] load(String name) throws IOException {
		if (Loader.class.getResourceAsStream(name) == null) {
			throw new IOException(name);
		}
		return new Object3D[] { new World() };
	}
}
