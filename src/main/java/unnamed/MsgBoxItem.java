package unnamed;

import com.iplay.wsc20093d.WSC20093D;

import javax.microedition.lcdui.Graphics;

public final class MsgBoxItem extends Control
{
    private int mode;
    public int soundId;
    private TextEditor textBox;
    private MenuItemState listener;
    private int listenerId;

    public MsgBoxItem(final int x, final int y, final int width, final int height, final int anchor, final int entryIndex, final int mode, final int timeout, final int scale) {
        this.soundId = -1;
        this.listener = null;
        this.listenerId = -1;
        ((Control)this).offsetX = x;
        ((Control)this).offsetY = y;
        ((Control)this).imageWidth = width;
        ((Control)this).imageHeight = height;
        ((Control)this).controlIndex = entryIndex;
        ((Control)this).controlType = 6;
        this.mode = mode;
        this.scale = scale;
        ((Control)this).setFlag(262144, true);
        ((Control)this).setFlag(32768, true);
        if ((anchor & 0x1) != 0x0) {
            ((Control)this).offsetX -= ((Control)this).imageWidth >> 1;
        }
        if ((anchor & 0x2) != 0x0) {
            ((Control)this).offsetY -= ((Control)this).imageHeight >> 1;
            if (((Control)this).offsetY <= MathUtil.getStatusHeight()) {
                final Control control = this;
                control.offsetY += MathUtil.getStatusHeight();
            }
        }
        if (timeout != -1) {
            ((Control)this).focusIndex = timeout;
        }
        if (this.scale == 0) {
            ((Control)this).setFlag(32, false);
        }
        ((Control)this).keyMask = 1040383;
        ((Control)this).layoutFlags = 41;
        if (this.mode == 1) {
            ((Control)this).keyMask = 12288;
        }
        else if (this.mode == 2) {
            ((Control)this).keyMask |= 0xC0000000;
        }
        else if (this.mode == -1) {
            ((Control)this).keyMask = 0;
        }
        else if (this.mode == 4) {
            ((Control)this).keyMask |= 0x2000;
        }
        if (((Control)this).controlIndex == 25) {
            ((Control)this).keyMask |= 0x20002000;
        }
        if (((Control)this).controlIndex == 24 || (((Control)this).controlIndex == 25 && Game.entryIndex >= 9 && Game.entryIndex <= 21)) {
            // Text is shifted right to leave room for a square icon on the left
            this.textBox = new TextEditor(Control.faceHeight, 0, ((Control)this).imageWidth - Control.faceHeight, ((Control)this).imageHeight, 20, false, false);
            this.addChild(new TextEditor(0, 0, Control.faceHeight, Control.faceHeight, 20, false, false), false);
        }
        else {
            this.textBox = new TextEditor(((Control)this).imageWidth >> 1, 0, ((Control)this).imageWidth, ((Control)this).imageHeight, 17, false, false);
        }
        if (((Control)this).controlIndex == 5 || ((Control)this).controlIndex == 2) {
            this.textBox.startScroll();
        }
        this.addChild(this.textBox, false);
        ((Control)this).drawBackground = true;
        ((Control)this).flipped = true;
        ((Control)this).pendingFinish = true;
    }
    
    public final void setListener(final MenuItemState listener, final int listenerId) {
        this.listener = listener;
        this.listenerId = listenerId;
        // held from now on, not from onShowing: a dialog queued behind another (a hint) must hold its node too
        if (listenerId != -1 && listener != null) {
            listener.addPending(listenerId);
        }
    }
    
    public final void setText(final char[] text) {
        if (this.textBox == null) {
            this.textBox = new TextEditor(((Control)this).imageWidth >> 1, 0, ((Control)this).imageWidth, ((Control)this).imageHeight, 17, false, false);
        }
        if (this.textBox != null) {
            this.textBox.setText(text);
        }
    }
    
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
            if (this.mode != 3 && ((Control)this).controlIndex != 25) {
                return;
            }
        }
        this.setPrimaryIndex(-1);
    }
    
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
        else if (this.mode == 4 || ((Control)this).controlIndex == 25) {
            this.setPrimaryIndex(9);
        }
        if (((Control)this).controlIndex == 25) {
            this.setPrimaryIndex(9);
        }
    }
    
    @Override
    public final int measureSelf() {
        return 0;
    }
    
    @Override
    public final void onShowing() {
        ((Control)this).setStateFlag(8192, true);
        ((Control)this).scheduleLayout();
        if (((Control)this).drawBackground) {
            ((Control)this).markFlags(7680, false);
        }
        if (this.listenerId != -1 && this.listener != null) {
            this.listener.addPending(this.listenerId);
        }
        if (((Control)this).hasFlags(32)) {
            ((Control)this).setActive(true);
            if (((Control)this).controlIndex == 31) {
                PoolGame2.aimPanel.setHighlighted(false);
                PoolGame2.cueMenu.setHighlighted(false);
            }
        }
    }
    
    @Override
    public final void onHiding() {
    }
    
    @Override
    public final void onFocus(final boolean activate) {
        if (((Control)this).controlIndex == 13) {
            WSC20093D.playSound(this.soundId);
        }
        if (activate) {
            ((Control)this).setActive(true);
        }
    }
    
    @Override
    public final void onRelease() {
        if (this.listenerId != -1 && this.listener != null) {
            this.listener.removePending(this.listenerId);
        }
        if (PoolGame2.state == 0) {
            PoolGame2.aimPanel.setHighlighted(true);
            PoolGame2.cueMenu.setHighlighted(true);
        }
        Game.dismiss(this);
    }
    
    @Override
    public final boolean isReady() {
        if (((Control)this).controlIndex == 1) {
            this.setText(BitmapFont.getString(149));
            this.textBox.isReady();
        }
        final int computeHeight = this.textBox.computeHeight();
        final int diff = ((Control)this).imageHeight - computeHeight;
        if (computeHeight < ((Control)this).imageHeight) {
            ((Control)this).offsetY += diff >> 1;
            ((Control)this).imageHeight = computeHeight;
        }
        else if (((Control)this).imageHeight == 0) {
            ((Control)this).offsetY += diff >> 1;
            ((Control)this).imageHeight = computeHeight;
        }
        return true;
    }
    
    @Override
    public final void onDispose() {
    }
    
    @Override
    public final int onKeyRouted(final int keyCode, final int keyChar, final boolean repeated) {
        new StringBuffer().append("MSGBox.input() - code: ").append(keyCode).toString();
        int result = 16777216;
        switch (((Control)this).controlIndex) {
            case 0: {
                final Control child = ((Control)Game.currentScreen()).findControl(5, 12);
                if (child != null) {
                    child.setStateFlag(256, true);
                }
                result |= 0x40000000;
                if (keyCode == 12) {
                    BitmapFont.resetLoad();
                    GameOptions.lastSlot = WSC20093D.language;
                    Achievements.commit();
                    return result;
                }
                WSC20093D.language = GameOptions.lastSlot;
                return result;
            }
            case 1: {
                if (keyCode == 12) {
                    GameOptions.tiltWarned = true;
                }
                else {
                    GameOptions.tiltWarned = false;
                }
                return result | (((WSC20093D.musicMode != 0) ? 40 : 3) | 0x10000000 | 0x20000000 | 0x1000000);
            }
            case 30: {
                ((Control)this).setStateFlag(32768, true);
                this.hide();
                return 16777216;
            }
            case 5: {
                ((Control)this).setStateFlag(32768, true);
                this.hide();
                return 16777216;
            }
            case 21: {
                if (keyCode == 12) {
                    Object ctrl = null;
                    final Control child2 = ((Control)Game.currentScreen()).findControl(5, 17);
                    if (child2 != null) {
                        child2.setStateFlag(256, false);
                    }
                    this.hide();
                    CommandButton.packCommand(4);
                    ((Control)this).setStateFlag(16, true);
                    return result | 0x200000;
                }
                if (keyCode == 13) {
                    result |= 0x20000000;
                }
                return result;
            }
            case 32: {
                if (keyCode == 12) {
                    this.hide();
                    CommandButton.packCommand(6);
                    CommandButton.packCommand(2);
                    ((Control)this).setStateFlag(16, true);
                    return result;
                }
                return result | 0x20000000;
            }
            case 31: {
                if (keyCode == 12) {
                    this.hide();
                    CommandButton.packCommand(14);
                    CommandButton.packCommand(2);
                    ((Control)this).setStateFlag(16, true);
                    return result;
                }
                if (keyCode == 13) {
                    result |= 0x20000000;
                }
                return result;
            }
            case 29: {
                if (keyCode == 12) {
                    CommandButton.packCommand(22);
                    ((Control)this).setStateFlag(16, true);
                }
                return result | 0x40000000;
            }
            case 17: {
                if (keyCode == 12) {
                    ((Control)this).setStateFlag(16, true);
                    CommandButton.packCommand(11);
                }
                else {
                    final Control child3 = ((Control)Game.currentScreen()).findControl(5, 44);
                    if (child3 != null) {
                        child3.setStateFlag(256, true);
                    }
                }
                this.hide();
                return result;
            }
            case 16: {
                this.hide();
                if (keyCode == 12) {
                    Game.goToScreen(1);
                }
                return result;
            }
            case 20: {
                if (keyCode == 12) {
                    CommandButton.packCommand(20);
                    ((Control)this).setStateFlag(16, true);
                    break;
                }
                return result | 0x40000000;
            }
            case 19: {
                if (keyCode == 12) {
                    SoundManager2.muteAll();
                    Achievements.reset();
                }
                return result | 0x40000000;
            }
            case 18: {
                if (keyCode == 12) {
                    CommandButton.dispatchCommand(26);
                    BallSet.rackType = 0;
                    BallSet.gameMode = 3;
                    Platform.setCurrent(Platform.newChooseMode());
                    PlayerStats.resetState();
                    Tournament.shuffleSeeds();
                    return result | 0x3000001C;
                }
                final Control child4 = ((Control)Game.currentScreen()).findControl(5, 12);
                if (child4 != null) {
                    child4.setStateFlag(256, true);
                }
                return result | 0x40000000;
            }
            case 14: {
                if (keyCode == 14) {
                    switch (WSC20093D.gameState) {
                        case 1: {
                            ((Control)this).prevSibling.setStateFlag(256, true);
                            break;
                        }
                        case 4: {
                            this.disposeNextSibling();
                        }
                        case 10: {
                            this.hide();
                            final Control child5 = ((Control)Game.currentScreen()).findControl(5, 5);
                            if (child5 != null) {
                                child5.setStateFlag(256, true);
                            }
                            return result;
                        }
                        case 6: {
                            break;
                        }
                        case 8: {
                            this.hide();
                            final Control child6 = ((Control)Game.currentScreen()).findControl(5, 44);
                            if (child6 != null) {
                                child6.setStateFlag(256, true);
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
                WSC20093D.resetGame();
                break;
            }
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 22:
            case 23: {
                if (keyCode == 14) {
                    ((Control)this).setStateFlag(32768, true);
                    this.hide();
                }
                return 16777216;
            }
            case 15: {
                if (keyCode == 14) {
                    switch (WSC20093D.gameState) {
                        case 0: {
                            return result | 0x30000003;
                        }
                        case 5: {
                            this.hide();
                            return result;
                        }
                        case 7: {
                            this.hide();
                            final Control child7 = ((Control)Game.currentScreen()).findControl(5, 5);
                            if (child7 != null) {
                                child7.setStateFlag(256, true);
                            }
                            return result;
                        }
                        case 9: {
                            this.hide();
                            final Control child8 = ((Control)Game.currentScreen()).findControl(5, 5);
                            if (child8 != null) {
                                child8.setStateFlag(256, true);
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
                        for (int i = 0; i < Game.entryIndex; ++i) {
                            Game.subOffset += Game.entries[i][1];
                        }
                    }
                    ((PoolGame2)super.parent).showDialog(25, null, this.listener, this.listenerId, 0);
                }
                this.hide();
                return result;
            }
        }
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
        if (((Control)this).focusIndex != -1) {
            final Control control = this;
            control.focusIndex -= elapsed;
            if (((Control)this).focusIndex < 0) {
                ((Control)this).focusIndex = 0;
            }
        }
        boolean canceled = true;
        if (this.textBox != null) {
            canceled = this.textBox.isScrollDone();
        }
        if (((Control)this).focusIndex == 0 && canceled) {
            this.hide();
        }
    }
    
    @Override
    public final boolean isSliding() {
        return true;
    }
    
    @Override
    public final boolean onKeyFire(final int keyCode, final int keyChar) {
        return true;
    }
    
    @Override
    public final boolean onKeyLeft(final int keyCode, final int keyChar) {
        return true;
    }
    
    @Override
    public final boolean onKeyRight(final int keyCode, final int keyChar) {
        if ((((Control)this).keyMask & 0x40000000) != 0x0 && keyCode != -1) {
            WSC20093D.canvas.postEvent(53);
        }
        return true;
    }
}
