package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

  /** A first run: splash, notice, language list, sound question, logo, title, then the main menu takes the keys. */
  @Test
  public void firstRunReachesTheMainMenuAndItsListTakesTheKeys() {
    GameDriver.start();
    GameDriver.awaitPage(48);
    GameDriver.press(53);
    GameDriver.awaitPage(13);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.awaitPage(4);
    assertEquals(0, GameOptions.lastSlot);
    GameDriver.press(GameDriver.LEFT_SOFT);
    GameDriver.awaitPage(3);
    assertTrue(GameOptions.tiltWarned);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.awaitPage(0);

    ItemListMenu list = (ItemListMenu) GameDriver.top().findControl(2, 0);
    assertEquals(6, list.itemCount);
    assertEquals(0, list.selectedIndex);
    GameDriver.press(GameDriver.DOWN);
    assertEquals(1, list.selectedIndex);
  }
}
