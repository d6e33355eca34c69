/*
 * Collects the earliest contacts of a simulation step and turns them into per-ball bounce records
 * that can be replayed later. beginFrame opens a time window, and addBallContact and
 * addCushionContact gather candidates into shared static buffers, keeping only those within a
 * small margin of the earliest time. resolveEvents hands the survivors to each involved ball's
 * solver through recordContact and marks those balls in the open event's bit mask. commitEvents
 * then computes and applies the bounces, snapshots velocity and position, and opens the next event
 * slot. replayEvents later walks the events by time and calls replayBounce to restore each
 * snapshot and play its effects.
 */
package unnamed;

public final class CollisionSolver {

    /**
     * Ball whose velocity and position this solver reads and changes; setup assigns it, so setup
     * must run before any contact or bounce method.
     */
    private Ball owner;
    public int targetId;
    /**
     * Time of this ball's latest recorded contact; setup starts it just past the frame duration
     * and recordContact overwrites it.
     */
    public float time = Float.MAX_VALUE;
    /**
     * Number of used slots in hitIds, hitKinds and hitTimes; setup sets it back to zero for each
     * step.
     */
    private byte contactCount = 0;
    /**
     * Earliest pending contact time of the current gather; beginFrame starts it at the duration
     * plus the margin, and the add methods only lower it.
     */
    private static float minTime;
    private static int pendingCount;
    private static int maxCount = 5;
    /**
     * Parallel pending-contact buffers of 20 entries, filled up to pendingCount: ball index, other
     * ball or cushion segment, 1 for a ball contact or 0 for a cushion, and contact time.
     */
    private static byte[] ballIds = new byte[20];
    private static byte[] otherIds = new byte[20];
    private static byte[] isBallContact = new byte[20];
    private static float[] contactTimes = new float[20];
    /**
     * Per-event absolute time and bit mask of involved ball indices; the slot at eventCount is the
     * open one and holds Float.MAX_VALUE until resolveEvents fills it.
     */
    private static float[] eventTimes = new float[70];
    private static int[] eventMasks = new int[70];
    private static int eventCount = 0;
    /**
     * Replay cursor into eventTimes and eventMasks, advanced by replayEvents.
     */
    private static int resolveIndex = 0;
    private final byte[] hitIds = new byte[5];
    private byte[] hitKinds = new byte[5];
    private float[] hitTimes = new float[5];
    /**
     * Per-bounce snapshots, allocated by ensureCapacity; addBounce copies into existing objects,
     * so ensureCapacity must run before the first commitEvents that involves this ball.
     */
    private Vector4Float[] savedVelocities;
    private Vector4Float[] savedPositions;
    /**
     * Per recorded bounce: ballHitsOnly is 1 when every contact was with a ball, and hitTargets
     * holds the last contact's ball index or cushion id, with -1 read by replayBounce as a pocket.
     */
    private int[] ballHitsOnly = new int[25];
    private int[] hitTargets = new int[25];
    public int recordCount = 0;
    private int replayIndex = 0;
    /**
     * Holds the owner's working velocity, not a position: setup copies the velocity in, bounceOff
     * adjusts it and applyOwner passes it to the owner.
     */
    public Vector4Float position = new Vector4Float();

    public final void ensureCapacity() {
        if (savedVelocities == null) {
            savedVelocities = new Vector4Float[25];
            for (int vIdx = 0; vIdx < 25; vIdx++) {
                savedVelocities[vIdx] = new Vector4Float();
            }
        }
        if (savedPositions == null) {
            savedPositions = new Vector4Float[25];
            for (int vIdx = 0; vIdx < 25; vIdx++) {
                savedPositions[vIdx] = new Vector4Float();
            }
        }
    }

    /**
     * Starts a gather; adding the margin lets a contact exactly at the duration pass, e.g.
     * duration 1.0 gives minTime about 1.0000195 and a contact at 1.0 becomes the new minimum.
     */
    public static final void beginFrame(float duration, int maxContacts) {
        pendingCount = 0;
        minTime = duration + 1.953125E-5f;
        maxCount = maxContacts;
    }

    public final void setup(int targetId, Ball owner, float duration) {
        this.targetId = targetId;
        this.owner = owner;
        time = duration + 1.953125E-5f;
        contactCount = 0;
        position.copyFrom(this.owner.velocity);
    }

    /**
     * reset drops all recorded bounces, while clearReplay only rewinds the cursor so the same
     * records can be replayed again.
     */
    public final void reset() {
        recordCount = 0;
        replayIndex = 0;
    }

    private void clearReplay() {
        replayIndex = 0;
    }

    /**
     * Empties the event list and writes the sentinel so nextEventTime and currentEventTime return
     * Float.MAX_VALUE until an event is resolved.
     */
    public static final void resetAll() {
        eventCount = 0;
        resolveIndex = 0;
        eventTimes[eventCount] = Float.MAX_VALUE;
        eventMasks[eventCount] = 0;
    }

    public static final void clearRange(Ball[] balls, int ballCount) {
        resolveIndex = 0;
        for (int ballIdx = ballCount - 1; ballIdx >= 0; ballIdx--) {
            balls[ballIdx].collisions.clearReplay();
        }
    }

    /**
     * Contacts at or beyond minTime plus the margin are rejected. An earlier contact first trims
     * pending entries that are not within the margin of it, e.g. minTime 0.5 and a new contact at
     * 0.3 drops every 0.5 entry. A contact within the margin that is not earlier is appended
     * unless maxCount is 1 and one is already pending, or the buffer is full. The returned minTime
     * lets the caller skip later candidates.
     */
    public static final float addBallContact(int ballIdx, int otherIdx, float contactTime) {
        if (contactTime >= minTime + 1.953125E-5f) {
            return minTime;
        } else {
            if (contactTime < minTime) {
                float nextMin = trimContacts(contactTime + 1.953125E-5f);
                // When the buffer is still full, every remaining entry lies within the margin; if
                // the latest of them is after contactTime, trimming at it frees room, otherwise
                // the new contact is dropped.
                if (pendingCount >= ballIds.length) {
                    if (!(nextMin > contactTime)) {
                        return minTime;
                    }
                    trimContacts(nextMin);
                }
                minTime = contactTime;
            } else {
                if (maxCount == 1 && pendingCount >= maxCount || pendingCount >= ballIds.length) {
                    return minTime;
                }
            }
            ballIds[pendingCount] = (byte) ballIdx;
            otherIds[pendingCount] = (byte) otherIdx;
            isBallContact[pendingCount] = (byte) 1;
            contactTimes[pendingCount] = contactTime;
            pendingCount += 1;
            return minTime;
        }
    }

    /**
     * Same acceptance rules as addBallContact on the same shared buffer, but stores a cushion
     * segment index and a 0 flag so resolveEvents records it on one ball only.
     */
    public static final float addCushionContact(int ballIdx, int segmentIdx, float contactTime) {
        if (contactTime >= minTime + 1.953125E-5f) {
            return minTime;
        } else {
            if (contactTime < minTime) {
                float nextMin = trimContacts(contactTime + 1.953125E-5f);
                if (pendingCount >= ballIds.length) {
                    if (!(nextMin > contactTime)) {
                        return minTime;
                    }
                    trimContacts(nextMin);
                }
                minTime = contactTime;
            } else {
                if (maxCount == 1 && pendingCount >= maxCount || pendingCount >= ballIds.length) {
                    return minTime;
                }
            }
            ballIds[pendingCount] = (byte) ballIdx;
            otherIds[pendingCount] = (byte) segmentIdx;
            isBallContact[pendingCount] = (byte) 0;
            contactTimes[pendingCount] = contactTime;
            pendingCount += 1;
            return minTime;
        }
    }

    /**
     * Removes every pending entry timed at or after bestTime and returns the latest remaining
     * time, or -1 when none remain; idx-- re-checks the slot that removeContact shifted into
     * place.
     */
    private static float trimContacts(float bestTime) {
        float result = -1.0f;
        for (int idx = 0; idx < pendingCount; idx++) {
            if (contactTimes[idx] >= bestTime) {
                removeContact(idx--);
            } else if (result < contactTimes[idx]) {
                result = contactTimes[idx];
            }
        }
        return result;
    }

    /**
     * Shifts later entries down one place so the buffer stays packed and in insertion order.
     */
    private static void removeContact(int removeIdx) {
        for (int shiftIdx = removeIdx; shiftIdx < pendingCount - 1; shiftIdx++) {
            ballIds[shiftIdx] = ballIds[shiftIdx + 1];
            otherIds[shiftIdx] = otherIds[shiftIdx + 1];
            isBallContact[shiftIdx] = isBallContact[shiftIdx + 1];
            contactTimes[shiftIdx] = contactTimes[shiftIdx + 1];
        }
        pendingCount -= 1;
    }

    /**
     * When the list already has maxCount entries, scans back from the newest and overwrites the
     * first entry that is later than contactTime, without growing the list. Otherwise a cushion
     * contact replaces the nearest earlier cushion entry if that entry is later, and never adds a
     * second cushion entry; ball contacts are always appended.
     */
    private float recordContact(float contactTime, int targetIdx, int contactType) {
        time = contactTime;
        if (contactCount >= maxCount) {
            int scanIdx = contactCount - 1;
            while (scanIdx >= 0) {
                if (hitTimes[scanIdx] > contactTime) {
                    hitIds[scanIdx] = (byte) targetIdx;
                    hitKinds[scanIdx] = (byte) contactType;
                    hitTimes[scanIdx] = contactTime;
                    break;
                } else {
                    scanIdx -= 1;
                }
            }
            return time;
        } else {
            if (contactType == 0) {
                int scanIdx = contactCount - 1;
                while (scanIdx >= 0) {
                    if (hitKinds[scanIdx] == 0) {
                        if (hitTimes[scanIdx] > contactTime) {
                            hitIds[scanIdx] = (byte) targetIdx;
                            hitKinds[scanIdx] = (byte) contactType;
                            hitTimes[scanIdx] = contactTime;
                        }
                        return time;
                    } else {
                        scanIdx -= 1;
                    }
                }
            }
            hitIds[contactCount] = (byte) targetIdx;
            hitKinds[contactCount] = (byte) contactType;
            hitTimes[contactCount] = contactTime;
            contactCount += 1;
            return time;
        }
    }

    /**
     * Does nothing and returns false unless the earliest contact falls before timeLimit. Otherwise
     * every pending contact is recorded at minTime, on both balls for a ball contact, its balls
     * are ORed into the open mask, and offset plus minTime becomes the event time; commitEvents
     * must follow to close the slot.
     */
    public static final boolean resolveEvents(Ball[] balls, float offset, float timeLimit) {
        if (minTime < timeLimit) {
            for (int idx = pendingCount - 1; idx >= 0; idx--) {
                eventMasks[eventCount] |= 1 << ballIds[idx];
                if (isBallContact[idx] == 1) {
                    balls[ballIds[idx]].collisions.recordContact(minTime, otherIds[idx], 1);
                    balls[otherIds[idx]].collisions.recordContact(minTime, ballIds[idx], 1);
                    eventMasks[eventCount] |= 1 << otherIds[idx];
                } else {
                    balls[ballIds[idx]].collisions.recordContact(minTime, otherIds[idx], 0);
                }
            }
            eventTimes[eventCount] = offset + minTime;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Two passes are needed: every marked ball first runs recordFlags, whose bounceOff calls read
     * the partners' current velocities, and only then does applyOwner change those velocities.
     * Merging the passes would let a ball's new velocity feed its partner's bounce. The arrays
     * then grow by 5 when full and a fresh sentinel slot opens.
     */
    public static final void commitEvents(Ball[] balls) {
        int idx;
        for (idx = BallSet.activeCount - 1; idx >= 0; idx--) {
            if ((1 << idx & eventMasks[eventCount]) != 0) {
                balls[idx].collisions.recordFlags(balls);
            }
        }
        for (idx = BallSet.activeCount - 1; idx >= 0; idx--) {
            if ((1 << idx & eventMasks[eventCount]) != 0) {
                balls[idx].collisions.applyOwner();
            }
        }
        eventCount += 1;
        if (eventCount >= eventTimes.length) {
            int newSize = eventTimes.length + 5;
            float[] newEventTimes = new float[newSize];
            System.arraycopy(eventTimes, 0, newEventTimes, 0, eventTimes.length);
            eventTimes = newEventTimes;
            int[] newEventMasks = new int[newSize];
            System.arraycopy(eventMasks, 0, newEventMasks, 0, eventMasks.length);
            eventMasks = newEventMasks;
        }
        eventTimes[eventCount] = Float.MAX_VALUE;
        eventMasks[eventCount] = 0;
    }

    /**
     * Replays at most one event per call, and only if its time is at or before offset plus
     * timeDelta; the snapshots come from the solvers of PoolGame.targetBalls, applied to the
     * matching entries of balls.
     */
    public static final void replayEvents(Ball[] balls, float offset, float timeDelta) {
        if (eventTimes[resolveIndex] <= offset + timeDelta) {
            for (int idx = BallSet.activeCount - 1; idx >= 0; idx--) {
                if ((eventMasks[resolveIndex] & 1 << idx) != 0) {
                    PoolGame.targetBalls[idx].collisions.replayBounce(balls[idx]);
                }
            }
            resolveIndex += 1;
        }
    }

    public static final float nextEventTime() {
        return eventTimes[eventCount];
    }

    public static final float currentEventTime() {
        return eventTimes[resolveIndex];
    }

    /**
     * Grows both snapshot arrays by 5 and fills the new slots with fresh vectors, so copyFrom
     * always has an object to write into.
     */
    private void addBounce(Vector4Float ballVelocity, Vector4Float ballPosition) {
        if (recordCount >= savedVelocities.length) {
            int newSize = savedVelocities.length + 5;
            Vector4Float[] newVelocities = new Vector4Float[newSize];
            System.arraycopy(savedVelocities, 0, newVelocities, 0, savedVelocities.length);
            for (int idx = savedVelocities.length; idx < newVelocities.length; idx++) {
                newVelocities[idx] = new Vector4Float();
            }
            savedVelocities = newVelocities;
            Vector4Float[] newPositions = new Vector4Float[newSize];
            System.arraycopy(savedPositions, 0, newPositions, 0, savedPositions.length);
            for (int idx = savedPositions.length; idx < newPositions.length; idx++) {
                newPositions[idx] = new Vector4Float();
            }
            savedPositions = newPositions;
        }
        savedVelocities[recordCount].copyFrom(ballVelocity);
        savedPositions[recordCount].copyFrom(ballPosition);
        recordCount += 1;
    }

    /**
     * Applies the next saved snapshot: the saved velocity goes to addVelocity and the saved
     * position is copied. A record with a cushion contact and target -1 sets flag 8 and a nearest
     * pocket; any other cushion target updates the Platform entry for this ball's kind when
     * nextPot(0) is -1. Balls with targetId 0 and nonzero side spin lose half their side spin and
     * keep 0.15625 of their top and perpendicular spin.
     */
    private void replayBounce(Ball ball) {
        if (replayIndex < recordCount) {
            ball.addVelocity(savedVelocities[replayIndex]);
            ball.position.copyFrom(savedPositions[replayIndex]);
            if (ballHitsOnly[replayIndex] == 0) {
                int slotIdx;
                int platformIdx;
                if (hitTargets[replayIndex] == -1) {
                    ball.flags |= 8;
                    ball.pocket = MathUtil.nearestPocket(ball.position);
                    SoundManager.playSound(5);
                } else {
                    slotIdx = Platform.findType(ball.kind);
                    platformIdx = Platform.nextPot(0);
                    if (slotIdx != -1 && platformIdx == -1) {
                        if (Platform.secondOf(slotIdx) == hitTargets[replayIndex]) {
                            if ((Platform.at(slotIdx).flags & 16777216) == 0) {
                                SoundManager.playSound(22);
                            }
                        }
                        Platform.at(slotIdx).addFlags(16777216);
                    }
                    SoundManager.playSound(13);
                }
                if (targetId == 0 && ball.sideSpin != 0.0f) {
                    ball.sideSpin *= 0.5f;
                    ball.topSpin *= 0.15625f;
                    ball.perpendicularSpin *= 0.15625f;
                }
            } else {
                SoundManager.playSound(1);
            }
            replayIndex += 1;
            ball.flags |= 1;
        }
    }

    /**
     * Both accessors return -1 when no contact was recorded this step, otherwise the kind or id in
     * slot 0.
     */
    public final int firstContactKind() {
        if (contactCount > 0) {
            return hitKinds[0];
        }
        return -1;
    }

    public final int firstContactId() {
        if (contactCount > 0) {
            return hitIds[0];
        }
        return -1;
    }

    /**
     * Fills the record slot at recordCount, which addBounce in applyOwner advances afterwards, so
     * this must run first for the same event. Each ball contact sends this owner's position and
     * velocity to the partner's bounceOff, and the pair is reported once, from the lower targetId,
     * unless pocketed. Each cushion contact bounces the owner off pocket or rail segments
     * depending on flag 8 and reports the cushion side; time is passed as simTime times 256
     * truncated.
     */
    public final void recordFlags(Ball[] balls) {
        if (recordCount >= ballHitsOnly.length) {
            int newSize = ballHitsOnly.length + 5;
            int[] newBallHitsOnly = new int[newSize];
            System.arraycopy(ballHitsOnly, 0, newBallHitsOnly, 0, ballHitsOnly.length);
            ballHitsOnly = newBallHitsOnly;
            int[] newHitTargets = new int[newSize];
            System.arraycopy(hitTargets, 0, newHitTargets, 0, hitTargets.length);
            hitTargets = newHitTargets;
        }
        ballHitsOnly[recordCount] = 1;
        for (int contactIdx = 0; contactIdx < contactCount; contactIdx++) {
            if (hitKinds[contactIdx] == 1) {
                balls[hitIds[contactIdx]].collisions.bounceOff(owner.position, owner.velocity);
                if (targetId < hitIds[contactIdx] && !owner.pocketed) {
                    Platform.addPair(targetId, hitIds[contactIdx], (int) (PoolGame.simTime * 256.0f), owner.position);
                }
                hitTargets[recordCount] = hitIds[contactIdx];
            } else {
                ballHitsOnly[recordCount] = 0;
                if ((owner.flags & 8) != 0) {
                    owner.bounceOffCushion(hitIds[contactIdx], Ball.pocketSegments);
                } else {
                    owner.bounceOffCushion(hitIds[contactIdx], Ball.railSegments);
                }

                // Flag 8 forces the id to -1, so the cushion is not reported to Platform and
                // replayBounce treats the record as a pocket.
                int cushionId = Ball.cushionSide(hitIds[contactIdx]);

                if ((owner.flags & 8) != 0) {
                    cushionId = -1;
                }

                if (cushionId != -1 && !owner.pocketed) {
                    Platform.addTarget(cushionId, targetId, (int) (PoolGame.simTime * 256.0f), owner.position);
                }
                hitTargets[recordCount] = cushionId;
            }
        }
    }

    /**
     * Removes from the working velocity its component, relative to the other ball's velocity,
     * along the line between centres. Example: centres offset (3,4) give normal (0.6,0.8);
     * relative velocity (1,0) gives relSpeed 0.6, so (0.36,0.48) is subtracted. That leaves a
     * working velocity of (0.64,-0.48), which is perpendicular to the normal.
     */
    public final void bounceOff(Vector4Float otherPos, Vector4Float otherVel) {
        owner.flags |= 1;
        Vector4Float repelVec = Vector4Float.acquire();
        float dx = owner.position.x - otherPos.x;
        float dy = owner.position.y - otherPos.y;
        float magSq = dx * dx + dy * dy;
        float mag = (float) Math.sqrt(magSq);
        dx /= mag;
        dy /= mag;
        float nx = dx;
        float ny = dy;
        float relVx = position.x - otherVel.x;
        float relVy = position.y - otherVel.y;
        float relSpeed = relVx * nx + relVy * ny;
        float deltaX = nx * relSpeed;
        float deltaY = ny * relSpeed;
        position.x -= deltaX;
        position.y -= deltaY;
        Vector4Float.release(repelVec);
    }

    /**
     * Passes the accumulated working velocity to the owner, then snapshots the resulting velocity
     * and position as this event's bounce.
     */
    private void applyOwner() {
        owner.addVelocity(position);
        addBounce(owner.velocity, owner.position);
    }
}
