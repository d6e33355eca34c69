/*
 * Implements a pop-up message box. The constructor positions and sizes the box, picks a key mask
 * from its mode and builds a child TextEditor, plus a square side child for some kinds. isReady
 * then shrinks the box to fit its text. While shown, the box can hold a pending entry on a
 * MenuItemState, which onRelease gives back before Game.dismiss. Routed keys go through a switch
 * on controlIndex that, per dialog kind, changes game state, queues commands, decides whether to
 * hide and returns result bits. An optional timeout runs down in onAdvance and hides the box once
 * any text scrolling has finished.
 */
package unnamed;

import com.iplay.wsc20093d.WSC20093D;

import javax.microedition.lcdui.Graphics;

public final class MsgBoxItem extends Control
{
    /**
     * Chooses the key mask and the indices onActivate sets: 1, 2, 3 and 4 each have their own
     * case, and -1 accepts no keys.
     */
    private int mode;
    /**
     * Played by onFocus only for controlIndex 13; it stays -1 until a caller assigns it.
     */
    public int soundId;
    private TextEditor textBox;
    /**
     * Optional holder of a pending entry named by listenerId; no add or remove happens unless
     * listener is non-null and listenerId is not -1.
     */
    private MenuItemState listener;
    private int listenerId;

    /**
     * entryIndex becomes controlIndex, the dialog kind that onKeyRouted switches on; a timeout
     * other than -1 becomes the countdown that onAdvance runs down.
     */
    public MsgBoxItem(final int x, final int y, final int width, final int height, final int anchor, final int entryIndex, final int mode, final int timeout, final int priority) {
        this.soundId = -1;
        this.listener = null;
        this.listenerId = -1;
        this.offsetX = x;
        this.offsetY = y;
        this.imageWidth = width;
        this.imageHeight = height;
        this.controlIndex = entryIndex;
        this.controlType = 6;
        this.mode = mode;
        this.priority = priority;
        this.setFlag(262144, true);
        this.setFlag(32768, true);
        // Anchor bit 1 centres the box on x: a width of 120 at x 100 gives offsetX 40.
        if ((anchor & 0x1) != 0x0) {
            this.offsetX -= this.imageWidth >> 1;
        }
        // Bit 2 centres the box on y; if the top then sits at or above the status bar height, it
        // is pushed down by that height, e.g. height 100 at y 60 with status 20 gives 10, then 30.
        if ((anchor & 0x2) != 0x0) {
            this.offsetY -= this.imageHeight >> 1;
            if (this.offsetY <= MathUtil.getStatusHeight()) {
                this.offsetY += MathUtil.getStatusHeight();
            }
        }
        if (timeout != -1) {
            this.focusIndex = timeout;
        }
        // Priority 0 clears flag 32, so onShowing will not make the box active by itself.
        if (this.priority == 0) {
            this.setFlag(32, false);
        }
        // Mode 1 replaces this default mask and mode -1 clears it. Mode 2 adds 0xC0000000, which
        // holds the 0x40000000 bit that onPointerReleased tests. Mode 4 adds 0x2000, the one bit
        // below 0x100000 that the default leaves clear.
        this.keyMask = 1040383;
        this.layoutFlags = 41;
        if (this.mode == 1) {
            this.keyMask = 12288;
        }
        else if (this.mode == 2) {
            this.keyMask |= 0xC0000000;
        }
        else if (this.mode == -1) {
            this.keyMask = 0;
        }
        else if (this.mode == 4) {
            this.keyMask |= 0x2000;
        }
        if (this.controlIndex == 25) {
            this.keyMask |= 0x20002000;
        }
        // Kind 24, and kind 25 while Game.entryIndex is from 9 to 21, get a face-sized square
        // child at the left edge, with the text box placed to its right.
        if (this.controlIndex == 24 || (this.controlIndex == 25 && Game.entryIndex >= 9 && Game.entryIndex <= 21)) {
            // Text is shifted right to leave room for a square icon on the left
            this.textBox = new TextEditor(Control.faceHeight, 0, this.imageWidth - Control.faceHeight, this.imageHeight, 20, false, false);
            this.addChild(new TextEditor(0, 0, Control.faceHeight, Control.faceHeight, 20, false, false), false);
        }
        else {
            this.textBox = new TextEditor(this.imageWidth >> 1, 0, this.imageWidth, this.imageHeight, 17, false, false);
        }
        // Kinds 5 and 2 scroll their text, and onAdvance waits for isScrollDone before a timeout
        // can hide them.
        if (this.controlIndex == 5 || this.controlIndex == 2) {
            this.textBox.startScroll();
        }
        this.addChild(this.textBox, false);
        this.drawBackground = true;
        this.hasBorder = true;
        this.pendingFinish = true;
    }
    
    /**
     * Each call adds the pending entry straight away; onShowing adds it again on every showing,
     * and onRelease removes it once.
     */
    public final void setListener(final MenuItemState listener, final int listenerId) {
        this.listener = listener;
        this.listenerId = listenerId;
        // held from now on, not from onShowing: a dialog queued behind another (a hint) must hold its node too
        if (listenerId != -1 && listener != null) {
            listener.addPending(listenerId);
        }
    }
    
    /**
     * Builds a text box centred on half the width if none exists yet, then passes the characters
     * to it.
     */
    public final void setText(final char[] text) {
        if (this.textBox == null) {
            this.textBox = new TextEditor(this.imageWidth >> 1, 0, this.imageWidth, this.imageHeight, 17, false, false);
        }
        if (this.textBox != null) {
            this.textBox.setText(text);
        }
    }
    
    /**
     * Undoes onActivate. Mode 1 clears both indices. Modes 2 and 3 clear the secondary index, and
     * also the primary for mode 3 or kind 25. Other modes change nothing.
     */
    @Override
    public final void onDeactivate() {
        if (this.mode == 1) {
            this.setSecondaryIndex(-1);
        }
        else {
            if (this.mode != 2 && this.mode != 3) {
                return;
            }
            this.setSecondaryIndex(-1);
            if (this.mode != 3 && this.controlIndex != 25) {
                return;
            }
        }
        this.setPrimaryIndex(-1);
    }
    
    /**
     * Mode 1 sets secondary 0 and primary 1. Modes 2 and 3 set secondary 2, and mode 3 also sets
     * primary 4. Mode 4 sets primary 9. Kind 25 ends with primary 9 whatever its mode, overriding
     * the primary that mode 1 or 3 set.
     */
    @Override
    public final void onActivate() {
        if (this.mode == 1) {
            this.setSecondaryIndex(0);
            this.setPrimaryIndex(1);
        }
        else if (this.mode == 2 || this.mode == 3) {
            this.setSecondaryIndex(2);
            if (this.mode == 3) {
                this.setPrimaryIndex(4);
            }
        }
        else if (this.mode == 4 || this.controlIndex == 25) {
            this.setPrimaryIndex(9);
        }
        if (this.controlIndex == 25) {
            this.setPrimaryIndex(9);
        }
    }
    
    /**
     * Reports no size of its own; the box's extent comes from the constructor and from isReady.
     */
    @Override
    public final int measureSelf() {
        return 0;
    }
    
    /**
     * Flag 32, cleared for priority 0, decides whether the box activates itself when shown.
     */
    @Override
    public final void onShowing() {
        this.setStateFlag(8192, true);
        this.scheduleLayout();
        if (this.drawBackground) {
            this.requestImages(7680, false);
        }
        if (this.listenerId != -1 && this.listener != null) {
            this.listener.addPending(this.listenerId);
        }
        if (this.hasFlags(32)) {
            this.setActive(true);
            // Kind 31 removes the highlight from the aim panel and the power bar; onRelease
            // restores it when PoolMatch.state is 0.
            if (this.controlIndex == 31) {
                PoolMatch.aimPanel.setHighlighted(false);
                PoolMatch.powerBar.setHighlighted(false);
            }
        }
    }
    
    @Override
    public final void onHiding() {
    }
    
    @Override
    public final void onFocus(final boolean activate) {
        // Only kind 13 plays soundId on focus, and it does so whether or not activate is set.
        if (this.controlIndex == 13) {
            WSC20093D.playSound(this.soundId);
        }
        if (activate) {
            this.setActive(true);
        }
    }
    
    /**
     * Gives back the listener's pending entry before Game.dismiss removes the box.
     */
    @Override
    public final void onRelease() {
        if (this.listenerId != -1 && this.listener != null) {
            this.listener.removePending(this.listenerId);
        }
        if (PoolMatch.state == 0) {
            PoolMatch.aimPanel.setHighlighted(true);
            PoolMatch.powerBar.setHighlighted(true);
        }
        Game.dismiss(this);
    }
    
    @Override
    public final boolean isReady() {
        // Kind 1 always refills its text from string 149 before it is measured.
        if (this.controlIndex == 1) {
            this.setText(BitmapFont.getString(149));
            this.textBox.isReady();
        }
        // Fits the box to its text and keeps it centred: height 100 with text height 60 moves the
        // top down 20 and sets the height to 60. Taller text keeps the height unless it was 0;
        // then diff is negative, so text height 60 moves the top up 30.
        final int textHeight = this.textBox.computeHeight();
        final int diff = this.imageHeight - textHeight;
        if (textHeight < this.imageHeight) {
            this.offsetY += diff >> 1;
            this.imageHeight = textHeight;
        }
        else if (this.imageHeight == 0) {
            this.offsetY += diff >> 1;
            this.imageHeight = textHeight;
        }
        return true;
    }
    
    @Override
    public final void onDispose() {
    }
    
    /**
     * Returns a bit set in which 0x1000000 (16777216) is always present, and each kind ORs in more
     * bits. The outcome depends on keyCode values 12, 13, 14, 17 and 19. Kinds that break out of
     * the switch, and kinds with no case, are hidden at the end.
     */
    @Override
    public final int onKeyRouted(final int keyCode, final int keyChar, final boolean repeated) {
        int result = 16777216;
        switch (this.controlIndex) {
            case 0: {
                // Marks control (5, 12) on the current screen with state flag 256, whatever key
                // was pressed.
                final Control child = Game.currentScreen().findControl(5, 12);
                if (child != null) {
                    child.setStateFlag(256, true);
                }
                result |= 0x40000000;
                // Key 12 keeps the newly chosen language, resetting font loading and committing;
                // any other key restores the saved language.
                if (keyCode == 12) {
                    BitmapFont.resetLoad();
                    GameOptions.savedLanguage = WSC20093D.language;
                    Achievements.commit();
                    return result;
                }
                WSC20093D.language = GameOptions.savedLanguage;
                return result;
            }
            case 1: {
                // Sound is on only after key 12. The low bits returned are 40 when musicMode is
                // non-zero and 3 otherwise.
                if (keyCode == 12) {
                    GameOptions.soundEnabled = true;
                }
                else {
                    GameOptions.soundEnabled = false;
                }
                return result | (((WSC20093D.musicMode != 0) ? 40 : 3) | 0x10000000 | 0x20000000 | 0x1000000);
            }
            // Kinds 30 and 5 close on any key and return only the base bit.
            case 30: {
                this.setStateFlag(32768, true);
                this.hide();
                return 16777216;
            }
            case 5: {
                this.setStateFlag(32768, true);
                this.hide();
                return 16777216;
            }
            case 21: {
                // Key 12 clears flag 256 on control (5, 17), hides the box, queues command 4 and
                // sets state flag 16. Key 13 adds 0x20000000 and returns without hiding.
                if (keyCode == 12) {
                    final Control child = Game.currentScreen().findControl(5, 17);
                    if (child != null) {
                        child.setStateFlag(256, false);
                    }
                    this.hide();
                    CommandButton.packCommand(4);
                    this.setStateFlag(16, true);
                    return result | 0x200000;
                }
                if (keyCode == 13) {
                    result |= 0x20000000;
                }
                return result;
            }
            case 32: {
                // Key 12 queues commands 6 then 2; every other key returns 0x20000000 without
                // hiding.
                if (keyCode == 12) {
                    this.hide();
                    CommandButton.packCommand(6);
                    CommandButton.packCommand(2);
                    this.setStateFlag(16, true);
                    return result;
                }
                return result | 0x20000000;
            }
            case 31: {
                // Works like kind 32 but with command 14, and only key 13 adds 0x20000000.
                if (keyCode == 12) {
                    this.hide();
                    CommandButton.packCommand(14);
                    CommandButton.packCommand(2);
                    this.setStateFlag(16, true);
                    return result;
                }
                if (keyCode == 13) {
                    result |= 0x20000000;
                }
                return result;
            }
            case 29: {
                // Kind 29 never hides itself here and returns 0x40000000 for every key.
                if (keyCode == 12) {
                    CommandButton.packCommand(22);
                    this.setStateFlag(16, true);
                }
                return result | 0x40000000;
            }
            case 17: {
                // Any key hides kind 17; key 12 queues command 11, and other keys mark control (5,
                // 44).
                if (keyCode == 12) {
                    this.setStateFlag(16, true);
                    CommandButton.packCommand(11);
                }
                else {
                    final Control child = Game.currentScreen().findControl(5, 44);
                    if (child != null) {
                        child.setStateFlag(256, true);
                    }
                }
                this.hide();
                return result;
            }
            case 16: {
                // Hides the box before sending request 1 on key 12.
                this.hide();
                if (keyCode == 12) {
                    Game.sendRequest(1);
                }
                return result;
            }
            case 20: {
                // Key 12 breaks to the shared hide at the end; other keys return 0x40000000 with
                // the box still shown.
                if (keyCode == 12) {
                    CommandButton.packCommand(20);
                    this.setStateFlag(16, true);
                    break;
                }
                return result | 0x40000000;
            }
            case 19: {
                // Key 12 mutes all sound and resets achievements; no key hides this kind here.
                if (keyCode == 12) {
                    SoundManager.muteAll();
                    Achievements.reset();
                }
                return result | 0x40000000;
            }
            case 18: {
                // Key 12 starts a fresh tournament: command 26, rack 0, game mode 3, the mode
                // chooser as current screen, cleared stats and a new draw from
                // Tournament.shuffleSeeds. It returns 0x3000001C without hiding.
                if (keyCode == 12) {
                    CommandButton.dispatchCommand(26);
                    BallSet.rackType = 0;
                    BallSet.gameMode = 3;
                    Platform.setCurrent(Platform.newChooseMode());
                    PlayerStats.resetState();
                    Tournament.shuffleSeeds();
                    return result | 0x3000001C;
                }
                final Control child = Game.currentScreen().findControl(5, 12);
                if (child != null) {
                    child.setStateFlag(256, true);
                }
                return result | 0x40000000;
            }
            case 14: {
                // Only key 14 acts, chosen by WSC20093D.requestStatus. Status 1 marks the previous
                // sibling and status 6 does nothing, and both then hide below. Status 4 disposes
                // the next sibling and falls into status 10's hide and marking of control (5, 5).
                // Status 8 marks (5, 44). Status 11 disposes the next sibling and adds 0x30000003.
                // Any other status keeps the box.
                if (keyCode == 14) {
                    switch (WSC20093D.requestStatus) {
                        case 1: {
                            this.prevSibling.setStateFlag(256, true);
                            break;
                        }
                        case 4: {
                            this.disposeNextSibling();
                        }
                        case 10: {
                            this.hide();
                            final Control child = Game.currentScreen().findControl(5, 5);
                            if (child != null) {
                                child.setStateFlag(256, true);
                            }
                            return result;
                        }
                        case 6: {
                            break;
                        }
                        case 8: {
                            this.hide();
                            final Control child = Game.currentScreen().findControl(5, 44);
                            if (child != null) {
                                child.setStateFlag(256, true);
                            }
                            return result;
                        }
                        case 11: {
                            this.disposeNextSibling();
                            result |= 0x30000003;
                            this.hide();
                            return result;
                        }
                        default: {
                            return result;
                        }
                    }
                    this.hide();
                }
                return result;
            }
            case 13: {
                // Resets the game, then breaks to the shared hide.
                WSC20093D.resetGame();
                break;
            }
            // These kinds close only on key 14, setting state flag 32768 first; every key returns
            // just the base bit.
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 22:
            case 23: {
                if (keyCode == 14) {
                    this.setStateFlag(32768, true);
                    this.hide();
                }
                return 16777216;
            }
            case 15: {
                // Key 14, by requestStatus: 0 returns 0x30000003 and keeps the box, 5 hides it, 7
                // and 9 hide it and mark control (5, 5), and any other status does nothing.
                if (keyCode == 14) {
                    switch (WSC20093D.requestStatus) {
                        case 0: {
                            return result | 0x30000003;
                        }
                        case 5: {
                            this.hide();
                            return result;
                        }
                        case 7: {
                            this.hide();
                            final Control child = Game.currentScreen().findControl(5, 5);
                            if (child != null) {
                                child.setStateFlag(256, true);
                            }
                            return result;
                        }
                        case 9: {
                            this.hide();
                            final Control child = Game.currentScreen().findControl(5, 5);
                            if (child != null) {
                                child.setStateFlag(256, true);
                            }
                            return result;
                        }
                        default: {
                            return result;
                        }
                    }
                }
                return result;
            }
            case 25: {
                // Kind 25 pages through Game.entries, using the count in entries[e][1] as the
                // sub-pages of entry e. Key 13 only closes the box. Key 19 moves to the next entry
                // and key 17 to the previous one. Any other key moves to the next sub-page, or
                // after the last sub-page to the next entry. Stepping past either end hides the
                // box, and running off the end by the other keys also resets entryIndex to 0.
                if (keyCode != 13) {
                    if (keyCode == 19) {
                        Game.subIndex = 0;
                        Game.subOffset = 0;
                        if (Game.entryIndex >= Game.entries.length - 1) {
                            this.hide();
                            return result;
                        }
                        ++Game.entryIndex;
                    }
                    else if (keyCode == 17) {
                        Game.subIndex = 0;
                        Game.subOffset = 0;
                        if (Game.entryIndex <= 0) {
                            this.hide();
                            return result;
                        }
                        --Game.entryIndex;
                    }
                    else if (Game.entries[Game.entryIndex][1] > 0 && Game.subIndex < Game.entries[Game.entryIndex][1] - 1) {
                        ++Game.subIndex;
                    }
                    else {
                        Game.subIndex = 0;
                        Game.subOffset = 0;
                        if (Game.entryIndex >= Game.entries.length - 1) {
                            this.hide();
                            Game.entryIndex = 0;
                            return result;
                        }
                        ++Game.entryIndex;
                    }
                    if (Game.entries[Game.entryIndex][1] > 0) {
                        // Sum the sub-pages of all preceding entries
                        Game.subOffset = 0;
                        // With counts 0, 3, 2 and entryIndex 2, subOffset becomes 0 + 3 = 3.
                        for (int i = 0; i < Game.entryIndex; ++i) {
                            Game.subOffset += Game.entries[i][1];
                        }
                    }
                    ((PoolMatch)super.parent).showDialog(25, null, this.listener, this.listenerId, 0);
                }
                // The new page opens as a fresh kind-25 dialog on the parent, which must be a
                // PoolMatch, with the same listener; this box then hides.
                this.hide();
                return result;
            }
        }
        // Reached by the breaks of kinds 20 and 13, and by any kind without a case.
        this.hide();
        return result;
    }
    
    @Override
    public final int transformResult(final int result) {
        return result;
    }
    
    @Override
    public final void paintContent(final Graphics graphics, final int offsetX, final int offsetY, final boolean selected) {
    }
    
    @Override
    public final void onAdvance(final int elapsed) {
        // focusIndex holds the remaining timeout, and -1 means none. Clamping at 0 lets a large
        // elapsed step land exactly on 0. A timeout of 0 still waits until the text has stopped
        // scrolling.
        if (this.focusIndex != -1) {
            this.focusIndex -= elapsed;
            if (this.focusIndex < 0) {
                this.focusIndex = 0;
            }
        }
        boolean scrollDone = true;
        if (this.textBox != null) {
            scrollDone = this.textBox.isScrollDone();
        }
        if (this.focusIndex == 0 && scrollDone) {
            this.hide();
        }
    }
    
    @Override
    public final boolean isSliding() {
        return true;
    }
    
    /**
     * Presses and drags are consumed with no further action.
     */
    @Override
    public final boolean onPointerDragged(final int x, final int y) {
        return true;
    }
    
    @Override
    public final boolean onPointerPressed(final int x, final int y) {
        return true;
    }
    
    @Override
    public final boolean onPointerReleased(final int x, final int y) {
        // Posts event 53 only when x is not -1 and the key mask has bit 0x40000000; among the
        // masks set in the constructor, only mode 2 sets that bit.
        if ((this.keyMask & 0x40000000) != 0x0 && x != -1) {
            WSC20093D.canvas.postEvent(53);
        }
        return true;
    }
}
