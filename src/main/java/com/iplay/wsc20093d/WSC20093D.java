/*
 * Entry point of the game: the first startApp copies application properties into public statics,
 * loads saved data, builds the Game canvas and starts its frame thread, while later calls only
 * show the existing canvas again. pauseApp and destroyApp mute or release sound and, once a canvas
 * exists, commit Achievements. Other classes read and write the statics directly, and setting
 * state to 4 ends Game.run's loop, which then destroys the MIDlet.
 */
package com.iplay.wsc20093d;

import javax.microedition.midlet.MIDlet;

import unnamed.Achievements;
import unnamed.Game;
import unnamed.GameOptions;
import unnamed.OrientationCanvas;
import unnamed.SoundManager;

public final class WSC20093D extends MIDlet
{
    public static Game canvas;
    /**
     * Index into languageCodes, 0 to 4.
     */
    public static int language;
    public static final String[] languageCodes;
    public static int serviceId;
    public static String appName;
    public static String appVersion;
    public static String appVendor;
    public static String link;
    public static boolean initialized;
    public static int deviceType;
    public static boolean altMode;
    public static int soundLevel;
    public static boolean persistent;
    public static int storageState;
    public static boolean trialMode;
    public static boolean isTrial;
    public static boolean bonusUnlocked;
    public static int sessionFlags;
    public static boolean soundOn;
    public static int musicMode;
    public static boolean namePrompted;
    public static String playerName;
    public static int pendingOffset;
    public static int totalSyncTime;
    public static int state;
    /**
     * Set by Game.onStatus after each online request; Game.onMessage reads it to choose result box
     * 15 (states 0, 5, 7, 9) or box 14.
     */
    public static int requestStatus;

    static {
        WSC20093D.language = 0;
        languageCodes = new String[] { "en", "fr", "it", "de", "es" };
        WSC20093D.serviceId = 0;
        WSC20093D.initialized = false;
        WSC20093D.deviceType = 0;
        WSC20093D.altMode = false;
        WSC20093D.soundLevel = 0;
        WSC20093D.persistent = false;
        WSC20093D.storageState = 0;
        WSC20093D.trialMode = false;
        WSC20093D.isTrial = false;
        WSC20093D.bonusUnlocked = false;
        WSC20093D.sessionFlags = 0;
        WSC20093D.soundOn = false;
        WSC20093D.musicMode = 0;
        WSC20093D.namePrompted = false;
        WSC20093D.playerName = null;
        WSC20093D.pendingOffset = 0;
        WSC20093D.totalSyncTime = 0;
        WSC20093D.state = 0;
        WSC20093D.requestStatus = 0;
    }

    public final void startApp() {
        // A resume after pauseApp only re-shows the canvas; building a second Game would start a
        // second frame thread.
        if (WSC20093D.canvas != null) {
            WSC20093D.canvas.show(this);
            return;
        }
        WSC20093D.appName = this.getAppProperty("MIDlet-Name");
        WSC20093D.appVersion = this.getAppProperty("MIDlet-Version");
        WSC20093D.appVendor = this.getAppProperty("MIDlet-Vendor");
        WSC20093D.link = this.getAppProperty("link");
        // "online: <text id of the service>" turns the online service on (304 and 327 are the two the game tells apart)
        final String online = this.getAppProperty("online");
        // A missing property gives 0, which leaves the online service off.
        WSC20093D.serviceId = ((online != null) ? Integer.parseInt(online.trim()) : 0);
        // Any nonzero service id also sets musicMode and sessionFlags to 1 and turns sound on.
        if (WSC20093D.serviceId != 0) {
            WSC20093D.musicMode = 1;
            WSC20093D.sessionFlags = 1;
            WSC20093D.soundOn = true;
        }
        WSC20093D.initialized = Achievements.load();
        // A negative saved language falls back to 0, that is "en".
        WSC20093D.language = ((GameOptions.savedLanguage >= 0) ? GameOptions.savedLanguage : 0);
        WSC20093D.canvas = new Game(this);
        WSC20093D.canvas.show(this);
        // Game.run builds the control tree and loops until state is 4.
        new Thread(WSC20093D.canvas).start();
    }

    public final void pauseApp() {
        SoundManager.muteAll();
        // Achievements are committed only after startApp has created the canvas, so nothing is
        // written before the saved data has been loaded.
        if (WSC20093D.canvas != null) {
            Achievements.commit();
        }
    }

    public final void destroyApp(final boolean unconditional) {
        if (WSC20093D.canvas != null) {
            Achievements.commit();
        }
        SoundManager.releaseAll();
    }

    public final void openLink() {
        try {
            if (OrientationCanvas.openPlatformLink(this)) {
                // State 4 makes Game.run leave its loop and call destroyApp and notifyDestroyed.
                WSC20093D.state = 4;
            }
        }
        catch (Exception ex) {}
    }

    public static final boolean isUnlocked(final int language) {
        // Every language counts as unlocked.
        return true;
    }

    // Request 1 (submit the pending score) sent without asking, for services other than 327.
    public static final void doAction(final int action) {
        // Game.sendRequest creates the online service on its first call and ignores request
        // numbers it does not handle.
        Game.sendRequest(action);
    }

    public static final void playSound(final int soundId) {
        SoundManager.playSound(soundId);
    }

    public static final void resetGame() {
    }
}
