package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilTest {

	@Test
	public void atan2MatchesKnownAngles() {
		assertEquals(0.0, MathUtil.atan2(0.0, 1.0), 1e-9);
		assertEquals(Math.PI / 4.0, MathUtil.atan2(1.0, 1.0), 1e-9);
		assertEquals(Math.PI / 2.0, MathUtil.atan2(1.0, 0.0), 1e-9);
		assertEquals(Math.PI, MathUtil.atan2(0.0, -1.0), 1e-9);
		assertEquals(-3.0 * Math.PI / 4.0, MathUtil.atan2(-1.0, -1.0), 1e-9);
		assertEquals(Math.PI / 6.0, MathUtil.atan2(1.0, Math.sqrt(3.0)), 1e-9);
		for (double a = -3.1; a < 3.14; a += 0.05) {
			assertEquals(a, MathUtil.atan2(2.5 * Math.sin(a), 2.5 * Math.cos(a)), 1e-9);
		}
	}

	@Test
	public void acosMatchesKnownAngles() {
		assertEquals(Math.PI / 3.0, MathUtil.acos(0.5), 1e-9);
		assertEquals(Math.PI, MathUtil.acos(-1.0), 1e-9);
	}

	@Test
	public void sqrtIsQ8() {
		// 4.0 in Q8 is 1024, its root 2.0 is 512
		assertEquals(512, MathUtil.sqrt(1024));
		assertEquals(256, MathUtil.sqrt(256));
		// 768 (3.0) is the spin circle radius in CueSprite: sqrt(768 * 768 >> 8) == 768
		assertEquals(768, MathUtil.sqrt(768 * 768 >> 8));
	}
}
