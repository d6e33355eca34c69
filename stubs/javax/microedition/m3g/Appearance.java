// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public class Appearance extends Object3D {

	private CompositingMode compositingMode;
	private Material material;

	public void setCompositingMode(CompositingMode compositingMode) {
		this.compositingMode = compositingMode;
	}

	public CompositingMode getCompositingMode() {
		return compositingMode;
	}

	public void setPolygonMode(PolygonMode polygonMode) {
	}

	public void setMaterial(Material material) {
		this.material = material;
	}

	public Material getMaterial() {
		return material;
	}

	public void setTexture(int index, Texture2D texture) {
	}
}
