/*
 * Runs the pool match view with two shared soft-key buttons along the bottom edge, all inside one
 * screen that spans its given bounds. onShowing builds the children and schedules layout. Until
 * then the static leftButton and rightButton are null, so the static label getters, setters and
 * getSoftKeyHeight should only be used after the screen has been shown. Loading is staged:
 * measureSelf counts the pending font and image steps, and isReady advances font loading first,
 * then math settling, one stage per call. Each onAdvance ticks the math and bold state, and resets
 * both labels when the shared layout flag is set.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Control implements CommandListener {

  public static CommandButton leftButton = null;
  public static CommandButton rightButton = null;

   private final void buildMenu() {
      // Adds the game view and the two soft-key buttons along the bottom edge.
      addChild(new PoolMatch(offsetX, offsetY, imageWidth, imageHeight), false);
      // Both buttons sit at y = imageHeight, one starting at x 0 and one at x imageWidth. Each is
      // half the width less 10, so a 240-pixel screen gives two 110-pixel buttons.
      leftButton = new CommandButton(0, 0, imageHeight, (imageWidth >> 1) - 10, 36);
      rightButton = new CommandButton(1, imageWidth, imageHeight, (imageWidth >> 1) - 10, 40);
      // Labels start at -1, the same value onAdvance restores whenever layout is marked dirty.
      leftButton.setLabel(-1);
      rightButton.setLabel(-1);
      addChild(leftButton, false);
      addChild(rightButton, false);
      redrawPending = true;
   }

  public final void commandAction(Command command, Displayable displayable) {

  }

  public final int measureSelf() {
    int loadUnits = 0;
    // Units are counted only for subsystems still loading, so a fully loaded screen reports 0.
    if (!BitmapFont.isLoaded())
      loadUnits += BitmapFont.pendingLoadSteps();
    if (!Control.hasPendingImageChange())
      loadUnits += Control.countRequested();
    return loadUnits;
  }

  public static final void setFirstValue(int value) {
    leftButton.setLabel(value);
  }

  public static final void setSecondValue(int value) {
    rightButton.setLabel(value);
  }

  public static final int getFirstValue() {
    return leftButton.getLabel();
  }

  public static final int getSecondValue() {
    return rightButton.getLabel();
  }
  public MenuScreen(int x, int y, int width, int height) {
    super();

    super.controlType = 1;
    super.offsetX = x;
    super.offsetY = y;
    super.imageWidth = width;
    super.imageHeight = height;
    super.keyMask = 0;
  }

  public static final int getSoftKeyHeight() {
      // On equal heights the left button's height is returned.
      if (rightButton.imageHeight > leftButton.imageHeight)
          return rightButton.imageHeight;
      else
          return leftButton.imageHeight;
}

  public final void onShowing() {
    buildMenu();
    scheduleLayout();
  }

  public final void onHiding() {
  }

  public final void onFocus(boolean gained) {
    if (gained)
      super.setActive(gained);
  }

   public final void onRelease() {
   }

     public final int onKeyRouted(int keyCode, int step, boolean repeat) {
         return 0;
     }

    public final int transformResult(int hookResult) {
    return hookResult;
  }

   public final boolean isReady() {
      // Returns false while either stage is unfinished. Once both are done, every call returns
      // true at once.
      if (!BitmapFont.isLoaded())
         return BitmapFont.stepLoad();
      else if (!MathUtil.isSettled()) {
         MathUtil.beginSettle();
         return false;
      } else
         return true;
   }

   public final void onDispose() {
   }

   public final void onActivate() {
   }

   public final void onDeactivate() {
   }

  // Draws nothing itself; its children do the drawing.
  public final void paintContent(Graphics g, int x, int y, boolean forceRedraw) {
  }

   public final void onAdvance(int dt) {
      MathUtil.tick();
      BitmapFont.stepBold();
      // Clearing the shared flag after the reset stops it from repeating on every later frame.
      if (Control.layoutDirty) {
          leftButton.setLabel(-1);
          rightButton.setLabel(-1);
          refreshFocus();
          layoutDirty = false;
      }
   }

   public final boolean onPointerDragged(int x, int y) {
      return false;
   }

   public final boolean onPointerPressed(int x, int y) {
      return false;
   }

   public final boolean onPointerReleased(int x, int y) {
      return false;
   }

   public final boolean isSliding() {
      return false;
   }
}
