package unnamed;

import com.iplay.wsc20093d.WSC20093D;

public final class GameOptions {

    public static boolean tiltWarned = false;
    public static boolean musicOn = false;
    public static boolean attractMode = false;
    public static boolean soundOn = true;
    public static boolean ballSaveOn = true;
    public static boolean extraBallOn = false;
    public static boolean replayOn = false;
    public static boolean hurryUpOn = true;
    public static boolean[] bonusEnabled = new boolean[12];
    public static int lastSlot = -1;
    public static int difficulty = 0;
    private static int byteCount;

    public static final void load() {
        tiltWarned = Achievements.readBoolean();
        musicOn = Achievements.readBoolean();
        difficulty = Achievements.readByte();
        soundOn = Achievements.readBoolean();
        ballSaveOn = Achievements.readBoolean();
        extraBallOn = Achievements.readBoolean();
        replayOn = Achievements.readBoolean();
        lastSlot = Achievements.readInt();
        attractMode = Achievements.readBoolean();
        for (int i = 0; i < 12; i++) {
            bonusEnabled[i] = Achievements.readBoolean();
        }
        if (WSC20093D.altMode && WSC20093D.soundLevel == 0) {
            musicOn = false;
        }
    }

    public static final void save() {
        Achievements.writeBoolean(tiltWarned, false);
        Achievements.writeBoolean(musicOn, false);
        Achievements.writeByte((byte) difficulty, false);
        Achievements.writeBoolean(soundOn, false);
        Achievements.writeBoolean(ballSaveOn, false);
        Achievements.writeBoolean(extraBallOn, false);
        Achievements.writeBoolean(replayOn, false);
        Achievements.writeInt(lastSlot, false);
        Achievements.writeBoolean(attractMode, false);
        for (int i = 0; i < 12; i++) {
            Achievements.writeBoolean(bonusEnabled[i], false);
        }
    }

    public static final int reset() {
        // counts the stored size of each option while resetting
        byteCount = 0;
        tiltWarned = false;
        byteCount++;
        musicOn = false;
        byteCount++;
        difficulty = 0;
        byteCount++;
        soundOn = true;
        byteCount++;
        ballSaveOn = true;
        byteCount++;
        extraBallOn = false;
        byteCount++;
        replayOn = false;
        byteCount++;
        attractMode = false;
        byteCount++;
        byteCount += 4;
        byteCount++;
        hurryUpOn = true;
        for (int i = 0; i < 12; i++) {
            byteCount++;
            bonusEnabled[i] = true;
        }
        return byteCount;
    }
}
