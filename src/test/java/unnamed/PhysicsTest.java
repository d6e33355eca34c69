package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/** Shots run through the game's own simulation: the strike of PoolGame2.startNextShot, then beginShot's loop. */
public class PhysicsTest {

	private static final float Z = -5.46875f; // a ball on the cloth (setupLayout: -700 / 128)

	private Method resetPhysicsState;
	private Method simulatePhysics;
	private float minVelocityX;

	@Before
	public void setUp() throws Exception {
		Vector4Float.initPool(); // Game.run
		SceneRenderer.initScene(240, 320); // PoolGame.isReady, first step
		new PoolGame2(0, 0, 240, 320).releaseResources(); // balls, table, pockets, cushions, Ball.setTable
		BallSet.setupLayout(PoolGame.balls, 2); // a frame's rack (startShotSetup)
		resetPhysicsState = PoolGame2.class.getDeclaredMethod("resetPhysicsState");
		resetPhysicsState.setAccessible(true);
		simulatePhysics = PoolGame2.class.getDeclaredMethod("simulatePhysics", Ball[].class, int.class, boolean.class);
		simulatePhysics.setAccessible(true);
	}

	/** Clears the table (setupLayout mode 1) and puts balls 0, 1, ... back at the given (x, y). */
	private static void place(float... xy) {
		BallSet.setupLayout(PoolGame.balls, 1);
		for (int i = 0; i < xy.length; i += 2) {
			PoolGame.balls[i / 2].setPosition(xy[i], xy[i + 1], Z);
			PoolGame.balls[i / 2].flags = 0;
		}
	}

	/** startNextShot's strike (no spin), then beginShot: simulatePhysics on targetBalls until nothing moves. */
	private void shoot(float angle, int power) throws Exception {
		resetPhysicsState.invoke(null);
		PoolGame2.copyLiveToShadow();
		PoolGame.targetBalls[0].setSpinFromAngle(power, angle, 0, 0, 0);
		minVelocityX = 0.0f;
		for (int ticks = 0; (Integer) simulatePhysics.invoke(null, PoolGame.targetBalls, BallSet.activeCount, false) != 0; ) {
			minVelocityX = Math.min(minVelocityX, PoolGame.targetBalls[0].velocity.x);
			assertTrue("the shot never ends", ++ticks < 2000);
		}
	}

	private static boolean potted(int kind) {
		return (PoolGame.targetBalls[kind].flags & 14) == 14 && Platform.findTyped(0, kind) != -1;
	}

	@Test
	public void cueBallStruckAtRedMovesItAndBothStop() throws Exception {
		// from the baulk line straight up the table onto red 7, the back-left corner of the rack
		PoolGame.balls[0].setPosition(-23.0f, -137.0f, Z);
		float redY = PoolGame.balls[7].position.y;
		shoot(0.0f, 800);
		assertEquals(7, Platform.firstCtlValue());
		assertTrue(PoolGame.targetBalls[7].position.y > redY + 20.0f);
		assertTrue(PoolGame.targetBalls[0].position.y > -137.0f + 200.0f);
		assertFalse(PoolGame.targetBalls[0].isMoving() || PoolGame.targetBalls[7].isMoving());
	}

	@Test
	public void redDrivenAtCornerPocketIsPotted() throws Exception {
		// pocket 0 at (-115.625, -239.84375); the red 60 units out on its diagonal, the cue ball 80 further
		float d = 0.70710677f;
		place(-115.625f + 140 * d, -239.84375f + 140 * d, -115.625f + 60 * d, -239.84375f + 60 * d);
		shoot(225.0f, 600);
		assertTrue(potted(1));
		assertFalse(potted(0));
	}

	@Test
	public void ballDrivenAtSideCushionComesBack() throws Exception {
		place(0.0f, 100.0f);
		shoot(90.0f, 500); // along +x, square onto the right-hand cushion at x = 115.625
		assertTrue(minVelocityX < 0.0f);
		assertTrue(PoolGame.targetBalls[0].position.x < 115.625f - 5.0f);
		assertEquals(100.0f, PoolGame.targetBalls[0].position.y, 0.01f);
	}
}
