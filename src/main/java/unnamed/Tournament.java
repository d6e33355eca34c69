/*
 * Keeps a 32-player knockout bracket of five rounds in one flat array of 31 slots. shuffleSeeds
 * draws a new bracket. advanceRound records the match just played at position 0, simulates the
 * other matches of that round and can fill the next round with the winners. saveState and
 * loadState write and read the round and every slot through Achievements in the same order. The
 * slots array exists only after reset has run, and the other methods index it.
 */
package unnamed;

import java.util.Random;

public final class Tournament
{
    /**
     * Matches per round, from 16 down to the single final, 31 in total.
     */
    public static final int[] ROUND_SIZES;
    /**
     * Frames per round's match; the first to 1 + (n - 1) / 2 wins, e.g. 3 of a best of 5.
     */
    public static final int[] BEST_OF;
    /**
     * Set by reset to the number of values saveState writes.
     */
    private static int byteCount;
    private static Slot[] slots;
    private static int round;
    
    static {
        ROUND_SIZES = new int[] { 16, 8, 4, 2, 1 };
        BEST_OF = new int[] { 3, 3, 5, 7, 9 };
        Tournament.byteCount = 0;
        Tournament.round = 0;
    }
    
    /**
     * Reads in the order saveState writes: the round, then both players and both results of each
     * slot.
     */
    public static final void loadState() {
        round = Achievements.readValue();
        for (int i = 0; i < 31; ++i) {
            slots[i].players[0] = Achievements.readValue();
            slots[i].players[1] = Achievements.readValue();
            slots[i].results[0] = Achievements.readValue();
            slots[i].results[1] = Achievements.readValue();
        }
    }
    
    public static final void saveState() {
        Achievements.writeValue((byte)Tournament.round, false);
        for (int i = 0; i < 31; ++i) {
            Achievements.writeValue(slots[i].players[0], false);
            Achievements.writeValue(slots[i].players[1], false);
            Achievements.writeValue(slots[i].results[0], false);
            Achievements.writeValue(slots[i].results[1], false);
        }
    }
    
    /**
     * A round or position out of range is ignored here, and getSlot returns null for it. Position
     * 1 of round 2 lands at index 16 + 8 + 1 = 25.
     */
    public static final void setSlot(final int roundIndex, final int position, final Slot slot) {
        if (roundIndex < 0 || roundIndex >= 5) {
            return;
        }
        if (position < 0 || position >= Tournament.ROUND_SIZES[roundIndex]) {
            return;
        }
        // Slots of earlier rounds come first in the flat array
        int offset = 0;
        for (int i = 0; i < roundIndex; ++i) {
            offset += Tournament.ROUND_SIZES[i];
        }
        Tournament.slots[offset + position] = slot;
    }
    
    public static final Slot getSlot(final int roundIndex, final int position) {
        if (roundIndex < 0 || roundIndex >= 5) {
            return null;
        }
        if (position < 0 || position >= Tournament.ROUND_SIZES[roundIndex]) {
            return null;
        }
        int offset = 0;
        for (int i = 0; i < roundIndex; ++i) {
            offset += Tournament.ROUND_SIZES[i];
        }
        return Tournament.slots[offset + position];
    }
    
    public static final int getRound() {
        return Tournament.round;
    }
    
    /**
     * Awards 5 points when Platform.getOther() is 0, stores the BallSet match at position 0 of the
     * finished round, then moves to the next round.
     */
    public static final void advanceRound() {
        final int finishedRound = Tournament.round;
        if (Platform.getOther() == 0) {
            PlayerStats.tournamentPoints += 5;
        }
        setSlot(finishedRound, 0, new Slot((byte)BallSet.getAvatarId(0), (byte)BallSet.getAvatarId(1), (byte)BallSet.getFramesWon(0), (byte)BallSet.getFramesWon(1)));
        final Random random = new Random();
        ++Tournament.round;
        // After the final, a new bracket is drawn at once; when getOther() is 0, flag 2097152 and
        // 10 more points are awarded. shuffleSeeds does the commit on this path.
        if (Tournament.round == 5) {
            shuffleSeeds();
            GameOptions.matchSaved = false;
            if (Platform.getOther() == 0) {
                Platform.getShot().addFlags(2097152);
                PlayerStats.tournamentPoints += 10;
            }
            return;
        }
        // Simulate the other matches of the finished round, weighted by player strength
        for (int i = 1; i < Tournament.ROUND_SIZES[finishedRound]; ++i) {
            final Slot slot = getSlot(finishedRound, i);
            final int winningScore = 1 + (Tournament.BEST_OF[finishedRound] - 1 >> 1);
            final byte playerA = slot.players[0];
            final byte playerB = slot.players[1];
            final int strengthDiff = Avatars.getStat(playerA, 2) + Avatars.getStat(playerA, 0) + Avatars.getStat(playerA, 1) - (Avatars.getStat(playerB, 2) + Avatars.getStat(playerB, 0) + Avatars.getStat(playerB, 1));
            // The roll runs from 0 to 300, so equal players give A 150 of 301 outcomes, and each
            // point of strength advantage adds two: a difference of 10 makes it 170 of 301. The
            // loser scores from 0 up to one less than the winning score.
            if (Math.abs(random.nextInt() % 301) < 150 + (strengthDiff << 1)) {
                slot.results[0] = (byte)winningScore;
                slot.results[1] = (byte)Math.abs(random.nextInt() % winningScore);
            }
            else {
                slot.results[1] = (byte)winningScore;
                slot.results[0] = (byte)Math.abs(random.nextInt() % winningScore);
            }
        }
        // When the other side's control type is 0, slot j of the next round gets the winners of
        // slots 2j and 2j+1 and results of -1; otherwise the match-saved flag is cleared.
        if (finishedRound != Tournament.round && BallSet.getControlType(Platform.getOther()) == 0) {
            for (int j = 0; j < Tournament.ROUND_SIZES[Tournament.round]; ++j) {
                final Slot firstSlot = getSlot(finishedRound, j << 1);
                final Slot secondSlot = getSlot(finishedRound, (j << 1) + 1);
                final Slot nextSlot;
                (nextSlot = getSlot(Tournament.round, j)).results[0] = (nextSlot.results[1] = -1);
                nextSlot.players[0] = firstSlot.getWinner();
                nextSlot.players[1] = secondSlot.getWinner();
            }
        }
        else {
            GameOptions.matchSaved = false;
        }
        Achievements.commit();
    }
    
    /**
     * Allocates fresh slots and returns 31 × 4 + 1 = 125, the number of values saveState writes.
     */
    public static final int reset() {
        Tournament.byteCount = 0;
        Tournament.slots = new Slot[31];
        for (int i = 0; i < 31; ++i) {
            Tournament.slots[i] = new Slot();
            Tournament.byteCount += 4;
        }
        Tournament.round = 0;
        return ++Tournament.byteCount;
    }
    
    /**
     * Shuffles the ids 0 to 31 by swapping a random pick among the remaining places with the last
     * of them, then seeds id 31 first.
     */
    public static final void shuffleSeeds() {
        for (int i = 0; i < 31; ++i) {
            Tournament.slots[i] = new Slot();
        }
        final int[] order = new int[32];
        final int[] seeds = new int[32];
        final Random random = new Random();
        final int[] shuffled = new int[32];
        for (int j = 0; j < 32; ++j) {
            order[j] = j;
        }
        for (int k = 0; k < 32; ++k) {
            shuffled[k] = order[k];
        }
        int remaining = 32;
        for (int l = 0; l < 32; ++l) {
            final int pick = MathUtil.abs(random.nextInt() % remaining);
            --remaining;
            final int swap = shuffled[remaining];
            shuffled[remaining] = shuffled[pick];
            shuffled[pick] = swap;
        }
        // Player 31 always takes the first seed
        int filled = 0;
        seeds[filled++] = 31;
        while (filled < 32) {
            seeds[filled] = ((shuffled[filled] == 31) ? shuffled[31] : shuffled[filled]);
            ++filled;
        }
        // Copies shuffled into seeds from index 1, skipping id 31: a shuffled order starting 4,
        // 31, 9 gives seeds 31, 4, 9.
        int source = 0;
        int target = 1;
        while (target < 32) {
            if (shuffled[source] == 31) {
                ++source;
            }
            seeds[target] = shuffled[source];
            ++target;
            ++source;
        }
        // Round 0 pairs consecutive seeds, so id 31 meets seeds[1] in slot 0; later rounds start
        // empty, with -1 in every field.
        for (int match = 0; match < Tournament.ROUND_SIZES[0]; ++match) {
            setSlot(0, match, new Slot((byte)seeds[match * 2], (byte)seeds[match * 2 + 1], (byte)(-1), (byte)(-1)));
        }
        for (int roundIndex = 1; roundIndex < 5; ++roundIndex) {
            for (int match = 0; match < Tournament.ROUND_SIZES[roundIndex]; ++match) {
                setSlot(roundIndex, match, new Slot((byte)(-1), (byte)(-1), (byte)(-1), (byte)(-1)));
            }
        }
        // The first pair become BallSet's two players, and player 1 gets control type 1.
        Tournament.round = 0;
        BallSet.createPlayers(2);
        BallSet.setAvatarId(0, seeds[0]);
        BallSet.setAvatarId(1, seeds[1]);
        BallSet.setControlType(1, 1);
        Achievements.commit();
    }
}
