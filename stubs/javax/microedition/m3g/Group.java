// Stand-in for the JSR-184 (M3G) renderer, which no registry serves: it draws nothing.
package javax.microedition.m3g;

public class Group extends Node {

	public void addChild(Node child) {
	}

	public void removeChild(Node child) {
	}
}
