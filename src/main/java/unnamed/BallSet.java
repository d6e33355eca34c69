/*
 * Holds the table's spot coordinates and the player records as static state, and places balls on
 * the table from them. initBallPositions fills ballCoords with seven (x, y) spots and creates two
 * players. It must run before any placement call, because every respot and rack reads ballCoords.
 * setupLayout racks a frame: it positions balls 0 to 16, may apply one of the fixed layouts
 * through placeLayout, and ends with PoolMatch.copyLiveToShadow. Respotting starts in
 * respotIfNeeded and moves on to placeOnFreeSpot when the position is taken; respotColour picks
 * the spot from Ball.kind.
 */
package unnamed;

public final class BallSet {
   /**
    * Row and column of each slot in a triangle read row by row. Slot i sits in row rowIndex[i] at
    * column colIndex[i], so row r holds r + 1 slots.
    */
   private static final int[] rowIndex;
   private static final int[] colIndex;
   public static final int[] colours;
   /**
    * Spot n is at indices 2n and 2n + 1, in the integer units passed to setPositionFixed.
    * ballCoords[4], spot 2's x, is also the placement radius in placeInD.
    */
   public static int[] ballCoords;
   /**
    * Written only by placeLayout, which sets it to 0.
    */
   private static int layoutResult;
   public static final int[][] pocketData;
   public static int rackType;
   public static int gameMode;
   public static int frameFlags;
   /**
    * Number of player records, set by createPlayers; every player loop in this class runs up to
    * it.
    */
   public static int ballCount;
   private static PlayerRecord[] players;
   public static int pocketRadius;
   /**
    * Number of balls racked by setupLayout, 17 after a full rack. Mode bit 1 takes that many balls
    * off the table.
    */
   public static int activeCount;
   public static int cueSpeed;

   static {
      int[] ballOrder = new int[]{1, 9, 2, 3, 8, 10, 11, 4, 12, 5, 6, 13, 14, 7, 15};
      int[] altBallOrder = new int[]{1, 2, 3, 4, 9, 5, 10, 6, 7, 11, 12, 13, 8, 14, 15};
      colours = new int[]{16777215, 16719904, 16763904, 39219, 8413184, 4210943, 16720112, 4210752};
      int[] altColours = new int[]{16777215, 16763904, 4210943, 16719904, 10027212, 16737792, 39219, 10027059, 4210752, 16763904};
      int[] onesTable = new int[]{1, 1, 1, 1, 1, 1};
      int[] zeroTable = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      pocketData = new int[][]{{7, 85, 170}, {11, 234, 468}, {10, 53, 105}, {10, 283, 567}, {10, 283, 567}, {12, 142, 284}, {29, 300, 600}, {12, 413, 825}, {24, 493, 986}, {11, 288, 612}, {33, 400, 720}, {33, 400, 720}};
      int[] timeTable = new int[]{86000, 86000, 86000, 86000, 86000, 86000, 86000, 86000, 86000, 86000, 86000, 86000};
      int[] stepTable = new int[]{2000, 5000, 12000};
      int[] limitTable = new int[]{-1, -1, -1, -1, -1, -1, 30, 40, 30, 30, 20, 30, 30};
      activeCount = 0;
      rowIndex = new int[]{0, 1, 1, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 4};
      colIndex = new int[]{0, 0, 1, 0, 1, 2, 0, 1, 2, 3, 0, 1, 2, 3, 4};
   }

   public static final void initBallPositions() {
      // Spots 1, 2 and 3 share spot 1's y of -17542, copied from ballCoords[3]. Spot 4 is the
      // origin, and spots 5 and 6 lie on x = 0 at y 15350 and 25583.
      ballCoords = new int[14];
      ballCoords[0] = -2713;
      ballCoords[1] = -17542;
      ballCoords[2] = -5426;
      ballCoords[3] = -17542;
      ballCoords[4] = 5426;
      ballCoords[5] = ballCoords[3];
      ballCoords[6] = 0;
      ballCoords[7] = ballCoords[3];
      ballCoords[8] = 0;
      ballCoords[9] = 0;
      ballCoords[10] = 0;
      ballCoords[11] = 15350;
      ballCoords[12] = 0;
      ballCoords[13] = 25583;
      // Each reset of the positions also replaces the players with two fresh records.
      createPlayers(2);
   }

   /**
    * Moves the ball to the nearest allowed point. That point has y no greater than spot 1's y and
    * lies within |ballCoords[4]| of a centre 700 above spot 3.
    */
   public static final void placeInD(Ball ball) {
      Vector4Int target = new Vector4Int();
      target.set(ball.getPositionFixed());
      target.z = 0;
      if(target.y > ballCoords[3]) {
         target.y = ballCoords[3];
      }

      int radius = ballCoords[4];
      if(radius < 0) {
         radius = -radius;
      }

      int radiusSquared = radius * radius;
      Vector4Int centre;
      (centre = new Vector4Int(ballCoords[6], ballCoords[7], 0)).y += 700;
      Vector4Int offset = new Vector4Int();
      // dx uses target.x alone; this equals the distance from the centre because spot 3's x,
      // ballCoords[6], is 0.
      int dx = Math.abs(target.x);
      int dy = Math.abs(centre.y - target.y);
      // keep the target inside the circle around the centre spot
      if(dx * dx + dy * dy > radiusSquared) {
         // For target (6000, -18000): dx is 6000 and dy is 1158, and the squared sum 37340964
         // exceeds 5426² = 29441476. The target is therefore pulled along its direction from the
         // centre to distance 5426.
         target.subtract(centre, offset);
         offset.normalize();
         offset.scale(ballCoords[4]);
         centre.add(offset, target);
      }

      PoolMatch.placementValid = PoolMatch.isPositionFree(ball);
      // Every ball this class puts on the table is set at z -700.
      target.z = -700;
      // The second clamp is needed because the projection can raise y past the limit. From (6000,
      // -17542), dy is 700 and the projected y comes out near -17471.
      if(target.y > ballCoords[3]) {
         target.y = ballCoords[3];
      }

      ball.setPositionFixed(target);
   }

   private static final boolean placeOnFreeSpot(Ball ball) {
      // Tries spots 6 down to 1 and keeps the first one free of other balls; spot 0 is never tried
      // here.
      for(int spot = 6; spot >= 1; --spot) {
         ball.setPositionFixed(new Vector4Int(ballCoords[spot << 1], ballCoords[(spot << 1) + 1], -700));
         if(PoolMatch.isPositionFree(ball)) {
            return true;
         }
      }

      // With every spot taken, the ball goes back to its own spot from respotColour and then steps
      // 350 at a time along y.
      respotColour(ball);
      int step = 350;
      Vector4Int position = ball.getPositionFixed();

      // walk along the table until a free position is found
      do {
         position.y += step;
         // Reaching y 30700 respots the ball and flips the step to -350, so the search continues
         // in the other direction.
         if(position.y >= 30700) {
            respotColour(ball);
            step *= -1;
         }

         ball.setPositionFixed(position);
      } while(!PoolMatch.isPositionFree(ball));

      // Returns true on every path, because the loop ends only once a free position is found.
      return true;
   }

   public static final void respotIfNeeded(Ball ball) {
      // In game mode 3 the ball is first put back on its own spot; in any other mode it keeps its
      // current position.
      switch(gameMode) {
      case 3:
         respotColour(ball);
      }

      // Only an occupied position starts the search in placeOnFreeSpot.
      if(!PoolMatch.isPositionFree(ball)) {
         placeOnFreeSpot(ball);
      }

   }

   /**
    * Chooses the spot from ball.kind. Kind 0 goes to spot 0 with velocity and spin zeroed; kinds
    * 11 to 16 go to spots 1 to 6 with velocity zeroed and spin kept.
    */
   private static final void respotColour(Ball ball) {
      ball.flags &= -15; // clears bits 0xe
      Vector4Int position = new Vector4Int();
      switch(ball.kind) {
      case 0:
         position.set(ballCoords[0], ballCoords[1], -700);
         ball.setVelocity(0.0F, 0.0F, 0.0F);
         ball.setSpin(0.0F, 0.0F);
         break;
      // Kinds 1 to 10, and any kind outside 0 to 16, keep their velocity and get the newly
      // constructed position.
      case 1:
         break;
      case 2:
         break;
      case 3:
         break;
      case 4:
         break;
      case 5:
         break;
      case 6:
         break;
      case 7:
         break;
      case 8:
         break;
      case 9:
         break;
      case 10:
         break;
      case 11:
         position.set(ballCoords[2], ballCoords[3], -700);
         ball.setVelocity(0.0F, 0.0F, 0.0F);
         break;
      case 12:
         position.set(ballCoords[4], ballCoords[5], -700);
         ball.setVelocity(0.0F, 0.0F, 0.0F);
         break;
      case 13:
         position.set(ballCoords[6], ballCoords[7], -700);
         ball.setVelocity(0.0F, 0.0F, 0.0F);
         break;
      case 14:
         position.set(0, 0, -700);
         ball.setVelocity(0.0F, 0.0F, 0.0F);
         break;
      case 15:
         position.set(0, ballCoords[11], -700);
         ball.setVelocity(0.0F, 0.0F, 0.0F);
         break;
      case 16:
         position.set(0, ballCoords[13], -700);
         ball.setVelocity(0.0F, 0.0F, 0.0F);
      }

      // The position is written for every kind, including those with no spot of their own.
      ball.setPositionFixed(position);
   }

   /**
    * Tests mode bits in order. Bit 2 or 4 racks all 17 balls; otherwise bit 8 lifts balls 1 to 15
    * off the table. rackType 2 then applies layout frameFlags, bit 1 lifts the first activeCount
    * balls, and the result is copied to the shadow state. rack needs at least 17 entries.
    */
   public static final void setupLayout(Ball[] rack, int mode) {
      int index;
      if((mode & 6) != 0) {
         respotIfNeeded(rack[0]);
         rack[0].setVelocity(0.0F, 0.0F, 0.0F);
         rack[0].setSpin(0.0F, 0.0F);
         rack[0].radius = 5.46875F;
         rack[0].setColour(0);
         rack[0].flags = 0;
         Vector4Int position = new Vector4Int();
         PoolMatch.ballMask = 536872958;

         // Balls 1 to 10 fill the first four rows of the triangle. x is 1420 per column, moved
         // back 710 per row to centre the row. y starts 1469 beyond spot 5 and adds 700*2*222/256
         // per row, which truncates to 1214, 2428 and 3642.
         for(index = 1; index <= 10; ++index) {
            // For example, ball 5 uses slot 4, row 2 column 1: x = 1420 - 1420 = 0 and y = 15350 +
            // 1469 + 2428 = 19247. Rows sit closer than the 1420 spacing within a row, so each row
            // nests into the gaps of the one before.
            position.set(1420 * colIndex[index - 1] - 710 * rowIndex[index - 1], ballCoords[11] + 1469 + rowIndex[index - 1] * 700 * 2 * 222 / 256, -700);
            rack[index].setPositionFixed(position);
            rack[index].setVelocity(0.0F, 0.0F, 0.0F);
            rack[index].radius = 5.46875F;
            rack[index].setColour(1);
            rack[index].flags = 0;
         }

         // The loop leaves index at 11, so spot starts at 1. Balls 11 to 16 go to spots 1 to 6,
         // the same spots respotColour uses for kinds 11 to 16.
         int spot = index - 10;
         rack[11].setColour(2);
         rack[12].setColour(3);
         rack[13].setColour(4);
         rack[14].setColour(5);
         rack[15].setColour(6);
         rack[16].setColour(7);

         do {
            rack[index].index = 0;
            rack[index].setPositionFixed(ballCoords[spot << 1], ballCoords[(spot << 1) + 1], -700.0F);
            rack[index].setVelocity(0.0F, 0.0F, 0.0F);
            rack[index].radius = 5.46875F;
            rack[index].flags = 0;
            ++spot;
         } while(++index < 17);

         activeCount = 17;
      } else if((mode & 8) != 0) {
         // Each pass lifts one ball to z 10.9375 and sets flags 14, the same marks placeLayout
         // gives balls off the table. It also checks balls 0 and 16 against their spots.
         for(index = 1; index < 16; ++index) {
            rack[index].setPosition(0.0F, 0.0F, 10.9375F);
            rack[index].flags |= 14;
            respotIfNeeded(rack[0]);
            respotIfNeeded(rack[16]);
            PoolMatch.ballMask = 268500992;
         }
      }

      // The layout runs after racking, so it overrides those positions. placeLayout treats any
      // ball entering with a flags bit in 14 already set as placed.
      if(rackType == 2) {
         placeLayout(frameFlags, rack);
      }

      // Runs after the layout, so bit 1 lifts balls even when the layout placed them.
      if((mode & 1) != 0) {
         index = 0;

         while(index < activeCount) {
            rack[index].setPosition(0.0F, 0.0F, 10.9375F);
            rack[index].flags = 14;
            ++index;
         }
      }

      // Runs last, so the shadow copy gets the final positions and flags.
      PoolMatch.copyLiveToShadow();
   }

   /**
    * Marks the balls that layout places by ORing 14 into their flags. The final loop then turns
    * those marks into in-play flags and takes every unmarked ball off the table.
    */
   private static final int placeLayout(int layout, Ball[] rack) {
      // Ball 0 counts as placed for every layout, including numbers that fall to default, where it
      // keeps its current position.
      rack[0].flags |= 14;
      switch(layout) {
      case 0:
         rack[0].setPositionFixed(0.0F, 0.0F, -700.0F);
         rack[1].setPositionFixed(-14100.0F, 0.0F, -700.0F);
         rack[2].setPositionFixed(-12670.0F, 0.0F, -700.0F);
         rack[14].setPositionFixed(14100.0F, 0.0F, -700.0F);
         rack[1].flags |= 14;
         rack[2].flags |= 14;
         rack[14].flags |= 14;
         break;
      case 1:
         rack[0].setPositionFixed(0.0F, 0.0F, -700.0F);
         rack[1].setPositionFixed(-14100.0F, -30000.0F, -700.0F);
         rack[2].setPositionFixed(14100.0F, -30000.0F, -700.0F);
         rack[3].setPositionFixed(-14100.0F, 0.0F, -700.0F);
         rack[4].setPositionFixed(14100.0F, 0.0F, -700.0F);
         rack[11].setPositionFixed(14100.0F, 30000.0F, -700.0F);
         rack[14].setPositionFixed(-14100.0F, 30000.0F, -700.0F);
         rack[1].flags |= 14;
         rack[2].flags |= 14;
         rack[3].flags |= 14;
         rack[4].flags |= 14;
         rack[11].flags |= 14;
         rack[14].flags |= 14;
         break;
      case 2:
         rack[0].setPositionFixed(-13380.0F, 29280.0F, -700.0F);
         rack[1].setPositionFixed(14100.0F, 30000.0F, -700.0F);
         rack[1].flags |= 14;
         // Balls 11, 12 and 13 are marked without being moved, so they stay wherever the rack put
         // them.
         rack[11].flags |= 14;
         rack[12].flags |= 14;
         rack[13].flags |= 14;
         break;
      case 3:
         rack[0].setPositionFixed(0.0F, ballCoords[13], -700.0F);
         rack[1].setPositionFixed(14100.0F, 27860.0F, -700.0F);
         rack[2].setPositionFixed(11960.0F, 27860.0F, -700.0F);
         rack[3].setPositionFixed(11960.0F, 30000.0F, -700.0F);
         rack[14].setPositionFixed(-14100.0F, -30000.0F, -700.0F);
         rack[15].setPositionFixed(14100.0F, -30000.0F, -700.0F);
         rack[16].setPositionFixed(-14100.0F, 30000.0F, -700.0F);
         rack[1].flags |= 14;
         rack[2].flags |= 14;
         rack[3].flags |= 14;
         rack[14].flags |= 14;
         rack[15].flags |= 14;
         rack[16].flags |= 14;
         break;
      case 4:
         rack[0].setPositionFixed(0.0F, ballCoords[13], -700.0F);
         rack[1].setPositionFixed(-14100.0F, 30000.0F, -700.0F);
         rack[2].setPositionFixed(14100.0F, 30000.0F, -700.0F);
         rack[3].setPositionFixed(-14100.0F, 0.0F, -700.0F);
         rack[14].setPositionFixed(14100.0F, -30000.0F, -700.0F);
         rack[15].setPositionFixed(14100.0F, 0.0F, -700.0F);
         rack[16].setPositionFixed(-14100.0F, -30000.0F, -700.0F);
         rack[1].flags |= 14;
         rack[2].flags |= 14;
         rack[3].flags |= 14;
         rack[14].flags |= 14;
         rack[15].flags |= 14;
         rack[16].flags |= 14;
         break;
      case 5:
         rack[0].setPositionFixed(ballCoords[2], ballCoords[3], -700.0F);
         rack[1].setPositionFixed(-14100.0F, -27860.0F, -700.0F);
         rack[2].setPositionFixed(-11960.0F, -27860.0F, -700.0F);
         rack[3].setPositionFixed(-11960.0F, -30000.0F, -700.0F);
         rack[11].setPositionFixed(14100.0F, -30000.0F, -700.0F);
         rack[12].setPositionFixed(14100.0F, 30000.0F, -700.0F);
         rack[13].setPositionFixed(-14100.0F, 30000.0F, -700.0F);
         rack[1].flags |= 14;
         rack[2].flags |= 14;
         rack[3].flags |= 14;
         rack[11].flags |= 14;
         rack[12].flags |= 14;
         rack[13].flags |= 14;
         break;
      case 6:
         rack[0].setPositionFixed(ballCoords[0], ballCoords[1], -700.0F);
         rack[1].setPositionFixed(-13380.0F, -29280.0F, -700.0F);
         rack[2].setPositionFixed(13380.0F, -29280.0F, -700.0F);
         rack[11].setPositionFixed(-13380.0F, 0.0F, -700.0F);
         rack[12].setPositionFixed(13380.0F, 0.0F, -700.0F);
         rack[13].setPositionFixed(13380.0F, 29280.0F, -700.0F);
         rack[14].setPositionFixed(-13380.0F, 29280.0F, -700.0F);
         rack[1].flags |= 14;
         rack[2].flags |= 14;
         rack[11].flags |= 14;
         rack[12].flags |= 14;
         rack[13].flags |= 14;
         rack[14].flags |= 14;
         // Balls 15 and 16 stay in play at their current positions.
         rack[15].flags |= 14;
         rack[16].flags |= 14;
         break;
      case 7:
         rack[0].setPositionFixed(-14100.0F, 30000.0F, -700.0F);
         rack[1].setPositionFixed(-14100.0F, -30000.0F, -700.0F);
         rack[2].setPositionFixed(14100.0F, -30000.0F, -700.0F);
         rack[3].setPositionFixed(14100.0F, 0.0F, -700.0F);
         rack[4].setPositionFixed(-14100.0F, 0.0F, -700.0F);
         rack[5].setPositionFixed(14100.0F, 30000.0F, -700.0F);
         rack[1].flags |= 14;
         rack[2].flags |= 14;
         rack[3].flags |= 14;
         rack[4].flags |= 14;
         rack[5].flags |= 14;
         rack[16].flags |= 14;
         break;
      case 8:
         rack[0].setPositionFixed(0.0F, 0.0F, -700.0F);
         rack[1].setPositionFixed(-14100.0F, 30000.0F, -700.0F);
         rack[2].setPositionFixed(14100.0F, 30000.0F, -700.0F);
         rack[3].setPositionFixed(-10540.0F, 26440.0F, -700.0F);
         rack[4].setPositionFixed(10540.0F, 26440.0F, -700.0F);
         rack[13].setPositionFixed(-12670.0F, 28570.0F, -700.0F);
         rack[14].setPositionFixed(12670.0F, 28570.0F, -700.0F);
         rack[15].setPositionFixed(14100.0F, -30000.0F, -700.0F);
         rack[16].setPositionFixed(-14100.0F, -30000.0F, -700.0F);
         rack[1].flags |= 14;
         rack[2].flags |= 14;
         rack[3].flags |= 14;
         rack[4].flags |= 14;
         rack[13].flags |= 14;
         rack[14].flags |= 14;
         rack[15].flags |= 14;
         rack[16].flags |= 14;
         break;
      case 9: {
         rack[0].setPositionFixed(ballCoords[0], ballCoords[1], -700.0F);
         // Four balls sit 1420 from spot 6, one on each side along both axes.
         int centreX = ballCoords[12];
         int centreY = ballCoords[13];
         rack[1].setPositionFixed(centreX + 1420, centreY, -700.0F);
         rack[2].setPositionFixed(centreX - 1420, centreY, -700.0F);
         rack[3].setPositionFixed(centreX, centreY + 1420, -700.0F);
         rack[4].setPositionFixed(centreX, centreY - 1420, -700.0F);
         rack[1].flags |= 14;
         rack[2].flags |= 14;
         rack[3].flags |= 14;
         rack[4].flags |= 14;
         rack[16].flags |= 14;
         break;
      }
      case 10: {
         rack[0].setPositionFixed(0.0F, 0.0F, -700.0F);

         // Balls 1 to 6 run diagonally from (12680, 28580) towards the centre, 1420 apart on both
         // axes, ending at (5580, 21480).
         for(int step = 1; step < 7; ++step) {
            rack[step].setPositionFixed(14100 - 1420 * step, 30000 - 1420 * step, -700.0F);
            rack[step].flags |= 14;
         }

         int step = 0;
         int slot = 16;

         // Balls 16 down to 11 mirror that diagonal from the opposite corner, with ball 16 at
         // (-14100, -30000).
         while(slot >= 11) {
            rack[slot].setPositionFixed(-14100 + 1420 * step, -30000 + 1420 * step, -700.0F);
            rack[slot].flags |= 14;
            ++step;
            --slot;
         }

         break;
      }
      case 11:
         rack[0].setPositionFixed(0.0F, 0.0F, -700.0F);
         rack[1].setPositionFixed(-2130.0F, -2840.0F, -700.0F);
         rack[2].setPositionFixed(2130.0F, -2840.0F, -700.0F);
         rack[3].setPositionFixed(-2130.0F, 2840.0F, -700.0F);
         rack[4].setPositionFixed(2130.0F, 2840.0F, -700.0F);
         rack[5].setPositionFixed(-3540.0F, 0.0F, -700.0F);
         rack[6].setPositionFixed(3540.0F, 0.0F, -700.0F);
         rack[11].setPositionFixed(0.0F, -3550.0F, -700.0F);
         rack[12].setPositionFixed(0.0F, 3550.0F, -700.0F);
         rack[13].setPositionFixed(-2840.0F, 1420.0F, -700.0F);
         rack[14].setPositionFixed(2840.0F, 1420.0F, -700.0F);
         rack[15].setPositionFixed(-2840.0F, -1420.0F, -700.0F);
         rack[16].setPositionFixed(2840.0F, -1420.0F, -700.0F);
         rack[1].flags |= 14;
         rack[2].flags |= 14;
         rack[3].flags |= 14;
         rack[4].flags |= 14;
         rack[5].flags |= 14;
         rack[6].flags |= 14;
         rack[11].flags |= 14;
         rack[12].flags |= 14;
         rack[13].flags |= 14;
         rack[14].flags |= 14;
         rack[15].flags |= 14;
         rack[16].flags |= 14;
         break;
      default:
         break;
      }

      // balls not placed by the layout are taken off the table
      for(int i = 0; i < 17; ++i) {
         // Marked balls get flags 0. An unmarked ball gets flags 14, z 10.9375, ballInPlay false
         // and its bit in pocketedMask; leaving out ball 3, for example, adds 8 to the mask.
         if((rack[i].flags & 14) != 0) {
            rack[i].flags = 0;
         } else {
            rack[i].flags = 14;
            rack[i].position.z = 10.9375F;
            PoolGame.ballInPlay[i] = false;
            PoolGame.pocketedMask = PoolGame.pocketedMask | 1 << i;
         }
      }

      // The return value is always 0.
      layoutResult = 0;
      return layoutResult;
   }

   /**
    * Replaces any previous records with count new ones, each built from 0 and its own index, with
    * control type 0.
    */
   public static void createPlayers(int count) {
      ballCount = count;
      players = new PlayerRecord[ballCount];

      for(int i = 0; i < ballCount; ++i) {
         players[i] = new PlayerRecord(0, i);
         players[i].controlType = 0;
      }

   }

   /**
    * Forwards to every player. This and the other player methods need createPlayers to have run
    * first.
    */
   public static final void startMatch() {
      for(int i = 0; i < ballCount; ++i) {
         players[i].startMatch();
      }

   }

   public static final void startFrame() {
      for(int i = 0; i < ballCount; ++i) {
         players[i].startFrame();
      }

   }

   public static final void endVisit() {
      for(int i = 0; i < ballCount; ++i) {
         players[i].endVisit();
      }

   }

   public static final PlayerRecord getPlayer(int index) {
      return players[index];
   }

   public static final int getAvatarId(int index) {
      return players[index].avatarId;
   }

   public static final int getCurrentControlType() {
      // Returns 0 until createPlayers has filled slot 0. After that it reads the player at index
      // Platform.getSide().
      return players != null && players[0] != null?players[Platform.getSide()].controlType:0;
   }

   public static final PlayerRecord getCurrentPlayer() {
      // Needs createPlayers to have run, and Platform.getSide() to be below ballCount.
      return players[Platform.getSide()];
   }

   public static final int getControlType(int index) {
      return players[index].controlType;
   }

   public static final int getFramesWon(int index) {
      return players[index].framesWon;
   }

   public static final int[] getAllScores() {
      // Returns a new array on each call, indexed like the players, so changing it leaves the
      // records untouched.
      int[] points = new int[ballCount];

      for(int i = 0; i < ballCount; ++i) {
         points[i] = players[i].score;
      }

      return points;
   }

   public static final int[] getAllFramesWon() {
      int[] frames = new int[ballCount];

      for(int i = 0; i < ballCount; ++i) {
         frames[i] = players[i].framesWon;
      }

      return frames;
   }

   public static final void setAvatarId(int index, int avatarId) {
      players[index].avatarId = avatarId;
   }

   public static final void setControlType(int index, int controlType) {
      players[index].controlType = controlType;
   }
}
