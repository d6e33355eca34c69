/*
 * Drives a scripted pool-table camera from a timeline of keyframes kept in parallel arrays of 35
 * slots, where each mode owns a track that starts at keyframeIndex and holds keyframeCounts[mode]
 * entries. Builders such as buildOrbit, buildSequence and transitionTo fill a track through
 * insertCamera, using fillPreset to compute fixed or ball-relative poses in the shared scratch
 * pair tempPose and targetAngles. Each frame updateCamera advances the elapsed time of the
 * keyframe after the head, drops the head once that keyframe's duration has passed, and blends or
 * holds to produce cameraPose, cameraAngles and cameraZoom for CameraHelper.updateCameraTransform.
 * Event bits stored on a keyframe run through applyEvents when that keyframe becomes the head,
 * which lets a track call into game state or extend itself. setMode must run before updateCamera
 * does anything, because init leaves mode at -1. rotateCamera feeds player aiming into the head
 * keyframe's yaw with a decaying drag lag.
 */
package unnamed;

import java.util.Random;

public final class CameraDirector extends CameraHelper {

    /**
     * True while a drag started by rotateCamera is still feeding its lag into the view yaw;
     * cleared whenever dragTimer reaches 0.
     */
    private static boolean spinning;

    /**
     * Slot of the head keyframe of the active track, 0 for most modes and 30 for mode 3; the
     * keyframe being blended toward is always keyframeIndex + 1.
     */
    public static int keyframeIndex;
    /**
     * Number of keyframes in each mode's track, indexed by mode 0 to 6; a track only moves while
     * it holds more than one keyframe.
     */
    public static int[] keyframeCounts = new int[7];
    public static int mode = 0;
    public static int previousMode = 0;
    /**
     * Per-slot integers: column 0 is the camera type, 1 the time elapsed toward this keyframe, 2
     * its duration, 3 the event bits run by applyEvents when it becomes the head, and 4 the event
     * parameter.
     */
    public static int[][] keyframeData = new int[35][7];
    /**
     * Positions, angles, zooms and blend flags use the same 35 slots as keyframeData, and
     * copyKeyframe moves all of them together.
     */
    public static Vector4Float[] keyframePositions = new Vector4Float[35];
    public static Vector4Float[] keyframeAngles = new Vector4Float[35];
    public static float[] keyframeZooms = new float[35];
    /**
     * Blend flags read from the keyframe being approached; bit 1 turns blending on at all and bit
     * 16 swaps the phase of the eased position curve.
     */
    public static byte[] keyframeFlags = new byte[35];

    /**
     * Preset types cut to in turn every 3000 time units while mode 4 is active, with presetCursor
     * as the position in this list.
     */
    public static final int[] presetSequence = {2, 4, 6, 3, 0, 6};
    /**
     * Yaw in degrees looking at each of the six pockets, filled by init and used by preset 6.
     */
    private static float[] presetAngles = new float[6];
    public static int presetCursor = 0;
    public static int presetTimer = 0;

    /**
     * Table point used by preset 13 and by held keyframes of type 13.
     */
    public static float anchorX = 0.0F;
    public static float anchorY = 0.0F;

    /**
     * Remaining drag time, counted down by the decay argument of rotateCamera; dragDuration keeps
     * its starting value so their ratio shows how much of the drag is left.
     */
    private static int dragTimer;
    /**
     * Part of the aim change not yet applied to the view yaw, kept within plus or minus 22.5
     * degrees.
     */
    private static float dragVelocity = 0.0F;

    private static long dragDuration;
    /**
     * Table y of preset 5, recorded by transitionTo when it moves to type 5.
     */
    public static float lastY;
    /**
     * Slot of the last keyframe placed by the shot builders; tryGroup and tryChain continue from
     * it.
     */
    private static int playIndex = 0;
    /**
     * Total track duration minus the shot animation length, set by buildSequence; the pot builders
     * subtract it from entry percents before queuing segments.
     */
    private static int timeOffset = 0;

    /**
     * Zoom forced on held keyframes of type 8 and 13 by updateCamera.
     */
    public static float defaultZoom = 50.0F;

    /**
     * Live camera output in degrees, with cameraPose giving the position and cameraZoom the zoom;
     * updateCamera rewrites all three on each call.
     */
    public static Vector4Float cameraAngles = new Vector4Float();

    private static Vector4Float cameraPose = new Vector4Float();
    public static Vector4Float targetAngles = new Vector4Float();
    /**
     * Scratch pose whose w holds a zoom or distance; fillPreset, aimAt and interpolateKeyframe
     * overwrite it together with targetAngles, so callers must read it before the next such call.
     */
    private static Vector4Float tempPose = new Vector4Float();

    private static float cameraZoom;
    /**
     * Fractions of the current blend computed by updateCamera: the raw time fraction, and the
     * possibly eased versions used for zoom and position.
     */
    private static float progress;
    private static float zoomProgress;
    private static float positionProgress;

    /**
     * Clears timing, events, zoom and flags of every slot and gives each slot fresh position and
     * angle objects; columns 0 and 4 of keyframeData are left as they were.
     */
    public static void reset() {

        keyframeIndex = 0;

        for ( int i = 0; i < 7; i++ ) {

            keyframeCounts[i] = 0;
        }

        for ( int i = 0; i < 35; i++ ) {

            keyframeData[i][1] = 0;
            keyframeData[i][2] = 0;
            keyframeData[i][3] = 0;

            // Slots need objects before any track is built, because insertCamera and copyKeyframe
            // write into them with copyFrom rather than assigning.
            keyframePositions[i] = new Vector4Float();
            keyframeAngles[i] = new Vector4Float();

            keyframeZooms[i] = 0.0F;
            keyframeFlags[i] = 0;
        }

    }

    /**
     * Prepares the camera: computes the per-pocket yaws, resets pitch and aim, empties every track
     * and places the live camera at preset 3 without starting any track.
     */
    public static void init() {

        for ( int i = 0; i < 6; i++ ) {

            // atan2(-x, y) of each pocket offset, turned from radians to degrees by 360 / 2π; an
            // offset of (0, 1) gives 0 degrees.
            presetAngles[i] = (float)(MathUtil.atan2(-PoolGame.pocketOffsets[i].x, PoolGame.pocketOffsets[i].y) * 360.0 / 6.2831854820251465);
        }

        // Pitch is in 4096ths of a turn; presets multiply by 0.087890625, which is 360 / 4096, so
        // 2624 becomes 230.625 degrees.
        PoolMatch.cameraPitch = 2624;
        PoolGame.aimAngle = 0.0F;
        keyframeIndex = 0;

        for ( int i = 0; i < 7; i++ ) {

            keyframeCounts[i] = 0;
        }

        // Mode -1 makes updateCamera return at once until setMode chooses a real mode.
        mode = -1;

        fillPreset( 3, cameraPose, cameraAngles, 0 );
        // fillPreset stores the zoom in pose.w, so the live zoom is taken from there.
        cameraZoom = cameraPose.w;

    }

    /**
     * Turns the vector from 'from' to 'to' into camera angles, and stores the distance between the
     * points in to.w so callers can pass it on as the zoom.
     */
    private static void aimAt( Vector4Float from, Vector4Float to, Vector4Float angles ) {

        // The direction comes from the Vector4Float pool and is handed back with release at the
        // end, so no early return may be added before that.
        Vector4Float direction = Vector4Float.acquire();
        to.subtractInto( from, direction );

        float horizontal = (float)Math.sqrt( direction.x * direction.x + direction.y * direction.y );
        to.w = (float)Math.sqrt( horizontal * horizontal + direction.z * direction.z );

        direction.normalise();
        // Pitch is π plus acos of the vertical component, in degrees: a direction with z = 0 gives
        // 270, one with z = -1 gives 360.
        angles.x = (float)( ( 3.1415927410125732 + MathUtil.acos( direction.z ) ) * 360.0 / 6.2831854820251465 );
        // A purely vertical direction has no yaw, so it is set to 0 instead of calling atan2 with
        // two zeros.
        if ( direction.x == 0.0F && direction.y == 0.0F ) {

            angles.z = 0.0F;
        }
        else {

            // Yaw is atan2(x, -y) in degrees, so a direction of (0, -1) gives 0 and (1, 0) gives
            // 90.
            angles.z = (float)( MathUtil.atan2( direction.x, -direction.y ) * 360.0 / 6.2831854820251465 );
            if ( Float.isNaN( angles.z ) ) {

                angles.z = 0.0F;
            }
        }

        Vector4Float.release( direction );

    }

    /**
     * Adds the column 2 durations of slots 0 up to the current mode's count, for keyframes of the
     * given type, or of every type when type is -1.
     */
    private static final int sumDuration( int type ) {

        int total = 0;
        for ( int index = 0; index < keyframeCounts[mode]; index++ ) {

            if ( keyframeData[index][0] == type || type == -1 ) {

                total += keyframeData[index][2];
            }
        }

        return total;
    }

    /**
     * Writes a keyframe at slot index and returns that slot, or -1 when index is 35 or more.
     * insertMode 0 shifts the track up one slot first and counts the new keyframe, 1 overwrites
     * the slot and keeps the count, and 2 cuts the track so the new keyframe is its last; with
     * keyframeIndex 0, mode 2 at slot 1 leaves a count of 2.
     */
    private static int insertCamera( int index, int type, Vector4Float pose, Vector4Float angles, float zoom, int duration, int flags, int eventFlags, int eventParam, int insertMode ) {

        if ( index >= 35 ) {

            return -1;
        }

        if ( insertMode == 0 ) {

            // Shifting runs from the last slot down to index so no keyframe is overwritten before
            // it is copied.
            for ( int slot = keyframeIndex + keyframeCounts[mode] - 1; slot >= index; slot-- ) {

                // Slot 34 has nowhere to go, and on a track starting at 0, slot 30 is not copied
                // into 31, leaving the slots from 31 on as they were.
                if ( slot < 34 && ( slot != 30 || keyframeIndex != 0 ) ) {

                    copyKeyframe( slot, slot + 1 );

                    // The keyframe pushed up loses the new keyframe's duration so later timing
                    // stays the same: inserting 750 in front of a 2000 keyframe leaves it 1250.
                    if ( slot == index ) {

                        keyframeData[slot + 1][2] -= duration;
                    }
                }

            }

        }

        // Elapsed time starts at 0 so the move toward the new keyframe begins from its start.
        keyframeData[index][1] = 0;
        keyframeData[index][2] = duration;
        keyframeData[index][3] = eventFlags;
        keyframeData[index][4] = eventParam;
        keyframeData[index][0] = type;

        keyframePositions[index].copyFrom( pose );
        keyframeAngles[index].copyFrom( angles );

        keyframeZooms[index] = zoom;
        keyframeFlags[index] = (byte)flags;

        if ( insertMode == 2 ) {

            // Mode 2 sets the count to the slots before index, and the increment below then counts
            // the new keyframe as the last one.
            keyframeCounts[mode] = index - keyframeIndex;
        }

        if ( insertMode != 1 ) {

            keyframeCounts[mode]++;
        }

        return index;
    }

    /**
     * Queues two type 11 keyframes showing pocket presetIndex through preset 6: the first reached
     * after firstDuration, the second held for the rest of totalDuration plus extraDuration, so
     * 300, 1200 and 2000 give 300 and 2900. Returns the second slot.
     */
    private static final int queueSegment( int index, int firstDuration, int totalDuration, int extraDuration, int presetIndex, int flags ) {

        fillPreset( 6, tempPose, targetAngles, presetIndex );
        insertCamera( index, 11, tempPose, targetAngles, tempPose.w, firstDuration, flags, 0, 0, 0 );

        return insertCamera( index + 1, 11, tempPose, targetAngles, tempPose.w, totalDuration - firstDuration + extraDuration, 0, 0, 0, 0 );
    }

    /**
     * Opens a slot at index with a placeholder insert, then overwrites it with a full copy of
     * source, event bits included.
     */
    private static int appendKeyframe( int index, int source ) {

        insertCamera( index, 7, tempPose, targetAngles, tempPose.w, 0, 0, 0, 0, 0 );
        copyKeyframe( source, index );

        return index;
    }

    /**
     * Copies every per-slot array from one slot to another; a slot outside 0 to 34 on either side
     * makes it do nothing.
     */
    private static void copyKeyframe( int from, int to ) {

        if ( from >= 0 && from < 35 && to >= 0 && to < 35 ) {

            keyframeData[to][1] = keyframeData[from][1];
            keyframeData[to][2] = keyframeData[from][2];
            if ( ( ( keyframeData[to][3] | keyframeData[from][3] ) & 512 ) != 0 ) {

                keyframeData[to][3] = keyframeData[from][3];
            }

            keyframeData[to][3] = keyframeData[from][3];
            keyframeData[to][4] = keyframeData[from][4];
            keyframeData[to][0] = keyframeData[from][0];
            keyframePositions[to].copyFrom( keyframePositions[from] );
            keyframeAngles[to].copyFrom( keyframeAngles[from] );
            keyframeZooms[to] = keyframeZooms[from];
            keyframeFlags[to] = keyframeFlags[from];

            return;
        }

        return;
    }

    /**
     * Drops the keyframe at index by shifting later ones down, ignoring indexes outside the active
     * track. Afterwards the head's event bits are run; when the head itself was removed, as
     * updateCamera does, this is the keyframe just reached.
     */
    private static void removeKeyframe( int index ) {

        if ( index < keyframeIndex || index > keyframeIndex + keyframeCounts[mode] - 1 ) {

            return;
        }

        for ( int i = index; i < keyframeIndex + keyframeCounts[mode] - 1; i++ ) {

            copyKeyframe( i + 1, i );
        }

        keyframeCounts[mode]--;

        if ( keyframeData[keyframeIndex][3] != 0 ) {

            applyEvents( keyframeData[keyframeIndex][3], keyframeData[keyframeIndex][4] );
        }

    }

    /**
     * Drops head keyframes while the next one has the given type, so the head ends on the last of
     * a run of that type; the track is never cut below one keyframe.
     */
    public static final void removeLeadingOfType( int type ) {

        while ( keyframeData[keyframeIndex + 1][0] == type && keyframeCounts[mode] > 1 ) {

            removeKeyframe( keyframeIndex );
        }

    }

    /**
     * Runs each set bit in the order written: 1, 2, 4 and 256 remove pending bits from Platform
     * items, 32, 8 and 16 select power modes 0, 1 and 2, 64 restores ball states, 1024 removes
     * pending bit 8192, 512 extends the track, 128 clears cueValid and 2048 ends or continues
     * play. With both 8 and 16 set, power mode 2 is the one left in place.
     */
    private static final void applyEvents( int events, int param ) {

        if ( ( events & 1 ) != 0 ) {

            MenuItemState item = Platform.getShot();
            if ( item != null ) {

                item.removePending( 256 );
            }
        }

        if ( ( events & 2 ) != 0 ) {

            MenuItemState item = Platform.getPending();
            if ( item != null ) {

                item.removePending( 256 );
            }
        }

        if ( ( events & 4 ) != 0 ) {

            MenuItemState item = Platform.getPending();
            if ( item != null ) {

                item.removePending( 512 );
            }
        }

        if ( ( events & 32 ) != 0 ) {

            PoolGame.setPowerMode( 0 );
        }

        if ( ( events & 8 ) != 0 ) {

            PoolGame.setPowerMode( 1 );
        }

        if ( ( events & 16 ) != 0 ) {

            PoolGame.setPowerMode( 2 );
        }

        if ( ( events & 64 ) != 0 ) {

            PoolMatch.restoreBallStates();
        }

        if ( ( events & 1024 ) != 0 ) {

            Platform.getPending().removePending( 8192 );
        }

        if ( ( events & 256 ) != 0 ) {

            MenuItemState item = Platform.getPending();
            if ( item != null ) {

                item.removePending( 256 );
            }
        }

        // Appends a copy of the head turned 180 degrees over 5000 units and splits it at the
        // midpoint, whose zoom drops to 479.6875. The copy pushed past the midpoint keeps bit 512
        // from the head, so reaching it runs this again and the half turns repeat.
        if ( ( events & 512 ) != 0 ) {

            int newIndex = appendKeyframe( keyframeIndex + 1, keyframeIndex );
            setTiming( newIndex, 5000, 147 );
            offsetAngles( newIndex, 0.0F, 180.0F );
            interpolateKeyframe( newIndex, 0.5F );
            setZoom( newIndex, 479.6875F );
            keyframeData[newIndex][3] = 0;
        }

        if ( ( events & 128 ) != 0 ) {

            PoolGame.cueValid = false;
        }

        // When the game is finished, resets player state, reshuffles tournament seeds and
        // dispatches command 2; otherwise shows control 5 of the current screen.
        if ( ( events & 2048 ) != 0 ) {

            if ( Game.isFinished() ) {

                MenuItemState item = Platform.at( Platform.getSide() );

                PlayerStats.resetState();
                Tournament.shuffleSeeds();
                CommandButton.dispatchCommand( 2 );
            }
            else {

                ( (Control)Game.currentScreen() ).findControl( 5, 0 ).show( true );
            }

        }

    }

    /**
     * Picks the next camera view, using the type being approached if a blend is running and the
     * head type otherwise: type 0 goes to 4, 4 goes to 0 or 5 depending on match state, 5 goes
     * back to 0, each over 500 units; other types do nothing.
     */
    public static final void advanceTransition() {

        Vector4Float pos = new Vector4Float();
        Vector4Float angles = new Vector4Float();
        int type = keyframeData[keyframeIndex][0];

        if ( keyframeCounts[mode] > 1 ) {

            type = keyframeData[keyframeIndex + 1][0];
        }

        if ( type == 0 ) {

            // Any drag in progress is dropped so rotateCamera's leftover lag is not applied to the
            // next view.
            dragVelocity = 0.0F;
            dragTimer = 0;
            spinning = false;
            if ( PoolMatch.state == 2 ) {

                transitionTo( 4, 500 );
            }
            else {

                GameOptions.cameraView = 4;
                transitionTo( 4, 500 );
            }

        }
        else if ( type == 4 ) {

            if ( PoolMatch.state == 2 ) {

                transitionTo( 0, 500 );
            }
            else {

                transitionTo( 5, 500 );
            }

        }
        else if ( type == 5 ) {

            dragVelocity = 0.0F;
            dragTimer = 0;
            spinning = false;
            GameOptions.cameraView = 0;
            transitionTo( 0, 500 );
        }

    }

    /**
     * Zeroes every drag field, including the starting duration that the decay step divides by.
     */
    public static final void resetSpin() {

        spinning = false;
        dragTimer = 0;
        dragVelocity = 0.0F;
        dragDuration = 0L;
    }

    /**
     * Applies an aim change of delta degrees. It does nothing during a blend unless the head is
     * type 5, only moves aimAngle when the head is not type 0, and in that aiming view lets a drag
     * with positive dragTime make the view yaw lag behind the aim and catch up over later calls.
     */
    public static final void rotateCamera( float delta, int dragTime, int decay ) {

        if ( keyframeCounts[mode] > 1 && getCurrentType() != 5 ) {

            return;
        }

        if ( keyframeData[keyframeIndex][0] != 0 ) {

            PoolGame.aimAngle += delta;
            return;
        }

        if ( delta != 0.0F ) {

            if ( !spinning ) {

                // A drag starts only when the caller passes a positive dragTime; its length grows
                // with the square of delta and is capped at 1500, so dragTime 200 and delta 10
                // give 300.
                dragTimer = dragTime;

                if ( dragTimer > 0 ) {

                    spinning = true;
                    dragTimer = (int)(dragTimer + delta * delta);
                    if ( dragTimer > 1500 ) {

                        dragTimer = 1500;
                    }

                    dragDuration = dragTimer;
                }
            }

            PoolGame.aimAngle += delta;

            if ( spinning ) {

                // During a drag the view yaw is not moved directly; the change is stored so it can
                // be released gradually.
                dragVelocity -= delta;
            }
            else {

                dragVelocity = 0.0F;
                dragTimer = 0;
                // Without a drag the view yaw follows the aim exactly, the same 180 minus aimAngle
                // that preset 0 uses.
                keyframeAngles[keyframeIndex].z = 180.0F - PoolGame.aimAngle;
            }

        }

        // Lag beyond 22.5 degrees goes into the view at once, so the view never trails the aim by
        // more than that.
        if ( dragVelocity > 22.5F ) {

            keyframeAngles[keyframeIndex].z += dragVelocity - 22.5F;
            dragVelocity = 22.5F;
        }
        else if ( dragVelocity < -22.5F ) {

            keyframeAngles[keyframeIndex].z += dragVelocity + 22.5F;
            dragVelocity = -22.5F;
        }
        else if ( delta == 0.0F && dragTimer > 0 ) {

            // With no new input the timer runs down by decay and the lag shrinks to ratio of
            // itself, the rest going into the yaw: lag -20 with timer 300 of 300 and decay 30
            // gives ratio 0.9, so -2 is applied and -18 remains.
            dragTimer -= decay;

            if ( dragTimer < 0 ) {

                dragTimer = 0;
            }

            float ratio = (float)dragTimer / dragDuration;
            float diff = dragVelocity - dragVelocity * ratio;
            dragVelocity -= diff;
            keyframeAngles[keyframeIndex].z += diff;
        }

        if ( dragTimer == 0 ) {

            spinning = false;
        }

        // Aim is wrapped into -180 to 180 and the view yaw below into the same range, each by a
        // single step of 360.
        if ( PoolGame.aimAngle >= 180.0F ) {

            PoolGame.aimAngle = -360.0F + PoolGame.aimAngle;
        }
        else if ( PoolGame.aimAngle <= -180.0F ) {

            PoolGame.aimAngle = 360.0F + PoolGame.aimAngle;
        }

        if ( keyframeAngles[keyframeIndex].z > 180.0F ) {

            keyframeAngles[keyframeIndex].z = -360.0F + keyframeAngles[keyframeIndex].z;
            return;
        }
        else if ( keyframeAngles[keyframeIndex].z < -180.0F ) {

            keyframeAngles[keyframeIndex].z = 360.0F + keyframeAngles[keyframeIndex].z;
        }

    }

    /**
     * Adds dx to the pitch and dy to the yaw of a keyframe, in degrees.
     */
    private static final void offsetAngles( int index, float dx, float dy ) {

        keyframeAngles[index].x += dx;
        keyframeAngles[index].z += dy;
    }

    private static final void setZoom( int index, float zoom ) {

        keyframeZooms[index] = zoom;
    }

    /**
     * Sets duration and blend flags and restarts the elapsed time; event bits are left alone.
     */
    private static final void setTiming( int index, int duration, int flags ) {

        keyframeData[index][1] = 0;
        keyframeData[index][2] = duration;
        keyframeFlags[index] = (byte)flags;
    }

    /**
     * ORs bits into the event word run when the keyframe becomes head and replaces its parameter;
     * keyframeFlags is not touched.
     */
    private static final void addFlags( int index, int events, int param ) {

        keyframeData[index][3] |= events;
        keyframeData[index][4] = param;
    }

    private static final void setType( int index, int type ) {

        keyframeData[index][0] = type;
    }

    /**
     * Appends after index a copy of it turned by dx pitch and dy yaw, reached after duration with
     * the given blend flags and extra events; returns the new slot.
     */
    private static final int addSegment( int index, float dx, float dy, int duration, int flags, int events ) {

        appendKeyframe( index + 1, index );
        offsetAngles( index + 1, dx, dy );
        setTiming( index + 1, duration, flags );
        addFlags( index + 1, events, 0 );

        return index + 1;
    }

    /**
     * Splits the move into keyframe index at fraction t, inserting a keyframe t of the way from
     * index - 1 that takes that keyframe's type and t of the duration; the original shifts to
     * index + 1 with the rest of the time. Returns the new slot, or index unchanged when index is
     * the head or not below the mode's count. The new pose is also left in tempPose and
     * targetAngles.
     */
    private static final int interpolateKeyframe( int index, float t ) {

        if ( index == keyframeIndex || index >= keyframeCounts[mode] ) {

            return index;
        }

        // The later yaw is moved by a full turn when needed so the difference is under 180
        // degrees: from 170 toward -170 it becomes 190, so halfway is 180 rather than 0.
        if ( keyframeAngles[index - 1].z - keyframeAngles[index].z > 180.0F ) {

            keyframeAngles[index].z = 360.0F + keyframeAngles[index].z;
        }
        else if ( keyframeAngles[index - 1].z - keyframeAngles[index].z <= -180.0F ) {

            keyframeAngles[index].z = -360.0F + keyframeAngles[index].z;
        }

        keyframeAngles[index].subtractInto( keyframeAngles[index - 1], targetAngles );
        keyframePositions[index].subtractInto( keyframePositions[index - 1], tempPose );
        tempPose.w = keyframeZooms[index] - keyframeZooms[index - 1];

        // With duration 2000 and t 0.375 the new keyframe takes 750, and insertCamera leaves 1250
        // on the shifted one.
        int duration = keyframeData[index][2];
        targetAngles.scaleInPlace( t );
        tempPose.scaleInPlace( t );
        tempPose.w *= t;
        int scaledDuration = (int)( duration * t );

        targetAngles.addInPlace( keyframeAngles[index - 1] );
        tempPose.addInPlace( keyframePositions[index - 1] );
        tempPose.w += keyframeZooms[index - 1];

        return insertCamera( index, keyframeData[index - 1][0], tempPose, targetAngles, tempPose.w, scaledDuration, keyframeFlags[index], 0, 0, 0 );
    }

    /**
     * Tests whether a target with the given radius would be on screen from a trial camera, then
     * restores the live camera transform so the trial pose does not stay in effect.
     */
    private static boolean isVisibleFrom( Vector4Float angles, Vector4Float pose, float zoom, Vector4Float target, float radius ) {

        CameraHelper.updateCameraTransform( pose, angles, zoom );
        boolean visible = isOnScreen( target, radius, screenWidth >> 1, screenHeight >> 1 );
        CameraHelper.updateCameraTransform( cameraPose, cameraAngles, cameraZoom );

        return visible;
    }

    /**
     * Advances the active track by delta time units and passes the resulting camera to
     * CameraHelper.
     */
    public static final void updateCamera( int delta ) {

        if ( mode == -1 ) {

            return;
        }

        switch ( mode ) {

            default:
                break;

            // Mode 4 cuts to the next preset in presetSequence every 3000 units; the new keyframe
            // has duration 0, so it becomes the head in the advance step just below.
            case 4:
                presetTimer += delta;
                if ( presetTimer > 3000 ) {

                    presetCursor++;
                    if ( presetCursor >= presetSequence.length ) {

                        presetCursor = 0;
                    }

                    fillPreset( presetSequence[presetCursor], tempPose, targetAngles, 0 );
                    insertCamera( keyframeIndex + 1, presetSequence[presetCursor], tempPose, targetAngles, tempPose.w, 0, 0, 0, 0, 2 );
                    presetTimer = 0;
                }
                break;
        }

        // Elapsed time lives on the keyframe being approached. When it reaches that duration the
        // head is dropped and the overshoot carries into the next move, so overshooting by 15
        // starts it at 15; only one keyframe is passed per call.
        if ( keyframeCounts[mode] > 1 ) {

            keyframeData[keyframeIndex + 1][1] += delta;

            if ( keyframeData[keyframeIndex + 1][1] >= keyframeData[keyframeIndex + 1][2] ) {

                int overflow = keyframeData[keyframeIndex + 1][1] - keyframeData[keyframeIndex + 1][2];
                removeKeyframe( keyframeIndex );

                keyframeData[keyframeIndex + 1][1] += overflow;
            }

        }

        // Blending happens only when the approached keyframe has flag bit 1; otherwise the head is
        // held and the track cuts when the time runs out.
        if ( keyframeCounts[mode] > 1 && ( keyframeFlags[keyframeIndex + 1] & 1 ) != 0 ) {

            // The head yaw is brought into -180 to 180 before the next yaw is shifted to within
            // 180 of it, so the blend takes the shorter way round.
            while ( keyframeAngles[keyframeIndex].z > 180.0F ) {

                keyframeAngles[keyframeIndex].z -= 360.0F;
            }

            for ( ; keyframeAngles[keyframeIndex].z <= -180.0F; keyframeAngles[keyframeIndex].z += 360.0F ) {

            }

            if ( keyframeAngles[keyframeIndex].z - keyframeAngles[keyframeIndex + 1].z > 180.0F ) {

                keyframeAngles[keyframeIndex + 1].z = 360.0F + keyframeAngles[keyframeIndex + 1].z;
            }
            else if ( keyframeAngles[keyframeIndex].z - keyframeAngles[keyframeIndex + 1].z <= -180.0F ) {

                keyframeAngles[keyframeIndex + 1].z = -360.0F + keyframeAngles[keyframeIndex + 1].z;
            }

            // Angles always use this linear fraction; only zoom and position may be eased.
            progress = (float)keyframeData[keyframeIndex + 1][1] / keyframeData[keyframeIndex + 1][2];

            // flag 2 enables eased curves for zoom (flag 128) and position (flag 64)
            if ( ( keyframeFlags[keyframeIndex + 1] & 2 ) != 0 ) {

                // The curve 0.5 + 0.5 sin over 3π/2 to 5π/2 goes smoothly from 0 through 0.5 at
                // the middle to 1.
                float phaseStart = 4.712389F;
                float phaseEnd = 4.712389F + 3.1415927F;

                if ( ( keyframeFlags[keyframeIndex + 1] & 128 ) != 0 ) {

                    zoomProgress = 0.5F + 0.5F * (float)Math.sin( phaseStart + progress * ( phaseEnd - phaseStart ) );
                }
                else {

                    zoomProgress = progress;
                }

                // With flag 16 the position phase runs from π/4 to 3π/4, giving about 0.854 at
                // both ends and 1 at the middle.
                if ( ( keyframeFlags[keyframeIndex + 1] & 16 ) != 0 ) {

                    phaseStart = 0.7853982F;
                    phaseEnd = 0.7853982F + 1.5707964F;
                }

                if ( ( keyframeFlags[keyframeIndex + 1] & 64 ) != 0 ) {

                    positionProgress = 0.5F + 0.5F * (float)Math.sin( phaseStart + progress * ( phaseEnd - phaseStart ) );
                }
                else {

                    positionProgress = progress;
                }
            }
            else {

                positionProgress = progress;
                zoomProgress = progress;
            }

            cameraAngles.x = keyframeAngles[keyframeIndex].x + progress * ( keyframeAngles[keyframeIndex + 1].x - keyframeAngles[keyframeIndex].x );
            cameraAngles.z = keyframeAngles[keyframeIndex].z + progress * ( keyframeAngles[keyframeIndex + 1].z - keyframeAngles[keyframeIndex].z );

            cameraPose.x = keyframePositions[keyframeIndex].x + positionProgress * ( keyframePositions[keyframeIndex + 1].x - keyframePositions[keyframeIndex].x );
            cameraPose.y = keyframePositions[keyframeIndex].y + positionProgress * ( keyframePositions[keyframeIndex + 1].y - keyframePositions[keyframeIndex].y );
            cameraPose.z = keyframePositions[keyframeIndex].z + positionProgress * ( keyframePositions[keyframeIndex + 1].z - keyframePositions[keyframeIndex].z );

            cameraZoom = keyframeZooms[keyframeIndex] + zoomProgress * ( keyframeZooms[keyframeIndex + 1] - keyframeZooms[keyframeIndex] );

        }
        else {

            // A held head of some types follows live game state each frame: 8 tracks the next
            // ball, 13 the anchor, 0, 1 and 15 track ball 0 with a z offset, and 14 recomputes its
            // preset.
            switch ( keyframeData[keyframeIndex][0] ) {

                default:
                    break;

                case 8:
                    keyframePositions[keyframeIndex].copyFrom( PoolGame.balls[PoolMatch.nextBallIndex].position );
                    keyframeZooms[keyframeIndex] = defaultZoom;
                    keyframeAngles[keyframeIndex].x = PoolMatch.cameraPitch * 0.087890625F;
                    keyframeAngles[keyframeIndex].z = 180.0F - PoolGame.aimAngle;
                    break;

                case 13:
                    keyframePositions[keyframeIndex].x = anchorX;
                    keyframePositions[keyframeIndex].y = anchorY;
                    keyframeZooms[keyframeIndex] = defaultZoom;
                    break;

                case 0:
                    keyframePositions[keyframeIndex].copyFrom( PoolGame.balls[0].position );
                    keyframePositions[keyframeIndex].z += -20.0F;
                    keyframeAngles[keyframeIndex].x = PoolMatch.cameraPitch * 0.087890625F;
                    break;

                case 1:
                    keyframePositions[keyframeIndex].copyFrom( PoolGame.balls[0].position );
                    keyframeAngles[keyframeIndex].x = PoolMatch.cameraPitch * 0.087890625F;
                    keyframePositions[keyframeIndex].z += -10.0F;
                    break;

                case 14:
                    fillPreset( 14, keyframePositions[keyframeIndex], keyframeAngles[keyframeIndex], 0 );
                    cameraZoom = keyframePositions[keyframeIndex].w;
                    break;

                case 15:
                    keyframePositions[keyframeIndex].copyFrom( PoolGame.balls[0].position );
                    keyframePositions[keyframeIndex].z += -10.0F;
                    break;
            }

            cameraAngles.x = keyframeAngles[keyframeIndex].x;
            cameraAngles.z = keyframeAngles[keyframeIndex].z;

            cameraPose.x = keyframePositions[keyframeIndex].x;
            cameraPose.y = keyframePositions[keyframeIndex].y;
            cameraPose.z = keyframePositions[keyframeIndex].z;

            cameraZoom = keyframeZooms[keyframeIndex];
        }

        // A pitch of exactly 0 is reported on the console.
        if ( cameraAngles.x == 0.0F ) {

            System.out.println( "CAMERA SYSTEM OUT OF DATE" );
        }

        CameraHelper.updateCameraTransform( cameraPose, cameraAngles, cameraZoom );

    }

    /**
     * Switches to newMode and builds its track. Coming from mode 3 or 4 only resets keyframeIndex
     * to 0 and builds nothing, and entering 2 or 5 again from the same mode keeps the current
     * track.
     */
    public static final void setMode( int newMode ) {

        Vector4Float pose = new Vector4Float();
        Vector4Float angles = new Vector4Float();
        previousMode = mode;
        mode = newMode;

        if ( previousMode != 4 && previousMode != 3 ) {

            switch ( mode ) {

                default:
                    return;

                case 4:
                    return;

                // Mode 3 keeps its track from slot 30, starting with one keyframe at the live
                // camera.
                case 3:
                    keyframeCounts[mode] = 0;
                    keyframeIndex = 30;

                    insertCamera( endIndex(), 7, cameraPose, cameraAngles, cameraZoom, 0, 0, 0, 0, 2 );
                    return;

                case 2:
                    if ( mode == previousMode ) {

                        return;
                    }

                    keyframeCounts[mode] = 0;
                    keyframeIndex = 0;

                    buildFlyby();
                    return;

                // Mode 0 blends from the live camera to preset 3, or to the stored view during
                // turn phase 2, over 500 units with eased zoom and position (flags 195 are 128,
                // 64, 2 and 1) and event 2 on arrival.
                case 0:
                    keyframeIndex = 0;
                    keyframeCounts[mode] = 0;

                    resetSpin();

                    int startType = 3;

                    if ( PoolMatch.turnPhase == 2 ) {

                        startType = GameOptions.cameraView;
                    }

                    fillPreset( startType, pose, angles, 0 );

                    insertCamera( endIndex(), startType, cameraPose, cameraAngles, cameraZoom, 0, 0, 0, 0, 2 );
                    insertCamera( endIndex(), startType, pose, angles, pose.w, 500, 195, 2, 0, 2 );
                    return;

                // Mode 1 leaves clearing the count to buildSequence.
                case 1:
                    keyframeIndex = 0;

                    buildSequence();
                    return;

                case 5:
                    if ( mode == previousMode ) {

                        return;
                    }

                    keyframeCounts[mode] = 0;
                    keyframeIndex = 0;

                    buildOrbit();
                    return;

                case 6:
                    keyframeIndex = 0;
                    keyframeCounts[mode] = 0;

                    buildIntro();
                    return;
            }

        }
        else {

            keyframeIndex = 0;
            return;
        }

    }

    /**
     * Starts a blend of duration units from the live camera to preset type, replacing the active
     * track with these keyframes. For type 14 it then holds the preset for 1000 units and returns
     * to the starting camera over the same duration, under the type that was the head before.
     */
    public static final void transitionTo( int type, int duration ) {

        fillPreset( type, tempPose, targetAngles, 0 );

        if ( type == 5 ) {

            lastY = tempPose.y;
        }

        // The head type is read before the insert below overwrites the head.
        int currentType = getCurrentType();

        // Insert mode 2 at the head cuts the track to one keyframe holding the live camera, so the
        // blend starts where the camera is.
        insertCamera( keyframeIndex, type, cameraPose, cameraAngles, cameraZoom, 0, 0, 0, 0, 2 );
        insertCamera( endIndex(), type, tempPose, targetAngles, tempPose.w, duration, 3, 0, 0, 2 );

        if ( type == 14 ) {

            insertCamera( endIndex(), currentType, tempPose, targetAngles, tempPose.w, 1000, 3, 0, 0, 2 );
            appendKeyframe( endIndex(), keyframeIndex );
            setType( endIndex() - 1, currentType );
            setTiming( endIndex() - 1, duration, 3 );
        }

    }

    /**
     * Writes a camera preset into pose and angles, with zoom in pose.w; pocket only matters for
     * preset 6. Types 7, 10, 11, 12 and unknown types leave both untouched, so callers keep
     * whatever the vectors held.
     */
    private static void fillPreset( int preset, Vector4Float pose, Vector4Float angles, int pocket ) {

        switch ( preset ) {

            // Presets 0 and 1 sit on ball 0 facing along the aim at the current pitch, 0 further
            // out with zoom 100 and z offset -20, 1 closer with 50 and -10.
            case 0:
                angles.x = PoolMatch.cameraPitch * 0.087890625F;
                angles.z = 180.0F - PoolGame.aimAngle;
                pose.w = 100.0F;

                pose.x = PoolGame.balls[0].position.x;
                pose.y = PoolGame.balls[0].position.y;
                pose.z = PoolGame.balls[0].position.z + -20.0F;
                return;

            case 1:
                angles.x = PoolMatch.cameraPitch * 0.087890625F;
                angles.z = 180.0F - PoolGame.aimAngle;
                pose.w = 50.0F;

                pose.x = PoolGame.balls[0].position.x;
                pose.y = PoolGame.balls[0].position.y;
                pose.z = PoolGame.balls[0].position.z + -10.0F;
                return;

            // Presets 2 and 3 are the same fixed view from opposite ends, differing only by a 180
            // degree yaw.
            case 2:
                angles.x = 206.54297F;
                angles.z = 0.0F;
                pose.w = 520.0F;

                pose.x = 0.0F;
                pose.y = 0.0F;
                pose.z = 130.0F;
                return;

            case 3:
                angles.x = 206.54297F;
                angles.z = 180.0F;
                pose.w = 520.0F;

                pose.x = 0.0F;
                pose.y = 0.0F;
                pose.z = 130.0F;
                return;

            // Presets 4 and 5 use pitch 180; 5 has a smaller zoom and follows the clamped cue y.
            case 4:
                angles.x = 180.0F;
                angles.z = 0.0F;
                pose.w = 440.0F;

                pose.x = 0.0F;
                pose.y = 0.0F;
                pose.z = 0.0F;
                return;

            case 5:
                angles.x = 180.0F;
                angles.z = 0.0F;
                pose.w = 308.0F;

                pose.x = 0.0F;
                pose.y = PoolGame.getClampedCueY();
                pose.z = 0.0F;
                return;

            // Preset 6 looks at the chosen pocket's center from the yaw init computed for that
            // pocket.
            case 6:
                angles.x = 230.625F;
                angles.z = presetAngles[pocket];
                pose.w = 100.0F;

                pose.x = PoolGame.pocketCenters[pocket].x;
                pose.y = PoolGame.pocketCenters[pocket].y;
                pose.z = -30.0F;
                return;

            case 7:
            case 10:
            case 11:
            case 12:
            default:
                return;

            case 13:
                angles.x = 180.0F;
                angles.z = 0.0F;
                pose.x = anchorX;

                pose.y = anchorY;
                pose.z = 0.0F;
                pose.w = 308.0F;
                return;

            case 8:
                angles.x = PoolMatch.cameraPitch * 0.087890625F;
                angles.z = 180.0F - PoolGame.aimAngle;
                pose.copyFrom( PoolGame.balls[PoolMatch.nextBallIndex].position );
                pose.w = 50.0F;
                return;

            case 9:
                angles.x = 210.9375F;
                angles.z = -PoolGame.aimAngle;
                pose.w = 479.6875F;

                pose.x = PoolGame.cuePosition.x;
                pose.y = PoolGame.cuePosition.y;
                pose.z = PoolGame.cuePosition.z;
                break;

            // Preset 14 faces the collision position of the selected target ball, or of the cue
            // ball when none is selected; atan2 is turned into degrees by 57.29578 per radian and
            // a NaN yaw becomes 0.
            case 14: {
                angles.x = PoolMatch.cameraPitch * 0.087890625F;
                pose.w = 100.0F;

                int selected = PoolMatch.selectedBall;
                if ( selected != -1 ) {
                    PoolGame.updateTargets();

                    angles.z = 180.0F - (float)MathUtil.atan2( PoolGame.targetBalls[selected].collisions.position.x, PoolGame.targetBalls[selected].collisions.position.y ) * 57.29578F;
                    if ( Float.isNaN( angles.z ) ) {

                        angles.z = 0.0F;
                    }

                    pose.x = PoolGame.balls[selected].position.x;
                    pose.y = PoolGame.balls[selected].position.y;
                    pose.z = PoolGame.balls[selected].position.z + -20.0F;
                }
                else {

                    angles.z = 180.0F - (float)MathUtil.atan2( PoolGame.cueBall.collisions.position.x, PoolGame.cueBall.collisions.position.y ) * 57.29578F;
                    if ( Float.isNaN( angles.z ) ) {

                        angles.z = 0.0F;
                    }

                    pose.x = PoolGame.cueBall.position.x;
                    pose.y = PoolGame.cueBall.position.y;
                    pose.z = PoolGame.cueBall.position.z + -20.0F;
                }

                return;
            }

            case 15:
                angles.x = 230.625F;
                angles.z = 90.0F;
                pose.w = 100.0F;

                pose.x = PoolGame.balls[0].position.x;
                pose.y = PoolGame.balls[0].position.y;
                pose.z = PoolGame.balls[0].position.z + -20.0F;
                return;

        }
    }

    public static final int getMode() {

        return mode;
    }

    /**
     * Type of the head keyframe of the active track.
     */
    public static final int getCurrentType() {

        return keyframeData[keyframeIndex][0];
    }

    /**
     * First free slot after the active track, where builders append.
     */
    private static int endIndex() {

        return keyframeIndex + keyframeCounts[mode];
    }

    /**
     * Intro track: a drop from z -2000 to -20 over 2000 units with eased flags 147, firing event
     * 2048 on arrival.
     */
    private static void buildIntro() {

        tempPose.set( 0.0F, 0.0F, -2000.0F );
        targetAngles.x = 260.0F;
        targetAngles.z = 0.0F;

        insertCamera( 0, 7, tempPose, targetAngles, 959.375F, 0, 0, 0, 0, 2 );

        tempPose.set( 0.0F, 0.0F, -20.0F );
        insertCamera( 1, 7, tempPose, targetAngles, 959.375F, 2000, 147, 2048, 0, 2 );

        // The half turn is added after both inserts, so only the arrival yaw is 180 and the start
        // stays at 0.
        offsetAngles( 1, 0.0F, 180.0F );
    }

    /**
     * Orbit track: a head at z -20 and zoom 959.375, then a half turn over 5000 units split at its
     * midpoint, where zoom dips to 479.6875. The last keyframe gets events 1 and 512, and bit 512
     * keeps appending half turns through applyEvents. Returns the midpoint slot.
     */
    private static int buildOrbit() {

        tempPose.set( 0.0F, 0.0F, -20.0F );
        targetAngles.x = 260.0F;
        targetAngles.z = 180.0F;

        // setMode empties the track first, so this keyframe becomes the head and its own duration
        // is never played.
        int lastIndex = insertCamera( endIndex(), 7, tempPose, targetAngles, 959.375F, 1000, 147, 1, 0, 2 );
        int newIndex = appendKeyframe( endIndex(), lastIndex );
        offsetAngles( newIndex, 0.0F, 180.0F );
        setZoom( newIndex, 959.375F );
        setTiming( newIndex, 5000, 147 );
        interpolateKeyframe( newIndex, 0.5F );

        // After the split newIndex names the midpoint, so this sets the midpoint's zoom while the
        // far keyframe keeps 959.375.
        setZoom( newIndex, 479.6875F );
        addFlags( endIndex() - 1, 513, 0 );

        return newIndex;
    }

    /**
     * Flyby track: like the orbit, but it first zooms from 1439.0625 to 959.375 over 1000 units
     * while the pitch drops by 10 degrees.
     */
    private static int buildFlyby() {

        tempPose.set( 0.0F, 0.0F, -20.0F );
        targetAngles.x = 260.0F;
        targetAngles.z = 180.0F;

        insertCamera( endIndex(), 7, tempPose, targetAngles, 1439.0625F, 0, 0, 0, 0, 2 );
        int lastIndex = insertCamera( endIndex(), 7, tempPose, targetAngles, 959.375F, 1000, 147, 1, 0, 2 );
        offsetAngles( lastIndex, -10.0F, 0.0F );
        int newIndex = appendKeyframe( endIndex(), lastIndex );
        offsetAngles( newIndex, 0.0F, 180.0F );
        setZoom( newIndex, 959.375F );
        setTiming( newIndex, 5000, 147 );
        interpolateKeyframe( newIndex, 0.5F );

        setZoom( newIndex, 479.6875F );
        addFlags( endIndex() - 1, 513, 0 );

        return newIndex;
    }

    /**
     * Builds the replay track for mode 1: a camera for the shot itself, then, unless skipAnimation
     * is set, extra segments chosen from Platform's recorded entries.
     */
    private static void buildSequence() {

        keyframeCounts[mode] = 0;

        if ( PoolGame.cueValid ) {

            buildRandomShot();
        }
        else {

            buildDefault();
        }

        // A 3000 unit track with an animation of 1250 and a valid cue gives 3000 - 2000 = 1000.
        timeOffset = sumDuration( -1 ) - ( PoolGame.getAnimLength() + ( PoolGame.cueValid ? 750 : 0 ) );

        if ( PoolMatch.skipAnimation ) {

            return;
        }

        MenuItemState pending = Platform.getPendingPacket();

        // Without a pending packet the number of pots picks the builder: none, one, or several. An
        // exception while building is printed and the track built so far is kept.
        if ( pending == null ) {

            try {

                int total = Platform.countPotsOn() + Platform.countPotsNotOn();

                if ( total == 0 ) {

                    tryFollowTarget();
                    return;
                }

                if ( total == 1 ) {

                    tryPursuit();
                    return;
                }

                tryGroupShot();
                return;
            }
            catch ( Throwable caught ) {

                caught.printStackTrace();

                return;
            }
        }

        // ok stays true only if findAtForward with 512 finds a first entry whose secondOf is 3
        // and, if it finds a second, that one has secondOf 0 with the side's value above 53725 and
        // no third is found.
        boolean ok = true;
        int firstIndex = Platform.findAtForward( 0, 0, 512 );

        MenuItemState secondItem = null;
        MenuItemState firstItem = null;

        if ( firstIndex != -1 ) {

            firstItem = Platform.at( firstIndex );

            if ( Platform.secondOf( firstIndex ) == 3 ) {

                int secondIndex = Platform.findAtForward( firstIndex + 1, 0, 512 );
                if ( secondIndex != -1 ) {

                    if ( Platform.secondOf( secondIndex ) == 0 && Platform.valueAt( Platform.getSide() ) > 53725.0F ) {

                        secondItem = Platform.at( secondIndex );

                        int thirdIndex = Platform.findAtForward( secondIndex + 1, 0, 512 );
                        if ( thirdIndex != -1 ) {

                            ok = false;
                        }
                    }
                    else {

                        ok = false;
                    }
                }

            }
            else {

                ok = false;
            }
        }
        else {

            ok = false;
        }

        if ( ok && Platform.valueAt( Platform.getSide() ) > 30700.0F ) {

            Random random = new Random();
            // Simulation and Platform times are scaled by 100 into keyframe duration units; with a
            // second entry the duration comes from its value 2 over 256, so 512 gives 200.
            int shotDuration = (int)( PoolGame.simTime * 100.0F );
            Vector4Float shot; ( shot = new Vector4Float() ).copyFrom( PoolGame.cueRestPosition );

            if ( secondItem != null ) {

                shotDuration = (int)( secondItem.getValue( 2 ) / 256.0F * 100.0F );

                shot.copyFrom( secondItem.getData() );
            }

            // The view point comes from pocket 1's preset and stays fixed; both keyframes aim from
            // it, first at the first entry's position and then at the shot position, with aimAt
            // setting zoom to the distance.
            fillPreset( 6, tempPose, targetAngles, 1 );

            Vector4Float viewPoint = new Vector4Float();
            CameraHelper.transformPoint( targetAngles, tempPose, tempPose.w, viewPoint );

            tempPose.copyFrom( firstItem.getData() );
            aimAt( viewPoint, tempPose, targetAngles );

            insertCamera( endIndex(), 7, tempPose, targetAngles, tempPose.w, (int)( Platform.timeOf( firstIndex ) * 100.0F ), 0, 0, 0, 0 );

            tempPose.copyFrom( shot );
            aimAt( viewPoint, tempPose, targetAngles );

            insertCamera( endIndex(), 7, tempPose, targetAngles, tempPose.w, (int)( shotDuration - Platform.timeOf( firstIndex ) * 100.0F ), 1, 0, 0, 0 );

            // Above the higher value the track cuts to preset 15, follows ball 0 for 4000 units,
            // then cuts to preset 3's pose; both keyframes carry event 128 and blend flags 0, so
            // nothing is blended.
            if ( Platform.valueAt( Platform.getSide() ) > 53725.0F ) {

                fillPreset( 15, tempPose, targetAngles, 0 );
                insertCamera( endIndex(), 15, tempPose, targetAngles, tempPose.w, 0, 0, 128, 0, 0 );
                fillPreset( 3, tempPose, targetAngles, 0 );
                insertCamera( endIndex(), 15, tempPose, targetAngles, tempPose.w, 4000, 0, 128, 0, 0 );
            }

        }

    }

    /**
     * Appends a preset 3 keyframe reached at once, carrying events 128 and 256.
     */
    public static final void queueSpecial() {

        fillPreset( 3, tempPose, targetAngles, 0 );

        insertCamera( endIndex(), 7, tempPose, targetAngles, tempPose.w, 0, 0, 384, 0, 2 );
    }

    /**
     * Walks entries found by findKind(0) until one's first value gives a result from findFlagged,
     * then queues a pocket segment timed from the two entries' percents. Returns false when no
     * such pair is found.
     */
    private static final boolean tryFollowTarget() {

        int candidate = Platform.findKind( 0 );

        if ( candidate > -1 ) {

            int index = -1;
            MenuItemState picked = null;

            while ( candidate > -1 && ( index = Platform.findFlagged( ( picked = Platform.at( candidate ) ).getFirstValue() ) ) == -1 ) {

                candidate = Platform.findKind( candidate + 1 );
                if ( candidate == -1 ) {

                    break;
                }
            }

            if ( candidate != -1 && index != -1 ) {

                MenuItemState target = Platform.at( index );

                int delta = picked.getPercent() - timeOffset;

                queueSegment( endIndex(), delta, target.getPercent(), 2000, picked.getSecondValue(), 0 );

                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Builds the camera for a single pot. A first value of 0 uses the behind-ball view; otherwise,
     * only when findAtForward with 256 finds an entry, a roll picks which view is tried first,
     * each later one tried only if those before failed.
     */
    private static final boolean tryPursuit() {

        boolean done = false;
        int firstIndex = Platform.nextPot( 0 );

        if ( firstIndex == -1 ) {

            return false;
        }

        MenuItemState item = Platform.at( firstIndex );

        // A track whose slot 0 is already type 6 is accepted without adding keyframes.
        if ( keyframeData[0][0] == 6 ) {

            return true;
        }

        Random random;
        float unusedFloat = ( random = new Random() ).nextFloat();

        int firstValue = item.getFirstValue();
        float unusedRoll = random.nextFloat();

        int pendingIndex = Platform.findAtForward( 0, 0, 256 );

        if ( firstValue == 0 ) {

            done = tryBehindTarget( firstIndex );
        }
        else if ( pendingIndex != -1 ) {

            float roll = random.nextFloat();

            // When the item has any flag and Platform reports neither pottedBallNotOn nor a
            // replay, the chain view comes first; otherwise the target view does.
            if ( item.hasAnyFlag() && !Platform.pottedBallNotOn() && !Platform.hasReplay() ) {

                if ( roll < 0.33F ) {

                    done = tryChain( item );
                }

                if ( roll < 0.66F && !done ) {

                    done = tryNoop();
                }

                if ( !done ) {

                    done = tryShowTarget( item );
                }

            }
            else {

                if ( roll < 0.33F ) {

                    done = tryShowTarget( item );
                }

                if ( roll < 0.66F && !done ) {

                    done = tryFallbackNone();
                }

                if ( !done ) {

                    done = tryFrontView( item );
                }

                if ( !done ) {

                    done = tryShowTarget( item );
                }

            }

        }

        return done;
    }

    /**
     * Starts from preset 1 behind ball 0, then queues pocket segments for the entry's pocket timed
     * from its time; with no entry found the inner segment splits at half the duration, so 1200
     * gives 600.
     */
    private static final boolean tryBehindTarget( int index ) {

        boolean done = false;

        fillPreset( 1, tempPose, targetAngles, 0 );
        insertCamera( endIndex(), 1, tempPose, targetAngles, tempPose.w, 0, 0, 0, 0, 0 );

        int duration = (int)( Platform.timeOf( index ) * 100.0F );
        int pendingIndex = Platform.findAtForward( 0, 0, 0 );
        int segmentEnd = queueSegment( endIndex(), duration, duration, 2000, Platform.secondOf( index ), 0 );

        if ( pendingIndex == -1 ) {

            queueSegment( segmentEnd - 1, duration >> 1, duration, 2000, Platform.secondOf( index ), 0 );
            done = true;
        }
        else {

            int relative = Platform.findAt( -5, 0, 0 );
            queueSegment( segmentEnd - 1, (int)( Platform.timeOf( relative ) * 100.0F ), duration, 2000, Platform.secondOf( index ), 0 );

            done = true;
        }

        return done;
    }

    /**
     * Queues a pocket segment starting at the pending entry's percent, or 1000 before this item's
     * when there is none, and ending at this item's percent, both shifted by timeOffset. Always
     * returns true.
     */
    private static final boolean tryShowTarget( MenuItemState item ) {

        int pendingIndex = Platform.findAtForward( 0, 0, 256 );

        int startTime;

        if ( pendingIndex == -1 ) {

            startTime = item.getPercent() - 1000;
        }
        else {

            MenuItemState other = Platform.at( pendingIndex );
            startTime = other.getPercent();
        }

        int endOffset = item.getPercent() - timeOffset;
        int startOffset = startTime - timeOffset;

        queueSegment( endIndex(), startOffset, endOffset, 2000, item.getSecondValue(), 0 );

        return true;
    }

    /**
     * Tries a view from the pocket's preset toward the potted ball. It is used only when the cue
     * position, cueBoxA and that ball all pass isOnScreen from that pose, a roll is below 0.5 and
     * the cue is valid.
     */
    private static final boolean tryFrontView( MenuItemState item ) {

        Random random;
        float roll = ( random = new Random() ).nextFloat();
        boolean urgentPending = ( item.getPercent() > 1000 );
        int preset = item.getSecondValue();

        Vector4Float viewPoint = new Vector4Float();

        fillPreset( 6, tempPose, targetAngles, preset );

        CameraHelper.transformPoint( targetAngles, tempPose, tempPose.w, viewPoint );

        tempPose.copyFrom( PoolGame.balls[item.getFirstValue()].position );
        aimAt( viewPoint, tempPose, targetAngles );

        if ( isVisibleFrom( targetAngles, tempPose, tempPose.w, PoolGame.cuePosition, -5.46875F ) && isVisibleFrom( targetAngles, tempPose, tempPose.w, PoolGame.cueBoxA, 0.0F ) && isVisibleFrom( targetAngles, tempPose, tempPose.w, PoolGame.balls[item.getFirstValue()].position, 0.0F )
                && roll < 0.5F && PoolGame.cueValid ) {

            // Restarts the track at slot 0 with this view and holds it for the animation plus 750,
            // split at 750 with event 4 there and event 1024 at the end; an animation of 1250
            // gives a split at 750 of 2000.
            insertCamera( 0, 10, tempPose, targetAngles, tempPose.w, 0, 0, 0, 0, 2 );

            int holdIndex = insertCamera( endIndex(), 10, tempPose, targetAngles, tempPose.w, PoolGame.getAnimLength() + 750, 0, 0, 0, 2 );

            addFlags( holdIndex, 1024, 0 );

            int blendIndex = interpolateKeyframe( holdIndex, 750.0F / ( PoolGame.getAnimLength() + 750 ) );

            addFlags( blendIndex, 4, 0 );

            // Percents above 1000 retarget the view at the item's data position before the final
            // pair of type 6 keyframes.
            if ( urgentPending ) {

                tempPose.copyFrom( item.getData() );
                aimAt( viewPoint, tempPose, targetAngles );
            }

            insertCamera( endIndex(), 6, tempPose, targetAngles, tempPose.w, item.getPercent(), 3, 0, 0, 2 );
            insertCamera( endIndex(), 6, tempPose, targetAngles, tempPose.w, 1000, 0, 0, 0, 2 );

            return true;
        }

        return false;
    }

    /**
     * Follows related entries backwards from the item, inserting an interpolated keyframe at each
     * entry's data position with zoom 100. Entries with flag 256 switch the followed type to their
     * partner.
     */
    private static final boolean tryChain( MenuItemState item ) {

        int stepTime;
        int segmentTime;
        int firstType = item.getFirstValue();
        int walkType = firstType;
        int cursor = Platform.findAt( -5, firstType, 0 );

        int shotOffset = item.getPercent() - timeOffset;
        MenuItemState relatedItem = Platform.at( cursor );

        stepTime = relatedItem.getPercent() - timeOffset;
        // The shift binds after the subtraction, so this is the item's percent minus half the gap:
        // 1000 and 600 give 800.
        segmentTime = item.getPercent() - ( item.getPercent() - relatedItem.getPercent() >> 1 );

        int chainIndex = queueSegment( endIndex(), segmentTime, shotOffset, 1000, item.getSecondValue(), 1 );

        // Event 32 goes on the first keyframe of the queued pair, and the chain then continues
        // from that slot.
        addFlags( chainIndex - 1, 32, 0 );
        chainIndex--;

        while ( cursor > -1 ) {

            MenuItemState stepItem = Platform.at( cursor );

            if ( ( stepItem.flags & 256 ) != 0 ) {

                chainIndex = interpolateKeyframe( chainIndex, stepTime / (float)segmentTime );
                keyframePositions[chainIndex].copyFrom( Platform.dataOf( cursor ) );
                keyframeZooms[chainIndex] = 100.0F;

                segmentTime = stepTime;
                walkType = Platform.partnerOf( cursor, walkType );
            }
            else {

                chainIndex = interpolateKeyframe( chainIndex, stepTime / (float)segmentTime );
                keyframePositions[chainIndex].copyFrom( Platform.dataOf( cursor ) );
                keyframeZooms[chainIndex] = 100.0F;

                segmentTime = stepTime;
            }

            cursor = Platform.findAt( cursor - 1, walkType, 0 );

            if ( cursor != -1 ) {

                stepTime = (int)( Platform.timeOf( cursor ) * 100.0F );
            }

        }

        // Event 16 on the keyframe after playIndex sets power mode 2 when it is reached.
        addFlags( playIndex + 1, 16, 0 );

        return true;
    }

    private static final boolean tryNoop() {

        return false;
    }

    /**
     * Queues pocket segments for several pots after playIndex. A pot in a new pocket starts a new
     * segment pair whose first keyframe gets event 64; a pot in the same pocket lengthens the
     * current segment by the time since the previous pot.
     */
    private static final boolean tryGroup( MenuItemState[] items, int count ) {

        int startIndex = playIndex;
        int leadOffset = (int)( Platform.firstHitTime() * 100.0F ) - timeOffset;
        int firstDuration = items[0].getPercent() - leadOffset;
        int segment = queueSegment( startIndex + 1, leadOffset, firstDuration, 1000, items[0].getSecondValue(), 0 );
        int currentPreset = items[0].getSecondValue();
        int previousTime = firstDuration;

        for ( int n = 1; n < count; n++ ) {

            int time = items[n].getPercent() - timeOffset;

            if ( currentPreset != items[n].getSecondValue() ) {

                segment = queueSegment( segment + 1, 0, time, 1000, items[n].getSecondValue(), 0 );
            }
            else {

                // Pots at 400 and 900 in one pocket add 500 to the segment's duration.
                setTiming( segment, keyframeData[segment][2] + ( time - previousTime ), 0 );
            }

            if ( currentPreset != items[n].getSecondValue() ) {

                currentPreset = items[n].getSecondValue();
                addFlags( segment - 1, 64, 0 );
            }

            previousTime = time;
        }

        return true;
    }

    /**
     * Gathers pot entries into items, stopping at countPots entries or when nextPot returns -1,
     * then builds the group camera with tryGroup.
     */
    private static final boolean tryGroupShot() {

        boolean done = false;
        Random random;
        float roll = ( random = new Random() ).nextFloat();

        int count = Platform.countPots();
        MenuItemState[] items = new MenuItemState[count];
        int cursor = 0;
        int filled = 0;
        // cursor steps past each hit so nextPot searches from the following entry.
        while ( cursor > -1 && filled < count ) {

            if ( ( cursor = Platform.nextPot( cursor ) ) != -1 ) {

                items[filled] = Platform.at( cursor );
                filled++;
                cursor++;
            }
        }

        float groupRoll;
        if ( ( groupRoll = random.nextFloat() ) < 0.66F ) {

            done = tryGroup( items, count );
        }

        if ( !done ) {

            done = tryGroup( items, count );
        }

        return done;
    }

    /**
     * Picks the camera for the shot itself. A replay uses the overview; otherwise a roll decides
     * which builders are tried first, each only while none has succeeded, with the sweep as a last
     * resort. Returns the simulated time scaled by 100.
     */
    private static final int buildRandomShot() {

        Random random;
        float roll = ( random = new Random() ).nextFloat();

        int simMillis = (int)( PoolGame.simTime * 100.0F );
        boolean done = false;

        if ( Platform.hasReplay() ) {

            done = tryOverview();
        }

        if ( roll < 0.33F && !done ) {

            done = trySweep();
        }

        if ( roll < 0.66F && !done ) {

            done = tryAlternate();
        }

        if ( !done ) {

            if ( Platform.hasReplay() ) {

                done = tryOverview();
            }

            if ( !done ) {

                done = tryFinal();
            }

        }

        if ( !done ) {

            trySweep();
        }

        return simMillis;
    }

    /**
     * Builds a fixed view over ball 0's y at x 0, held for the animation plus 750, plus the first
     * hit time scaled by 100 when that time is not -1. With animation 1250 and first hit 5.0 the
     * 2500 total is split into about 750, 1250 and 500, so event 4 fires 750 in and event 1024
     * when the animation plus 750 has passed.
     */
    private static final boolean tryOverview() {

        Random random;
        float unusedFloat = ( random = new Random() ).nextFloat();
        boolean done = false;
        int leadIn = PoolGame.getAnimLength() + 750;

        random.nextFloat();
        float startTime;
        int totalDuration = ( startTime = Platform.firstHitTime() ) != -1.0F ? (int)( startTime * 100.0F ) + leadIn : leadIn;
        int animLength = PoolGame.getAnimLength();

        tempPose.copyFrom( PoolGame.balls[0].position );
        tempPose.x = 0.0F;
        targetAngles.x = 246.09375F;
        targetAngles.z = 0.0F;

        playIndex = insertCamera( 0, 10, tempPose, targetAngles, 479.6875F, 0, 0, 0, 0, 2 );

        playIndex = appendKeyframe( endIndex(), playIndex );
        setTiming( playIndex, totalDuration, 0 );
        interpolateKeyframe( playIndex, 750.0F / totalDuration );
        addFlags( playIndex, 4, 0 );

        playIndex++;

        interpolateKeyframe( playIndex, animLength / ( totalDuration - 750.0F ) );
        addFlags( playIndex, 1024, 0 );

        playIndex++;

        setType( playIndex, 7 );

        done = true;

        return done;
    }

    /**
     * Builds a sweep around ball 0 over the animation plus 750: pitch between 2350 and 2700 units,
     * zoom between 479.6875 and 719.53125, and a side offset of 90, -90 or 0 degrees. Then comes a
     * turning segment or a cut to an overhead preset, split at 750 with event 4 there and event
     * 1024 at its end.
     */
    private static final boolean trySweep() {

        Random random;
        float direction = ( ( random = new Random() ).nextFloat() < 0.5F ) ? 1.0F : -1.0F;
        float angleOffset = 0.0F;

        int duration = PoolGame.getAnimLength() + 750;
        float roll = random.nextFloat();

        tempPose.copyFrom( PoolGame.balls[0].position );
        targetAngles.x = ( 2350.0F + 350.0F * roll ) * 0.087890625F;
        targetAngles.z = PoolGame.aimAngle;

        playIndex = insertCamera( 0, 10, tempPose, targetAngles, 479.6875F + 239.84375F * roll, 0, 0, 0, 0, 2 );

        float sideRoll;
        // A side offset also fixes the sweep direction; the third case keeps the random direction
        // chosen above.
        if ( ( sideRoll = random.nextFloat() ) < 0.33F ) {

            angleOffset = 90.0F;
            direction = -1.0F;
        }
        else if ( sideRoll < 0.6 ) {

            angleOffset = -90.0F;
            direction = 1.0F;
        }

        offsetAngles( playIndex, 0.0F, angleOffset );

        float arcRoll;
        if ( ( arcRoll = random.nextFloat() ) > 0.5F ) {

            // Pitch grows by up to 350 units and yaw by up to 90 degrees, both scaled by arcRoll:
            // 0.8 gives about 24.6 and 72 degrees.
            addSegment( playIndex, 350.0F * arcRoll * 0.087890625F, 90.0F * arcRoll * direction, duration, 1, 0 );
            playIndex++;
        }
        else {

            int presetIndex = 2;
            // Overhead preset 3 is used when cueBoxA lies at positive y, preset 2 otherwise.
            if ( PoolGame.cueBoxA.y > 0.0F ) {

                presetIndex = 3;
            }

            fillPreset( presetIndex, tempPose, targetAngles, 0 );
            playIndex = insertCamera( endIndex(), 10, tempPose, targetAngles, tempPose.w, duration, 1, 0, 0, 0 );
        }

        addFlags( playIndex, 1024, 0 );
        interpolateKeyframe( playIndex, 750.0F / duration );
        addFlags( playIndex, 4, 0 );

        playIndex++;

        return true;
    }

    private static final boolean tryAlternate() {

        return false;
    }

    private static final boolean tryFinal() {

        return false;
    }

    /**
     * Fallback track: the live camera held for the animation length with event 1024 at its end,
     * and playIndex marks that keyframe.
     */
    private static final int buildDefault() {

        insertCamera( endIndex(), 7, cameraPose, cameraAngles, cameraZoom, 0, 0, 0, 0, 2 );

        int holdIndex = insertCamera( endIndex(), 7, cameraPose, cameraAngles, cameraZoom, PoolGame.getAnimLength(), 0, 0, 0, 2 );
        addFlags( holdIndex, 1024, 0 );

        playIndex = holdIndex;

        return holdIndex;
    }

    private static final boolean tryFallbackNone() {

        if ( PoolGame.cueValid && keyframeData[playIndex][0] != 3 && keyframeData[playIndex][0] != 2 ) {

            return false;
        }

        return false;
    }

}
