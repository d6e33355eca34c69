/*
 * Builds and drives a menu control whose entries come from the static entryTable, in one of two
 * layouts chosen by the menu's flag word. onShowing makes one MenuEntry for each id that
 * MenuEntry.isEnabled accepts and links them through addItem. isReady then calls layoutItems,
 * which stacks the entries vertically for layout 268435456 or picks a starting entry for the
 * one-at-a-time layout 536870912. Keys and pointer events change selectedIndex through selectNext,
 * selectPrevious and setSelectedIndex, and in the stacked layout they scroll labelOffset within
 * contentHeight. Flag bit 1 makes the entries selectable; without it, keys only scroll.
 */
package unnamed;

import com.iplay.wsc20093d.WSC20093D;

import javax.microedition.lcdui.Graphics;

public final class ItemListMenu extends Control
{
    /**
     * Starts at 3 and becomes 0 when layoutItems shrinks the view to fit its content; paintContent
     * draws entries only while it is 3 or 0.
     */
    private int drawState;
    private TextEditor backBuffer;
    private MenuEntry itemHead;
    /**
     * Holds -1 when nothing is selected; it can also hold a value with no matching entry, in which
     * case getSelectedItem returns null.
     */
    public int selectedIndex;
    public int itemCount;
    private int flags;
    private int contentHeight;

    // Each row: menu id, menu flags, then the ids of its entries.
    public static final int[][] entryTable = new int[][] {
        {0, 268435463, 1, 2, 4, 5, 36, 6, 7, 8},
        {2, 268435463, 9, 10},
        {4, 268435463, 12, 13, 14, 15, 16, 48, 17},
        {5, 268435463, 18, 19, 22, 20, 21, 23, 24, 25},
        {6, 268435463, 28, 26, 27},
        {10, 268435463, 54},
        {14, 536870913, 53},
        {13, 268435463, 52},
        {7, 268435463, 69, 31, 32, 33},
        {1, 268435463, 3, 29, 35, 65},
        {8, 268435463, 39, 37, 38},
        {9, 268435463, 40},
        {11, 268435463, 55},
        {12, 268435463, 46, 47},
        {3, 7, 30, 29},
        {21, 7, 56, 62, 89, 22, 57, 13, 14, 15, 78, 58},
        {24, 7, 56, 59, 60},
        {25, 7, 56, 61},
        {26, 7, 76, 74, 58},
        {20, 536870912, 63},
        {22, 268435456, 49, 50, 51},
        {27, 6, 64},
        {19, 268435463, 66, 68, 67},
        {28, 268435463, 75, 70},
        {16, 268435463, 71},
        {17, 268435462, 72},
        {29, 268435463, 73},
        {30, 268435463, 80, 81, 90, 82, 83, 84, 86, 87, 79, 88}
    };

    public int layoutType;

    /**
     * Returns the entry id at a position in a menu; the id must be in entryTable, or
     * findEntryIndex returns -1 and the array access throws. Menus 11, 29, 9, 14, 20, 27, 16 and
     * 17 return their first entry (column 2) for every position, so those menus repeat one entry
     * id getEntryCount times. Example for menu 4 at position 2: column 4 holds 14.
     */
    private static int getEntryId(int id, int index)
    {
        if (id == 11)
        {
            return entryTable[findEntryIndex(id)][2];
        }
        
        if (id == 29)
        {
            return entryTable[findEntryIndex(id)][2];
        }
        
        if (id == 9)
        {
            
            return entryTable[findEntryIndex(id)][2];
        }
        
        if (id == 14)
        {
            
            return entryTable[findEntryIndex(id)][2];
        }
        
        if (id == 20 || id == 27)
        {
            return entryTable[findEntryIndex(id)][2];
        }
        
        if (id == 16 || id == 17)
        {
            return entryTable[findEntryIndex(id)][2];
        }
        
        return entryTable[findEntryIndex(id)][index + 2];
    }

    /**
     * Scans rows in order and returns the first whose column 0 matches; the ids in the table are
     * distinct, so there is at most one match.
     */
    private static int findEntryIndex(int id)
    {
        
        for (int i = 0; i < entryTable.length; ++i)
        {
            if (entryTable[i][0] == id)
                return i;
        }
        
        return -1;
    }

    /**
     * Menus that repeat one entry id get fixed or runtime counts here; every other menu counts its
     * row past the id and flag columns. Example: row {2, 268435463, 9, 10} has length 4, giving 2
     * entries.
     */
    private static int getEntryCount(int id)
    {
        if (id == 11)
        {
            return 21;
        }
        
        if (id == 14)
        {
            return 12;
        }
        
        if (id == 16)
        {
            return 12;
        }
        
        if (id == 20)
        {
            return 9;
        }
        
        if (id == 27)
        {
            return 32;
        }
        
        if (id == 9)
        {
            return 5;
        }
        
        if (id == 29)
        {
            
            // Menu 29 offers 5 entries when WSC20093D.serviceId is 327 and 10 otherwise.
            if (WSC20093D.serviceId == 327)
            {
                return 5;
            }
            else
            {
                return 10;
            }
        }
        
        if (id == 17)
        {
            
            // Menu 17 takes its count from HighScores.currentPlayer.entryCount when
            // WSC20093D.soundOn is set, otherwise 5.
            if (WSC20093D.soundOn)
            {
                return HighScores.currentPlayer.entryCount;
            }
            else
            {
                return 5;
            }
        }
        
        return entryTable[findEntryIndex(id)].length - 2;
    }

    private static int getEntryFlags(int id)
    {
        return entryTable[findEntryIndex(id)][1];
    }

    /**
     * The constructor takes alignFlags before width and height, so this factory reorders the
     * arguments; callers pass width and height before alignFlags.
     */
    public static final ItemListMenu create(int id, int left, int top, int width, int height, int alignFlags)
    {
        return new ItemListMenu(id, left, top, alignFlags, width, height);
    }

    /**
     * Decodes the table flags. 268435463 is 0x10000007, giving the stacked layout with bits 1, 2
     * and 4: selectable, background and border. 536870913 is 0x20000001, giving the one-at-a-time
     * layout, selectable, with no background. An id of -1 leaves flags at 0.
     */
    private ItemListMenu(int id, int left, int top, int alignFlags, int width, int height)
    {
        layoutType = 268435456;
        drawState = 3;
        controlType = 2;
        controlIndex = id;
        offsetX = left;
        offsetY = top;
        // The control uses 90 percent of the given width; for example, 240 gives 216.
        imageWidth = 90 * width / 100;
        imageHeight = height;
        contentHeight = 0;
        labelOffset = 0;
        selectedIndex = 0;
        layoutFlags = 74;
        keyMask = 537547044;

        if (id != -1)
        {
            flags = getEntryFlags(id);

            if ((flags & 0x20000000) != 0)
            {
                layoutType = 536870912;
                keyMask = 537198672;
            }
            else
            {
                layoutType = 268435456;
                // Only stacked menus built from a table id are marked hidden; isSliding reports
                // this field.
                hidden = true;
            }
        }
        
        if ((flags & 2) != 0)
        {
            drawBackground = true;
            // A border is only set when the background bit is also set.
            if ((flags & 4) != 0)
                hasBorder = true;
        }
        
        this.alignFlags = alignFlags;
        acceptsRepeat = true;
        itemCount = 0;
        pendingFinish = true;
        // No entries exist yet, so this finds nothing, sets the secondary index to -1 and leaves
        // selectedIndex at -1.
        setSelectedIndex(-1);
    }

    /**
     * Stacked layout: places each entry at the running total of the heights before it, so
     * contentHeight ends as the sum of all entry heights. One-at-a-time layout: picks the starting
     * entry instead of measuring.
     */
    private void layoutItems()
    {
        if (layoutType == 268435456)
        {
            contentHeight = 0;

            for (MenuEntry item = itemHead; item != null; item = (MenuEntry)item.nextSibling)
            {
                item.isReady();
                item.pendingRefresh = true;
                item.offsetY = contentHeight;
                contentHeight += item.getItemHeight();
                item.show(true);

                // Entry 72 whose itemIndex equals the player's highlightIndex is put in mode 1,
                // which onPointerReleased checks before posting event -5.
                if (item.controlIndex == 72 && HighScores.currentPlayer.highlightIndex == item.itemIndex)
                    item.setMode(1);
            }

            // Content shorter than the view shrinks the view. Example: three 20-pixel entries in a
            // 100-pixel view set both contentHeight and imageHeight to 60, so scrolling and arrows
            // stay off.
            if (contentHeight < imageHeight)
            {
                imageHeight = contentHeight;
                drawState = 0;
            }
        }
        else
        {
            int index = 0;

            // Menu 14 starts on the entry before the first of 12 levels whose progress is -2. If
            // level 0 is -2 the index is -1, so nothing is selected; if none is -2 the loop ends
            // at 12 and entry 11 is chosen.
            if (controlIndex == 14)
            {
                int i = 0;
                
                for (i = 0; i < 12; ++i)
                {
                    if (HighScores.getProgressLevel(i) == -2)
                    {
                        break;
                    }
                }
                
                index = i - 1;
            }
            
            setSelectedIndex(index);
        }
    }

    public final boolean isInteractive()
    {
        if ((flags & 1) != 0)
        {
            return true;
        }
        
        return false;
    }

    /**
     * Walks the chain for the entry whose itemIndex equals selectedIndex; returns null for -1 or
     * for an index with no entry.
     */
    public final MenuEntry getSelectedItem()
    {
        MenuEntry item = itemHead;

        while (item != null)
        {
            if (item.itemIndex == selectedIndex)
                break;
            
            item = (MenuEntry)item.nextSibling;
        }

        return item;
    }

    /**
     * Returns the first entry in chain order whose containsPoint accepts the point, or null.
     */
    private MenuEntry findItemAt(int x, int y)
    {
        MenuEntry item = itemHead;

        while (item != null)
        {
            if (item.containsPoint(x, y))
                break;
            
            item = (MenuEntry)item.nextSibling;
        }

        return item;
    }
    
    /**
     * The first entry becomes the head and, in the one-at-a-time layout, also firstChild; later
     * entries are handed to the head's addSibling. itemCount counts the additions, and onShowing
     * then sets it to the same count.
     */
    private void addItem(MenuEntry item)
    {
        if (itemHead != null)
        {
            itemHead.addSibling(item, false);
        }
        else
        {
            itemHead = item;
            
            if (layoutType == 536870912)
                firstChild = itemHead;
        }

        item.parent = this;
        ++itemCount;
    }

    /**
     * Needs at least one entry, since the final line dereferences the newly selected entry. Moving
     * past the last entry wraps to 0 and scrolls to the top. Otherwise the view scrolls down just
     * enough to show the new entry's bottom: offsetY 80, height 20, view 90 and labelOffset 0 give
     * labelOffset 10.
     */
    public final void selectNext()
    {
        MenuEntry item;
        
        if (getSelectedItem() != null)
            getSelectedItem().layoutFlags = 37;

        int index = selectedIndex + 1;

        if (index >= itemCount)
        {
            setSelectedIndex(0);

            if (layoutType == 268435456)
                labelOffset = 0;
        }
        else
        {
            setSelectedIndex(index);

            if (layoutType == 268435456)
            {
                item = getSelectedItem();

                if (item.offsetY + item.getItemHeight() > imageHeight + labelOffset)
                    labelOffset = item.offsetY + item.getItemHeight() - imageHeight;
            }
        }

        // selectNext marks the old entry 37 and the new one 21, and selectPrevious uses the same
        // two values the other way round.
        getSelectedItem().layoutFlags = 21;
    }

    /**
     * Moving before entry 0 wraps to the last entry and scrolls so its bottom is visible;
     * otherwise the view scrolls up only when the new entry's top lies above labelOffset.
     */
    public final void selectPrevious()
    {
        MenuEntry item;
        
        if (getSelectedItem() != null)
            getSelectedItem().layoutFlags = 21;

        int index = selectedIndex - 1;

        if (index < 0)
        {
            setSelectedIndex(itemCount - 1);
            
            if (layoutType == 268435456)
            {
                item = getSelectedItem();

                if (item.offsetY + item.getItemHeight() > imageHeight + labelOffset)
                    labelOffset = item.offsetY + item.getItemHeight() - imageHeight;
            }
        }
        else
        {
            setSelectedIndex(index);

            if (layoutType == 268435456)
            {
                item = getSelectedItem();

                if (item.offsetY < labelOffset)
                    labelOffset = item.offsetY;
            }
        }

        getSelectedItem().layoutFlags = 37;
    }

    /**
     * The old entry is looked up through selectedIndex before it is overwritten, so it is
     * deactivated (and hidden in the one-at-a-time layout) before the new one is shown and
     * activated. The secondary index is 3 for a selectable entry whose isAvailable is true, and -1
     * for an unavailable entry or an index with no entry.
     */
    private void setSelectedIndex(int index)
    {
        boolean found = false;
        MenuEntry item;
        
        if ((item = getSelectedItem()) != null)
        {
            if (isInteractive())
                item.setActive(false);
            
            if (layoutType == 536870912)
                item.hide();
        }

        item = itemHead;

        while (item != null)
        {
            if (item.itemIndex == index)
            {
                if (layoutType == 536870912)
                    item.show(true);
                
                if (isInteractive())
                {
                    item.setActive(true);
                    
                    if (item.isAvailable())
                    {
                        setSecondaryIndex(3);
                    }
                    else
                    {
                        setSecondaryIndex(-1);
                    }
                }
                
                found = true;
                break;
            }
            
            item = (MenuEntry)item.nextSibling;
        }
        
        if (!found)
            setSecondaryIndex(-1);

        selectedIndex = index;
    }

    public final void onDeactivate()
    {
        for (Control item = itemHead; item != null; item = (MenuEntry)item.nextSibling)
            item.setActive(false);
    }

    public final void onActivate()
    {
    }

    public final int measureSelf()
    {
        return 0;
    }

    /**
     * slideMax scales the view height by 50 per font line; for example, height 100 with lineHeight
     * 20 gives 250. Entries are built only on the first showing, while itemHead is null. Only
     * accepted entry ids take an item index, so item indexes stay consecutive even when table
     * positions are skipped.
     */
    public final void onShowing()
    {
        slideMax = imageHeight * 50 / BitmapFont.lineHeight;
        slidePos = slideMax;
        
        if (itemHead == null)
        {
            int index = 0;
            int count = getEntryCount(controlIndex);
            // One-at-a-time entries take the full view height and are anchored at its centre;
            // stacked entries start at height 0.
            int itemHeight = (layoutType == 536870912) ? imageHeight : 0;
            
            for (int i = 0; i < count; ++i)
            {
                int entryId = getEntryId(controlIndex, i);
                
                if (MenuEntry.isEnabled(entryId, controlIndex, i))
                {
                    MenuEntry item = new MenuEntry(entryId, 0, imageWidth, itemHeight, index++);
                    addItem(item);
                    
                    if (layoutType == 268435456)
                    {
                        item.hidden = false;
                    }
                    else
                    {
                        item.alignFlags = 3;
                        item.offsetX = imageWidth >> 1;
                        item.offsetY = imageHeight >> 1;
                    }
                }
            }
            
            itemCount = index;
        }
        
        setStateFlag(8192, true);
        scheduleLayout();
        requestImages(7680, false);
    }

    public final void onHiding()
    {
        if (layoutType == 536870912)
            setHighlighted(false);
    }

    /**
     * In the stacked layout, a missing or out-of-range selection becomes entry 0, unless
     * Game.autoAdvance is set and there is other than exactly one entry, in which case nothing is
     * selected. A valid selection is reapplied so the entry's active state and the secondary index
     * are refreshed.
     */
    public final void onFocus(boolean focused)
    {
        if (focused)
            setActive(focused);
        
        if (layoutType == 268435456)
        {
            if (selectedIndex == -1 || selectedIndex >= itemCount)
            {
                if (Game.autoAdvance && itemCount != 1)
                {
                    setSelectedIndex(-1);
                    return;
                }
                
                setSelectedIndex(0);
                return;
            }
            
            setSelectedIndex(selectedIndex);
        }
        else
        {
            setHighlighted(true);
        }
    }

    public final void onRelease()
    {
    }

    /**
     * Runs the full layout on every call and always reports ready.
     */
    public final boolean isReady()
    {
        layoutItems();
        return true;
    }

    /**
     * Disposes from the chain head, firstChild and backBuffer, and clears each reference so later
     * calls skip them.
     */
    public final void onDispose()
    {
        if (itemHead != null)
        {
            itemHead.dispose();
            itemHead = null;
        }
        
        if (firstChild != null)
        {
            firstChild.dispose();
            firstChild = null;
        }

        if (backBuffer != null)
        {
            backBuffer.dispose();
            backBuffer = null;
        }

    }

    /**
     * For a selectable menu each entry gets the key first, and the first non-zero result is
     * returned unchanged. With no selection, any key selects entry 0: selecting itemCount - 1
     * makes selectNext wrap to 0. Key 19 moves forward and key 17 moves back, and held repeats
     * only scroll. Scrolling is clamped to 0 through contentHeight - imageHeight. Bit 16777216 in
     * the result marks the key as used, and it is always set for selectable menus.
     */
    public final int onKeyRouted(int keyCode, int step, boolean repeat)
    {
        int mask = 0;
        
        if (isInteractive())
        {
            for (Control item = itemHead; item != null; item = (MenuEntry)item.nextSibling)
            {
                if ((mask = item.onKeyRouted(keyCode, step, repeat)) != 0)
                    return mask;
            }
            
            if (getSelectedItem() == null)
            {
                setSelectedIndex(itemCount - 1);
                selectNext();
                
                return mask | 16777216;
            }
        }
        
        switch (keyCode)
        {
            case 19:
                if (!isInteractive())
                {
                    labelOffset += step;
                    
                    if (labelOffset > contentHeight - imageHeight)
                        labelOffset = contentHeight - imageHeight;
                }
                else if (!repeat)
                {
                    selectNext();
                }

                mask |= 16777216;
                break;
                
            case 17:
                if (!isInteractive())
                {
                    labelOffset -= step;
                    
                    if (labelOffset < 0)
                        labelOffset = 0;
                }
                else if (!repeat)
                {
                    selectPrevious();
                }

                mask |= 16777216;
                break;
        }
        
        return mask | (isInteractive() ? 16777216 : 0);
    }

    public final int transformResult(int result)
    {
        return result;
    }

    public final void onAdvance(int dt)
    {
    }

    public final void paintContent(Graphics g, int x, int y, boolean forceRedraw)
    {
        if (layoutType == 268435456)
        {
            // x and y give the control's centre, so they are shifted to its top-left corner before
            // drawing.
            x -= imageWidth >> 1;

            if ((alignFlags & Graphics.VCENTER) != 0)
                y -= imageHeight >> 1;
            
            // Scroll arrows when the entries do not fit
            if (contentHeight > imageHeight)
            {
                if (labelOffset <= 0)
                {
                    if (isInteractive())
                    {
                    }
                }
                else
                {
                    MathUtil.drawArrow(g, x + (drawWidth >> 1), screenY - MathUtil.arrowSize(), 2, MathUtil.arrowSize(), 0x9b2a2a);
                }
                
                if (labelOffset >= contentHeight - imageHeight)
                {
                    if (isInteractive())
                    {
                    }
                }
                else
                {
                    MathUtil.drawArrow(g, x + (drawWidth >> 1), screenY + drawHeight + MathUtil.arrowSize(), 4, MathUtil.arrowSize(), 0x9b2a2a);
                }
            }

            if (drawState == 3 || drawState == 0)
            {
                // Painting starts from the head entry at y minus the scroll offset, and the height
                // passed is reduced by the space for two arrows.
                int itemY = y - labelOffset;
                Control item;
                
                if ((item = itemHead) != null)
                    item.paint(g, x, itemY, imageWidth, imageHeight - (MathUtil.arrowSize() * 2), forceRedraw | redrawPending);
            }
        }

        // Game.debugFlags bit 64 outlines the control's bounds.
        if ((Game.debugFlags & 64) != 0)
            TableOutline.drawBorder(g, screenX, screenY, imageWidth, imageHeight, 39219);
    }

    /**
     * Dragging scrolls by the pointer's movement since the last event, clamped to the content.
     * Example: from y 200 to 188 adds 12 to labelOffset, and the 12-pixel slideOffset exceeds 10,
     * so the selection is cleared. Crossing onto a different entry also clears the selection.
     */
    public final boolean onPointerDragged(int x, int y)
    {
        if (layoutType == 268435456)
        {
            if (contentHeight > imageHeight)
            {
                // Dragging too far cancels the current selection
                if (selectedIndex != -1)
                {
                    slideOffset += lastPointerY - y;

                    if (slideOffset > 10 || slideOffset < -10)
                        setSelectedIndex(-1);
                }

                labelOffset += lastPointerY - y;

                if (labelOffset < 0)
                {
                    labelOffset = 0;
                }
                else if (labelOffset + imageHeight > contentHeight)
                {
                    labelOffset = contentHeight - imageHeight;
                }

                lastPointerY = y;
            }

            MenuEntry item = findItemAt(x, y);

            if (item != null && getSelectedItem() != null && item.itemIndex != getSelectedItem().itemIndex)
                setSelectedIndex(-1);
        }

        lastPointerY = y;
        
        return true;
    }

    /**
     * Resets drag tracking. A stacked menu selects the touched entry; a one-at-a-time menu moves
     * forward on a tap right of the control and back on a tap left of it.
     */
    public final boolean onPointerPressed(int x, int y)
    {
        lastPointerY = y;
        slideOffsetY = 0;
        slideOffset = 0;
        
        if (layoutType == 268435456)
        {
            MenuEntry item = findItemAt(x, y);
            
            if (item != null)
                setSelectedIndex(item.itemIndex);
        }
        else
        {
            if (x > screenX + drawWidth)
            {
                selectNext();
                return true;
            }
            
            if (x < screenX)
            {
                selectPrevious();
                return true;
            }
        }

        return true;
    }

    /**
     * A release with x of -1 skips the hit test and only resets the drag offsets. Otherwise
     * releasing over an entry in mode 1 posts event -5 to the canvas.
     */
    public final boolean onPointerReleased(int x, int y)
    {
        if (x != -1)
        {
            lastPointerY = y;
            MenuEntry item = findItemAt(x, y);
            
            if (item != null && item.mode == 1)
                WSC20093D.canvas.postEvent(-5);
        }

        slideOffsetY = 0;
        slideOffset = 0;

        return true;
    }

    public final boolean isSliding()
    {
        return hidden;
    }
}
