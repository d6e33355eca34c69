package unnamed;

public final class SoundManager2 extends SoundManager
{
    public static int musicState;
    public static final String[] SOUND_NAMES;
    public static final int[] SOUND_GROUPS;
    
    static {
        SoundManager2.musicState = 0;
        SOUND_NAMES = new String[] { "music", "ballsoft", "ballmedium", "ballhard", "ballslow", "potsoft", "potmedium", "pothard", "potslow", "cuesoft", "cuemedium", "cuehard", "cueslow", "cushsoft", "cushmedium", "cushhard", "cushslow", "crowdgoodshot", "crowdframewon", "crowdmatchwon", "crowdoops", "crowdoops2", "crowdooh", "standingovation" };
        SOUND_GROUPS = new int[] { 0, 2, 2, 2, 2, 3, 3, 3, 3, 1, 1, 1, 1, 0, 0, 0, 0, 4, 4, 4, 4, 4, 4, 4 };
    }
    
    public static final void startMusic() {
        SoundManager.createSounds(17);
    }
    
    public static final void enableSounds() {
        SoundManager.preloadMask |= 0x1;
        SoundManager.preloadMask |= 0x2;
        SoundManager.preloadMask |= 0x200;
        SoundManager.preloadMask |= 0x20;
    }
    
    public static final boolean isReady() {
        for (int i = 0; i < 17; ++i) {
            if ((SoundManager.preloadMask & 1 << i) != 0x0 && (SoundManager.loadedMask & 1 << i) == 0x0 && SoundManager.load(i)) {
                return false;
            }
        }
        SoundManager2.musicState = 3;
        return true;
    }
    
    public static final void stopSounds() {
        SoundManager.stop(0);
        if (SoundManager2.musicState == 3) {
            return;
        }
        SoundManager.load(1);
        SoundManager.load(9);
        SoundManager.load(5);
        SoundManager2.musicState = 2;
    }
    
    public static final void playIntro() {
        if (SoundManager2.musicState == 1 || SoundManager2.musicState == 3) {
            return;
        }
        PoolGame2.aiming = false;
        SoundManager.load(0);
        SoundManager2.musicState = 1;
    }
    
    public static final void releaseAll() {
        for (int i = 16; i >= 0; --i) {
            SoundManager.releaseTrack(i);
        }
        SoundManager2.musicState = 0;
    }
    
    public static final void playSound(final int soundId) {
        if (!GameOptions.soundEnabled) {
            return;
        }
        if (soundId == 13) {
            return;
        }
        if (soundId >= 17) {
            return;
        }
        SoundManager.play(soundId);
    }
    
    public static final void playClick() {
        if (!GameOptions.soundEnabled) {
            return;
        }
        if (SoundManager.isPlaying(0)) {
            return;
        }
        SoundManager.play(0);
    }
    
    public static final void muteAll() {
        for (int i = 16; i >= 0; --i) {
            SoundManager.stop(i);
        }
    }
}
