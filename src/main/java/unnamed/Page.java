/*
 * Builds and runs one menu screen, chosen by an index into flagTable that also sets its kind and
 * its locked, persistent and transient bits. create makes the page and, per screen type, attaches
 * at most one child (list menu, text editor, message box or scrollable group), then sets keyMask
 * and sometimes focusIndex or priority. The lifecycle callbacks pick soft-key indices, prune
 * siblings and tell an optional MenuItemState listener when the page shows or is released.
 * onKeyRouted packs a result word whose high bits transformResult later turns into layout and
 * state flags. For screens 1 to 3, focusIndex holds a countdown that onAdvance spends, posting
 * event 53 through the shared display.
 */
package unnamed;

import com.iplay.wsc20093d.WSC20093D;

import javax.microedition.lcdui.Graphics;

public final class Page extends Control
{
  // per screen: low nibble is the kind, 0x10 locked, 0x20 persistent, 0x40 transient
  public static final int[] flagTable = {36, 16, 17, 18, 19, 100, 100, 100, 100, 100, 100, 100, 100, 51, 100, 100, 52, 36,
      100, 100, 100, 100, 100, 100, 68, 100, 100, 116, 116, 100, 100, 100, 36, 36, 68, 100, 52, 100, 52, 35, 99,
      100, 100, 100, 100, 52, 116, 100, 19, 100, 100, 100};
  /**
   * Shared by every page; onAdvance and onPointerReleased post event 53 through it, so setDisplay
   * must run before a timed screen advances or a pointer release reaches a page whose keyMask has
   * bit 0x40000000.
   */
  public static Game display;
  /**
   * Set together with listenerId by setListener; onShowing adds the pending flag and onRelease
   * removes it, and both need a non-null listener and an id other than -1.
   */
  private MenuItemState listener = null;
  private int listenerId = -1;

  /**
   * The table has 52 entries, so valid ids are 0 to 51. For example, 100 is 0x64: kind 4,
   * persistent and transient, not locked; 36 is 0x24: kind 4, persistent only; 16 is 0x10: kind 0,
   * locked.
   */
  public static final int getKind(int id)   { return flagTable[id] & 0xf; }
  private static boolean isLocked(int id)   { return (flagTable[id] & 0x10) != 0; }
  private static boolean isPersistent(int id){ return (flagTable[id] & 0x20) != 0; }
  private static boolean isTransient(int id) { return (flagTable[id] & 0x40) != 0; }

  /**
   * Sets only controlIndex to 0; no child is attached and the layout fields keep their defaults.
   */
  public Page(){controlIndex=0;}

  /**
   * Used only by create; fixes the control type to 5 and stores the geometry before any child is
   * added.
   */
  private Page(int id, int x, int y, int w, int h)
  {
    controlType   = 5;
    controlIndex  = id;
    offsetX       = x;
    offsetY       = y;
    imageWidth    = w;
    imageHeight   = h;
    layoutFlags   = 21;
    slideMax      = 500;
    // Locked screens start with state flag 32768, the same flag transformResult sets when a result
    // carries 0x40000000 or 0x200000.
    if (isLocked(controlIndex))
      setStateFlag(32768,true);
    alignFlags = Graphics.TOP | Graphics.LEFT;
    priority = 1;
  }

  /**
   * Passing -1 as pendingFlag turns off the add and remove calls in onShowing and onRelease.
   */
  public final void setListener(MenuItemState state, int pendingFlag)
  {
    listener   = state;
    listenerId = pendingFlag;
  }

  public static final void setDisplay(Game canvas){display = canvas;}

  /**
   * Worked layout for w=240, h=320 and a soft-key height of 40: halfW=120, offset=(320-40)>>1=140,
   * listH=320*90/100-40=248. Ids 8, 15, 31, 35 and 49 have no case and return a page with no
   * child.
   */
  public static final Page create(int scrType, int x, int y, int w, int h)
  {
    Page      screen;
    Control         child;
    ScrollableGroup group;
    MsgBoxItem      mbox;
    TextEditor      text;
    int             halfW;
    int             offset;
    int             innerWidth;
    int             contentWidth;
    int             listH;

    screen       = new Page(scrType, x, y,w,h);
    halfW        = w >> 1;
    offset       = (h - MenuScreen.getSoftKeyHeight()) >> 1;
    // The width inside both borders, raised to MathUtil.getMinWidth() when it is narrower; with
    // borderWidth 4 and w=240 it is 232 unless the minimum is larger.
    innerWidth   = w - (Control.borderWidth << 1) > MathUtil.getMinWidth() ? w - (Control.borderWidth << 1) : MathUtil.getMinWidth();
    // Raised again to at least arrowHeight, so a child is never narrower than one arrow.
    contentWidth = innerWidth > Control.arrowHeight ? innerWidth : Control.arrowHeight;
    // Multiplying before dividing keeps the integer percentage exact for heights that are not
    // multiples of 100.
    listH        = h * 90 / 100 - MenuScreen.getSoftKeyHeight();

    switch (scrType)
    {
      case 0:
        screen.addChild(ItemListMenu.create(0,x+halfW,y+offset,contentWidth,listH,3),false);
        break;

      case 1:
        // focusIndex is reused here as a countdown that onAdvance decrements by dt and fires event
        // 53 when it passes zero.
        screen.focusIndex = 2000;
        screen.keyMask    = 1073758240;
        break;

      case 2:
      case 3:
        text = new TextEditor(halfW,h,contentWidth,0,33,false,false);
        // Game.altLabels picks string 148 over 147 for the waiting text.
        if (Game.altLabels)
          text.setText(BitmapFont.getString(148));
        else
          text.setText(BitmapFont.getString(147));
        screen.addChild(text,false);
        if (scrType == 2)
          screen.focusIndex = 2000;
        else
          screen.focusIndex = 10000;
        screen.keyMask = 1073758240;
        break;

      case 4:
        mbox = new MsgBoxItem(halfW,offset,contentWidth,listH,3,1,1,-1,3);
        screen.addChild(mbox,false);
        // keyMask 0 leaves the message box page without the 0x40000000 bit, so a pointer release
        // posts nothing.
        screen.keyMask  = 0;
        mbox.setText(BitmapFont.getString(149));
        break;

      case 5:
        screen.addChild(ItemListMenu.create(7,halfW,offset,contentWidth,listH,3),false);
        screen.keyMask = 8192;
        break;

      case 6:
      case 13:
        child = ItemListMenu.create(9,halfW,offset,contentWidth,listH,3);
        screen.addChild(child,false);
        // State flag 256 is set on the list child after it is attached, so it applies to the
        // control actually in the page.
        child.setStateFlag(256,true);
        // While no language has been saved (-1), the language list gets keyMask 0 instead of 8192.
        if (GameOptions.savedLanguage == -1)
          screen.keyMask = 0;
        else
          screen.keyMask = 8192;
        break;

      case 7:
        screen.addChild(ItemListMenu.create(12,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = 8192;
        break;

      case 9:
        screen.addChild(ItemListMenu.create(1,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = 8192;
        break;

      case 10:
        screen.addChild(ItemListMenu.create(2,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = 8192;
        break;

      case 11:
        screen.addChild(ItemListMenu.create(3,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = 8192;
        break;

      case 12:
        screen.addChild(ItemListMenu.create(4,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = 8192;
        break;

      case 14:
        screen.addChild(ItemListMenu.create(8,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = 8192;
        break;

      case 16:
        screen.addChild(new ScrollableGroup(3,halfW,offset,contentWidth,0,3,true,true),false);
        // This mask is 0xC0005020 and includes 0x40000000, so while active a pointer release posts
        // event 53.
        screen.keyMask = -1073721312;
        break;

      case 17:
        screen.addChild(ItemListMenu.create(21,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = 0;
        screen.priority   = 3;
        break;

      case 18:
        screen.addChild(ItemListMenu.create(5,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = 8192;
        break;

      case 19:
        text = new TextEditor(halfW,offset,contentWidth,listH,3,true,true);
        child = text;
        text.setText(BitmapFont.getString(172));
        screen.addChild(child,false);
        // The help and info editors are added hidden; showing them is left to the code that
        // handles the page after creation.
        child.hidden = true;
        screen.keyMask = 8192;
        break;

      case 20:
        text = new TextEditor(halfW,offset,contentWidth,listH,3,true,true);
        child = text;
        text.setText(BitmapFont.getString(170));
        screen.addChild(child,false);
        child.hidden = true;
        screen.keyMask = 8192;
        break;

      case 21:
        text = new TextEditor(halfW,offset,contentWidth,listH,3,true,true);
        child = text;
        text.setText(BitmapFont.getString(377));
        screen.addChild(child,false);
        child.hidden = true;
        screen.keyMask = 8192;
        break;

      case 22:
        text = new TextEditor(halfW,offset,contentWidth,listH,3,true,true);
        child = text;
        text.setText(BitmapFont.getString(378));
        screen.addChild(child,false);
        child.hidden = true;
        screen.keyMask = 8192;
        screen.priority   = 2;
        break;

      case 23:
        text = new TextEditor(halfW,offset,contentWidth,listH,3,true,true);
        if (GameOptions.attractMode)
          text.setText(BitmapFont.getString(375));
        else
          text.setText(BitmapFont.getString(376));
        screen.addChild(text,false);
        text.hidden = true;
        screen.keyMask = 8192;
        break;

      case 24:
        screen.addChild(ItemListMenu.create(20,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = 8192;
        break;

      case 25:
        {
          text = new TextEditor(halfW, offset, contentWidth, listH, 3, true, true);
          child = text;
          // Joins the app name, version and vendor from WSC20093D with three localized lines, one
          // per line.
          String msg = new StringBuffer()
            .append(WSC20093D.appName).append('\n')
            .append(WSC20093D.appVersion).append('\n')
            .append(WSC20093D.appVendor).append('\n')
            .append(BitmapFont.getText(153)).append('\n')
            .append(BitmapFont.getText(157)).append('\n')
            .append(BitmapFont.getText(154)).toString();

          text.setText(msg.toCharArray());
          screen.addChild(child, false);
          child.hidden   = true;
          screen.keyMask  = 8192;
        }
        break;

      case 26:
        text = new TextEditor(halfW,offset,contentWidth,listH,3,true,true);
        child = text;
        text.setText(BitmapFont.getString(291));
        screen.addChild(child,false);
        child.hidden = true;
        screen.keyMask = 8192;
        break;

      case 27:
        group = new ScrollableGroup(0,halfW,offset,contentWidth,listH,3,true,true);
        screen.addChild(group,false);
        // The group is attached first and then filled with statistics for the current tournament
        // round.
        PlayerStats.buildStatsPage(group,Tournament.getRound());
        screen.keyMask = -1073713120;
        break;

      case 28:
        screen.addChild(new ScrollableGroup(6,halfW,offset,contentWidth,0,3,true,true),false);
        screen.keyMask = 12288;
        break;

      case 29:
        screen.addChild(new ScrollableGroup(2,halfW,offset,contentWidth,0,3,true,true),false);
        screen.keyMask = 8192;
        break;

      case 30:
        screen.addChild(ItemListMenu.create(11,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = 8192;
        break;

      case 32:
        screen.addChild(ItemListMenu.create(24,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = 0;
        break;

      case 33:
        screen.addChild(ItemListMenu.create(25,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = 0;
        break;

      case 34:
        screen.addChild(ItemListMenu.create(14,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = 8192;
        break;

      case 36:
        screen.addChild(ItemListMenu.create(26,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = 0;
        break;

      case 37:
        screen.addChild(ItemListMenu.create(27,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = 8192;
        break;

      case 38:
        screen.addChild(new ScrollableGroup(7,halfW,offset,contentWidth,0,3,true,true),false);
        screen.keyMask = -1073721312;
        break;

      case 39:
        screen.addChild(ItemListMenu.create(19,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = 0;
        break;

      case 40:
        screen.addChild(new ScrollableGroup(5,halfW,offset,contentWidth,0,3,true,true),false);
        // Setting locked makes onRelease keep this group instead of releasing the children.
        screen.locked  = true;
        screen.keyMask = 12288;
        break;

      case 41:
        // This list alone receives the full height h rather than listH.
        screen.addChild(ItemListMenu.create(28,x+halfW,y+offset,contentWidth,h,3),false);
        screen.keyMask = 8192;
        break;

      case 42:
        screen.addChild(ItemListMenu.create(16,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = 8192;
        break;

      case 43:
        screen.addChild(ItemListMenu.create(17,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = -2147471360;
        break;

      case 44:
        screen.addChild(ItemListMenu.create(29,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = 8192;
        break;

      case 45:
        screen.addChild(new ScrollableGroup(8,halfW,offset,contentWidth,0,3,true,true),false);
        screen.keyMask = -1073721312;
        break;

      case 46:
        screen.addChild(ItemListMenu.create(30,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = 8192;
        screen.priority   = 2;
        break;

      case 47:
        text = new TextEditor(halfW,offset,contentWidth,listH,3,true,true);
        child = text;
        text.setText(BitmapFont.getString(245));
        screen.addChild(child,false);
        child.hidden = true;
        screen.keyMask = 8192;
        screen.priority   = 2;
        break;

      case 48:
        text = new TextEditor(halfW,offset,contentWidth,listH,3,true,true);
        child = text;
        text.setText(BitmapFont.getString(2));
        screen.addChild(child,false);
        child.hidden = true;
        // 0xC0000020 carries 0x40000000, so a pointer release on this page posts event 53.
        screen.keyMask = -1073741792;
        screen.priority   = 2;
        break;

      case 50:
        screen.addChild(ItemListMenu.create(17,x+halfW,y+offset,contentWidth,listH,3),false);
        screen.keyMask = -2147471360;
        break;

      case 51:
        text = new TextEditor(halfW,offset,contentWidth,listH,3,true,true);
        child = text;
        // The string id is offset by the selected row of control (2, 11) on the current screen, so
        // that screen must hold an ItemListMenu there; selected row 3 shows string 273.
        text.setText(BitmapFont.getString(270 + ((ItemListMenu) Game.currentScreen().findControl(2, 11)).selectedIndex));
        screen.addChild(child,false);
        child.hidden = true;
        screen.keyMask = 8192;
        break;

      default:
        break;
    }

    return screen;
  }

  public final void onDeactivate()
  {
    return;
  }

  public final void onActivate()
  {
    // Transient screens take primary index 4, but screen 0 then overrides it with 5 because the
    // check comes second.
    if (isTransient(controlIndex))
      setPrimaryIndex(4);
    if (controlIndex==0)
      setPrimaryIndex(5);

    if (controlIndex== 16 || controlIndex== 27 || controlIndex== 38 ||
        controlIndex== 45)
      setSecondaryIndex(2);

    // With session flags set, a rank table wins: index 11 is chosen and the alternate check is
    // skipped by the return.
    if ((controlIndex== 43 || controlIndex== 50)&& WSC20093D.sessionFlags != 0 )
    {
      if (HighScores.currentPlayer.rankTable != null)
      {
        setSecondaryIndex(11);
        return;
      }
      if (HighScores.currentPlayer.alternate != null)
        setSecondaryIndex(10);
    }
  }

  public final int  measureSelf(){return 0;}

  /**
   * Runs the page-specific cleanup first, then notifies the listener for every page that has one.
   */
  public final void onShowing()
  {
    if (controlIndex == 0)
    {
      disposeNextSibling();
      // unlink removes the current previous sibling, so the loop rereads prevSibling each pass
      // until it reaches a control of type 8, which must exist in the chain.
      while (prevSibling.controlType != 8)
        prevSibling.unlink();
      CameraDirector.setMode(5);
    }
    else if (controlIndex == 42 || controlIndex == 41)
    {
      disposeNextSibling();
      HighScores.useAlternate = false;
    }
    else if (controlIndex == 43)
      HighScores.selectPlayer(-1, false);

    if (listenerId != -1 && listener != null)
      listener.addPending(listenerId);
  }

  public final void onHiding()
  {
    // The language list screens ask for a new layout on hiding.
    if ((controlIndex==6) || (controlIndex==13))
      markNeedsLayout();
  }

  public final void onFocus(boolean focus)
  {
    // Only gaining focus is forwarded; losing focus does not call setActive(false).
    if (focus)
      setActive(focus);
  }

  public final void onRelease()
  {
    // Pages marked locked, such as screen 40, keep their children across release.
    pendingRefresh = false;
    if (!locked)
      releaseChildren();
    if (listenerId != -1 && listener != null)
      listener.removePending(listenerId);
  }

  /**
   * Reports the persistent bit (0x20) of the screen's flagTable entry.
   */
  public final boolean isSliding() {return isPersistent(controlIndex);}

  public final boolean isReady() {return true;}

  public final void onDispose(){return;}

  /**
   * Key 14 starts from 0x31000000, whose 0x20000000 bit makes transformResult set layout bit 0x20;
   * per screen, low bits or extra high bits are added. For screen 1 in trial with a saved language
   * the result is 0x31000005.
   */
  public final int   onKeyRouted(int keyCode,int step,boolean repeat)
  {
    int result;

    result = 0;

    if (keyCode == 14)
    {
      result = 822083584;

      switch (controlIndex)
      {
       case 1:
         if (!WSC20093D.isTrial)
         {
           result |= 0x31;
           break;
         }
         if (GameOptions.savedLanguage == -1)
         {
           result |= 0xe;
           break;
         }
         result |= 5;
         break;

       case 2:
        result |= 4;
        break;

       case 3:
        result |= 1;
        break;

       case 16:
        result |= 0x3000000;
        break;

       // 0x23000000 adds 0x2000000, so transformResult sets state flag 16 as well.
       case 27:
         result |= 0x23000000;
         CommandButton.packCommand(2);
         break;

       case 38:
       case 45:
         result |= 0x23000000;
         CommandButton.packCommand(2);
         break;

       case 43:
       case 50:
         if (WSC20093D.sessionFlags != 0)
         {
           // When the menu's first value is 10, the result carries 0x33 and the player selection
           // is reset; otherwise the id of the sibling two places back plus one goes into the low
           // bits, so that sibling must exist.
           if (MenuScreen.getFirstValue() == 10)
           {
             result |= 0x33;
             HighScores.selectPlayer(-1,true);
             break;
           }
           result |= prevSibling.prevSibling.controlIndex + 1;
         }
         break;

       case 48:
         if (GameOptions.savedLanguage == -1)
         {
           result |= 0xe;
           break;
         }
         result |= 5;
         break;

      default:
       break;
      }
    }
    else
    if (keyCode == 13 && isTransient(controlIndex))
    {
      // Key 13 on a transient screen yields 0x41000000, whose 0x40000000 bit makes transformResult
      // lock the page and swap layout bit 0x20 for 0x10.
      result = 1090519040;
    }

    // 0x1000000 is set on every returned result, including when no key matched.
    return result | 0x1000000;
  }

  public final int  transformResult(int result)
  {
    // 0x20000000 is tested first, so when both it and 0x40000000 are set only the 0x20 layout
    // branch runs.
    if ((result & 0x20000000) != 0)
    {
      layoutFlags &= ~0x10;
      layoutFlags |=  0x20;
    }
    else if ((result & 0x40000000) != 0)
    {
      setStateFlag(32768,true);
      layoutFlags |=  0x10;
      layoutFlags &= ~0x20;
    }
    if ((result & 0x2000000) != 0)
    {
      // Screen 17 is also locked when the result carries 0x2000000.
      if (controlIndex == 17)
        setStateFlag(32768,true);
      setStateFlag(16,true);
    }

    if ((result & 0x200000) != 0)
      setStateFlag(32768,true);
    return result;
  }

  public final void onAdvance(int dt)
  {//count the timed screens down and post event 53 when they run out
    switch (controlIndex)
    {
     case 1:
     case 2:
     case 3:
      // With focusIndex 2000 and dt 50 per call, the event fires on the 41st call, since the 40th
      // leaves exactly 0, which is not below zero.
      focusIndex -= dt;
      if (focusIndex < 0)
      {
        // The countdown is reset to 0, not stopped, so any later call with positive dt goes below
        // zero and posts the event again.
        focusIndex = 0;
        display.postEvent(53);
      }
      break;

     default:
      break;
    }
  }

  /**
   * The page paints nothing itself; its children carry all the visible content.
   */
  public final void  paintContent(Graphics g, int x, int y, boolean forceRedraw){}

  /**
   * Drags and presses are consumed so they do not pass to pages underneath.
   */
  public final boolean onPointerDragged(int x,int y){return true;}

  public final boolean onPointerPressed(int x,int y){return true;}

  public final boolean onPointerReleased(int x,int y)
  {
    // Only active pages whose keyMask has 0x40000000 (screens 1 to 3, 16, 27, 38, 45 and 48 from
    // create) treat a release like the timeout event.
    if (active && (keyMask & 0x40000000) != 0)
      display.postEvent(53);
    return true;
  }
 }
