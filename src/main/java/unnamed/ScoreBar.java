/*
 * Draws a one-line score strip across the bottom of the screen, just above the soft keys. In mode
 * 0 it shows four NumberEntry counters around a centre label; in mode 4 it shows a fixed
 * single-player layout. setMarker sets or increments a counter, shows the bar and raises changed.
 * onAdvance steps every counter by the elapsed delta, adds that delta to focusIndex, and hides the
 * bar once the total passes 3000 with no counter changing. onShowing picks the mode from
 * BallSet.gameMode and recomputes height and position from the font and screen sizes, so those
 * values must be set before the bar is shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScoreBar extends Control 
{
	/**
	 * Slots 0 and 1 are drawn at the sides and slots 2 and 3 beside the centre label. The two
	 * pairs are built with different NumberEntry arguments.
	 */
	private NumberEntry[] markers = new NumberEntry[4];
	public boolean changed = false;
	private int mode = 0;

	public ScoreBar(int x, int y, int width, int height) 
	{ 
		offsetX = x;
		offsetY = y;
		imageWidth = width;
		imageHeight = height;
		controlIndex = 0;
		controlType = 8;
		keyMask = 1048575;
		layoutFlags = 25;
		slideMax = 500;

		setStateFlag(32, false);
		setStateFlag(2097152, true);

		for (int i = 3; i >= 0; i--) 
		{
			if (i >= 2) 
			{
				markers[i] = new NumberEntry(1, true);
			} 
			else 
			{
				markers[i] = new NumberEntry(3, true);
			}
		}
	}

	/**
	 * slot + offset must land in 0..3. absolute replaces the value; otherwise the value is added.
	 */
	public final void setMarker(int slot, int offset, int value, boolean absolute) 
	{
		if (absolute) 
		{
			markers[slot + offset].setValue(value);
		} 
		else 
		{
			markers[slot + offset].increment(value);
		}

		show(true);

		changed = true;
	}

	public final void clearTop() 
	{
		markers[0].setValue(0);
		markers[1].setValue(0);
	}

	public final void clearBottom() 
	{
		markers[2].setValue(0);
		markers[3].setValue(0);
	}

	public final int measureSelf() 
	{
		return 0;
	}

	public final void onShowing() 
	{
		this.mode = 0;

		if (BallSet.gameMode == 2) 
		{
			this.mode = 4;
		}

		// Reused as the elapsed-time counter for onAdvance, so showing the bar restarts its
		// timeout.
		focusIndex = 0;

		imageHeight = BitmapFont.lineHeight;

		offsetY = Game.screenHeight - BitmapFont.lineHeight - MenuScreen.getSoftKeyHeight();
	}

	public final void onHiding() 
	{
	
	}

	public final void onFocus(boolean focus) 
	{
	
	}

	public final void onRelease() 
	{
		pendingRefresh = false;
		setActive(false);
	}

	public final void onActivate() 
	{
	
	}

	public final boolean isReady() 
	{
		return false;
	}

	public final void onDispose() 
	{
	
	}

	public final void onDeactivate() 
	{
	
	}

	/**
	 * Draws a wedge of one-pixel columns: an edge column, a one-pixel gap, then columns each two
	 * pixels shorter than the last. side 1 mirrors it from the right edge; any other value draws
	 * from the left. The return value is the x distance past the wedge. For example, height 10
	 * gives 6 columns at distances 2..7 and returns 8.
	 */
	private final int drawSegments(Graphics g, int y, int side) 
	{
		g.setColor(16776960);

		int segments = (imageHeight >> 1) + 1;

		int dist = 0;

		int x = 0;

		int dir = 1;

		if (side == 1) 
		{
			dir = -1;

			x = imageWidth - 1;
		}

		g.fillRect(x, y, 1, imageHeight);

		dist += 2;

		for (int i = 0; i < segments; i++) 
		{
			g.fillRect(x + dist * dir, y + i, 1, imageHeight - (i << 1));

			dist++;
		}

		return dist;
	}

	public final void paintContent(Graphics g, int x, int y, boolean bright) 
	{
		int halfWidth = imageWidth >> 1;

		g.setColor(5386843);

		g.fillRect(screenX, screenY, imageWidth, imageHeight);

		switch (mode) 
		{
			case 0: 
				// The centre label is BallSet.pocketRadius in parentheses. Its measured width
				// sizes both the highlight and the gap between the bottom markers.
				String framesText = new StringBuffer().append("(").append(BallSet.pocketRadius).append(")").toString();

				int framesWidth = BitmapFont.measureText(framesText.toCharArray());

				// The backing box spans the label plus four marker widths and is centred on the
				// bar.
				int totalWidth = framesWidth + (markers[2].getWidth() << 2);

				g.setColor(8348547);

				g.fillRect(halfWidth - (totalWidth >> 1), screenY, totalWidth, imageHeight);

				markers[2].paint(g, halfWidth - (framesWidth >> 1), screenY, 8);
				markers[3].paint(g, halfWidth + (framesWidth >> 1), screenY, 4);

				g.setColor(16776960);

				g.fillRect(halfWidth - (framesWidth >> 1), screenY, framesWidth, imageHeight);

				int segmentEnd = 0;

				if (Platform.getSide() == 0) 
				{
					segmentEnd = drawSegments(g, screenY, 3);
				} 
				else 
				{
					segmentEnd = drawSegments(g, screenY, 1);
				}

				BitmapFont.drawText(g, framesText.toCharArray(), framesWidth, imageWidth >> 1, screenY + (imageHeight >> 1), 3, 0);

				// The side markers start at the wedge's end, mirrored on the right, whichever side
				// the wedge was drawn on.
				markers[0].paint(g, segmentEnd, screenY, 4);

				markers[1].paint(g, imageWidth - segmentEnd, screenY, 8);
				break;
			case 1: 
				g.setColor(8348547);

				g.fillRect(halfWidth - (halfWidth >> 1), screenY, halfWidth, imageHeight);

				BitmapFont.drawText(g, BitmapFont.getString(-18), halfWidth, halfWidth - (halfWidth >> 1), screenY, 16, 0);
				break;
			case 3: 
				g.setColor(8348547);
				break;
			case 4: 
				// Fixed text only. Player 0's score is drawn against the right edge below.
				String barText = new StringBuffer().append("0 ").append("(1)").append(" 0").toString();

				String centreText = new StringBuffer().append("(").append(1).append(")").toString();

				int centreWidth = BitmapFont.measureText(centreText.toCharArray());

				int barWidth = BitmapFont.measureText(barText.toCharArray());

				g.setColor(8348547);

				g.fillRect(halfWidth - (barWidth >> 1), screenY, barWidth, imageHeight);

				g.setColor(16776960);

				g.fillRect(halfWidth - (centreWidth >> 1), screenY, centreWidth, imageHeight);

				segmentEnd = drawSegments(g, screenY, 3);

				BitmapFont.drawText(g, barText.toCharArray(), barWidth, imageWidth >> 1, screenY + (imageHeight >> 1), 3, 0);

				markers[0].paint(g, segmentEnd, screenY, 4);

				String score = Integer.toString(BallSet.getPlayer(0).score);

				BitmapFont.drawText(g, score.toCharArray(), BitmapFont.measureText(score.toCharArray()), imageWidth, screenY + (imageHeight >> 1), 10, 0);
				break;
			default:
				break;
		}
	}

	/**
	 * With delta 50 per call and no counter changing, the bar hides on the 61st call, since 3000
	 * is not above 3000 but 3050 is.
	 */
	public final void onAdvance(int delta) 
	{
		boolean hasChanges = false;

		focusIndex += delta;

		for (int i = 0; i < 4; i++) 
		{
			markers[i].update(delta);

			if (markers[i].changed) 
			{
				hasChanges = true;
			}
		}

		if ((focusIndex > 3000) && (!hasChanges)) 
		{
			hide();

			focusIndex = 0;
		}
	}

	public final int onKeyRouted(int keyCode, int amount, boolean repeated) 
	{
		return 0;
	}

	public final int transformResult(int value) 
	{
		return value;
	}

	public final boolean onPointerDragged(int x, int y) 
	{
		return false;
	}

	public final boolean onPointerPressed(int x, int y) 
	{
		return false;
	}

	public final boolean onPointerReleased(int x, int y) 
	{
		return false;
	}

	public final boolean isSliding() 
	{
		return true;
	}
}
