/*
 * A scrollable container control that fills itself with one of several fixed layouts of text,
 * images and input fields, chosen by the control id given at construction. onShowing builds the
 * children whenever loaded is false. isReady, which sets loaded, then measures the children,
 * limits the group's height to their total and turns their relative y offsets into stacked
 * positions. labelOffset is the scroll position; the key and drag handlers keep it between 0 and
 * contentHeight minus imageHeight, and paintContent draws arrows when content lies above or below
 * the visible area. onDispose empties the group and clears loaded, so the next showing rebuilds
 * it.
 */
package unnamed;

import com.iplay.wsc20093d.WSC20093D;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollableGroup extends Control
{
	/**
	 * Total height of the children as measured by isReady; the scroll limits and the arrow display
	 * compare it with imageHeight.
	 */
	private int contentHeight;
	/**
	 * Set by isReady and cleared by onDispose; while it is false, each onShowing builds the
	 * children again.
	 */
	private boolean loaded;

	public ScrollableGroup(int controlId, int x, int y, int width, int height, int anchorFlags, boolean hasBackground, boolean scrollable)
	{
		this.contentHeight = 0;
		this.loaded = false;
		// Marks this control as type 11. The controlId is kept in controlIndex and selects the
		// layout in buildContent.
		this.controlType = 11;
		this.controlIndex = controlId;
		this.offsetX = x;
		this.offsetY = y;
		this.imageWidth = width;
		this.imageHeight = height;
		this.keyMask = 537919487;
		this.drawBackground = hasBackground;
		this.hasBorder = scrollable;
		this.alignFlags = anchorFlags;
		this.pendingFinish = true;
		this.acceptsRepeat = true;
	}

	/**
	 * Adds the children for the layout selected by controlIndex. Ids 0 to 8 are handled: 0 only
	 * hides the group, and any other id adds nothing. Input fields are 90% of the group's width,
	 * for example 216 pixels out of 240.
	 */
	private void buildContent()
	{
		final int[] values = new int[1];
		final int centerX = this.imageWidth >> 1;
		final int fieldWidth = this.imageWidth * 90 / 100;
		switch (this.controlIndex)
		{
		case 0:
		{
			this.hidden = true;
			return;
		}
		case 1:
		{
			final int itemIndex = ((MenuEntry)this.parent).itemIndex;
			final TextEditor title = new TextEditor(centerX, 0, this.imageWidth, 0, 17, false, false);
			title.setText(BitmapFont.getString(233 + itemIndex));
			this.addChild(title, false);
			this.requestImages(32768, true);
			this.hidden = false;
			final int height = Control.images[15].getHeight();
			final Control icon = new TextEditor(centerX, 0, height, height, 17, false, false);
			// images[15] is read as a strip of square frames, each as wide as the image is tall,
			// and the frame is chosen by progress level plus 2. For example, level 1 with a height
			// of 16 starts at x 48.
			icon.setImage(Control.images[15], (HighScores.getProgressLevel(itemIndex) + 2) * height, 0);
			icon.imageWidth = height;
			this.addChild(icon, false);
			this.hidden = false;
			icon.layoutFlags = 0;
			// Adds three rows, each with a name from strings 125 to 127 on the left and, on the
			// same row because of its -1 y, the matching count from BallSet.pocketData for the
			// current BallSet.frameFlags on the right.
			for (int i = 0; i <= 2; ++i)
			{
				final TextEditor levelName = new TextEditor(0, 0, this.imageWidth, 0, 20, false, false);
				levelName.setText(BitmapFont.getString(125 + i));
				this.addChild(levelName, false);
				final TextEditor levelCount = new TextEditor(this.imageWidth, -1, this.imageWidth, 0, 24, false, false);
				levelCount.setText(Integer.toString(BallSet.pocketData[BallSet.frameFlags][i]).toCharArray());
				this.addChild(levelCount, false);
			}
			return;
		}
		case 2:
		{
			final TextEditor title = new TextEditor(centerX, 0, this.imageWidth, 0, 17, false, false);
			title.setText(Avatars.getPlayerName(31));
			this.addChild(title, false);
			this.hidden = true;
			Image faceImage = null;
			try
			{
				// Always loads face31.png, matching the player index 31 used for the title above.
				faceImage = Image.createImage(new StringBuffer().append("/face").append(Integer.toString(31)).append(".png").toString());
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			final int height = faceImage.getHeight();
			final TextEditor face = new TextEditor(centerX, 0, height, height, 17, false, false);
			face.setImage(faceImage, 0, 0);
			this.addChild(face, false);
			// Adds an item list four text lines tall below the face.
			this.addChild(ItemListMenu.create(22, centerX, 0, this.imageWidth, BitmapFont.lineHeight * 4, 17), false);
			return;
		}
		case 3:
		{
			Image leftImage = null;
			Image rightImage = null;
			final int leftSlot = BallSet.getAvatarId(0);
			final int rightSlot = BallSet.getAvatarId(1);
			try
			{
				leftImage = Image.createImage(new StringBuffer().append("/face").append(leftSlot).append(".png").toString());
				rightImage = Image.createImage(new StringBuffer().append("/face").append(rightSlot).append(".png").toString());
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			// Both faces are sized from the left image, so the right image is placed in a box of
			// the same width and height.
			final int width = leftImage.getWidth();
			final int height = leftImage.getHeight();
			final TextEditor leftName = new TextEditor(0, 0, this.imageWidth, 0, 20, false, false);
			leftName.setText(Avatars.getPlayerName(leftSlot));
			this.addChild(leftName, false);
			final TextEditor leftFace = new TextEditor(0, 0, width, height, 20, false, false);
			leftFace.setImage(leftImage, 0, 0);
			this.addChild(leftFace, false);
			final TextEditor versus = new TextEditor(centerX, 0, this.imageWidth, 0, 17, false, false);
			versus.setText(BitmapFont.getString(24));
			this.addChild(versus, false);
			final TextEditor rightFace = new TextEditor(this.imageWidth, 0, width, height, 24, false, false);
			rightFace.setImage(rightImage, 0, 0);
			this.addChild(rightFace, false);
			final TextEditor rightName = new TextEditor(this.imageWidth, 0, this.imageWidth, 0, 24, false, false);
			rightName.setText(Avatars.getPlayerName(rightSlot));
			this.addChild(rightName, false);
			this.hidden = true;
			return;
		}
		case 4:
		{
			// Gives the title the full group height, unlike the zero heights used by the other
			// text layouts.
			final TextEditor title = new TextEditor(centerX, 0, this.imageWidth, this.imageHeight, 17, false, false);
			title.setText(BitmapFont.getString(224 + ((MenuEntry)this.parent).itemIndex));
			this.addChild(title, false);
			this.hidden = false;
			title.layoutFlags = 0;
			return;
		}
		case 5:
		{
			final TextEditor prompt = new TextEditor(10, 0, this.imageWidth - 20, 0, 20, false, false);
			prompt.setText(BitmapFont.getString(333));
			this.addChild(prompt, false);
			// When WSC20093D.serviceId is 327, the number field is left out and only the name
			// input follows the prompt.
			if (WSC20093D.serviceId != 327) {
				// the number field that PoolMatch.transformResult reads beside the name; the name field passes it digits
				final TextEditor number = new TextEditor(centerX, 0, fieldWidth, BitmapFont.lineHeight, 17, true, false);
				number.setText(new char[0]);
				number.setMode(3);
				this.addChild(number, false);
			}
			final TextEditor input = new TextEditor(centerX, 0, fieldWidth, BitmapFont.lineHeight, 17, true, false);
			input.setMode(2);
			this.addChild(input, false);
			this.hidden = true;
			return;
		}
		case 6:
		{
			final TextEditor prompt = new TextEditor(10, 0, this.imageWidth - 20, 0, 20, false, false);
			prompt.setText(BitmapFont.getString(1));
			this.addChild(prompt, false);
			final TextEditor input = new TextEditor(centerX, 0, fieldWidth, BitmapFont.lineHeight, 17, true, false);
			// Prefills the input with HighScores.currentName.
			input.setText(HighScores.currentName);
			input.setMode(2);
			this.addChild(input, false);
			this.hidden = true;
			return;
		}
		case 7:
		{
			final TextEditor title = new TextEditor(centerX, 0, this.imageWidth, 0, 17, false, false);
			title.setText(BitmapFont.getString(217));
			this.addChild(title, false);
			// The value passed to string 219 is the progress level for the current
			// BallSet.frameFlags plus 125.
			values[0] = HighScores.getProgressLevel(BallSet.frameFlags) + 125;
			final TextEditor levelText = new TextEditor(centerX, 0, this.imageWidth, 0, 17, false, false);
			levelText.setText(BitmapFont.formatWithInts(219, values));
			this.addChild(levelText, false);
			this.requestImages(32768, true);
			final int height = Control.images[15].getHeight();
			final int frameFlags = BallSet.frameFlags;
			final Control icon = new TextEditor(centerX, 0, height, height, 17, false, true);
			icon.setImage(Control.images[15], (HighScores.getProgressLevel(frameFlags) + 2) * height, 0);
			icon.imageWidth = height;
			icon.hidden = false;
			this.addChild(icon, false);
			return;
		}
		case 8:
		{
			// A zero height makes isReady size the group to its content instead of limiting it.
			this.imageHeight = 0;
			final TextEditor title = new TextEditor(centerX, 0, this.imageWidth, 0, 17, false, false);
			title.setText(BitmapFont.getString(217));
			this.addChild(title, false);
			final String label = new String(BitmapFont.getString(31));
			final String stateLine = new StringBuffer().append(label).append(": ").append(BallSet.getAllScores()[0]).toString();
			values[0] = BallSet.getAllScores()[0];
			final TextEditor stateText = new TextEditor(centerX, 0, this.imageWidth, 0, 17, false, false);
			stateText.setText(stateLine.toCharArray());
			this.addChild(stateText, false);
			values[0] = BallSet.getPlayer(0).potCount;
			final TextEditor potsText = new TextEditor(centerX, 0, this.imageWidth, 0, 17, false, false);
			potsText.setText(BitmapFont.formatWithInts(246, values));
			this.addChild(potsText, false);
			values[0] = BallSet.getPlayer(0).highestBreak;
			final TextEditor breakText = new TextEditor(centerX, 0, this.imageWidth, 0, 17, false, false);
			breakText.setText(BitmapFont.formatWithInts(247, values));
			this.addChild(breakText, false);
			values[0] = BallSet.getPlayer(0).getScoreTotal();
			final TextEditor scoreText = new TextEditor(centerX, 0, this.imageWidth, 0, 17, false, false);
			scoreText.setText(BitmapFont.formatWithInts(30, values));
			scoreText.hidden = false;
			this.addChild(scoreText, false);
			break;
		}
		default:
		{
			break;
		}
		}
	}

	/**
	 * Reports the hidden flag that buildContent sets for each layout.
	 */
	public final boolean isSliding()
	{
		return this.hidden;
	}

	public final int measureSelf()
	{
		return 0;
	}

	public final void onActivate()
	{
	}

	public final void onDeactivate()
	{
	}

	public final void onHiding()
	{
	}

	public final void onRelease()
	{
	}

	/**
	 * Key 17 scrolls back and key 19 scrolls forward by amount, clamped to the range 0 to
	 * contentHeight − imageHeight; other keys are ignored, and 0 is always returned. After isReady
	 * the upper bound is never negative, because imageHeight is lowered to contentHeight whenever
	 * the content is shorter.
	 */
	public final int onKeyRouted(final int keyCode, final int amount, final boolean repeated)
	{
		switch (keyCode)
		{
		case 17:
		{
			this.labelOffset -= amount;
			if (this.labelOffset < 0)
			{
				this.labelOffset = 0;
				break;
			}
			break;
		}
		case 19:
		{
			this.labelOffset += amount;
			if (this.labelOffset > this.contentHeight - this.imageHeight)
			{
				this.labelOffset = this.contentHeight - this.imageHeight;
				break;
			}
			break;
		}
		}
		return 0;
	}

	public final int transformResult(final int value)
	{
		return value;
	}

	/**
	 * Lays out the children and always returns true, marking the group loaded. Child offsets are
	 * rewritten in place from relative to absolute, so it expects the freshly built children from
	 * buildContent.
	 */
	public final boolean isReady()
	{
		int total = 0;
		int spacing = 0;
		Control child = this.firstChild;
		while (child != null)
		{
			total += child.imageHeight;
			spacing += child.offsetY;
			child = child.nextSibling;
		}
		// Gaps are kept only when heights plus gaps fit within 90% of the screen; otherwise
		// spacing becomes 0 and children are packed tightly. For example, on a 320-pixel screen
		// the limit is 288, so 250 of height plus 40 of gaps gives 290, the gaps are dropped, and
		// contentHeight is 250.
		if (total + spacing < Game.screenHeight * 90 / 100)
		{
			total += spacing;
		}
		else
		{
			spacing = 0;
		}
		this.contentHeight = total;
		if (this.imageHeight == 0)
		{
			this.imageHeight = this.contentHeight;
		}
		else if (this.contentHeight < this.imageHeight)
		{
			final int excess = this.imageHeight - this.contentHeight;
			this.imageHeight = this.contentHeight;
			// With alignment bit 0x2 set, the group moves down by half the height it lost, so a
			// group 200 high with 150 of content shifts down 25.
			if ((this.alignFlags & 0x2) != 0x0)
			{
				this.offsetY += excess >> 1;
			}
		}
		// Stack children vertically; a child with a negative offsetY shares the row of its predecessor.
		int y = 0;
		Control sibling = this.firstChild;
		while (sibling != null)
		{
			if (sibling.offsetY >= 0)
			{
				y += ((spacing > 0) ? sibling.offsetY : 0);
				sibling.offsetY += y;
			}
			else
			{
				sibling.offsetY = sibling.prevSibling.offsetY;
				// A sharing child taller than its predecessor advances y only by the difference,
				// because the predecessor's height was already added. A shorter or equal one falls
				// through and adds its full height like any other child.
				if (sibling.imageHeight > sibling.prevSibling.imageHeight)
				{
					y += sibling.imageHeight - sibling.prevSibling.imageHeight;
					sibling = sibling.nextSibling;
					continue;
				}
			}
			final Control control = sibling;
			sibling = sibling.nextSibling;
			y += control.imageHeight;
		}
		return this.loaded = true;
	}

	/**
	 * Requests the background images only when drawBackground is set; children are built and a
	 * layout is scheduled only while loaded is false.
	 */
	public final void onShowing()
	{
		if (this.drawBackground)
		{
			this.requestImages(7680, false);
		}
		if (!this.loaded)
		{
			this.buildContent();
			this.setStateFlag(8192, true);
			this.scheduleLayout();
		}
	}

	/**
	 * Forwards only activation; a false argument leaves the active state as it is.
	 */
	public final void onFocus(final boolean active)
	{
		if (active)
		{
			this.setActive(active);
		}
	}

	public final void onDispose()
	{
		this.loaded = false;
		this.clearChildren();
	}

	public final void onAdvance(final int elapsed)
	{
	}

	/**
	 * Dragging is handled only when content overflows the visible height. Moving the pointer up
	 * scrolls forward: a move from y 100 to 80 adds 20 to labelOffset, and the result is clamped
	 * to 0 and contentHeight − imageHeight. slideOffset keeps the last signed movement for
	 * onPointerReleased.
	 */
	public final boolean onPointerDragged(final int pointerX, final int pointerY)
	{
		if (this.contentHeight > this.imageHeight)
		{
			this.labelOffset += this.lastPointerY - pointerY;
			if (this.labelOffset < 0)
			{
				this.labelOffset = 0;
			}
			else if (this.labelOffset + this.imageHeight > this.contentHeight)
			{
				this.labelOffset = this.contentHeight - this.imageHeight;
			}
			this.slideOffset = pointerY - this.lastPointerY;
			this.lastPointerY = pointerY;
			return true;
		}
		return false;
	}

	/**
	 * Records the starting y only when there is something to scroll, and returns false otherwise.
	 */
	public final boolean onPointerPressed(final int pointerX, final int pointerY)
	{
		if (this.contentHeight > this.imageHeight)
		{
			this.lastPointerY = pointerY;
			return true;
		}
		return false;
	}

	/**
	 * Returns true only if the most recent drag step moved the pointer, and resets that movement
	 * to 0.
	 */
	public final boolean onPointerReleased(final int pointerX, final int pointerY)
	{
		if (this.slideOffset != 0)
		{
			this.slideOffset = 0;
			return true;
		}
		return false;
	}

	/**
	 * Draws the scroll arrows at x: direction 2 above the control once it is scrolled away from
	 * the top, and direction 4 below it while more content remains. Nothing is drawn when the
	 * content fits.
	 */
	public final void paintContent(final Graphics g, final int x, final int y, final boolean selected)
	{
		if (this.contentHeight > this.imageHeight)
		{
			if (this.labelOffset > 0)
			{
				MathUtil.drawArrow(g, x, this.screenY - MathUtil.arrowSize(), 2, MathUtil.arrowSize(), 10168874);
			}
			if (this.labelOffset < this.contentHeight - this.imageHeight)
			{
				MathUtil.drawArrow(g, x, this.screenY + this.drawHeight + MathUtil.arrowSize(), 4, MathUtil.arrowSize(), 10168874);
			}
		}
	}
}
