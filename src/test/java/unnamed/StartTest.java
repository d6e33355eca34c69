package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

  /** A first run: splash, notice, language list, sound question, logo, title, then the main menu takes the keys. */
  @Test
  public void firstRunReachesTheMainMenuAndItsListTakesTheKeys() {
    GameDriver.start();
    GameDriver.firstRun();
    GameDriver.awaitPage(0);
    assertEquals(0, GameOptions.lastSlot);
    assertFalse(GameOptions.tiltWarned);

    ItemListMenu list = (ItemListMenu) GameDriver.top().findControl(2, 0);
    assertEquals(6, list.itemCount);
    assertTrue(GameDriver.waitFor(() -> list.selectedIndex == 0, 3000)); // once the list has the focus
    GameDriver.press(GameDriver.DOWN);
    assertEquals(1, list.selectedIndex);
  }
}
