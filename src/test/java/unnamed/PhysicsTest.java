package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/** Runs shots through the game's own simulation: PoolGame2.startNextShot then beginShot, on targetBalls. */
public class PhysicsTest {

	private static final float Z = -5.46875f; // a ball resting on the cloth (BallSet.setupLayout: -700 / 128)

	private Method resetPhysicsState;
	private Method simulatePhysics;
	private float minVelocityX;

	@Before
	public void setUp() throws Exception {
		Vector4Float.initPool();
		SceneRenderer.initScene(240, 320); // PoolGame.isReady, first step
		new PoolGame2(0, 0, 240, 320).releaseResources(); // table, pockets, cushions, Ball.setTable
		BallSet.setupLayout(PoolGame.balls, 2); // a frame's rack (startShotSetup)
		resetPhysicsState = PoolGame2.class.getDeclaredMethod("resetPhysicsState");
		resetPhysicsState.setAccessible(true);
		simulatePhysics = PoolGame2.class.getDeclaredMethod("simulatePhysics", Ball[].class, int.class, boolean.class);
		simulatePhysics.setAccessible(true);
	}

	/** Clears the table (setupLayout mode 1) and puts the given balls back on it at (x, y). */
	private static void place(float... kindXY) {
		BallSet.setupLayout(PoolGame.balls, 1);
		for (int i = 0; i < kindXY.length; i += 3) {
			Ball ball = PoolGame.balls[(int) kindXY[i]];
			ball.setPosition(kindXY[i + 1], kindXY[i + 2], Z);
			ball.flags = 0;
		}
	}

	/** The strike of startNextShot and the precomputation of beginShot; returns the ticks it took. */
	private int shoot(float angle, int power) throws Exception {
		resetPhysicsState.invoke(null);
		PoolGame2.copyLiveToShadow();
		PoolGame.targetBalls[0].setSpinFromAngle(power, angle, 0, 0, 0);
		minVelocityX = 0.0f;
		int ticks = 0;
		while ((Integer) simulatePhysics.invoke(null, PoolGame.targetBalls, BallSet.activeCount, false) != 0) {
			minVelocityX = Math.min(minVelocityX, PoolGame.targetBalls[0].velocity.x);
			assertTrue("the shot never ends", ++ticks < 5000);
		}
		return ticks;
	}

	private static boolean potted(int kind) {
		return (PoolGame.targetBalls[kind].flags & 14) == 14 && Platform.findTyped(0, kind) != -1;
	}

	@Test
	public void cueBallStruckAtRedMovesItAndBothStop() throws Exception {
		Vector4Float red = new Vector4Float();
		red.copyFrom(PoolGame.balls[1].position); // the apex red of the rack
		PoolGame.balls[0].setPosition(red.x, -137.0f, Z); // cue ball on the baulk line, straight below it
		assertTrue(shoot(0.0f, 800) > 0);
		Ball cue = PoolGame.targetBalls[0];
		Ball hit = PoolGame.targetBalls[1];
		assertNotEquals(red.y, hit.position.y, 1.0f);
		assertTrue(cue.position.y > -137.0f);
		assertFalse(cue.isMoving());
		assertFalse(hit.isMoving());
	}

	@Test
	public void redDrivenAtCornerPocketIsPotted() throws Exception {
		// pocket 0 (-115.625, -239.84); the red 60 units out along its diagonal, the cue ball 80 behind it
		float d = 0.70710677f;
		place(1, -115.625f + 60 * d, -239.84375f + 60 * d, 0, -115.625f + 140 * d, -239.84375f + 140 * d);
		shoot(225.0f, 600);
		assertTrue(potted(1));
		assertFalse(potted(0));
	}

	@Test
	public void ballDrivenAtSideCushionComesBack() throws Exception {
		place(0, 0.0f, 100.0f);
		shoot(90.0f, 500); // straight at the right-hand cushion (x = 115.625)
		assertTrue("velocity along the cushion normal reversed", minVelocityX < 0.0f);
		Ball cue = PoolGame.targetBalls[0];
		assertTrue(cue.position.x < 115.625f);
		assertEquals(100.0f, cue.position.y, 1.0f);
	}
}
