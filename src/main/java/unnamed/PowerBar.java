/*
 * Vertical power slider that sets the shared PoolMatch.powerCharge, kept between 16 and 1500. The
 * charge comes from key steps, or from the pointer's height once a drag has been held past 500 ms,
 * and the bar paints a fill in proportion to it. Key 14 hides the bar and packs command 5 for
 * CommandButton.flushCommands, and a short tap posts event 53. Presses beyond the bar's left or
 * right edge, chosen by layoutFlags bits 0x10 and 0x20, either show a hint on the parent or hide
 * the bar, so the parent must be a PoolMatch.
 */
package unnamed;

import com.iplay.wsc20093d.WSC20093D;

import javax.microedition.lcdui.Graphics;

public final class PowerBar extends Control
{

    public PowerBar(int xPos, int yPos)
    {
        dragging = false;
        controlType = 8;
        offsetX = xPos - 0;
        offsetY = yPos;
        imageWidth = BAR_WIDTH + 0;
        imageHeight = BAR_HEIGHT;
        alignFlags = 10;
        keyMask = 0x700fd174;
        layoutFlags = 21;
        // Dragging only starts setting the charge once timeSincePress exceeds 500 ms.
        slideMax = 500;
        slidePos = slideMax;
        acceptsRepeat = true;
        controlIndex = 1;
        setStateFlag(0x240000, true);
    }

    public final boolean isSliding()
    {
        return true;
    }

    public final int measureSelf()
    {
    	return 0;
    }

    public final void onActivate()
    {
        if(BallSet.getCurrentControlType() == 0)
        	setSecondaryIndex(4);
    }

    public final int onKeyRouted(int keyCode, int amount, boolean repeat)
    {
        int result = 0;
        if(active)
        {
        	// Any key handled while active reports 0x1000000, with 0x4000000 added when the charge
        	// changed. Key 3 reports 0, and an inactive bar reports 0.
        	result = 0x1000000;
            if(keyCode == 17)
            {
            	// Keys 17 and 19 step the charge up or down by amount, clamped to 1500 and 16.
            	PoolMatch.powerCharge += amount;
                if(PoolMatch.powerCharge > 1500)
                	PoolMatch.powerCharge = 1500;
                result |= 0x4000000;
            } else
            if(keyCode == 19)
            {
            	PoolMatch.powerCharge -= amount;
                if(PoolMatch.powerCharge < 16)
                	PoolMatch.powerCharge = 16;
                result |= 0x4000000;
            } else
            if(keyCode == 14)
            {
                // Repeats of key 14 are swallowed, so holding the key packs command 5 only once.
                if(repeat)
                {
                    return 0x1000000;
                }
                hide();
                CommandButton.packCommand(5);
                setStateFlag(16, true);
                parent.keyMask = 0x3000;
                return 0x1000000;
            }
            if(keyCode == 12)
                hide();
            else
            if(keyCode == 3)
            	result = 0;
        }
        return result;
    }

    public final int transformResult(int input)
    {
        return input;
    }

    public final void onDeactivate()
    {
    }

    public final void onRelease()
    {
        setSecondaryIndex(-1);
    }

    public final void onHiding()
    {
        setSecondaryIndex(-1);
        pendingRefresh = false;
        setStateFlag(256, false);
    }

    public final boolean isReady()
    {
        return false;
    }

    public final void onDispose()
    {
    }

    public final void onShowing()
    {
        setActive(true);
        if(BallSet.getCurrentControlType() == 0)
        	setSecondaryIndex(4);
        requestImages(34, true);
    }

    public final void onFocus(boolean hasFocus)
    {
        if(hasFocus)
            setActive(hasFocus);
    }

    public final void onAdvance(int deltaMs)
    {
        // Dragging sets the charge from the pointer's height within the bar
        if(dragging && timeSincePress > 500)
        {
        	// The charge grows as the pointer rises. With screenY 50, drawHeight 100 and the
        	// pointer at y 100, (150 - 100) * 1500 / 100 = 750. Above the top the value clamps to
        	// 1500; below the bottom it clamps to 16.
        	PoolMatch.powerCharge = (((screenY + drawHeight) - lastPointerY) * 1500) / drawHeight;
            if(PoolMatch.powerCharge > 1500)
            	PoolMatch.powerCharge = 1500;
            if(PoolMatch.powerCharge < 16)
            	PoolMatch.powerCharge = 16;
        }
    }

    public final boolean onPointerDragged(int pointerX, int pointerY)
    {
        lastPointerY = pointerY;
        return true;
    }

    public final boolean onPointerPressed(int pointerX, int pointerY)
    {
    	lastPointerY = pointerY;
        // A press past the edge selected by layoutFlags, while flag 1 is set, brings up hint 2 on
        // the parent. The press is refused when the parent's first actionable control is not a
        // power bar (type 8).
        if((((pointerX > screenX + drawWidth) && ((layoutFlags & 0x20) != 0)) ||
                ((pointerX < screenX) && ((layoutFlags & 0x10) != 0))) && hasFlags(1))
        {
            Control control;
            if((control = parent.findFirstActionable()) != null && control.controlType != 8)
            		return false;
            if(PoolMatch.aimPanel.hasFlags(1))
            {
                if(!((PoolMatch) parent).showHint(2, Platform.getPending(), 8192, false))
                	show(true);
                else
                	setStateFlag(256, true);
            } else
            {
                PoolMatch.aimPanel.hide();
                ((PoolMatch) parent).showHint(2, Platform.getPending(), 8192, false);
                setStateFlag(256, true);
            }
            return true;
        }
        // A press past the opposite edge while flag 2 is set hides the bar.
        if(((pointerX > screenX + drawWidth && ((layoutFlags & 0x10) != 0)) || (pointerX < screenX && ((layoutFlags & 0x20) != 0))) && hasFlags(2))
        {
            hide();
            return true;
        }
        dragging = true;
        return true;
    }

    public final boolean onPointerReleased(int pointerX, int pointerY)
    {
        if(dragging)
            if(pointerX != -1)
            {
                // A release less than 500 ms after the press counts as a tap; longer presses only
                // drag.
                if(timeSincePress < 500)
                	WSC20093D.canvas.postEvent(53);
            }
        dragging = false;
        return true;
    }

    public final void paintContent(Graphics g, int x, int y, boolean hasFocus)
    {
        g.drawImage(Control.images[1], screenX, screenY, 0);
        // The fill height scales the charge to the bar: with BAR_HEIGHT 100 and charge 750 it is
        // 50 pixels, drawn from the bottom up. popClip runs only when pushClip succeeded.
        int fillHeight = (PoolMatch.powerCharge * BAR_HEIGHT) / 1500;
        if(BitmapFont.pushClip(g, screenX, (screenY + BAR_HEIGHT) - fillHeight, imageWidth, fillHeight))
        {
            g.drawImage(Control.images[5], screenX, screenY, 0);
            BitmapFont.popClip(g);
        }
    }

    /**
     * Static bar size in pixels; it must be set before a bar is built, since the constructor
     * copies it.
     */
    public static int BAR_WIDTH;
    public static int BAR_HEIGHT;
    private boolean dragging;

}
