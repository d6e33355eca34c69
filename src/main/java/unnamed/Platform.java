/*
 * Records the events of a shot in a fixed pool of 55 MenuItemState slots and answers rule queries
 * over them. It also holds a current root entry whose flagged children carry turn and match data.
 * Entries are added through addRoute, addSimple, addTarget and addPair. Each stores a ball, a
 * second value (passed as pocket, cushion or ballB) and the time ×256 in values 0 to 2, and marks
 * its kind with flag bits. The find and count helpers scan slots[0..count) by required and
 * excluded bits, so init must run before any entry is added. Methods that read current assume
 * setCurrent stored a non-null root, except where they check for null.
 */
package unnamed;

import java.util.Random;

public final class Platform {

	/**
	 * Only indices below count are live; add() overwrites the pooled object in place, while push()
	 * stores a new one.
	 */
	private static MenuItemState[] slots;
	/**
	 * Its children are looked up by the high bits 0x40000000, 0x20000000, 0x10000000 and
	 * 0x08000000.
	 */
	private static MenuItemState current;
	/**
	 * Entries stay in insertion order, so a larger index means a later event.
	 */
	private static int count = 0;
	/**
	 * Rows are indexed by addRoute's pocket argument (0 to 5) and list the second values an
	 * earlier 0x200 entry may keep; -1 only pads a row to three columns.
	 */
	public static final int[][] triples = {
		{3, 2, 1},
		{2, 1, -1},
		{0, 2, 1},
		{3, 4, 5},
		{4, 5, -1},
		{0, 4, 5}
	};

	/**
	 * Allocates the pool only on the first call, so later calls just empty it.
	 */
	public static final void init() {
		if (slots == null) {
			slots = new MenuItemState[55];
			for (int i = 0; i < 55; i++) {
				slots[i] = new MenuItemState(1);
			}
		}
		count = 0;
	}

	/**
	 * Leaves old objects in place; the next add or push overwrites them.
	 */
	public static void reset() {
		count = 0;
	}

	public static MenuItemState at(int index) {
		return slots[index];
	}

	/** Fills the next pooled slot; when the pool is full a lower-priority entry must be evicted first. */
	private static void add(int mask, int kind, int from, int to, int priority, Vector4Float listener) {
		// Example: a full pool and priority 1 evict a childless entry of priority 0 or 1; if none
		// exists, the new event is silently dropped.
		if (count >= 55 && !pruneOne(priority)) {
			return;
		}
		slots[count].reset(1, mask, kind, from, to, priority, listener);
		count++;
	}

	private static void push(MenuItemState packet) {
		if (count >= 55 && !pruneOne(packet.priority)) {
			return;
		}
		// Stores the caller's object itself, so the flags and priority addRoute built are kept.
		slots[count] = packet;
		count++;
	}

	/**
	 * Builds a priority-2 entry with 0x400, plus 0x40 if the ball's bit is clear in
	 * PoolMatch.ballMask, else 0x20. For a nonzero ball it first prunes and links earlier entries.
	 */
	public static void addRoute(int pocket, int ball, int time, Vector4Float listener) {
		MenuItemState packet = new MenuItemState(1);
		packet.addFlags(1024);
		if ((PoolMatch.ballMask & (1 << ball)) == 0) {
			packet.addFlags(64);
		} else {
			packet.addFlags(32);
		}
		packet.setPriority(2);
		packet.setData(listener);
		packet.setValue(0, ball);
		packet.setValue(1, pocket);
		packet.setValue(2, time);

		if (ball != 0) {
			// drop earlier blocked entries of this origin whose target is not in the row
			int scan = count - 1;
			while (scan >= 0) {
				// Mask 512 yields only entries with 0x80|0x200 whose first value is ball; pocket
				// indexes triples, so it must be 0 to 5.
				int hit = findAt(scan, ball, 512);
				// Resuming below the hit stays valid after removeAt, which only shifts entries
				// above it.
				scan = hit - 1;
				if (hit != -1 && !triplesContain(pocket, secondOf(hit))) {
					removeAt(hit);
				}
			}
			// follow linked entries back from the origin, at most five hops
			int hop = count - 1;
			int searchSlot = ball;
			int step = 0;
			// hop moves below each examined hit; step caps the walk at five findAt calls, hit or
			// not.
			while (hop >= 0 && step < 5) {
				int hit = findAt(hop, searchSlot, 0);
				hop = hit - 1;
				step++;
				if (hit != -1) {
					MenuItemState entry = at(hit);
					// Sets bit 1 on both this entry and the packet unless searchSlot is 0; the
					// walk stops once nothing earlier involves searchSlot.
					if ((entry.flags & 0x200) != 0) {
						if (searchSlot != 0) {
							entry.addFlags(1);
							packet.addFlags(1);
						}
						if (findAt(hop, searchSlot, 0) == -1) {
							break;
						}
					} else if ((entry.flags & 0x100) != 0) {
						int partner;
						// partnerOf is taken relative to ball, not searchSlot. A nonzero partner
						// gives bit 2 if this is ball's earliest entry, else bit 16.
						if ((partner = partnerOf(hit, ball)) != 0 && ball != 0) {
							if (findAt(hop, ball, 0) == -1) {
								entry.addFlags(2);
								packet.addFlags(2);
							} else {
								entry.addFlags(16);
								packet.addFlags(16);
							}
							// searchSlot switches to the partner only when it has no earlier
							// entry.
							if (findAt(hop, searchSlot, 0) == -1) {
								searchSlot = partner;
							}
							continue;
						}
						int cross;
						// Partner 0 leads to an earlier entry involving 0: a 0x200 one gives bit
						// 4, a 0x100 one bit 8, and the walk ends either way.
						if ((cross = findAt(hop, 0, 0)) != -1) {
							if ((at(cross).flags & 0x200) != 0) {
								at(cross).addFlags(4);
								packet.addFlags(4);
								break;
							}
							if ((at(cross).flags & 0x100) != 0) {
								at(cross).addFlags(8);
								packet.addFlags(8);
							}
						}
						break;
					}
				}
			}
		}

		push(packet);
	}

	/**
	 * Priority-0 entry with 0x400|0x800 (3072), or 3136 with 0x40 when the ball's bit is clear in
	 * ballMask; its data is the ball's position.
	 */
	private static void addSimple(int pocket, int ball, int time) {
		int flags = 3072;
		if ((PoolMatch.ballMask & (1 << ball)) == 0) {
			flags = 3136;
		}
		add(flags, ball, pocket, time, 0, PoolGame.targetBalls[ball].position);
	}

	/**
	 * The 640 mask (0x200|0x80) gains 0x1000 (4736) only when the ball has a 3072 entry, no 0x1000
	 * entry yet, and isNear holds for the pocket center named by that entry's second value.
	 */
	public static void addTarget(int cushion, int ball, int time, Vector4Float data) {
		int mask = 640;
		MenuItemState destPocket = findType(ball) != -1 ? (Platform.at(findType(ball))) : null;
		if (destPocket != null && findFlagged(ball) == -1 && PoolGame.targetBalls[ball].isNear(27.34375F, PoolGame.pocketCenters[destPocket.getSecondValue()])) {
			mask = 4736;
		}
		add(mask, ball, cushion, time, 1, data);

		// Once a 0x1000 entry exists for the ball, its stored pocket is no longer refreshed.
		if (findFlagged(ball) == -1) {
			refreshTarget(ball);
		}
	}

	/**
	 * Removes only the first 3072 entry of each ball, then rebuilds both through refreshTarget
	 * after adding the pair.
	 */
	public static void addPair(int ballA, int ballB, int time, Vector4Float listener) {
		int keepSlot;
		if ((keepSlot = findType(ballA)) != -1) {
			removeAt(keepSlot);
		}
		if ((keepSlot = findType(ballB)) != -1) {
			removeAt(keepSlot);
		}
		int notOnFlag = 0;
		int priority = 2;
		// Only the first two-ball entry gets priority 2 and may carry 0x40; later ones get
		// priority 0, so they are evicted first. Example: a first pair (0, 5) with bit 5 clear
		// gives flags 0x1C0 = 448.
		if (countMatching(384, 0, 0) > 0) {
			priority = 0;
		} else {
			int objectBall = ballA;
			if (ballA == 0) {
				objectBall = ballB;
			}
			if ((PoolMatch.ballMask & (1 << objectBall)) == 0) {
				notOnFlag = 64;
			}
		}
		int flags = 0x180 | notOnFlag;
		add(flags, ballA, ballB, time, priority, listener);
		refreshTarget(ballA);
		refreshTarget(ballB);
	}

	private static int countMatching(int include, int exclude, int startSlot) {
		int n = 0;
		for (int slot = startSlot; slot < count; slot++) {
			if (at(slot).hasAllFlags(include) && (at(slot).flags & exclude) == 0) {
				n++;
			}
		}
		return n;
	}

	/**
	 * A -1 from findPocketFor leaves the pool unchanged. A changed pocket updates values 1 and 2
	 * of the existing entry, and a missing entry is created by addSimple.
	 */
	public static void refreshTarget(int ball) {
		int pocket = PoolGame.findPocketFor(PoolGame.targetBalls[ball].position, PoolGame.targetBalls[ball].velocity);

		if (pocket != -1) {
			int existing;
			if ((existing = findType(ball)) != -1) {
				if (Platform.at(existing).getValue(1) != pocket) {
					Platform.at(existing).setValue(1, pocket);
					// Time is fixed point ×256, truncated: simTime 1.5 gives 384, and timeOf
					// divides it back.
					Platform.at(existing).setValue(2, (int) (PoolGame.simTime * 256.0F));
					return;
				}
			} else {
				addSimple(pocket, ball, (int) (PoolGame.simTime * 256.0F));
			}
		}
	}

	/**
	 * The vacated slot gets a fresh object because after the shift it aliases slots[count-2]. An
	 * in-place reset in add() would then overwrite that live entry.
	 */
	private static void removeAt(int slot) {
		for (int i = slot; i < count - 1; i++) {
			slots[i] = slots[i + 1];
		}
		slots[count - 1] = new MenuItemState(1);
		count--;
	}

	/** Removes the first childless entry with the lowest priority not above the threshold. */
	private static boolean pruneOne(int threshold) {
		boolean drop = false;
		// Priority 0 is tried first, climbing to threshold. Example: threshold 2 and priorities
		// [2, 1, 0] remove slot 2. Entries with a child are never evicted.
		for (int pri = 0; !drop && pri <= threshold; pri++) {
			for (int slot = 0; slot < count; slot++) {
				if (at(slot).priority == pri && at(slot).child == null) {
					removeAt(slot);
					drop = true;
					break;
				}
			}
		}
		return drop;
	}

	private static int findFrom(int include, int exclude, int startSlot) {
		for (int i = startSlot; i < count; i++) {
			if (at(i).hasAllFlags(include) && (at(i).flags & exclude) == 0) {
				return i;
			}
		}
		return -1;
	}

	private static int findMatch(int include, int exclude, int startSlot, int valueIndex, int expected) {
		for (int i = startSlot; i < count; i++) {
			if (at(i).hasAllFlags(include) && (at(i).flags & exclude) == 0 && at(i).getValue(valueIndex) == expected) {
				return i;
			}
		}
		return -1;
	}

	private static int findBack(int startSlot, int include, int exclude) {
		// A start of -1 scans nothing and returns -1.
		if (startSlot >= count || startSlot == -5) {
			startSlot = count - 1;
		}
		for (int i = startSlot; i >= 0; i--) {
			if (at(i).hasAllFlags(include) && (at(i).flags & exclude) == 0) {
				return i;
			}
		}
		return -1;
	}

	public static int findPot(int startSlot, int ball) {
		return findMatch(1024, 2048, startSlot, 0, ball);
	}

	public static int nextPot(int startSlot) {
		return findFrom(1024, 2048, startSlot);
	}

	public static int findType(int ball) {
		return findMatch(3072, 0, 0, 0, ball);
	}

	public static int findKind(int startSlot) {
		return findFrom(3072, 0, startSlot);
	}

	public static int findFlagged(int slot) {
		return findMatch(4096, 0, 0, 0, slot);
	}

	/**
	 * Bits 0x1C0 are set only by addPair on the first pair whose nonzero ball is clear in
	 * ballMask.
	 */
	public static boolean firstHitWrongBall() {
		return findFrom(448, 0, 0) != -1;
	}

	/**
	 * addRoute entries lack 0x800, so this matches route entries for balls clear in ballMask.
	 */
	public static boolean pottedBallNotOn() {
		return findFrom(1088, 2048, 0) != -1;
	}

	public static boolean noBallHit() {
		return findFrom(384, 0, 0) == -1;
	}

	/** Searches backwards from startSlot; -5 starts at the end. */
	public static final int findAt(int startSlot, int ball, int typeMask) {
		// count is then clamped by findBack to count-1.
		if (startSlot == -5) {
			startSlot = count;
		}
		while (startSlot > -1) {
			int hit = findBack(startSlot, 0x80 | typeMask, 0);
			startSlot = hit - 1;
			if (hit != -1) {
				// A 0x100 entry matches ball in either value, a 0x200 entry only in its first;
				// entries with neither bit are skipped.
				if ((at(hit).flags & 0x100) != 0) {
					if (ball != at(hit).getValue(0) && ball != at(hit).getValue(1)) {
						continue;
					}
					return hit;
				}
				if ((at(hit).flags & 0x200) != 0 && ball == at(hit).getValue(0)) {
					return hit;
				}
			}
		}
		return -1;
	}

	/** Searches forwards from startSlot; -5 starts at the end. */
	public static final int findAtForward(int startSlot, int ball, int resultMask) {
		int scan = startSlot;
		if (startSlot == -5) {
			scan = count;
		}
		while (scan > -1 && (scan = findFrom(0x80 | resultMask, 0, scan)) != -1) {
			// scan moves past the hit first, so scan - 1 is the hit and a mismatch resumes after
			// it.
			scan++;
			if (scan != -1) {
				if ((at(scan - 1).flags & 0x100) != 0) {
					if (ball != at(scan - 1).getValue(0) && ball != at(scan - 1).getValue(1)) {
						continue;
					}
					return scan - 1;
				}
				if ((at(scan - 1).flags & 0x200) != 0 && ball == at(scan - 1).getValue(0)) {
					return scan - 1;
				}
			}
		}
		return -1;
	}

	/**
	 * Example: values (5, 9) with ball 9 give 5; with ball 7 they give 5 as well, since value 0 is
	 * returned whenever it differs from ball.
	 */
	public static final int partnerOf(int slot, int ball) {
		if (slot != -1) {
			int result = Platform.at(slot).getValue(0);
			if (result == ball) {
				return Platform.at(slot).getValue(1);
			}
			return result;
		}
		return -1;
	}

	public static final int firstOf(int slot) {
		return at(slot).getValue(0);
	}

	public static final int secondOf(int slot) {
		return at(slot).getValue(1);
	}

	public static final float timeOf(int slot) {
		return at(slot).getValue(2) / 256.0F;
	}

	public static final Vector4Float dataOf(int slot) {
		return at(slot).getData();
	}

	/**
	 * Excluding 2112 (0x800|0x40) counts only route entries whose ball's bit was set in ballMask.
	 */
	public static int countPotsOn() {
		return countMatching(1024, 2112, 0);
	}

	public static int countPotsNotOn() {
		return countMatching(1088, 2048, 0);
	}

	public static int countPots() {
		return countMatching(1024, 2048, 0);
	}

	public static final int getPottedMask() {
		int i = 0;
		int mask = 0;
		while (i > -1) {
			// A -1 result sets i to -1 and ends the loop. Route entries for balls 3 and 9 give
			// 0x208.
			if ((i = findFrom(1024, 2048, i)) != -1) {
				mask |= 1 << at(i).getValue(0);
				i++;
			}
		}
		return mask;
	}

	public static final int firstHitBall() {
		int found = findFrom(256, 0, 0);
		if (found != -1) {
			return Platform.at(found).getOtherValue(0);
		}
		return -1;
	}

	public static final float firstHitTime() {
		int found = findFrom(256, 0, 0);
		if (found != -1) {
			return Platform.at(found).getValue(2) / 256.0F;
		}
		return -1.0F;
	}

	public static final MenuItemState getPending() {
		if (current != null) {
			return current.resolve();
		}
		return null;
	}

	public static final MenuItemState getShot() {
		return current;
	}

	public static final MenuItemState getTurn() {
		if (current != null) {
			return current.findWithFlag(1073741824);
		}
		return null;
	}

	public static final MenuItemState flag2Child() {
		return current.findWithFlag(536870912);
	}

	public static final MenuItemState getControl() {
		if (current != null) {
			return current.findWithFlag(268435456);
		}
		return null;
	}

	public static final MenuItemState getPendingPacket() {
		return current.findWithFlag(134217728);
	}

	/**
	 * PoolMatch.state becomes 11 even for null.
	 */
	public static final void setCurrent(MenuItemState result) {
		current = result;
		if (result != null) {
			result.addPending(32768);
		}
		PoolMatch.state = 11;
	}

	public static final MenuItemState newChooseMode() {
		MenuItemState choose = new MenuItemState(2);
		// Only bit 31 is set; the mode's settings go into BallSet statics, not into the entry.
		choose.flags = Integer.MIN_VALUE;
		BallSet.rackType = 0;
		BallSet.gameMode = 3;
		BallSet.createPlayers(2);
		BallSet.setControlType(0, 0);
		BallSet.setControlType(1, 1);
		BallSet.setAvatarId(0, 31);
		BallSet.setAvatarId(1, 1);
		return choose;
	}

	public static final MenuItemState newRandomPair() {
		MenuItemState pair = new MenuItemState(2);
		pair.flags = Integer.MIN_VALUE;
		BallSet.rackType = 1;
		BallSet.pocketRadius = 1;
		Random random = new Random();
		// nextInt() % 32 lies in -31..31 before MathUtil.abs; the loop rerolls slot2 until the ids
		// differ.
		int slot1 = MathUtil.abs(random.nextInt() % 32);
		int slot2 = MathUtil.abs(random.nextInt() % 32);
		while (slot1 == slot2) {
			slot2 = MathUtil.abs(random.nextInt() % 32);
		}
		BallSet.setAvatarId(0, slot1);
		BallSet.setAvatarId(1, slot2);
		return pair;
	}

	public static final MenuItemState newChallenge(int challenge) {
		MenuItemState single = new MenuItemState(2);
		single.flags = Integer.MIN_VALUE;
		BallSet.rackType = 2;
		BallSet.pocketRadius = 1;
		BallSet.ballCount = 1;
		BallSet.frameFlags = challenge;
		BallSet.setAvatarId(0, 31);
		return single;
	}

	public static final MenuItemState buildShot(int firstPlayer, int secondPlayer, int frames) {
		MenuItemState pair = new MenuItemState(2);
		// 0x40000000 is the bit getTurn and getOther look up.
		pair.flags = 1073741824;
		pair.setValue(0, -1);
		BallSet.setAvatarId(0, firstPlayer);
		BallSet.setAvatarId(1, secondPlayer);
		BallSet.pocketRadius = frames;
		return pair;
	}

	public static final MenuItemState newRawFlag(int cueSpeed) {
		MenuItemState raw = new MenuItemState(2);
		// 0x20000000 is the bit flag2Child and getSelected look up.
		raw.flags = 536870912;
		BallSet.cueSpeed = cueSpeed;
		raw.setValue(0, -1);
		return raw;
	}

	public static final MenuItemState newValue(int value) {
		MenuItemState encoded = new MenuItemState(2);
		// 0x10000000|0x100000: found by getControl, matching what setTurn sets.
		encoded.flags = 269484032;
		encoded.setValue(0, value);
		return encoded;
	}

	public static final int valueA() {
		return current.getValueFor(134217728, 0);
	}

	public static final int valueAt(int index) {
		// Index 0 of the 0x08000000 child is valueA, hence the offset of one.
		return current.getValueFor(134217728, 1 + index);
	}

	public static final int getSelected() {
		return current.getValueFor(536870912, 0);
	}

	public static final int getOther() {
		return current.getValueFor(1073741824, 0);
	}

	public static final int getSide() {
		return getControl() != null ? getControl().getValue(0) : 0;
	}

	public static final void setValueAt(int index, int value) {
		current.setValueFor(134217728, 1 + index, value);
	}

	public static final void setFlag2Value(int type) {
		MenuItemState child;
		if ((child = flag2Child()) != null) {
			child.setValue(0, type);
			// Any type but -1 is hidden. Type 0 also queues award 20 when rackType is 0 and player
			// 1 has score 0.
			if (type != -1) {
				child.markHidden();
			}
			if (type == 0 && BallSet.rackType == 0 && BallSet.getPlayer(1).score == 0) {
				PoolMatch.markAwardPending(20);
			}
		}
	}

	public static final void setFlag1Value(int type) {
		MenuItemState child;
		if ((child = getTurn()) != null) {
			child.setValue(0, type);
		}
	}

	public static final void setStateValue(int type) {
		// 3145728 is 0x100000|0x200000, the bits setTurn and resumeTurn swap.
		current.setValueFor(3145728, 0, type);
	}

	public static boolean isShotReady() {
		return current.hasFlag(64);
	}

	public static boolean isCueLocked() {
		return current.hasFlag(131072);
	}

	public static boolean hasFlagBit27() {
		return current.hasFlag(134217728);
	}

	public static boolean isBreakPending() {
		return current.hasFlag(524288);
	}

	public static boolean hasReplay() {
		return current.hasFlag(262144);
	}

	/**
	 * turn is used only when no 0x10000000 child exists. An existing child instead gets 0x100000,
	 * loses 0x200000 and 0xC00000, and has its pending state cleared.
	 */
	public static final void setTurn(int turn) {
		MenuItemState child;
		if ((child = getControl()) == null) {
			// no turn entry yet: queue one on the root
			MenuItemState turnPacket;
			(turnPacket = new MenuItemState(2)).reset(2, 269484032, turn, 0, 0, 0, null);
			current.getRoot().setParent(turnPacket);
		} else {
			child.addFlags(1048576);
			child.removeFlags(2097152);
			child.removeFlags(12582912);
			child.clearPending();
			if (isBreakPending()) {
				BallSet.endVisit();
				// XOR 1 flips value 0 between 0 and 1 when current has bit 524288.
				int newTurn = child.getValue(0) ^ 1;
				child.setValue(0, newTurn);
			}
			// For control type 1, aimShot replaces planShot when turnPhase is 2 or current has
			// 262144. Both calls take stats of the getSide() player's avatar.
			if (BallSet.getCurrentControlType() == 1) {
				if (PoolMatch.turnPhase != 2 && !hasReplay()) {
					ShotAimer.planShot(PoolMatch.ballMask,
							BallSet.rackType,
							PoolMatch.turnPhase,
							Avatars.getStat(BallSet.getPlayer(getSide()).avatarId, 0),
							Avatars.getStat(BallSet.getPlayer(getSide()).avatarId, 2));
				} else {
					ShotAimer.aimShot(PoolMatch.ballMask, Avatars.getStat(BallSet.getPlayer(getSide()).avatarId, 0));
				}
			}
			return;
		}
	}

	/**
	 * A new child has 0x10200000 and value 0. An existing one gets 0x200000 instead of 0x100000,
	 * with no side flip or shot planning.
	 */
	public static final void resumeTurn() {
		MenuItemState child;
		if ((child = getControl()) == null) {
			MenuItemState turnPacket;
			(turnPacket = new MenuItemState(2)).reset(2, 270532608, 0, 0, 0, 0, null);
			current.getRoot().setParent(turnPacket);
		} else {
			child.addFlags(2097152);
			child.removeFlags(1048576);
			child.removeFlags(12582912);
			child.clearPending();
		}
	}

	/**
	 * Checks only the three columns of the row; a row outside 0 to 5 throws.
	 */
	private static boolean triplesContain(int row, int key) {
		for (int col = 0; col < 3; col++) {
			if (triples[row][col] == key) {
				return true;
			}
		}
		return false;
	}
}
