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
    assertEquals(0, GameOptions.savedLanguage);
    assertFalse(GameOptions.soundEnabled);

    ItemListMenu list = (ItemListMenu) GameDriver.top().findControl(2, 0);
    assertEquals(6, list.itemCount);
    assertTrue(GameDriver.waitFor(() -> list.selectedIndex == 0, 3000)); // once the list has the focus
    GameDriver.press(GameDriver.DOWN);
    assertEquals(1, list.selectedIndex);
  }

  /** A character outside the font is skipped, not a crash; a marquee waits before it moves. */
  @Test
  public void textOutsideTheFontAndTheMarqueesPause() {
    GameDriver.start();
    char[] text = {'A', '\u0100', '\u00ff'};
    // The middle character lies outside the font, so measuring it must give the same width as the
    // text without it.
    assertEquals(BitmapFont.measureText(new char[] {'A', '\u00ff'}), BitmapFont.measureText(text));
    // Drawing that text must not throw either.
    BitmapFont.drawText(javax.microedition.lcdui.Image.createImage(40, 20).getGraphics(), text, -1, 0, 0, 0, 0);

    TextEditor marquee = new TextEditor(0, 0, 20, 20, 17, false, false);
    marquee.startScroll();
    marquee.setText("A line far wider than its box".toCharArray());
    int start = marquee.labelOffset;
    // After 100 the pause still holds; 100 + 400 ends it, and only the next step moves the label
    // by one.
    marquee.onAdvance(100);
    assertEquals(start, marquee.labelOffset);
    marquee.onAdvance(400); // the pause ends
    marquee.onAdvance(100);
    assertEquals(start + 1, marquee.labelOffset);
  }

  /** Releasing a group releases every child, also those after one that unlinks itself (flag 32768). */
  @Test
  public void releaseReachesEveryChild() {
    GameDriver.start();
    TextEditor group = new TextEditor(0, 0, 20, 20, 17, false, false);
    TextEditor first = new TextEditor(0, 0, 20, 20, 17, false, false);
    TextEditor second = new TextEditor(0, 0, 20, 20, 17, false, false);
    group.addChild(first, false);
    group.addChild(second, false);
    // The first child unlinks itself on release, which must not make the loop skip the second
    // child.
    first.setStateFlag(32768, true);
    // Flag 1 is cleared here, so finding it set afterwards proves the second child was released.
    second.setStateFlag(1, false);
    group.release();
    assertTrue(second.hasFlags(1));
  }
}
