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
        ((Control)this).x = x;
        ((Control)this).y = y;
        ((Control)this).w = width;
        ((Control)this).h = height;
        ((Control)this).entryIndex = entryIndex;
        ((Control)this).type = 6;
        this.mode = mode;
        this.scale = scale;
        ((Control)this).setFlag(262144, true);
        ((Control)this).setFlag(32768, true);
        if ((anchor & 0x1) != 0x0) {
            ((Control)this).x -= ((Control)this).w >> 1;
        }
        if ((anchor & 0x2) != 0x0) {
            ((Control)this).y -= ((Control)this).h >> 1;
            if (((Control)this).y <= MathUtil.getStatusHeight()) {
                final Control control = this;
                control.y += MathUtil.getStatusHeight();
            }
        }
        if (timeout != -1) {
            ((Control)this).focusIndex = timeout;
        }
        if (this.scale == 0) {
            ((Control)this).setFlag(32, false);
        }
        ((Control)this).flags = 1040383;
        ((Control)this).caret = 41;
        if (this.mode == 1) {
            ((Control)this).flags = 12288;
        }
        else if (this.mode == 2) {
            ((Control)this).flags |= 0xC0000000;
        }
        else if (this.mode == -1) {
            ((Control)this).flags = 0;
        }
        else if (this.mode == 4) {
            ((Control)this).flags |= 0x2000;
        }
        if (((Control)this).entryIndex == 25) {
            ((Control)this).flags |= 0x20002000;
        }
        if (((Control)this).entryIndex == 24 || (((Control)this).entryIndex == 25 && Game.entryIndex >= 9 && Game.entryIndex <= 21)) {
            // Text is shifted right to leave room for a square icon on the left
            this.textBox = new TextEditor(Control.iconSize, 0, ((Control)this).w - Control.iconSize, ((Control)this).h, 20, false, false);
            this.addChild(new TextEditor(0, 0, Control.iconSize, Control.iconSize, 20, false, false), false);
        }
        else {
            this.textBox = new TextEditor(((Control)this).w >> 1, 0, ((Control)this).w, ((Control)this).h, 17, false, false);
        }
        if (((Control)this).entryIndex == 5 || ((Control)this).entryIndex == 2) {
            this.textBox.startScroll();
        }
        this.addChild(this.textBox, false);
        ((Control)this).flag2 = true;
        ((Control)this).modal = true;
        ((Control)this).overlay = true;
    }
    
    public final void setListener(final MenuItemState listener, final int listenerId) {
        this.listener = listener;
        this.listenerId = listenerId;
    }
    
    public final void setText(final char[] text) {
        if (this.textBox == null) {
            this.textBox = new TextEditor(((Control)this).w >> 1, 0, ((Control)this).w, ((Control)this).h, 17, false, false);
        }
        if (this.textBox != null) {
            this.textBox.setText(text);
        }
    }
    
    @Override
    public final void onDeactivate() {
        if (this.mode == 1) {
            this.setViewRef(-1);
        }
        else {
            if (this.mode != 2 && this.mode != 3) {
                return;
            }
            this.setViewRef(-1);
            if (this.mode != 3 && ((Control)this).entryIndex != 25) {
                return;
            }
        }
        this.setSecondViewRef(-1);
    }
    
    @Override
    public final void onActivate() {
        if (this.mode == 1) {
            this.setViewRef(0);
            this.setSecondViewRef(1);
        }
        else if (this.mode == 2 || this.mode == 3) {
            this.setViewRef(2);
            if (this.mode == 3) {
                this.setSecondViewRef(4);
            }
        }
        else if (this.mode == 4 || ((Control)this).entryIndex == 25) {
            this.setSecondViewRef(9);
        }
        if (((Control)this).entryIndex == 25) {
            this.setSecondViewRef(9);
        }
    }
    
    @Override
    public final int measureSelf() {
        return 0;
    }
    
    @Override
    public final void onShowing() {
        ((Control)this).setFlag(8192, true);
        ((Control)this).scheduleLayout();
        if (((Control)this).flag2) {
            ((Control)this).markFlags(7680, false);
        }
        if (this.listenerId != -1 && this.listener != null) {
            this.listener.addPending(this.listenerId);
        }
        if (((Control)this).hasFlags(32)) {
            ((Control)this).setActive(true);
            if (((Control)this).entryIndex == 31) {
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
        if (((Control)this).entryIndex == 13) {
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
        if (((Control)this).entryIndex == 1) {
            this.setText(BitmapFont.getString(149));
            this.textBox.isReady();
        }
        final int computeHeight = this.textBox.computeHeight();
        final int diff = ((Control)this).h - computeHeight;
        if (computeHeight < ((Control)this).h) {
            ((Control)this).y += diff >> 1;
            ((Control)this).h = computeHeight;
        }
        else if (((Control)this).h == 0) {
            ((Control)this).y += diff >> 1;
            ((Control)this).h = computeHeight;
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
        switch (((Control)this).entryIndex) {
            case 0: {
                final Control child = ((Control)Game.getCurrent()).findControl(5, 12);
                if (child != null) {
                    child.setFlag(256, true);
                }
                result |= 0x40000000;
                if (keyCode == 12) {
                    BitmapFont.resetLoad();
                    GameOptions.language = WSC20093D.savedSlot;
                    Achievements.save();
                    return result;
                }
                WSC20093D.savedSlot = GameOptions.language;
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
                ((Control)this).setFlag(32768, true);
                this.hide();
                return 16777216;
            }
            case 5: {
                ((Control)this).setFlag(32768, true);
                this.hide();
                return 16777216;
            }
            case 21: {
                if (keyCode == 12) {
                    Object ctrl = null;
                    final Control child2 = ((Control)Game.getCurrent()).findControl(5, 17);
                    if (child2 != null) {
                        child2.setFlag(256, false);
                    }
                    this.hide();
                    CommandButton.packCommand(4);
                    ((Control)this).setFlag(16, true);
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
                    ((Control)this).setFlag(16, true);
                    return result;
                }
                return result | 0x20000000;
            }
            case 31: {
                if (keyCode == 12) {
                    this.hide();
                    CommandButton.packCommand(14);
                    CommandButton.packCommand(2);
                    ((Control)this).setFlag(16, true);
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
                    ((Control)this).setFlag(16, true);
                }
                return result | 0x40000000;
            }
            case 17: {
                if (keyCode == 12) {
                    ((Control)this).setFlag(16, true);
                    CommandButton.packCommand(11);
                }
                else {
                    final Control child3 = ((Control)Game.getCurrent()).findControl(5, 44);
                    if (child3 != null) {
                        child3.setFlag(256, true);
                    }
                }
                this.hide();
                return result;
            }
            case 16: {
                this.hide();
                if (keyCode == 12) {
                    Game.setState(1);
                }
                return result;
            }
            case 20: {
                if (keyCode == 12) {
                    CommandButton.packCommand(20);
                    ((Control)this).setFlag(16, true);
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
                    Platform.setPending(Platform.getPending());
                    PlayerStats.resetState();
                    Tournament.shuffleSeeds();
                    return result | 0x3000001C;
                }
                final Control child4 = ((Control)Game.getCurrent()).findControl(5, 12);
                if (child4 != null) {
                    child4.setFlag(256, true);
                }
                return result | 0x40000000;
            }
            case 14: {
                if (keyCode == 14) {
                    switch (WSC20093D.gameState) {
                        case 1: {
                            ((Control)this).prevSibling.setFlag(256, true);
                            break;
                        }
                        case 4: {
                            this.disposeNextSibling();
                        }
                        case 10: {
                            this.hide();
                            final Control child5 = ((Control)Game.getCurrent()).findControl(5, 5);
                            if (child5 != null) {
                                child5.setFlag(256, true);
                            }
                            return result;
                        }
                        case 6: {
                            break;
                        }
                        case 8: {
                            this.hide();
                            final Control child6 = ((Control)Game.getCurrent()).findControl(5, 44);
                            if (child6 != null) {
                                child6.setFlag(256, true);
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
                    ((Control)this).setFlag(32768, true);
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
                            final Control child7 = ((Control)Game.getCurrent()).findControl(5, 5);
                            if (child7 != null) {
                                child7.setFlag(256, true);
                            }
                            return result;
                        }
                        case 9: {
                            this.hide();
                            final Control child8 = ((Control)Game.getCurrent()).findControl(5, 5);
                            if (child8 != null) {
                                child8.setFlag(256, true);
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
        if ((((Control)this).flags & 0x40000000) != 0x0 && keyCode != -1) {
            WSC20093D.canvas.onSoftKey(53);
        }
        return true;
    }
}
