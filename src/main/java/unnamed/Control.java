package unnamed;

import com.iplay.wsc20093d.WSC20093D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Control {
  public static final String[] imagePaths = {
      "/helpercueangle.png", /*0 */
      "/powerbar.png", /*1*/
      "/helperspot.png", /*2*/
      "/whiteballmoveicon.png", /*3*/
      "/nowhiteicon.png", /*4*/
      "/powerbarinside.png", /*5*/
      "/nominatebar.png", /*6*/
      "/nominateselector.png", /*7*/
      "/nextball.png", /*8*/
      "/background.png", /*9*/
      "/topborder.png", /*10*/
      "/topleftborder.png", /*11*/
      "/toprightborder.png", /*12*/
      "/cueangledown.png", /*13*/
      "/cueangleup.png", /*14*/
      "/status.png", /*15*/
      "/leftarrow.png", /*16*/
      "/rightarrow.png", /*17*/
      "/locks.png", /*18*/};
  public static Image[] images = null;
  private static byte[] imageRequested = new byte[19];
  public static int borderWidth = 1;

  public static int faceHeight = 0;
  public static int arrowHeight = 0;
  public static boolean layoutDirty = false;
  public int controlType;
  public int controlIndex;
  public int keyMask;
  public Control parent = null;
  public Control nextSibling = null;
  public Control prevSibling = null;
  public Control firstChild = null;
  public int offsetX;
  public int offsetY;
  public int screenX;
  public int screenY;
  public int drawWidth;
  public int drawHeight;
  public int lastPointerY;
  public int timeSincePress;
  public int slideOffset = 0;
  public int slideOffsetY = 0;
  public int imageWidth;
  public int imageHeight;
  public int alignFlags;
  public int priority = 1;
  public int stateFlags = 33;
  public int slideMax = 800;
  public int slidePos = slideMax;
  public int layoutFlags = 41;
  public boolean active;
  public boolean pendingRefresh;
  public Image image;
  public int imageAnchorX;
  public int imageAnchorY;
  public boolean drawBackground = false;
  public boolean hasBorder = false;
  public int requestedImages = 0;
  public boolean locked = false;
  public boolean pendingFinish = false;
  public boolean redrawPending = false;
  public boolean autoRedraw = true;
  public int focusIndex = -1;
  public boolean acceptsRepeat = false;
  public boolean hidden = false;
  public int labelOffset = 0;
  public int packedIndex = 0;
  public boolean frozen = false;
  public boolean highlighted = false;

  /**
   * Allocates the image cache, clears all image requests and loads several images
   * to read the dimensions used for layout. Loading errors are ignored.
   */
  public static final void loadAllImages() {
    images = new Image[19];
    for (int i = 0; i < 19; i++) {
      imageRequested[i] = 0;
    }
    try {
      Image image = Image.createImage(imagePaths[11]);
      borderWidth = image.getWidth();
      // The previous image is unreachable after reassignment, so collecting before each load keeps
      // only one probe image alive.
      System.gc();
      image = Image.createImage(imagePaths[1]);
      PowerBar.BAR_WIDTH = image.getWidth();
      PowerBar.BAR_HEIGHT = image.getHeight();
      System.gc();
      image = Image.createImage(imagePaths[9]);
      image.getHeight();
      System.gc();
      image = Image.createImage(imagePaths[13]);
      CueSprite.ballRadius = image.getHeight();
      CueSprite.angleIconWidth = image.getWidth();
      System.gc();
      image = Image.createImage(imagePaths[14]);
      if (CueSprite.ballRadius < image.getHeight()) {
        CueSprite.ballRadius = image.getHeight();
      }
      if (CueSprite.angleIconWidth < image.getWidth()) {
        CueSprite.angleIconWidth = image.getWidth();
      }
      System.gc();
      image = Image.createImage(imagePaths[0]);
      CueSprite.spinHelperHeight = image.getHeight();
      // For example, a helper height of 30 gives a spin radius of 30 * 2 / 5 = 12.
      CueSprite.spinRadius = CueSprite.spinHelperHeight << 1;
      CueSprite.spinRadius = CueSprite.spinRadius / 5;
      System.gc();
      image = Image.createImage(imagePaths[2]);
      image.getHeight();
      System.gc();
      image = Image.createImage("/face0.png");
      faceHeight = image.getHeight();
      System.gc();
      image = Image.createImage(imagePaths[16]);
      arrowHeight = image.getHeight();
      System.gc();
    } catch (Throwable throwable) {
    }
  }

  /**
   * Checks if any image resources have changed since they were last requested.
   * Returns true if there is a difference between what was requested and what is loaded.
   * @return true if a difference is found, false otherwise
   */
  public static final boolean hasPendingImageChange() {
    for (int i = 0; i < 19; i++) {
      if (imageRequested[i] > 0 && (loadedMask & 1 << i) == 0) {
        return true;
      }
      if (imageRequested[i] == 0 && (loadedMask & 1 << i) != 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Marks new flags and optionally syncs the image cache.
   * @param flags the flags to check and sync
   * @param autoSync whether to automatically sync the image cache
   */
  public final void requestImages(int flags, boolean autoSync) {
    int newFlags;
    // The call returns early without syncing when every bit is already requested.
    if ((newFlags = flags & ~requestedImages) == 0) {
      return;
    }
    for (int bit = 0; bit < 32; bit++) {
      // Only bits 0..18 map to image slots. Higher bits are still kept in requestedImages but
      // never reach imageRequested.
      if ((newFlags & 1 << bit) != 0 && (requestedImages & 1 << bit) == 0 && bit < 19) {
        // Requests are shared by all controls and never drop back to 0 here. Only loadAllImages
        // clears them, so syncImageCache never unloads an image while the requests stand.
        imageRequested[bit] = 1;
      }
    }
    requestedImages |= newFlags;
    if (autoSync) {
      WSC20093D.totalSyncTime += syncImageCache(false);
    }
  }

  /**
   * Counts the number of images that have been requested.
   */
  public static final int countRequested() {
    int count = 0;
    for (int i = 0; i < 19; i++) {
      if (imageRequested[i] > 0) {
        count++;
      }
    }
    return count;
  }

  /**
   * Bit i set means slot i has been attempted. It is set even when createImage threw, so images[i]
   * can be null with its bit set, and that load is not retried until the bit is cleared by
   * dropping the request.
   */
  private static int loadedMask = 0;

  /**
   * Loads requested images that are not cached yet and drops cached images that are no longer requested.
   * @param oneImageOnly whether to return right after loading a single image
   * @return the time taken to sync the image cache
   */
  public static final int syncImageCache(boolean oneImageOnly) {
    System.gc();
    long startTime = System.currentTimeMillis();
    for (int i = 0; i < 19; i++) {
      if ((loadedMask & 1 << i) == 0 && imageRequested[i] > 0) {
        try {
          images[i] = Image.createImage(imagePaths[i]);
          System.gc();
        } catch (Throwable ignored) {
        }
        loadedMask |= 1 << i;
        if (oneImageOnly) {
          return (int) (System.currentTimeMillis() - startTime);
        }
      } else if ((loadedMask & 1 << i) != 0 && imageRequested[i] == 0) {
        if (images == null) {
          break;
        }
        images[i] = null;
        System.gc();
        loadedMask &= ~(1 << i);
      }
    }
    return (int) (System.currentTimeMillis() - startTime);
  }

  /**
   * Checks if the key bit is set in the bitmask.
   *
   * @param keyCode the key code, used as the bit number
   * @return true if the bit is set, false otherwise
   */
  public final boolean hasKeyBit(int keyCode) {
    if ((keyMask & 1 << keyCode) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Maps the key value based on various bitmask flags.
   * @param keyValue the key code value to be mapped
   * @return the mapped key value
   */
  public final int mapKey(int keyValue) {
    // The top four keyMask bits are remap switches rather than key bits; each one redirects
    // certain key values to other codes.
    if ((keyMask & 0x40000000) != 0 && keyValue == 5) {
      return 14;
    }
    if ((keyMask & 0x20000000) != 0) {
      switch (keyValue) {
        case 2:
          return 17;
        case 4:
          return 16;
        case 6:
          return 18;
        case 8:
          return 19;
      }
    }
    if ((keyMask & 0x80000000) != 0 && keyValue == 12) {
      return 14;
    }
    if ((keyMask & 0x10000000) != 0 && keyValue == 15) {
      return 14;
    }
    return keyValue;
  }

  /**
   * Sets the given control as highlighted, and marks flags for certain behaviors.
   *
   * @param highlight whether to set the control as highlighted
   */
  public final void setHighlighted(boolean highlight) {
    highlighted = highlight;
    if (highlighted) {
      // 196608 is 0x30000, bits 16 and 17: the left and right arrow images, which paint() and
      // containsPoint() read while highlighted.
      requestImages(196608, true);
    }
  }

  /**
   * Stores the primary index (plus one) in the lower 16 bits of packedIndex.
   * @param index the new primary index value to set
   */
  public final void setPrimaryIndex(int index) {
    // The index is stored plus one so that 0 means unset. For example, index 3 stores 4 and index
    // -1 stores 0. The value is not masked, so indices above 65534 spill into the upper half.
    packedIndex = packedIndex & ~0xFFFF | (index + 1);
    layoutDirty = true;
  }

  /**
   * Sets the secondary index value for the control.
   * Stores the index (plus one) in the upper 16 bits of packedIndex.
   * @param index the secondary index value to be set
   */
  public final void setSecondaryIndex(int index) {
    packedIndex = packedIndex & 0xFFFF | (index + 1) << 16;
    layoutDirty = true;
  }

  /**
   * Gets the primary index, or -1 if none is set.
   */
  public final int getPrimaryIndex() {
    return (packedIndex & 0xFFFF) - 1;
  }

  /**
   * Gets the secondary index, or -1 if none is set.
   */
  public final int getSecondaryIndex() {
    // Masking after the arithmetic shift drops the sign bits, so a stored secondary index above
    // 0x7FFE still reads back correctly.
    return (packedIndex >> 16 & 0xFFFF) - 1;
  }

  /**
   * Recursively refreshes the focus of the control tree.
   * If the control is active, it sets the primary and secondary indices if they are -1.
   */
  public final void refreshFocus() {
    // Following siblings are visited before this one and children before this control's own
    // values. Because values are only set while they are -1, the first control reached in that
    // order wins.
    if (nextSibling != null) {
      nextSibling.refreshFocus();
    }
    if (active) {
      if (firstChild != null) {
        firstChild.refreshFocus();
      }
      // The indices are crossed: the primary index fills MenuScreen's second value and the
      // secondary index fills its first.
      if (getPrimaryIndex() != -1 && MenuScreen.getSecondValue() == -1) {
        MenuScreen.setSecondValue(getPrimaryIndex());
      }
      if (getSecondaryIndex() != -1 && MenuScreen.getFirstValue() == -1) {
        MenuScreen.setFirstValue(getSecondaryIndex());
      }
    }
  }

  /**
   * Sets state flag 0x1000, which makes release() schedule a layout.
   */
  public final void markNeedsLayout() {
    stateFlags |= 0x1000;
  }

  /**
   * Schedules a layout for the control's parent or itself if it has no parent.
   */
  public final void scheduleLayout() {
    if (parent != null) {
      // Layout requests always bubble to the root, which is the only control flagged 8192.
      parent.scheduleLayout();
    } else {
      setStateFlag(8192, true);
    }
  }

  /**
   * Sets the image for this control and calculates its dimensions.
   * @param newImage  the new image to set
   * @param anchorX   the x-coordinate for the image anchor point
   * @param anchorY   the y-coordinate for the image anchor point
   */
  public final void setImage(Image newImage, int anchorX, int anchorY) {
    image = newImage;
    imageAnchorX = anchorX;
    imageAnchorY = anchorY;
    if (newImage != null) {
      imageWidth = newImage.getWidth();
      imageHeight = newImage.getHeight();
    } else {
      imageWidth = 0;
      imageHeight = 0;
    }
  }

  /**
   * Adds a sibling control to the current one.
   *
   * @param sibling   the sibling control to add
   * @param insertAfter whether to insert directly after this control rather than at the end of the sibling list
   */
  public final void addSibling(Control sibling, boolean insertAfter) {
    // The sibling's own old links are overwritten without unlinking, so it should be detached
    // first. Appending recurses once per following sibling.
    if (nextSibling != null) {
      if (insertAfter) {
        sibling.nextSibling = nextSibling;
        sibling.prevSibling = this;
        sibling.parent = parent;
        nextSibling.prevSibling = sibling;
        nextSibling = sibling;
      } else {
        nextSibling.addSibling(sibling, false);
      }
    } else {
      sibling.prevSibling = this;
      sibling.parent = parent;
      nextSibling = sibling;
    }
  }

  /**
   * Inserts a sibling into the group.
   * If the current node has a previous sibling, the new sibling is inserted between the previous and the current node.
   * If the current node has no previous sibling, the new sibling is added as the first child of the group.
   * @param sibling the sibling to be inserted
   */
  public final void insertBefore(Control sibling) {
    if (prevSibling != null) {
      sibling.nextSibling = this;
      sibling.prevSibling = prevSibling;
      sibling.parent = parent;
      prevSibling.nextSibling = sibling;
      prevSibling = sibling;
    } else {
      // With no previous sibling this is a first child, and parent must be non-null.
      sibling.nextSibling = this;
      sibling.parent = parent;
      sibling.prevSibling = null;
      parent.firstChild = sibling;
      prevSibling = sibling;
    }
  }

  /**
   * Adds a child control to the this Control.
   * If isBefore is true, the child is inserted before the existing first child.
   * If isBefore is false, the child is added as a sibling of the existing child.
   */
  public final void addChild(Control child, boolean isBefore) {
    if (firstChild != null) {
      if (isBefore) {
        child.nextSibling = firstChild;
        child.parent = this;
        firstChild.prevSibling = child;
        firstChild = child;
      } else {
        firstChild.addSibling(child, false);
      }
    } else {
      child.parent = this;
      firstChild = child;
    }
  }

  /**
   * Clears all children of this Control.
   */
  public final void clearChildren() {
    if (firstChild != null) {
      // dispose() on the first child cascades through every sibling and their subtrees.
      firstChild.dispose();
      firstChild = null;
    }
  }

  /**
   * Disposes of the next sibling and triggers garbage collection.
   */
  public final void disposeNextSibling() {
    if (nextSibling != null) {
      nextSibling.dispose();
      nextSibling = null;
    }
    System.gc();
  }

  /**
   * Sets the active state of this Control and its children.
   */
  public final void setActive(boolean active) {
    if (this.active && !active) {
      Control child = firstChild;
      while (child != null) {
        child.setActive(false);
        child = child.nextSibling;
      }
      onDeactivate();
    } else if (!this.active && active) {
      if (parent != null) {
        // Activating walks up first, so ancestors run onActivate before this one. An ancestor that
        // is already active then deactivates all of its children. Because this.active is still
        // false at that moment, the sweep leaves this control alone but deactivates its siblings,
        // so each parent keeps at most one active child.
        parent.setActive(active);
      }
      onActivate();
    } else if (this.active && active) {
      // Calling setActive(true) on a control that is already active deactivates every child, which
      // resets the focus inside it.
      Control child = firstChild;
      while (child != null) {
        child.setActive(false);
        child = child.nextSibling;
      }
    }
    this.active = active;
  }

  /**
   * Requests a redraw for this Control.
   */
  public final void requestRedraw() {
    pendingRefresh = true;
  }

  /**
   * Searches for a control with the specified ID and index.
   *
   * @param id    the ID to search for
   * @param index the index to search for
   * @return the control with the specified ID and index, or null if not found
   */
  public final Control findControl(int id, int index) {
    int wantedIndex;
    // An index of -1 matches any controlIndex. The search is depth-first, children before
    // following siblings, and earlier siblings are never searched.
    if ((wantedIndex = index) == -1) {
      wantedIndex = controlIndex;
    }
    if (controlType == id && controlIndex == wantedIndex) {
      return this;
    }
    Control found = null;
    if (firstChild != null) {
      found = firstChild.findControl(id, index);
    }
    if (found == null && nextSibling != null) {
      found = nextSibling.findControl(id, index);
    }
    return found;
  }

  /**
   * Finds the first selectable control in the hierarchy.
   */
  public final Control findFirstSelectable() {
    Control child;
    for (child = firstChild; child != null; child = child.nextSibling) {
      // hasFlags needs every bit, so this wants 32 set and 1 clear. The 288 used below needs both
      // 256 and 32.
      if (!child.hasFlags(1) && child.hasFlags(32)) {
        break;
      }
    }
    return child;
  }

  /**
   * Finds the next selectable control in the hierarchy.
   */
  public final Control findNextSelectable() {
    Control sibling;
    for (sibling = nextSibling; sibling != null; sibling = sibling.nextSibling) {
      if (!sibling.hasFlags(1) && sibling.hasFlags(32)) {
        break;
      }
    }
    return sibling;
  }

  /**
   * Finds the next focusable control in the hierarchy.
   */
  public final Control findNextFocusable() {
    Control sibling;
    for (sibling = nextSibling; sibling != null; sibling = sibling.nextSibling) {
      if (sibling.hasFlags(288)) {
        break;
      }
    }
    return sibling;
  }

  /**
   * Finds the first focusable control in the hierarchy.
   */
  public final Control findFirstFocusable() {
    for (Control child = firstChild; child != null; child = child.nextSibling) {
      if (child.hasFlags(288)) {
        return child;
      }
    }
    return null;
  }

  /**
   * Finds the first actionable control in the hierarchy.
   */
  public final Control findFirstActionable() {
    for (Control child = firstChild; child != null; child = child.nextSibling) {
      if ((child.hasFlags(256) || !child.hasFlags(1)) && child.hasFlags(32)) {
        return child;
      }
    }
    return null;
  }

  /**
   * Called when the control is deactivated.
   */
  public abstract void onDeactivate();

  /**
   * Called when the control becomes active.
   */
  public abstract void onActivate();

  /**
   * Unlinks this control from its parent and siblings.
   * Removes it from the parent's child list and updates the parent/child relationships accordingly.
   */
  public final void unlink() {
    if (nextSibling != null) {
      if (prevSibling != null) {
        prevSibling.nextSibling = nextSibling;
        if (nextSibling != null) {
          nextSibling.prevSibling = prevSibling;
        }
      } else if (parent != null) {
        nextSibling.parent = parent;
        nextSibling.prevSibling = null;
        parent.firstChild = nextSibling;
      }
    } else if (prevSibling != null) {
      prevSibling.nextSibling = null;
    } else if (parent != null) {
      parent.firstChild = null;
    }
    // The links are cleared before dispose(), which would otherwise also dispose the following
    // siblings and cut the previous one off.
    parent = null;
    prevSibling = null;
    nextSibling = null;
    dispose();
  }

  /**
   * Disposes of this control, including all following siblings and all children.
   */
  public final void dispose() {
    // Disposing a node disposes everything after it and detaches it from its previous sibling.
    // Calling it on a middle node truncates the list there.
    if (nextSibling != null) {
      nextSibling.dispose();
      nextSibling = null;
    }
    nextSibling = null;
    if (prevSibling != null) {
      prevSibling.nextSibling = null;
      prevSibling = null;
    }
    // onDispose runs before the children are disposed.
    onDispose();
    if (firstChild != null) {
      firstChild.dispose();
      firstChild = null;
    }
    firstChild = null;
    parent = null;
  }

  /**
   * Measures the tree of controls starting from this control and its children.
   */
  public final int measureTree() {
    int result = 0;
    // Flag 8192 is set only on a root by scheduleLayout. After measuring, 1024 marks this control
    // loading and 2048 is set on every ancestor, which isLoading() reports until canFinish clears
    // them.
    if (hasFlags(8192)) {
      setStateFlag(8192, false);
      result += measureSelf();
      setStateFlag(1024, true);
      setParentFlag(2048, true);
    }
    if (firstChild != null) {
      result += firstChild.measureTree();
    }
    if (nextSibling != null) {
      result += nextSibling.measureTree();
    }
    return result;
  }

  /**
   * Measures itself and returns the measurement result.
   */
  public abstract int measureSelf();

  /**
   * Shows the control and its children and starts their slide-in.
   * @param doLayout if true, state flag 4 is set; otherwise flag 256 is set and the parent is marked with flag 1048576
   */
  public final void show(boolean doLayout) {
    // 265 clears flags 1, 8 and 256. doLayout sets 4, which advance() counts down. Otherwise 256
    // defers the slide, and the parent is marked 1048576 as waiting on a child.
    pendingRefresh = true;
    setStateFlag(265, false);
    if (doLayout) {
      setStateFlag(4, true);
    } else {
      setStateFlag(256, true);
      if (parent != null) {
        parent.setStateFlag(1048576, true);
      }
    }
    onShowing();
    Control child;
    for (child = firstChild; child != null; child = child.nextSibling) {
      // Children flagged 2097152 are left hidden.
      if (!child.hasFlags(2097152)) {
        child.show(false);
      }
    }
    if (!isSliding()) {
      slidePos = 0;
      finishShow();
    } else if (parent != null) {
      // While the parent itself is sliding in or deferred, this control waits with 256. finishShow
      // later turns that into 4.
      if (parent.hasFlags(4) || parent.hasFlags(256)) {
        setStateFlag(256, true);
      } else if (!doLayout) {
        setStateFlag(4, true);
      }
    } else {
      setStateFlag(4, true);
    }
  }

  /**
   * Hides the control and updates its state.
   */
  public final void hide() {
    // 196614 clears 2, 4, 65536 and 131072, ending timing and input.
    setStateFlag(196614, false);
    setActive(false);
    Control child;
    if ((child = firstChild) != null) {
      // The flag is set before the children hide so that each child's finishHide can see it and
      // report back through parent.finishHide.
      setStateFlag(524288, true);
    } else {
      setStateFlag(8, true);
    }
    for (; child != null; child = child.nextSibling) {
      child.hide();
    }
    onHiding();
    if (!isSliding() && !hasFlags(524288)) {
      finishHide();
    }
  }

  /**
   * Called when the control is being shown.
   */
  public abstract void onShowing();

  /**
   * Called when the control is being hidden.
   */
  public abstract void onHiding();

  /**
   * Focuses the control tree by setting its state flags and recursively focusing its children.
   *
   * @param activeOnly whether the focus is active only
   */
  public final void focusTree(boolean activeOnly) {
    // 196608 sets 65536, so advance() calls onAdvance, and 131072, so keys and pointer events are
    // delivered.
    setStateFlag(196608, true);
    onFocus(activeOnly);
    Control child = firstChild;
    int focusTaken = 0;
    for (; child != null; child = child.nextSibling) {
      if (child.hasFlags(2)) {
        // Only children flagged 2 are focused. Only the first child flagged 32 before one reports
        // 64 gets activeOnly true.
        child.focusTree(activeOnly && focusTaken == 0 && child.hasFlags(32));
        if (child.hasFlags(64)) {
          focusTaken = 1;
        }
      }
    }
  }

  /**
   * Finishes any deferred updates in the control tree.
   */
  public final void finishDeferred() {
    // 1048576 is rebuilt from the children. Once none is pending and this control is neither
    // sliding in nor deferred, focus is applied and the check moves up to the parent.
    if (hasFlags(1048576)) {
      Control child = firstChild;
      setStateFlag(1048576, false);
      for (; child != null; child = child.nextSibling) {
        if (child.hasFlags(4) || child.hasFlags(1048576)) {
          setStateFlag(1048576, true);
        }
      }
      if (!hasFlags(4) && !hasFlags(256) && !hasFlags(1048576)) {
        if (parent != null) {
          if (!parent.hasFlags(4) && !parent.hasFlags(1048576)) {
            focusTree(hasFlags(32));
          }
          parent.finishDeferred();
        } else {
          focusTree(hasFlags(32));
        }
      }
    }
  }

  /**
   * Releases the control and all its children, triggering various cleanup operations.
   */
  public final void release() {
    // Flag 1 marks the control released, and 196608 clears timing and input.
    setStateFlag(1, true);
    setStateFlag(196608, false);
    pendingRefresh = false;
    for (Control child = firstChild, next; child != null; child = next) {
      next = child.nextSibling; // a child flagged 32768 unlinks itself
      child.release();
    }
    if ((stateFlags & 0x1000) != 0) {
      scheduleLayout();
    }
    onRelease();
    // flushCommands runs once per set of flag 16, since the flag is cleared first.
    if (hasFlags(16)) {
      setStateFlag(16, false);
      CommandButton.flushCommands();
    }
    // A control still flagged 256, a deferred show, is kept linked even when marked for removal.
    if (hasFlags(32768) && !hasFlags(256)) {
      unlink();
      System.gc();
    }
  }

  /**
   * Called when the focus state of this object changes.
   *
   * @param hasFocus whether the object currently has focus
   */
  public abstract void onFocus(boolean hasFocus);

  /**
   * Called when the control is released.
   */
  public abstract void onRelease();

  /**
   * Checks if any of the state flags 0x400 or 0x800 is set.
   */
  public final boolean isLoading() {
    if ((stateFlags & 0xc00) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Checks if the current state flags indicate a closing state.
   */
  public final boolean isSlidingIn() {
    // Flag 4 is set by show() and counted down to 0 by advance().
    if ((stateFlags & 4) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Checks if the object's state flag is in the "opening" state.
   */
  public final boolean isSlidingOut() {
    // Flag 8 is set by hide() or finishHide() and counted up to slideMax by advance().
    if ((stateFlags & 8) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Sets or unsets a state flag on this Control.
   *
   * @param flag the state flag to set or unset
   * @param on   whether to set or unset the flag
   */
  public final void setStateFlag(int flag, boolean on) {
    if (on) {
      stateFlags |= flag;
    } else {
      stateFlags &= ~flag;
    }
  }

  /**
   * Sets the value of a flag on the parent Control and its ancestors.
   */
  public final void setParentFlag(int flag, boolean value) {
    if (parent != null) {
      parent.setFlag(flag, value);
    }
  }

  /**
   * Clears the refresh flag for this Control and its children.
   * If any of the children have a refresh flag, the refresh flag is set to true.
   * If the control's refresh flag is still false and parent is not null, the parent's refresh flag is cleared.
   */
  public final void clearRefreshFlag() {
    setStateFlag(2048, false);
    Control child;
    for (child = firstChild; child != null; child = child.nextSibling) {
      if (child.hasFlags(1024) || child.hasFlags(2048)) {
        setStateFlag(2048, true);
      }
    }
    if (!hasFlags(2048) && parent != null) {
      parent.clearRefreshFlag();
    }
  }

  /**
   * Collapses the control tree by removing certain flags and recursively collapsing its children.
   */
  public final void finishShow() {
    setStateFlag(260, false);
    setStateFlag(2, true);
    Control child = firstChild;
    if (hasFlags(1048576)) {
      for (; child != null; child = child.nextSibling) {
        if (!child.isSliding()) {
          child.slidePos = 0;
          child.finishShow();
        } else if (child.hasFlags(256)) {
          child.setStateFlag(4, true);
          child.setStateFlag(256, false);
        } else {
          child.finishShow();
        }
        if (child.hasFlags(4) || child.hasFlags(1048576)) {
          setStateFlag(1048576, true);
        }
      }
    }
    if (!hasFlags(4) && !hasFlags(1048576)) {
      if (parent != null) {
        if (!parent.hasFlags(4) && !parent.hasFlags(1048576)) {
          focusTree(hasFlags(32));
        }
        parent.finishDeferred();
      } else {
        focusTree(hasFlags(32));
      }
    }
  }

  /**
   * Completes hiding: releases the control once it and its children have finished,
   * then notifies the parent.
   */
  public final void finishHide() {
    if (hasFlags(8)) {
      setStateFlag(1, true);
      setStateFlag(8, false);
      if (parent != null) {
        if (parent.hasFlags(524288)) {
          parent.finishHide();
        } else {
          // release() may unlink this control, so keep the parent first
          Control savedParent = parent;
          // Only a parent that is not waiting on its children gets onActivate after this control
          // is released.
          release();
          savedParent.onActivate();
        }
      } else {
        release();
      }
    } else if (hasFlags(524288)) {
      setStateFlag(524288, false);
      Control child = firstChild;
      while (child != null) {
        if (!child.hasFlags(1)) {
          setStateFlag(524288, true);
        }
        child = child.nextSibling;
      }
      if (!hasFlags(524288)) {
        setStateFlag(8, true);
        // Without a slide, hiding completes at once. Otherwise advance() finishes it.
        if (!isSliding()) {
          finishHide();
        }
      }
    }
  }

  /**
   * Sets a flag on this control and propagates the change to any parent.
   *
   * @param flag the flag to set
   * @param on   whether to set the flag
   */
  public final void setFlag(int flag, boolean on) {
    if (on) {
      stateFlags |= flag;
    } else {
      stateFlags &= ~flag;
    }
    if (parent != null) {
      parent.setFlag(flag, on);
    }
  }

  /**
   * Checks if the control has all the specified flags set.
   *
   * @param flags the flags to check for
   * @return true if the control has all the specified flags set, false otherwise
   */
  public final boolean hasFlags(int flags) {
    if ((stateFlags & flags) == flags) {
      return true;
    }
    return false;
  }

  /**
   * Checks if the control can finish.
   */
  public final boolean canFinish() {
    // When pendingFinish is false this control is checked before its children; otherwise after
    // them. Flag 1024 is cleared only once this control, its children and its following siblings
    // are all ready.
    if (hasFlags(1024) && !pendingFinish && !isReady()) {
      return false;
    }
    // Evaluation stops at the first control that is not ready, so later controls keep their 1024
    // flag until a later call.
    if (firstChild != null && !firstChild.canFinish()) {
      return false;
    }
    if (nextSibling != null && !nextSibling.canFinish()) {
      return false;
    }
    if (hasFlags(1024) && pendingFinish && !isReady()) {
      return false;
    }
    if (hasFlags(1024)) {
      setStateFlag(1024, false);
      clearRefreshFlag();
    }
    return true;
  }

  /**
   * Releases the children of this Control and disposes of it.
   */
  public final void releaseChildren() {
    // The children are processed first, so each child's onDispose runs before this one's. Links
    // are left intact.
    for (Control child = firstChild; child != null; child = child.nextSibling) {
      child.releaseChildren();
    }
    onDispose();
  }

  /**
   * Checks if the current object is ready for another action.
   *
   * @return true if the object is ready, false otherwise
   */
  public abstract boolean isReady();

  /**
   * Called when the Control is disposed.
   */
  public abstract void onDispose();

  /**
   * Checks if the object is currently sliding.
   */
  public abstract boolean isSliding();

  /**
   * Routes a key event to the appropriate control based on the given parameters.
   */
  public final int routeKey(int keyCode, int extra, boolean repeat) {
    // Codes 12 and 13 are dropped while the matching MenuScreen button has controlIndex -1.
    if (keyCode == 12 && MenuScreen.leftButton.controlIndex == -1) {
      return 0;
    }
    if (keyCode == 13 && MenuScreen.rightButton.controlIndex == -1) {
      return 0;
    }
    int result = 0;
    // While sliding in or loading, neither this control nor its following siblings receive the
    // key.
    if (!hasFlags(4) && !isLoading()) {
      if (active) {
        if (firstChild != null) {
          result = firstChild.routeKey(keyCode, extra, repeat);
        }
        if (result == 0) {
          if (!repeat || acceptsRepeat) {
            int mapped = mapKey(keyCode);
            // The key bit is tested with the raw key code, not the mapped one. Java masks the
            // shift count to 5 bits, so codes 32 and above test bit code mod 32.
            if (hasKeyBit(keyCode) && hasFlags(131072)) {
              result = onKeyRouted(mapped, extra, repeat);
            }
          }
        }
        if (result != 0) {
          result = transformResult(result);
        }
      }
      // A result with bit 0x1000000 stops routing. Otherwise the next sibling is tried and its
      // result replaces this one, even a zero.
      if ((result & 0x1000000) == 0) {
        if (nextSibling != null) {
          result = nextSibling.routeKey(keyCode, extra, repeat);
        }
      }
    }
    return result;
  }

  /**
   * Routes a key event to the control.
   * @param keyVal  the key value
   * @param extra   extra information
   * @param repeat  whether the key is a repeat
   * @return the result of the key event
   */
  public abstract int onKeyRouted(int keyVal, int extra, boolean repeat);

  /**
   * Transforms an integer value.
   *
   * @param value the value to transform
   * @return the transformed value
   */
  public abstract int transformResult(int value);

  /**
   * Handles event type 21 at the given coordinates.
   *
   * @param x the x-coordinate of the event
   * @param y the y-coordinate of the event
   */
  public abstract boolean onPointerPressed(int x, int y);

  /**
   * Handles event type 22 at the given coordinates; also called with (-1, -1)
   * when an event misses an active control.
   *
   * @param x the x-coordinate of the event
   * @param y the y-coordinate of the event
   */
  public abstract boolean onPointerReleased(int x, int y);

  /**
   * Handles event type 23 at the given coordinates.
   *
   * @param x the x-coordinate of the event
   * @param y the y-coordinate of the event
   */
  public abstract boolean onPointerDragged(int x, int y);

  /**
   * Dispatches an event to the control and its children, and returns whether it was handled.
   * @param eventType the type of event
   * @param x the x-coordinate of the event
   * @param y the y-coordinate of the event
   * @return true if the event was handled, false otherwise
   */
  public final boolean dispatchEvent(int eventType, int x, int y) {
    boolean handled = false;
    // Later siblings are painted over earlier ones, so they get the event first. This control is
    // tried only if no later sibling handled it.
    if (nextSibling != null) {
      handled = nextSibling.dispatchEvent(eventType, x, y);
    }
    if (containsPoint(x, y) && !handled) {
      if (firstChild != null) {
        handled = firstChild.dispatchEvent(eventType, x, y);
      }
      // The handler's return value is returned directly. Event types other than 21, 22 and 23 fall
      // through and return false.
      if ((hasFlags(131072) || highlighted) && !handled) {
        if (hasFlags(32)) {
          if (!active && !hasFlags(1)) {
            setActive(true);
          }
        }
        switch (eventType) {
          case 21:
            timeSincePress = 0;
            return onPointerPressed(x, y);
          case 22:
            return onPointerReleased(x, y);
          case 23:
            return onPointerDragged(x, y);
        }
      }
    } else if (active || controlType == 9) {
      // A miss still informs an active control, or a type-9 control, with (-1, -1).
      onPointerReleased(-1, -1);
    }
    return handled;
  }

  /**
   * Checks if the given point is within the bounds of the control or if the control is highlighted.
   */
  public final boolean containsPoint(int x, int y) {
    if (this instanceof ScrollableGroup
        || this instanceof TextEditor && controlIndex == 2) {
      return true;
    }
    // The bounds are inclusive on both edges, so an image of width w accepts w + 1 columns.
    if (x >= screenX && x <= screenX + imageWidth && y >= screenY && y <= screenY + imageHeight) {
      return true;
    }
    // The arrow hit areas are one arrow image wide beside the control and reach just under half an
    // arrow height above and below its vertical centre. images[17] must be loaded, which
    // setHighlighted requests.
    if (highlighted) {
      if ((layoutFlags & 0x20) != 0) {
        if (hasFlags(1)) {
          if (x > screenX + drawWidth && x < screenX + drawWidth + images[17].getWidth()) {
            if (Math.abs(screenY + (drawHeight >> 1) - y) < images[17].getHeight() >> 1) {
              return true;
            }
          }
        } else if (hasFlags(2)) {
          if (x < screenX && x > screenX - images[17].getWidth()) {
            if (Math.abs(screenY + (drawHeight >> 1) - y) < images[17].getHeight() >> 1) {
              return true;
            }
          }
        }
      } else if (hasFlags(2)) {
        if (x > screenX + drawWidth && x < screenX + drawWidth + images[17].getWidth()) {
          if (Math.abs(screenY + (drawHeight >> 1) - y) < images[17].getHeight() >> 1) {
            return true;
          }
        }
        if ((layoutFlags & 0x40) != 0) {
          if (x < screenX && x > screenX - images[17].getWidth()) {
            if (Math.abs(screenY + (drawHeight >> 1) - y) < images[17].getHeight() >> 1) {
              return true;
            }
          }
        }
      } else if (hasFlags(1) || (layoutFlags & 0x40) != 0) {
        if (x < screenX && x > screenX - images[17].getWidth()) {
          if (Math.abs(screenY + (drawHeight >> 1) - y) < images[17].getHeight() >> 1) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Called on every time step while state flag 65536 is set.
   * @param intervalMs the elapsed time of the step
   */
  public abstract void onAdvance(int intervalMs);

  /**
   * Advances the control's state by a specified amount of time.
   *
   * @param timeElapsed the amount of time to advance
   */
  public final void advance(int timeElapsed) {
    if (isSlidingOut()) {
      // A control that is not sliding jumps straight to slideMax and finishes hiding without
      // animating.
      if (!isSliding()) {
        slidePos = slideMax;
      }
      // The end is checked before the step is added, so finishHide runs on the tick after slidePos
      // reaches slideMax and the fully-out frame is drawn once.
      if (slidePos >= slideMax) {
        finishHide();
      }
      slidePos += timeElapsed;
      if (slidePos >= slideMax) {
        slidePos = slideMax;
      }
    }
    if (isSlidingIn()) {
      // In the same way, finishShow runs on the tick after slidePos reaches 0. While frozen, the
      // slide-in does not progress.
      if (slidePos <= 0) {
        slidePos = 0;
        finishShow();
      }
      if (!frozen) {
        slidePos -= timeElapsed;
      }
      if (slidePos <= 0) {
        slidePos = 0;
      }
    }
    if (hasFlags(65536)) {
      timeSincePress += timeElapsed;
      onAdvance(timeElapsed);
    }
    if (firstChild != null) {
      firstChild.advance(timeElapsed);
    }
    if (nextSibling != null) {
      nextSibling.advance(timeElapsed);
    }
  }

  /**
   * Paints this control and its siblings.
   * @param graphics the graphics context
   * @param x the X coordinate of the control
   * @param y the Y coordinate of the control
   * @param availWidth the available width (not used; siblings receive the screen width)
   * @param availHeight the available height, used for vertical sliding
   * @param forceRedraw whether the content must be repainted
   */
  public final void paint(Graphics graphics, int x, int y, int availWidth, int availHeight, boolean forceRedraw) {
    try {
      int drawX = x + offsetX;
      int drawY = y + offsetY;
      drawWidth = imageWidth;
      drawHeight = imageHeight;
      int viewWidth = Game.screenWidth;
      screenX = drawX;
      screenY = drawY;
      if (autoRedraw) {
        redrawPending = true;
      }
      if (pendingRefresh || highlighted) {
        if ((layoutFlags & 1) != 0) {
          if ((layoutFlags & 4) != 0) {
            int anchorX = drawX;
            if ((alignFlags & 4) != 0) {
              anchorX += imageWidth >> 1;
            } else if ((alignFlags & 8) != 0) {
              anchorX -= imageWidth >> 1;
            }
            if ((layoutFlags & 0x20) != 0) {
              // The offset scales with slidePos/slideMax. For example, with width 240, anchorX
              // 100, image width 60, slidePos 400 and slideMax 800: (240 - 100 + 30) * 400 / 800 =
              // 85 px right. At slidePos = slideMax the control sits off screen, left when flag
              // 0x20 is set and right otherwise.
              drawX -= (anchorX + (imageWidth >> 1)) * slidePos / slideMax;
            } else {
              drawX += (viewWidth - anchorX + (imageWidth >> 1)) * slidePos / slideMax;
            }
            if (frozen) {
              // slideOffset is applied for a single frame and then consumed.
              drawX += slideOffset;
              slideOffset = 0;
            }
          } else if ((layoutFlags & 8) != 0) {
            int anchorY = offsetY;

            if ((alignFlags & 0x10) != 0) {
              anchorY += imageHeight >> 1;
            } else if ((alignFlags & 0x20) != 0) {
              anchorY -= imageHeight >> 1;
            }
            if ((layoutFlags & 0x20) != 0) {
              drawY -= (anchorY + (imageHeight + (hasBorder ? borderWidth : 0))) * slidePos / slideMax;
            } else {
              drawY += (availHeight - (anchorY - ((imageHeight >> 1) - (hasBorder ? borderWidth : 0)))) * slidePos / slideMax;
            }
          }
          screenY = drawY;
          screenX = drawX;
        } else if ((layoutFlags & 2) != 0) {
          // This is a vertical squash about the centre. For example, with height 40, slidePos 200
          // and slideMax 800: drawHeight = 40 - 10 = 30 and screenY = drawY + 20 - 15 = drawY + 5.
          drawHeight = imageHeight - imageHeight * slidePos / slideMax;
          screenY = drawY + (imageHeight >> 1) - (drawHeight >> 1);
          screenX = drawX;
        }
        if ((alignFlags & 1) != 0) {
          screenX -= imageWidth >> 1;
        } else if ((alignFlags & 8) != 0) {
          screenX -= imageWidth;
        }
        if ((alignFlags & 2) != 0) {
          screenY -= imageHeight >> 1;
        } else if ((alignFlags & 32) != 0) {
          screenY -= imageHeight;
        }
        if (pendingRefresh) {
          if (drawBackground) {
            paintFrame(graphics, screenX, screenY, drawWidth, drawHeight, hasBorder);
          }
          // Content and children are drawn only when the clip was pushed, and the pop is paired
          // with that push.
          if (BitmapFont.pushClip(graphics, screenX, screenY, drawWidth, drawHeight)) {
            paintContent(graphics, drawX, drawY, forceRedraw || redrawPending);
            if (firstChild != null) {
              firstChild.paint(graphics, screenX, screenY - labelOffset, imageWidth, imageHeight, forceRedraw || redrawPending);
            }
            BitmapFont.popClip(graphics);
          }
          if (highlighted) {
            if ((layoutFlags & 0x60) != 0) {
              graphics.drawImage(images[16], screenX, screenY + (drawHeight >> 1), 10);
              if ((Game.debugFlags & 0x40) != 0) {
                TableOutline.drawBorder(graphics, screenX - images[17].getWidth(), screenY + (drawHeight >> 1) - (images[17].getHeight() >> 1), images[17].getWidth(), images[17].getHeight(), 4210943);
              }
            }
            if ((layoutFlags & 0x50) != 0) {
              graphics.drawImage(images[17], screenX + drawWidth, screenY + (drawHeight >> 1), 6);
              if ((Game.debugFlags & 0x40) != 0) {
                TableOutline.drawBorder(graphics, screenX + drawWidth, screenY + (drawHeight >> 1) - (images[17].getHeight() >> 1), images[17].getWidth(), images[17].getHeight(), 4210943);
              }
            }
          }
        } else if (highlighted) {
          if ((layoutFlags & 0x20) != 0) {
            graphics.drawImage(images[17], screenX + drawWidth, screenY + (drawHeight >> 1), 6);
            if ((Game.debugFlags & 0x40) != 0) {
              TableOutline.drawBorder(graphics, screenX + drawWidth, screenY + (drawHeight >> 1) - (images[17].getHeight() >> 1), images[17].getWidth(), images[17].getHeight(), 4210943);
            }
          } else if ((layoutFlags & 0x10) != 0) {
            graphics.drawImage(images[16], screenX, screenY + (drawHeight >> 1), 10);
            if ((Game.debugFlags & 0x40) != 0) {
              TableOutline.drawBorder(graphics, screenX - images[17].getWidth(), screenY + (drawHeight >> 1) - (images[17].getHeight() >> 1), images[17].getWidth(), images[17].getHeight(), 4210943);
            }
          }
        }
      }
      // redrawPending reaches only this control's content and children. Following siblings get the
      // caller's forceRedraw.
      redrawPending = false;
      if (nextSibling != null) {
        nextSibling.paint(graphics, x, y, viewWidth, availHeight, forceRedraw);
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  /**
   * Paints the content of a Control object at a given location.
   * @param graphics the graphics context
   * @param x the x-coordinate of the content
   * @param y the y-coordinate of the content
   * @param forceRedraw whether the content must be repainted
   */
  public abstract void paintContent(Graphics graphics, int x, int y, boolean forceRedraw);

  /**
   * Paints a frame on the given graphics.
   * @param graphics the graphics context to paint on
   * @param x the x-coordinate of the top-left corner of the frame
   * @param y the y-coordinate of the top-left corner of the frame
   * @param width the width of the frame
   * @param height the height of the frame
   * @param hasBorder whether to draw the border corners and edges around the frame
   */
  public static final void paintFrame(Graphics graphics, int x, int y, int width, int height, boolean hasBorder) {
    // Images 9 to 12 are drawn below, so any outstanding requests are loaded first.
    if (hasPendingImageChange()) {
      syncImageCache(false);
    }
    int tileY = y;
    BitmapFont.setClipWithin(graphics, x, y, width, height);
    int tileHeight = images[9].getHeight();
    // The background is tiled downward from y until it covers the height. The last tile is cut by
    // the clip.
    while (tileY < y + height) {
      graphics.drawImage(images[9], x, tileY, 0);
      tileY += tileHeight;
    }
    if (hasBorder) {
      // The corners lie outside the frame, so the clip is widened to the screen to draw them.
      // Anchors 40/36/24/20 place them just outside each corner.
      graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
      graphics.drawImage(images[11], x, y, 40);
      graphics.drawImage(images[12], x + width, y, 36);
      graphics.drawImage(images[11], x, y + height, 24);
      graphics.drawImage(images[12], x + width, y + height, 20);
      // The edge strip is clipped to the frame width plus borderWidth above and below, so the edge
      // image does not overlap the corners.
      graphics.setClip(x, y - borderWidth, width, height + (borderWidth << 1));
      graphics.drawImage(images[10], x, y, 36);
      graphics.drawImage(images[10], x, y + height, 20);
      BitmapFont.restoreClip(graphics);
    }
  }
}
