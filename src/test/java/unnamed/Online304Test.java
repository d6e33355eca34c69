package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iplay.wsc20093d.WSC20093D;

import java.io.IOException;

import org.junit.Test;

/**
 * The online service 304 on the stand-in service: name and number on page 40, the service page, a challenge score
 * sent without asking, which unlocks the options' bonus match.
 */
public class Online304Test {

  @Test
  public void aSentScoreUnlocksTheBonusMatch() throws IOException {
    // Needs a JVM where no test has started the MIDlet yet, because start reads only the first
    // jad.
    OnlineTest.startOnline(304);
    GameDriver.choose(39, 19, 66);
    OnlineTest.register(49, 50, GameDriver.UP); // number 12, name "B"
    assertEquals("12", WSC20093D.playerName);
    assertEquals("B", new String(HighScores.savedName));

    GameDriver.choose(0, 0, 4);
    // Page 32 answers with dialog 15 at once; the bonus stays locked until a score is sent.
    GameDriver.choose(5, 7, 32); // the service page
    GameDriver.awaitDialog(15);
    assertEquals(7, WSC20093D.requestStatus);
    assertFalse(WSC20093D.bonusUnlocked);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.back(5);

    OnlineTest.challengeScore();
    // Unlike service 327, no dialog 16 asks first: this fire leads straight to dialog 15.
    GameDriver.press(GameDriver.FIRE);
    GameDriver.awaitDialog(15); // sent without asking
    assertFalse(HighScores.hasPendingScore());
    assertTrue(WSC20093D.bonusUnlocked);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.awaitPage(38);
    GameDriver.press(GameDriver.FIRE);
    OnlineTest.quitChallenge();

    GameDriver.choose(0, 0, 5);
    GameDriver.choose(12, 4, 48); // the bonus match
    GameDriver.awaitPage(7);
    // Choosing the bonus match sets rack type 1.
    assertEquals(1, BallSet.rackType);
  }
}
