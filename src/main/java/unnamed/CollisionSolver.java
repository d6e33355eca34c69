package unnamed;

public final class CollisionSolver {

    private Ball owner;
    public int targetId;
    public float time = Float.MAX_VALUE;
    private byte contactCount = 0;
    private static float minTime;
    private static int heapSize;
    private static int maxCount = 5;
    private static byte[] ballIds = new byte[20];
    private static byte[] sideIds = new byte[20];
    private static byte[] isBallContact = new byte[20];
    private static float[] contactTimes = new float[20];
    private static float[] eventTimes = new float[70];
    private static int[] eventMasks = new int[70];
    private static int eventCount = 0;
    private static int resolveIndex = 0;
    private final byte[] contactIdA = new byte[5];
    private byte[] contactKindB = new byte[5];
    private float[] contactTimesB = new float[5];
    private Vector4Float[] startPoints;
    private Vector4Float[] endPoints;
    private int[] startFlags = new int[25];
    private int[] endFlags = new int[25];
    public int recordCount = 0;
    private int replayIndex = 0;
    public Vector4Float position = new Vector4Float();

    public final void ensureCapacity() {
        if (startPoints == null) {
            startPoints = new Vector4Float[25];
            for (int vIdx = 0; vIdx < 25; vIdx++) {
                startPoints[vIdx] = new Vector4Float();
            }
        }
        if (endPoints == null) {
            endPoints = new Vector4Float[25];
            for (int vIdx = 0; vIdx < 25; vIdx++) {
                endPoints[vIdx] = new Vector4Float();
            }
        }
    }

    public static final void beginFrame(float epsilon, int maxContacts) {
        heapSize = 0;
        minTime = epsilon + 1.953125E-5f;
        maxCount = maxContacts;
    }

    public final void setup(int targetId, Ball owner, float epsilon) {
        this.targetId = targetId;
        this.owner = owner;
        time = epsilon + 1.953125E-5f;
        contactCount = 0;
        position.copyFrom(this.owner.velocity);
    }

    public final void reset() {
        recordCount = 0;
        replayIndex = 0;
    }

    private void clearReplay() {
        replayIndex = 0;
    }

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

    public static final float addFlipperContact(int ballIdx, int segmentIdx, float epsilon) {
        if (epsilon >= minTime + 1.953125E-5f) {
            return minTime;
        } else {
            if (epsilon < minTime) {
                float nextMin = trimContacts(epsilon + 1.953125E-5f);
                if (heapSize >= ballIds.length) {
                    if (!(nextMin > epsilon)) {
                        return minTime;
                    }
                    trimContacts(nextMin);
                }
                minTime = epsilon;
            } else {
                if (maxCount == 1 && heapSize >= maxCount || heapSize >= ballIds.length) {
                    return minTime;
                }
            }
            ballIds[heapSize] = (byte) ballIdx;
            sideIds[heapSize] = (byte) segmentIdx;
            isBallContact[heapSize] = (byte) 1;
            contactTimes[heapSize] = epsilon;
            heapSize += 1;
            return minTime;
        }
    }

    public static final float addBumperContact(int ballIdx, int segmentIdx, float epsilon) {
        if (epsilon >= minTime + 1.953125E-5f) {
            return minTime;
        } else {
            if (epsilon < minTime) {
                float nextMin = trimContacts(epsilon + 1.953125E-5f);
                if (heapSize >= ballIds.length) {
                    if (!(nextMin > epsilon)) {
                        return minTime;
                    }
                    trimContacts(nextMin);
                }
                minTime = epsilon;
            } else {
                if (maxCount == 1 && heapSize >= maxCount || heapSize >= ballIds.length) {
                    return minTime;
                }
            }
            ballIds[heapSize] = (byte) ballIdx;
            sideIds[heapSize] = (byte) segmentIdx;
            isBallContact[heapSize] = (byte) 0;
            contactTimes[heapSize] = epsilon;
            heapSize += 1;
            return minTime;
        }
    }

    private static float trimContacts(float bestTime) {
        float result = -1.0f;
        for (int idx = 0; idx < heapSize; idx++) {
            if (contactTimes[idx] >= bestTime) {
                removeContact(idx--);
            } else if (result < contactTimes[idx]) {
                result = contactTimes[idx];
            }
        }
        return result;
    }

    private static void removeContact(int removeIdx) {
        for (int shiftIdx = removeIdx; shiftIdx < heapSize - 1; shiftIdx++) {
            ballIds[shiftIdx] = ballIds[shiftIdx + 1];
            sideIds[shiftIdx] = sideIds[shiftIdx + 1];
            isBallContact[shiftIdx] = isBallContact[shiftIdx + 1];
            contactTimes[shiftIdx] = contactTimes[shiftIdx + 1];
        }
        heapSize -= 1;
    }

    private float recordContact(float epsilon, int targetIdx, int contactType) {
        time = epsilon;
        if (contactCount >= maxCount) {
            int scanIdx = contactCount - 1;
            while (scanIdx >= 0) {
                if (contactTimesB[scanIdx] > epsilon) {
                    contactIdA[scanIdx] = (byte) targetIdx;
                    contactKindB[scanIdx] = (byte) contactType;
                    contactTimesB[scanIdx] = epsilon;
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
                    if (contactKindB[scanIdx] == 0) {
                        if (contactTimesB[scanIdx] > epsilon) {
                            contactIdA[scanIdx] = (byte) targetIdx;
                            contactKindB[scanIdx] = (byte) contactType;
                            contactTimesB[scanIdx] = epsilon;
                        }
                        return time;
                    } else {
                        scanIdx -= 1;
                    }
                }
            }
            contactIdA[contactCount] = (byte) targetIdx;
            contactKindB[contactCount] = (byte) contactType;
            contactTimesB[contactCount] = epsilon;
            contactCount += 1;
            return time;
        }
    }

    public static final boolean resolveEvents(Ball[] balls, float offset, float timeLimit) {
        if (minTime < timeLimit) {
            for (int idx = heapSize - 1; idx >= 0; idx--) {
                eventMasks[eventCount] |= 1 << ballIds[idx];
                if (isBallContact[idx] == 1) {
                    balls[ballIds[idx]].collisions.recordContact(minTime, sideIds[idx], 1);
                    balls[sideIds[idx]].collisions.recordContact(minTime, ballIds[idx], 1);
                    eventMasks[eventCount] |= 1 << sideIds[idx];
                } else {
                    balls[ballIds[idx]].collisions.recordContact(minTime, sideIds[idx], 0);
                }
            }
            eventTimes[eventCount] = offset + minTime;
            return true;
        } else {
            return false;
        }
    }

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
            int n = eventTimes.length + 5;
            float[] nEventTimes = new float[n];
            System.arraycopy(eventTimes, 0, nEventTimes, 0, eventTimes.length);
            eventTimes = nEventTimes;
            int[] nEventMasks = new int[n];
            System.arraycopy(eventMasks, 0, nEventMasks, 0, eventMasks.length);
            eventMasks = nEventMasks;
        }
        eventTimes[eventCount] = Float.MAX_VALUE;
        eventMasks[eventCount] = 0;
    }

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

    private void addBounce(Vector4Float startPoint, Vector4Float endPoint) {
        if (recordCount >= startPoints.length) {
            int n = startPoints.length + 5;
            Vector4Float[] nStartPoints = new Vector4Float[n];
            System.arraycopy(startPoints, 0, nStartPoints, 0, startPoints.length);
            for (int idx = startPoints.length; idx < nStartPoints.length; idx++) {
                nStartPoints[idx] = new Vector4Float();
            }
            startPoints = nStartPoints;
            Vector4Float[] nEndPoints = new Vector4Float[n];
            System.arraycopy(endPoints, 0, nEndPoints, 0, endPoints.length);
            for (int idx = endPoints.length; idx < nEndPoints.length; idx++) {
                nEndPoints[idx] = new Vector4Float();
            }
            endPoints = nEndPoints;
        }
        startPoints[recordCount].copyFrom(startPoint);
        endPoints[recordCount].copyFrom(endPoint);
        recordCount += 1;
    }

    private void replayBounce(Ball ball) {
        if (replayIndex < recordCount) {
            ball.addVelocity(startPoints[replayIndex]);
            ball.position.copyFrom(endPoints[replayIndex]);
            if (startFlags[replayIndex] == 0) {
                int slotIdx;
                int platformIdx;
                if (endFlags[replayIndex] == -1) {
                    ball.flags |= 8;
                    ball.pocket = MathUtil.nearestPocket(ball.position);
                    SoundManager2.playSound(5);
                } else {
                    slotIdx = Platform.findType(ball.kind);
                    platformIdx = Platform.findCtl(0);
                    if (slotIdx != -1 && platformIdx == -1) {
                        if (Platform.secondOf(slotIdx) == endFlags[replayIndex]) {
                            if ((Platform.at(slotIdx).flags & 16777216) == 0) {
                                SoundManager2.playSound(22);
                            }
                        }
                        Platform.at(slotIdx).addFlags(16777216);
                    }
                    SoundManager2.playSound(13);
                }
                if (targetId == 0 && ball.sideSpin != 0.0f) {
                    ball.sideSpin *= 0.5f;
                    ball.topSpin *= 0.15625f;
                    ball.perpendicularSpin *= 0.15625f;
                }
            } else {
                SoundManager2.playSound(1);
            }
            replayIndex += 1;
            ball.flags |= 1;
        }
    }

    public final int firstContactSide() {
        if (contactCount > 0) {
            return contactKindB[0];
        }
        return -1;
    }

    public final int firstContactId() {
        if (contactCount > 0) {
            return contactIdA[0];
        }
        return -1;
    }

    public final void recordFlags(Ball[] balls) {
        if (recordCount >= startFlags.length) {
            int newSize = startFlags.length + 5;
            int[] nStartFlags = new int[newSize];
            System.arraycopy(startFlags, 0, nStartFlags, 0, startFlags.length);
            startFlags = nStartFlags;
            int[] nEndFlags = new int[newSize];
            System.arraycopy(endFlags, 0, nEndFlags, 0, endFlags.length);
            endFlags = nEndFlags;
        }
        startFlags[recordCount] = 1;
        for (int contactIdx = 0; contactIdx < contactCount; contactIdx++) {
            if (contactKindB[contactIdx] == 1) {
                balls[contactIdA[contactIdx]].collisions.bounceOff(owner.position, owner.velocity);
                if (targetId < contactIdA[contactIdx] && !owner.pocketed) {
                    Platform.addPair(targetId, contactIdA[contactIdx], (int) (PoolGame.simTime * 256.0f), owner.position);
                }
                endFlags[recordCount] = contactIdA[contactIdx];
            } else {
                startFlags[recordCount] = 0;
                if ((owner.flags & 8) != 0) {
                    owner.bounceOffCushion(contactIdA[contactIdx], Ball.pocketSegments);
                } else {
                    owner.bounceOffCushion(contactIdA[contactIdx], Ball.railSegments);
                }

                int cushionId = Ball.cushionSide(contactIdA[contactIdx]);

                if ((owner.flags & 8) != 0) {
                    cushionId = -1;
                }

                if (cushionId != -1 && !owner.pocketed) {
                    Platform.addTarget(cushionId, targetId, (int) (PoolGame.simTime * 256.0f), owner.position);
                }
                endFlags[recordCount] = cushionId;
            }
        }
    }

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

    private void applyOwner() {
        owner.addVelocity(position);
        addBounce(owner.velocity, owner.position);
    }
}
