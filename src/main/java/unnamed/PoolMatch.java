/*
 * Runs a two-player cue-sports match screen. It holds the live balls, the shadow targetBalls used
 * for simulation and the savedStates snapshot. It also turns the messages Platform queues into
 * aiming, shot, frame and match steps. Each tick onAdvance calls dispatchMessage, and each handler
 * walks its message through three phases: not highlighted, highlighted, then hidden. Pending bits
 * act as one-shot latches, and a handler waits for dialogs or pages to clear the 8192 acknowledge
 * bit. A shot is simulated on targetBalls, played back and copied into the live balls, then scored
 * by updateFoulChecks and processTurnResult. isReady must run before anything else, because it
 * builds the power bar, score bar and aim panel that setState and addGameObject use, and then
 * calls releaseResources to create the balls.
 */
package unnamed;

import com.iplay.wsc20093d.WSC20093D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PoolMatch extends PoolGame {
	/**
	 * Stores the screen rectangle. The same key mask value is set again by setState(0) and
	 * onActivate.
	 */
	public PoolMatch(final int xPosition, final int yPosition, final int width, final int height) {
		this.controlType = 10;
		this.offsetX = xPosition;
		this.offsetY = yPosition;
		this.imageWidth = width;
		this.imageHeight = height;
		keyMask = 1611661311;
		acceptsRepeat = true;
	}

	/**
	 * Allocates the ball sets: 17 live balls and 17 shadow balls. The 18-slot simBalls holds
	 * cueBall in slot 0, the same objects as targetBalls in slots 1..16, and the half-radius
	 * simCueBall in slot 17.
	 */
	public final void releaseResources() {
		Platform.init();
		balls = new Ball[17];
		targetBalls = new Ball[17];
		simBalls = new Ball[18];

		// Counts down from 16. Every ball starts with all three 0xe flag bits set, so each one
		// counts as out of play until a layout places it.
		for(int ballIndex = 16; ballIndex >= 0; --ballIndex) {
			balls[ballIndex] = new Ball(0, ballIndex);
			balls[ballIndex].flags |= 0xe;
			balls[ballIndex].setPosition(0.0F, 0.0F, 10.9375F);
			targetBalls[ballIndex] = new Ball(0, ballIndex);
			targetBalls[ballIndex].flags |= 0xe;
			// simBalls slot 0 is left empty here because cueBall is assigned to it after the loop.
			if(ballIndex > 0) {
				simBalls[ballIndex] = targetBalls[ballIndex];
			}
		}

		for(int n = shotPoints.length - 1; n >= 0; --n) {
			shotPoints[n] = new Vector4Float();
		}

		cueBall = new Ball(0, 0);
		cueBall.radius = 5.46875F;
		simCueBall = new Ball(0, 17);
		simCueBall.radius = 2.734375F;
		simBalls[0] = cueBall;
		simBalls[17] = simCueBall;

		// Runs only after every ball object exists, since it covers both the live and the shadow
		// arrays.
		for(int h = 16; h >= 0; --h) {
			balls[h].collisions.ensureCapacity();
			targetBalls[h].collisions.ensureCapacity();
		}

		cueBall.collisions.ensureCapacity();
		cueBall.pocketed = true;
		simCueBall.collisions.ensureCapacity();
		simCueBall.pocketed = true;
		// savedStates, the ball layout and the table geometry are all built before the superclass
		// runs its own setup.
		buildRailPoints();
		BallSet.initBallPositions();
		BallSet.setupLayout(balls, 5);
		PoolGame.initDimensions();
		PoolGame.initPockets();
		PoolGame.initCushions();
		super.releaseResources();
		System.gc();
	}

	/**
	 * Allocates only the 17 snapshot balls that saveBallStates fills and restoreBallStates reads.
	 * Calling it again throws away any snapshot already taken.
	 */
	public static void buildRailPoints() {
		savedStates = new Ball[17];

		for(int i = 16; i >= 0; --i) {
			savedStates[i] = new Ball(0, i);
		}

	}

	/**
	 * -1 means no target is remembered. updateFoulChecks uses it when valuing a foul, and
	 * startNextShot uses it to narrow the colour mask before resetting it to -1.
	 */
	public static int lastBallTarget = -1;
	/**
	 * Written by setBallOnValue. In state 0, key 0 selects ball ballOnValue + 9 while a single
	 * colour is on.
	 */
	public static int ballOnValue = -1;
	/**
	 * The shown code sets it to 0 or 2. When it is not 2, updateTurnState sends a human side to
	 * placement state 6, and key 12 can also switch to that state.
	 */
	public static int turnPhase = 0;
	/**
	 * Indexed by award id 0..20. markAwardPending fills it and showPendingAwards empties it at the
	 * end of each turn.
	 */
	private static boolean[] pendingAwards = new boolean[21];
	public static boolean aiming = false;
	public static boolean settling = false;
	public static boolean landingPreviewDone = false;
	public static boolean needsRecalc = true;
	public static boolean awaitingReset = false;
	/**
	 * Shot strength passed to getPower. It is 750 at frame start and 1000 on each aiming turn.
	 * Values above 1000 also set the avatar shot power in state 5.
	 */
	public static int powerCharge;
	private static int marginLeft = 20;
	private static int marginTop = 10;
	public static int totalMargin = marginLeft + marginTop;
	public static boolean placementValid;
	public static int cameraPitch;
	public static int selectedBall = 0;
	public static boolean menuReady = false;
	public static boolean inputEnabled = false;
	public static boolean shotDone = false;
	public static boolean introPending = true;
	public static boolean skipAnimation = false;
	public static boolean fastMode = false;
	/**
	 * Copy of ballMask taken at the start of updateFoulChecks. processTurnResult reads it after
	 * computeBallMask has already replaced ballMask.
	 */
	public static int currentFlags;
	/**
	 * Bits 1..16 mark the balls that may be hit. 0x20000000 comes with the red bits and 0x40000000
	 * with all six colour bits. 0x10000000 comes with a single colour bit or with the all-colours
	 * mask.
	 */
	public static int ballMask;
	/**
	 * Current screen state, changed only through setState. It starts at 11, and showDialog uses
	 * the taller box only in state 11.
	 */
	public static int state = 11;
	public static int previousState = 11;
	/**
	 * Cursor used by key 0 to cycle targets. Entering state 9 moves it to the first colour ball
	 * still in play.
	 */
	public static int nextBallIndex = 1;
	public static int shotTicks = 0;
	public static boolean replaying = false;
	public static Ball[] savedStates;
	/**
	 * Nothing in this class changes it, so while skipAnimation is true, playback does not step the
	 * physics.
	 */
	private static boolean pauseLocked = false;
	/**
	 * Indexed by backdrop kind. loadBackdrop never loads kinds 3, 4 and 5 as images, and
	 * paintContent draws them instead.
	 */
	private static final String[] backdropPaths = new String[] {"/publishsplash.png", "/bladelogo.png", "/splash.png", "/mnuback.png", "GAME BACKGROUND", "NO BACKGROUND"};
	/**
	 * Stays -1 until the first call to loadBackdrop.
	 */
	private static int currentBackdrop = -1;
	public static PowerBar powerBar;
	public static ScoreBar scoreBar;
	public static CueSprite aimPanel;

	/**
	 * Fills targetBalls from the first activeCount live balls (position, velocity and flags)
	 * before a shot is simulated. Both copies are reset, and the shadow radius is forced back to
	 * 5.46875.
	 */
	public static void copyLiveToShadow() {
		for(int ballIndex = BallSet.activeCount - 1; ballIndex >= 0; --ballIndex) {
			targetBalls[ballIndex].position.copyFrom(balls[ballIndex].position);
			targetBalls[ballIndex].addVelocity(balls[ballIndex].velocity);
			targetBalls[ballIndex].flags = balls[ballIndex].flags;
			targetBalls[ballIndex].reset();
			balls[ballIndex].reset();
			targetBalls[ballIndex].radius = 5.46875F;
		}

	}

	/**
	 * Clears the pocket index of each active live ball. beginShot calls it after the shot has been
	 * simulated.
	 */
	private static void resetBallTargets() {
		for(int ballIndex = BallSet.activeCount - 1; ballIndex >= 0; --ballIndex) {
			balls[ballIndex].pocket = -1;
		}

	}

	/**
	 * Called before every preview or real shot simulation, so the sim clock and the collision
	 * records start from zero.
	 */
	private static void resetPhysicsState() {
		PoolGame.simTime = 0.0F;
		Platform.reset();
		CollisionSolver.resetAll();
	}

	/**
	 * Snapshot taken on entering state 5, the moment the shot is struck. restoreBallStates later
	 * rewinds the table to this point.
	 */
	private static void saveBallStates() {
		for(int ballIndex = 0; ballIndex < BallSet.activeCount; ++ballIndex) {
			savedStates[ballIndex].position.copyFrom(balls[ballIndex].position);
			savedStates[ballIndex].addVelocity(balls[ballIndex].velocity);
			savedStates[ballIndex].flags = balls[ballIndex].flags;
			savedStates[ballIndex].sideSpin = balls[ballIndex].sideSpin;
			savedStates[ballIndex].topSpin = balls[ballIndex].topSpin;
			savedStates[ballIndex].perpendicularSpin = balls[ballIndex].perpendicularSpin;
		}

	}

	/**
	 * Rewinds the live balls to the state 5 snapshot, including spin. It also clears pocket
	 * indices and the shadow collision records, then sets replaying with a zero tick count so the
	 * shot can be shown again.
	 */
	public static final void restoreBallStates() {
		for(int ballIndex = 0; ballIndex < BallSet.activeCount; ++ballIndex) {
			balls[ballIndex].position.copyFrom(savedStates[ballIndex].position);
			balls[ballIndex].addVelocity(savedStates[ballIndex].velocity);
			balls[ballIndex].flags = savedStates[ballIndex].flags;
			balls[ballIndex].sideSpin = savedStates[ballIndex].sideSpin;
			balls[ballIndex].topSpin = savedStates[ballIndex].topSpin;
			balls[ballIndex].perpendicularSpin = savedStates[ballIndex].perpendicularSpin;
			balls[ballIndex].pocket = -1;
		}

		CollisionSolver.clearRange(targetBalls, BallSet.activeCount);
		PoolGame.simTime = 0.0F;
		replaying = true;
		shotTicks = 0;
	}

	/**
	 * Returns false as soon as another ball overlaps the given one. Balls with all three 0xe bits
	 * set are skipped, and so is the index equal to ball.kind.
	 */
	public static final boolean isPositionFree(final Ball ball) {
		for(int i = BallSet.activeCount - 1; i >= 0; --i) {
			if((balls[i].flags & 0xe) != 14 && i != ball.kind && balls[i].checkOverlap(ball) != 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Runs once per frame from handleFrameMessage. rackType 2 starts at turnPhase 2, so no
	 * placement state follows. Power starts at 750, the state goes back to 11, and ShotAimer
	 * receives the new layout with 6 pockets.
	 */
	private final void setupFrame() {
		scoreBar.clearTop();
		aiming = false;
		if(BallSet.rackType == 2) {
			turnPhase = 2;
		} else {
			turnPhase = 0;
		}

		powerCharge = 750;
		PoolGame.aimAngle = 0.0F;
		BallSet.startFrame();
		setState(11);
		BallSet.setupLayout(balls, 2);
		ShotAimer.setup(BallSet.activeCount, 6, PoolGame.pocketCenters, PoolGame.pocketNormals, balls, 5.46875F);
	}

	/**
	 * Called once at match start from handleMatchMessage, before the best-of count is chosen.
	 */
	private static void setupMatch() {
		scoreBar.clearBottom();
		BallSet.startMatch();
		BallSet.setupLayout(balls, 2);
	}

	/**
	 * Finishes setting up a turn. Career games first save a resumable snapshot. A human side with
	 * turnPhase other than 2 then goes to placement state 6, and every other case goes to aiming
	 * state 0.
	 */
	private final void updateTurnState() {
		powerCharge = 1000;
		if(BallSet.rackType == 0) {
			PlayerStats.captureState(balls, Platform.getSide(), BallSet.getAllScores(), BallSet.getAllFramesWon(), turnPhase, Platform.getControl(), ballMask, BallSet.gameMode);
		}

		setSecondaryIndex(-1);
		if(turnPhase != 2 && BallSet.getControlType(Platform.getSide()) == 0) {
			setState(6);
			return;
		}

		setState(0);
	}

	/**
	 * Credits the frame to Platform.getSelected(). A match winner is declared once the trailing
	 * player cannot catch up even by winning every remaining frame. Example: pocketRadius 5 and a
	 * score of 3-1 give framesLeft 1; 1 + 1 < 3, so winner is 0.
	 */
	public static final void settleFrameResult() {
		BallSet.getPlayer(Platform.getSelected()).addFrame();
		int framesLeft = BallSet.pocketRadius - (BallSet.getPlayer(0).framesWon + BallSet.getPlayer(1).framesWon);
		int winner = -1;
		if(BallSet.getPlayer(0).framesWon + framesLeft < BallSet.getPlayer(1).framesWon) {
			winner = 1;
		}

		if(BallSet.getPlayer(1).framesWon + framesLeft < BallSet.getPlayer(0).framesWon) {
			winner = 0;
		}

		if(winner != -1) {
			Platform.setFlag1Value(winner);
		}

		// In career mode, a match decided for player 1 clears the saved career state. Otherwise
		// the next frame is laid out and saved with side cueSpeed ^ 1 so it can be resumed.
		if(BallSet.rackType == 0) {
			if(winner == 1) {
				PlayerStats.resetState();
			} else {
				MenuItemState nextShot = Platform.newValue(BallSet.cueSpeed ^ 1);
				if(BallSet.rackType != 2) {
					Platform.getControl().addFlags(262144);
				}

				BallSet.setupLayout(balls, 2);
				PlayerStats.captureState(balls, BallSet.cueSpeed ^ 1, BallSet.getAllScores(), BallSet.getAllFramesWon(), turnPhase, nextShot, ballMask, BallSet.gameMode);
			}
		}

		// Writes both avatars and the frame counts, cast to bytes, into slot 0 of the current
		// tournament round.
		if(BallSet.rackType == 0) {
			Tournament.setSlot(Tournament.getRound(), 0, new Slot((byte)BallSet.getAvatarId(0), (byte)BallSet.getAvatarId(1), (byte)BallSet.getPlayer(0).framesWon, (byte)BallSet.getPlayer(1).framesWon));
		}
	}

	private static final void endMatch() {
		advanceCareer();
	}

	private static final void advanceCareer() {
		if(BallSet.rackType != 0) {
			// the mode ends once the winner's dialog is answered (handleMatchMessage), not before
			return;
		}

		// Career only: clears the resume cursor, then moves the tournament to its next round.
		PlayerStats.clearCursor();
		Tournament.advanceRound();
	}

	/**
	 * Rebuilds a career match from the tournament slot and PlayerStats: the players, best-of
	 * count, frame and point scores, turn messages, turnPhase, ballMask and every ball position.
	 */
	public static final void resumeSavedGame() {
		BallSet.setupLayout(balls, 2);
		Slot slot = Tournament.getSlot(Tournament.getRound(), 0);
		BallSet.pocketRadius = Tournament.BEST_OF[Tournament.getRound()];
		BallSet.getPlayer(0).setFramesWon(slot.results[0]);
		BallSet.getPlayer(1).setFramesWon(slot.results[1]);
		BallSet.setAvatarId(0, slot.players[0]);
		BallSet.setAvatarId(1, slot.players[1]);
		Platform.getShot().markHighlighted();
		Platform.getShot().setParent(Platform.buildShot(slot.players[0], slot.players[1], Tournament.BEST_OF[Tournament.getRound()]));
		// The 0x8000000 and 0x40000 bits of the saved input flags decide how much of the turn
		// message chain is rebuilt. Only the fuller path also copies the saved control flags.
		if((PlayerStats.inputFlags & 0x8000000) == 0) {
			if((PlayerStats.inputFlags & 0x40000) != 0) {
				Platform.getTurn().markHighlighted();
				Platform.getTurn().setParent(Platform.newRawFlag(PlayerStats.savedSide));
			} else {
				Platform.getTurn().markHighlighted();
				Platform.getTurn().setParent(Platform.newRawFlag(PlayerStats.savedSide));
				Platform.flag2Child().markHighlighted();
				Platform.flag2Child().setParent(Platform.newValue(PlayerStats.savedSide));
				Platform.getControl().flags = PlayerStats.inputFlags;
			}
		}

		turnPhase = PlayerStats.savedTurnPhase;
		ballMask = PlayerStats.savedBallMask;
		ShotAimer.setup(BallSet.activeCount, 6, PoolGame.pocketCenters, PoolGame.pocketNormals, balls, 5.46875F);

		for(int ballIndex = 0; ballIndex < 17; ++ballIndex) {
			int x;
			int y;
			int z;
			// Balls flagged in savedBallOnTable are parked at (0, 0, 1400) with all 0xe bits set.
			// The others return to their saved x and y at z -700, the same height placeCueBall
			// uses.
			if(PlayerStats.savedBallOnTable[ballIndex]) {
				x = 0;
				y = 0;
				z = 1400;
				balls[ballIndex].flags |= 0xe;
			} else {
				x = PlayerStats.savedBallX[ballIndex];
				y = PlayerStats.savedBallY[ballIndex];
				z = -700;
			}

			balls[ballIndex].setPositionFixed(x, y, z);
		}

		BallSet.getPlayer(0).setScore(PlayerStats.savedScores[0]);
		BallSet.getPlayer(1).setScore(PlayerStats.savedScores[1]);
		BallSet.getPlayer(0).setFramesWon(PlayerStats.savedFramesWon[0]);
		BallSet.getPlayer(1).setFramesWon(PlayerStats.savedFramesWon[1]);
		// dispatchMessage returns early while this 32768 bit is pending on the shot message.
		Platform.getShot().addPending(32768);
	}

	/**
	 * Resets the table to a lone cue ball at ballCoords[6], [7], with activeCount 1, no motion or
	 * spin, and flags 0. Balls 1..16 in both arrays are raised to z 10.9375 and flagged out of
	 * play. turnPhase 2 stops updateTurnState from entering placement.
	 */
	private static final void placeCueBall() {
		BallSet.activeCount = 1;
		balls[0].setVelocity(0.0F, 0.0F, 0.0F);
		balls[0].setSpin(0.0F, 0.0F);
		balls[0].radius = 5.46875F;
		balls[0].setColour(0);
		balls[0].flags = 0;
		balls[0].setPositionFixed(new Vector4Int(BallSet.ballCoords[6], BallSet.ballCoords[7], -700));

		for(int i = 1; i < 17; ++i) {
			balls[i].position.z = 10.9375F;
			balls[i].flags |= 0xe;
			targetBalls[i].position.z = 10.9375F;
			targetBalls[i].flags |= 0xe;
		}

		turnPhase = 2;
		ShotAimer.setup(BallSet.activeCount, 6, PoolGame.pocketCenters, PoolGame.pocketNormals, balls, 5.46875F);
		PoolGame.aimAngle = 0.0F;
	}

	/**
	 * Used in place of the normal foul check when a pending packet exists. Control flag 0x40 is
	 * set unless findAtForward finds a first marker whose second value is 3 and no further marker.
	 * The shadow cue ball's distance from y -30700, scaled by 128, is then stored for the current
	 * side. Example: y -30000 gives distance 700 and value 89600.
	 */
	private static final void adjustAimAngle() {
		MenuItemState control = Platform.getControl();
		int firstMarker;
		if((firstMarker = Platform.findAtForward(0, 0, 512)) == -1) {
			control.flags |= 0x40;
		} else if(Platform.secondOf(firstMarker) != 3) {
			control.flags |= 0x40;
		}

		if(Platform.findAtForward(firstMarker + 1, 0, 512) != -1) {
			control.flags |= 0x40;
		}

		int distance;
		if((distance = targetBalls[0].getPositionFixed().y + 30700) < 0) {
			distance = -distance;
		}

		if(distance < 3837.0F && (control.flags & 0x40) == 0) {
			markAwardPending(-1);
		}

		Platform.setValueAt(Platform.getSide(), (int)(distance * 128.0F));
	}

	/**
	 * Scores the finished shot into control value 1 and the control flags. A shot is clean only
	 * when no test fires: wrong or missing first contact, findPot, a potted ball not on, or a
	 * multi-pot while a single colour is on. A clean pot earns the potted value, a clean miss ends
	 * the visit with 0, and a foul stores at least 4.
	 */
	private static final void updateFoulChecks() {
		MenuItemState control = Platform.getControl();
		currentFlags = ballMask;
		int foulValue = 0;
		boolean contact = Platform.firstHitWrongBall() || Platform.noBallHit();
		boolean ballFound = Platform.findPot(0, 0) != -1;
		boolean stuck = Platform.pottedBallNotOn();
		int firstHit = Platform.firstHitBall();
		int pottedMask = Platform.getPottedMask();
		if(pottedMask != 0) {
			// Colour ball n is worth n - 9, so ball 11 is worth 2 and ball 16 is worth 7. When
			// several colours are potted the highest index wins, unless the first ball hit has a
			// higher index, in which case firstHit - 9 is used.
			for(int bit = 11; bit < 17; ++bit) {
				if((pottedMask & 1 << bit) != 0) {
					if(firstHit > bit) {
						foulValue = firstHit - 9;
					} else if(bit > 10) {
						foulValue = bit - 9;
					}
				}
			}
		} else {
			// With nothing potted the value is firstHit - 9, which is -10 when no ball was hit.
			foulValue = firstHit - 9;
		}

		// While a single colour is on, potting any ball besides the first one hit counts as
		// potting a ball not on.
		if((currentFlags & 0x10000000) != 0 && pottedMask != 0 && (pottedMask & 1 << firstHit) != pottedMask) {
			stuck = true;
		}

		if(!ballFound && !stuck && !contact) {
			if(pottedMask != 0) {
				// With reds on, each potted red adds 1. On side 0, more than 1 queues award 14;
				// two reds give 2, for example.
				if((currentFlags & 0x7fe) != 0) {
					for(int bit = 10; bit > 0; --bit) {
						if((pottedMask & 1 << bit) != 0) {
							++foulValue;
						}
					}

					if(Platform.getSide() == 0 && foulValue > 1) {
						markAwardPending(14);
					}
				}
			} else {
				// No pot and no foul: the visit ends and flag 524288 is set, with value 0.
				BallSet.endVisit();
				control.addFlags(524288);
				foulValue = 0;
			}
		} else {
			// Every foul sets 64 and 524288. Contact fouls add 32768, and a pot of a ball not on
			// adds 131072 or 1024 depending on findPot.
			control.addFlags(64);
			control.addFlags(524288);
			if(contact) {
				control.addFlags(32768);
			}

			if(stuck) {
				if(ballFound) {
					control.addFlags(131072);
				} else {
					control.addFlags(1024);
				}
			}

			// The penalty is the largest of the values involved, each taken as index - 9: the ball
			// on, the first ball hit, any potted balls and lastBallTarget. It is then raised to at
			// least 4. Example: reds on and ball 15 hit first gives 6, while hitting nothing gives
			// -10, which the floor raises to 4.
			if(stuck || contact) {
				if(firstHit == -1) {
					// When no ball was hit, the value comes from the colour bits in the mask, or
					// from lastBallTarget or firstHit when all colours are on.
					if((currentFlags & 0x40000000) == 0) {
						for(int bit = 16; bit > 10; --bit) {
							if((currentFlags & 1 << bit) != 0) {
								foulValue = bit - 9;
							}
						}
					} else if((currentFlags & 0x10000000) == 0) {
						if(lastBallTarget > firstHit) {
							foulValue = lastBallTarget - 9;
						} else {
							foulValue = firstHit - 9;
						}
					}
				} else {
					int value = 0;

					for(int bit = 0; bit < 17; ++bit) {
						if((pottedMask & 1 << bit) != 0) {
							if(firstHit > bit) {
								if(lastBallTarget > firstHit) {
									value = lastBallTarget - 9;
								} else {
									value = firstHit - 9;
								}
							} else if(lastBallTarget > bit) {
								value = lastBallTarget - 9;
							} else if(bit > 10) {
								value = bit - 9;
							}
						}

						if(value > foulValue) {
							foulValue = value;
						}

						if((currentFlags & 1 << bit) != 0 && (currentFlags & 0x40000000) == 0) {
							value = bit - 9;
						}

						if(value > foulValue) {
							foulValue = value;
						}
					}
				}

				if(foulValue < 4) {
					foulValue = 4;
				}
			}
		}

		control.setValue(1, foulValue);
	}

	/**
	 * Runs once playback ends. It counts the shot and respots colours where needed, then
	 * recomputes ballMask from the balls left. The shot value goes to the side the mode dictates,
	 * and hints, dialogs and queued awards are raised.
	 */
	private final void processTurnResult(final MenuItemState msg) {
		turnPhase = 2;
		BallSet.getCurrentPlayer().shotCount++;
		int pottedMask = Platform.getPottedMask();

		for(int ballIndex = 16; ballIndex >= 0; --ballIndex) {
			// A potted colour (index above 10) goes back on the table when the mask had all
			// colours on (0x40000000) or when isShotReady is true.
			if((pottedMask & 1 << ballIndex) != 0 && ballIndex > 10 && ((currentFlags & 0x40000000) != 0 || Platform.isShotReady())) {
				BallSet.respotIfNeeded(balls[ballIndex]);
			}
		}

		int remainingMask = 0;

		// Sets bit n for each ball 1..activeCount-1 that has no 0xe bit set.
		for(int ballIndex = BallSet.activeCount - 1; ballIndex > 0; --ballIndex) {
			if((balls[ballIndex].flags & 0xe) == 0) {
				remainingMask |= 1 << ballIndex;
			}
		}

		computeBallMask(remainingMask);
		int side = Platform.getSide();
		int concedingPlayer = -1;
		// rackType 2 has one scorer, player 0. The frame ends when isShotReady is true or no ball
		// remains. A run with no ball left ends with flag 2097152 if the score reaches the
		// pocketData target; every other ending gets 1048576.
		if(BallSet.rackType == 2) {
			if(!Platform.isShotReady()) {
				BallSet.getPlayer(0).applyScore(msg.getValue(1), true);
			}

			if(Platform.isShotReady() || remainingMask == 0) {
				if(!Platform.isShotReady()) {
					if(remainingMask == 0) {
						if(BallSet.getPlayer(0).getScoreTotal() >= BallSet.pocketData[BallSet.frameFlags][0]) {
							Platform.getShot().addFlags(2097152);
						} else {
							Platform.getShot().addFlags(1048576);
						}
					}
				} else {
					Platform.getShot().addFlags(1048576);
				}

				Platform.getShot().markHidden();
			}

			if(Platform.isBreakPending()) {
				msg.removeFlags(524288);
			}
		} else if(Platform.isShotReady()) {
			if(Platform.isCueLocked()) {
				turnPhase = 0;
			}

			BallSet.getPlayer(side ^ 1).applyScore(msg.getValue(1), false);
			int resultFlags = 64;
			if(Platform.hasReplay()) {
				resultFlags = 0x40 | 0x40000;
			}

			msg.setValue(2, resultFlags);
			showHint(6, Platform.getPending(), 8192, false);
		} else {
			if(msg.getValue(1) > 0) {
				BallSet.getPlayer(side).applyScore(msg.getValue(1), true);
				showHint(5, Platform.getPending(), 8192, false);
			}

			int notPotted = 0;

			// Counts balls 1..activeCount-1 resting at z -5.46875. When there are none, the scores
			// decide: a higher score sets flag 2 to that player, and a tie opens dialog 30
			// instead.
			for(int ballIndex = 1; ballIndex < BallSet.activeCount; ++ballIndex) {
				if(balls[ballIndex].position.z == -5.46875F) {
					++notPotted;
				}
			}

			if(notPotted == 0) {
				int leader = 0;
				if(BallSet.getAllScores()[1] > BallSet.getAllScores()[0]) {
					leader = 1;
				} else if(BallSet.getAllScores()[1] == BallSet.getAllScores()[0]) {
					leader = 2;
					showDialog(30, null, msg, 8192, -1);
				}

				if(leader != -1 && leader != 2) {
					Platform.setFlag2Value(leader);
				}
			}

			concedingPlayer = findConcedingPlayer();
		}

		// Applies only while no frame winner is selected. findConcedingPlayer returns 1 when
		// player 0's lead can no longer be caught. In that case a control type 1 side gets dialog
		// 28 and flag 2 is set to 0, while a return of 0 only shows hint 8.
		if(concedingPlayer != -1 && Platform.getSelected() == -1) {
			if(concedingPlayer == 1 && BallSet.getCurrentControlType() == 1) {
				showDialog(28, null, Platform.flag2Child(), 8192, -1);
				Platform.setFlag2Value(0);
			} else if(concedingPlayer == 0) {
				showHint(8, Platform.getPending(), 8192, false);
			}
		}

		if(Platform.hasReplay()) {
			msg.removeFlags(262144);
		}

		// Career games refresh the avatars after a human side's turn, unless a break is pending.
		if(BallSet.rackType == 0 && BallSet.getControlType(Platform.getSide()) == 0 && !Platform.isBreakPending()) {
			Avatars.refresh();
		}

		// Queued awards are flushed last, after this turn's hints and dialogs have been added.
		this.showPendingAwards();
	}

	/**
	 * In order: if a red was on and no break is pending, all six colours become on with 0x10000000
	 * | 0x40000000. Otherwise, if any red remains, reds are on with 0x7fe | 0x20000000. Otherwise
	 * the lowest remaining colour is on. Example: with balls 13..16 left, 2048 shifts twice to 1
	 * << 13, plus 0x10000000.
	 */
	private static final void computeBallMask(final int activeMask) {
		// bits 11..16 mark the six colour balls
		int colourBits = 129024;
		if(!Platform.isBreakPending() && (ballMask & 0x7fe) != 0) {
			ballMask = colourBits | 0x10000000 | 0x40000000;
			return;
		}

		if((activeMask & 0x7fe) != 0) {
			ballMask = 0x7fe | 0x20000000;
			return;
		}

		ballMask = 2048;
		int shifts = 0;

		// With an empty activeMask the loop stops after 32 shifts, by which point the bit has been
		// shifted out, leaving only 0x10000000.
		while((ballMask & activeMask) == 0 && shifts < 32) {
			++shifts;
			ballMask <<= 1;
		}

		ballMask |= 0x10000000;
	}

	/**
	 * -1 asks for the value to be derived from ballMask; any other level is stored as given. With
	 * a single colour on, ballValue counts up from 2 at ball 11, so ball 13 gives 4. With neither
	 * colour flag set the value is 1.
	 */
	public static final void setBallOnValue(int level) {
		if(level == -1) {
			if((ballMask & 0x40000000) != 0) {
				level -= 9;
				if(level <= 0) {
					level = 2;
				}
			} else if((ballMask & 0x10000000) != 0) {
				int ballValue = 2;

				for(int bit = 2048; (ballMask & bit) == 0 && ballValue < 32; bit <<= 1, ballValue++) {
				}

				level = ballValue;
			} else {
				level = 1;
			}
		}

		ballOnValue = level;
	}

	/**
	 * Returns 1 when player 0's lead exceeds the points left + 4 + penalty, 0 when player 1's lead
	 * exceeds the points left + 4, and -1 otherwise. The penalty doubles from 7 to 14 if any ball
	 * 1..10 rests at z -5.46875. Example: 27 left and penalty 7 make a lead of 39 enough, since 39
	 * > 38.
	 */
	private static final int findConcedingPlayer() {
		int remainingPoints = computeRemainingPoints();
		int lead = BallSet.getPlayer(0).score - BallSet.getPlayer(1).score;
		int penalty = 7;

		for(int ballIndex = 1; ballIndex <= 10; ++ballIndex) {
			if(balls[ballIndex].position.z == -5.46875F) {
				penalty = 14;
				break;
			}
		}

		if(lead > 0) {
			if(lead > remainingPoints + 4 + penalty) {
				return 1;
			}
		} else if(lead < 0 && -lead > remainingPoints + 4) {
			return 0;
		}

		return -1;
	}

	/**
	 * Counts 8 per red in play plus 27 while reds remain; otherwise it sums the remaining colours
	 * at index - 9 each. Example: 3 reds give 51, and all six colours alone give 27.
	 */
	private static final int computeRemainingPoints() {
		int redCount = 0;

		for(int ballIndex = 10; ballIndex > 0; --ballIndex) {
			if((balls[ballIndex].flags & 0xe) == 0) {
				++redCount;
			}
		}

		int points;
		if((points = redCount * 8) != 0) {
			points += 27;
		} else {
			for(int ballIndex = 11; ballIndex < 17; ++ballIndex) {
				if((balls[ballIndex].flags & 0xe) == 0) {
					points += ballIndex - 9;
				}
			}
		}

		return points;
	}

	private static void playClip(int clip, int unused) {
		if(!GameOptions.soundEnabled) {
			return;
		}

		SoundManager.playSound(clip);
	}

	/**
	 * A pending packet sends the shot to adjustAimAngle. Otherwise only gameMode 3 runs the foul
	 * checks.
	 */
	private static final void dispatchShotPhase() {
		if(Platform.getPendingPacket() != null) {
			adjustAimAngle();
			return;
		}

		switch(BallSet.gameMode) {
			case 0:
				return;
			case 1:
				return;
			case 2:
				return;
			case 3:
				updateFoulChecks();
				return;
			default:
				return;
		}
	}

	/**
	 * Ignores negative ids, rackType 1, a side with control type 1, and hasReplay. Ids already
	 * awarded are not queued, and repeated calls for one id only set the same flag.
	 */
	public static final void markAwardPending(final int awardId) {
		if(awardId < 0 || BallSet.rackType == 1 || BallSet.getPlayer(Platform.getSide()).controlType == 1 || Platform.hasReplay()) {
			return;
		}

		if(!Bonus.isAwarded(awardId)) {
			pendingAwards[awardId] = true;
		}

	}

	/**
	 * Each queued award is cleared, granted and announced by a type 5 dialog whose info is 249 +
	 * id; id 14 uses 263, for example.
	 */
	private final void showPendingAwards() {
		for(int awardId = 0; awardId < 21; ++awardId) {
			if(pendingAwards[awardId]) {
				pendingAwards[awardId] = false;
				Bonus.award(awardId);
				showDialog(5, null, null, -1, 249 + awardId);
			}
		}

	}

	/**
	 * Shows a hint only for a side other than control type 1 with hints on, and for a real index
	 * only while that hint is unseen.
	 */
	private final void tryShowHint(final int hintIndex) {
		if(BallSet.getControlType(Platform.getSide()) == 1 || !GameOptions.hintsOn) {
			return;
		}

		if(hintIndex == -1 || GameOptions.hintUnseen[hintIndex]) {
			showHint(hintIndex, null, -1, false);
		}

	}

	/**
	 * Resets the shadow set so the preview simulates only the cue ball and selectedBall (when
	 * above 0). Every other shadow ball is parked at z 10.9375 with flags 14 and no velocity.
	 */
	private static void copyShadowBalls() {
		for(int i = BallSet.activeCount - 1; i >= 0; --i) {
			if(i != 0 && (i != selectedBall || selectedBall <= 0)) {
				targetBalls[i].setVelocity(0.0F, 0.0F, 0.0F);
				targetBalls[i].position.z = 10.9375F;
				targetBalls[i].flags = 14;
			} else {
				targetBalls[i].position.copyFrom(balls[i].position);
				targetBalls[i].addVelocity(balls[i].velocity);
				targetBalls[i].flags = balls[i].flags;
				targetBalls[i].reset();
				targetBalls[i].radius = 5.46875F;
			}
		}

	}

	/**
	 * While key 3 is held for 1000 or more in state 0 on a human side with input enabled, one
	 * preview shot is simulated on targetBalls until no ball moves. It is recomputed only when
	 * needsRecalc is true. Releasing the key, or leaving states 0 and 7, allows the next preview,
	 * and any exception only clears landingPreviewDone.
	 */
	private static final void updateLandingPreview() {
		try {
			if(state == 0 && Game.keyHold[3] >= 1000 && !landingPreviewDone && BallSet.getControlType(Platform.getSide()) == 0 && inputEnabled) {
				if(needsRecalc) {
					copyShadowBalls();
					resetPhysicsState();
					int power = BallSet.getPlayer(Platform.getSide()).getPower(powerCharge);
					targetBalls[0].setSpinFromAngle(power, PoolGame.aimAngle, CueSprite.aimX, CueSprite.aimY, CueSprite.aimState);

					while(simulatePhysics(targetBalls, BallSet.activeCount, true) != 0) {
					}

					PoolGame.jitterAim();
				}

				needsRecalc = false;
				landingPreviewDone = true;
			} else if(Game.keyHold[3] < 1000 || state != 0 && state != 7) {
				landingPreviewDone = false;
			}
		} catch (Throwable e) {
			landingPreviewDone = false;
		}

	}

	/**
	 * Valid for hints 0..11 on a side other than control type 1 with hints on; hint 7 also needs
	 * the aim aid. An unseen hint, or force, opens dialog 24, which shows string 363 + index, and
	 * marks the hint seen. Returns whether a dialog was opened.
	 */
	public final boolean showHint(final int hintIndex, final MenuItemState msg, final int ackFlags, final boolean force) {
		if(BallSet.getPlayer(Platform.getSide()).controlType != 1 && hintIndex >= 0 && hintIndex < 12 && GameOptions.hintsOn && (hintIndex != 7 || GameOptions.aimAidOn)) {
			if(!GameOptions.hintUnseen[hintIndex] && !force) {
				return false;
			}

			showDialog(24, null, msg, ackFlags, hintIndex);
			GameOptions.hintUnseen[hintIndex] = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Loads the shot onto the shadow cue ball, from ShotAimer for a control type 1 side or from
	 * power, angle and cue offset for a human. The state then moves to 4.
	 */
	public final boolean startNextShot() {
		resetPhysicsState();
		if(BallSet.getPlayer(Platform.getSide()).controlType == 1) {
			copyLiveToShadow();
			ShotAimer.applyShot(targetBalls[0]);
			CameraDirector.transitionTo(GameOptions.cameraView, 0);
		} else {
			int power = BallSet.getPlayer(Platform.getSide()).getPower(powerCharge);
			copyLiveToShadow();
			targetBalls[0].setSpinFromAngle(power, PoolGame.aimAngle, CueSprite.aimX, CueSprite.aimY, CueSprite.aimState);
		}

		int target = -1;
		// On side 0 with all colours on, a remembered lastBallTarget above 10 narrows the mask to
		// 0x50000000 plus that ball's bit. Otherwise the mask becomes 0x50000000 plus all six
		// colour bits (0x1F800).
		if((ballMask & 0x40000000) != 0 && Platform.getSide() == 0) {
			if(lastBallTarget != -1) {
				target = lastBallTarget;
			}

			if(target > 10) {
				ballMask = 1342177280;
				ballMask |= 1 << target;
			} else {
				ballMask = 1342306304;
			}

			lastBallTarget = -1;
		}

		setState(4);
		Platform.getControl().markHidden();
		return true;
	}

	/**
	 * Simulates the whole shot on targetBalls until no ball moves, so the resting layout and cue
	 * position are known before playback. Any exception just ends the simulation at that point.
	 */
	private static final void beginShot(final MenuItemState msg) {
		settling = true;

		try {
			while(simulatePhysics(targetBalls, BallSet.activeCount, false) != 0) {
			}
		} catch (Throwable e) {
		}

		PoolGame.cueRestPosition.copyFrom(targetBalls[0].position);

		replaying = true;
		shotTicks = 0;
		settling = false;
		dispatchShotPhase();
		shotDone = false;
		inputEnabled = false;
		// Latch 32 makes handleTurnMessage call beginShot only once per shot message.
		msg.markPending(32);
		resetBallTargets();
		PoolGame.simTime = 0.0F;
	}

	/**
	 * One simulation step over ballArray. It decays the cue spin, advances PoolGame.runSimulation
	 * and clamps the velocity of moving balls without flag bit 4. For real shots it also refreshes
	 * the Platform target of each moving ball that is away from a pocket and not already flagged.
	 * Returns the number of balls still moving, and callers loop until it reaches 0.
	 */
	private static int simulatePhysics(final Ball[] ballArray, final int ballCount, final boolean stopEarly) {
		ballArray[0].decaySpin();
		int movingCount = 0;
		PoolGame.runSimulation(ballArray, stopEarly);

		for(int i = ballCount - 1; i >= 0; --i) {
			Ball ball;
			if((ball = ballArray[i]).isMoving()) {
				++movingCount;
				if((ball.flags & 4) == 0) {
					ball.clampVelocity();
				}
			}
		}

		for(int i = ballCount - 1; i >= 0; --i) {
			if(ballArray[i].isMoving() && !ballArray[i].isNearPocket() && !stopEarly && Platform.findFlagged(i) == -1) {
				Platform.refreshTarget(i);
			}
		}

		return movingCount;
	}

	/**
	 * Ignores repeats of the current state. Entering 8 switches the camera and indices. Leaving 8
	 * restores them and reruns onActivate, then returns before the per-state setup, so the state
	 * being returned to does not replay its branch.
	 */
	public final void setState(int s) {
		if(state == s) {
			return;
		}

		previousState = state;
		state = s;
		if(state == 8) {
			CameraDirector.setMode(3);
			this.setSecondaryIndex(2);
			this.setPrimaryIndex(4);
		}

		if(previousState == 8) {
			this.setPrimaryIndex(6);
			Game.nextScreenId = -1;
			CameraDirector.setMode(CameraDirector.previousMode);
			this.onActivate();
			return;
		}

		aimPanel.setHighlighted(false);
		powerBar.setHighlighted(false);
		// Aiming state. A control type 1 side plans its shot with ShotAimer and derives aimAngle
		// in degrees from the up vector (57.2957... is 180/π). A human side sees the first unseen
		// hint among 1, 3, 10 and 7, or hint 4 otherwise, and gets input.
		if(state == 0) {
			powerCharge = 1000;
			PoolGame.cueAnimScale = 1.0F;
			aiming = false;
			if(BallSet.getCurrentControlType() == 1) {
				if(Platform.getPendingPacket() == null) {
					if(turnPhase != 2 && !Platform.hasReplay()) {
						ShotAimer.planShot(ballMask, BallSet.rackType, turnPhase, Avatars.getStat(BallSet.getPlayer(Platform.getSide()).avatarId, 0), Avatars.getStat(BallSet.getPlayer(Platform.getSide()).avatarId, 2));
					} else {
						ShotAimer.aimShot(ballMask, Avatars.getStat(BallSet.getPlayer(Platform.getSide()).avatarId, 0));
					}

					ShotAimer.getShot(PoolGame.getForwardDir(), PoolGame.getUpDir());
					PoolGame.aimAngle = (int)(MathUtil.atan2(PoolGame.getUpDir().x, PoolGame.getUpDir().y) * 57.29577951308232);
				} else {
					ShotAimer.randomizePower();
				}

				inputEnabled = false;
				shotDone = false;
			} else {
				if(!this.showHint(1, Platform.getPending(), 8192, false) && !this.showHint(3, Platform.getPending(), 8192, false)
						&& !this.showHint(10, Platform.getPending(), 8192, false) && !this.showHint(7, Platform.getPending(), 8192, false)) {
					this.showHint(4, Platform.getPending(), 8192, false);
				}

				// The target is cleared unless a replay is active, except that rackType 2 always
				// clears it.
				if(!Platform.hasReplay() || BallSet.rackType == 2) {
					PoolGame.selectTarget(-1);
				}

				inputEnabled = true;
				needsRecalc = true;
			}

			CameraDirector.transitionTo(GameOptions.cameraView, 500);
			CameraDirector.resetSpin();
			PoolGame.resetAnim();
			menuReady = true;
			landingPreviewDone = false;
			aimPanel.setHighlighted(true);
			powerBar.setHighlighted(true);
			this.keyMask = 1611661311;
		} else if(state == 2) {
			CameraDirector.transitionTo(4, 500);
		} else if(state == 4) {
			this.setSecondaryIndex(8);
		} else if(state == 5) {
			if(BallSet.getControlType(Platform.getSide()) == 1) {
				ShotAimer.applyShot(balls[0]);
			} else {
				int power = BallSet.getPlayer(0).getPower(powerCharge);
				balls[0].setSpinFromAngle(power, PoolGame.aimAngle, CueSprite.aimX, CueSprite.aimY, CueSprite.aimState);
			}

			// Pending bits 8192 and 256 hold back the copy of the simulated result in
			// handleTurnMessage until they clear.
			Platform.getControl().addPending(8192);
			Platform.getControl().addPending(256);
			CameraDirector.queueSpecial();
			PoolGame.simTime = 0.0F;
			if(powerCharge > 1000) {
				Avatars.shotPower = (powerCharge << 8) / 1500;
			} else {
				Avatars.shotPower = 0;
			}

			saveBallStates();
			CueSprite.aimX = 0;
			CueSprite.aimY = 0;
			CueSprite.aimState = 0;
			if(powerCharge < 500) {
				playClip(9, 0);
			} else if(powerCharge < 1000) {
				playClip(9, 1);
			} else {
				playClip(9, 2);
			}
		} else if(state == 7) {
			;
		} else if(state == 3) {
			;
		} else if(state == 9) {
			// Unless reds are on, nextBallIndex advances from 11 to the first colour ball with no
			// 0xe bit set.
			if((ballMask & 0x20000000) == 0) {
				for(nextBallIndex = 11; (balls[nextBallIndex].flags & 0xe) != 0; ++nextBallIndex) {
					;
				}
			}
		} else if(state == 6) {
			if(CameraDirector.getCurrentType() != 3) {
				CameraDirector.transitionTo(3, 500);
			}

			this.setSecondaryIndex(-1);
			inputEnabled = false;
			shotDone = false;
			PoolGame.resetAnim();
			placementValid = true;
			this.setStateFlag(131072, true);
			this.showHint(0, Platform.getPending(), 8192, false);
		}
	}

	/**
	 * Called every tick from onAdvance and handles one pending message. Nothing happens while the
	 * shot message has 32768 pending, for example during resumeSavedGame.
	 */
	private final void dispatchMessage(int dt) {
		MenuItemState message;
		if((message = Platform.getPending()) == null) {
			return;
		}

		if(Platform.getShot().hasPending(32768)) {
			return;
		}

		// The top five flag bits must hold exactly one of these values. 0x80000000 routes by
		// rackType, and the other bits select the lag, turn, frame and match handlers; any other
		// pattern is ignored.
		switch(message.flags & 0xf8000000) {
		case -2147483648:
			this.routeMessageByMode(message);
			return;
		case 134217728:
			handleLagMessage(message);
			break;
		case 268435456:
			this.handleTurnMessage(dt, message);
			return;
		case 536870912:
			this.handleFrameMessage(message);
			return;
		case 1073741824:
			this.handleMatchMessage(message);
			return;
		default:
			break;
		}
	}

	/**
	 * rackType 0, 1 and 2 each have their own handler; any other rackType leaves the message
	 * untouched.
	 */
	private final void routeMessageByMode(MenuItemState msg) {
		switch(BallSet.rackType) {
		case 0:
			this.handleCareerMessage(msg);
			return;
		case 1:
			this.handleQuickMatchMessage(msg);
			return;
		case 2:
			this.handleChallengeMessage(msg);
			break;
		default:
			break;
		}
	}

	/**
	 * Phase one places a lone cue ball once and, when 8192 clears, builds the shot message for
	 * this pairing. Phase two opens page 27 once, then reloads the round's players when 8192
	 * clears. When hidden, dialog 22 with clip 23 or dialog 23 is shown, depending on 0x200000.
	 * Once 8192 clears, the career state is reset, seeds are shuffled and the screen moves to page
	 * 0.
	 */
	private final void handleCareerMessage(MenuItemState msg) {
		if(!msg.isHighlighted()) {
			if(!msg.hasPendingFlag(32)) {
				msg.markPending(32);
				placeCueBall();
			}

			PoolGame.handleTouchOne(msg);
			if(!msg.hasPending(8192)) {
				Platform.getShot().setParent(Platform.buildShot(BallSet.getAvatarId(0), BallSet.getAvatarId(1), BallSet.pocketRadius));
				msg.markHighlighted();
			}
		} else if(!msg.isHidden()) {
			if(!msg.hasPending(2048) && !msg.hasPendingFlag(8)) {
				msg.markPending(8);
				this.startTransition(27, msg, 8192);
			}

			if(!msg.hasPending(8192)) {
				Slot slot = Tournament.getSlot(Tournament.getRound(), 0);
				BallSet.setAvatarId(0, slot.players[0]);
				BallSet.setAvatarId(1, slot.players[1]);
				Platform.getShot().setParent(Platform.buildShot(slot.players[0], slot.players[1], BallSet.pocketRadius));
				msg.clearPending();
			}
		}

		if(msg.isHidden()) {
			if(!msg.hasPending(4096) && !msg.hasPendingFlag(16)) {
				msg.markPending(16);
				if((msg.flags & 0x200000) != 0) {
					this.showDialog(22, null, msg, 8192, -1);
					playClip(23, 0);
				} else {
					this.showDialog(23, null, msg, 8192, -1);
				}
			}

			if(!msg.hasPending(8192)) {
				PlayerStats.resetState();
				Tournament.shuffleSeeds();
				this.startTransition(0, null, -1);
				CommandButton.dispatchCommand(4);
			}
		}

	}

	/**
	 * Best-of-one match: the shot message is built once both 8192 and 256 (8448) have cleared.
	 * Once hidden and 8192 has cleared, the screen moves to page 0.
	 */
	private final void handleQuickMatchMessage(MenuItemState msg) {
		if(!msg.isHighlighted()) {
			if(!msg.hasPendingFlag(32)) {
				msg.markPending(32);
			}

			PoolGame.handleTouchOne(msg);
			if(!msg.hasPending(8448)) {
				Platform.getShot().setParent(Platform.buildShot(BallSet.getAvatarId(0), BallSet.getAvatarId(1), 1));
				msg.markHighlighted();
			}
		}

		if(msg.isHidden() && !msg.hasPending(8192)) {
			this.startTransition(0, null, -1);
			CommandButton.dispatchCommand(4);
		}

	}

	private final void handleChallengeMessage(MenuItemState msg) {
		if(!msg.isHighlighted()) {
			PoolGame.handleTouchOne(msg);
			if(!msg.hasPendingFlag(32)) {
				msg.markPending(32);
			}

			if(!msg.hasPending(8448)) {
				Platform.getShot().setParent(Platform.newRawFlag(0));
				msg.markHighlighted();
			}
		}

		if(msg.isHidden()) {
			if(!msg.hasPendingFlag(32)) {
				msg.markPending(32);
				// A 2097152 result records the best score for level frameFlags, unlocks level
				// frameFlags + 1 if its progress is -2, and opens pages 45 and 38. Any other
				// result marks the shot 1048576 and plays clip 22.
				if(Platform.getShot().hasAllFlags(2097152)) {
					playClip(18, 0);
					int score = BallSet.getPlayer(0).getScoreTotal();
					HighScores.updateBest(BallSet.frameFlags, score);
					if(BallSet.frameFlags < 11 && HighScores.getProgressLevel(BallSet.frameFlags + 1) == -2) {
						HighScores.setProgress(BallSet.frameFlags + 1, 0);
					}

					// Walks down from level 11 while progress is 2. markAwardPending only sets one
					// flag, so several passes still queue award 19 once.
					for(int level = 11; level >= 0 && HighScores.getProgressLevel(level) == 2; --level) {
						markAwardPending(19);
					}

					this.startTransition(45, msg, 8192);
					this.startTransition(38, msg, 8192);
				} else {
					Platform.getShot().addFlags(1048576);
					playClip(22, 0);
				}
			}

			// Latch 64 offers a pending score once: service 327 opens dialog 16, and any other
			// nonzero service calls doAction(1).
			if(WSC20093D.serviceId != 0 && !msg.hasPendingFlag(64)) {
				msg.markPending(64);
				if(HighScores.hasPendingScore()) {
					if(WSC20093D.serviceId == 327) {
						this.showDialog(16, null, msg, 8192, -1);
					} else if(WSC20093D.serviceId != 0) {
						WSC20093D.doAction(1);
					}
				}
			}

			if(!msg.hasPending(8192) && !msg.hasPendingFlag(8)) {
				msg.markPending(8);
				this.startTransition(36, null, -1);
			}
		}

	}

	/**
	 * Phase one sets up the match once, with the tournament round's best-of count in career mode
	 * and 1 frame otherwise, and opens page 16. When hidden, the winner from getOther is announced
	 * and the rival scores are adjusted before the career advances.
	 */
	private final void handleMatchMessage(MenuItemState msg) {
		if(msg.hasPending(32768)) {
			return;
		}

		if(!msg.isHighlighted()) {
			PoolGame.handleTouchTwo(msg);
			if(!msg.hasPendingFlag(8)) {
				msg.markPending(8);
				setupMatch();
				if(BallSet.rackType == 0) {
					BallSet.pocketRadius = Tournament.BEST_OF[Tournament.getRound()];
				} else {
					BallSet.pocketRadius = 1;
				}

				this.startTransition(16, msg, 8192);
			}

			if(!msg.hasPending(8448)) {
				msg.setParent(Platform.newRawFlag(0));
				msg.markHighlighted();
			}
		} else if(!msg.isHidden()) {
			Platform.getTurn().setParent(Platform.newRawFlag(BallSet.cueSpeed ^ 1));
		}

		if(msg.isHidden()) {
			if(!msg.hasPendingFlag(16)) {
				msg.markPending(16);
				int winner = Platform.getOther();
				this.showDialog(9, null, msg, 8192, -1);
				HighScores.adjustRivalScores(BallSet.getAvatarId(winner), BallSet.getAvatarId(winner ^ 1));
				endMatch();
				// The win clip plays only when the winning side is human-controlled (control type
				// 0).
				if(BallSet.getControlType(winner) == 0) {
					playClip(19, 0);
				}

				if(WSC20093D.serviceId != 0 && !msg.hasPendingFlag(64)) {
					msg.markPending(64);
					if(HighScores.hasPendingScore()) {
						if(WSC20093D.serviceId == 327) {
							this.showDialog(16, null, msg, 8192, -1);
						} else if(WSC20093D.serviceId != 0) {
							WSC20093D.doAction(1);
						}
					}
				}
			}

			if(!msg.hasPending(8192)) {
				// Quick matches always hide the shot message, and career matches do so when player
				// 1 won or the shot has 0x200000. The child is always cleared.
				if(BallSet.rackType == 1 || BallSet.rackType == 0 && (Platform.getOther() == 1 || (Platform.getShot().flags & 0x200000) != 0)) {
					Platform.getShot().markHidden();
				}

				msg.clearChild();
			}
		}

	}

	/**
	 * Phase one runs setupFrame once and, after 8192 clears, sets the turn side to cueSpeed. When
	 * hidden, rackType 3 advances gameMode, and every mode except 2 settles the frame result and
	 * announces the winner unless the match is over.
	 */
	private final void handleFrameMessage(MenuItemState msg) {
		if(msg.hasPending(32768)) {
			return;
		}

		if(!msg.isHighlighted()) {
			if(!msg.hasPendingFlag(32)) {
				this.setupFrame();
				msg.markPending(32);
			}

			PoolGame.handleTouchThree(msg);
			if(!msg.hasPending(8192)) {
				msg.setParent(Platform.newValue(BallSet.cueSpeed));
				if(BallSet.rackType != 2) {
					Platform.getControl().addFlags(262144);
				}

				msg.markHighlighted();
			}
		}

		if(msg.isHidden()) {
			if(!msg.hasPendingFlag(32)) {
				msg.markPending(32);
				if(BallSet.rackType == 3) {
					MenuItemState firstPending = Platform.newRawFlag(0);
					Platform.getShot().setParent(firstPending);
					int nextMode;
					// gameMode steps 0 to 1, then stays at 2 from 1 or 2 onward.
					if((nextMode = BallSet.gameMode + 1) > 1) {
						nextMode = 2;
					}

					BallSet.gameMode = nextMode;
				} else if(BallSet.rackType != 2) {
					int frameWinner = Platform.getSelected();
					settleFrameResult();
					if(Platform.getOther() == -1) {
						this.showDialog(8, null, msg, 8192, -1);
						if(BallSet.getControlType(frameWinner) == 0) {
							playClip(18, 0);
						}
					}
				}
			}

			if(!msg.hasPending(8192)) {
				// A decided match hides the turn message, then the frame message is finalised.
				if(Platform.getOther() != -1) {
					Platform.getTurn().markHidden();
				}

				msg.markFinal();
			}
		}

	}

	/**
	 * Bit 0x100000 marks the aiming half of a turn and 0x200000 the shot half. Both halves follow
	 * the same three phases, waiting on acknowledge bits between steps.
	 */
	private final void handleTurnMessage(final int dt, final MenuItemState msg) {
		if((msg.flags & 0x100000) != 0) {
			if(!msg.isHighlighted()) {
				PoolGame.handleRelease(msg);
				if(!msg.hasPendingFlag(8)) {
					msg.markPending(8);
					// Value 2 holds the result of the last shot. For a human side, 0x40000 selects
					// page 32 and its absence page 33. A control type 1 side with aimBlocked
					// instead gets dialog 27 and hands the state to the other side.
					if(msg.getValue(2) != 0) {
						if((msg.getValue(2) & 0x40000) != 0) {
							if(BallSet.getControlType(Platform.getSide()) == 0) {
								this.startTransition(32, msg, 24576);
							} else if(ShotAimer.aimBlocked) {
								this.showDialog(27, null, msg, 8192, -1);
								Platform.setStateValue(Platform.getSide() ^ 1);
							}
						} else if(BallSet.getControlType(Platform.getSide()) == 0) {
							this.startTransition(33, msg, 24576);
						} else if(ShotAimer.aimBlocked) {
							this.showDialog(27, null, msg, 8192, -1);
							Platform.setStateValue(Platform.getSide() ^ 1);
						}
					}

					msg.setValue(2, 0);
				}

				if(!msg.hasPending(16384) && !msg.hasPendingFlag(32)) {
					msg.markPending(32);
					// Outside rackType 3, a pending break or a replay clears 524288 and stops
					// aiming. Dialog 7 (replay) or dialog 6 (break) is shown unless rackType is 2.
					if((Platform.isBreakPending() || Platform.hasReplay()) && BallSet.rackType != 3) {
						msg.removeFlags(524288);
						aiming = false;
						if(Platform.hasReplay() && BallSet.rackType != 2) {
							this.showDialog(7, null, msg, 8192, -1);
						} else if(BallSet.rackType != 2) {
							this.showDialog(6, null, msg, 8192, -1);
						}
					}

					if(scoreBar.changed) {
						scoreBar.show(true);
					}

					if((msg.flags & 0x200) != 0) {
						msg.removeFlags(512);
					}

					this.tryShowHint(-1);
				}

				// Once 8192 and 256 clear, a locked cue ball is respotted and updateTurnState
				// picks state 0 or 6 before the turn is highlighted.
				if(!msg.hasPending(8448)) {
					if(Platform.isCueLocked()) {
						BallSet.respotIfNeeded(balls[0]);
					}

					this.updateTurnState();
					msg.removeFlags(255583);
					msg.markHighlighted();
				}
			}

			// Each tick while the side aims, dt is recorded for the player, the landing preview
			// runs when the aim aid is on, and targets update while input is enabled.
			if(!msg.isHidden() && msg.isHighlighted()) {
				BallSet.getCurrentPlayer().record(dt);
				if(GameOptions.aimAidOn) {
					updateLandingPreview();
				}

				if(inputEnabled) {
					PoolGame.updateTargets();
				}
			}

			if(msg.isHidden()) {
				Platform.resumeTurn();
			}
		}

		if((msg.flags & 0x200000) != 0) {
			if(!msg.isHighlighted()) {
				if(!msg.hasPendingFlag(32)) {
					beginShot(msg);
				}

				PoolGame.handleFinish(msg);
				if(!msg.hasPending(8192)) {
					msg.markHighlighted();
					setState(5);
				}
			} else if(!msg.isHidden()) {
				// Playback steps the physics unless 16384 is pending or skipAnimation is set.
				if(!msg.hasPending(16384) && (!skipAnimation || pauseLocked)) {
					PoolGame.stepPhysics(dt);
				}

				// Once both bits set in state 5 clear, the simulated resting positions and flags
				// are copied into the live balls and the turn is scored.
				if(!msg.hasPending(8192) && !msg.hasPending(256)) {
					for(int ballIndex = BallSet.activeCount - 1; ballIndex >= 0; --ballIndex) {
						balls[ballIndex].flags = targetBalls[ballIndex].flags;
						balls[ballIndex].position.x = targetBalls[ballIndex].position.x;
						balls[ballIndex].position.y = targetBalls[ballIndex].position.y;
						balls[ballIndex].position.z = targetBalls[ballIndex].position.z;
					}

					msg.markHidden();
					this.processTurnResult(msg);
					if(this.getSecondaryIndex() == 8) {
						this.setSecondaryIndex(-1);
					}
				}
			}

			// After playback the power is cleared and dialog 4 announces a nonzero value 2. Once
			// acknowledged, the turn passes through setTurn(getSide()).
			if(msg.isHidden()) {
				PoolGame.clearPower();
				if(!msg.hasPendingFlag(32)) {
					msg.markPending(32);
					if(msg.getValue(2) != 0) {
						this.showDialog(4, null, msg, 8192, -1);
					}
				}

				if(!msg.hasPending(8192)) {
					if((BallSet.rackType == 2 || BallSet.rackType == 3) && Platform.isShotReady()) {
						Platform.getShot().markHidden();
					}

					Platform.setTurn(Platform.getSide());
				}
			}
		}

	}

	/**
	 * Places a lone cue ball, once under latch 32 and again when 8192 clears, and starts the turn
	 * for side 0. When hidden and acknowledged, the turn side comes from valueA and awaitingReset
	 * is cleared.
	 */
	private static void handleLagMessage(MenuItemState msg) {
		if(!msg.isHighlighted()) {
			if(!msg.hasPendingFlag(32)) {
				msg.markPending(32);
				placeCueBall();
			}

			if(!msg.hasPending(8192)) {
				Platform.setTurn(0);
				placeCueBall();
				msg.markHighlighted();
			}
		}

		if(msg.isHidden()) {
			if(!msg.hasPendingFlag(32)) {
				msg.markPending(32);
			}

			if(!msg.hasPending(8192)) {
				Platform.getTurn().setParent(Platform.newRawFlag(Platform.valueA()));
				awaitingReset = false;
			}
		}

	}

	/**
	 * Music is started on every call, but the superclass action runs only on the first one, while
	 * introPending is true. Command 4 is always dispatched.
	 */
	public final void handleAction() {
		SoundManager.loadMusic();
		SoundManager.playMusic();
		if(introPending) {
			super.handleAction();
			SoundManager.loadMusic();
			SoundManager.playMusic();
			introPending = false;
		}

		CommandButton.dispatchCommand(4);
	}

	/**
	 * Returns 16777216 when a new page is created and 0 otherwise. An existing page is reused only
	 * if it has flag 1 and not flag 256: its listener is replaced, and it is either queued with
	 * flag 256 or shown at once. Screen 0 first clears both indices.
	 */
	public final int startTransition(final int screenId, final MenuItemState origMsg, final int ackFlags) {
		Control topSelectable = this.findFirstSelectable();
		Page screen = (Page)this.findControl(5, screenId);
		if(screenId == 0) {
			this.setSecondaryIndex(-1);
			this.setPrimaryIndex(-1);
		}

		if(screen == null) {
			Page created = Page.create(screenId, 0, 0, imageWidth, imageHeight);
			if(screenId == 39 && !HighScores.nameEntered) {
				CommandButton.packCommand(7);
				topSelectable.setStateFlag(16, true);
			}

			if(screenId == 17) {
				CommandButton.dispatchCommand(3);
			}

			created.setListener(origMsg, ackFlags);
			this.addGameObject(created);
			return 16777216;
		} else if(screen.hasFlags(1) && !screen.hasFlags(256)) {
			screen.setListener(origMsg, ackFlags);
			if(topSelectable != null) {
				screen.setStateFlag(256, true);
			} else {
				screen.show(true);
			}

			return 0;
		} else {
			return 0;
		}
	}

	/**
	 * Builds a message box for dialogType and adds it to the tree. The default box is centred,
	 * spans the width minus two borders and is 90% of the height minus the soft keys, with two
	 * text lines less outside state 11. Example: height 320, soft keys 20 and line height 16 give
	 * 236, with boxY 118.
	 */
	public final void showDialog(final int dialogType, char[] customText, final MenuItemState customMsg, final int customFlags, final int info) {
		int style = -1;
		int timeout = -1;
		int layout = 41;
		int boxX = imageWidth >> 1;
		int boxWidth = imageWidth - (borderWidth << 1);
		int boxHeight = imageHeight * 90 / 100 - MenuScreen.getSoftKeyHeight();
		if(state != 11) {
			boxHeight -= BitmapFont.lineHeight * 2;
		}

		int boxY = boxHeight >> 1;
		boolean hasBorder = true;
		int buttons = 1;

		switch(dialogType) {
			case 0:
				customText = BitmapFont.formatWithInts(298, new int[] {((ItemListMenu)this.findControl(2, 9)).getSelectedItem().itemIndex + 293});
				style = 1;
				break;
			// Types 2 and 5 are borderless full-width toasts above the score bar, with no buttons
			// and a 2000 ms timeout.
			case 2: {
				boxY = imageHeight - MenuScreen.getSoftKeyHeight() - scoreBar.imageHeight - BitmapFont.lineHeight;
				int[] args;
				(args = new int[1])[0] = info;
				customText = BitmapFont.formatWithInts(221, args);
				buttons = 0;
				layout = 25;
				style = -1;
				timeout = 2000;
				hasBorder = false;
				boxWidth = imageWidth;
				break;
			}
			// Announces the shot value in control value 1, choosing clip 20 for 5 or less and clip
			// 21 for more.
			case 4: {
				int[] args;
				(args = new int[1])[0] = Platform.getControl().getValue(1);
				if(args[0] <= 5) {
					playClip(20, 0);
				} else {
					playClip(21, 0);
				}

				customText = BitmapFont.formatWithInts(26, args);
				style = 2;
				break;
			}
			case 5: {
				boxY = imageHeight - MenuScreen.getSoftKeyHeight() - scoreBar.imageHeight - BitmapFont.lineHeight;
				int[] args;
				(args = new int[1])[0] = info;
				customText = BitmapFont.formatWithInts(248, args);
				buttons = 0;
				layout = 25;
				style = -1;
				timeout = 2000;
				hasBorder = false;
				boxWidth = imageWidth;
				break;
			}
			case 6: {
				char[][] names;
				(names = new char[1][])[0] = Avatars.getPlayerName(BallSet.getAvatarId(Platform.getSide()));
				customText = BitmapFont.formatWithStrings(192, names);
				style = 2;
				break;
			}
			case 7: {
				char[][] names;
				(names = new char[1][])[0] = Avatars.getPlayerName(BallSet.getAvatarId(Platform.getSide()));
				customText = BitmapFont.formatWithStrings(193, names);
				style = 2;
				break;
			}
			case 8: {
				char[][] names;
				(names = new char[1][])[0] = Avatars.getPlayerName(BallSet.getAvatarId(Platform.getSelected()));
				customText = BitmapFont.formatWithStrings(214, names);
				style = 2;
				break;
			}
			case 9: {
				char[][] names;
				(names = new char[1][])[0] = Avatars.getPlayerName(BallSet.getAvatarId(Platform.getOther()));
				customText = BitmapFont.formatWithStrings(213, names);
				style = 2;
				break;
			}
			case 13:
				style = 4;
				buttons = 2;
				break;
			case 14:
			case 15:
				buttons = 2;
				style = 2;
				if(customText == null) {
					customText = BitmapFont.getString(344);
				}
				break;
			// Joins string 51, the pending score and string 326 formatted with the service id,
			// separated by newlines.
			case 16: {
				int[] args = {WSC20093D.serviceId};
				customText = (new StringBuffer()).append(new String(BitmapFont.getString(51))).append("\n").append(Integer.toString(HighScores.getPendingScore()))
						.append("\n").append(new String(BitmapFont.formatWithInts(326, args))).toString().toCharArray();
				style = 1;
				break;
			}
			case 17:
				customText = BitmapFont.getString(309);
				style = 1;
				break;
			case 18:
				customText = BitmapFont.getString(169);
				style = 1;
				break;
			case 19:
				customText = BitmapFont.getString(168);
				style = 1;
				break;
			case 20:
				customText = BitmapFont.getString(3);
				style = 1;
				break;
			case 21:
				customText = BitmapFont.getString(50);
				style = 1;
				buttons = 3;
				break;
			case 22: {
				int[] args;
				(args = new int[1])[0] = 158;
				customText = BitmapFont.formatWithInts(196, args);
				style = 2;
				break;
			}
			case 23: {
				int[] args;
				(args = new int[1])[0] = 158;
				customText = BitmapFont.formatWithInts(215, args);
				style = 2;
				break;
			}
			case 24:
				customText = BitmapFont.getString(363 + info);
				style = 2;
				break;
			case 25: {
				style = 2;
				int[] args;
				(args = new int[1])[0] = Game.tipValues[Game.subOffset + Game.subIndex];
				customText = BitmapFont.formatWithInts(Game.entries[Game.entryIndex][0], args);
				break;
			}
			case 26:
				style = 2;
				customText = BitmapFont.getString(344);
				buttons = 3;
				break;
			case 27: {
				int[] args;
				(args = new int[1])[0] = BallSet.getPlayer(1).getScore();
				style = 2;
				customText = BitmapFont.formatWithInts(28, args);
				break;
			}
			case 28: {
				int[] args;
				(args = new int[1])[0] = BallSet.getPlayer(1).getScore();
				style = 2;
				customText = BitmapFont.formatWithInts(197, args);
				break;
			}
			case 29:
				customText = BitmapFont.getString(299);
				style = 1;
				break;
			// A tied frame re-racks with layout 8 and clears the target. The message gets value 0
			// set to the low bit of the clock, 0 or 1, and flag 524288.
			case 30:
				customText = BitmapFont.getString(27);
				style = 2;
				BallSet.setupLayout(balls, 8);
				PoolGame.selectTarget(-1);
				if(customMsg != null) {
					customMsg.setValue(0, (int)(System.currentTimeMillis() & 1L));
					customMsg.addFlags(524288);
				}
				break;
			case 31:
			case 32:
				customText = BitmapFont.getString(50);
				style = 1;
				buttons = 3;
				break;
			default:
				break;
		}

		// The listener makes customMsg wait on customFlags until the box is dismissed, and info
		// doubles as the box's sound id.
		MsgBoxItem box;
		(box = new MsgBoxItem(boxX, boxY, boxWidth, boxHeight, 3, dialogType, style, timeout, buttons)).hasBorder = hasBorder;
		box.setText(customText);
		box.layoutFlags = layout;
		box.soundId = info;
		box.setListener(customMsg, customFlags);
		this.addGameObject(box);
	}

	/**
	 * Inserts a new control relative to the controls after aimPanel, depending on its priority.
	 * Priority 0 controls become aimPanel siblings and show at once only when no other priority 0
	 * type 6 control without flag 1 exists. Priority 1 controls go after the last focusable,
	 * priority 2 after the next selectable, and priority 3 before it, hiding it unless it has flag
	 * 8 or 524288.
	 */
	private void addGameObject(Control control) {
		(new StringBuffer()).append("Adding ").append(control).append(" with id: ").append(control.controlIndex).append(", priority: ").append(control.priority).toString();
		Control panel = aimPanel;
		Control nextSelectable;
		if((nextSelectable = aimPanel) != null) {
			nextSelectable = panel.findNextSelectable();
		}

		Control lastChild;
		if((lastChild = aimPanel) != null) {
			lastChild = lastChild.findNextFocusable();
		}

		Control deepest = lastChild;
		if(lastChild != null) {
			for(; deepest.findNextFocusable() != null; deepest = deepest.findNextFocusable()) {
				;
			}
		}

		Control child;
		switch(control.priority) {
		case 0:
			control.setStateFlag(32, false);
			panel.addSibling(control, false);

			for(child = this.firstChild; child != null && (child.controlType != 6 || child.priority != 0 || child.hasFlags(1)); child = child.nextSibling) {
				;
			}

			if(child == null) {
				control.show(true);
			}

			return;
		case 1:
			if(deepest != null) {
				deepest.addSibling(control, true);
			} else {
				this.addChild(control, false);
			}
			break;
		case 2:
			if(nextSelectable != null) {
				nextSelectable.addSibling(control, true);
			} else if(lastChild != null) {
				lastChild.insertBefore(control);
			} else {
				this.addChild(control, false);
			}
			break;
		case 3:
			if(nextSelectable != null) {
				if(!nextSelectable.hasFlags(8) && !nextSelectable.hasFlags(524288)) {
					nextSelectable.insertBefore(control);
					nextSelectable.hide();
					nextSelectable.setStateFlag(256, true);
				} else {
					nextSelectable.addSibling(control, true);
				}
			} else if(lastChild != null) {
				lastChild.insertBefore(control);
			} else {
				this.addChild(control, false);
			}
			break;
		default:
			break;
		}

		// Priorities 1 to 3 queue the control with flag 256 when other controls are present, and
		// show it at once when none are. A top type 8 control without flag 256 is hidden.
		if(nextSelectable != null || lastChild != null) {
			control.setStateFlag(256, true);
		} else if(this.findFirstSelectable() != null) {
			control.setStateFlag(256, true);
			if(this.findFirstSelectable().controlType == 8 && !this.findFirstSelectable().hasFlags(256)) {
				this.findFirstSelectable().hide();
			}
		} else {
			control.show(true);
		}

	}

	/**
	 * Reloads only when the kind changes or when an image is held and kind is not 5. Kinds 3, 4
	 * and 5 drop the image. A failed image load leaves the image null and currentBackdrop
	 * unchanged.
	 */
	private void loadBackdrop(final int kind) {
		if(currentBackdrop != kind || this.image != null && kind != 5) {
			if(kind != 5 && kind != 4 && kind != 3) {
				try {
					this.image = null;
					System.gc();
					this.image = Image.createImage(backdropPaths[kind]);
					System.gc();
					currentBackdrop = kind;
				} catch (Throwable e) {
				}
			} else {
				this.image = null;
				System.gc();
				currentBackdrop = kind;
			}

		}
	}

	public final boolean isSliding() {
		return false;
	}

	public final int measureSelf() {
		return super.measureSelf();
	}

	/**
	 * Returns result bits. 16777216 (0x1000000) marks the key as consumed or the view as changed,
	 * and the bits are OR'd with the superclass result.
	 */
	public final int onKeyRouted(int keyCode, final int value, final boolean paused) {
		if(keyCode == 13 && MenuScreen.getSecondValue() == 6 && !paused) {
			return this.startTransition(17, Platform.getShot(), 32768);
		}

		if(keyCode == 13 && MenuScreen.getSecondValue() == 5 && !paused) {
			return 541065237;
		}

		if(keyCode == 12 && MenuScreen.getFirstValue() == 8 && !paused) {
			aiming = true;
			CameraDirector.removeLeadingOfType(10);
			this.setSecondaryIndex(-1);
			return 16777216;
		}

		int result = 0;
		Control actionable = this.findFirstActionable();
		// Any actionable control other than a type 8 control without flag 256 takes the key.
		if(actionable != null && (actionable.controlType != 8 || actionable.hasFlags(256))) {
			return 16777216;
		}

		// A control type 1 side ignores every key except 15.
		if(BallSet.getCurrentControlType() == 1 && keyCode != 15) {
			return 0;
		}

		int step = value << 1;
		int dx = 0;
		int dy = 0;
		boolean moved = false;
		switch(state) {
			case 0:
				// In aiming, key 15 acts as key 14.
				if(keyCode == 15) {
					keyCode = 14;
				}

				switch(keyCode) {
				case 0: {
					if(paused) {
						break;
					}

					// With reds on, key 0 cycles 1..10; with all colours on it cycles 11..16.
					// Example: from index 10, the index moves to 11, which is out of range, so it
					// wraps to 1 and scans forward to the first ball in play.
					int firstBall = 1;
					int lastBall = 10;
					if((ballMask & 0x40000000) != 0) {
						firstBall = 11;
						lastBall = 16;
					} else if((ballMask & 0x10000000) != 0) {
						// A single colour on: ballOnValue 4 selects ball 13.
						PoolGame.selectTarget(ballOnValue + 10 - 1);
						break;
					}

					++nextBallIndex;
					boolean inRange = nextBallIndex <= lastBall && nextBallIndex >= firstBall;

					// cycle through the target range, wrapping to its start, until a ball still on the table is found
					while(true) {
						if(inRange) {
							if((balls[nextBallIndex].flags & 0xe) != 0) {
								++nextBallIndex;
								inRange = nextBallIndex <= lastBall;
								continue;
							}

							PoolGame.selectTarget(nextBallIndex);
							CameraDirector.transitionTo(GameOptions.cameraView, 500);
							CameraDirector.resetSpin();
							break;
						}

						nextBallIndex = firstBall;
						inRange = true;
					}
					break;
				}
				// Spin is value * 0.01, so 50 gives 0.5. Keys 9 and 18 negate it, and needsRecalc
				// forces a new preview.
				case 7:
					PoolGame.cueSpin = value * 0.01F;
					needsRecalc = true;
					break;
				case 9:
					PoolGame.cueSpin = -value * 0.01F;
					needsRecalc = true;
					break;
				case 10:
					if(!paused && actionable == null && aimPanel.hasFlags(1)) {
						if(powerBar.hasFlags(1)) {
							if(!this.showHint(11, Platform.getPending(), 8192, false)) {
								aimPanel.show(true);
								break;
							}

							aimPanel.setStateFlag(256, true);
							break;
						}

						powerBar.hide();
						this.showHint(11, Platform.getPending(), 8192, false);
						aimPanel.setStateFlag(256, true);
					}
					break;
				case 12:
					if(turnPhase != 2 && !paused) {
						this.setState(6);
					}
					break;
				case 14:
					if(!paused && powerBar.hasFlags(1)) {
						if(aimPanel.hasFlags(1)) {
							if(!this.showHint(2, Platform.getPending(), 8192, false)) {
								powerBar.show(true);
								break;
							}

							powerBar.setStateFlag(256, true);
							break;
						}

						aimPanel.hide();
						this.showHint(2, Platform.getPending(), 8192, false);
						powerBar.setStateFlag(256, true);
					}
					break;
				case 16:
					PoolGame.cueSpin = value * 0.01F;
					needsRecalc = true;
					break;
				case 18:
					PoolGame.cueSpin = -value * 0.01F;
					needsRecalc = true;
					break;
				default:
					break;
				}

				if(PoolGame.cueSpin != 0.0F) {
					result = 0x1000000;
				}
				break;
			// In placement, key 14 confirms the spot only when isPositionFree passes. The arrow
			// keys move the cue ball by twice the key value, after which placeInD applies.
			case 6:
				switch(keyCode) {
				case 14:
					if(!paused) {
						if(isPositionFree(balls[0])) {
							this.setState(0);
							this.setSecondaryIndex(4);
						}

						return 16777216;
					}
					break;
				case 16:
					dx = step;
					break;
				case 17:
					dy = step;
					break;
				case 18:
					dx = -step;
					break;
				case 19:
					dy = -step;
					break;
				default:
					break;
				}

				if(dx != 0) {
					moved = true;
				}

				if(dy != 0) {
					moved = true;
				}

				if(moved) {
					Vector4Int cuePosition = balls[0].getPositionFixed();
					result = 0x1000000;
					cuePosition.x += dx;
					cuePosition.y += dy;
					balls[0].setPositionFixed(cuePosition.x + dx, cuePosition.y + dy, cuePosition.z);
					BallSet.placeInD(balls[0]);
				}
				break;
			// With next screen 13, keys move the ball at targetIndex and keys 13 and 14 cycle it
			// with wraparound. With screen 14, keys 17 and 19 change player 0's score by one, and
			// keys 12 or 13 return to the previous state.
			case 8:
				if(Game.nextScreenId == 13) {
					switch(keyCode) {
					case 12:
						this.setState(previousState);
						break;
					case 13:
						if(!paused) {
							--PoolGame.targetIndex;
							if(PoolGame.targetIndex < 0) {
								PoolGame.targetIndex = BallSet.activeCount - 1;
							}
						}
						break;
					case 14:
						if(!paused) {
							++PoolGame.targetIndex;
							if(PoolGame.targetIndex >= BallSet.activeCount) {
								PoolGame.targetIndex = 0;
							}

							return 16777216;
						}
						break;
					case 16:
						dx = step;
						break;
					case 17:
						dy = step;
						break;
					case 18:
						dx = -step;
						break;
					case 19:
						dy = -step;
						break;
					default:
						break;
					}

					if(dx != 0) {
						moved = true;
					}

					if(dy != 0) {
						moved = true;
					}

					if(moved && PoolGame.targetIndex != -1) {
						Vector4Int ballPosition = balls[PoolGame.targetIndex].getPositionFixed();
						result = 0x1000000;
						ballPosition.x += dx;
						ballPosition.y += dy;
						balls[PoolGame.targetIndex].setPositionFixed(ballPosition.x + dx, ballPosition.y + dy, ballPosition.z);
					}
				} else if(Game.nextScreenId == 14) {
					int score = BallSet.getPlayer(0).score;
					switch(keyCode) {
					case 12:
					case 13:
						this.setState(previousState);
						break;
					case 17:
						BallSet.getPlayer(0).setScore(score + 1);
						break;
					case 19:
						BallSet.getPlayer(0).setScore(score - 1);
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
		}

		return result | super.onKeyRouted(keyCode, value, paused);
	}

	/**
	 * Interprets result bits from child controls. 0x10000000 opens a page and 0x400000 a dialog,
	 * with the id taken as the low byte minus 1 (low byte 10 means id 9). 0x20000000 and
	 * 0x40000000 hide the top control, and the latter also re-queues its previous sibling.
	 */
	public final int transformResult(int resultBits) {
		Control top = this.findFirstSelectable();
		if((resultBits & 0x10400000) != 0) {
			int target = (resultBits & 255) - 1;
			if(top.controlType == 5) {
				if(top.controlIndex == 28) {
					HighScores.currentName = ((TextEditor)this.findControl(7, 2)).text;
					HighScores.savedName = new char[HighScores.currentName.length];
					System.arraycopy(HighScores.currentName, 0, HighScores.savedName, 0, HighScores.currentName.length);
					// The name entry page copies the typed name, then continues to page 9 or 12
					// depending on its previous sibling.
					if(top.prevSibling.controlIndex == 0) {
						target = 9;
					} else {
						target = 12;
					}

					HighScores.nameEntered = true;
					Achievements.commit();
				} else if(top.controlIndex == 40) {
					HighScores.currentName = ((TextEditor)this.findControl(7, 2)).text;
					if(WSC20093D.serviceId != 327) {
						TextEditor playerField = (TextEditor)this.findControl(7, 3);
						WSC20093D.playerName = new String(playerField.text);
					}

					CommandButton.packCommand(8);
					top.setStateFlag(16, true);
					target = -1;
				}
			}

			if(target != -1) {
				if((resultBits & 0x10000000) != 0) {
					// Page 9 is redirected to name entry page 28 until a name has been entered or
					// prompted.
					if(target == 9 && !HighScores.nameEntered && !WSC20093D.namePrompted) {
						target = 28;
					}

					this.startTransition(target, null, -1);
				} else if((resultBits & 0x400000) != 0) {
					this.showDialog(target, null, null, -1, -1);
				}
			}
		}

		if((resultBits & 0x20000000) != 0) {
			top.hide();
		} else if((resultBits & 0x40000000) != 0) {
			top.hide();
			if(top.prevSibling.hasFlags(1)) {
				top.prevSibling.setStateFlag(256, true);
			}
		}

		// 0x4000000 forces a new preview and marks the view changed.
		if((resultBits & 0x4000000) != 0) {
			needsRecalc = true;
			resultBits |= 0x1000000;
		}

		if((resultBits & 0x200000) != 0) {
			this.findControl(5, 0).setStateFlag(256, true);
			this.setSecondaryIndex(-1);
		}

		return resultBits;
	}

	/**
	 * When no page follows aimPanel, or a selectable control exists, the secondary index is
	 * restored from the state: 8 while a shot is queued or struck (states 4 and 5), 4 while
	 * aiming, and -1 otherwise. If neither holds, the next page is shown with its backdrop, and
	 * page 0 also runs handleAction.
	 */
	public final void onActivate() {
		Control last = aimPanel;
		if(last != null) {
			last = last.findNextFocusable();
		}

		if(last == null) {
			last = this.findFirstFocusable();
		}

		if(last == null || this.findFirstSelectable() != null) {
			this.keyMask = 1611661311;
			if(turnPhase == 2 || state != 0) {
				if(state == 5 || state == 4) {
					this.setSecondaryIndex(8);
					return;
				}

				if(state != 8) {
					this.setSecondaryIndex(-1);
				}

			} else {
				this.setSecondaryIndex(4);
			}
		} else {
			this.setSecondaryIndex(-1);
			last.show(true);
			if(last.controlType == 5) {
				this.loadBackdrop(Page.getKind(last.controlIndex));
				if(last.controlIndex == 0) {
					this.handleAction();
				}
			}

		}
	}

	public final void onDeactivate() {
	}

	public final void onHiding() {
	}

	public final void onRelease() {
	}

	/**
	 * Builds the power bar, score bar and aim panel before releaseResources, so that later dialogs
	 * and state changes find them.
	 */
	public final boolean isReady() {
		if(!super.isReady()) {
			return false;
		}

		NumberEntry.initMetrics();
		powerBar = new PowerBar(imageWidth * 90 / 100, imageHeight >> 1);
		this.addChild(powerBar, false);
		scoreBar = new ScoreBar(0, imageHeight - BitmapFont.lineHeight - MenuScreen.getSoftKeyHeight(), imageWidth, BitmapFont.lineHeight);
		this.addChild(scoreBar, false);
		aimPanel = new CueSprite(imageWidth >> 1, imageHeight >> 1);
		this.addChild(aimPanel, false);
		this.releaseResources();
		return true;
	}

	public final void onDispose() {
		super.onDispose();
	}

	/**
	 * Opens page 1 and loads its backdrop before the superclass shows the screen.
	 */
	public final void onShowing() {
		this.startTransition(1, null, -1);
		this.loadBackdrop(Page.getKind(1));
		super.onShowing();
	}

	public final void onFocus(final boolean focused) {
		if(focused) {
			this.setActive(focused);
		}

	}

	/**
	 * After dispatching messages, a target is cleared when no key has been pressed for 1000 in
	 * state 0. In state 0 a control type 1 side posts event 1111 while flag 131072 is set. A
	 * pending next screen other than 2 switches to state 8.
	 */
	public final void onAdvance(int dt) {
		this.dispatchMessage(dt);
		super.onAdvance(dt);
		if(timeSincePress > 1000 && state == 0) {
			PoolGame.targetIndex = -1;
		}

		if(BallSet.getCurrentControlType() == 1 && state == 0 && this.hasFlags(131072)) {
			WSC20093D.canvas.postEvent(1111);
		}

		if(Game.nextScreenId != -1) {
			if(state == 8) {
				return;
			}

			if(Game.nextScreenId != 2) {
				this.setState(8);
			}

		}
	}

	public final boolean onPointerDragged(int x, int y) {
		return super.onPointerDragged(x, y);
	}

	public final boolean onPointerPressed(int x, int y) {
		this.lastPointerY = y;
		return super.onPointerPressed(x, y);
	}

	/**
	 * A missed cue stroke shows the power hint, hint 2, when the pointer is released.
	 */
	public final boolean onPointerReleased(int x, int y) {
		if(PoolGame.cueMissed) {
			this.showHint(2, Platform.getPending(), 8192, false);
		}

		return super.onPointerReleased(x, y);
	}

	/**
	 * Repaints only when forced or a redraw is pending. An image is centred on white, kind 4 falls
	 * back to the superclass, kind 5 is plain white and kind 3 is a gradient.
	 */
	public final void paintContent(final Graphics g, final int x, final int y, final boolean force) {
		if(force | this.redrawPending) {
			if(this.image != null) {
				g.setColor(16777215);
				g.fillRect(0, 0, this.imageWidth, this.imageHeight);
				g.drawImage(this.image, this.offsetX + (this.imageWidth >> 1), this.offsetY + (this.imageHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
			} else if(currentBackdrop == 4) {
				super.paintContent(g, x, y, force);
			} else if(currentBackdrop == 5) {
				g.setColor(16777215);
				g.fillRect(0, 0, this.imageWidth, this.imageHeight);
			} else if(currentBackdrop == 3) {
				// vertical gradient fading from the top colour to black
				int red = 0;
				int green = 228;
				int blue = 255;
				int step = 2;

				// Each 2-pixel band scales every channel by (1 - row / height). With height 320,
				// row 160 gives green 114.
				for(int row = 0; row < this.imageHeight; row += step) {
					g.setColor(red - row * red / this.imageHeight, green - row * green / this.imageHeight, blue - row * blue / this.imageHeight);
					g.fillRect(0, row, this.imageWidth, step);
				}
			}

		}
	}
}
