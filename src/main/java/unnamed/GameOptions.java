/*
 * Keeps player settings in static fields and stores them through Achievements. load and save visit
 * the fields in one fixed order, which must match for a saved record to read back correctly. reset
 * restores the defaults and returns the byte size it counts for that record.
 */
package unnamed;

import com.iplay.wsc20093d.WSC20093D;

public final class GameOptions {

    public static boolean soundEnabled = false;
    public static boolean matchSaved = false;
    public static boolean attractMode = false;
    public static boolean animationsOn = true;
    public static boolean aimAidOn = true;
    public static boolean extraBallOn = false;
    public static boolean replayOn = false;
    public static boolean hintsOn = true;
    /**
     * One flag per hint, 12 in all; reset sets every one back to true.
     */
    public static boolean[] hintUnseen = new boolean[12];
    public static int savedLanguage = -1;
    public static int cameraView = 0;
    private static int byteCount;

    public static final void load() {
        soundEnabled = Achievements.readBoolean();
        matchSaved = Achievements.readBoolean();
        cameraView = Achievements.readByte();
        animationsOn = Achievements.readBoolean();
        aimAidOn = Achievements.readBoolean();
        extraBallOn = Achievements.readBoolean();
        replayOn = Achievements.readBoolean();
        // The int is read in the same position where save writes it, between replayOn and
        // attractMode.
        savedLanguage = Achievements.readInt();
        attractMode = Achievements.readBoolean();
        for (int i = 0; i < 12; i++) {
            hintUnseen[i] = Achievements.readBoolean();
        }
        // After loading, altMode with soundLevel 0 always forces matchSaved off, whatever was
        // stored.
        if (WSC20093D.altMode && WSC20093D.soundLevel == 0) {
            matchSaved = false;
        }
    }

    public static final void save() {
        Achievements.writeBoolean(soundEnabled, false);
        Achievements.writeBoolean(matchSaved, false);
        Achievements.writeByte((byte) cameraView, false);
        Achievements.writeBoolean(animationsOn, false);
        Achievements.writeBoolean(aimAidOn, false);
        Achievements.writeBoolean(extraBallOn, false);
        Achievements.writeBoolean(replayOn, false);
        Achievements.writeInt(savedLanguage, false);
        Achievements.writeBoolean(attractMode, false);
        for (int i = 0; i < 12; i++) {
            Achievements.writeBoolean(hintUnseen[i], false);
        }
    }

    /**
     * Example: eight single-byte options, four bytes for the language int, one more byte and 12
     * hint flags make reset return 25.
     */
    public static final int reset() {
        // counts the stored size of each option while resetting
        byteCount = 0;
        soundEnabled = false;
        byteCount++;
        matchSaved = false;
        byteCount++;
        cameraView = 0;
        byteCount++;
        animationsOn = true;
        byteCount++;
        aimAidOn = true;
        byteCount++;
        extraBallOn = false;
        byteCount++;
        replayOn = false;
        byteCount++;
        attractMode = false;
        byteCount++;
        // savedLanguage is counted here but keeps its current value, since reset does not assign
        // it.
        byteCount += 4;
        byteCount++;
        hintsOn = true;
        for (int i = 0; i < 12; i++) {
            byteCount++;
            hintUnseen[i] = true;
        }
        return byteCount;
    }
}
