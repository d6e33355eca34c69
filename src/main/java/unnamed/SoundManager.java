/*
 * Keeps one Mobile Media API Player per sound track in a static table, loads each one on demand
 * from a resource, and plays at most one track at a time. Bit i of loadedMask records that track i
 * has been loaded or attempted, and preloadMask marks the tracks that isReady loads during
 * startup, one per call. play lets a playing sound be cut only by a track in a higher SOUND_GROUPS
 * group, and only 300 ms after it started. musicState becomes 0 after releaseAll, 1 after
 * loadMusic, 2 after stopSounds and 3 once preloading finishes.
 */
package unnamed;

import com.iplay.wsc20093d.WSC20093D;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager {
  private static Player[] players = null;
  private static int currentId = -1;
  private static long lastStartTime = 0l;
  public static int loadedMask = 0;
  public static int loadedCount = 0;
  public static int preloadMask = 0;
  public static final void createSounds(int count) {
    if (players == null) {
      // The table is allocated only once; later calls keep the existing table and its size.
      players = new Player[count];
      SoundManager.selectPreloads();
    }
  }

  public static final boolean load(int index) {
    if (players == null)
      return false;
    // The bit is set after any attempt, so a second call for the same track returns false without
    // loading again.
    if ((loadedMask & (1 << index)) != 0)
      return false;
    players[index] = null;
    InputStream stream = null;
    boolean ok = true;
    String mime = null;
    int trials = 0;
    // try each known file suffix until a resource is found
    while (trials++ < AudioFormats.suffixes.length) {
      stream = WSC20093D.canvas.getClass().getResourceAsStream(
          "/" + SoundManager.SOUND_NAMES[index] + AudioFormats.suffixes[trials - 1]);
      if (stream != null)
        break;
    }
    if (stream == null)
      return false;
    // trials ends one past the index of the suffix that opened a stream, hence trials - 1. A
    // suffix ending in none of these three leaves mime null.
    if (AudioFormats.suffixes[trials - 1].endsWith("wav")) {
      mime = "audio/x-wav";
    } else if (AudioFormats.suffixes[trials - 1].endsWith("mid")) {
      mime = "audio/midi";
    } else if (AudioFormats.suffixes[trials - 1].endsWith("amr")) {
      mime = "audio/amr";
    }
    try {
      try {
        players[index] = Manager.createPlayer(stream, mime);
        players[index].realize();
        players[index].prefetch();

        // Track 0, the music, plays at level 75; every other track plays at 100.
        int level = 75;
        if (index > 0) {
          level = 100;
        }
        volume =
            (VolumeControl) players[index].getControl("VolumeControl");
        if (volume != null)
          volume.setLevel(level);
      } catch (Throwable e) {
        // A failed player is dropped, but the stream is still closed and the track is still marked
        // as loaded.
        players[index] = null;
        ok = false;
      }
    } finally {
      try {
        stream.close();
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }

    loadedMask |= (1 << index);
    loadedCount++;

    System.gc();

    return ok;
  }

  public static final void releaseTrack(int index) {
    if (players == null || index < 0)
      return;
    if (players[index] != null)
      unload(index);
  }

  public static final int play(int track) {

    if (!GameOptions.soundEnabled)
      return -1;
    if (PoolMatch.aiming)
      return -1;
    if (players == null)
      return -1;
    if (players[track] == null)
      return -1;
    if (players[track].getState() == Player.CLOSED)
      return -1;

    // Example: cuesoft (group 1) is playing and potsoft (group 3) is requested 400 ms after the
    // cue started, so the cue is stopped and the pot starts. An equal or lower group, a start
    // under 300 ms ago, or a failed stop leaves the current sound playing and returns its id.
    if (isPlaying(currentId)) {
      if (SoundManager.SOUND_GROUPS[track] > SoundManager.SOUND_GROUPS[currentId]) {

        // at least 300 ms since the last start before another sound cuts it
        if (System.currentTimeMillis() - lastStartTime < 300l || !stop(currentId)) {
          return currentId;
        }
      } else {
        return currentId;
      }
    }

    try {
      currentId = track;
      lastStartTime = System.currentTimeMillis();
      players[track].start();
      return track;
    } catch (Throwable e) {
      return -1;
    }
  }

  public static final boolean isPlaying(int track) {
    if (players == null || track < 0)
      return false;
    if (players[track] == null)
      return false;
    if (players[track].getState() == Player.STARTED)
      return true;
    return false;
  }

  public static final boolean stop(int track) {
    if (players == null)
      return false;
    try {
      if (players[track] != null)
        players[track].stop();
    } catch (Throwable e) {
      return false;
    }
    return true;
  }

  public static final void unload(int index) {
    if (players == null)
      return;
    if (players[index] != null) {
      try {
        players[index].deallocate();
        players[index].close();
        players[index] = null;
      } catch (Throwable e) {
        return;
      } finally {
        // The finally block also runs after the early return in catch. So the bit is cleared and
        // the count dropped even if the release threw; XOR clears the bit because load had set it.
        loadedMask ^= (1 << index);
        loadedCount--;
      }
    }
  }

  private static VolumeControl volume;

  public static int musicState;
  public static final String[] SOUND_NAMES;
  public static final int[] SOUND_GROUPS;

  static {
    SoundManager.musicState = 0;
    SOUND_NAMES = new String[] { "music", "ballsoft", "ballmedium", "ballhard", "ballslow", "potsoft", "potmedium", "pothard", "potslow", "cuesoft", "cuemedium", "cuehard", "cueslow", "cushsoft", "cushmedium", "cushhard", "cushslow", "crowdgoodshot", "crowdframewon", "crowdmatchwon", "crowdoops", "crowdoops2", "crowdooh", "standingovation" };
    // Priority for each name in SOUND_NAMES; in play, a higher number may interrupt a lower one.
    SOUND_GROUPS = new int[] { 0, 2, 2, 2, 2, 3, 3, 3, 3, 1, 1, 1, 1, 0, 0, 0, 0, 4, 4, 4, 4, 4, 4, 4 };
  }

  public static final void initSounds() {
    // Only the first 17 names get a player slot, so crowdgoodshot and the names after it have
    // none.
    SoundManager.createSounds(17);
  }

  public static final void selectPreloads() {
    // Bits 0, 1, 9 and 5 select music, ballsoft, cuesoft and potsoft.
    SoundManager.preloadMask |= 0x1;
    SoundManager.preloadMask |= 0x2;
    SoundManager.preloadMask |= 0x200;
    SoundManager.preloadMask |= 0x20;
  }

  public static final boolean isReady() {
    for (int i = 0; i < 17; ++i) {
      // A call returns false as soon as one track loads successfully, which spreads loading over
      // frames. A failed load still sets its bit and the loop moves on. If all four preloads
      // succeed, the fifth call returns true.
      if ((SoundManager.preloadMask & 1 << i) != 0x0 && (SoundManager.loadedMask & 1 << i) == 0x0 && SoundManager.load(i)) {
        return false;
      }
    }
    SoundManager.musicState = 3;
    return true;
  }

  public static final void stopSounds() {
    SoundManager.stop(0);
    // Once preloading has finished, the effects are already loaded, so only the music is stopped.
    if (SoundManager.musicState == 3) {
      return;
    }
    // These are the same three effect tracks that selectPreloads marks.
    SoundManager.load(1);
    SoundManager.load(9);
    SoundManager.load(5);
    SoundManager.musicState = 2;
  }

  public static final void loadMusic() {
    // Music is loaded only from states 0 and 2; the aiming flag is cleared first, because play
    // refuses to start anything while it is set.
    if (SoundManager.musicState == 1 || SoundManager.musicState == 3) {
      return;
    }
    PoolMatch.aiming = false;
    SoundManager.load(0);
    SoundManager.musicState = 1;
  }

  public static final void releaseAll() {
    for (int i = 16; i >= 0; --i) {
      SoundManager.releaseTrack(i);
    }
    SoundManager.musicState = 0;
  }

  public static final void playSound(final int soundId) {
    if (!GameOptions.soundEnabled) {
      return;
    }
    // Track 13 (cushsoft) is never played, and ids of 17 or more have no player slot.
    if (soundId == 13) {
      return;
    }
    if (soundId >= 17) {
      return;
    }
    SoundManager.play(soundId);
  }

  public static final void playMusic() {
    if (!GameOptions.soundEnabled) {
      return;
    }
    if (SoundManager.isPlaying(0)) {
      return;
    }
    SoundManager.play(0);
  }

  public static final void muteAll() {
    // Only stops players; every loaded player stays prefetched for the next play.
    for (int i = 16; i >= 0; --i) {
      SoundManager.stop(i);
    }
  }
}
