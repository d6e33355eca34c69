/*
 * Keeps twelve five-entry score tables, the best progress per challenge, a 32-place ladder of ids
 * and points, bonus scores and one pending score, all stored through Achievements in a fixed
 * order. initialize must run before the other methods, because it allocates names, scores,
 * progress and currentScores. Outside altMode, updateBest and submitScore insert a qualifying
 * score into its table and mark it pending until clearPendingScore. adjustRivalScores moves ladder
 * entries by adjacent swaps, and resetTables copies the tables into players for display.
 */
package unnamed;

import com.iplay.wsc20093d.WSC20093D;

public final class HighScores {

    /**
     * Index 0 has no table; indexes 1 to 12 mirror names and scores at table minus 1.
     */
    public static Stats[] players = new Stats[13];
    public static Stats currentPlayer;
    private static int currentIndex = 1;
    public static boolean useAlternate = false;
    public static final char[] defaultName = "Player".toCharArray();
    private static String[][] names;
    private static int[][] scores;
    /**
     * Slots 0 to 12 hold bonus values from setBonus and slot 13 holds the pending score.
     */
    private static int[] currentScores;
    private static int[] progress;
    /**
     * Each row holds an id and its points, kept in descending point order by adjustRankScore.
     */
    private static int[][] ranks = new int[32][2];
    /**
     * Bits 0 to 13 choose which currentScores entries fillPlayerScores lists; bit 13, value 8192,
     * also marks a pending score.
     */
    private static int flags = 0;
    public static char[] currentName = null;
    public static char[] savedName = null;
    public static boolean nameEntered = false;
    public static int currentTable = 0;
    private static int dataSize;

    public HighScores() {
        initialize();
    }

    /**
     * Reads fields in exactly the order save writes them; the name is then copied so currentName
     * and savedName are separate arrays.
     */
    public static final void load() {
        for (int tableIdx = 0; tableIdx < 12; tableIdx++) {
            for (int slotIdx = 0; slotIdx < 5; slotIdx++) {
                names[tableIdx][slotIdx] = new String(Achievements.readChars());
                scores[tableIdx][slotIdx] = Achievements.readInt();
            }
        }
        for (int tableIdx = 0; tableIdx < 12; tableIdx++) {
            progress[tableIdx] = Achievements.readInt();
        }
        for (int i = 0; i < 14; i++) {
            currentScores[i] = Achievements.readInt();
        }
        for (int i = 0; i < 32; i++) {
            ranks[i][0] = Achievements.readInt();
            ranks[i][1] = Achievements.readInt();
        }
        currentTable = Achievements.readInt();
        flags = Achievements.readInt();
        nameEntered = Achievements.readBoolean();
        savedName = Achievements.readChars();
        currentName = new char[savedName.length];
        System.arraycopy(savedName, 0, currentName, 0, savedName.length);
    }

    public static final void save() {
        for (int tableIdx = 0; tableIdx < 12; tableIdx++) {
            for (int slotIdx = 0; slotIdx < 5; slotIdx++) {
                Achievements.writeChars(names[tableIdx][slotIdx].toCharArray());
                Achievements.writeInt(scores[tableIdx][slotIdx], false);
            }
        }
        for (int tableIdx = 0; tableIdx < 12; tableIdx++) {
            Achievements.writeInt(progress[tableIdx], false);
        }
        for (int i = 0; i < 14; i++) {
            Achievements.writeInt(currentScores[i], false);
        }
        for (int i = 0; i < 32; i++) {
            Achievements.writeInt(ranks[i][0], false);
            Achievements.writeInt(ranks[i][1], false);
        }
        Achievements.writeInt(currentTable, false);
        Achievements.writeInt(flags, false);
        Achievements.writeBoolean(nameEntered, false);
        Achievements.writeChars(savedName);
    }

    /**
     * An index of -1 keeps the previous player; the alternate Stats is used only when requested
     * and present.
     */
    public static final void selectPlayer(int playerIndex, boolean alternate) {
        if (playerIndex != -1) {
            currentIndex = playerIndex;
        }
        currentPlayer = players[currentIndex];
        useAlternate = alternate;
        if (useAlternate && currentPlayer.alternate != null) {
            currentPlayer = currentPlayer.alternate;
        }
    }

    /**
     * A null argument returns all 13 indexes; otherwise it returns the indexes whose
     * highlightIndex is -1, or null when there are none.
     */
    public static final int[] findEmptySlots(Stats[] slots) {
        if (slots == null) {
            int[] allSlots = new int[13];
            for (int i = 0; i < allSlots.length; i++) {
                allSlots[i] = i;
            }
            return allSlots;
        }
        int count = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].highlightIndex == -1) {
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        int[] emptySlots = new int[count];
        int idx = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].highlightIndex == -1) {
                emptySlots[idx++] = i;
            }
        }
        return emptySlots;
    }

    /**
     * Shifts entries scoring at or below the pending score down one place, dropping slot 4, so a
     * tie ranks above the older entry. Example: [900,800,700,600,500] with 700 becomes
     * [900,800,700 new,700,600]. Returns the 0-based table index.
     */
    private static int insertScore() {
        if (!hasPendingScore()) {
            return 0;
        }
        new StringBuffer().append("Score waiting for table: ").append(Stats.labels[currentTable]).toString();
        int table = currentTable - 1;
        int slotIdx;
        for (slotIdx = 4; slotIdx > 0 && scores[table][slotIdx - 1] <= currentScores[13]; slotIdx--) {
            scores[table][slotIdx] = scores[table][slotIdx - 1];
            names[table][slotIdx] = new String(names[table][slotIdx - 1]);
        }
        scores[table][slotIdx] = currentScores[13];
        names[table][slotIdx] = new String(currentName);
        return table;
    }

    /**
     * The table index is one above the challenge; progress keeps only the higher score, but the
     * score is submitted either way.
     */
    public static final boolean updateBest(int challenge, int score) {
        boolean improved = false;
        currentTable = 1 + challenge;
        if (score > progress[challenge]) {
            progress[challenge] = score;
            improved = true;
        }
        submitScore(currentTable, score);
        Achievements.commit();
        return improved;
    }

    /**
     * -8193 is ~8192, so both branches also clear the pending-score bit and zero slot 13.
     */
    public static final void setBonus(int flagIdx, int enabled, int score) {
        if (enabled == 1) {
            currentScores[flagIdx] = score;
            flags |= 1 << flagIdx;
            flags &= -8193;
        } else {
            currentScores[flagIdx] = 0;
            flags &= ~(1 << flagIdx);
        }
        currentScores[13] = 0;
        flags &= -8193;
        Achievements.commit();
    }

    /**
     * Outside altMode table 0 is ignored, the score must reach the fifth entry of its table, and
     * it is inserted at once. In altMode only a positive score is marked pending, with no table
     * insertion.
     */
    private static void submitScore(int tableIdx, int scoreVal) {
        if (!WSC20093D.altMode) {
            if (tableIdx == 0) {
                return;
            }
            tableIdx--;
            if (scoreVal < scores[tableIdx][4]) {
                return;
            }
        }
        if (!WSC20093D.altMode || scoreVal > 0) {
            currentScores[13] = scoreVal;
            flags |= 8192;
            if (!WSC20093D.altMode) {
                insertScore();
            }
        }
    }

    public static final boolean hasPendingScore() {
        if ((flags & 8192) != 0) {
            return true;
        }
        return false;
    }

    public static final int getPendingScore() {
        return currentScores[13];
    }

    public static final int getCurrentTable() {
        return currentTable;
    }

    public static final void clearPendingScore() {
        flags &= -8193;
        Achievements.commit();
    }

    /**
     * Highlights the first entry whose name equals currentName; index 0 is skipped.
     */
    private static void initPlayers(Stats[] playerList) {
        for (int table = 1; table < playerList.length; table++) {
            playerList[table].entryCount = 5;
            playerList[table].highlightIndex = -1;
            for (int slotIdx = 0; slotIdx < 5; slotIdx++) {
                playerList[table].entryPositions[slotIdx] = slotIdx + 1;
                playerList[table].entryNames[slotIdx] = new String(names[table - 1][slotIdx]);
                playerList[table].entryScores[slotIdx] = scores[table - 1][slotIdx];
                if (playerList[table].entryNames[slotIdx].compareTo(new String(currentName)) == 0 && playerList[table].highlightIndex == -1) {
                    playerList[table].highlightIndex = slotIdx;
                }
            }
        }
    }

    public static final void resetTables() {
        // In altMode players[0] is neither replaced nor initialised.
        int startIdx = WSC20093D.altMode ? 1 : 0;
        for (int idx = startIdx; idx < 13; idx++) {
            players[idx] = new Stats();
            players[idx].init(5, idx);
        }
        initPlayers(players);
    }

    /**
     * Slot 13 is labelled by the current table, the others by their own index; the arrays are
     * sized to the number of set bits.
     */
    public static final void fillPlayerScores(Stats playerStats) {
        playerStats.entryCount = 0;
        for (int i = 0; i < 14; i++) {
            if ((1 << i & flags) != 0) {
                playerStats.entryCount += 1;
            }
        }
        playerStats.entryNames = new String[playerStats.entryCount];
        playerStats.entryScores = new int[playerStats.entryCount];
        playerStats.entryDetails = new String[playerStats.entryCount];
        int scoreIdx = 0;
        for (int i = 0; i < 14; i++) {
            if ((1 << i & flags) != 0) {
                if (i != 13) {
                    playerStats.entryNames[scoreIdx] = new String(Stats.labels[i]);
                } else {
                    playerStats.entryNames[scoreIdx] = new String(Stats.labels[currentTable]);
                }
                playerStats.entryScores[scoreIdx] = currentScores[i];
                scoreIdx++;
            }
        }
    }

    public static final void setProgress(int tableIdx, int levelVal) {
        if (tableIdx >= 12) {
            return;
        }
        progress[tableIdx] = levelVal;
        Achievements.commit();
    }

    /**
     * Compares progress with three thresholds from pocketData. Example: thresholds 100/200/300
     * give 1 for progress 250, -1 for 50 and -2 for any negative value.
     */
    public static final int getProgressLevel(int tableIdx) {
        if (progress[tableIdx] >= BallSet.pocketData[tableIdx][2]) {
            return 2;
        }
        if (progress[tableIdx] >= BallSet.pocketData[tableIdx][1]) {
            return 1;
        }
        if (progress[tableIdx] >= BallSet.pocketData[tableIdx][0]) {
            return 0;
        }
        return progress[tableIdx] >= 0 ? -1 : -2;
    }

    public static final int getRankId(int rank) {
        return ranks[rank][0];
    }

    public static final int getRankScore(int rank) {
        return ranks[rank][1];
    }

    /**
     * Returns 0 when the id is absent, the same as for the top place.
     */
    public static final int findRankIndex(int targetId) {
        for (int i = 0; i < 32; i++) {
            if (ranks[i][0] == targetId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The winner gains 50 for a gap under 100, half the gap under 1000, else 500, and the loser
     * loses half of that. Example: gap 400 gives +200 and -100. Id 31 is always adjusted second,
     * so the result is its own movement.
     */
    public static final int adjustRivalScores(int winnerId, int loserId) {
        int winnerStanding = 0;
        int loserStanding = 0;
        int netScore = 0;
        for (int i = 0; i < 32; i++) {
            if (ranks[i][0] == winnerId) {
                winnerStanding = i;
            } else if (ranks[i][0] == loserId) {
                loserStanding = i;
            }
        }
        int scoreDiff = ranks[winnerStanding][1] - ranks[loserStanding][1];
        if (scoreDiff < 0) {
            scoreDiff = -scoreDiff;
        }
        int winnerDelta = 50;
        if (scoreDiff < 100) {
            winnerDelta = 50;
        } else if (scoreDiff < 1000) {
            winnerDelta = scoreDiff >> 1;
        } else {
            winnerDelta = 500;
        }
        if (winnerId == 31) {
            adjustRankScore(loserId, -(winnerDelta >> 1));
            netScore = adjustRankScore(winnerId, winnerDelta);
        } else {
            adjustRankScore(winnerId, winnerDelta);
            netScore = adjustRankScore(loserId, -(winnerDelta >> 1));
        }
        return netScore;
    }

    /**
     * Moves the entry by adjacent swaps until the order holds. It returns the places moved down
     * for a loss, and minus the places moved up for a gain, e.g. rank 5 to 3 gives -2. For id 31 a
     * gain is also submitted to table 0, which submitScore ignores outside altMode.
     */
    private static int adjustRankScore(int playerId, int scoreDelta) {
        int oldRank = 0;
        int rank = 0;
        for (rank = 0; rank < 32; rank++) {
            if (ranks[rank][0] == playerId) {
                oldRank = rank;
                ranks[rank][1] = ranks[rank][1] + scoreDelta;
                break;
            }
        }
        int finalScore = ranks[rank][1];
        if (scoreDelta < 0) {
            int swapIdx;
            for (swapIdx = oldRank + 1; swapIdx < 32 && ranks[swapIdx - 1][1] < ranks[swapIdx][1]; swapIdx++) {
                int tempId = ranks[swapIdx][0];
                int tempScore = ranks[swapIdx][1];
                ranks[swapIdx][0] = ranks[swapIdx - 1][0];
                ranks[swapIdx][1] = ranks[swapIdx - 1][1];
                ranks[swapIdx - 1][0] = tempId;
                ranks[swapIdx - 1][1] = tempScore;
            }
            return swapIdx - (oldRank + 1);
        }
        if (scoreDelta > 0) {
            int swapIdx;
            for (swapIdx = oldRank - 1; swapIdx >= 0 && ranks[swapIdx + 1][1] > ranks[swapIdx][1]; swapIdx--) {
                int tempId = ranks[swapIdx][0];
                int tempScore = ranks[swapIdx][1];
                ranks[swapIdx][0] = ranks[swapIdx + 1][0];
                ranks[swapIdx][1] = ranks[swapIdx + 1][1];
                ranks[swapIdx + 1][0] = tempId;
                ranks[swapIdx + 1][1] = tempScore;
            }
            if (playerId == 31) {
                currentTable = 0;
                submitScore(currentTable, finalScore);
                if (getRankId(0) == playerId) {
                    PoolMatch.markAwardPending(18);
                }
            }
            return swapIdx - (oldRank - 1);
        }
        return 0;
    }

    /**
     * Only replaces table names while no name has been entered.
     */
    public static final void loadDefaultNames() {
        if (!nameEntered) {
            for (int tableIdx = 11; tableIdx >= 0; tableIdx--) {
                for (int slotIdx = 0; slotIdx < 5; slotIdx++) {
                    names[tableIdx][slotIdx] = new String(Avatars.getPlayerName(slotIdx));
                }
            }
        }
    }

    public static final void clampProgress() {
        for (int i = 0; i < 12; i++) {
            if (progress[i] < 0) {
                progress[i] = 0;
            }
        }
    }

    public static final int initialize() {
        dataSize = 0;
        names = new String[12][5];
        scores = new int[12][5];
        dataSize += 260;
        currentTable = 0;
        dataSize += 4;
        for (int i = 0; i < 32; i++) {
            ranks[i][0] = i;
            dataSize += 4;
            ranks[i][1] = 103 * (32 - i);
            dataSize += 4;
        }
        for (int tableIdx = 11; tableIdx >= 0; tableIdx--) {
            for (int slotIdx = 0; slotIdx < 5; slotIdx++) {
                if (BitmapFont.isLoaded()) {
                    names[tableIdx][slotIdx] = new String(Avatars.getPlayerName(slotIdx));
                } else {
                    names[tableIdx][slotIdx] = new String("");
                }
                // Entries step down evenly from the top threshold. Example: 1000 and 200 give a
                // step of 200 and the scores 1000, 800, 600, 400, 200; integer division truncates
                // the step.
                scores[tableIdx][slotIdx] = BallSet.pocketData[tableIdx][2] - (slotIdx * ((BallSet.pocketData[tableIdx][2] - BallSet.pocketData[tableIdx][0]) / 4));
            }
        }
        progress = new int[12];
        for (int i = 0; i < 12; i++) {
            if (i == 0) {
                progress[i] = 0;
            } else {
                // Only challenge 0 starts at 0; the others start at -1, which getProgressLevel
                // reports as -1.
                progress[i] = -1;
            }
            dataSize += 4;
        }
        currentScores = new int[14];
        for (int i = 0; i < 14; i++) {
            currentScores[i] = 0;
            dataSize += 4;
        }
        flags = 0;
        dataSize += 4;
        dataSize++;
        // The default name is kept unless a name was entered in altMode.
        if (!nameEntered || !WSC20093D.altMode) {
            savedName = defaultName;
            currentName = defaultName;
            nameEntered = false;
        }
        return dataSize;
    }
}
