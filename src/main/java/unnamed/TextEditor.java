/*
 * Either wraps text into lines for a scrollable viewer (controlIndex 1) or edits a single line
 * picked from a character set (controlIndex 2 or 3). In the viewer, setText stores raw text and
 * isReady calls advanceLayout until the wrapping is done, after which text is null and lines and
 * lineWidths hold the result. labelOffset is the vertical scroll in the viewer and the horizontal
 * shift in marquee mode, where totalHeight holds the overflow width instead of a height. The
 * editor keeps text exactly textLength long, with caretPos inside it and lineWidths[0] as its
 * running pixel width. The blink and marquee timers are static and shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text control. In mode 1 it shows word-wrapped, scrollable text, or a single
 * horizontally scrolling line after {@link #startScroll()}. In modes 2 and 3
 * it is a single-line editor that picks characters from a fixed set with a
 * blinking cursor; mode 3 rejects characters 10 and 11.
 */
public final class TextEditor extends Control {

    /**
     * Shared by all editors and reset to 10 by each setMode into an editor mode; insertChar stops
     * at this many characters.
     */
    public static int maxLength = 10;
    private static final int SCROLL_IDLE_PAUSE = 500;

    private static boolean cursorBlink = true;
    private static long blinkTime = 0;
    private static long scrollTimer = 0;

    /**
     * For the viewer, the raw text waiting to be wrapped, nulled once layout finishes; for the
     * editor, the live buffer, always textLength characters long.
     */
    public char[] text;
    private char[][] lines;
    private int[] lineWidths;
    /**
     * lineCount -1 means the lines have not been counted yet; isReady sets it to 0 when an image
     * replaces the text.
     */
    private int lineCount, totalHeight, caretPos = 0;
    private int textLength = 0;
    private char[] charset = null;
    private int charIndex;
    /**
     * -1 when no character is pending. Otherwise onAdvance counts milliseconds in it and, past
     * 1000, moves the caret on and returns it to -1.
     */
    private int pendingChar = -1;
    /**
     * Drawing style passed to every BitmapFont.drawText call; in paintContent, style 1 also
     * redraws the background image BitmapFont.boldLevel times.
     */
    public int mode = 0;

    private boolean prepared = false;
    private boolean marquee = false;
    private boolean marqueeMoving = true;    // set once the pause before the marquee starts moving has elapsed
    private boolean marqueeAtEnd = true; // set once the marquee has scrolled to the end of its line

    static {
        // Unused table of keypad keys and their letter counts.
        char[] keyChars = {'0', '1', 'a', 'd', 'g', 'j', 'm', 'p', 't', 'w'};
        int[] keyLetterCounts = {1, 1, 4, 4, 4, 4, 4, 5, 4, 5, 0};

        cursorBlink = true;
        blinkTime = 0;
        scrollTimer = 0;
    }

    /** Constructs a text editor / viewer with the given layout. */
    public TextEditor(int x, int y, int w, int h, int align, boolean bordered, boolean vertical) {
        // The control starts as a viewer (controlIndex 1) with no text, and lineCount -1 so
        // paintContent draws nothing until layout runs.
        offsetX = x;
        offsetY = y;
        imageWidth = w;
        imageHeight = h;
        lineCount = -1;
        controlType = 7;
        this.drawBackground = bordered;
        this.hasBorder = vertical;
        this.alignFlags = align;
        labelOffset = 0;
        totalHeight = 0;
        acceptsRepeat = true;
        controlIndex = 1;
        keyMask = 0;
        text = null;
    }

    /** Selects the operating mode; modes 2 and 3 set up single-line character entry. */
    public final void setMode(int mode) {
        // The operating mode goes into controlIndex, not into the mode field, which stays a
        // drawing style.
        controlIndex = mode;
        boolean keypadLike = controlIndex == 2 | controlIndex == 3;
        if (keypadLike) {
            keyMask = 1015807;
            if (controlIndex == 3) {
            }
            maxLength = 10;
            lineWidths = new int[1];
            lineWidths[0] = 0;
            // Existing text is kept: its width is measured and the caret is placed after its last
            // character.
            if (text != null) {
                lineWidths[0] = BitmapFont.measureText(text);
                caretPos = text.length;
                textLength = caretPos;
            }
            // 63 characters; charIndex starts at 0, so the first pick is 'A'.
            charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_".toCharArray();
        }
    }

    /** Word-wraps {@link #text} into {@link #lines} in a single synchronous pass. */
    private final void layoutText() {
        // Two passes: the first call only counts lines (null buffers), and the second fills arrays
        // sized to that count.
        lineCount = BitmapFont.wrapText(null, null, text, text.length, imageWidth + 0, true, false);
        lines = new char[lineCount][];
        lineWidths = new int[lineCount];
        BitmapFont.wrapText(lines, lineWidths, text, text.length, imageWidth + 0, false, false);
    }

    /** Assigns new text, choosing marquee vs. wrapped layout based on mode. */
    public final void setText(char[] text) {
        if (marquee) {
            lineCount = 1;
            lines = new char[lineCount][];
            lines[0] = text;
            lineWidths = new int[lineCount];
            lineWidths[0] = BitmapFont.measureText(lines[0]);
            this.text = null;
            // Example: a 300-pixel line in a 200-pixel box gives an overflow of 100. Empty or
            // narrow text fits, so marquee turns off before the first character is read.
            totalHeight = lineWidths[0] - imageWidth;
            if (lineWidths[0] <= imageWidth) {
                marquee = false;
                labelOffset = 0;
                return;
            }
            // A negative offset moves the line right by its first character's width, so it starts
            // slightly inset before scrolling left.
            labelOffset = -BitmapFont.charWidth(lines[0][0]);
            marqueeAtEnd = false;
            marqueeMoving = false;
            return;
        }
        // Resetting lineCount and prepared makes the next advanceLayout wrap the new text from
        // scratch.
        lineCount = -1;
        prepared = false;
        this.text = text;
    }

    /** Drives the incremental formatting state machine. Returns true once the text is fully wrapped. */
    public final boolean advanceLayout() {
        if (text == null) {
            // Null text means layout is already finished, or there was nothing to wrap.
            return true;
        }
        if (marquee) {
            return true;
        }
        if (!BitmapFont.isLongText(text.length)) {
            // Short text path: one-shot synchronous wrap.
            layoutText();
        } else {
            // Long text path: count the lines first, then wrap them over later calls.
            if (!prepared) {
                BitmapFont.resetLineCounters();
                prepared = true;
            }
            if (lineCount == -1) {
                // In incremental mode the count may come back -1, meaning counting is not
                // finished; the arrays are only allocated once a real count arrives.
                lineCount = BitmapFont.wrapText(null, null, text, text.length, imageWidth, true, true);
                if (lineCount != -1) {
                    BitmapFont.resetLineCounters();
                    lines = new char[lineCount][];
                    lineWidths = new int[lineCount];
                }
                return false;
            }
            // Fills lines over successive calls; -1 means more lines remain.
            int result = BitmapFont.wrapText(lines, lineWidths, text, text.length, imageWidth, false, true);
            if (result == -1) {
                return false;
            }
            System.gc();
        }
        text = null;
        // Example: five lines of 16 pixels give 80. In a 60-pixel box the text scrolls through
        // offsets 0 to 20; with height 0 the box grows to 80 instead.
        totalHeight = computeHeight();
        if (totalHeight > imageHeight && imageHeight != 0) {
            keyMask = 537854292;
        } else {
            imageHeight = totalHeight;
        }
        return true;
    }

    /** Switches to marquee mode; the next text assigned scrolls horizontally on one line. */
    public final void startScroll() {
        marquee = true;
        scrollTimer = 0;
        labelOffset = -10;
    }

    /** Returns false while the marquee is still scrolling or pausing at the end of its line. */
    public final boolean isScrollDone() {
        // Done when not in marquee mode, or when the line has reached its end and a further 500 ms
        // has passed there.
        if (marquee && (!marqueeAtEnd || scrollTimer < SCROLL_IDLE_PAUSE)) {
            return false;
        }
        return true;
    }

    /** Returns the total pixel height required to display all lines. */
    public final int computeHeight() {
        return lineCount * BitmapFont.lineHeight;
    }

    /** No-op. */
    public final void onDeactivate() {
    }

    /** Re-installs softkey labels appropriate for the mode. */
    public final void onActivate() {
        // Soft keys are set only for an editor that already holds text; the viewer never sets them
        // here.
        if (text != null && controlIndex != 1) {
            setSecondaryIndex(3);
            setPrimaryIndex(7);
        }
    }

    /** Returns the extra load steps needed to wrap long text. */
    public final int measureSelf() {
        int units = 0;
        if (text != null) {
            if (BitmapFont.isLongText(text.length)) {
                units += BitmapFont.wrapLoadSteps(text.length);
            }
        }
        return units;
    }

    /** Sets up the viewer's state and layout once it becomes visible. */
    public final void onShowing() {
        // Only the viewer sets the state flag and schedules the layout work that isReady later
        // drives.
        if (controlIndex == 1) {
            setStateFlag(8192, true);
            scheduleLayout();
        }
        if (drawBackground) {
            requestImages(7680, false);
        }
    }

    /** No-op. */
    public final void onHiding() {
    }

    /** Activates the editor as it gains focus. */
    public final void onFocus(boolean gained) {
        if (gained) {
            setActive(gained);
        }
    }

    /** No-op. */
    public final void onRelease() {
    }

    /** Consumes one step of the layout pipeline and promotes any cached image to imageHeight. */
    public final boolean isReady() {
        if (!advanceLayout()) {
            return false;
        }
        // When an image is present, the box grows to fit it and lineCount 0 stops paintContent
        // from drawing any wrapped lines.
        if (image != null) {
            int h = image.getHeight();
            if (h > imageHeight) {
                imageHeight = h;
            }
            lineCount = 0;
        }
        return true;
    }

    /** Releases all text buffers. */
    public final void onDispose() {
        text = null;
        lines = null;
        lineWidths = null;
    }

    /** Renders the text into the given graphics context. */
    public final void paintContent(Graphics g, int drawX, int drawY, boolean focused) {
        // The viewer draws nothing until it has a line count, nor while text is still unwrapped
        // and no image stands in for it.
        if (controlIndex == 1 && (lineCount < 0 || (text != null && image == null))) {
            return;
        }
        int effectiveHeight = imageHeight;
        int textAnchor = 0;
        // Bits 1 and 8 are the Graphics.HCENTER and Graphics.RIGHT values, passed on as the text
        // anchor. Bits 2 and 32 (VCENTER and BOTTOM) move drawY up by half or all of the box
        // height.
        if ((alignFlags & 1) != 0) {
            textAnchor = 1;
        } else if ((alignFlags & 8) != 0) {
            textAnchor = 8;
        }
        if ((alignFlags & 2) != 0) {
            drawY -= imageHeight >> 1;
        } else if ((alignFlags & 32) != 0) {
            drawY -= imageHeight;
        }
        if (image != null) {
            if (mode == 1) {
                // Under style 1 the image is drawn once per bold level; at level 0 it is not drawn
                // at all.
                for (int i = 0; i < BitmapFont.boldLevel; i++) {
                    g.drawImage(image, screenX - imageAnchorX, screenY - imageAnchorY, 0);
                }
            } else {
                g.drawImage(image, screenX - imageAnchorX, screenY - imageAnchorY, 0);
            }
        }
        if (controlIndex != 1) {
            if ((Game.debugFlags & 64) != 0) {
                TableOutline.drawBorder(g, screenX, screenY, drawWidth, drawHeight, 10027212);
            }
            if (text != null) {
                BitmapFont.drawText(g, text, lineWidths[0], drawX, drawY, textAnchor, mode);
            }
            // Up and down arrows sit 50 pixels above and below the text, and a right arrow sits
            // near the screen's right edge. onPointerPressed hit-tests boxes around the same
            // spots.
            MathUtil.drawArrow(g, drawX, drawY - 50 - MathUtil.arrowSize(), 2, MathUtil.arrowSize(), 3158255);
            MathUtil.drawArrow(g, drawX, drawY + 50 + MathUtil.arrowSize(), 4, MathUtil.arrowSize(), 3158255);
            MathUtil.drawArrow(g, Game.screenWidth - 40 + MathUtil.arrowSize() - 20, drawY, 3, MathUtil.arrowSize(), 3158255);
            if ((Game.debugFlags & 64) != 0) {
                TableOutline.drawBorder(g, screenX + (drawWidth >> 1) - 25, screenY - 50 - 20, 50, 40, 10027212);
                TableOutline.drawBorder(g, screenX + (drawWidth >> 1) - 25, screenY + 50 - 20, 50, 40, 10027212);
                TableOutline.drawBorder(g, screenX + drawWidth - 40 - 20, screenY - 25, 40, 50, 10027212);
            }
            // The caret is hidden while a character is pending and during the off phase of the
            // blink. Its x is found by summing character widths up to caretPos from the line's
            // left edge, half its width left of drawX when centred.
            if (pendingChar == -1 && cursorBlink) {
                if ((alignFlags & 1) != 0) {
                    drawX -= lineWidths[0] >> 1;
                }
                for (int i = 0; i < caretPos && i != textLength; i++) {
                    drawX += BitmapFont.charWidth(text[i]);
                }
                // The caret takes a second colour once the text has reached maxLength.
                if (textLength < maxLength) {
                    g.setColor(39219);
                } else {
                    g.setColor(16719904);
                }
                g.fillRect(drawX, drawY - ((alignFlags & 2) != 0 ? BitmapFont.lineHeight >> 1 : 0), 2, BitmapFont.lineHeight);
            }
            return;
        }
        if (lines == null) {
            return;
        }
        if (marquee) {
            BitmapFont.drawText(g, lines[0], lineWidths[0], screenX - labelOffset, drawY, 4, mode);
            return;
        }
        // The up arrow shows when scrolled past the top and the down arrow while more text lies
        // below; with totalHeight 80 and imageHeight 60, offsets 1 to 19 show both.
        if (totalHeight > imageHeight) {
            if (labelOffset > 0) {
                MathUtil.drawArrow(g, screenX + (drawWidth >> 1), screenY - MathUtil.arrowSize() + 0, 2, MathUtil.arrowSize(), 10168874);
            }
            if (labelOffset < totalHeight - imageHeight) {
                MathUtil.drawArrow(g, screenX + (drawWidth >> 1), screenY + drawHeight + MathUtil.arrowSize() + 0, 4, MathUtil.arrowSize(), 10168874);
            }
            if ((Game.debugFlags & 64) != 0) {
                TableOutline.drawBorder(g, screenX, screenY, drawWidth, drawHeight, 10027212);
            }
        }
        int lineY = drawY - labelOffset;
        for (int i = 0; i < lineCount; i++) {
            // Lines wholly above or below the box are skipped, but lineY still advances so the
            // lines after them stay in place.
            if (lineY + BitmapFont.lineHeight < screenY || lineY > screenY + effectiveHeight) {
                lineY += BitmapFont.lineHeight;
            } else {
                BitmapFont.drawText(g, lines[i], lineWidths[i], drawX, lineY, textAnchor, mode);
                lineY += BitmapFont.lineHeight;
            }
        }
    }

    /** Key handling for the editor modes; returns the result flags. */
    private int handleKey(int keyCode, boolean repeated) {
        // Every path except key 13 on empty text returns at least bit 0x1000000; keys 12 and 14
        // add more bits only when the left soft key's label is 3.
        int result = 16777216;
        switch (keyCode) {
            case 12:
                if (MenuScreen.getFirstValue() != 3) {
                    break;
                }
                result |= 0x31000000;
                break;
            case 13:
                if (textLength > 0) {
                    // A held key does not repeat the deletion; an empty buffer returns 0 instead.
                    if (caretPos > 0 && !repeated) {
                        deleteChar();
                    }
                    result |= 0x1000000;
                    break;
                }
                result = 0;
                break;
            case 14:
                if (MenuScreen.getFirstValue() != 3) {
                    break;
                }
                result |= 0x31000000;
                break;
            case 17:
                // Replace the last character with the next one in the set.
                if (textLength > 0) {
                    deleteChar();
                }
                charIndex++;
                // The set wraps both ways: from '_' at index 62, key 17 returns to 'A', and from
                // 'A', key 19 goes to '_'.
                if (charIndex >= charset.length) {
                    charIndex = 0;
                }
                insertChar(charset[charIndex]);
                break;
            case 18:
                // Enter the current character.
                insertChar(charset[charIndex]);
                break;
            case 19:
                // Replace the last character with the previous one in the set.
                if (textLength > 0) {
                    deleteChar();
                }
                charIndex--;
                if (charIndex < 0) {
                    charIndex = charset.length - 1;
                }
                insertChar(charset[charIndex]);
                break;
            default:
                // Digits go to the number field (mode 3) beside the name field, '#' deletes there.
                TextEditor number = controlIndex == 2 ? (TextEditor) parent.firstChild.findControl(7, 3) : null;
                if (number != null && (keyCode < 10 || keyCode == 11) && !repeated) {
                    if (keyCode == 11) {
                        number.deleteChar();
                    } else {
                        // Key codes 0 to 9 become the characters '0' to '9'.
                        number.insertChar('0' + keyCode);
                    }
                    setSecondaryIndex(textLength > 0 ? 3 : -1);
                    setPrimaryIndex(textLength > 0 ? 7 : -1);
                }
                break;
        }
        return result;
    }

    /** Scrolls the viewer by key, or passes the key to the editor handling. */
    public final int onKeyRouted(int keyCode, int amount, boolean repeated) {
        int result = 16777216;
        // The viewer scrolls only when its text overflows and always returns 0x1000000. Key 19
        // moves the text up and key 17 moves it down, clamped to 0 through totalHeight -
        // imageHeight.
        if (controlIndex == 1) {
            if (totalHeight > imageHeight) {
                if (keyCode == 19) {
                    labelOffset += amount;
                    if (labelOffset > totalHeight - imageHeight) {
                        labelOffset = totalHeight - imageHeight;
                    }
                } else if (keyCode == 17) {
                    labelOffset -= amount;
                    if (labelOffset < 0) {
                        labelOffset = 0;
                    }
                }
            }
            return result;
        }
        return handleKey(keyCode, repeated);
    }

    /** Returns the result unchanged. */
    public final int transformResult(int hookResult) {
        return hookResult;
    }

    /** Advances cursor blink, char-picker timeout, and auto-scroll timers. */
    public final void onAdvance(int delta) {
        // Editors keep the pending-character timer and the shared blink running; the blink phase
        // flips every 500 ms.
        if (controlIndex != 1) {
            if (pendingChar != -1) {
                pendingChar += delta;
                if (pendingChar > 1000) {
                    caretPos++;
                    pendingChar = -1;
                }
            }
            blinkTime += delta;
            if (blinkTime >= 500) {
                cursorBlink = !cursorBlink;
                blinkTime = 0;
            }
        }
        if (marquee && !isScrollDone()) {
            scrollTimer += delta;
            // The marquee first waits 500 ms, then moves one pixel per 100 ms. The inner loop
            // catches up after long frames: a 250 ms step moves it 2 pixels and leaves 50 ms.
            if (!marqueeMoving && scrollTimer >= 500) {
                marqueeMoving = true;
                scrollTimer = 0;
                return;
            }
            if (marqueeMoving && scrollTimer >= 100 && !marqueeAtEnd) {
                while (scrollTimer >= 100) {
                    labelOffset++;
                    scrollTimer -= 100;
                }
                // The line stops once less than imageWidth - 10 of it remains visible.
                // isScrollDone then waits another 500 ms, counted by the timer above.
                if (lineWidths[0] - labelOffset < imageWidth - 10) {
                    marqueeAtEnd = true;
                    scrollTimer = 0;
                }
            }
        }
    }

    /** Scrolls the viewer by a drag to touchY. */
    public final boolean onPointerDragged(int touchX, int touchY) {
        if (totalHeight > imageHeight) {
            // Dragging the finger upward increases the offset, which moves the text up, clamped
            // like key scrolling.
            labelOffset += lastPointerY - touchY;
            if (labelOffset < 0) {
                labelOffset = 0;
            } else if (labelOffset + imageHeight > totalHeight) {
                labelOffset = totalHeight - imageHeight;
            }
            // A non-zero slideOffset marks that the drag moved, which onPointerReleased reports
            // once and then clears.
            slideOffset = touchY - lastPointerY;
            lastPointerY = touchY;
            return true;
        }
        return false;
    }

    /** Starts a drag in the viewer, or hit-tests the character picker buttons. */
    public final boolean onPointerPressed(int touchX, int touchY) {
        if (controlIndex == 1) {
            // A drag starts only when the text overflows; the starting y is kept so later drags
            // move by the difference.
            if (totalHeight > imageHeight) {
                lastPointerY = touchY;
                return true;
            }
            return false;
        }
        // The hit boxes match the arrows drawn in paintContent: the upper box acts as key 17, the
        // lower as key 19, and the right box as key 18.
        if (touchX > screenX + (drawWidth >> 1) - 25 && touchX < screenX + (drawWidth >> 1) + 25) {
            if (touchY > (screenY - 50) - 20 && touchY < (screenY - 50) + 20) {
                onKeyRouted(17, 1, false);
                return true;
            }
            if (touchY > (screenY + 50) - 20 && touchY < (screenY + 50) + 20) {
                onKeyRouted(19, 1, false);
                return true;
            }
            return false;
        }
        if (touchX > (screenX + drawWidth) - 40 && touchY > screenY - 25 && touchY < screenY + 25) {
            onKeyRouted(18, 1, false);
            return true;
        }
        return false;
    }

    public final boolean onPointerReleased(int touchX, int touchY) {
        if (slideOffset != 0) {
            slideOffset = 0;
            return true;
        }
        return false;
    }

    public final boolean isSliding() {
        return hidden;
    }

    /** Inserts a character at the cursor. */
    private void insertChar(int c) {
        if (controlIndex != 3 || (c != 11 && c != 10)) {
            // A full buffer ignores the character silently. lineWidths must already exist, which
            // setMode ensures for the editor modes.
            if (caretPos >= maxLength) {
                return;
            }
            char ch = (char) c;
            if (text == null) {
                text = new char[1];
                textLength++;
            } else {
                // The copy leaves a gap at caretPos. Example: "AB" with the caret at 1, inserting
                // 'x', copies 'A' to 0 and 'B' to 2, then writes 'x' at 1 to give "AxB".
                char[] newText = new char[textLength + 1];
                int j = 0;
                for (int i = 0; i < textLength; i++) {
                    if (i == caretPos) {
                        j++;
                    }
                    newText[j++] = text[i];
                }
                text = newText;
                textLength++;
            }
            text[caretPos] = ch;
            lineWidths[0] += BitmapFont.charWidth(ch);
            caretPos++;
            setSecondaryIndex(3);
            setPrimaryIndex(7);
        }
    }

    /** Removes the character before the cursor from the buffer. */
    private void deleteChar() {
        if (caretPos <= 0) {
            return;
        }
        char[] newText = new char[textLength - 1];
        int j = 0;
        int removeIndex = caretPos;
        // With no pending character, the one before the caret is removed; with one pending, the
        // character at the caret is removed instead. Example: "AxB" with the caret at 2 loses 'x'
        // and becomes "AB" with the caret at 1.
        if (pendingChar == -1) {
            removeIndex--;
        }
        lineWidths[0] -= BitmapFont.charWidth(text[removeIndex]);
        for (int i = 0; i < textLength; i++) {
            if (i != removeIndex) {
                newText[j++] = text[i];
            }
        }
        text = newText;
        caretPos--;
        textLength--;
        // An emptied buffer clears both soft keys, as handleKey and insertChar set them when there
        // is text.
        if (textLength == 0) {
            setSecondaryIndex(-1);
            setPrimaryIndex(-1);
        }
    }
}
