// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {

	private int vertexCount;

	public int getVertexCount() {
		return vertexCount;
	}

	public void setPositions(VertexArray positions, float scale, float[] bias) {
		vertexCount = positions == null ? 0 : positions.vertexCount;
	}

	public void setNormals(VertexArray normals) {
	}

	public void setColors(VertexArray colors) {
	}

	public void setDefaultColor(int argb) {
	}
}
