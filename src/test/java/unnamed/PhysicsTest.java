package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/** Shots run through the game's own simulation: the strike of PoolMatch.startNextShot, then beginShot's loop. */
public class PhysicsTest {

	private static final float Z = -5.46875f; // a ball on the cloth (setupLayout: -700 / 128)

	private Method resetPhysicsState;
	private Method simulatePhysics;
	private float minVelocityX;

	@Before
	public void setUp() throws Exception {
		Vector4Float.initPool(); // Game.run
		SceneRenderer.initScene(240, 320); // PoolGame.isReady, first step
		// Built only for its side effects; the resources are released at once.
		new PoolMatch(0, 0, 240, 320).releaseResources(); // balls, table, pockets, cushions, Ball.setTable
		BallSet.setupLayout(PoolGame.balls, 2); // a frame's rack (setupFrame)
		resetPhysicsState = PoolMatch.class.getDeclaredMethod("resetPhysicsState");
		resetPhysicsState.setAccessible(true);
		simulatePhysics = PoolMatch.class.getDeclaredMethod("simulatePhysics", Ball[].class, int.class, boolean.class);
		simulatePhysics.setAccessible(true);
	}

	/** Clears the table (setupLayout mode 1) and puts balls 0, 1, ... back at the given (x, y). */
	private static void place(float... xy) {
		BallSet.setupLayout(PoolGame.balls, 1);
		for (int i = 0; i < xy.length; i += 2) {
			// Pairs of (x, y) go to balls 0, 1, ... in turn; flags 0 puts each back in play.
			PoolGame.balls[i / 2].setPosition(xy[i], xy[i + 1], Z);
			PoolGame.balls[i / 2].flags = 0;
		}
	}

	/** startNextShot's strike (no spin), then beginShot: simulatePhysics on targetBalls until nothing moves. */
	private void shoot(float angle, int power) throws Exception {
		resetPhysicsState.invoke(null);
		// The simulation runs on targetBalls, so the asserts read those, not balls.
		PoolMatch.copyLiveToShadow();
		PoolGame.targetBalls[0].setSpinFromAngle(power, angle, 0, 0, 0);
		minVelocityX = 0.0f;
		// Runs until simulatePhysics returns 0; 2000 ticks is the cap before the test fails.
		for (int ticks = 0; (Integer) simulatePhysics.invoke(null, PoolGame.targetBalls, BallSet.activeCount, false) != 0; ) {
			// Keeps the most negative x velocity of the cue ball; a negative value proves the
			// bounce.
			minVelocityX = Math.min(minVelocityX, PoolGame.targetBalls[0].velocity.x);
			assertTrue("the shot never ends", ++ticks < 2000);
		}
	}

	private static boolean potted(int kind) {
		// Both the flags and a pot recorded by Platform are required.
		return (PoolGame.targetBalls[kind].flags & 14) == 14 && Platform.findPot(0, kind) != -1;
	}

	@Test
	public void cueBallStruckAtRedMovesItAndBothStop() throws Exception {
		// from the baulk line straight up the table onto red 7, the back-left corner of the rack
		PoolGame.balls[0].setPosition(-23.0f, -137.0f, Z);
		float redY = PoolGame.balls[7].position.y;
		shoot(0.0f, 800);
		assertEquals(7, Platform.firstHitBall());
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

	/** The CPU's pot: a cut on a red near corner pocket 0 gives that pocket's impact and less than full power. */
	@Test
	public void cpuShotAtARedNearAPocket() {
		Platform.setCurrent(Platform.newChooseMode()); // a match against the CPU (MenuEntry, entry 10)
		float d = 0.70710677f;
		float redX = -115.625f + 15 * d, redY = -239.84375f + 15 * d;
		// 10.9375 is twice the 5.46875 passed to ShotAimer as the last argument.
		float ghostX = redX + 10.9375f * d, ghostY = redY + 10.9375f * d; // where the cue ball meets the red
		double cut = Math.toRadians(285.0); // 60 degrees off the line to the pocket
		// The cue ball sits 10 units back from the meeting point along the 285 degree line.
		place(ghostX - 10 * (float) Math.cos(cut), ghostY - 10 * (float) Math.sin(cut), redX, redY);
		ShotAimer.setup(BallSet.activeCount, 6, PoolGame.pocketCenters, PoolGame.pocketNormals, PoolGame.balls, 5.46875F);
		ShotAimer.aimShot(1 << 1, 100);
		Vector4Float impact = new Vector4Float();
		Vector4Float shot = new Vector4Float();
		ShotAimer.getShot(impact, shot);
		// The impact points along the pocket's diagonal, (d, d).
		assertEquals(d, impact.x, 0.01f);
		assertEquals(d, impact.y, 0.01f);
		assertTrue(shot.w < 11.71875f);
	}

	/** Up the table off the top cushion (3) and back to rest by the baulk cushion: the shot's check takes it. */
	@Test
	public void cueBallSentBackToBaulk() throws Exception {
		Platform.setCurrent(Platform.newChooseMode()); // the human's turn in a match against the CPU
		Platform.resumeTurn();
		place(0.0f, -120.0f);
		shoot(0.0f, 1385);
		// Within 30 units of the baulk cushion at y -239.84375.
		assertTrue(PoolGame.targetBalls[0].position.y < -239.84375f + 30.0f);
		Method adjustAimAngle = PoolMatch.class.getDeclaredMethod("adjustAimAngle");
		adjustAimAngle.setAccessible(true);
		// Nothing is asserted; the test passes as long as the check throws nothing.
		adjustAimAngle.invoke(null);
	}

	/** More than twenty contacts at one moment: the rest are left out, not written past the 20 places. */
	@Test
	public void manyContactsAtOneMoment() {
		CollisionSolver.beginFrame(1.0f, 5);
		// 25 rounds of two contacts each make 50, well past the 20 places; i % 17 keeps the ball
		// indices within 0-16.
		for (int i = 0; i < 25; i++) {
			CollisionSolver.addCushionContact(i % 17, 0, 0.5f);
			CollisionSolver.addBallContact(i % 17, 1, 0.5f);
		}
	}

	@Test
	public void ballDrivenAtSideCushionComesBack() throws Exception {
		place(0.0f, 100.0f);
		shoot(90.0f, 500); // along +x, square onto the right-hand cushion at x = 115.625
		assertTrue(minVelocityX < 0.0f);
		assertTrue(PoolGame.targetBalls[0].position.x < 115.625f - 5.0f);
		// y is unchanged, so the ball met the cushion square on.
		assertEquals(100.0f, PoolGame.targetBalls[0].position.y, 0.01f);
	}
}
