// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public abstract class Object3D {

	public Object3D find(int userID) {
		Appearance appearance = new Appearance();
		appearance.setMaterial(new Material());
		appearance.setCompositingMode(new CompositingMode());
		return new Mesh(null, null, appearance);
	}

	public int animate(int time) {
		return 0x7FFFFFFF;
	}
}
