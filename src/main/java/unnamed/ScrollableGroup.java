package unnamed;

import com.iplay.wsc20093d.WSC20093D;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollableGroup extends Control
{
	private int contentHeight;
	private boolean loaded;

	public ScrollableGroup(int controlId, int x, int y, int width, int height, int anchorFlags, boolean hasBackground, boolean scrollable)
	{
		this.contentHeight = 0;
		this.loaded = false;
		this.controlType = 11;
		this.controlIndex = controlId;
		this.offsetX = x;
		this.offsetY = y;
		this.imageWidth = width;
		this.imageHeight = height;
		this.keyMask = 537919487;
		this.drawBackground = hasBackground;
		this.flipped = scrollable;
		this.alignFlags = anchorFlags;
		this.pendingFinish = true;
		this.acceptsRepeat = true;
	}

	private void buildContent()
	{
		final int n = 0;
		final int[] array = new int[1];
		final int n2 = this.imageWidth >> 1;
		final int n3 = this.imageWidth * 90 / 100;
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
			final TextEditor title = new TextEditor(n2, n, this.imageWidth, 0, 17, false, false);
			title.setText(BitmapFont.getString(233 + itemIndex));
			this.addChild(title, false);
			this.markFlags(32768, true);
			this.hidden = false;
			final int height = Control.images[15].getHeight();
			final Control icon = new TextEditor(n2, n, height, height, 17, false, false);
			icon.setImage(Control.images[15], (HighScores.getProgressLevel(itemIndex) + 2) * height, n);
			icon.imageWidth = height;
			this.addChild(icon, false);
			this.hidden = false;
			icon.layoutFlags = 0;
			for (int i = 0; i <= 2; ++i)
			{
				final TextEditor levelName = new TextEditor(n, n, this.imageWidth, 0, 20, false, false);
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
			final TextEditor title = new TextEditor(n2, n, this.imageWidth, 0, 17, false, false);
			title.setText(Avatars.getPlayerName(31));
			this.addChild(title, false);
			this.hidden = true;
			Image image = null;
			try
			{
				image = Image.createImage(new StringBuffer().append("/face").append(Integer.toString(31)).append(".png").toString());
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			final int height2 = image.getHeight();
			final TextEditor face = new TextEditor(n2, n, height2, height2, 17, false, false);
			face.setImage(image, n, n);
			this.addChild(face, false);
			this.addChild(ItemListMenu.create(22, n2, n, this.imageWidth, BitmapFont.lineHeight * 4, 17), false);
			return;
		}
		case 3:
		{
			Image image = null;
			Image image2 = null;
			final int ballSlot = BallSet.getBallSlot(n);
			final int ballSlot2 = BallSet.getBallSlot(1);
			try
			{
				image = Image.createImage(new StringBuffer().append("/face").append(ballSlot).append(".png").toString());
				image2 = Image.createImage(new StringBuffer().append("/face").append(ballSlot2).append(".png").toString());
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			final int width = image.getWidth();
			final int height3 = image.getHeight();
			final TextEditor leftName = new TextEditor(n, n, this.imageWidth, 0, 20, false, false);
			leftName.setText(Avatars.getPlayerName(ballSlot));
			this.addChild(leftName, false);
			final TextEditor leftFace = new TextEditor(n, n, width, height3, 20, false, false);
			leftFace.setImage(image, n, n);
			this.addChild(leftFace, false);
			final TextEditor versus = new TextEditor(n2, n, this.imageWidth, 0, 17, false, false);
			versus.setText(BitmapFont.getString(24));
			this.addChild(versus, false);
			final TextEditor rightFace = new TextEditor(this.imageWidth, n, width, height3, 24, false, false);
			rightFace.setImage(image2, n, n);
			this.addChild(rightFace, false);
			final TextEditor rightName = new TextEditor(this.imageWidth, n, this.imageWidth, 0, 24, false, false);
			rightName.setText(Avatars.getPlayerName(ballSlot2));
			this.addChild(rightName, false);
			this.hidden = true;
			return;
		}
		case 4:
		{
			final TextEditor title = new TextEditor(n2, n, this.imageWidth, this.imageHeight, 17, false, false);
			title.setText(BitmapFont.getString(224 + ((MenuEntry)this.parent).itemIndex));
			this.addChild(title, false);
			this.hidden = false;
			title.layoutFlags = 0;
			return;
		}
		case 5:
		{
			final TextEditor prompt = new TextEditor(10, n, this.imageWidth - 20, 0, 20, false, false);
			prompt.setText(BitmapFont.getString(333));
			this.addChild(prompt, false);
			if (WSC20093D.screenId != 327) {
				// the number field that PoolGame2.transformResult reads beside the name; the name field passes it digits
				final TextEditor number = new TextEditor(n2, n, n3, BitmapFont.lineHeight, 17, true, false);
				number.setText(new char[0]);
				number.setMode(3);
				this.addChild(number, false);
			}
			final TextEditor input = new TextEditor(n2, n, n3, BitmapFont.lineHeight, 17, true, false);
			input.setMode(2);
			this.addChild(input, false);
			this.hidden = true;
			return;
		}
		case 6:
		{
			final TextEditor prompt = new TextEditor(10, n, this.imageWidth - 20, 0, 20, false, false);
			prompt.setText(BitmapFont.getString(1));
			this.addChild(prompt, false);
			final TextEditor input = new TextEditor(n2, n, n3, BitmapFont.lineHeight, 17, true, false);
			input.setText(HighScores.currentName);
			input.setMode(2);
			this.addChild(input, false);
			this.hidden = true;
			return;
		}
		case 7:
		{
			final TextEditor title = new TextEditor(n2, n, this.imageWidth, 0, 17, false, false);
			title.setText(BitmapFont.getString(217));
			this.addChild(title, false);
			array[n] = HighScores.getProgressLevel(BallSet.frameFlags) + 125;
			final TextEditor levelText = new TextEditor(n2, n, this.imageWidth, 0, 17, false, false);
			levelText.setText(BitmapFont.formatWithInts(219, array));
			this.addChild(levelText, false);
			this.markFlags(32768, true);
			final int height4 = Control.images[15].getHeight();
			final int frameFlags = BallSet.frameFlags;
			final Control icon = new TextEditor(n2, n, height4, height4, 17, false, true);
			icon.setImage(Control.images[15], (HighScores.getProgressLevel(frameFlags) + 2) * height4, n);
			icon.imageWidth = height4;
			icon.hidden = false;
			this.addChild(icon, false);
			return;
		}
		case 8:
		{
			this.imageHeight = n;
			final TextEditor title = new TextEditor(n2, n, this.imageWidth, 0, 17, false, false);
			title.setText(BitmapFont.getString(217));
			this.addChild(title, false);
			final String s = new String(BitmapFont.getString(31));
			final String string = new StringBuffer().append(s).append(": ").append(BallSet.getBallStates()[n]).toString();
			array[n] = BallSet.getBallStates()[n];
			final TextEditor stateText = new TextEditor(n2, n, this.imageWidth, 0, 17, false, false);
			stateText.setText(string.toCharArray());
			this.addChild(stateText, false);
			array[n] = BallSet.getBall(n).pocketSegments;
			final TextEditor pocketText = new TextEditor(n2, n, this.imageWidth, 0, 17, false, false);
			pocketText.setText(BitmapFont.formatWithInts(246, array));
			this.addChild(pocketText, false);
			array[n] = BallSet.getBall(n).collisions;
			final TextEditor collisionText = new TextEditor(n2, n, this.imageWidth, 0, 17, false, false);
			collisionText.setText(BitmapFont.formatWithInts(247, array));
			this.addChild(collisionText, false);
			array[n] = BallSet.getBall(n).getScoreTotal();
			final TextEditor velocityText = new TextEditor(n2, n, this.imageWidth, 0, 17, false, false);
			velocityText.setText(BitmapFont.formatWithInts(30, array));
			velocityText.hidden = false;
			this.addChild(velocityText, false);
			break;
		}
		default:
		{
			break;
		}
		}
	}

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

	public final int onKeyRouted(final int n, final int n2, final boolean b)
	{
		switch (n)
		{
		case 17:
		{
			this.labelOffset -= n2;
			if (this.labelOffset < 0)
			{
				this.labelOffset = 0;
				break;
			}
			break;
		}
		case 19:
		{
			this.labelOffset += n2;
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

	public final int transformResult(final int n)
	{
		return n;
	}

	public final boolean isReady()
	{
		int imageHeight = 0;
		int n = 0;
		Control firstChild = this.firstChild;
		while (firstChild != null)
		{
			imageHeight += firstChild.imageHeight;
			n += firstChild.offsetY;
			firstChild = firstChild.nextSibling;
		}
		if (imageHeight + n < Game.screenHeight * 90 / 100)
		{
			imageHeight += n;
		}
		else
		{
			n = 0;
		}
		this.contentHeight = imageHeight;
		if (this.imageHeight == 0)
		{
			this.imageHeight = this.contentHeight;
		}
		else if (this.contentHeight < this.imageHeight)
		{
			final int n2 = this.imageHeight - this.contentHeight;
			this.imageHeight = this.contentHeight;
			if ((this.alignFlags & 0x2) != 0x0)
			{
				this.offsetY += n2 >> 1;
			}
		}
		new StringBuffer().append("BLGroup.onLoad() - height: ").append(this.imageHeight).toString();
		// Stack children vertically; a child with a negative offsetY shares the row of its predecessor.
		int n3 = 0;
		Control firstChild2 = this.firstChild;
		while (firstChild2 != null)
		{
			if (firstChild2.offsetY >= 0)
			{
				n3 += ((n > 0) ? firstChild2.offsetY : 0);
				firstChild2.offsetY += n3;
			}
			else
			{
				firstChild2.offsetY = firstChild2.prevSibling.offsetY;
				if (firstChild2.imageHeight > firstChild2.prevSibling.imageHeight)
				{
					n3 += firstChild2.imageHeight - firstChild2.prevSibling.imageHeight;
					firstChild2 = firstChild2.nextSibling;
					continue;
				}
			}
			final Control control = firstChild2;
			firstChild2 = firstChild2.nextSibling;
			n3 += control.imageHeight;
		}
		return this.loaded = true;
	}

	public final void onShowing()
	{
		if (this.drawBackground)
		{
			this.markFlags(7680, false);
		}
		if (!this.loaded)
		{
			this.buildContent();
			this.setStateFlag(8192, true);
			this.scheduleLayout();
		}
	}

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

	public final void onAdvance(final int n)
	{
	}

	public final boolean onKeyFire(final int n, final int lastValue)
	{
		if (this.contentHeight > this.imageHeight)
		{
			this.labelOffset += this.lastValue - lastValue;
			if (this.labelOffset < 0)
			{
				this.labelOffset = 0;
			}
			else if (this.labelOffset + this.imageHeight > this.contentHeight)
			{
				this.labelOffset = this.contentHeight - this.imageHeight;
			}
			this.slideOffset = lastValue - this.lastValue;
			this.lastValue = lastValue;
			return true;
		}
		return false;
	}

	public final boolean onKeyLeft(final int n, final int pointerY)
	{
		if (this.contentHeight > this.imageHeight)
		{
			this.lastValue = pointerY;
			return true;
		}
		return false;
	}

	public final boolean onKeyRight(final int n, final int n2)
	{
		if (this.slideOffset != 0)
		{
			this.slideOffset = 0;
			return true;
		}
		return false;
	}

	public final void paintContent(final Graphics g, final int n, final int n2, final boolean b)
	{
		if (this.contentHeight > this.imageHeight)
		{
			if (this.labelOffset > 0)
			{
				MathUtil.drawArrow(g, n, this.screenY - MathUtil.arrowSize(), 2, MathUtil.arrowSize(), 10168874);
			}
			if (this.labelOffset < this.contentHeight - this.imageHeight)
			{
				MathUtil.drawArrow(g, n, this.screenY + this.drawHeight + MathUtil.arrowSize(), 4, MathUtil.arrowSize(), 10168874);
			}
		}
	}
}
