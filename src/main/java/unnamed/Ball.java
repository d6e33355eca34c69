/*
 * Simulates one pool ball. It holds the ball's position, velocity, three spin values and a flags
 * word, and updates them through separate stages of a time step. resolveCollisions tests the other
 * balls and then either the shared rail segments or, once the ball is between pocket rails, the
 * pocket segments. Each contact it finds goes to the static CollisionSolver methods as a time
 * inside the step. advance moves the ball, updatePocket steers it toward a pocket and drops it in,
 * and clampVelocity and decaySpin apply friction. The table geometry and scratch vectors are
 * static and shared by every ball, so setTable has to run before any pocket or cushion test.
 */
package unnamed;

public final class Ball 
{
	public int index;
	public int kind;		
	// bit 0: moving, bit 2: near a pocket, bit 3: between the pocket rails, bits 1-3 together: pocketed
	public int flags;		
	/**
	 * The constructor does not set this, so it stays 0 until a caller assigns it. checkOverlap and
	 * findBallCollision both read it.
	 */
	public float radius;
	/**
	 * Running totals of the x and y displacement that advance adds. Nothing in this class resets
	 * them, including reset().
	 */
	public float travelX = 0;	
	public float travelY = 0;

	/**
	 * setColour fills both: rgb comes from BallSet.colours, and argb is the same value with the
	 * alpha byte forced to 0xff.
	 */
	public int rgb;
	public int argb;

	/**
	 * applySpin sets top and perpendicular spin, and decaySpin feeds their losses back into
	 * velocity x and y. sideSpin only bends cushion rebounds in bounceOffCushion, and it decays in
	 * decaySpin.
	 */
	public float topSpin;
	public float perpendicularSpin;
	public float sideSpin;

	public boolean pocketed = false;
	public Vector4Float position = new Vector4Float();			
	public Vector4Float velocity = new Vector4Float();			

	/**
	 * Written by bounceOffCushion as the hit segment's start point minus its end point.
	 */
	public Vector4Float cushionDirection = new Vector4Float();			 

	/**
	 * Stays -1 until the ball commits to a pocket, either through updatePocket (within half the
	 * pocket radius) or through bounceOffCushion on a pocket rail. reset() puts it back to -1.
	 */
	public int pocket = -1;
	
	/**
	 * Each array is a polyline: findCushionCollision tests every consecutive pair segments[i] to
	 * segments[i + 1]. The arrays belong to setTable's caller and are shared by all balls.
	 */
	public static Vector4Float[] railSegments;
	public static Vector4Float[] pocketSegments;
	/**
	 * findPocket reads entries 0 to 5 only.
	 */
	private static Vector4Float[] pocketCentres;
	
	/**
	 * Per-ball contact state. advance and the collision searches use targetId as this ball's slot,
	 * and bounceOffCushion reflects and scales its position vector.
	 */
	public CollisionSolver collisions = new CollisionSolver();	

	/**
	 * Static temporaries shared by every ball. advance, findBallCollision and findCushionCollision
	 * overwrite them on each call, so no value survives from one call to the next.
	 */
	public static Vector4Float scratchDelta = new Vector4Float();
	public static Vector4Float scratchRelative = new Vector4Float();
	public static Vector4Float scratchSegmentEnd = new Vector4Float();
	public static Vector4Float scratchSegmentStart = new Vector4Float();
	public static Vector4Float scratchTarget = new Vector4Float();

	static 
	{
		new Vector4Float();
		new Vector4Float();
	}

	public Ball(int ballIndex, int ballKind) 
	{
		kind = ballKind;
		flags = 0;
		sideSpin = 0.0f;
		perpendicularSpin = 0.0f;
		topSpin = 0.0f;
		index = ballIndex;
	}
	
	/**
	 * Converts to the fixed-point form by scaling by 128 and truncating toward zero, e.g. x = 1.5
	 * gives 192 and x = -0.005 gives 0.
	 */
	public final Vector4Int getPositionFixed() 
	{
		return new Vector4Int((int)(position.x * 128.0f), (int)(position.y * 128.0f), (int)(position.z * 128.0f));
	}

	public final void moveBy(Vector4Float newPosition) 
	{
		position.copyFrom(newPosition);
	}
	
	public final void setPosition(float px, float py, float pz) 
	{
		position.x = px;
		position.y = py;
		position.z = pz;
	}

	/**
	 * Inverse of getPositionFixed: 192 becomes 1.5.
	 */
	public final void setPositionFixed(float px, float py, float pz) 
	{
		position.x = px / 128;
		position.y = py / 128;
		position.z = pz / 128;
	}

	public final void setPositionFixed(Vector4Int fixed) 
	{
		position.setFrom(fixed);
		// 0.0078125 is 1/128, so this gives the same result as the float overload.
		position.x = fixed.x * 0.0078125f;
		position.y = fixed.y * 0.0078125f;
		position.z = fixed.z * 0.0078125f;
	}

	/**
	 * Copies the given vector into velocity rather than adding to it. Moving bit 0 is set exactly
	 * when some component is non-zero, so a zero vector marks the ball at rest.
	 */
	public final void addVelocity(Vector4Float velocity) 
	{  
		this.velocity.copyFrom(velocity);

		if ((this.velocity.x == 0.0f) && (this.velocity.y == 0.0f) && (this.velocity.z == 0.0f)) 
		{
			flags &= ~1;
		} 
		else 
		{
			flags |= 1;
		}
	}

	public final void setVelocity(float vx, float vy, float vz) 
	{
		velocity.x = vx;
		velocity.y = vy;
		velocity.z = vz;
		
		if ((velocity.x == 0) &&(velocity.y == 0) && (velocity.z == 0)) 
		{
			flags = (flags & ~1);
		} 
		else 
		{
			flags = flags | 1;
		}
	}

	/**
	 * Stores the caller's arrays themselves. Later changes to them, such as the pocket shift in
	 * resolveCollisions, are seen by every ball.
	 */
	public static final void setTable(Vector4Float[] table, Vector4Float[] pockets, Vector4Float[] pocketCentres) 
	{
		railSegments = table;
		pocketSegments = pockets;
		Ball.pocketCentres = pocketCentres;
	}

	public final boolean isMoving() 
	{
		if ((flags & 1) != 0) 
		{
			return true;
		}
  
		return false;
	}

	public final boolean isNearPocket() 
	{
		if ((flags & 4) != 0) 
		{
			return true;
		}
  
		return false;
	}

	public final void setColour(int index) 
	{
		this.rgb = BallSet.colours[index];
		this.argb = this.rgb | 0xff000000;
	}

	/**
	 * Square box test in x and y only, not a circle: with range 2, an offset of (2, 2) still
	 * returns true although the distance is about 2.83.
	 */
	public final boolean isNear(float range, Vector4Float v) 
	{
		float dx;
		float dy;
      
		if (((dx = position.x - v.x) > range) || (dx < -range)) 
		{
			return false;
		}
      
		if (((dy = position.y - v.y) > range) || (dy < -range)) 
		{
			return false;
		}

		return true;
	}
	
	/**
	 * Same box test, using the sum of the radii, returning 1 or 0. z is ignored, and a box overlap
	 * does not guarantee the circles touch.
	 */
	public final int checkOverlap(Ball ball) 
	{
		float dx = position.x - ball.position.x;
		float sum = radius + ball.radius;
      
		if ((dx > sum) || (dx < -sum)) 
		{
			return 0;
		}
      
		float dy;
      
		if (((dy = position.y - ball.position.y) > sum) || (dy < -sum)) 
		{
			return 0;
		}
      
		return 1;
	}
	
	/**
	 * Builds the unit perpendicular to the given direction and subtracts twice the velocity's
	 * projection onto it. This keeps the component along the direction and flips the one across
	 * it. For example, direction (1, 0) gives n = (0, 1), and velocity (3, 4) becomes (3, -4).
	 * Only x and y are written, and both pooled vectors are released.
	 */
	private static void reflectVelocity(Vector4Float velocity, Vector4Float normal) 
	{
		Vector4Float n = Vector4Float.acquire();
		Vector4Float scratch = Vector4Float.acquire();

		n.x = -normal.y;
		n.y = normal.x;
		n.z = 0.0f;
		n.normalise();

		n.scale((velocity.x * n.x + velocity.y * n.y) * 2.0f);

		velocity.subtractInto(n, scratch);

		velocity.x = scratch.x;
		velocity.y = scratch.y;

		Vector4Float.release(n);
		Vector4Float.release(scratch);
	}

	/**
	 * Maps segment indices, in groups of three, to cushion numbers 0 to 5, e.g. 15 gives 1. Every
	 * other index returns -1, which bounceOffCushion treats as a pocket rail.
	 */
	public static int cushionSide(int collisionSide) 
	{
		switch (collisionSide) 
		{
			case 0:
			case 1:
			case 2:
				return 3;
			case 7:
			case 8:
			case 9:
				return 2;
			case 14:
			case 15:
			case 16:
				return 1;
			case 21:
			case 22:
			case 23:
				return 0;
			case 28:
			case 29:
			case 30:
				return 5;
			case 35:
			case 36:
			case 37:
				return 4;
		}
		return -1;
	}

	/**
	 * Returns the first pocket whose centre lies strictly within rad of the ball in x and y. It
	 * compares squared distances, so no square root is needed.
	 */
	private final int findPocket(float rad) 
	{
		// well inside the cushions no pocket can be reached
		if ((position.x < 115.625f) && (position.x > -115.625f) && (position.y < 239.84375f) && (position.y > -239.84375f)) 
		{
			return -1;
		}

		float r2 = rad * rad;

		// The lowest index wins when two pockets are in range.
		for (int i = 0; i < 6; i++) 
		{
			float d2 = (pocketCentres[i].x - position.x) * (pocketCentres[i].x - position.x) 
				+ (pocketCentres[i].y - position.y) * (pocketCentres[i].y - position.y);

			if (d2 < r2) 
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * A resting ball is left unchanged and returns 0. Otherwise the position moves by velocity ×
	 * dt, z included, and the result has bit targetId set, e.g. targetId 3 returns 8.
	 */
	public final int advance(float dt) 
	{
		if ((flags & 1) == 0) 
		{
			return 0;
		}

		velocity.scaleInto(dt, scratchDelta);

		position.addInPlace(scratchDelta);

		travelX += scratchDelta.x;
		travelY += scratchDelta.y;

		return 1 << collisions.targetId;
	}

	public final void updatePocket(int ballIndex) 
	{
		if ((flags & 1) == 0) 
		{
			return;
		}

		int pocketIndex;

		// The ball commits to a pocket only inside half the pocket radius. Inside the full radius,
		// pocketIndex is set but pocket stays -1, so the code below only nudges the ball toward
		// the centre.
		if (pocket == -1) 
		{
			pocket = findPocket(PoolGame.tableDims[8] * 0.5f);

			if (pocket == -1) 
			{
				pocketIndex = findPocket(PoolGame.tableDims[8]);
			}
			else 
			{
				pocketIndex = pocket;
			}
		} 
		else 
		{
			pocketIndex = pocket;
		}

		// the ball has dropped below the table surface
		if (position.z > 10.9375f) 
		{
			// The all-three-bits pocketed state is applied only once: the ball stops and its
			// velocity is zeroed. Later calls just return.
			if ((flags & (1<<1|1<<2|1<<3)) != (1<<1|1<<2|1<<3)) 
			{
				flags |= (1<<1|1<<2|1<<3);
				flags &= ~1;
				setVelocity(0.0f, 0.0f, 0.0f);
			}
			return;
		}

		// A z exactly equal to 10.9375 fails both this test and the one above, so it falls to the
		// else branch.
		if ((pocketIndex != -1) && (position.z < 10.9375f)) 
		{
			flags |= 1<<2;

			Vector4Float direction = new Vector4Float();

			direction.x = (pocketCentres[pocketIndex].x - position.x);
			direction.y = (pocketCentres[pocketIndex].y - position.y);

			direction.normalise();

			if (pocket == -1) 
			{
				// Not yet committed: adds 0.5 per call along the unit direction to the centre and
				// leaves z alone.
				velocity.x += direction.x * 0.5f;
				velocity.y += direction.y * 0.5f;

				return;
			}

			// The route is added only when Platform.findPot returns -1 for this ball. The time
			// passed is simTime × 256 truncated, e.g. 1.5 gives 384.
			if (Platform.findPot(0, ballIndex) == -1)
			{
				Platform.addRoute(pocket, ballIndex, (int)(256.0f * PoolGame.simTime), pocketCentres[pocket]);
			}
			
			// For pockets 1 and 4, the x/y velocity is replaced by a speed of exactly 1.1 aimed at
			// the centre.
			if ((pocket == 1) || (pocket == 4)) 
			{
				velocity.x = direction.x * 1.1f;
				velocity.y = direction.y * 1.1f;
			}

			// A zero z velocity is seeded at 35/16 = 2.1875 and then grows by 1.2 per call (2.625,
			// then 3.15). Positive z therefore carries the ball down past 10.9375.
			if (velocity.z == 0.0f) 
			{
				velocity.z = 35.0f / 16.0f;
			}

			velocity.z *= 1.2f;
		} 
		else 
		{
			// Leaving pocket range clears the near-pocket bit, unless the ball is already
			// pocketed.
			if ((flags & (1<<1|1<<2|1<<3)) != (1<<1|1<<2|1<<3)) 
			{
				flags &= ~(1 << 2);
			}
   		}
	}

	public final float resolveCollisions(Ball[] balls, int ballCount, float dt) 
	{
		// Pocketed balls test no other balls. A resting ball is still tested, but only against
		// moving balls, because includeResting is then false.
		if ((flags & (1<<1|1<<2|1<<3)) != (1<<1|1<<2|1<<3)) 
		{
			findBallCollision(balls, ballCount, (flags & 1) != 0, dt);
		}
		if ((flags & 1) != 0) 
		{
			if ((flags & 1<<3) != 1<<3) 
			{
				findCushionCollision(railSegments, dt);
			} 
			else 
			{
				// pocketSegments is shared by all balls, so the search against it is bracketed by
				// shiftByPocket and unshiftByPocket for this ball's pocket.
				PoolGame.shiftByPocket(pocketSegments, pocket);
				findCushionCollision(pocketSegments, dt);
				PoolGame.unshiftByPocket(pocketSegments, pocket);
			}
		}
		return this.collisions.time;
	}

	/**
	 * Solves |p + v·t|² = contact distance² for the earliest t. With equal radii, the subtracted
	 * 2r·2r equals (r + r)². For example, p = (10, 0, 0), v = (-2, 0, 0) and r = 1 give dot = -20,
	 * posDistSq = 96 and discriminant = 16, so t = (20 - 4) / 4 = 4, when the gap is exactly 2. A
	 * negative discriminant or identical velocities (0/0) produce NaN, so both comparisons fail
	 * and no contact is added.
	 */
	public final float findBallCollision(Ball[] balls, int ballCount, boolean includeResting, float dt) 
	{
		float bestTime = dt;
		Ball other = null;
		Vector4Float relPos = scratchDelta;
		Vector4Float relVel = scratchRelative;

		for (int i = ballCount - 1; i >= 0; i--) 
		{
			other = balls[i];
			if (((other.flags & 1) == 0) && (!includeResting)) 
			{
				continue;
			}

			// Skips the slot at collisions.targetId. Pocketed balls are skipped below.
			if (i == collisions.targetId) 
			{
				continue;
			}

			if ((other.flags & (1<<1|1<<2|1<<3)) == (1<<1|1<<2|1<<3)) 
			{
				continue;
			}

			position.subtractInto(other.position, relPos);
			velocity.subtractInto(other.velocity, relVel);

			float dot = relPos.dot(relVel);
			float dotSq = dot * dot;

			float relSpeedSq = relVel.x * relVel.x + relVel.y * relVel.y + relVel.z * relVel.z;

			float posDistSq = relPos.x * relPos.x + relPos.y * relPos.y + relPos.z * relPos.z - radius * 2.0f * (other.radius * 2.0f);

			float discriminant = dotSq - relSpeedSq * posDistSq;

			float collisionTime = (float)(-dot - Math.sqrt(discriminant)) / relSpeedSq;

			if ((collisionTime > 0.0f) && (collisionTime < dt + 0.00001953125f)) 
			{
				// The contact is recorded a small margin early so the balls stop just short of
				// overlap. bestTime takes whatever addBallContact returns.
				bestTime = CollisionSolver.addBallContact(collisions.targetId, i, collisionTime - 0.00001953125f);
			}
		}
		return bestTime;
	}

	/**
	 * Sweeps from the position to position + velocity in x and y. t is the fraction of that sweep
	 * and u the fraction along the segment, so a hit needs u in 0..1 and t in 0..dt. For example,
	 * from (0, 0) to (0, 10) against (-5, 5) to (5, 5), denom = -100, tNum = uNum = -50, so t = u
	 * = 0.5. Parallel segments (denom 0) are skipped.
	 */
	private final void findCushionCollision(Vector4Float[] segments, float dt) 
	{
		scratchDelta.copyFrom(velocity);

		scratchDelta.z = 0.0f;

		float destX = position.x + scratchDelta.x;
		float destY = position.y + scratchDelta.y;

		// a short step that stays inside the cushions cannot hit a rail
		if ((dt <= 1.0f) && (destX < 115.625f) && (destX > -115.625f) && (destY < 239.84375f) && (destY > -239.84375f)) 
		{
			return;
		}

		Vector4Float segA = scratchRelative;
		Vector4Float segB = scratchSegmentEnd;

		Vector4Float start = scratchSegmentStart;
		start.set(position.x, position.y, 0.0f);

		Vector4Float end = scratchTarget;
		end.set(destX, destY, 0.0f);

		for (int i = 0; i < segments.length - 1; i++) 
		{
			segA.copyFrom(segments[i]);
			segB.copyFrom(segments[i + 1]);

			float denom = (segB.y - segA.y) * (end.x - start.x) - (segB.x - segA.x) * (end.y - start.y);

			if (denom != 0.0f) 
			{
				float tNum = (segB.x - segA.x) * (start.y - segA.y) 
					- (segB.y - segA.y) * (start.x - segA.x);

				float uNum = (end.x - start.x) * (start.y - segA.y) 
					- (end.y - start.y) * (start.x - segA.x);

				float t = tNum / denom;

				float u = uNum / denom;

				if ((u >= 0.0f) && (u <= 1.0f) && (t >= 0.0f) && (t < dt + 0.00001953125f)) 
				{
					// Reports the segment's start index, which bounceOffCushion later takes as
					// side.
					CollisionSolver.addCushionContact(collisions.targetId, i, t - 0.00001953125f);
				}
			}
		}
	}

	/**
	 * Reflects collisions.position about the hit segment. A pocket rail commits the ball to the
	 * nearest pocket, sets bit 3 and keeps 25%. A cushion keeps 75%, so a reflected (4, -2)
	 * becomes (3, -1.5), then applies any side spin.
	 */
	public final void bounceOffCushion(int side, Vector4Float[] segments) 
	{
		Vector4Float pos0 = Vector4Float.acquire();
		Vector4Float pos1 = Vector4Float.acquire();
		Vector4Float seg0 = Vector4Float.acquire();
		Vector4Float seg1 = Vector4Float.acquire();

		int cushionIndex = cushionSide(side);

		// Once bit 3 is set, every later bounce is handled as a pocket rail.
		if ((flags & 0x8) != 0) 
		{
			cushionIndex = -1;
		}

		seg0.copyFrom(segments[side]);
		seg1.copyFrom(segments[side + 1]);

		seg0.subtractInto(seg1, cushionDirection);

		reflectVelocity(collisions.position, cushionDirection);

		if (cushionIndex == -1) 
		{
			pocket = MathUtil.nearestPocket(position);
			flags |= 0x8;
			collisions.position.x = collisions.position.x * 0.25f;
			collisions.position.y = collisions.position.y * 0.25f;
		} 
		else 
		{
			collisions.position.x = collisions.position.x * 0.75f;
			collisions.position.y = collisions.position.y * 0.75f;

			if (sideSpin != 0.0f) 
			{
				float px = position.x;
				float py = position.y;
				float spin = sideSpin;

				// Cushions 0 and 3 push x by ±2 × sideSpin, depending on the sign of y. The others
				// push y, depending on the sign of x. For example, sideSpin 0.5 at py = -10 adds 1
				// to x. Side spin then halves.
				if ((cushionIndex == 3) || (cushionIndex == 0)) 
				{
					if (py < 0.0f) 
					{
						collisions.position.x += spin * 2.0f;
					} 
					else 
					{
						collisions.position.x -= spin * 2.0f;
					}
					sideSpin *= 0.5f;
				} 
				else if ((cushionIndex == 2) || (cushionIndex == 1) || (cushionIndex == 4) || (cushionIndex == 5)) 
				{
					if (px > 0.0f) 
					{
						collisions.position.y += spin * 2.0f;
					} 
					else 
					{
						collisions.position.y -= spin * 2.0f;
					}
					sideSpin *= 0.5f;
				}

				// Top and perpendicular spin are cut to 0.15625 only in this branch, i.e. on a
				// cushion hit while sideSpin is non-zero.
				topSpin *= 0.15625f;

				perpendicularSpin *= 0.15625f;
			}
		}

		Vector4Float.release(pos0);
		Vector4Float.release(pos1);
		Vector4Float.release(seg0);
		Vector4Float.release(seg1);
	}

	/**
	 * Removes up to 0.2 of x/y speed while keeping the direction. For example, (3, 4) has speed 5
	 * and becomes 4.8, giving (2.88, 3.84). A speed of 0.15 drops to 0, which stops the ball and
	 * clears bit 0. z is untouched.
	 */
	public final void clampVelocity() 
	{
		float vx = velocity.x;

		if (vx < 0.0f) 
		{
			vx = -vx;
		}

		float vy = velocity.y;

		if (vy < 0.0f) 
		{
			vy = -vy;
		}

		float speed = (float)Math.sqrt(vx * vx + vy * vy);

		float decel = Math.min(speed, 0.2f);

		float newSpeed = speed - decel;

		if ((speed <= 0.0001) || (newSpeed <= 0.0001)) 
		{
			velocity.x = 0.0f; 
			velocity.y = 0.0f; 
			flags = flags & ~1;
		} 
		else 
		{
			velocity.x = velocity.x * newSpeed / speed; 
			velocity.y = velocity.y * newSpeed / speed; 
			flags = flags | 1;
		}
	}

	public final void setSpin(float top, float perpendicular) 
	{
		topSpin = top; 
		perpendicularSpin = perpendicular;
	}

	/**
	 * Skipped near or between pocket rails. The smaller of |top| and |perp| is multiplied by
	 * 2.734375 (on a tie, perp), 4 is subtracted from the sum, and both spins are scaled by what
	 * remains over the sum. For example, top 10 and perp 0 give 6/10, so top becomes 6, and half
	 * the loss (2) comes off velocity.x.
	 */
	public final void decaySpin() 
	{
		if ((flags & (1 << 2 | 1 << 3)) != 0) 
		{
			return;
		}

		float prevTop = topSpin;
		float prevPerp = perpendicularSpin;

		if ((topSpin != 0.0f) || (perpendicularSpin != 0.0f)) 
		{
			float newTopSpin = topSpin;
			float newPerpSpin = perpendicularSpin;

			if (topSpin < 0.0f) 
			{
				newTopSpin = -topSpin;
			}

			if (perpendicularSpin < 0.0f) 
			{
				newPerpSpin = -perpendicularSpin;
			}

			if (newTopSpin < newPerpSpin) 
			{
				newTopSpin = (2.734375f) * newTopSpin;
			} 
			else 
			{
				newPerpSpin = (2.734375f) * newPerpSpin;
			}

			float spinTotal = newTopSpin + newPerpSpin;

			float friction = spinTotal - 4.0f;

			// A remainder under 0.01 zeroes both spins instead of scaling them.
			if (friction < 0.01f) 
			{
				perpendicularSpin = 0.0f;
				topSpin = 0.0f;
			} 
			else 
			{
				float ratio = friction / spinTotal;

				topSpin = topSpin * ratio;

				perpendicularSpin = perpendicularSpin * ratio;

				// Remaining spin keeps the ball flagged as moving even if clampVelocity has
				// stopped it.
				flags = flags | 1;
			}

			float topDelta = prevTop - topSpin;
			float perpDelta = prevPerp - perpendicularSpin;

			velocity.x = velocity.x - topDelta / 2.0f;

			velocity.y = velocity.y - perpDelta / 2.0f;
		}

		if (sideSpin != 0.0f) 
		{
			// Side spin decays geometrically: after 128 calls about 37% is left.
			sideSpin -= sideSpin / 128;
		}
	}

	/**
	 * Clears only the pocket choice and the solver state. Flags, velocity and spin are kept.
	 */
	public final void reset() 
	{
		pocket = -1;
		collisions.reset();
	}

	/**
	 * power / 128 scales the force, and the angle is converted from degrees to radians. For
	 * example, power 256 at 90° gives forceScale 2 and a velocity of about (4, 0).
	 */
	public final void setSpinFromAngle(int power, float angle, int effectLevelX, int effectLevelZ, int ballType) 
	{
		float forceScale = (float)power * 0.0078125f;

		float sinAngle = (float)Math.sin(angle * 0.017453292f);
      
		float cosAngle = (float)Math.cos(angle * 0.017453292f);

		applySpin(forceScale, sinAngle, cosAngle, effectLevelX, effectLevelZ, ballType);
	}

	public final void applySpin(float forceScale, float sinAngle, float cosAngle, int effectLevelX, int effectLevelZ, int ballType) 
	{
		float dirX = sinAngle * forceScale;

		float dirZ = cosAngle * forceScale;

		// Clamping to ±767 keeps each cell index in -2..2 and its neighbour in -3..3, inside the
		// 7-wide table.
		if (effectLevelX >= 768) 
		{
			effectLevelX = 767;
		}
      
		if (effectLevelX <= -768) 
		{
			effectLevelX = -767;
		}
      
		if (effectLevelZ >= 768) 
		{
			effectLevelZ = 767;
		}

		if (effectLevelZ <= -768) 
		{
			effectLevelZ = -767;
		}

		// Splits each level into a cell and a 0..255 weight toward the next cell outward. 300
		// gives cell 1 with weight 44, and -300 gives cell -1 with weight 44 toward cell -2.
		int fracX = (effectLevelX < 0) ? 256 - (effectLevelX & 0xff) : effectLevelX & 0xff;
      
		int fracZ = (effectLevelZ < 0) ? 256 - (effectLevelZ & 0xff) : effectLevelZ & 0xff;
		int cellX;

		if (effectLevelX < 0) 
		{
			int absX = -effectLevelX;
			cellX = -(absX >> 8);
		} 
		else 
		{
			cellX = effectLevelX >> 8;
		}

		if (cellX >= 3) 
		{
			cellX = 2;
		} 
		else if (cellX <= -3) {
			cellX = -2;
		} 

		int nextCellX = (effectLevelX < 0) ? cellX - 1 : cellX + 1;
		int cellZ;

		if (effectLevelZ < 0) 
		{
			int absZ = -effectLevelZ;
			cellZ = -(absZ >> 8);
		} 
		else 
		{
			cellZ = effectLevelZ >> 8;
		}

		if (cellZ >= 3) 
		{
			cellZ = 2;
		} 
		else if (cellZ <= -3) 
		{
			cellZ = -2;
		}

		int nextCellZ = (effectLevelZ < 0) ? cellZ - 1 : cellZ + 1;

		// four neighbouring cells of the 7x7 spin table for this ball type
		int[] offsets = new int[4];
		// Four ints per cell and 49 cells per ball type. For example, cellX 1, cellZ 0 and
		// ballType 0 give offset 4 × (4 + 21) = 100, and channels 0 to 2 follow it.
		offsets[0] = 4 * (3 + cellX + 7 * (3 + cellZ) + 49 * ballType);
		offsets[1] = 4 * (3 + nextCellX + 7 * (3 + cellZ) + 49 * ballType);
		offsets[2] = 4 * (3 + cellX + 7 * (3 + nextCellZ) + 49 * ballType);
		offsets[3] = 4 * (3 + nextCellX + 7 * (3 + nextCellZ) + 49 * ballType);

		try 
		{
			int[] sumR = new int[8];
			int[] sumG = new int[8];
			int[] sumB = new int[8];

			for (int i = 0; i < 4; i++) 
			{
				sumR[i] = MathUtil.spinTable[offsets[i] + (0)];
				sumG[i] = MathUtil.spinTable[offsets[i] + 1];
				sumB[i] = MathUtil.spinTable[offsets[i] + 2];
			}

			// Bilinear interpolation with weights out of 256: first along x within both rows, then
			// along z between those results, leaving the answer in slot 6.
			sumR[5] = sumR[0] + ((sumR[1] - sumR[0]) * fracX >> 8);
			sumG[5] = sumG[0] + ((sumG[1] - sumG[0]) * fracX >> 8);
			sumB[5] = sumB[0] + ((sumB[1] - sumB[0]) * fracX >> 8);

			sumR[6] = sumR[2] + ((sumR[3] - sumR[2]) * fracX >> 8);
			sumG[6] = sumG[2] + ((sumG[3] - sumG[2]) * fracX >> 8);
			sumB[6] = sumB[2] + ((sumB[3] - sumB[2]) * fracX >> 8);

			sumR[6] = sumR[5] + ((sumR[6] - sumR[5]) * fracZ >> 8);
			sumG[6] = sumG[5] + ((sumG[6] - sumG[5]) * fracZ >> 8);
			sumB[6] = sumB[5] + ((sumB[6] - sumB[5]) * fracZ >> 8);

			// The table values are divided by 128 and rotated by the shot direction (dirX, dirZ).
			// sideSpin comes from channel 2 alone and does not depend on power or angle.
			this.topSpin = ((float)sumR[6] * 0.0078125f * dirZ + (float)sumG[6] * 0.0078125f * dirX);
			this.perpendicularSpin = ((float)sumG[6] * 0.0078125f * dirZ - (float)sumR[6] * 0.0078125f * dirX);
			this.sideSpin = ((float)sumB[6] * 0.0078125f);
		} 
		catch (Throwable t) 
		{
			topSpin = 0.0f;
			perpendicularSpin = 0.0f;
			sideSpin = 0.0f;
		}

		velocity.x = dirX * 2.0f;
		velocity.y = dirZ * 2.0f;
		velocity.z = 0.0f;

		flags |= 1;
	}
}
