package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iplay.wsc20093d.WSC20093D;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The online service 327 (descriptor property "online: 327") on the stand-in service: sign-in, the online tables,
 * a challenge score sent after dialog 16 and the choice list. The steps shared with Online304Test are here.
 */
public class OnlineTest {

  /** Starts the MIDlet with the descriptor property online: id, first run up to the sign-in page 39. */
  static void startOnline(int id) throws IOException {
    File jad = File.createTempFile("online", ".jad");
    // Removed when the JVM exits; until then it stays on disk for the MIDlet to read.
    jad.deleteOnExit();
    // MIDlet-Name, MIDlet-Version and MIDlet-Vendor are the attributes MIDP requires in a
    // descriptor; "online" is the game's own property.
    Files.write(jad.toPath(), ("MIDlet-Name: WSC20093D\nMIDlet-Version: 1.0\nMIDlet-Vendor: test\nonline: " + id
        + "\n").getBytes("UTF-8"));
    GameDriver.start(jad.getPath());
    GameDriver.firstRunToSoundOff();
    GameDriver.awaitPage(39);
    GameOptions.replayOn = true; // the pause menu's debug entries end the challenge
  }

  /** Page 40: the keys typed, fire, the result box 15, then the title and the main menu. */
  static void register(int... keys) {
    GameDriver.awaitPage(40);
    for (int key : keys) {
      GameDriver.press(key);
    }
    GameDriver.press(GameDriver.FIRE);
    GameDriver.awaitDialog(15);
    assertEquals(0, WSC20093D.requestStatus);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.awaitPage(3);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.awaitPage(0);
  }

  /** Challenge 1 from the main menu, ended by the debug entry that scores its first medal: page 45 comes. */
  static void challengeScore() {
    GameDriver.choose(0, 0, 2);
    GameDriver.choose(9, 1, 29);
    GameDriver.awaitPage(34);
    // Fire is sent only once the pager has settled; before that the level takes no keys (see
    // showing).
    GameDriver.settle((ItemListMenu) GameDriver.top().findControl(2, 14));
    GameDriver.press(GameDriver.FIRE);
    GameDriver.awaitDialog(24);
    GameDriver.press(GameDriver.FIRE);
    // The table with nothing on top in state 0, ready for the right soft key's pause menu.
    assertTrue(GameDriver.waitFor(() -> GameDriver.top() == null && PoolMatch.state == 0, 10000));
    // The right soft key opens the pause menu, where the debug entries are reached.
    GameDriver.press(GameDriver.RIGHT_SOFT);
    GameDriver.choose(17, 21, 78);
    GameDriver.choose(46, 30, 84);
    GameDriver.awaitPage(45);
  }

  /** The challenge's end menu, quit: back to the main menu. */
  static void quitChallenge() {
    GameDriver.choose(36, 26, 58);
    GameDriver.awaitDialog(21);
    GameDriver.press(GameDriver.LEFT_SOFT);
    GameDriver.awaitPage(0);
  }

  @Test
  public void aSentChallengeScoreIsTheLitRowOfTheOnlineTable() throws IOException {
    startOnline(327);
    GameDriver.choose(39, 19, 66);
    GameDriver.awaitPage(40);
    GameDriver.press(GameDriver.FIRE); // an empty name is not taken
    // Page 40 must still be on top after 1 s; a false wait means the empty name was turned away.
    assertFalse(GameDriver.waitFor(() -> !GameDriver.showing(GameDriver.PAGE, 40), 1000));
    register(GameDriver.UP); // "B"
    assertTrue(HighScores.nameEntered);
    assertEquals("B", new String(HighScores.savedName));

    GameDriver.choose(0, 0, 4);
    GameDriver.choose(5, 7, 69);
    GameDriver.awaitDialog(15);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.choose(41, 28, 75);
    GameDriver.awaitDialog(26); // nothing sent yet
    GameDriver.press(GameDriver.FIRE);
    GameDriver.back(41, 5);

    challengeScore();
    GameDriver.press(GameDriver.FIRE);
    GameDriver.awaitPage(38);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.awaitDialog(16);
    // Read before sending, since afterwards no score is pending.
    int score = HighScores.getPendingScore();
    GameDriver.press(GameDriver.LEFT_SOFT); // yes, send it
    GameDriver.awaitDialog(15);
    assertFalse(HighScores.hasPendingScore());
    GameDriver.press(GameDriver.FIRE);
    quitChallenge();

    GameDriver.choose(0, 0, 4);
    GameDriver.choose(5, 7, 69);
    GameDriver.awaitDialog(15);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.choose(41, 28, 70);
    GameDriver.choose(42, 16, 71); // challenge 1, the local table
    GameDriver.awaitPage(43);
    assertEquals(5, HighScores.currentPlayer.entryCount);
    // The left soft key is pressed only once it is labelled, as back() does for the right one.
    assertTrue(GameDriver.waitFor(() -> MenuScreen.getFirstValue() == 10, 3000));
    GameDriver.press(GameDriver.LEFT_SOFT); // online
    GameDriver.awaitPage(50);
    Stats online = HighScores.currentPlayer;
    // The online table holds just the one sent row, lit and ranked first.
    assertEquals(1, online.entryCount);
    assertEquals(0, online.highlightIndex);
    assertEquals("B", online.entryNames[0]);
    assertEquals(score, online.entryScores[0]);
    assertEquals(1, online.entryPositions[0]);
    assertTrue(GameDriver.waitFor(() -> MenuScreen.getFirstValue() == 11, 3000));
    GameDriver.press(GameDriver.LEFT_SOFT); // local again
    // After coming back to local, the table has to be chosen again.
    GameDriver.choose(42, 16, 71);
    GameDriver.awaitPage(43);
    assertEquals(5, HighScores.currentPlayer.entryCount);

    GameDriver.back(43, 42, 41);
    GameDriver.choose(5, 7, 31);
    GameDriver.awaitPage(44);
    assertEquals(5, ((ItemListMenu) GameDriver.top().findControl(2, 29)).itemCount);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.awaitDialog(17);
    GameDriver.press(GameDriver.LEFT_SOFT);
    GameDriver.awaitDialog(15);
    assertEquals(9, WSC20093D.requestStatus);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.awaitPage(5);
  }
}
