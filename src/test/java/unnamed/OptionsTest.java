package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iplay.wsc20093d.WSC20093D;
import org.junit.Test;

public class OptionsTest {

  /** Presses up/down on the list of the page on top until the row is selected, then fire. */
  private static void choose(int page, int list, int row) {
    GameDriver.awaitPage(page);
    ItemListMenu menu = (ItemListMenu) GameDriver.top().findControl(2, list);
    // This helper moves by the row's position (selectedIndex), unlike GameDriver.choose, which
    // goes by entry id. It is capped at 20 presses.
    for (int i = 0; i < 20 && menu.selectedIndex != row; i++) {
      GameDriver.press(menu.selectedIndex < row ? GameDriver.DOWN : GameDriver.UP);
    }
    GameDriver.press(GameDriver.FIRE);
  }

  /**
   * Options from the menu: the three toggles, the language (list, dialog 0), the name; all of it, with a high score,
   * a tournament draw and an award, comes back from the record store; reset all data brings back a first run.
   */
  @Test
  public void optionsAreKeptInTheStoreAndResetBringsBackAFirstRun() throws Exception {
    GameDriver.start();
    GameDriver.firstRun();
    // The first run leaves sound off, so the first toggle below turns it on.
    choose(0, 0, 2);
    assertFalse(GameOptions.soundEnabled);
    choose(12, 4, 1);
    choose(12, 4, 2);
    choose(12, 4, 3);
    assertTrue(GameOptions.soundEnabled);
    assertFalse(GameOptions.animationsOn);
    assertFalse(GameOptions.aimAidOn);

    choose(12, 4, 4);
    choose(6, 9, 1);
    GameDriver.awaitDialog(0);
    assertTrue(GameDriver.shownText(GameDriver.top()).contains("Français")); // dialog 0 names text 294, not the row
    // The live language changes at once; the stored one is still 0 here and reads 1 only after the
    // name page (620).
    assertEquals(1, WSC20093D.language);
    assertEquals(0, GameOptions.savedLanguage);
    GameDriver.press(GameDriver.LEFT_SOFT);
    choose(12, 4, 0); // the language list used to come back here instead of the name page
    GameDriver.awaitPage(28);
    assertEquals("Changer de nom", BitmapFont.getText(187)); // the French table holds French
    // Six presses, one for each letter of the default name "Player", leave it empty for UP's "B"
    // and RIGHT's second letter.
    for (int i = 0; i < 6; i++) {
      GameDriver.press(GameDriver.RIGHT_SOFT);
    }
    GameDriver.press(GameDriver.UP);
    GameDriver.press(GameDriver.RIGHT);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.awaitPage(12);
    assertEquals(1, GameOptions.savedLanguage);
    assertEquals("BB", new String(HighScores.savedName));

    HighScores.updateBest(0, 9999);
    Tournament.shuffleSeeds();
    Bonus.award(7);
    // Two players for each of the 16 slots of round 0: 32 bytes.
    byte[] drawn = new byte[32];
    for (int m = 0; m < 16; m++) {
      System.arraycopy(Tournament.getSlot(0, m).players, 0, drawn, 2 * m, 2);
    }
    // Reloading from the store, so every assert below checks what was saved, not what was in
    // memory.
    assertTrue(Achievements.load());
    assertTrue(GameOptions.soundEnabled);
    assertFalse(GameOptions.animationsOn);
    assertFalse(GameOptions.aimAidOn);
    assertEquals(1, GameOptions.savedLanguage);
    assertTrue(HighScores.nameEntered);
    assertEquals("BB", new String(HighScores.savedName));
    // The table is rebuilt from the store before it is read.
    HighScores.resetTables();
    HighScores.selectPlayer(1, false);
    assertEquals("BB", HighScores.currentPlayer.entryNames[0]);
    assertEquals(9999, HighScores.currentPlayer.entryScores[0]);
    for (int m = 0; m < 16; m++) {
      assertEquals(drawn[2 * m], Tournament.getSlot(0, m).players[0]);
      assertEquals(drawn[2 * m + 1], Tournament.getSlot(0, m).players[1]);
    }
    assertTrue(Bonus.isAwarded(7));

    // Set only to show that the reset clears it.
    GameOptions.replayOn = true;
    choose(12, 4, 5);
    GameDriver.awaitDialog(19);
    GameDriver.press(GameDriver.LEFT_SOFT);
    GameDriver.awaitPage(12);
    assertTrue(Achievements.load());
    assertFalse(GameOptions.soundEnabled);
    assertTrue(GameOptions.animationsOn);
    assertTrue(GameOptions.aimAidOn);
    assertFalse(GameOptions.replayOn);
    assertFalse(HighScores.nameEntered);
    assertEquals("Player", new String(HighScores.savedName));
    assertFalse(Bonus.isAwarded(7));
    // A -1 player in slot 0 means the reset left no draw.
    assertEquals(-1, Tournament.getSlot(0, 0).players[0]);
    HighScores.resetTables();
    HighScores.selectPlayer(1, false);
    assertTrue(HighScores.currentPlayer.entryScores[0] < 9999);
    assertEquals(1, GameOptions.savedLanguage); // reset keeps the language (GameOptions.reset leaves savedLanguage)
  }

  /** A challenge score lands in its table at its rank and lights the player's row; one under the table stays out. */
  @Test
  public void aScoreLandsAtItsRankAndThePlayersRowIsLit() {
    GameDriver.start();
    HighScores.resetTables();
    HighScores.selectPlayer(4, false);
    int[] before = HighScores.currentPlayer.entryScores.clone();
    // One under the last of the five rows stays out of the table.
    HighScores.updateBest(3, before[4] - 1);
    // The midpoint of ranks 1 and 2 lands at index 2. For example, with 800 and 600 it adds 700,
    // moves the old 2 and 3 down one row and drops the old 4.
    HighScores.updateBest(3, (before[1] + before[2]) / 2);
    HighScores.resetTables();
    HighScores.selectPlayer(4, false);
    Stats table = HighScores.currentPlayer;
    assertEquals(2, table.highlightIndex);
    assertEquals(new String(HighScores.currentName), table.entryNames[2]);
    assertEquals((before[1] + before[2]) / 2, table.entryScores[2]);
    assertEquals(before[2], table.entryScores[3]);
    assertEquals(before[3], table.entryScores[4]);
  }
}
