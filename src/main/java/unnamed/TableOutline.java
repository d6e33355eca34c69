/*
 * drawBorder widens the clip to the whole screen so the outline is not cut off by an earlier clip.
 * It then lets BitmapFont.restoreClip reset the clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TableOutline 
{
	static 
	{
		String[] borderLabels = new String[] 
		{
			"BAULK RAIL", "BAULK_LEFT_RAIL", "BOTTOM_LEFT_RAIL", 
            "BOTTOM_RAIL", "BOTTOM_RIGHT_RAIL", "BAULK_RIGHT_RAIL", 
            "POCKET_RAIL"
		};
		String[] borderLinks = new String[] 
		{
			"BAULK_RIGHT_POCKET", "RIGHT_POCKET", "BOTTOM_RIGHT_POCKET", 
            "BAULK_LEFT_POCKET", "LEFT_POCKET", "BOTTOM_LEFT_POCKET"
		};
	}

	public static final void drawBorder(Graphics g, int x, int y, int width, int height, int color) 
	{
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);

		g.setColor(color);

		// drawRect covers width + 1 by height + 1 pixels, so the right and bottom edges fall at x
		// + width and y + height.
		g.drawRect(x, y, width, height);

		BitmapFont.restoreClip(g);
	}
}
