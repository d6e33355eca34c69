// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public class Light extends Node {

	public static final int AMBIENT = 128;
	public static final int DIRECTIONAL = 129;

	public void setColor(int rgb) {
	}

	public void setIntensity(float intensity) {
	}

	public void setMode(int mode) {
	}
}
