// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {

	public TriangleStripArray(int[] indices, int[] stripLengths) {
	}
}
