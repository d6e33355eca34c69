package unnamed;

import java.util.Random;

public final class ShotAimer
{

    public ShotAimer()
    {
    }

    public static final void setup(int count, int pocketCount, Vector4Float pockets[], Vector4Float pocketTargets[], Ball balls[], float r)
    {
        ShotAimer.pockets = pockets;
        targets = pocketTargets;
        ShotAimer.balls = balls;
        ballCount = count;
        ShotAimer.pocketCount = pocketCount;
        ballRadius = 2.0F * r;
        arcStart = new float[5][ballCount];
        arcEnd = new float[5][ballCount];
        arcLength = new float[5][ballCount];
        anchorCount = 5;
        anchors = new float[anchorCount * 2];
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
        scratch = new Vector4Float[11];
        for(int i = 0; i < 11; i++)
            scratch[i] = new Vector4Float();

    }

    // Returns 1 if a ball blocks the cue path, 2 if one blocks the path to the pocket, else 0.
    private static final int checkPath(Vector4Float src, Vector4Float force, Vector4Float impact, Vector4Float pocket, Vector4Float dirToPocket, Vector4Float desiredImpact, int target)
    {
        scratch[5].x = force.y;
        scratch[5].y = -force.x;
        scratch[5].z = 0.0F;
        impact.subtractInto(src, scratch[7]);
        float fd = scratch[7].dot(force);
        float ff = 0.0F;
        if(pocket != null)
        {
            scratch[6].x = dirToPocket.y;
            scratch[6].y = -dirToPocket.x;
            scratch[6].z = 0.0F;
            desiredImpact.subtractInto(pocket, scratch[7]);
            ff = -scratch[7].dot(dirToPocket);
        }
        for(int i = 1; i < ballCount; i++)
        {
            if(i == target || (balls[i].flags & 0xe) != 0)
                continue;
            balls[i].position.subtractInto(src, scratch[7]);
            float ft;
            if((ft = scratch[7].dot(scratch[5])) > -ballRadius && ft < ballRadius)
            {
                float f1;
                if((f1 = scratch[7].dot(force)) > 0.0F && f1 < fd)
                    return 1;
            }
            if(pocket == null)
                continue;
            balls[i].position.subtractInto(pocket, scratch[7]);
            if((ft = scratch[7].dot(scratch[6])) > -ballRadius && ft < ballRadius)
            {
                float f2;
                if((f2 = -scratch[7].dot(dirToPocket)) > 0.0F && f2 < ff)
                    return 2;
            }
        }

        return 0;
    }

    private static final void computeArc(int idx, int quadrant)
    {
        float f = balls[idx].position.x;
        float f1 = balls[idx].position.y;
        switch(quadrant)
        {
        case 1: // '\001'
            f = pockets[0].x - (f - pockets[0].x);
            break;

        case 2: // '\002'
            f = pockets[5].x + (pockets[5].x - f);
            break;

        case 3: // '\003'
            f1 = pockets[0].y - (f1 - pockets[0].y);
            break;

        case 4: // '\004'
            f1 = pockets[5].y + (pockets[5].y - f1);
            break;
        }
        float f2 = ballRadius;
        float f3 = f - balls[0].position.x;
        float f4 = f1 - balls[0].position.y;
        float f5 = (float)MathUtil.atan2(f3, f4);
        float f6 = (float)Math.sqrt(f3 * f3 + f4 * f4);
        float f7;
        if((f7 = (float)MathUtil.atan2(f2, f6)) >= 3.141592653589793D)
            f7 = 6.2831855F - f7;
        arcStart[quadrant][idx] = f5 - f7;
        arcEnd[quadrant][idx] = f5 + f7;
        arcLength[quadrant][idx] = 1.0F * f6;
    }

    public static final int planShot(int ballMask, int dstAimY, int dstAimZ, int ballIdx, int pocketIdx)
    {
        int finalIdx = 0;
        float tt = 0.1F;
        int bestIdx = 1;
        float bestSpin = 0.0F;
        boolean blocked = true;
        Vector4Float sv1 = new Vector4Float();
        for(int i = 2; i < 3; i++)
        {
            boolean unoccluded = true;
            int idx = i << 1;
            balls[0].position.x = anchors[idx];
            balls[0].position.y = anchors[idx + 1];
            for(int j = 1; j < ballCount; j++)
            	if(((balls[j].flags & 0xe) == 0) && balls[0].checkOverlap(balls[j]) != 0)
                {
                    unoccluded = false;
                    break;
                }

            if(unoccluded)
            {
                aimShot(ballMask, ballIdx);
                float f3 = bestScore;
                if(blocked)
                    blocked = aimBlocked;
                if(f3 < tt)
                {
                    tt = f3;
                    bestIdx = idx;
                    sv1.copyFrom(scratch[9]);
                }
            } else
            {
                aimBlocked = true;
            }
        }

        if(tt < 0.0F)
        {
        	aimBlocked = blocked;
            balls[0].position.x = anchors[bestIdx];
            balls[0].position.y = anchors[bestIdx + 1];
            scratch[9].copyFrom(sv1);
        }
        return 0;
    }

    public static final void randomizePower()
    {
        float tt = 1.0F;
        Random rand = new Random();
        tt -= 0.2F * rand.nextFloat();
        scratch[9].x = 0.0F;
        scratch[9].y = 1.0F;
        scratch[9].w = (int)(7.8125F * tt);
    }

    public static final int aimShot(int ballMask, int setAimY)
    {
        aimBlocked = false;
        float bestScore = 0.0F;
        Random rand = new Random();
        float tt = 1.0F - (float)setAimY / 100F;
        if(Platform.hasReplay())
        {
            tt = 0.25F;
        }
        tt = 1.0F - (tt - ((float)setAimY / 100F) * rand.nextFloat() * tt);
        scratch[8].copyFrom(balls[0].position);
        if(Platform.hasReplay())
        {
            scratch[0].x = -0.95F;
            scratch[0].y = -0.1F;
            scratch[0].normalise();
            scratch[0].scaleInPlace(ballRadius * tt);
            scratch[0].addInto(balls[7].position, scratch[2]);
            scratch[2].subtractInto(scratch[8], scratch[3]);
            scratch[3].normalise();
            scratch[9].copyFrom(scratch[3]);
            scratch[9].w = 7.8125F * (2.0F - tt);
            return 0;
        }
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
                    ShotAimer.bestScore = dot = scratch[0].dot(targets[k]);
                    if(((dot > 0.4F && k != 1 && k != 4) || ((k == 1 || k == 4) && dot > 0.8F)))
                    {
                        scratch[0].scaleInto(ballRadius * tt, scratch[1]);
                        scratch[1].addInto(balls[j].position, scratch[2]);
                        scratch[2].subtractInto(scratch[8], scratch[3]);
                        scratch[3].normalise();
                        float f1;
                        if(!((f1 = scratch[3].dot(scratch[0])) < -0.2F && f1 < bestScore) || checkPath(scratch[8], scratch[3], scratch[2], balls[j].position, scratch[0], pockets[k], j) != 0)
                        {
                            continue;
                        }
                        bestScore = f1;
                        scratch[10].copyFrom(scratch[0]);
                        scratch[9].copyFrom(scratch[3]);
                        scratch[2].subtractInto(scratch[8], scratch[4]);
                        float f2 = scratch[3].dot(scratch[4]);
                        balls[j].position.subtractInto(pockets[k], scratch[4]);
                        float f3 = scratch[0].dot(scratch[4]);
                        scratch[9].w = 2.34375F + (4F * (1.0F - bestScore) + (f2 + f3) / 10F);
                        if(scratch[9].w > 11.71875F)
                            scratch[9].w = 11.71875F;
                    }
                }

            }

            if(bestScore == 0.0F)
            {
                aimBlocked = true;
                for(int l = 0; l < 5; l++)
                {
                    for(int i1 = 1; i1 < ballCount; i1++)
                    {
                        if((balls[i1].flags & 0xe) != 0)
                            continue;
                        computeArc(i1, l);
                    }

                }

                float f4 = 0.0F;
                int ball = 0;
                int quadrant = 0;
                for(int j1 = 0; j1 < 5; j1++)
                {
                    for(int k1 = 1; k1 < ballCount; k1++)
                    {
                        if((balls[k1].flags & 0xe) != 0 || (ballMask & (1 << k1)) == 0)
                        	continue;
                        float f5 = arcStart[j1][k1];
                        float f6 = arcEnd[j1][k1];
                        float f8;
                        if((f8 = arcLength[j1][k1]) > f4)
                        {
                            f4 = f8;
                            ball = k1;
                            quadrant = j1;
                        }
                        // Narrow the open arc by nearer balls that cover parts of it
                        for(int l1 = 1; l1 < ballCount && f5 != f6; l1++)
                        {
                            if(k1 == l1 || (balls[l1].flags & 0xe) != 0)
                            	continue;
                            int i2 = j1 + j1;
                            do
                            {
                                i2 -= j1;
                                if(f8 <= arcLength[i2][l1])
                                	continue;
                                if(arcStart[i2][l1] <= f5 && arcEnd[i2][l1] >= f6)
                                	f5 = f6;
                                else
                                if(arcStart[i2][l1] + 6.2831855F <= f5 && arcEnd[i2][l1] + 6.2831855F >= f6)
                                	f5 = f6;
                                else
                                if(arcStart[i2][l1] <= f5 + 6.2831855F && arcEnd[i2][l1] >= f6 + 6.2831855F)
                                	f5 = f6;
                                else
                                if(arcStart[i2][l1] >= f5 && arcStart[i2][l1] <= f6)
                                	f6 = arcStart[i2][l1];
                                else
                                if(arcStart[i2][l1] + 6.2831855F >= f5 && arcStart[i2][l1] + 6.2831855F <= f6)
                                	f6 = arcStart[i2][l1] + 6.2831855F;
                                else
                                if(arcStart[i2][l1] >= f5 + 6.2831855F && arcStart[i2][l1] <= f6 + 6.2831855F)
                                	f6 = arcStart[i2][l1] - 6.2831855F;
                                else
                                if(arcEnd[i2][l1] >= f5 && arcEnd[i2][l1] <= f6)
                                	f5 = arcEnd[i2][l1];
                                else
                                if(arcEnd[i2][l1] + 6.2831855F >= f5 && arcEnd[i2][l1] + 6.2831855F <= f6)
                                	f5 = arcEnd[i2][l1] + 6.2831855F;
                                else
                                if(arcEnd[i2][l1] >= f5 + 6.2831855F && arcEnd[i2][l1] <= f6 + 6.2831855F)
                                {
                                	f5 = arcEnd[i2][l1] - 6.2831855F;
                                }
                            } while(i2 != 0 && f5 != f6);
                        }

                        if(f5 != f6)
                        {
                            float ttt = f6 - f5;
                            if(j1 != 0)
                                ttt /= 3.0F;
                            ttt = -ttt / 8F;
                            if(bestScore == 0.0F && ttt >= 0.0F)
                                ttt = -1F;
                            if(ttt < bestScore)
                            {
                                if(j1 != 0)
                                {
                                    j1 = j1 + 1 - 1;
                                }
                                bestScore = ttt;
                                float theta = (f6 + f5) / 2F;
                                scratch[9].x = (float)Math.sin(theta);
                                scratch[9].y = (float)Math.cos(theta);
                                scratch[9].z = 0.0F;
                                scratch[9].normalise();
                                scratch[9].w =  5.859375F + ((float) f8 * 128.0F) / 2.0F;
                                if(scratch[9].w > 11.71875F)
                                	scratch[9].w = 11.71875F;
                            }
                        }
                    }
                }

                if(bestScore == 0.0F)
                {
                    bestScore = -1F;
                    float theta = (arcStart[quadrant][ball] + arcEnd[quadrant][ball]) / 2F;
                    float f8 = arcLength[quadrant][ball];
                    scratch[9].x = (float)Math.sin(theta);
                    scratch[9].y = (float)Math.cos(theta);
                    scratch[9].z = 0.0F;
                    scratch[9].w = 2.34375F + ((float) f8 * 256.0F) / 64.0F;
                    if(scratch[9].w > 11.71875F)
                    	scratch[9].w = 11.71875F;
                }
            }
        }

        if(bestScore == 0.0F)
            scratch[8].w = 0.0F;
        ShotAimer.bestScore = bestScore;
        balls[0].position.copyFrom(scratch[8]);
        return 0;
    }

    public static final void getShot(Vector4Float impact, Vector4Float originDelta)
    {
        impact.copyFrom(scratch[10]);
        originDelta.copyFrom(scratch[9]);
    }

    public static final void applyShot(Ball ball)
    {
        if(scratch[9].w <= 0.0F)
            scratch[9].w = 0.01F;
        ball.applySpin(scratch[9].w, scratch[9].x, scratch[9].y, 0, 0, 0);
    }

    private static Vector4Float pockets[];
    private static Vector4Float targets[];
    private static Ball balls[];
    private static int ballCount;
    private static int pocketCount;
    private static float ballRadius;
    private static Vector4Float scratch[];
    private static float anchors[];
    public static int anchorCount = 9;
    private static float arcStart[][];
    private static float arcEnd[][];
    private static float arcLength[][];
    private static float bestScore;
    public static boolean aimBlocked = false;
}
