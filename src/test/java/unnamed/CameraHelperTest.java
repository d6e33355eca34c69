package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CameraHelperTest {

	private static final int WIDTH = 240;
	private static final int HEIGHT = 320;

	@Test
	public void tablePointProjectsToScreenAndRayComesBack() {
		CameraHelper.resetProjection(WIDTH, HEIGHT);
		Vector4Float target = new Vector4Float(0.0f, 0.0f, 0.0f);
		// the orbit camera: heading 30 degrees, pitch 210 degrees, 400 units from the target
		CameraHelper.updateCameraTransform(target, new Vector4Float(210.0f, 0.0f, 30.0f), 400.0f);

		// the point the camera looks at lands in the middle of the screen
		ColorRGB centre = new ColorRGB();
		CameraHelper.projectToScreen(target, centre);
		assertEquals(WIDTH / 2, centre.x);
		assertEquals(HEIGHT / 2, centre.y);

		Vector4Float tablePoint = new Vector4Float(60.0f, -80.0f, 0.0f);
		ColorRGB screen = new ColorRGB();
		CameraHelper.projectToScreen(tablePoint, screen);

		// cast the ray through that pixel and intersect it with the table plane z = 0
		Vector4Float ray = CameraHelper.screenToRay(screen.x, screen.y, WIDTH, HEIGHT);
		Vector4Float eye = CameraHelper.getCameraPosition();
		float t = -eye.z / ray.z;
		// one pixel is about 1.5 table units at this distance
		assertEquals(60.0f, eye.x + t * ray.x, 1.5f);
		assertEquals(-80.0f, eye.y + t * ray.y, 1.5f);
	}
}
