package unnamed;

import com.iplay.wsc20093d.WSC20093D;

/**
 * Runs the MIDlet headless in this JVM (once, with a fresh in-memory record store) and presses keys on its canvas.
 * Pages are Page (controlType 5, controlIndex = screen id), dialogs MsgBoxItem (6, dialog id).
 */
public final class GameDriver {
  /**
   * Raw codes as postEvent takes them; the digits 48-57 are the character codes of '0'-'9'.
   */
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
  public static final int PAGE = 5, DIALOG = 6;

  public interface Condition {
    boolean holds();
  }

  private static boolean started = false;

  private GameDriver() {
  }

  /** Starts the MIDlet (once per JVM) and waits until loading (the text tables too) is done and a page is up. */
  public static synchronized void start() {
    start(null);
  }

  /** As start(), with the application descriptor jad (a file path) when it is not null. */
  public static synchronized void start(String jad) {
    // Only the first call in a JVM launches the MIDlet, so the jad of a later start(jad) is never
    // read; later calls only wait for loading.
    if (!started) {
      started = true;
      String[] args = {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320",
          "com.iplay.wsc20093d.WSC20093D", "--propertiesjad", jad};
      // The array has 9 entries; without a jad, copying 7 drops "--propertiesjad" and the null
      // after it.
      org.microemu.app.Headless.main(java.util.Arrays.copyOf(args, jad == null ? 7 : 9));
    }
    // A condition that throws counts as not holding yet (see waitFor), so the partly built control
    // tree cannot end the wait early.
    if (!waitFor(() -> Game.rootControl != null && !Game.rootControl.hasFlags(8192)
        && !Game.rootControl.isLoading() && BitmapFont.isLoaded() && top() != null, 30000)) {
      throw new AssertionError("the MIDlet did not load");
    }
  }

  /** The pages of a first run up to the main menu: notice, first language, sound off, title. */
  public static void firstRun() {
    firstRunToSoundOff();
    awaitPage(3);
    press(FIRE);
  }

  /** The pages of a first run up to the sound question, answered with sound off. */
  public static void firstRunToSoundOff() {
    awaitPage(48);
    press(53);
    awaitPage(13);
    press(FIRE);
    awaitPage(4);
    press(RIGHT_SOFT);
  }

  /** Moves the selection of list on page to the entry with this id, then fire. */
  public static void choose(int page, int list, int entry) {
    awaitPage(page);
    ItemListMenu menu = (ItemListMenu) top().findControl(2, list);
    // Capped at 40 presses so a list without the entry still ends; fire then goes to whatever is
    // selected.
    for (int i = 0; i < 40 && selected(menu) != entry; i++) {
      press(DOWN);
    }
    press(FIRE);
  }

  /** The id of the list's selected entry, once it has one (the game thread may be laying the list out). */
  private static int selected(ItemListMenu menu) {
    // A lambda cannot assign a local, so the one-element array carries the entry out of it.
    MenuEntry[] item = new MenuEntry[1];
    if (!waitFor(() -> (item[0] = menu.getSelectedItem()) != null, 5000)) {
      throw new AssertionError("list " + menu.controlIndex + " has no selected entry");
    }
    return item[0].controlIndex;
  }

  /** Waits until the pager's selected level has slid in and takes keys. */
  public static void settle(ItemListMenu pager) {
    if (!waitFor(() -> pager.getSelectedItem().active && pager.getSelectedItem().hasFlags(131072)
        && !pager.getSelectedItem().isSlidingIn() && !pager.getSelectedItem().isSlidingOut(), 3000)) {
      throw new AssertionError("the pager did not settle");
    }
  }

  /** The right soft key (back) on each of these pages in turn, once it is labelled. */
  public static void back(int... pages) {
    for (int page : pages) {
      awaitPage(page);
      if (!waitFor(() -> MenuScreen.getSecondValue() != -1, 3000)) {
        throw new AssertionError("page " + page + " has no back key"); // Control.routeKey drops the key before
      }
      press(RIGHT_SOFT);
    }
  }

  /** Sends a raw key code (fire -5, soft keys -6/-7, arrows -1..-4, digits 48-57) and waits until it is routed. */
  public static void press(int rawCode) {
    // The event is queued; press returns only after routed(), so each step sees the key's effect.
    WSC20093D.canvas.postEvent(rawCode);
    routed();
  }

  /** Waits until the canvas has taken every queued event and finished the frame that routes them. */
  public static void routed() {
    if (!waitFor(() -> (Integer) canvasField("eventCount") == 0, 10000)) {
      throw new AssertionError("the canvas took no key");
    }
    // The block is empty on purpose: it only waits until the game thread leaves the frame that
    // holds the lock.
    synchronized (canvasField("frameLock")) {
      // the frame that emptied the queue routes its keys while it holds this lock
    }
  }

  /** A private field of the game canvas (Game), read by reflection. */
  static Object canvasField(String name) {
    try {
      java.lang.reflect.Field field = Game.class.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(WSC20093D.canvas);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Polls every 20 ms until the condition holds; false after ms milliseconds. */
  public static boolean waitFor(Condition condition, long ms) {
    // The condition is tested at least once, even with ms 0, and is tested before the deadline is
    // checked.
    long end = System.currentTimeMillis() + ms;
    while (true) {
      try {
        if (condition.holds()) {
          return true;
        }
      } catch (RuntimeException treeChangedMeanwhile) {
      }
      if (System.currentTimeMillis() > end) {
        return false;
      }
      sleep(20);
    }
  }

  /** The game view (PoolMatch) that holds every page and dialog. */
  public static Control view() {
    Control root = Game.rootControl;
    return root == null ? null : root.findControl(10, -1);
  }

  /** The page or dialog the game treats as on top (PoolMatch.findFirstSelectable), or null. */
  public static Control top() {
    Control view = view();
    return view == null ? null : view.findFirstSelectable();
  }

  /** The lines that the first text box in control shows once wrapped, joined by spaces. */
  public static String shownText(Control control) throws ReflectiveOperationException {
    java.lang.reflect.Field lines = TextEditor.class.getDeclaredField("lines");
    lines.setAccessible(true);
    TextEditor box = (TextEditor) control.findControl(7, -1);
    // The wait's result is ignored; after 10 s the lines are read as they stand.
    waitFor(() -> box.text == null, 10000);
    StringBuilder shown = new StringBuilder();
    for (char[] line : (char[][]) lines.get(box)) {
      shown.append(line).append(' ');
    }
    return shown.toString();
  }

  /** Whether the control of this type and id is on top, open and focused (routeKey hands it keys). */
  public static boolean showing(int type, int id) {
    Control top = top();
    return top != null && top.controlType == type && top.controlIndex == id && top.active
        && top.hasFlags(131072) && !top.isSlidingIn() && !top.isSlidingOut();
  }

  /** Waits until page (screen id) is on top and taking keys; fails the test with what is on top instead. */
  public static void awaitPage(int id) {
    await(PAGE, id);
  }

  /** Waits until dialog id is on top and taking keys. */
  public static void awaitDialog(int id) {
    await(DIALOG, id);
  }

  private static void await(int type, int id) {
    if (!waitFor(() -> showing(type, id), 10000)) {
      Control top = top();
      throw new AssertionError("expected " + (type == PAGE ? "page " : "dialog ") + id + " on top, found "
          + (top == null ? "nothing" : "type " + top.controlType + " id " + top.controlIndex + " active " + top.active));
    }
  }

  private static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      // Keeps the interrupt status set rather than dropping it.
      Thread.currentThread().interrupt();
    }
  }
}
