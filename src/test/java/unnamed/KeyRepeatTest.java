package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iplay.wsc20093d.WSC20093D;
import org.junit.Test;

public class KeyRepeatTest {

  /**
   * Options, change name: right held on the canvas adds one letter until the repeat delay has passed (a press used to
   * add one each frame), then repeats until the name is full; its release lifts it even when the event queue is full.
   */
  @Test
  public void aHeldKeyRepeatsOnlyAfterADelay() {
    GameDriver.start();
    GameDriver.firstRun();
    GameDriver.awaitPage(0);
    GameDriver.press(GameDriver.DOWN);
    GameDriver.press(GameDriver.DOWN);
    GameDriver.press(GameDriver.FIRE); // options
    GameDriver.awaitPage(12);
    GameDriver.press(GameDriver.FIRE); // change name
    GameDriver.awaitPage(28);
    TextEditor name = (TextEditor) GameDriver.top().findControl(7, 2);
    int letters = name.text.length;
    // Called directly rather than through press, so the key stays down; it is released only at the
    // end of the test.
    WSC20093D.canvas.keyPressed(GameDriver.RIGHT);
    assertTrue(GameDriver.waitFor(() -> name.text.length > letters + 1, 5000));
    assertTrue(Game.keyHold[18] >= 500); // the press gave one letter, the first repeat came after the delay
    // The repeats stop at 10 letters, the full name.
    assertTrue(GameDriver.waitFor(() -> name.text.length == 10, 5000));

    // a release that comes while the event queue (32) is full still lifts the key
    synchronized (GameDriver.canvasField("frameLock")) { // the game thread drains no queue meanwhile
      // Thirty-two presses take every place, so the release that follows finds the queue full.
      for (int i = 0; i < 32; i++) {
        WSC20093D.canvas.keyPressed(GameDriver.RIGHT);
      }
      WSC20093D.canvas.keyReleased(GameDriver.RIGHT);
    }
    // Waits for the queue to empty and the frame that routes it to end before keyDown is read.
    GameDriver.routed();
    assertFalse(((boolean[]) GameDriver.canvasField("keyDown"))[18]);
  }
}
