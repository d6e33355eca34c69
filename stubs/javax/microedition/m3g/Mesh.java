// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public class Mesh extends Node {

	private Appearance[] appearances = new Appearance[1];

	public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
		appearances[0] = appearance;
	}

	public void setAppearance(int index, Appearance appearance) {
		appearances[index] = appearance;
	}

	public Appearance getAppearance(int index) {
		return appearances[index];
	}
}
