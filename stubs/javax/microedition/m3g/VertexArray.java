// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public class VertexArray extends Object3D {

	int vertexCount;

	public VertexArray(int numVertices, int numComponents, int componentSize) {
		vertexCount = numVertices;
	}

	public void set(int firstVertex, int numVertices, short[] values) {
	}

	public void set(int firstVertex, int numVertices, byte[] values) {
	}
}
