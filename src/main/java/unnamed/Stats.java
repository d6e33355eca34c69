/*
 * Holds one score table's rows in parallel arrays that init allocates; a new instance must get
 * init before use, since the constructor leaves them null. The static labels array is shared by
 * every instance.
 */
package unnamed;

// One high-score table: table 0 is the ranking, tables 1..12 the challenges.
public final class Stats
{
    public static char[][] labels;
    public int entryCount;
    public int highlightIndex;
    public int[] entryPositions;
    public String[] entryNames;
    public int[] entryScores;
    public String[] entryDetails;
    public Stats alternate;
    public Object rankTable;

    static {
        Stats.labels = new char[13][0];
    }

    public Stats() {
        this.entryCount = 0;
        this.highlightIndex = -1;
        this.alternate = null;
        this.rankTable = null;
    }

    public final void init(final int capacity, final int tableId) {
        this.entryCount = 0;
        this.highlightIndex = -1;
        this.entryPositions = new int[capacity];
        this.entryNames = new String[capacity];
        this.entryScores = new int[capacity];
        this.entryDetails = new String[capacity];
        // Table 0 takes text 134 and table t takes 232 + t, so table 12 takes 244.
        Stats.labels[tableId] = BitmapFont.getString((tableId == 0) ? 134 : (232 + tableId));
    }
}
