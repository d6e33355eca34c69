/*
 * Holds the shared state of a 3D pool table and drives it: table geometry, ball arrays, aiming,
 * shot power, cue animation and incremental resource loading, most of it in static fields that
 * other classes read directly. Setup needs a fixed order: initDimensions fills tableDims,
 * initPockets reads tableDims[5..7], and initCushions needs both, because its rail builder moves
 * points by pocketOffsets. Physics runs through stepPhysics, which turns milliseconds into
 * simulation time and steps every active ball between CollisionSolver event times. Pointer
 * handlers cast view rays onto horizontal planes to turn touches into aim angle, cue pull-back
 * power, ball picking or ball placement. isReady loads one resource group per call, using the bits
 * that measureSelf sets.
 */
package unnamed;

import com.iplay.wsc20093d.WSC20093D;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Transform;

public abstract class PoolGame extends Control {

	/**
	 * Live balls, indexed like the bits of pocketedMask and PoolMatch.ballMask; index 0 is the cue
	 * ball.
	 */
	public static Ball[] balls;
	public static Ball[] targetBalls;
	/**
	 * Scratch array for prediction and touch probes; every use resets each entry and calls
	 * collisions.setup on it before solving.
	 */
	public static Ball[] simBalls;

	public static Vector4Float aimPoint = new Vector4Float();
	public static Vector4Float[] shotPoints = new Vector4Float[10];

	public static Ball cueBall;
	public static Ball simCueBall;
	/**
	 * Absolute simulation clock; CollisionSolver event times are compared against it, so it must
	 * only ever move forward by the same step the balls take.
	 */
	public static float simTime = 0.0f;

	public static float aimAngle;
	public static float cueSpin = 0.0f;
	public static float[] tableDims = null;
	public static Vector4Float[] railMarkers;
	public static Vector4Float[] circlePoints;
	public static Vector4Float[] pocketCenters;
	public static Vector4Float[] pocketNormals;
	public static Vector4Float[] pocketOffsets;

	/**
	 * Per-ball results of cullBalls, sized for 17 ball slots; entries at or beyond
	 * BallSet.activeCount are left as they were.
	 */
	public static boolean[] ballInPlay = new boolean[17];
	public static float[] ballDistances = new float[17];

	/**
	 * One bit per ball index, set by cullBalls for visible balls that have flag bit 4 and cleared
	 * for balls that are off screen.
	 */
	public static int pocketedMask = 0;

	public static Vector4Float forwardDir = new Vector4Float();
	public static Vector4Float upDir = new Vector4Float();
	public static Vector4Float cueTip = new Vector4Float();

	public static Vector4Float shotDir = new Vector4Float();
	public static Vector4Float cueRestPosition = new Vector4Float();
	public static float power = 0.0f;

	public static int guideDashIndex = 0;
	public static int guideDashCount = 0;
	public static int idleTimer = 0;
	public static Vector4Float tmpVel = new Vector4Float();
	public static Vector4Float cuePosition = new Vector4Float();
	public static Vector4Float cueRotation = new Vector4Float();
	/**
	 * -1 when no cue animation runs, otherwise the mode passed to startAnim.
	 */
	public static int animMode = -1;
	/**
	 * Pulse scale from updateAnim while a mode 1 animation has no valid cue placement; resetAnim
	 * sets it back to 1.
	 */
	public static float cueAnimScale = 1.0f;
	public static boolean cueGrabbed = false;
	public static boolean cueTouched = false;
	public static boolean cueMissed = false;
	public static Vector4Float cueBoxA = new Vector4Float();
	public static Vector4Float cueBoxB = new Vector4Float();
	public static Vector4Float cueBoxC = new Vector4Float();
	/**
	 * Frame positions for the cue animation; animPos moves forward 3 units per millisecond from
	 * animStart toward animEnd, and animMax is used only by getAnimLength.
	 */
	public static int animStart;
	public static int animEnd;
	public static int animMax;
	public static int animPos = 0;
	public static boolean cueValid = false;
	public static boolean animStopped = true;
	/**
	 * Grows by 90 degrees per second in onAdvance and wraps by 180 each time it passes 90,
	 * flipping swayDirection.
	 */
	private static float swayAngle = 0.0f;
	private static boolean swayDirection = true;
	/**
	 * Resource groups still to load; a bit moves from here to doneMask once isReady has loaded
	 * that group.
	 */
	private int pendingMask = 0;
	private int doneMask = 0;
	public static boolean powerRamping = false;
	/**
	 * Multiplier on elapsed time for physics, animation and camera: below 1 slows them, 8 speeds
	 * them up.
	 */
	public static float powerScale = 1.0f;
	public static float minPower = 0.1f;
	public static int powerTimer = 0;
	public static int elapsedTime = 0;
	public static int targetIndex = -1;
	public static float lastAimAngle = 0.0f;
	public float aimSensitivity = 4.0f;
	/**
	 * Per-frame input deltas that onAdvance applies to cueSpin and camera pitch; onPointerReleased
	 * zeroes both.
	 */
	public static int spinDelta = 0;
	public static int wheelDelta = 0;

	public static Image cameraIcon;

	/**
	 * Reuses the existing array. Index 0 and 1 are the half-width and half-length that the pocket
	 * and clamp code also writes as literals, so they must change together.
	 */
	public static final void initDimensions() {
		if (tableDims == null) {
			tableDims = new float[9];
		}
		
		tableDims[0] = 115.625f;
		tableDims[1] = 239.84375f;
		tableDims[2] = 6.375f;
		tableDims[3] = 7.0f;
		tableDims[4] = 18.375f;
		tableDims[5] = 7.0f;
		tableDims[6] = 7.0f;
		tableDims[7] = 10.0f;
		tableDims[8] = 8.984375f;
	}

	/**
	 * The array is allocated once with 43 slots, the exact count buildRailPoints fills;
	 * pocketOffsets must already exist, since the rail builder shifts points by them.
	 */
	public static final void initCushions() {
		if (railMarkers == null) {
			railMarkers = new Vector4Float[43];
		}

		buildRailPoints();
	}

	/**
	 * Pockets 0 to 2 lie on the negative-x rail and 3 to 5 on the positive-x rail, ordered by y.
	 * Corner centers sit exactly on the table corner, and side centers are pushed out by
	 * tableDims[7]. pocketOffsets push the corners a further tableDims[5] and tableDims[6]
	 * outward. z is minus the ball radius (5.46875), so all points share one plane.
	 */
	public static final void initPockets() {
		pocketCenters = new Vector4Float[6];
		pocketNormals = new Vector4Float[6];
		pocketOffsets = new Vector4Float[6];

		// corner pocket
		pocketCenters[0] = new Vector4Float(-115.625F, -239.84375F,
				-5.46875F);

		// side pocket
		pocketCenters[1] = new Vector4Float(-(115.625F + tableDims[7]),
				0.0f, -5.46875F);

		// corner pocket
		pocketCenters[2] = new Vector4Float(-115.625F, 239.84375F,
				-5.46875F);

		// corner pocket
		pocketCenters[3] = new Vector4Float(115.625F, -239.84375F,
				-5.46875F);

		// side pocket
		pocketCenters[4] = new Vector4Float(115.625F + tableDims[7], 0.0f,
				-5.46875F);

		// corner pocket
		pocketCenters[5] = new Vector4Float(115.625F, 239.84375F,
				-5.46875F);

		// corner pocket
		pocketOffsets[0] = new Vector4Float(-(115.625F + tableDims[5]),
				-(239.84375F + tableDims[6]), -5.46875F);

		// side pocket
		pocketOffsets[1] = new Vector4Float(-(115.625F + tableDims[7]),
				0.0f, -5.46875F);

		// corner pocket
		pocketOffsets[2] = new Vector4Float(-(115.625F + tableDims[5]),
				239.84375F + tableDims[6], -5.46875F);

		// corner pocket
		pocketOffsets[3] = new Vector4Float(115.625F + tableDims[5],
				-(239.84375F + tableDims[6]), -5.46875F);

		// corner pocket
		pocketOffsets[5] = new Vector4Float(115.625F + tableDims[5],
				239.84375F + tableDims[6], -5.46875F);

		// side pocket
		pocketOffsets[4] = new Vector4Float(115.625F + tableDims[7], 0.0f,
				-5.46875F);

		// corner pocket
		pocketNormals[0] = new Vector4Float(1.4140625f, 1.4140625f, 0.0f);
		// (1.4140625, 1.4140625) normalizes to about (0.707, 0.707), the inward diagonal; every
		// normal points from its pocket into the table.
		pocketNormals[0].normalize();

		// side pocket
		pocketNormals[1] = new Vector4Float(1.0f, 0.0f, 0.0f);
		pocketNormals[1].normalize();

		// corner pocket
		pocketNormals[2] = new Vector4Float(1.4140625f, -1.4140625f, 0.0f);
		pocketNormals[2].normalize();

		// corner pocket
		pocketNormals[3] = new Vector4Float(-1.4140625f, 1.4140625f, 0.0f);
		pocketNormals[3].normalize();

		// side pocket
		pocketNormals[4] = new Vector4Float(-1.0f, 0.0f, 0.0f);
		pocketNormals[4].normalize();

		// corner pocket
		pocketNormals[5] = new Vector4Float(-1.4140625f, -1.4140625f, 0.0f);
		pocketNormals[5].normalize();
	}

	/**
	 * Traces the cushion outline as one closed loop in railMarkers. It walks from pocket 2 across
	 * the +y rail to pocket 5, down the +x rail past pocket 4 to pocket 3, across the -y rail to
	 * pocket 0, up the -x rail past pocket 1 and back to pocket 2. Around each pocket it moves a
	 * small circle there and copies an arc of its points. Straight rail ends come from tableDims,
	 * or from mirroring markers already made.
	 */
	private static final void buildRailPoints() {
		System.gc();
		circlePoints = new Vector4Float[9];

		int t;
		// Point t sits at angle t*45 degrees with sin as x and cos as y. With radius r =
		// tableDims[8] - 5.46875 = 3.515625, point 0 is (0, r), point 2 is (r, 0), point 4 is (0,
		// -r) and point 6 is (-r, 0).
		for (t = 0; t < 8
				;t++) {
			// The variable first holds the angle and then its sine; the same goes for cos below.
			float sin = t * 6.2831855f / 8f;
			sin = (float)Math.sin(sin);
			float cos = t * 6.2831855f / 8f;
			cos = (float)Math.cos(cos);
			circlePoints[t] = new Vector4Float(sin *
					(tableDims[8] - 5.46875F), cos
					* (tableDims[8] - 5.46875F), 0.0f);
		}

		// After the loop t is 8, so the ninth entry repeats point 0 and lets arcs that run past
		// angle 315 degrees use index 8 without wrapping.
		circlePoints[t] = new Vector4Float(circlePoints[0].x,
				circlePoints[0].y, circlePoints[0].z);

		// rail outline, built from the circle points moved to each pocket in turn
		shiftByPocket(circlePoints, 2);
		railMarkers[0] = new Vector4Float(circlePoints[1].x,
				circlePoints[1].y, 0.0f);
		// Every shift has a matching unshift before the next pocket, because shiftByPocket changes
		// circlePoints in place. A missing unshift would offset every later arc, and also the
		// circle handed to Ball.setTable.
		unshiftByPocket(circlePoints, 2);
		// Straight end of the +y rail beside the corner: x = -115.625 + 6.375 = -109.25, y =
		// 239.84375.
		railMarkers[1] = new Vector4Float(-tableDims[0] + tableDims[2],
				tableDims[1], 0.0f);
		railMarkers[2] = new Vector4Float(tableDims[0] - tableDims[2], tableDims[1], 0.0f);
		shiftByPocket(circlePoints, 5);
		railMarkers[3] = new Vector4Float(circlePoints[7].x,
				circlePoints[7].y, 0.0f);

		railMarkers[4] = new Vector4Float(circlePoints[0].x,
				circlePoints[0].y, 0.0f);
		railMarkers[5] = new Vector4Float(circlePoints[1].x,
				circlePoints[1].y, 0.0f);
		railMarkers[6] = new Vector4Float(circlePoints[2].x,
				circlePoints[2].y, 0.0f);
		railMarkers[7] = new Vector4Float(circlePoints[3].x,
				circlePoints[3].y, 0.0f);

		// Start of the +x rail below corner pocket 5: y = 239.84375 - 7 = 232.84375.
		railMarkers[8] = new Vector4Float(tableDims[0],railMarkers[1].y - tableDims[3],0.0f);
		unshiftByPocket(circlePoints, 5);
		shiftByPocket(circlePoints, 4);
		// Side pocket mouth on the +x rail runs from y = 18.375 down to -18.375 (marker 15); the
		// arc around pocket 4 fills the gap.
		railMarkers[9] = new Vector4Float(tableDims[0],tableDims[4],0.0f);

		railMarkers[10] = new Vector4Float(circlePoints[0].x,circlePoints[0].y, 0.0f);

		railMarkers[11] = new Vector4Float(circlePoints[1].x,circlePoints[1].y, 0.0f);

		railMarkers[12] = new Vector4Float(circlePoints[2].x,circlePoints[2].y, 0.0f);
		railMarkers[13] = new Vector4Float(circlePoints[3].x,circlePoints[3].y, 0.0f);
		railMarkers[14] = new Vector4Float(circlePoints[4].x,circlePoints[4].y, 0.0f);

		railMarkers[15] = new Vector4Float(tableDims[0],-tableDims[4],0.0f);
		unshiftByPocket(circlePoints, 4);

		shiftByPocket(circlePoints, 3);

		// Markers 16, 22 and 23 onward are mirror images of earlier rail ends, so the outline
		// stays symmetric about both axes.
		railMarkers[16] = new Vector4Float(railMarkers[8].x,-railMarkers[8].y,0.0f);

		railMarkers[17] = new Vector4Float(circlePoints[1].x,circlePoints[1].y, 0.0f);
		railMarkers[18] = new Vector4Float(circlePoints[2].x,circlePoints[2].y, 0.0f);
		railMarkers[19] = new Vector4Float(circlePoints[3].x,circlePoints[3].y, 0.0f);
		railMarkers[20] = new Vector4Float(circlePoints[4].x,circlePoints[4].y, 0.0f);
		railMarkers[21] = new Vector4Float(circlePoints[5].x,circlePoints[5].y, 0.0f);

		railMarkers[22] = new Vector4Float(railMarkers[2].x,-railMarkers[2].y,0.0f);
		unshiftByPocket(circlePoints, 3);

		shiftByPocket(circlePoints, 0);
		railMarkers[23] = new Vector4Float(-railMarkers[22].x,railMarkers[22].y, 0.0f);

		railMarkers[24] = new Vector4Float(circlePoints[3].x,circlePoints[3].y, 0.0f);
		railMarkers[25] = new Vector4Float(circlePoints[4].x,circlePoints[4].y, 0.0f);
		railMarkers[26] = new Vector4Float(circlePoints[5].x,circlePoints[5].y, 0.0f);
		railMarkers[27] = new Vector4Float(circlePoints[6].x,circlePoints[6].y, 0.0f);
		railMarkers[28] = new Vector4Float(circlePoints[7].x,circlePoints[7].y, 0.0f);

		railMarkers[29] = new Vector4Float(-railMarkers[16].x,railMarkers[16].y, 0.0f);
		unshiftByPocket(circlePoints, 0);

		shiftByPocket(circlePoints, 1);
		railMarkers[30] = new Vector4Float(-railMarkers[15].x,railMarkers[15].y, 0.0f);

		railMarkers[31] = new Vector4Float(circlePoints[4].x,circlePoints[4].y, 0.0f);
		railMarkers[32] = new Vector4Float(circlePoints[5].x,circlePoints[5].y, 0.0f);
		railMarkers[33] = new Vector4Float(circlePoints[6].x,circlePoints[6].y, 0.0f);
		railMarkers[34] = new Vector4Float(circlePoints[7].x,circlePoints[7].y, 0.0f);
		railMarkers[35] = new Vector4Float(circlePoints[8].x,circlePoints[8].y, 0.0f);

		railMarkers[36] = new Vector4Float(-railMarkers[9].x,railMarkers[9].y, 0.0f);
		unshiftByPocket(circlePoints, 1);

		shiftByPocket(circlePoints, 2);
		railMarkers[37] = new Vector4Float(-railMarkers[8].x,railMarkers[8].y, 0.0f);

		railMarkers[38] = new Vector4Float(circlePoints[5].x,circlePoints[5].y, 0.0f);
		railMarkers[39] = new Vector4Float(circlePoints[6].x,circlePoints[6].y, 0.0f);
		railMarkers[40] = new Vector4Float(circlePoints[7].x,circlePoints[7].y, 0.0f);

		railMarkers[41] = new Vector4Float(circlePoints[0].x,circlePoints[0].y, 0.0f);
		// Marker 42 is the same point as marker 0, which closes the loop.
		railMarkers[42] = new Vector4Float(circlePoints[1].x,circlePoints[1].y, 0.0f);
		unshiftByPocket(circlePoints, 2);


		// circlePoints is back at the origin here, so Ball receives the circle centered on zero
		// along with the outline and pocket offsets.
		SceneRenderer.buildRingMesh(8);
		Ball.setTable(railMarkers, circlePoints, pocketOffsets);
		System.gc();
	}

	/**
	 * Advances one unit of time in sub-steps that end exactly on collision events. Each pass
	 * rebuilds collision data for the remaining time; if the solver finds an event, the step is
	 * cut to reach it. All balls then advance by the same step, and the events are committed only
	 * after that, so balls are at the contact positions when committed. quick asks the solver for
	 * 1 pass instead of 5.
	 */
	public static final void runSimulation(Ball[] set, boolean quick) {
		float remaining = 1.0F;

		for (int n = BallSet.activeCount - 1; n >= 0; n--) {
			set[n].updatePocket(n);
		}

		while (remaining > 0.0F) {
			float step = remaining;
			CollisionSolver.beginFrame(remaining, quick ? 1 : 5);

			for (int n = BallSet.activeCount - 1; n >= 0; n--) {
				set[n].collisions.setup(n, set[n], remaining);
			}

			for (int n = BallSet.activeCount - 1; n >= 0; n--) {
				set[n].resolveCollisions(set, n, remaining);
			}

			boolean hit;
			if (hit = CollisionSolver.resolveEvents(set, simTime, remaining)) {
				// nextEventTime is absolute, like simTime, so subtracting gives the step length;
				// with an event at simTime 3.4 and simTime 3.0, the step is 0.4.
				step = CollisionSolver.nextEventTime() - simTime;
			}

			for (int n = BallSet.activeCount - 1; n >= 0; n--) {
				set[n].advance(step);
			}

			remaining -= step;
			simTime += step;

			if (hit) {
				CollisionSolver.commitEvents(set);
			}
		}
	}

	/**
	 * Scales milliseconds into simulation time as time * powerScale / 100; 50 ms at scale 1 gives
	 * 0.5 units, and in fast mode (forced scale 8) gives 4 units. The result is the OR of the ball
	 * advance returns.
	 */
	public static final int stepPhysics(int time) {
		if (PoolMatch.fastMode) {
			powerScale = 8.0F;
			powerRamping = false;
		}

		int result = 0;

		// simulation errors are swallowed; a zero result is reported below
		try {
			result = advancePhysics(powerScale * time / 100.0F);
		} catch (Throwable t) {
		}

		// Clearing pending bit 8192 here releases the wait that handleFinish adds with the same
		// bit.
		if (result == 0) {
			Platform.getPending().removePending(8192);
		}

		return result;
	}

	/**
	 * Moves every ball by the requested time in pieces that stop on whole ticks and at the
	 * solver's current event. Each time the clock crosses a tick, PoolMatch.shotTicks catches up
	 * by one. Moving balls without flag bit 4 then get their velocity clamped, and the next piece
	 * first decays cue ball spin and updates pocket state. For example, with simTime 2.7 and time
	 * 0.5, the steps are 0.3 to reach 3.0 and then 0.2, unless an event comes sooner.
	 */
	private static final int advancePhysics(float time) {
		int result = 0;
		int whole = (int) simTime;
		float fraction = simTime - whole;
		int count = BallSet.activeCount;
		float remaining = time;

		while (remaining > 0.0F) {
			if (PoolMatch.replaying) {
				// Runs at the start of the piece after a tick boundary, because replaying was set
				// at the end of the previous piece.
				balls[0].decaySpin();

				for (int n = count - 1; n >= 0; n--) {
					balls[n].updatePocket(n);
				}

				PoolMatch.replaying = false;
			}

			// never step past the next whole tick or the next solver boundary
			float step;
			if (fraction + remaining >= 1.0F) {
				step = 1.0F - fraction;
			} else {
				step = remaining;
			}

			if (CollisionSolver.currentEventTime() - simTime <= step) {
				step = CollisionSolver.currentEventTime() - simTime;
			}

			for (int n = count - 1; n >= 0; n--) {
				result |= balls[n].advance(step);
			}

			// Replays the solver's recorded events for this piece after the balls have moved, so
			// contacts apply at the positions the balls have reached.
			CollisionSolver.replayEvents(balls, simTime, step);
			fraction += step;
			simTime += step;
			remaining -= step;

			if ((int) simTime != PoolMatch.shotTicks) {
				PoolMatch.replaying = true;
				PoolMatch.shotTicks++;
			}

			if (PoolMatch.replaying) {
				for (int n = count - 1; n >= 0; n--) {
					if ((balls[n].flags & 4) == 0 && balls[n].isMoving()) {
						balls[n].clampVelocity();
					}
				}

				// fraction tracks the position inside the current tick; dropping 1 after a
				// crossing keeps it in [0, 1).
				fraction -= 1.0F;
			}
		}

		return result;
	}

	/**
	 * Translates x and y of every point in place by the pocket's offset; z is untouched, and an
	 * index outside 0..5 leaves the points alone. unshiftByPocket undoes it exactly.
	 */
	public static synchronized void shiftByPocket(Vector4Float[] points, int pocket) {
		if (pocket < 6 && pocket >= 0) {
			for (int n = 0; n < points.length; n++) {
				points[n].x += pocketOffsets[pocket].x;
				points[n].y += pocketOffsets[pocket].y;
			}

			return;
		}
	}

	public static synchronized void unshiftByPocket(Vector4Float[] points, int pocket) {
		if (pocket < 6 && pocket >= 0) {
			for (int n = 0; n < points.length; n++) {
				points[n].x -= pocketOffsets[pocket].x;
				points[n].y -= pocketOffsets[pocket].y;
			}

			return;
		}
	}

	/**
	 * A ball counts as in play only if its z is below 10.9375 (twice the ball radius) and a sphere
	 * of ball radius around it projects inside the half-screen extents. Visible balls with flag
	 * bit 1 have their rolling rotation applied here, so rotation is only pushed to the renderer
	 * for balls on screen.
	 */
	public final void cullBalls(Ball[] balls) {
		for (int i = 0; i < BallSet.activeCount; i++) {
			Ball ball = balls[i];

			if (!(ball.position.z >= 10.9375f) && CameraHelper.isOnScreen(ball.position, 5.46875F, imageWidth >> 1, imageHeight >> 1)) {
				if ((ball.flags & 1) != 0) {
					rollBall(ball);
				}

				ballInPlay[i] = true;
				ballDistances[i] = CameraHelper.distanceToCamera(ball.position);

				if ((ball.flags & 4) != 0) {
					pocketedMask |= 1 << i;
				}
			} else {
				ballInPlay[i] = false;
				pocketedMask &= ~(1 << i);
			}
		}
	}

	/**
	 * Turns the distance a ball has travelled into a rolling rotation: the angle in degrees is
	 * distance / radius * 57.2958, about the in-plane axis perpendicular to the motion. For
	 * example, a travel of (5.46875, 0) is one radian, 57.3 degrees, about axis (0, -1, 0). The
	 * travel is then zeroed so the same roll is not applied twice.
	 */
	public static void rollBall(Ball ball) {
		if (ball.travelX == 0.0f && ball.travelY == 0.0f) {
			return;
		}

		float vx = ball.travelX;
		float vy = ball.travelY;
		float speed = (float)Math.sqrt((vx * vx) + (vy * vy));
		float spin = speed / 5.46875f;
		spin *= 57.295776f;
		tmpVel.set(vy, -vx, 0.0f);
		tmpVel.normalize();
		SceneRenderer.rotatePieceTransform(spin, tmpVel, ball.kind);
		ball.travelY = 0.0f;
		ball.travelX = 0.0f;
	}

	public static final Vector4Float getUpDir() {
		return upDir;
	}

	public static final Vector4Float getForwardDir() {
		return forwardDir;
	}

	/**
	 * Clamps to plus or minus 80, the same range that onKeyRouted keeps CameraDirector.lastY in,
	 * so the two can be compared directly in updateTargets.
	 */
	public static final float getClampedCueY() {
		float clamped = 0.0f;

		if ((clamped = cueBall.position.y) > 80.0f) {
			clamped = 80.0f;
		} else if (clamped < -80.0f) {
			clamped = -80.0f;
		}

		return clamped;
	}

	/**
	 * Mode 1 tries to place the full cue-shot animation behind the cue ball and otherwise falls
	 * back to a short 0..2500 pulse. Modes 2 to 4 play fixed clips at (115.625, 0, -5) and return
	 * false when animations are off. Any other mode returns true with the start at 0 and the rest
	 * unchanged.
	 */
	public static final boolean startAnim(int mode) {
		cueValid = false;
		animStart = 0;
		animMode = mode;

		if (mode == 1) {
			float heading = 0f;
			float cx = 0f;
			float cy = 0f;
			float adjX = 0f;
			float adjY = 0f;
			float adjZ = 0f;

			if (GameOptions.animationsOn && !PoolMatch.fastMode && !Platform.hasFlagBit27() && !cueGrabbed) {
				heading = aimAngle;
				cx = balls[0].position.x;
				cy = balls[0].position.y;

				float angle = aimAngle * 0.017453292F;
				float sin = (float)Math.sin(angle);
				float cos = (float)Math.cos(angle);

				// The aim direction is (sin, cos) of aimAngle, so the negated vector points back
				// along the cue, from the ball toward the player.
				adjX = -sin;
				adjY = -cos;
				adjZ = 0;

				Vector4Float offset = new Vector4Float(adjX, adjY, adjZ);
				offset.normalize();
				offset.scale(239.84375F);
				// cueBoxA is 239.84375 units behind the cue ball, and B and C are 57.8125 to
				// either side of it. For aimAngle 0, A is the ball position plus (0, -239.84375)
				// and B is A plus (57.8125, 0). The full animation is used only if all three
				// points lie outside the plus or minus 159.375 by 283.59375 rectangle, clear of
				// the table.
				cueBoxA.x = cx + offset.x;
				cueBoxA.y = cy + offset.y;
				cueBoxA.z = 0f;
				cueBoxB.x = -offset.y;
				cueBoxB.y = offset.x;
				cueBoxB.z = 0f;
				cueBoxB.normalize();
				cueBoxB.scale(57.8125F);
				cueBoxB.add(cueBoxA);
				cueBoxC.x = offset.y;
				cueBoxC.y = -offset.x;
				cueBoxC.z = 0f;
				cueBoxC.normalize();
				cueBoxC.scale(57.8125F);
				cueBoxC.add(cueBoxA);

				if (!(isOutOfBounds(cueBoxA, 159.375F, 283.59375F) &&
						isOutOfBounds(cueBoxB, 159.375F, 283.59375F) && isOutOfBounds(
						cueBoxC, 159.375F, 283.59375F))) {
					cueValid = false;
				} else {
					cueValid = true;
				}

				// Converts the aim angle, measured from +y, into the model's z rotation.
				heading = 270f - heading;
			}

			if (cueValid) {
				cuePosition.x = cx;
				cuePosition.y = cy;
				cuePosition.z = -5f;
				cueRotation.x = 90f * -1f;
				cueRotation.z = heading;
				SceneRenderer.setPlayerTransform(cueRotation, cuePosition, true);
				animStart = 753;
				animMax = 10262;
				animEnd = 14823;
				animPos = animStart;
			} else {
				animStart = 0;
				animEnd = 2500;
				animMax = animEnd;
				animPos = animStart;
			}
		} else if (mode == 2) {
			if (!GameOptions.animationsOn) {
				return false;
			}

			animStart = 15303;
			animEnd = 21844;
			animPos = animStart;
			cuePosition.x = 115.625F;
			cuePosition.y = 0f;
			cuePosition.z = -5f;
			cueRotation.x = 90f * -1f;
			cueRotation.z = 0f;
			SceneRenderer.setPlayerTransform(cueRotation, cuePosition, false);
		} else if (mode == 3) {
			if (!GameOptions.animationsOn) {
				return false;
			}

			animStart = 21844;
			animEnd = 29766;
			animPos = animStart;
			cuePosition.x = 115.625F;
			cuePosition.y = 0f;
			cuePosition.z = -5f;
			cueRotation.x = 90f * -1f;
			cueRotation.z = 0f;
			SceneRenderer.setPlayerTransform(cueRotation, cuePosition, false);
		} else if (mode == 4) {
			if (!GameOptions.animationsOn) {
				return false;
			}

			animStart = 29826;
			animEnd = 36607;
			animPos = animStart;
			cuePosition.x = 115.625F;
			cuePosition.y = 0f;
			cuePosition.z = -5f;
			cueRotation.x = 90f * -1f;
			cueRotation.z = 0f;
			SceneRenderer.setPlayerTransform(cueRotation, cuePosition, false);
		}

		return true;
	}

	public static final void pauseAnim() {
		animStopped = false;
	}

	/**
	 * Converts frames into milliseconds, since updateAnim moves 3 frames per millisecond; the mode
	 * 1 range gives (10262 - 753) / 3 = 3169 ms.
	 */
	public static final int getAnimLength() {
		return (int) ((animMax - animStart) / 3.0F);
	}

	/**
	 * Clearing menuReady happens only when no full cue animation was playing.
	 */
	public static final void resetAnim() {
		animPos = animEnd;
		animStopped = true;

		if (!cueValid) {
			PoolMatch.menuReady = false;
		}

		cueAnimScale = 1.0f;
		animMode = -1;
	}

	/**
	 * When the cue has no valid placement, mode 1 plays a pulse: cueAnimScale = 0.5 * sin(pi/2 +
	 * 8.378628 * animPos / animEnd) + 0.5, with the swing boosted 2.5 times from frame 2343 on. At
	 * animPos 0 this gives 1.0, and at 1250 of 2500 it gives 0.25. A valid cue animation is
	 * dropped once cueBoxA is off screen and either the cue position is off screen too or playback
	 * has stopped.
	 */
	public final void updateAnim(int time) {
		if (!animStopped) {
			animPos += (int) (time * 3.0F);
		}

		switch (animMode) {
		case 1:
			if (!cueValid) {
				if (animPos > animEnd) {
					animPos = animEnd;
				}

				cueAnimScale = (float) Math.sin(1.5707964F + 8.378628F
						* animPos / animEnd)
						* 0.5F;

				if (animPos >= 2343) {
					cueAnimScale *= 2.5F;
				}

				cueAnimScale += 0.5F;
			}

			if (animPos >= animEnd) {
				resetAnim();
			}

			break;
		default:
			break;
		}

		if (cueValid && animPos > animStart) {
			boolean p1Visible = CameraHelper.isOnScreen (cueBoxA, 79.947914F, imageWidth >> 1, imageHeight >> 1);
			boolean p2Visible = CameraHelper.isOnScreen (cuePosition, 0f, imageWidth >> 1, imageHeight >> 1);

			if (!p1Visible && (!p2Visible || animStopped)) {
				cueValid = false;
			}
		}

		if (cueValid && !animStopped) {
			SceneRenderer.animateModels(animPos);
		}
	}

	/**
	 * Modes 1 and 2 start a slow-down from the current timer toward a floor of 0.1 or 0.4, and
	 * mode 3 fixes the scale at 8. Any other mode stops ramping so tickPower brings the scale back
	 * up to 1.
	 */
	public static final void setPowerMode(int mode) {
		if (mode == 1) {
			powerTimer = 500;
			powerRamping = true;
			minPower = 0.1f;
		} else if (mode == 2) {
			powerTimer = 500;
			powerRamping = true;
			minPower = 0.4f;
		} else if (mode == 3) {
			powerScale = 8.0f;
			minPower = 8.0f;
			powerRamping = false;
		} else {
			powerTimer = 0;
			powerRamping = false;
		}
	}

	public static final void resetPower() {
		powerRamping = false;
		powerScale = 1.0f;
	}

	/**
	 * While ramping, the scale follows powerTimer / 500: 500 minus 100 ms gives 0.8, until it
	 * reaches minPower. When not ramping, the timer counts back up, so 250 ms from 0 gives 0.5,
	 * capped at 1. At the floor the timer just cycles 0..1000. A scale above 1 (mode 3) matches no
	 * branch and stays until resetPower.
	 */
	public static final void tickPower(int time) {
		elapsedTime += time;

		if (powerRamping && powerScale > minPower) {
			powerTimer -= time;
			powerScale = powerTimer / 500.0F;

			if (powerScale <= minPower) {
				powerScale = minPower;
				powerTimer = 0;
			}
		} else if (!powerRamping && powerScale < 1.0f) {
			powerTimer += time;
			powerScale = powerTimer / 500.0F;
			if (powerScale > 1.0f) {
				powerScale = 1.0f;
			}
		} else if (powerRamping && powerScale == minPower) {
			powerTimer += time;
			if (powerTimer >= 1000) {
				powerTimer = 0;
			}
		}
	}

	/**
	 * Spreads the shot point around the target ball: power = (1 - stat1/100 + powerCharge/750) /
	 * 2, never below 0.175. For example, stat 80 and charge 750 give (0.2 + 1) / 2 = 0.6. The
	 * offset goes in a random direction with length up to ball radius * power * a random fraction,
	 * and is then clamped to the table half-extents.
	 */
	public static final void jitterAim() {
		cueTip.copy(targetBalls[0].position);
		power = 1.0f;
		int avatarId = BallSet.getAvatarId(Platform.getSide());
		power = 1.0f - (Avatars.getStat(avatarId, 1) / 100f);
		power += PoolMatch.powerCharge / 750f;
		power /= 2.0f;

		if (power < 0.175f) {
			power = 0.175f;
		}

		Random rnd = new Random();
		int step = rnd.nextInt();
		// nextInt can be negative, so the remainder lies in -4095..4095 and the angle covers
		// -2pi..2pi; either sign still gives a full circle.
		step %= 4096;
		float angle = step / 2048f * 3.1415927f;
		float reach = rnd.nextFloat();
		cueTip.x += (float) Math.sin(angle) * 5.46875F * power * reach;
		cueTip.y += (float) Math.cos(angle) * 5.46875F * power * reach;

		if (cueTip.x < -115.625F) {
			cueTip.x = -115.625F;
		} else if (cueTip.x > 115.625F) {
			cueTip.x = 115.625F;
		}

		if (cueTip.y < -239.84375F) {
			cueTip.y = -239.84375F;
		} else if (cueTip.y > 239.84375F) {
			cueTip.y = 239.84375F;
		}

		SceneRenderer.buildHighlightMesh();
	}

	/**
	 * Tests against a rectangle centered on the origin; points exactly on an edge count as inside.
	 */
	public static final boolean isOutOfBounds(Vector4Float p, float maxX, float maxY) {
		if (p.x > maxX) return true;
		if (p.x < -maxX) return true;
		if (p.y > maxY) return true;
		if (p.y < -maxY) return true;
		return false;
	}

	/**
	 * Picks the pocket whose direction from the object best matches the shot direction. A pocket
	 * qualifies only if the cosine beats 1 - 60/d squared, where d is the pocket distance, and d /
	 * shotLength squared is under 15. At d = 60 the limit is 0.983, about 10.5 degrees, so far
	 * pockets need tight alignment. A shot length of 2 reaches only pockets under 60 away. Returns
	 * -1 when none qualifies; the best starts at 0, so pockets behind the shot never win.
	 */
	public static final int findPocketFor(Vector4Float object,
			Vector4Float shotDirection) {
		Vector4Float direction = Vector4Float.acquire();
		Vector4Float objectPos = Vector4Float.acquire();
		direction.copy(shotDirection);
		objectPos.copy(object);
		float shotLength = (float) Math.sqrt((direction.x * direction.x)
				+ (direction.y * direction.y));
		direction.normalize();
		Vector4Float toPocket = Vector4Float.acquire();
		float dot = 0.0F;
		float best = 0.0F;
		int bestPocket = -1;

		for (int t = 0; t < 6; t++) {
			toPocket.copy(objectPos);
			pocketCenters[t].subtract(toPocket, toPocket);
			float pocketDistance = (float) Math.sqrt((toPocket.x * toPocket.x) + (toPocket.y * toPocket.y));
			float limit = 1.0f - (60f / (pocketDistance * pocketDistance));
			float curved = pocketDistance / (shotLength * shotLength);
			toPocket.normalize();
			dot = toPocket.dot(direction);

			if (dot > best && dot > limit && curved < 15f) {
				best = dot;
				bestPocket = t;
			}
		}

		Vector4Float.release(direction);
		Vector4Float.release(objectPos);
		Vector4Float.release(toPocket);
		return bestPocket;
	}

	/**
	 * Passing -1 picks the nearest eligible ball: balls 1..10 when ballMask bit 29 is set,
	 * otherwise 11..16, skipping balls with flag bits 2, 4 or 8 or without their ballMask bit.
	 * Halving both positions halves every distance but keeps the ranking. aimAngle is then set to
	 * atan2(dx, dy) in degrees, so 0 points along +y and 90 along +x.
	 */
	public static final int selectTarget(int target) {
		int high = 0;
		Vector4Float delta = new Vector4Float();
		float minDist = Float.MAX_VALUE;
		float dist = 0.0F;
		int last = 16;
		int first = 0;
		Vector4Float cueHalf = new Vector4Float();
		Vector4Float targetHalf = new Vector4Float();

		if (target == -1) {
			target = 0;

			if ((PoolMatch.ballMask & 0x20000000) != 0) {
				first = 1;
				last = 10;
			} else {
				first = 11;
			}

			for (high = first; high <= last; high++) {
				if ((balls[high].flags & 14) != 0
						|| (PoolMatch.ballMask & 1 << high) == 0) {
					continue;
				}

				cueHalf.copy(balls[0].position);
				cueHalf.x /= 2.0F;
				cueHalf.y /= 2.0F;
				targetHalf.copy(balls[high].position);
				targetHalf.x /= 2.0F;
				targetHalf.y /= 2.0F;
				cueHalf.subtract(targetHalf, delta);
				dist = (float) Math.sqrt((delta.x * delta.x) + (delta.y * delta.y));

				if (dist < minDist) {
					minDist = dist;
					target = high;
				}
			}
		}

		// No candidate, or an explicit 0, leaves aimAngle unchanged.
		if (target == 0) {
			return 0;
		}

		cueHalf.copy(balls[0].position);
		cueHalf.x /= 2.0F;
		cueHalf.y /= 2.0F;
		targetHalf.copy(balls[target].position);
		targetHalf.x /= 2.0F;
		targetHalf.y /= 2.0F;
		targetHalf.subtract(cueHalf, delta);
		delta.normalize();
		aimAngle = (float) (MathUtil.atan2(delta.x, delta.y) * 57.295780181884766);
		return high;
	}

	/**
	 * Predicts the cue ball's first contact along the current aim. The cue ball is launched from
	 * the live cue ball position with speed 10 over 100 time units, a reach of 1000. If it hits a
	 * ball, that ball becomes selectedBall and the cue's deflected direction is normalized. The
	 * result feeds the cut angle, ball-on rules and camera choice, and shotDone marks the
	 * prediction ready.
	 */
	public static final void updateTargets() {
		if (BallSet.activeCount <= 1) {
			PoolMatch.aiming = false;
			PoolMatch.shotDone = false;
		} else {
			float ax = (float) Math.sin(aimAngle * 0.017453292F);
			float ay = (float) Math.cos(aimAngle * 0.017453292F);
			PoolMatch.copyLiveToShadow();
			float duration = 100.0F;
			simBalls[0] = cueBall;
			simBalls[0].radius = 5.46875F;
			simBalls[0].setVelocity(ax, ay, 0);
			simBalls[0].moveBy(balls[0].position);
			simBalls[0].velocity.scale(10f);
			CollisionSolver.beginFrame(duration, 1);

			for (int t = BallSet.activeCount - 1; t >= 0; t--) {
				simBalls[t].reset();
				simBalls[t].collisions.setup(t, simBalls[t], duration);
			}

			cueBall.resolveCollisions(simBalls, BallSet.activeCount, duration);
			CollisionSolver.resolveEvents(simBalls, 0.0f, duration);
			int contactKind = cueBall.collisions.firstContactKind();
			cueBall.advance(CollisionSolver.nextEventTime());

			if (contactKind == 1) {
				PoolMatch.selectedBall = cueBall.collisions.firstContactId();
				cueBall.collisions.bounceOff(targetBalls[PoolMatch.selectedBall].position,
						targetBalls[PoolMatch.selectedBall].velocity);
				cueBall.velocity.normalize();
			} else {
				PoolMatch.selectedBall = -1;
			}

			cueBall.collisions.recordFlags(simBalls);
			boolean resolving = CameraDirector.getCurrentType() == 14
					&& ((contactKind == 1 && PoolMatch.selectedBall != cueBall.collisions.
							firstContactId()) || (contactKind == 0 && PoolMatch.selectedBall != -1));

			if (PoolMatch.selectedBall != -1) {
				targetBalls[PoolMatch.selectedBall].collisions.position.normalize();
				// Cut angle as a cosine in 1/256 steps: 256 means the cue travels straight along
				// the target's contact normal.
				Avatars.cutAngle = (int) ((cueBall.velocity.dot(targetBalls[PoolMatch.selectedBall].collisions.position)) * 256.0f);

				if ((PoolMatch.ballMask & 0x40000000) != 0) {
					if ((PoolMatch.ballMask & 0x40000000) != 0
							&& PoolMatch.selectedBall > 10) {
						PoolMatch.lastBallTarget = -1;
						PoolMatch.setBallOnValue(PoolMatch.selectedBall - 9);
						// 0x50000000 is bits 28 and 30; adding the selected ball's bit leaves it
						// as the only allowed target. The fallback 0x5001F800 allows balls 11 to
						// 16 with the same two high bits.
						PoolMatch.ballMask = 0x50000000;
						PoolMatch.ballMask |= 1 << PoolMatch.selectedBall;
					} else {
						PoolMatch.ballMask = 0x5001F800;
					}
				}
			}

			cueBall.flags = 0;

			// Camera type 5 follows the cue ball's clamped y, so it is re-aimed when the two
			// differ.
			if (CameraDirector.getCurrentType() == 5 && CameraDirector.lastY != getClampedCueY()) {
				CameraDirector.transitionTo(5, 500);
			} else if (resolving) {
				CameraDirector.transitionTo(14, 500);
			}

			PoolMatch.shotDone = true;
		}
	}

	public void handleAction() {
		Control dlg = findFirstSelectable();
		if (PoolMatch.introPending) {
			CameraDirector.setMode(6);
			dlg.hide();
		}
	}

	/**
	 * The handlers below use MenuItemState pending flag 1 as a run-once guard: the first call does
	 * the work and sets it, and later calls skip.
	 */
	public static void handleTouchOne(MenuItemState state) {
		if (!state.hasPendingFlag(1)) {
			CameraDirector.setMode(2);
			state.markPending(1);
			state.addPending(256);
		}
	}

	public static void handleTouchTwo(MenuItemState state) {
		if (!state.hasPendingFlag(1)) {
			state.markPending(1);
			state.addPending(8192);
			CameraDirector.setMode(2);
		}
	}

	public static void handleTouchThree(MenuItemState state) {
		if (!state.hasPendingFlag(1)) {
			state.markPending(1);
			CameraDirector.setMode(0);
		}
	}

	public static void handleRelease(MenuItemState state) {
		if (!state.hasPendingFlag(1)) {
			PoolMatch.setBallOnValue(-1);
			CameraDirector.setMode(0);
			int avatarId = BallSet.getAvatarId(Platform.getSide());

			// Rack type 0 uses texture 0 and rack type 1 uses 1 plus the side; any other rack uses
			// texture 1.
			if (BallSet.rackType == 0) {
				SceneRenderer.changePlayerTexture(avatarId, 0);
			} else if (BallSet.rackType == 1) {
				SceneRenderer.changePlayerTexture(avatarId, 1 + Platform.getSide());
			} else {
				SceneRenderer.changePlayerTexture(avatarId, 1);
			}

			state.markPending(1);
			state.addPending(256);
		}
	}

	/**
	 * Starts the mode 1 cue animation and adds pending bit 8192, which stepPhysics removes once
	 * the balls stop. When the full animation is placed it also adds 512. Once 512 is not pending,
	 * a second run-once guard on flag 2 clears animStopped so updateAnim starts moving animPos.
	 */
	public static void handleFinish(MenuItemState state) {
		if (!state.hasPendingFlag(1)) {
			state.markPending(1);
			startAnim(1);
			resetPower();
			cueGrabbed = false;

			if (cueValid) {
				state.addPending(512);
				PoolMatch.menuReady = false;
			}

			CameraDirector.setMode(1);
			SceneRenderer.animateModels(PoolGame.animPos);
			state.addPending(8192);
		}

		if (!state.hasPending(512)) {
			if (!state.hasPendingFlag(2)) {
				state.markPending(2);
				pauseAnim();
			}
		}
	}

	public static void clearPower() {
		resetPower();
	}

	public boolean isSliding() {
		return false;
	}

	/**
	 * Marks every resource group not yet loaded as pending and returns the work count: 1 per group
	 * and 17 for sounds, so a fresh screen reports 6 + 17 = 23. Grid bit 128 is not queued here.
	 */
	public int measureSelf() {
		int counter = 0;

		if ((doneMask & 1) == 0) {
			pendingMask |= 1;
			counter++;
		}

		if ((doneMask & 2) == 0) {
			pendingMask |= 2;
			counter++;
		}

		if ((doneMask & 4) == 0) {
			pendingMask |= 4;
			counter++;
		}

		if ((doneMask & 8) == 0) {
			pendingMask |= 8;
			counter++;
		}

		if ((doneMask & 16) == 0) {
			pendingMask |= 16;
			counter++;
		}

		if ((doneMask & 64) == 0) {
			pendingMask |= 64;
			counter++;
		}

		if ((doneMask & 256) == 0) {
			pendingMask |= 256;
			counter += 17;
		}

		return counter;
	}

	public void onDeactivate() {
	}

	public int onKeyRouted(int key, int repeats, boolean pressed) {
		int state = PoolMatch.state;

		// In state 0, keys 17 and 19 give a signed adjustment of the repeat count. It changes
		// pitch in camera types 0 and 1 only while no control is actionable, and moves lastY by
		// twice the adjustment in type 5, clamped like getClampedCueY.
		switch (PoolMatch.state) {
		case 0:
			int adj = 0;

			if (key == 17) {
				adj = -repeats;
			} else if (key == 19) {
				adj = repeats;
			}

			if ((findFirstActionable() == null)
					&& (CameraDirector.getCurrentType() == 0 || CameraDirector
							.getCurrentType() == 1)) {
				PoolMatch.cameraPitch += adj;

				if (PoolMatch.cameraPitch > 2800) {
					PoolMatch.cameraPitch = 2800;
				}

				if (PoolMatch.cameraPitch < 2400) {
					PoolMatch.cameraPitch = 2400;
				}
			} else if (CameraDirector.getCurrentType() == 5) {
				CameraDirector.lastY += (float) (adj << 1);

				if (CameraDirector.lastY > 80.0F) {
					CameraDirector.lastY = 80.0F;
				} else if (CameraDirector.lastY < -80.0F) {
					CameraDirector.lastY = -80.0F;
				}
			}

			break;
		default:
			break;
		}

		// Releasing key 3 in states 0, 1, 3 or 7 steps the camera transition, the same action as
		// tapping the camera icon.
		if (key == 3 && !pressed && (state == 0 || state == 1
				|| state == 3 || state == 7)) {
			CameraDirector.advanceTransition();
		}

		return 0;
	}

	public int transformResult(int result) {
		return result;
	}

	public void onHiding() {
	}

	public void onRelease() {}

	public void onIdle() {}

	// loads one resource group per call; returns true once everything is loaded
	public boolean isReady() {
		// Groups are handled in the fixed order 1, 16, 2, 4, 8, 64, 128, 256. The sound group can
		// return false several times until SoundManager reports ready. The camera, projection and
		// light reset runs only after no group is pending. A thrown error is printed and the
		// method still returns true.
		try {
			if ((pendingMask & 1) != 0) {
				SceneRenderer.initScene(imageWidth, imageHeight);
				PoolMatch.buildRailPoints();

				try {
					// A failed load leaves cameraIcon as it was, which paintContent and
					// onPointerPressed then use.
					cameraIcon = Image.createImage("/camera.png");
				} catch (Throwable t) {
				}

				pendingMask &= ~1;
				doneMask |= 1;
				return false;
			} else if ((pendingMask & 16) != 0) {
				SceneRenderer.initBallMeshes();
				pendingMask &= ~16;
				doneMask |= 16;
				return false;
			} else if ((pendingMask & 2) != 0) {
				SceneRenderer.loadArenas();
				pendingMask &= ~2;
				doneMask |= 2;
				return false;
			} else if ((pendingMask & 4) != 0) {
				SceneRenderer.loadTable();
				pendingMask &= ~4;
				doneMask |= 4;
				return false;
			} else if ((pendingMask & 8) != 0) {
				SceneRenderer.loadModels();
				pendingMask &= ~8;
				doneMask |= 8;
				return false;
			} else if ((pendingMask & 64) != 0) {
				SceneRenderer.initMarker();
				pendingMask &= ~64;
				doneMask |= 64;
				return false;
			} else if ((pendingMask & 128) != 0) {
				SceneRenderer.initGrid();
				pendingMask &= ~128;
				doneMask |= 128;
				return false;
			} else if ((pendingMask & 256) != 0) {
				SoundManager.initSounds();

				if (!SoundManager.isReady()) {
					return false;
				}

				pendingMask &= ~256;
				doneMask |= 256;
			}

			CameraDirector.reset();
			CameraHelper.resetProjection(imageWidth, imageHeight);
			SceneRenderer.setLightIntensity(1.0F);
			pendingMask = 0;
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return true;
	}

	public void onDispose() {
	}

	public void onShowing() {
		// State flag 8192 makes paintContent return early for as long as it stays set.
		setStateFlag(8192, true);
		scheduleLayout();
	}

	public void onFocus(boolean focus) {
	}

	public void onAdvance(int time) {
		// 1000 ms adds 90 degrees; on passing 90 the angle wraps down by 180 and the direction
		// flips.
		swayAngle += ((time / 1000.0F) * 180.0F) * 0.5F;

		if (swayAngle > 90.0F) {
			swayDirection = !swayDirection;
			swayAngle -= 180.0F;
		}

		if (spinDelta != 0) {
			Game.keyHold[3] = 0;
			cueSpin -= (float) spinDelta;
		}

		if (wheelDelta != 0) {
			Game.keyHold[3] = 0;
			PoolMatch.cameraPitch += wheelDelta;

			if (PoolMatch.cameraPitch > 2800) {
				PoolMatch.cameraPitch = 2800;
			}

			if (PoolMatch.cameraPitch < 2400) {
				PoolMatch.cameraPitch = 2400;
			}
		}

		if (PoolMatch.state == 0) {
			CameraDirector.rotateCamera(cueSpin, 500, time);
		}

		// cueSpin is cleared every frame, so spin from keys or drags acts for one frame only.
		cueSpin = 0.0f;
		idleTimer += time;
		// The number of guide dashes scales with avatar stat 0 out of 100 using integer division,
		// so stat 75 gives 7; the index advances every 250 ms and wraps past that count to 0.
		guideDashCount = 10 * Avatars.getStat(
				BallSet.getAvatarId(Platform.getSide()), 0) / 100;

		if (idleTimer > 250) {
			idleTimer = 0;
			guideDashIndex++;

			if (guideDashIndex > guideDashCount) {
				guideDashIndex = 0;
			}
		}

		cullBalls(balls);
		tickPower(time);
		// Animation and camera get the time scaled by powerScale, so 40 ms at scale 0.5 advances
		// them by 20.
		updateAnim((int) (time * powerScale));
		CameraDirector.updateCamera((int) (time * powerScale));
	}

	/**
	 * A drag is ignored while a control other than type 8 is actionable. What it does depends on
	 * match state and on what the press that started it hit: pulling the grabbed cue sets power, a
	 * miss in camera types 4 and 5 turns the aim, a miss in type 0 turns the camera, and states 6
	 * and 8 move the touched ball. lastPointerY is stored for the next drag delta.
	 */
	public boolean onPointerDragged(int x, int y) {
		float[] vec = null;
		Control dlg = findFirstActionable();

		if (dlg != null && dlg.controlType != 8) {
			return false;
		}

		switch (PoolMatch.state) {
			case 0:
				if (cueGrabbed) {
					aimPoint = CameraHelper.screenToRay(x, y,
							imageWidth, imageHeight);
					Vector4Float toCam = new Vector4Float(aimPoint.x,
							aimPoint.y, aimPoint.z);
					toCam.scale(1000.0F);

					// intersect the view ray with the cue plane
					Vector4Float cuePlane = new Vector4Float(0, 0, -1);
					Vector4Float diff = new Vector4Float(0, 0, -10.9375f);
					Vector4Float p = new Vector4Float();
					p.copy(CameraHelper.getCameraPosition());
					diff.sub(p);

					// Ray-plane intersection: t = n.(P0 - C) / n.d, and the hit point is C + t*d.
					// The earlier times-1000 scaling cancels in this ratio.
					toCam.scale(cuePlane.dot(diff) / cuePlane.dot(toCam));
					p.add(toCam);

					Vector4Float planePos = Vector4Float.acquire();
					p.subtract(PoolGame.balls[0].position, planePos);

					// Rotating by 90 + aimAngle about z puts the touch in cue-shaft coordinates:
					// vec[0] is the distance back along the shaft (less 3) and vec[1] the sideways
					// offset.
					Transform shaftXF = new Transform();
					shaftXF.postRotate(90.0F + PoolGame.aimAngle, 0.0F, 0.0F, 1.0F);
					vec = new float[] { planePos.x, planePos.y, 0f, 1f };
					shaftXF.transform(vec);
					vec[0] -= 3;
					Vector4Float.release(planePos);

					if (vec[1] > -10.0F && vec[1] < 10.0F && vec[0] > 0) {
						// The pull-back maps linearly onto power, with 40 units giving the 1500
						// maximum; a 20-unit pull gives 750.
						PoolMatch.powerCharge = (int) (vec[0] * 1500f / 40f);
						PoolMatch.needsRecalc = true;

						if (PoolMatch.powerCharge > 1500) {
							PoolMatch.powerCharge = 1500;
						}
					} else {
						cueGrabbed = false;

						if (!PoolMatch.powerBar.hasFlags(1)) {
							PoolMatch.powerBar.hide();
						}
					}
				} else if (!cueTouched && cueMissed) {
					if (CameraDirector.getCurrentType() == 4 || CameraDirector.getCurrentType() == 5) {
						aimPoint = CameraHelper.screenToRay(x, y,
								imageWidth, imageHeight);
						Vector4Float toCam = new Vector4Float(aimPoint.x,
								aimPoint.y, aimPoint.z);
						toCam.scale(1000.0F);

						// This plane is at ball-center height, unlike the cue plane used above.
						Vector4Float tablePlane = new Vector4Float(0, 0, -1);
						Vector4Float diff = new Vector4Float(0, 0, -5.46875F);
						Vector4Float p = new Vector4Float();
						p.copy(CameraHelper.getCameraPosition());
						diff.sub(p);

						toCam.scale(tablePlane.dot(diff) / tablePlane.dot(toCam));
						p.add(toCam);

						Vector4Float toPoint = Vector4Float.acquire();
						p.subtract(PoolGame.balls[0].position, toPoint);
						PoolGame.aimAngle = (float) (MathUtil.atan2(toPoint.x, toPoint.y) * 360.0D / 6.283185307179586D);
						Vector4Float.release(toPoint);
					} else if (CameraDirector.getCurrentType() == 0) {
						float newAngle = (float) MathUtil.atan2((double) ((imageWidth >> 1) - x), (double) (imageHeight - y));
						// Squaring the angle change loses its sign, so adj puts it back; larger
						// swipes turn the camera faster than in proportion.
						int adj = newAngle - lastAimAngle >= 0.0F ? 1 : -1;
						cueSpin += (newAngle - lastAimAngle)
								* (newAngle - lastAimAngle) * 57.29578f
								* aimSensitivity;
						cueSpin *= (float) adj;
						CameraDirector.rotateCamera(cueSpin, 0, 0);

						cueSpin = 0.0f;

						lastAimAngle = newAngle;
						PoolMatch.needsRecalc = true;
						// Half the vertical drag changes pitch, kept within 2400..2800 as
						// elsewhere.
						PoolMatch.cameraPitch += ((lastPointerY - y) >> 1);
						if (PoolMatch.cameraPitch > 2800) {
							PoolMatch.cameraPitch = 2800;
						}

						if (PoolMatch.cameraPitch < 2400) {
							PoolMatch.cameraPitch = 2400;
						}
					}
				}

				break;
			case 6:
			case 8: {
				// Only the cue ball can be dragged, unless the next screen is 13, where any
				// touched ball can.
				if (targetIndex != 0 && (Game.nextScreenId != 13 || targetIndex == -1)) {
					break;
				}

				aimPoint = CameraHelper.screenToRay(x, y,
					imageWidth, imageHeight);
				Vector4Float toCam = new Vector4Float(aimPoint.x,
					aimPoint.y, aimPoint.z);
				toCam.scale(1000.0F);
				Vector4Float plane = new Vector4Float(0, 0, -1);
				Vector4Float diff = new Vector4Float(0, 0, -5.46875F);
				Vector4Float hit = new Vector4Float();
				hit.copy(CameraHelper.getCameraPosition());
				diff.sub(hit);

				toCam.scale(plane.dot(diff) / plane.dot(toCam));
				hit.add(toCam);
				PoolGame.balls[targetIndex].moveBy(hit);
				if (PoolMatch.state == 6) {
					// In ball-in-hand state 6 the moved cue ball is constrained to the D.
					BallSet.placeInD(PoolGame.balls[0]);
				}
				break;
			}
			default:
				break;
		}

		lastPointerY = y;
		return true;
	}

	/**
	 * A press in states 0, 6 or 8 first checks the camera icon, then whether the touch lands on
	 * the cue shaft. Finally it probes along the view ray for the ball under the finger and stores
	 * it in targetIndex, where -1 means none and 0 the cue ball.
	 */
	public boolean onPointerPressed(int x, int y) {
		float[] vec = null;
		Control dlg = findFirstActionable();

		if (dlg != null) {
			return false;
		}

		switch (PoolMatch.state) {
		case 0:
		case 6:
		case 8: {
			if (findFirstSelectable() != null) {
				return true;
			}

			aimPoint = CameraHelper.screenToRay(x, y, imageWidth,
					imageHeight);
			Vector4Float toCam = new Vector4Float(aimPoint.x, aimPoint.y,
					aimPoint.z);
			toCam.scale(1000.0F);

			Vector4Float tablePlane = new Vector4Float(0, 0, -1);
			Vector4Float diff = new Vector4Float(0, 0, -10.9375f);
			Vector4Float p = new Vector4Float();
			p.copy(CameraHelper.getCameraPosition());
			diff.sub(p);
			toCam.scale(tablePlane.dot(diff) / tablePlane.dot(toCam));
			p.add(toCam);
			Vector4Float planePos = null;

			if (PoolMatch.state == 0) {
				// This hit box matches where paintContent draws the icon, anchored bottom-left at
				// the screen center.
				if (y > imageHeight - cameraIcon.getHeight()
						&& x > (imageWidth >> 1) && x < (imageWidth >> 1)
								+ cameraIcon.getWidth()) {
					CameraDirector.advanceTransition();
					return true;
				}

				planePos = Vector4Float.acquire();
				p.subtract(PoolGame.balls[0].position, planePos);
				Transform shaftXF = new Transform();
				shaftXF.postRotate(90.0F + PoolGame.aimAngle, 0.0F, 0.0F, 1.0F);
				vec = new float[] { planePos.x, planePos.y, 0f, 1f };
				shaftXF.transform(vec);
				Vector4Float.release(planePos);
				vec[0] -= 3;
				float cueSenseX = 4.5f;

				if (CameraDirector.getCurrentType() == 4) {
					cueSenseX *= 2.0f;
				}

				// The grab zone is plus or minus 4.5 sideways, doubled in camera type 4, and only
				// beyond the current pull-back point powerCharge * 40 / 1500. That is the inverse
				// of the drag mapping, so at charge 750 the touch must be more than 20 units back.
				if (vec[1] > -cueSenseX
						&& vec[1] < cueSenseX && vec[0] > (PoolMatch.powerCharge * 40f) / 1500f) {
					cueGrabbed = true;
					cueTouched = true;

					if (PoolMatch.powerBar.hasFlags(1)) {
						if (findFirstSelectable() == null) {
							PoolMatch.powerBar.setStateFlag(262176, false);
							PoolMatch.powerBar.show(true);
						}

						PoolMatch.powerCharge = (int) (vec[0] * 1500f / 40f);
						PoolMatch.needsRecalc = true;

						if (PoolMatch.powerCharge > 1500) {
							PoolMatch.powerCharge = 1500;
						}
					}
				} else {
					cueMissed = true;

					if (CameraDirector.getCurrentType() == 0) {
						lastAimAngle = (float) MathUtil.atan2((double) ((imageWidth >> 1) - x), (double) (imageHeight - y));
					}
				}
			}

			// cast a probe ball along the view ray to find the touched ball
			simBalls[0] = PoolGame.balls[0];
			simCueBall.reset();
			// Probe id 17 is outside the 0..16 ball indices, so it cannot be mistaken for a real
			// ball.
			simCueBall.collisions.setup(17, simCueBall, 100.0F);
			simCueBall.setVelocity(aimPoint.x, aimPoint.y, aimPoint.z);
			simCueBall.moveBy(CameraHelper.getCameraPosition());
			simCueBall.velocity.scale(10f);

			CollisionSolver.beginFrame(100.0F, 1);

			for (int t = BallSet.activeCount - 1; t >= 0; t--) {
				simBalls[t].reset();
				simBalls[t].collisions.setup(t, simBalls[t], 100.0F);
			}

			simCueBall.findBallCollision(simBalls, BallSet.activeCount, true, 100.0F);
			CollisionSolver.resolveEvents(simBalls, 0.0f, 100.0f);

			int contactKind = simCueBall.collisions.firstContactKind();

			if (contactKind == 1) {
				targetIndex = simCueBall.collisions.firstContactId();

				if (targetIndex == 0) {
					cueTouched = true;
				}
			} else {
				targetIndex = -1;
			}
			break;
		}
		default:
			break;
		}

		return true;
	}

	/**
	 * Releasing the grabbed cue while the power bar has flag bit 2 posts event 53 and returns.
	 * Otherwise the ball under the finger is probed again, and the release only counts if it
	 * matches the ball touched on press. The cue ball switches to camera 14, and another ball is
	 * selected and aimed at. In state 6 a free cue ball position ends ball-in-hand.
	 */
	public boolean onPointerReleased(int x, int y) {
		spinDelta = 0;
		wheelDelta = 0;
		cueTouched = false;
		cueMissed = false;
		Control dlg = findFirstActionable();

		if (dlg != null && dlg.controlType != 8) {
			return false;
		}

		switch (PoolMatch.state) {
		case 0:
			if (cueGrabbed && PoolMatch.powerBar.hasFlags(2)) {
				PoolMatch.powerBar.setStateFlag(262176, true);
				PoolMatch.powerBar.hide();
				WSC20093D.canvas.postEvent(53);
				return true;
			}

			if (!PoolMatch.powerBar.hasFlags(1)) {
				if (cueGrabbed) {
					cueGrabbed = false;
					PoolMatch.powerBar.hide();
				}
			}

			if (targetIndex != -1) {
				aimPoint = CameraHelper.screenToRay(x, y,
						imageWidth, imageHeight);
				simBalls[0] = PoolGame.balls[0];
				simCueBall.reset();
				simCueBall.collisions.setup(17, simCueBall, 100.0F);
				simCueBall.setVelocity(aimPoint.x, aimPoint.y, aimPoint.z);
				simCueBall.moveBy(CameraHelper.getCameraPosition());
				simCueBall.velocity.scale(10.0F);

				CollisionSolver.beginFrame(100.0F, 1);

				for (int t = BallSet.activeCount - 1; t >= 0; t--) {
					simBalls[t].reset();
					simBalls[t].collisions.setup(t, simBalls[t], 100.0F);
				}

				simCueBall.findBallCollision(simBalls, BallSet.activeCount, true, 100.0F);
				CollisionSolver.resolveEvents(simBalls, 0.0f, 100.0f);

				int contactKind = simCueBall.collisions.firstContactKind();
				int originalTarget = -1;

				if (contactKind == 1) {
					originalTarget = simCueBall.collisions.firstContactId();
				}

				// A mismatch means the finger moved off the pressed ball, so the press is
				// cancelled by resetting targetIndex.
				if (targetIndex == originalTarget) {
					if (targetIndex == 0) {
						CameraDirector.transitionTo(14, 500);
					} else {
						if (targetIndex != PoolMatch.selectedBall) {
							selectTarget(simCueBall.collisions.firstContactId());
						}

						if (CameraDirector.getCurrentType() == 0 || CameraDirector.getCurrentType() == 14) {
							CameraDirector.transitionTo(GameOptions.cameraView, 500);
							CameraDirector.resetSpin();
						}
					}

					break;
				} else {
					targetIndex = -1;
				}
			}

			break;
		case 6:
			if (PoolMatch.isPositionFree(PoolGame.balls[0]) && targetIndex == 0) {
				((PoolMatch) this).setState(0);
				setSecondaryIndex(4);
			}
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * The aim direction is passed as (sin, cos) of aimAngle, matching the +y zero used by
	 * selectTarget. Camera mode 5 hides the overview, cue animation and prediction overlays.
	 */
	public void paintContent(Graphics graphics, int dx, int dy,boolean isSelected) {
		if (!redrawPending || hasFlags(1024) || hasFlags(8192)) {
			return;
		}

		float cx = (float) Math.sin(aimAngle * 0.017453292F);
		float cy = (float) Math.cos(aimAngle * 0.017453292F);
		boolean overview = PoolMatch.menuReady;
		boolean rotation = cueValid;
		boolean power = PoolMatch.shotDone;

		if (CameraDirector.getMode() == 5) {
			power = false;
			rotation = false;
			overview = false;
		}

		SceneRenderer.render(graphics, cx, cy, overview, rotation, power);

		if (PoolMatch.state == 6) {
			if (Control.images[3] == null) {
				requestImages(24, true);
			}

			SceneRenderer.drawCueBallIcon(graphics);
		}

		if (PoolMatch.state == 0) {
			graphics.drawImage(cameraIcon, imageWidth >> 1, imageHeight,
					Graphics.LEFT | Graphics.BOTTOM);
		}
	}

	/**
	 * Vector4Float.releaseAll returns every pooled vector, so no acquired vector may be held
	 * across this call.
	 */
	public void releaseResources() {
		CameraHelper.resetProjection(imageWidth, imageHeight);
		CameraDirector.init();
		PoolGame.resetAnim();
		SceneRenderer.setLightIntensity(1.0F);
		Vector4Float.releaseAll();
	}
}
