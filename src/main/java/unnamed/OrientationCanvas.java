/*
 * Provides a full-screen MIDP GameCanvas that tracks whether the screen is wider than it is tall.
 * In that case it paints a black screen asking, in five languages, for the device to be turned to
 * portrait. It also gives static access to the game's canvas and to a platformRequest of
 * WSC20093D.link, and declares a set of hook methods that do nothing here.
 */
package unnamed;

import com.iplay.wsc20093d.WSC20093D;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class OrientationCanvas extends GameCanvas
{
    public boolean isLandscape;
    
    public OrientationCanvas(final boolean suppressKeyEvents) {
        super(suppressKeyEvents);
        // The landscape state starts from the screen size at construction.
        this.isLandscape = super.getWidth() > super.getHeight();
        this.setFullScreenMode(true);
    }
    
    public final void show(final WSC20093D midlet) {
        Display.getDisplay(midlet).setCurrent(this);
    }
    
    public void paint(final Graphics graphics) {
        // Only a change from portrait to landscape cycles hideNotify and showNotify; going back to
        // portrait just clears the flag.
        if (super.getWidth() > super.getHeight()) {
            if (!this.isLandscape) {
                this.isLandscape = true;
                this.hideNotify();
                this.showNotify();
            }
        }
        else {
            this.isLandscape = false;
        }
        // In landscape only a prompt to rotate the device is drawn
        if (this.isLandscape) {
            final String[] prompts = { "Switch to Portrait", "Passe en mode portrait", "Passa a display verticale", "Ins Hochformat wechseln", "Cambiar a vertical" };
            graphics.setColor(0);
            graphics.fillRect(0, 0, super.getWidth(), super.getHeight());
            graphics.setColor(16777215);
            // The first line's y is the height divided by five font heights, plus two font
            // heights: 240 pixels high with a 16-pixel font gives 3 + 32 = 35.
            int y = super.getHeight() / (prompts.length * graphics.getFont().getHeight()) + graphics.getFont().getHeight() * 2;
            for (int i = 0; i < prompts.length; ++i) {
                // Every line is offset by half the width of the third prompt, so all lines share
                // one left edge; anchor 20 is TOP|LEFT.
                graphics.drawString(prompts[i], (super.getWidth() >> 1) - (graphics.getFont().stringWidth(prompts[2]) >> 1), y, 20);
                y += 5 + Font.getDefaultFont().getHeight();
            }
        }
    }
    
    /**
     * In MIDP, the result of platformRequest tells whether the MIDlet must exit before the request
     * can be handled.
     */
    public static final boolean openPlatformLink(final WSC20093D midlet) throws ConnectionNotFoundException {
        return midlet.platformRequest(WSC20093D.link);
    }
    
    public static final OrientationCanvas getInstance() {
        return WSC20093D.canvas;
    }
    
    public void setItems(final Stats[] items, final int count) {
    }
    
    public void setEntries(final Vector entries) {
    }
    
    public void onMessage(final String title, final String message) {
    }
    
    public void onItemSelected(final int index, final int value, final Stats stats) {
    }
    
    public void onRefresh() {
    }
    
    public void onTextEntered(final int index, final int value, final String text) {
    }
    
    public void setTitle(final String title) {
    }
    
    public void onTick(final int value) {
    }
    
    public void onLayout() {
    }
    
    public void onScroll(final int value) {
    }
    
    public void onValue(final String name, final int value) {
    }
    
    public void onKeyAction(final int value) {
    }
    
    public void onStatus(final int value) {
    }
}
