package unnamed;

import com.iplay.wsc20093d.WSC20093D;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The main canvas: builds the root of the control tree, runs the frame loop
 * (keys, pointer, time steps, loading, painting) and holds the screen-wide statics.
 */
public class Game extends OrientationCanvas implements Runnable {
  public static int screenWidth;
  public static int screenHeight;
  /** Bit 0x40 draws the debug outlines. */
  public static int debugFlags = 0;
  /** The MenuScreen that holds every page, dialog and the game view. */
  public static Control rootControl = null;
  /** Edit mode of PoolMatch state 8 (13 move balls, 14 edit score, 11); -1 when none. */
  public static int nextScreenId = -1;
  /** Lists start with no entry selected (touch screens). */
  public static boolean autoAdvance = false;
  /** Splash screens show text 148 instead of 147. */
  public static boolean altLabels = false;
  /** Milliseconds each internal key 0-19 has been held, 0 when up. */
  public static int[] keyHold = new int[20];

  /** Tips pager (dialog 25): rows {text id, number of sub-pages}. */
  public static int[][] entries = {
      {224, 0}, {225, 0}, {226, 0}, {227, 0}, {228, 0}, {229, 0}, {230, 0}, {231, 0}, {232, 0},
      {363, 0}, {364, 0}, {365, 0}, {366, 0}, {367, 0}, {368, 0}, {369, 0}, {370, 0}, {371, 0},
      {372, 0}, {373, 0}, {374, 0}, {248, 21}, {26, 4}};
  public static int entryIndex = 0;
  public static int subIndex = 0;
  /** Sum of the sub-pages of the rows before entryIndex. */
  public static int subOffset = 0;
  /** The argument of each sub-page, in row order. */
  public static int[] tipValues = {
      249, 250, 251, 252, 253, 254, 255, 256, 257, 258, 259, 260, 261, 262, 263, 264, 265, 266, 267, 268, 269,
      4, 5, 6, 7};

  /** The stand-in online service, made on the first request. */
  private static OnlineService service = null;

  private static final int FRAME_MS = 40;
  /** A held key repeats only after this many milliseconds, as on a phone. */
  private static final int REPEAT_DELAY_MS = 500;
  private static final int EVENT_KEY_PRESS = 1;
  private static final int EVENT_KEY_RELEASE = 2;
  private static final int EVENT_POSTED = 3;
  private static final int EVENT_POINTER = 4;

  private final WSC20093D midlet;
  private final int[] eventTypes = new int[32];
  private final int[] eventCodes = new int[32];
  private final int[] eventX = new int[32];
  private final int[] eventY = new int[32];
  private int eventCount = 0;
  private final boolean[] keyDown = new boolean[20];
  /** Held while the tree is updated or painted, so a system repaint never sees a half-done frame. */
  private final Object frameLock = new Object();

  public Game(WSC20093D midlet) {
    super(false);
    this.midlet = midlet;
    // The size is read again in run(), which builds the tree from those later values.
    screenWidth = getWidth();
    screenHeight = getHeight();
    CommandButton.init(this, midlet);
    Page.setDisplay(this);
  }

  /**
   * Returns the control that holds every screen.
   */
  public static Control currentScreen() {
    return rootControl;
  }

  /**
   * Runs online-service request n (1 submit score, 2 online tables, 4 register, 5 sign in, 7 send the choice,
   * 8 service page) on the stand-in service; the answer comes back through the callbacks below.
   */
  public static void sendRequest(int request) {
    // Created on the first request and reused after that.
    if (service == null) {
      service = new OnlineService();
    }
    Game game = WSC20093D.canvas;
    // Registering sends the name being typed (currentName). Every other request sends the saved
    // name.
    String name = new String(request == 4 ? HighScores.currentName : HighScores.savedName);
    switch (request) {
      case 1:
        int place = service.submit(name, HighScores.getCurrentTable(), HighScores.getPendingScore());
        // The pending score is kept unless the service gives a place above 0, so a failed submit
        // can be sent again.
        if (place > 0) {
          HighScores.clearPendingScore();
        }
        game.onStatus(place > 0 ? 7 : 6);
        break;
      case 2:
        // Each of the 13 tables is asked for 10 rows. setItems then expects
        // HighScores.players[1..12] to exist.
        Stats[] tables = new Stats[13];
        for (int table = 0; table < tables.length; table++) {
          tables[table] = service.table(table, name, 10);
        }
        game.setItems(tables, tables.length);
        break;
      case 4:
        // Service 327 registers with an empty second argument instead of playerName.
        int result = service.register(name, WSC20093D.serviceId == 327 ? "" : WSC20093D.playerName);
        game.onTextEntered(request, result, name);
        break;
      case 5:
        String account = service.deviceAccount();
        if (account == null) {
          // With no account on this phone, the request ends with no status, bonus or message
          // change.
          return;
        }
        game.onTextEntered(request, OnlineService.OK, account);
        break;
      case 7:
        game.onStatus(service.choose(name, WSC20093D.pendingOffset) > 0 ? 9 : 8);
        break;
      case 8:
        game.onStatus(service.standing(name) ? 7 : 10);
        break;
      default:
        return;
    }
    // Every handled request refreshes the bonus flag and shows the service's message. onMessage
    // needs service.message to be non-null and control 10 to be a PoolMatch.
    game.onValue("bonus", service.tablesScored(new String(HighScores.savedName)));
    game.onMessage(null, service.message);
  }

  /** The online tables of request 2: table 0 is the online ranking, each other is linked to the local table. */
  public void setItems(Stats[] items, int count) {
    HighScores.resetTables();
    HighScores.players[0] = items[0];
    for (int table = 1; table < count; table++) {
      HighScores.players[table].alternate = items[table];
    }
    onStatus(5);
  }

  /** A name answer (request 4 register, 5 this phone's name): an accepted name becomes the saved name. */
  public void onTextEntered(int request, int result, String name) {
    if (result == OnlineService.OK) {
      HighScores.currentName = name.toCharArray();
      HighScores.savedName = name.toCharArray();
      HighScores.nameEntered = true;
      Achievements.commit();
    }
    // Status 1 is a refused name. An accepted register gives 0 and an accepted sign-in gives 11.
    onStatus(result != OnlineService.OK ? 1 : request == 4 ? 0 : 11);
  }

  /** The service's text, in result box 15 after a success (states 0, 5, 7, 9), else in box 14. */
  public void onMessage(String title, String message) {
    int state = WSC20093D.requestStatus;
    boolean success = state == 0 || state == 5 || state == 7 || state == 9;
    ((PoolMatch) rootControl.findControl(10, -1)).showDialog(success ? 15 : 14, message.toCharArray(), null, -1, -1);
  }

  /** A setting from the service: "bonus" (tables with a score) unlocks the bonus match when above 0. */
  public void onValue(String name, int value) {
    if (name.equals("bonus")) {
      WSC20093D.bonusUnlocked = value > 0;
    }
  }

  /** The result state of the last request, read by result boxes 14 and 15. */
  public void onStatus(int value) {
    WSC20093D.requestStatus = value;
  }

  /**
   * Called when a message box is released.
   */
  public static void dismiss(MsgBoxItem box) {
  }

  /**
   * Whether the demo sequence ends in a new match instead of the main menu.
   */
  public static boolean isFinished() {
    return false;
  }

  /**
   * Queues a raw key code; it is routed on the next frame.
   */
  public void postEvent(int code) {
    queueEvent(EVENT_POSTED, code, 0, 0);
  }

  protected void keyPressed(int keyCode) {
    queueEvent(EVENT_KEY_PRESS, keyCode, 0, 0);
  }

  protected void keyReleased(int keyCode) {
    queueEvent(EVENT_KEY_RELEASE, keyCode, 0, 0);
  }

  protected void pointerPressed(int x, int y) {
    queueEvent(EVENT_POINTER, 21, x, y);
  }

  protected void pointerReleased(int x, int y) {
    queueEvent(EVENT_POINTER, 22, x, y);
  }

  protected void pointerDragged(int x, int y) {
    queueEvent(EVENT_POINTER, 23, x, y);
  }

  /**
   * Called from the system event thread and drained by the frame thread. Both sides lock this
   * object. When all 32 places are full, presses, pointer and posted events are dropped.
   */
  private synchronized void queueEvent(int type, int code, int x, int y) {
    if (eventCount >= eventTypes.length) {
      if (type != EVENT_KEY_RELEASE) {
        return;
      }
      eventCount--; // a release takes the last place, or its key would stay down
    }
    eventTypes[eventCount] = type;
    eventCodes[eventCount] = code;
    eventX[eventCount] = x;
    eventY[eventCount] = y;
    eventCount++;
  }

  /**
   * Maps a raw key code to the internal code: 0-9 digits, 10 '*', 11 '#', 12/13 soft keys,
   * 14 fire, 15 the computer's fire, 16-19 left/up/right/down; -1 if none.
   */
  private int mapRawKey(int keyCode) {
    // KEY_NUM0..KEY_NUM9 are consecutive codes, so the subtraction yields the digit.
    if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
      return keyCode - Canvas.KEY_NUM0;
    }
    switch (keyCode) {
      case Canvas.KEY_STAR:
        return 10;
      case Canvas.KEY_POUND:
        return 11;
      case -6:
        return 12;
      case -7:
        return 13;
      // ItemListMenu posts -5 on a tap, so a tap arrives here as fire (14).
      case -5:
        return 14;
      case 1111:
        return 15;
    }
    int action = 0;
    // getGameAction may throw for a code it does not know. That leaves action 0, and the key maps
    // to -1.
    try {
      action = getGameAction(keyCode);
    } catch (Throwable ignored) {
    }
    switch (action) {
      case Canvas.FIRE:
        return 14;
      case Canvas.LEFT:
        return 16;
      case Canvas.UP:
        return 17;
      case Canvas.RIGHT:
        return 18;
      case Canvas.DOWN:
        return 19;
    }
    return -1;
  }

  /**
   * Routes the queued events, then sends a repeat for every key still held.
   */
  private void processInput(int dt) {
    int count;
    int[] types;
    int[] codes;
    int[] xs;
    int[] ys;
    // Snapshots and empties the queue under the lock, so callbacks can keep queueing while keys
    // are routed.
    synchronized (this) {
      count = eventCount;
      types = new int[count];
      codes = new int[count];
      xs = new int[count];
      ys = new int[count];
      System.arraycopy(eventTypes, 0, types, 0, count);
      System.arraycopy(eventCodes, 0, codes, 0, count);
      System.arraycopy(eventX, 0, xs, 0, count);
      System.arraycopy(eventY, 0, ys, 0, count);
      eventCount = 0;
    }
    // Keys pressed this frame skip the hold count below, so a press is never also a repeat in the
    // same frame.
    boolean[] pressedNow = new boolean[20];
    for (int i = 0; i < count; i++) {
      if (types[i] == EVENT_POINTER) {
        rootControl.dispatchEvent(codes[i], xs[i], ys[i]);
        continue;
      }
      int key = mapRawKey(codes[i]);
      if (key < 0) {
        continue;
      }
      if (types[i] == EVENT_KEY_RELEASE) {
        keyDown[key] = false;
        keyHold[key] = 0;
        continue;
      }
      // Posted events route once without touching keyDown, so they never repeat.
      if (types[i] == EVENT_KEY_PRESS) {
        keyDown[key] = true;
        keyHold[key] = 0;
        pressedNow[key] = true;
      }
      rootControl.routeKey(key, 1, false);
    }
    for (int key = 0; key < 20; key++) {
      if (keyDown[key] && !pressedNow[key]) {
        keyHold[key] += dt;
        if (keyHold[key] < REPEAT_DELAY_MS) {
          continue;
        }
        // Held 500 ms gives step 1 and 1000 ms gives 6. From 2400 ms the step is capped at 20.
        // After the delay a repeat is sent every frame.
        int step = 1 + (keyHold[key] - REPEAT_DELAY_MS) / 100;
        if (step > 20) {
          step = 20;
        }
        rootControl.routeKey(key, step, true);
      }
    }
  }

  public void run() {
    Vector4Float.initPool();
    screenWidth = getWidth();
    screenHeight = getHeight();
    Control.loadAllImages();
    rootControl = new MenuScreen(0, 0, screenWidth, screenHeight);
    rootControl.show(true);
    long last = System.currentTimeMillis();
    while (WSC20093D.state != 4) {
      long now = System.currentTimeMillis();
      int dt = (int) (now - last);
      last = now;
      // A stall such as a pause advances the tree by at most 100 ms in one frame.
      if (dt > 100) {
        dt = 100;
      }
      // frameLock is shared with paint, so a system repaint waits for the frame to finish.
      synchronized (frameLock) {
        try {
          if (rootControl.hasFlags(8192)) {
            rootControl.measureTree();
          }
          // While loading, input stays queued and the tree does not advance.
          if (rootControl.isLoading()) {
            // loading: one step of every pending node a frame; the tree does not run meanwhile
            if (Control.hasPendingImageChange()) {
              Control.syncImageCache(true);
            }
            rootControl.canFinish();
          } else {
            processInput(dt);
            rootControl.advance(dt);
          }
        } catch (Throwable throwable) {
          throwable.printStackTrace();
        }
      }
      repaint();
      // Waits for the paint before timing the frame.
      serviceRepaints();
      long spent = System.currentTimeMillis() - now;
      try {
        // The target frame is 40 ms. A 15 ms frame sleeps 25 ms, and anything from 39 ms up sleeps
        // 1 ms so other threads still run.
        Thread.sleep(spent < FRAME_MS - 1 ? FRAME_MS - spent : 1);
      } catch (InterruptedException ignored) {
      }
    }
    midlet.destroyApp(true);
    midlet.notifyDestroyed();
  }

  public void paint(Graphics g) {
    super.paint(g);
    // In landscape, or before run() has built the tree, only the base class paints.
    if (isLandscape || rootControl == null) {
      return;
    }
    synchronized (frameLock) {
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      BitmapFont.resetClip(g, screenWidth, screenHeight);
      rootControl.paint(g, 0, 0, screenWidth, screenHeight, true);
    }
  }
}
