package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The main menu's second entry: tournament, challenges and ranking ladder, played on the headless MIDlet. Frames are
 * ended by the pause menu's debug entries (shown with GameOptions.replayOn), which run the game's own frame-end code.
 */
public class CareerTest {

  /**
   * Static, so the first-run pages are stepped through once per JVM, whichever test runs first.
   */
  private static boolean booted = false;

  /** First call: the first-run pages up to the main menu; later calls: waits for the main menu. */
  private static void mainMenu() {
    GameDriver.start();
    if (!booted) {
      booted = true;
      GameDriver.firstRun();
    }
    GameDriver.awaitPage(0);
    // Without this the pause menu has no debug entries for debug() to choose.
    GameOptions.replayOn = true;
  }

  /** Main menu, second entry (the name page first if no name was given), then the entry of page 9. */
  private static void career(int entry) {
    GameDriver.choose(0, 0, 2);
    if (!HighScores.nameEntered) {
      GameDriver.awaitPage(28);
      assertTrue(GameDriver.waitFor(() -> MenuScreen.leftButton.controlIndex == 3, 2000)); // fire takes the name then
      GameDriver.press(GameDriver.FIRE);
    }
    GameDriver.choose(9, 1, entry);
  }

  /** A frame on the table, a player to aim (state 0, 6 in hand, 4 the CPU), nothing over it. */
  private static boolean onTable() {
    int state = PoolMatch.state;
    return GameDriver.top() == null && !Platform.flag2Child().isHidden() && (state == 0 || state == 4 || state == 6);
  }

  /** Fire on dialogs, the players page and the bracket until a frame is on the table; true if the bracket came. */
  private static boolean toTable() {
    boolean bracket = false;
    long end = System.currentTimeMillis() + 30000;
    // Ends only once a frame is on the table and stays there for 400 ms, so a brief table between
    // two dialogs does not end the wait early.
    while (!GameDriver.waitFor(CareerTest::onTable, 300) || GameDriver.waitFor(() -> !onTable(), 400)) {
      assertTrue("no frame came on the table", System.currentTimeMillis() < end);
      Control top = GameDriver.top();
      // Fire is pressed only when the top control is also showing. Page 27 is the bracket.
      if (top != null && (top.controlType == GameDriver.DIALOG || top.controlIndex == 16 || top.controlIndex == 27)
          && GameDriver.showing(top.controlType, top.controlIndex)) {
        // Once the bracket has been seen, the result stays true.
        bracket |= top.controlIndex == 27;
        GameDriver.press(GameDriver.FIRE);
      }
    }
    return bracket;
  }

  /** Pause, debug, entry. */
  private static void debug(int entry) {
    toTable();
    GameDriver.press(GameDriver.RIGHT_SOFT);
    GameDriver.choose(17, 21, 78);
    GameDriver.choose(46, 30, entry);
  }

  /** Pause, quit, yes: back to the main menu. */
  private static void quit() {
    toTable();
    GameDriver.press(GameDriver.RIGHT_SOFT);
    GameDriver.choose(17, 21, 58);
    GameDriver.awaitDialog(21);
    GameDriver.press(GameDriver.LEFT_SOFT);
    GameDriver.awaitPage(0);
    assertTrue(GameDriver.waitFor(() -> Platform.getShot() == null, 5000)); // command 4 ran: the game idles
  }

  /**
   * New tournament: the drawn bracket, a best-of-3 won 2-0 gives the player ladder points and takes him to the last 16,
   * which is saved: read back from the store as a restart does, 'continue' plays the next round's match.
   */
  @Test
  public void aWonMatchIsSavedAndContinueGoesOnWithTheNextRound() {
    mainMenu();
    newTournament();
    // 31 is the user throughout these tests.
    assertEquals(31, Tournament.getSlot(0, 0).players[0]);
    int place = HighScores.findRankIndex(31);
    int points = HighScores.getRankScore(place);
    GameDriver.press(GameDriver.FIRE);
    debug(80); // frame to player 1, the user
    // The second won frame makes it 2-0, which ends the best-of-3 with dialog 9.
    debug(80);
    GameDriver.awaitDialog(9);
    assertEquals(1, Tournament.getRound());
    assertEquals(2, Tournament.getSlot(0, 0).results[0]);
    assertTrue(HighScores.getRankScore(HighScores.findRankIndex(31)) > points);
    // A lower rank index is a higher place, so the place may stay or rise, never fall.
    assertTrue(HighScores.findRankIndex(31) <= place);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.awaitPage(27);
    // The rival is read before the store is reloaded, so it can be compared afterwards.
    final byte rival = Tournament.getSlot(1, 0).players[1];

    // Reads the saved state back as a restart would.
    assertTrue(Achievements.load());
    assertTrue(GameOptions.matchSaved);
    assertEquals(1, Tournament.getRound());
    assertEquals(31, Tournament.getSlot(1, 0).players[0]);
    assertEquals(rival, Tournament.getSlot(1, 0).players[1]);
    GameDriver.press(GameDriver.RIGHT_SOFT);
    GameDriver.choose(10, 2, 9); // continue
    assertTrue(toTable());
    assertEquals(31, BallSet.getAvatarId(0));
    assertEquals(rival, BallSet.getAvatarId(1));
    assertEquals(3, BallSet.pocketRadius);
    assertEquals(0, BallSet.getFramesWon(0));
    quit();
  }

  /** Challenge 2 is locked until 1 is passed; passing 1 gives a medal, unlocks 2, and 'next' goes to it. */
  @Test
  public void aPassedChallengeUnlocksTheNext() {
    mainMenu();
    career(29);
    GameDriver.awaitPage(34);
    ItemListMenu pager = (ItemListMenu) GameDriver.top().findControl(2, 14);
    // -2 is locked, -1 is unlocked but not passed, and 0 or more is passed.
    assertEquals(-2, HighScores.getProgressLevel(1));
    GameDriver.press(GameDriver.RIGHT);
    GameDriver.settle(pager);
    GameDriver.press(GameDriver.FIRE);
    // Challenge 2 is locked, so fire leaves page 34 showing.
    assertFalse(GameDriver.waitFor(() -> !GameDriver.showing(GameDriver.PAGE, 34), 1000));
    GameDriver.press(GameDriver.LEFT);
    assertEquals(0, pager.selectedIndex);
    GameDriver.settle(pager);
    GameDriver.press(GameDriver.FIRE);
    debug(84); // scores the next medal and ends the challenge
    GameDriver.awaitPage(45);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.awaitPage(38);
    GameDriver.press(GameDriver.FIRE);
    assertTrue(HighScores.getProgressLevel(0) >= 0);
    assertEquals(-1, HighScores.getProgressLevel(1));
    GameDriver.choose(36, 26, 76); // next
    GameDriver.awaitPage(34);
    assertTrue(GameDriver.waitFor(() -> pager.selectedIndex == 1, 3000)); // the pager opens on the last unlocked
    GameDriver.settle(pager);
    GameDriver.press(GameDriver.FIRE);
    assertTrue(GameDriver.waitFor(() -> BallSet.rackType == 2 && BallSet.frameFlags == 1, 5000));
    quit();
  }

  /** Main menu, tournament, 'new' (over a saved one if there is one): the bracket of the last 32. */
  private static void newTournament() {
    // Read before the menus are entered, because it decides whether the overwrite dialog comes.
    boolean saved = GameOptions.matchSaved;
    career(3);
    GameDriver.choose(10, 2, 10);
    if (saved) { // MenuEntry asks before a saved one is overwritten
      assertTrue(GameDriver.waitFor(() -> GameDriver.top().controlType == GameDriver.DIALOG
          && GameDriver.showing(GameDriver.DIALOG, GameDriver.top().controlIndex), 10000));
      GameDriver.press(GameDriver.LEFT_SOFT);
    }
    GameDriver.awaitPage(27);
  }

  /**
   * Every round won through the pause menu's 'win match' ends in the title's dialog (22) and the main menu; a lost
   * match ends the tournament: page 10 offers 'new' alone.
   */
  @Test
  public void theFinalWonGivesTheTitleAndALostMatchLeavesNothingToContinue() {
    mainMenu();
    newTournament();
    // Five rounds: last 32, 16, 8, 4, then the final.
    for (int round = 0; round < 5; round++) {
      debug(82);
      GameDriver.awaitDialog(9);
      GameDriver.press(GameDriver.FIRE);
      // After the final there is no bracket, only the title dialog.
      if (round < 4) {
        GameDriver.awaitPage(27);
      }
    }
    GameDriver.awaitDialog(22);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.awaitPage(0);

    newTournament();
    // Loses the match, which ends the tournament with dialog 23.
    debug(83);
    GameDriver.awaitDialog(9);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.awaitDialog(23);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.awaitPage(0);
    assertFalse(GameOptions.matchSaved);
    career(3);
    GameDriver.awaitPage(10);
    ItemListMenu list = (ItemListMenu) GameDriver.top().findControl(2, 2);
    // With nothing to continue, only 'new' (entry 10) is listed.
    assertEquals(1, list.itemCount);
    assertTrue(GameDriver.waitFor(() -> list.getSelectedItem().controlIndex == 10, 3000));
    GameDriver.back(10, 9);
  }
}
