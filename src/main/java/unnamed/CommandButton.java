/*
 * Queues up to three command ids, one byte each, in one shared int, and later runs each through a
 * switch that changes match state, menus, sounds and screens. Callers pack ids with packCommand or
 * queueCommands, then call flushCommands, which dispatches the ids and clears the queue. Each
 * instance is also an on-screen button. Its label index picks either an image path or a
 * bitmap-font text. When a press on the button is released, it posts event -6 or -7 to the shared
 * canvas. init must run before any release is handled, because screen is a static that only init
 * sets.
 */
package unnamed;

import com.iplay.wsc20093d.WSC20093D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CommandButton extends Control
{
    /**
     * Stores the canvas and the midlet in statics shared by every button: releases post events
     * through screen, and case 22 of dispatchCommand calls game.
     */
    public static final void init(Game canvas, WSC20093D midlet)
    {
        screen = canvas;
        CommandButton.game = midlet;
    }

    /**
     * Splits a 24-bit value into three ids and packs the high byte first, so that id is also
     * dispatched first. For 0x020305, ids 2, 3 and 5 go to slots 0, 1 and 2, and flushCommands
     * runs them in the order 2, 3, 5. Zero bytes are skipped, so 0x000500 queues only 5.
     */
    public static final void queueCommands(int commands)
    {
        // Only the slot counter is reset here. Bits already in commandList stay and are ORed with
        // the new ids; only flushCommands zeroes commandList.
        commandListIndex = 0;
        int high = commands >> 16 & 0xff;
        int middle = commands >> 8 & 0xff;
        int low = commands & 0xff;
        if(high != 0)
            packCommand(high);
        if(middle != 0)
            packCommand(middle);
        if(low != 0)
            packCommand(low);
    }

    // Packs up to three command ids into one int, one byte each.
    public static final void packCommand(int id)
    {
        // A fourth or later id is dropped. The first id lands in the lowest byte. An id above 255
        // would spill into the next slot's bits, so ids must fit in one byte.
        if(commandListIndex >= 3)
        {
            return;
        } else
        {
            commandList |= id << commandListIndex * 8;
            commandListIndex++;
            return;
        }
    }

    /**
     * Runs the low byte first, which holds the first id packed, so dispatch follows packing order.
     * A zero byte marks an empty slot and is skipped.
     */
    public static final void flushCommands()
    {
        int high = commandList >> 16 & 0xff;
        int middle = commandList >> 8 & 0xff;
        int low = commandList & 0xff;
        if(low != 0)
            dispatchCommand(low);
        if(middle != 0)
            dispatchCommand(middle);
        if(high != 0)
            dispatchCommand(high);
        // Clearing both fields after dispatch leaves an empty queue for the next round of
        // packCommand calls.
        commandList = 0;
        commandListIndex = 0;
    }

    /**
     * Executes one command id. Ids 1 and 18, and any id without a case, do nothing.
     */
    public static final void dispatchCommand(int id)
    {
        // This lookup runs for every id. Only the cases that call poolGame methods (2, 26, 3, 4
        // and 5) need a type-10 control on the current screen.
        PoolMatch poolGame = (PoolMatch) Game.currentScreen().findControl(10, -1);
        switch(id)
        {
        case 21:
            Achievements.commit();
            return;

        case 2:
        	SoundManager.muteAll();
            poolGame.setPrimaryIndex(6);
            poolGame.setStateFlag(0x10000, true);
            Control gameMenu;
            // Unlike case 26, this case also clears flag 256 on the type-5, index-17 control under
            // the root. It unlinks that control when the control carries flag 1.
            if((gameMenu = Game.rootControl.findControl(5, 17)) != null)
            {
                gameMenu.setStateFlag(256, false);
                if(gameMenu.hasFlags(1))
                	gameMenu.unlink();
            }
            Platform.getShot().removePending(32768);
            if(PoolMatch.state == 0)
            {
                PoolMatch.aimPanel.setHighlighted(true);
                PoolMatch.powerBar.setHighlighted(true);
            }
            return;

        // Same as case 2, except that sounds are also stopped and the control from findControl(5,
        // 17) is left alone.
        case 26:
        	SoundManager.muteAll();
        	SoundManager.stopSounds();
            poolGame.setPrimaryIndex(6);
            poolGame.setStateFlag(0x10000, true);
            Platform.getShot().removePending(32768);
            if(PoolMatch.state == 0)
            {
                PoolMatch.aimPanel.setHighlighted(true);
                PoolMatch.powerBar.setHighlighted(true);
            }
            return;
        // Reverses cases 2 and 26: clears flag 0x10000, resets both indices to -1, restores
        // pending bit 32768 and unhighlights the aim panel and the power bar.
        case 3:
            poolGame.setStateFlag(0x10000, false);
            poolGame.setPrimaryIndex(-1);
            poolGame.setSecondaryIndex(-1);
            Platform.getShot().addPending(32768);
            PoolMatch.aimPanel.setHighlighted(false);
            PoolMatch.powerBar.setHighlighted(false);
            return;

        case 4:
            // Sets match state 11, clears the current platform object, resets the cue and match
            // flags, and removes the same menu control as case 2.
            PoolMatch.state = 11;
            poolGame.setStateFlag(0x10000, true);
            PoolGame.cueValid = false;
            PoolGame.resetAnim();
            Platform.setCurrent(null);
            Control openMenu;
            if((openMenu = Game.rootControl.findControl(5, 17)) != null)
            {
                openMenu.setStateFlag(256, false);
                if(openMenu.hasFlags(1))
                	openMenu.unlink();
            }
            PoolGame.cueSpin = 0.0F;
            PoolGame.animStopped = true;
            PoolMatch.menuReady = false;
            PoolMatch.shotDone = false;
            PoolMatch.inputEnabled = false;
            PoolMatch.aimPanel.setHighlighted(false);
            PoolMatch.powerBar.setHighlighted(false);
            PoolMatch.landingPreviewDone = false;
            return;

        case 15:
            // Repeats until Platform.getOther() returns something other than -1. Each round sets
            // flag 2 to zero and settles the frame result. The loop ends only once one of those
            // calls changes what getOther returns.
            do
            {
                if(Platform.getOther() != -1)
                    break;
                Platform.setFlag2Value(0);
                PoolMatch.settleFrameResult();
            } while(true);
            Platform.getTurn().markHidden();
            // Cases 15, 17, 13 and 25 require the control from findControl(5, 46) to exist on the
            // current screen. Only case 14 tests it for null first.
            Game.currentScreen().findControl(5, 46).disposeNextSibling();
            return;

        case 6:
            // Rack type 2 switches to game mode 3 and makes a new challenge for the current frame
            // flags the current object. Any other rack type reparents the turn object under a raw
            // flag for the current side.
            if(BallSet.rackType == 2)
            {
                BallSet.gameMode = 3;
                Platform.setCurrent(Platform.newChallenge(BallSet.frameFlags));
            } else
            {
                Platform.getTurn().setParent(Platform.newRawFlag(Platform.getSide()));
            }
            return;
            
        case 28:
        	// Sets all three stat levels to 99.
        	PlayerStats.statLevels[0] = 99;
        	PlayerStats.statLevels[2] = 99;
        	PlayerStats.statLevels[1] = 99;
        	return;

        case 17:
            int goal;
            // The column index is the progress level plus one, held at 2. Level 0 reads pocketData
            // column 1; levels 1 and 2 both read column 2.
            if((goal = HighScores.getProgressLevel(BallSet.frameFlags)) != 2)
                goal++;
            goal = BallSet.pocketData[BallSet.frameFlags][goal];
            // The current player gets that pocketData value as score, plus one pot, a current
            // break of 1 and an aiming time of 25000.
            BallSet.getCurrentPlayer().setScore(goal);
            BallSet.getCurrentPlayer().potCount = 1;
            BallSet.getCurrentPlayer().aimingTime = 25000L;
            BallSet.getCurrentPlayer().currentBreak = 1;
            Platform.getShot().markHidden();
            Platform.getShot().addFlags(0x200000);
            Game.currentScreen().findControl(5, 46).disposeNextSibling();
            return;

        case 13:
            Platform.setFlag2Value(0);
            Game.currentScreen().findControl(5, 46).disposeNextSibling();
            return;

        case 16:
            Platform.setFlag1Value(1);
            Platform.getTurn().markHidden();
            Game.currentScreen().findControl(5, 46).disposeNextSibling();
            return;

        case 14:
            // XOR with 1 picks the other side when getSide returns 0 or 1: side 0 gives 1, and
            // side 1 gives 0.
            Platform.setFlag2Value(Platform.getSide() ^ 1);
            Control c;
            if((c = Game.currentScreen().findControl(5, 46)) != null)
                c.disposeNextSibling();
            // The lookup is repeated after each unlink. The loop stops only when findControl
            // returns null for type 6.
            while((c = Game.currentScreen().findControl(6, -1)) != null)
            	c.unlink();

            return;

        case 25:
            // Re-racks with layout 8 and zeroes both players' scores.
            BallSet.setupLayout(PoolGame.balls, 8);
            BallSet.getPlayer(0).setScore(0);
            BallSet.getPlayer(1).setScore(0);
            Game.currentScreen().findControl(5, 46).disposeNextSibling();
            return;

        case 12:
            Game.sendRequest(8);
            return;

        case 7:
            Game.sendRequest(5);
            return;

        case 19:
            Game.sendRequest(1);
            return;

        case 20:
            // Sets the midlet's state to 4 and detaches the root control.
            WSC20093D.state = 4;
            Game.rootControl.unlink();
            return;

        case 10:
            Game.sendRequest(2);
            return;

        case 9:
            HighScores.resetTables();
            return;

        case 22:
            // Sounds are muted before the midlet's openLink call.
            SoundManager.muteAll();
            game.openLink();
            return;

        case 5:
            // The power bar packs id 5 when it handles key 14, so the next flush after that
            // keypress lands here.
            poolGame.startNextShot();
            return;

        case 11:
            Game.sendRequest(7);
            return;

        case 8:
            Game.sendRequest(4);
            return;

        case 23:
        	// Cases 23, 24 and 27 set the next screen id and put the match control into state 8.
        	// Cases 23 and 27 also start camera transition 4, and 23 also resets the target index.
        	PoolGame.targetIndex = 0;
            Game.nextScreenId = 13;
            ((PoolMatch) Game.currentScreen().findControl(10, -1)).setState(8);
            CameraDirector.transitionTo(4, 0);
            return;
        case 24:
            Game.nextScreenId = 14;
            ((PoolMatch) Game.currentScreen().findControl(10, -1)).setState(8);
            return;
        case 1:
        case 18:
        default:
            return;
        case 27:
            Game.nextScreenId = 11;
            ((PoolMatch) Game.currentScreen().findControl(10, -1)).setState(8);
            CameraDirector.transitionTo(4, 0);
            return;
        }
    }

    public CommandButton(int type, int x, int y, int imgTextWidth, int alignFlags)
    {
        controlType = 9;
        // Kind 0 makes a release post event -6, and kind 1 posts -7; any other kind posts nothing.
        kind = type;
        // An index of -1 means no label, so paintContent draws nothing until setLabel picks one.
        controlIndex = -1;
        offsetX = x;
        offsetY = y;
        imageWidth = imgTextWidth;
        this.alignFlags = alignFlags;
        widget = new TextEditor(0, 0, 0, 0, alignFlags, false, false);
        layoutFlags = 0;
        hidden = false;
        setStateFlag(0x200000, true);
        setStateFlag(32, false);
    }

    public final void onDeactivate()
    {
        // Clearing the pressed mode means a press followed by deactivation does not fire on
        // release.
        widget.mode = 0;
    }

    public final void onActivate()
    {
    }

    public final int measureSelf()
    {
        return 0;
    }

    public final void onShowing()
    {
        widget.show(true);
    }

    public final void onHiding()
    {
    }

    public final void onRelease()
    {
    }

    public final void onFocus(boolean gained)
    {
    }

    public final boolean isReady()
    {
        return true;
    }

    public final int getLabel()
    {
        // Returns the label index last set, or -1 when none is set.
        return controlIndex;
    }

    public final void setLabel(int label)
    {
        // Setting the current label again returns at once, so the image is not reloaded. Valid
        // labels are 0 to 11, matching the entries of IMAGE_PATHS and LABEL_TEXT_IDS; a negative
        // label hides the button.
        if(label == controlIndex)
            return;
        controlIndex = label;
        widget.setImage(null, 0, 0);
        if(label <= -1)
        {
            hide();
            return;
        }
        // A path of "none" selects a text label. Its width is the font width of the text id plus 5
        // pixels, and its height is one font line.
        if(IMAGE_PATHS[label].compareTo("none") != 0)
        {
            widget.releaseChildren();
            // A failed image load is swallowed. The size is then read from whatever the widget
            // holds after the setImage(null) call above.
            try
            {
                widget.setImage(Image.createImage(IMAGE_PATHS[label]), 0, 0);
            }
            catch(Throwable _ex) { }
            imageWidth = widget.imageWidth;
            imageHeight = widget.imageHeight;
        } else
        {
            int textWidth = BitmapFont.getStringWidth(LABEL_TEXT_IDS[label]);
            imageWidth = textWidth + 5;
            imageHeight = BitmapFont.lineHeight;
            widget.imageHeight = BitmapFont.lineHeight;
            widget.imageWidth = textWidth + 5;
            widget.setText(BitmapFont.getString(LABEL_TEXT_IDS[label]));
            widget.advanceLayout();
        }
        widget.isReady();
        widget.pendingRefresh = true;
        show(true);
    }

    public final boolean onPointerDragged(int x, int y)
    {
        return false;
    }

    public final boolean onPointerPressed(int x, int y)
    {
        widget.mode = 1;
        return true;
    }

    public final boolean onPointerReleased(int x, int y)
    {
        boolean handled = false;
        // Only a release that follows a press on this button (mode 1) counts. A release with x of
        // -1 clears the pressed mode without posting an event.
        if(widget.mode == 1)
        {
            if(x != -1)
            {
                if(kind == 0)
                    screen.postEvent(-6);
                else
                if(kind == 1)
                    screen.postEvent(-7);
                handled = true;
            }
            widget.mode = 0;
        }
        return handled;
    }

    public final boolean isSliding()
    {
        return false;
    }

    public final void onDispose()
    {
    }

    public final int transformResult(int result)
    {
        return result;
    }

    public final void paintContent(Graphics g, int x, int y, boolean forceRedraw)
    {
        // Paints only when a label is set and the parent has none of flags 8192, 1024 or 2048.
        // Debug flag 0x40 adds an outline regardless of that test.
        if(widget != null && controlIndex != -1 && !parent.hasFlags(8192) && !parent.hasFlags(1024) && !parent.hasFlags(2048))
            widget.paint(g, offsetX, offsetY, imageWidth, imageHeight, forceRedraw);
        if((Game.debugFlags & 0x40) != 0)
            TableOutline.drawBorder(g, screenX, screenY, drawWidth, drawHeight, 0xffcc00);
    }

    public final void onAdvance(int dt)
    {
    }

    public final int onKeyRouted(int keyCode, int step, boolean repeat)
    {
        return 0;
    }

    public static Game screen;
    public static WSC20093D game;
    /**
     * Text ids used when IMAGE_PATHS holds "none" at the same index.
     */
    public static final int LABEL_TEXT_IDS[] = {
        6, 7, 22, 11, 9, 17, 12, 10, 46, 15, 
        353, 13
    };
    private int kind;
    private static int commandListIndex = 0;
    /**
     * Indexed by label. "none" selects the text in LABEL_TEXT_IDS instead of an image.
     */
    public static final String IMAGE_PATHS[] = {
        "/select.png", "/cancel.png", "/select.png", "/select.png", "/back.png", "none", "/pause.png", "none", "/skip.png", "/cancel.png", 
        "none", "none"
    };
    private TextEditor widget;
    /**
     * Pending command ids, with slot 0 in the lowest byte; commandListIndex counts the filled
     * slots.
     */
    private static int commandList = 0;

}
