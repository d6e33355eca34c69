package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iplay.wsc20093d.WSC20093D;
import org.junit.Test;

public class MatchTest {

  private static final float Z = -5.46875f; // a ball on the cloth

  /** Whether no page, dialog, power bar or spin panel is on top of the table. */
  private static boolean tableOnly() {
    return GameDriver.top() == null;
  }

  /** Answers with fire whatever dialog (hints, foul, whose turn) or reply page comes up until the condition holds. */
  private static void playUntil(GameDriver.Condition condition) {
    // One 90 s deadline for the whole call, whatever number of dialogs is answered.
    long end = System.currentTimeMillis() + 90000;
    // The condition is polled in 300 ms slices; between slices whatever is on top may be answered.
    while (!GameDriver.waitFor(condition, 300)) {
      Control top = GameDriver.top();
      assertTrue("the frame stalled in state " + PoolMatch.state + " with " + (top == null ? "the table"
          : "type " + top.controlType + " id " + top.controlIndex) + " on top", System.currentTimeMillis() < end);
      // Only dialogs and pages 32 and 33 get fire. Testing the condition again stops a press after
      // it already holds.
      if (top != null && (top.controlType == GameDriver.DIALOG || top.controlIndex == 32 || top.controlIndex == 33)
          && GameDriver.showing(top.controlType, top.controlIndex) && !condition.holds()) {
        GameDriver.press(GameDriver.FIRE);
      }
    }
  }

  /** The human's turn: aiming (state 0) with nothing over the table. */
  private static void awaitAim() {
    playUntil(() -> PoolMatch.state == 0 && Platform.getSide() == 0 && tableOnly());
  }

  /** Fire opens the power bar (after any hint it brings), fire again strikes. */
  private static void strike() {
    playUntil(() -> {
      if (GameDriver.showing(8, 1)) {
        return true;
      }
      // Fire goes only to the bare table; a hint that comes first is answered by playUntil's loop.
      if (tableOnly()) {
        GameDriver.press(GameDriver.FIRE);
      }
      return false;
    });
    // Kept so the pointer test's charge can be undone before the key test.
    int power = PoolMatch.powerCharge;
    // a press on the bar held past 500 ms and dragged to its bottom edge gives the lowest charge, 16, not 0
    PowerBar bar = PoolMatch.powerBar;
    WSC20093D.canvas.pointerPressed(bar.screenX + 1, bar.screenY + 1);
    WSC20093D.canvas.pointerDragged(bar.screenX + 1, bar.screenY + bar.imageHeight);
    assertTrue(GameDriver.waitFor(() -> PoolMatch.powerCharge != power, 5000));
    assertEquals(16, PoolMatch.powerCharge);
    WSC20093D.canvas.pointerReleased(bar.screenX + 1, bar.screenY + bar.imageHeight);
    GameDriver.routed();
    // The key test starts from the charge saved before the drag, not from the 16.
    PoolMatch.powerCharge = power;
    GameDriver.press(GameDriver.UP);
    assertTrue(PoolMatch.powerCharge > power);
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitFor(() -> PoolMatch.state == 4 || PoolMatch.state == 5, 5000));
  }

  /**
   * Main menu, play, against the CPU: the break from the D fouls the pink (its points go to the CPU, the turn
   * passes), the CPU aims and strikes by itself, then with only the black left the human pots it: the leader
   * with the spin panel's screw the cue ball comes back off it; the leader gets the winner's dialog (it used to be
   * lost behind the first-pot hint) and it goes back to the main menu.
   */
  @Test
  public void aFrameAgainstTheCpuFromTheMenuToTheWinnersDialog() {
    GameDriver.start();
    GameDriver.firstRun();
    GameDriver.awaitPage(0);
    GameDriver.press(GameDriver.FIRE); // play
    GameDriver.awaitPage(7);
    GameDriver.press(GameDriver.FIRE); // against the CPU
    GameDriver.awaitPage(16);
    assertEquals(1, BallSet.getControlType(1));
    GameDriver.press(GameDriver.FIRE);

    // the break: ball in hand in the D, moved and placed, then aimed at a red behind the pink
    playUntil(() -> PoolMatch.state == 6 && tableOnly());
    // Recorded to show that LEFT moves the ball in hand.
    float x = PoolGame.balls[0].position.x;
    GameDriver.press(GameDriver.LEFT);
    assertTrue(PoolGame.balls[0].position.x != x);
    GameDriver.press(GameDriver.FIRE);
    awaitAim();
    GameDriver.press(48);
    assertTrue(PoolGame.aimAngle > 0.0f);
    strike();

    // the pink is hit first: a foul of 6 to the CPU, whose turn it is
    playUntil(() -> GameDriver.showing(GameDriver.DIALOG, 4));
    assertEquals(0, BallSet.getPlayer(0).score);
    assertEquals(6, BallSet.getPlayer(1).score);
    playUntil(() -> Platform.getSide() == 1 && PoolMatch.state == 0);

    // the CPU aims and strikes with no key from the test but the answers to its dialogs
    playUntil(() -> BallSet.getPlayer(1).shotCount > 0);
    awaitAim();

    // only the black is left, the cue ball behind it on the line to the top right pocket, aimed at it
    for (int i = 1; i < 16; i++) {
      PoolGame.balls[i].setPosition(0.0f, 0.0f, 10.9375f);
      PoolGame.balls[i].flags = 14;
    }
    PoolGame.balls[16].setPosition(90.0f, 215.0f, Z);
    PoolGame.balls[0].setPosition(61.3f, 187.2f, Z);
    PoolMatch.ballMask = 0x10000000 | 1 << 16;
    // atan2(dx, dy) counts the angle from +y toward +x. Here atan2(28.7, 27.8) is about 45.9
    // degrees.
    PoolGame.aimAngle = (float) Math.toDegrees(Math.atan2(90.0f - 61.3f, 215.0f - 187.2f));
    // the spin panel: down held puts the tip low on the cue ball, so it screws back off the black
    GameDriver.press(42);
    playUntil(() -> GameDriver.showing(8, 2)); // after the spin hint
    WSC20093D.canvas.keyPressed(GameDriver.DOWN);
    assertTrue(GameDriver.waitFor(() -> CueSprite.aimY == -768, 10000));
    WSC20093D.canvas.keyReleased(GameDriver.DOWN);
    GameDriver.press(42);
    strike();
    int human = BallSet.getPlayer(0).score;
    playUntil(() -> GameDriver.showing(GameDriver.DIALOG, 9));
    // The black adds 7 to the human's score.
    assertEquals(human + 7, BallSet.getPlayer(0).score);
    // The cue ball was placed at y 187.2; ending lower means it came back off the black.
    assertTrue(PoolGame.balls[0].position.y < 187.2f);
    // The winner is worked out from the scores, so the test does not depend on the CPU's points.
    int winner = BallSet.getPlayer(0).score > BallSet.getPlayer(1).score ? 0 : 1;
    assertEquals(winner, Platform.getOther());
    GameDriver.press(GameDriver.FIRE);
    GameDriver.awaitPage(0);
  }
}
