/*
 * Plans a computer shot for the cue ball, balls[0]. setup stores the pockets, pocket normals and
 * balls and allocates the scratch vectors every other method reuses, so it must run first. aimShot
 * first looks for a direct pot: it aims at a ghost ball behind each allowed object ball on that
 * ball's line to a pocket, and rejects thin cuts and blocked lines. Otherwise it picks the widest
 * angular gap left open between balls, seen directly or mirrored in a cushion line. The result
 * lands in scratch[9], which getShot and applyShot read.
 */
package unnamed;

import java.util.Random;

public final class ShotAimer
{

    public ShotAimer()
    {
    }

    public static final void setup(int count, int pocketCount, Vector4Float pockets[], Vector4Float normals[], Ball balls[], float r)
    {
        ShotAimer.pockets = pockets;
        pocketNormals = normals;
        ShotAimer.balls = balls;
        ballCount = count;
        ShotAimer.pocketCount = pocketCount;
        ballDiameter = 2.0F * r;
        arcStart = new float[5][ballCount];
        arcEnd = new float[5][ballCount];
        arcDistance = new float[5][ballCount];
        anchorCount = 5;
        anchors = new float[anchorCount * 2];
        // Anchors are five cue-ball spots stored as x, y pairs, built from BallSet.ballCoords
        // scaled by 1/128. The arc tables hold one row per view: 0 is direct and 1 to 4 are
        // mirrored.
        anchors[0] = 0.0078125F * (BallSet.ballCoords[2] / 2);
        anchors[1] = 0.0078125F * BallSet.ballCoords[7];
        anchors[2] = -anchors[0];
        anchors[3] = anchors[1];
        anchors[4] = 0.0F;
        anchors[5] = 0.0078125F * BallSet.ballCoords[7] + anchors[0];
        anchors[6] = anchors[0];
        anchors[7] = anchors[1] + 21.875F;
        anchors[8] = -anchors[0];
        anchors[9] = anchors[7];
        bestScore = 0.0F;
        // Scratch roles in aimShot: 0 is the pocket-to-ball direction, 2 the ghost ball, 3 the cue
        // direction, 8 the saved cue position, 9 the shot direction with power in w, and 10 the
        // pocket line of the chosen pot.
        scratch = new Vector4Float[11];
        for(int i = 0; i < 11; i++)
            scratch[i] = new Vector4Float();

    }

    // Returns 1 if a ball blocks the cue path, 2 if one blocks the path to the pocket, else 0.
    private static final int checkPath(Vector4Float cueBall, Vector4Float cueDirection, Vector4Float ghostBall, Vector4Float objectBall, Vector4Float dirToPocket, Vector4Float pocket, int target)
    {
        // scratch[5] is the cue direction turned a quarter turn; it measures a ball's sideways
        // offset from the cue line.
        scratch[5].x = cueDirection.y;
        scratch[5].y = -cueDirection.x;
        scratch[5].z = 0.0F;
        ghostBall.subtractInto(cueBall, scratch[7]);
        // The ghost ball's distance along the cue line; only balls ahead of the cue ball and
        // nearer than this can block.
        float impactDistance = scratch[7].dot(cueDirection);
        float pocketDistance = 0.0F;
        if(objectBall != null)
        {
            scratch[6].x = dirToPocket.y;
            scratch[6].y = -dirToPocket.x;
            scratch[6].z = 0.0F;
            pocket.subtractInto(objectBall, scratch[7]);
            // dirToPocket points from the pocket toward the object ball, so negating the
            // projection gives a positive distance to the pocket.
            pocketDistance = -scratch[7].dot(dirToPocket);
        }
        for(int i = 1; i < ballCount; i++)
        {
            // The cue ball (index 0), the target and any ball with a flag in 0xe are never
            // blockers.
            if(i == target || (balls[i].flags & 0xe) != 0)
                continue;
            balls[i].position.subtractInto(cueBall, scratch[7]);
            float sideOffset;
            // A ball blocks when its centre is less than one diameter sideways from the line and
            // lies between the line's start and end. Each ball is tested against the cue line
            // before the pocket line.
            if((sideOffset = scratch[7].dot(scratch[5])) > -ballDiameter && sideOffset < ballDiameter)
            {
                float ahead;
                if((ahead = scratch[7].dot(cueDirection)) > 0.0F && ahead < impactDistance)
                    return 1;
            }
            if(objectBall == null)
                continue;
            balls[i].position.subtractInto(objectBall, scratch[7]);
            if((sideOffset = scratch[7].dot(scratch[6])) > -ballDiameter && sideOffset < ballDiameter)
            {
                float aheadOfPocket;
                if((aheadOfPocket = -scratch[7].dot(dirToPocket)) > 0.0F && aheadOfPocket < pocketDistance)
                    return 2;
            }
        }

        return 0;
    }

    private static final void computeArc(int idx, int mirror)
    {
        // Records the angular interval the ball at idx covers as seen from the cue ball. The
        // half-width is atan2 of one diameter over the distance, centred on the ball's direction.
        float x = balls[idx].position.x;
        float y = balls[idx].position.y;
        // Mirrors 1 to 4 reflect the ball across the x or y of pockets[0] or pockets[5], giving
        // the image used for a one-cushion bank.
        switch(mirror)
        {
        case 1:
            x = pockets[0].x - (x - pockets[0].x);
            break;

        case 2:
            x = pockets[5].x + (pockets[5].x - x);
            break;

        case 3:
            y = pockets[0].y - (y - pockets[0].y);
            break;

        case 4:
            y = pockets[5].y + (pockets[5].y - y);
            break;
        }
        float dx = x - balls[0].position.x;
        float dy = y - balls[0].position.y;
        float angle = (float)MathUtil.atan2(dx, dy);
        float distance = (float)Math.sqrt(dx * dx + dy * dy);
        float halfWidth;
        // A half-width of π or more is replaced by 2π minus it.
        if((halfWidth = (float)MathUtil.atan2(ballDiameter, distance)) >= 3.141592653589793D)
            halfWidth = 6.2831855F - halfWidth;
        arcStart[mirror][idx] = angle - halfWidth;
        arcEnd[mirror][idx] = angle + halfWidth;
        arcDistance[mirror][idx] = 1.0F * distance;
    }

    public static final int planShot(int ballMask, int rackType, int turnPhase, int aimSkill, int skill2)
    {
        // Only scores below 0.1 are kept, and lower is better. The loop visits only i = 2, the
        // pair anchors[4], anchors[5].
        float lowestScore = 0.1F;
        int bestAnchor = 1;
        boolean allBlocked = true;
        Vector4Float bestShot = new Vector4Float();
        for(int i = 2; i < 3; i++)
        {
            boolean spotFree = true;
            int anchor = i << 1;
            balls[0].position.x = anchors[anchor];
            balls[0].position.y = anchors[anchor + 1];
            // A spot that overlaps any live ball is skipped and counts as blocked.
            for(int j = 1; j < ballCount; j++)
            	if(((balls[j].flags & 0xe) == 0) && balls[0].checkOverlap(balls[j]) != 0)
                {
                    spotFree = false;
                    break;
                }

            if(spotFree)
            {
                aimShot(ballMask, aimSkill);
                float score = bestScore;
                if(allBlocked)
                    allBlocked = aimBlocked;
                if(score < lowestScore)
                {
                    lowestScore = score;
                    bestAnchor = anchor;
                    bestShot.copyFrom(scratch[9]);
                }
            } else
            {
                aimBlocked = true;
            }
        }

        // Only a negative score, meaning a shot was found, restores the chosen spot and shot.
        // Otherwise the cue ball stays at the last spot tried. Always returns 0.
        if(lowestScore < 0.0F)
        {
        	aimBlocked = allBlocked;
            balls[0].position.x = anchors[bestAnchor];
            balls[0].position.y = anchors[bestAnchor + 1];
            scratch[9].copyFrom(bestShot);
        }
        return 0;
    }

    public static final void randomizePower()
    {
        // Power is 7.8125 times a factor in (0.8, 1], truncated to an int, so it is 6 or 7, aimed
        // straight along +y.
        float power = 1.0F;
        Random rand = new Random();
        power -= 0.2F * rand.nextFloat();
        scratch[9].x = 0.0F;
        scratch[9].y = 1.0F;
        scratch[9].w = (int)(7.8125F * power);
    }

    public static final int aimShot(int ballMask, int aimSkill)
    {
        aimBlocked = false;
        float best = 0.0F;
        Random rand = new Random();
        // aimScale shrinks the ghost-ball offset to 1 - a + s·r·a, where s = aimSkill / 100, a = 1
        // - s (0.25 with a replay) and r is random. Skill 100 gives exactly one diameter, skill 0
        // puts the ghost on the ball centre, and skill 80 gives 0.8 to 0.96.
        float aimScale = 1.0F - (float)aimSkill / 100F;
        if(Platform.hasReplay())
        {
            aimScale = 0.25F;
        }
        aimScale = 1.0F - (aimScale - ((float)aimSkill / 100F) * rand.nextFloat() * aimScale);
        scratch[8].copyFrom(balls[0].position);
        // With a replay present, the shot always aims near balls[7] from a fixed side, with power
        // 7.8125 × (2 − aimScale), and returns without searching.
        if(Platform.hasReplay())
        {
            scratch[0].x = -0.95F;
            scratch[0].y = -0.1F;
            scratch[0].normalise();
            scratch[0].scaleInPlace(ballDiameter * aimScale);
            scratch[0].addInto(balls[7].position, scratch[2]);
            scratch[2].subtractInto(scratch[8], scratch[3]);
            scratch[3].normalise();
            scratch[9].copyFrom(scratch[3]);
            scratch[9].w = 7.8125F * (2.0F - aimScale);
            return 0;
        }
        // The pass loop runs twice, and best carries over, so the second pass replaces a shot only
        // with a strictly straighter one.
        for(int i = 0; i < 2; i++)
        {
            for(int j = 1; j < ballCount; j++)
            {
                if((balls[j].flags & 0xe) != 0)
                    continue;
                if((ballMask & (1 << j)) == 0)
                	continue;
                for(int k = 0; k < pocketCount; k++)
                {
                    balls[j].position.subtractInto(pockets[k], scratch[0]);
                    scratch[0].normalise();
                    float dot;
                    ShotAimer.bestScore = dot = scratch[0].dot(pocketNormals[k]);
                    // A pocket is usable only when the ball lies inside its acceptance cone: a dot
                    // above 0.4, or above 0.8 for pockets 1 and 4.
                    if(((dot > 0.4F && k != 1 && k != 4) || ((k == 1 || k == 4) && dot > 0.8F)))
                    {
                        scratch[0].scaleInto(ballDiameter * aimScale, scratch[1]);
                        scratch[1].addInto(balls[j].position, scratch[2]);
                        scratch[2].subtractInto(scratch[8], scratch[3]);
                        scratch[3].normalise();
                        float cutDot;
                        // cutDot is −1 for a dead-straight pot and rises as the cut thins. Shots
                        // above −0.2, shots no straighter than the current best, and blocked shots
                        // are all skipped.
                        if(!((cutDot = scratch[3].dot(scratch[0])) < -0.2F && cutDot < best) || checkPath(scratch[8], scratch[3], scratch[2], balls[j].position, scratch[0], pockets[k], j) != 0)
                        {
                            continue;
                        }
                        best = cutDot;
                        scratch[10].copyFrom(scratch[0]);
                        scratch[9].copyFrom(scratch[3]);
                        scratch[2].subtractInto(scratch[8], scratch[4]);
                        float cueDistance = scratch[3].dot(scratch[4]);
                        balls[j].position.subtractInto(pockets[k], scratch[4]);
                        float pocketDistance = scratch[0].dot(scratch[4]);
                        // Both distances are true lengths, since the projections use unit vectors.
                        // Best −0.5 with 10 units of travel gives 2.34375 + 6 + 1 = 9.34375. Best
                        // −1 with 20 units gives 12.34375, which is capped to 11.71875.
                        scratch[9].w = 2.34375F + (4F * (1.0F - best) + (cueDistance + pocketDistance) / 10F);
                        if(scratch[9].w > 11.71875F)
                            scratch[9].w = 11.71875F;
                    }
                }

            }

            if(best == 0.0F)
            {
                // With no direct pot, the shot is marked blocked and the arc tables are filled for
                // every live ball in all five views.
                aimBlocked = true;
                for(int mirror = 0; mirror < 5; mirror++)
                {
                    for(int idx = 1; idx < ballCount; idx++)
                    {
                        if((balls[idx].flags & 0xe) != 0)
                            continue;
                        computeArc(idx, mirror);
                    }

                }

                // Tracks the farthest allowed ball as a last resort.
                float farthest = 0.0F;
                int farthestBall = 0;
                int farthestMirror = 0;
                for(int mirror = 0; mirror < 5; mirror++)
                {
                    for(int target = 1; target < ballCount; target++)
                    {
                        if((balls[target].flags & 0xe) != 0 || (ballMask & (1 << target)) == 0)
                        	continue;
                        float openStart = arcStart[mirror][target];
                        float openEnd = arcEnd[mirror][target];
                        float distance;
                        if((distance = arcDistance[mirror][target]) > farthest)
                        {
                            farthest = distance;
                            farthestBall = target;
                            farthestMirror = mirror;
                        }
                        // Narrow the open arc by nearer balls that cover parts of it
                        for(int other = 1; other < ballCount && openStart != openEnd; other++)
                        {
                            if(target == other || (balls[other].flags & 0xe) != 0)
                            	continue;
                            // otherMirror starts at twice mirror and drops by mirror each round. A
                            // blocker is therefore checked in the same view and, for a mirrored
                            // view, in the direct view too; view 0 runs once.
                            int otherMirror = mirror + mirror;
                            do
                            {
                                otherMirror -= mirror;
                                // Only balls nearer than the target can block; continue here jumps
                                // to the loop test.
                                if(distance <= arcDistance[otherMirror][other])
                                	continue;
                                // Each test compares against the blocking arc shifted by 0 or ±2π,
                                // so angles that wrap still match. A fully covering arc closes the
                                // gap, an arc starting inside it trims the end, and an arc ending
                                // inside it trims the start.
                                if(arcStart[otherMirror][other] <= openStart && arcEnd[otherMirror][other] >= openEnd)
                                	openStart = openEnd;
                                else
                                if(arcStart[otherMirror][other] + 6.2831855F <= openStart && arcEnd[otherMirror][other] + 6.2831855F >= openEnd)
                                	openStart = openEnd;
                                else
                                if(arcStart[otherMirror][other] <= openStart + 6.2831855F && arcEnd[otherMirror][other] >= openEnd + 6.2831855F)
                                	openStart = openEnd;
                                else
                                if(arcStart[otherMirror][other] >= openStart && arcStart[otherMirror][other] <= openEnd)
                                	openEnd = arcStart[otherMirror][other];
                                else
                                if(arcStart[otherMirror][other] + 6.2831855F >= openStart && arcStart[otherMirror][other] + 6.2831855F <= openEnd)
                                	openEnd = arcStart[otherMirror][other] + 6.2831855F;
                                else
                                if(arcStart[otherMirror][other] >= openStart + 6.2831855F && arcStart[otherMirror][other] <= openEnd + 6.2831855F)
                                	openEnd = arcStart[otherMirror][other] - 6.2831855F;
                                else
                                if(arcEnd[otherMirror][other] >= openStart && arcEnd[otherMirror][other] <= openEnd)
                                	openStart = arcEnd[otherMirror][other];
                                else
                                if(arcEnd[otherMirror][other] + 6.2831855F >= openStart && arcEnd[otherMirror][other] + 6.2831855F <= openEnd)
                                	openStart = arcEnd[otherMirror][other] + 6.2831855F;
                                else
                                if(arcEnd[otherMirror][other] >= openStart + 6.2831855F && arcEnd[otherMirror][other] <= openEnd + 6.2831855F)
                                {
                                	openStart = arcEnd[otherMirror][other] - 6.2831855F;
                                }
                            } while(otherMirror != 0 && openStart != openEnd);
                        }

                        if(openStart != openEnd)
                        {
                            // Wider gaps score lower, which is better, and a mirrored gap counts a
                            // third: 0.24 rad scores −0.03 direct and −0.01 mirrored.
                            float score = openEnd - openStart;
                            if(mirror != 0)
                                score /= 3.0F;
                            score = -score / 8F;
                            // A reversed gap scores positive; while nothing is chosen yet, such a
                            // gap is forced to −1 so a direction is still picked.
                            if(best == 0.0F && score >= 0.0F)
                                score = -1F;
                            if(score < best)
                            {
                                best = score;
                                float theta = (openEnd + openStart) / 2F;
                                scratch[9].x = (float)Math.sin(theta);
                                scratch[9].y = (float)Math.cos(theta);
                                scratch[9].z = 0.0F;
                                scratch[9].normalise();
                                // Power here is 5.859375 plus 64 per unit of distance, capped at
                                // 11.71875.
                                scratch[9].w =  5.859375F + (distance * 128.0F) / 2.0F;
                                if(scratch[9].w > 11.71875F)
                                	scratch[9].w = 11.71875F;
                            }
                        }
                    }
                }

                if(best == 0.0F)
                {
                    // With no open gap anywhere, the shot aims at the middle of the farthest
                    // allowed ball's arc, with power 2.34375 plus 4 per unit of distance.
                    best = -1F;
                    float theta = (arcStart[farthestMirror][farthestBall] + arcEnd[farthestMirror][farthestBall]) / 2F;
                    float distance = arcDistance[farthestMirror][farthestBall];
                    scratch[9].x = (float)Math.sin(theta);
                    scratch[9].y = (float)Math.cos(theta);
                    scratch[9].z = 0.0F;
                    scratch[9].w = 2.34375F + (distance * 256.0F) / 64.0F;
                    if(scratch[9].w > 11.71875F)
                    	scratch[9].w = 11.71875F;
                }
            }
        }

        if(best == 0.0F)
            scratch[8].w = 0.0F;
        // planShot compares bestScore between spots. The cue ball is put back where the search
        // started.
        ShotAimer.bestScore = best;
        balls[0].position.copyFrom(scratch[8]);
        return 0;
    }

    public static final void getShot(Vector4Float impact, Vector4Float originDelta)
    {
        // Hands out the last chosen pocket line and shot; the shot's w holds the power.
        impact.copyFrom(scratch[10]);
        originDelta.copyFrom(scratch[9]);
    }

    public static final void applyShot(Ball ball)
    {
        // A zero or negative power is raised to 0.01 before it reaches applySpin.
        if(scratch[9].w <= 0.0F)
            scratch[9].w = 0.01F;
        ball.applySpin(scratch[9].w, scratch[9].x, scratch[9].y, 0, 0, 0);
    }

    private static Vector4Float pockets[];
    private static Vector4Float pocketNormals[];
    private static Ball balls[];
    private static int ballCount;
    private static int pocketCount;
    private static float ballDiameter;
    private static Vector4Float scratch[];
    private static float anchors[];
    /**
     * Starts at 9, but setup resets it to 5.
     */
    public static int anchorCount = 9;
    private static float arcStart[][];
    private static float arcEnd[][];
    private static float arcDistance[][];
    private static float bestScore;
    /**
     * Set when aimShot finds no direct pot, or when planShot meets an occupied spot.
     */
    public static boolean aimBlocked = false;
}
