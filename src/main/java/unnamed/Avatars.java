package unnamed;

// The 32 characters: names, head images and skill stats (0 aim, 1 cue-ball control, 2 power), 0..100.
// Id 31 is the user, whose stats are PlayerStats.statLevels and whose name is HighScores.savedName.
public final class Avatars {
   /**
    * Names and stats cover ids 0..30 only. Id 31 is answered before these arrays are read, and any
    * other id throws ArrayIndexOutOfBoundsException.
    */
   private static final String[] names = new String[]{"Mark Dalton", "Ian Fletcher", "Ray Hollis", "Tom Bishop", "Sam Archer", "Joe Kendall", "Dan Mercer", "Lee Porter", "Alan Shaw", "Neil Barker", "Ross Whitby", "Paul Lowe", "Gary Finch", "Carl Reed", "Owen Price", "Dave Nolan", "Matt Cole", "Ken Walsh", "Phil Hardy", "Tony Sharp", "Rob Quinn", "Ben Moss", "Nick Hale", "Jim Crane", "Eric Stone", "Luke Fenn", "Adam Pike", "Sean Doyle", "Kurt Ames", "Rick Lyle", "Andy Burns"};
   private static final int[][] stats = new int[][]{{96, 94, 92}, {94, 90, 93}, {92, 93, 88}, {90, 88, 91}, {89, 86, 87}, {87, 88, 84}, {85, 84, 86}, {84, 82, 83}, {82, 83, 80}, {80, 79, 82}, {79, 78, 77}, {77, 75, 78}, {75, 76, 73}, {74, 72, 74}, {72, 70, 71}, {70, 71, 68}, {68, 67, 69}, {66, 65, 66}, {64, 66, 62}, {62, 61, 63}, {60, 59, 60}, {58, 57, 59}, {56, 55, 54}, {54, 52, 55}, {52, 50, 51}, {50, 48, 49}, {47, 46, 48}, {45, 43, 44}, {42, 41, 43}, {40, 38, 39}, {37, 35, 36}};
   public static final String[] headNames = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};
   public static int shotPower;   // power of the last shot (x256 of the full charge), 0 below 1000
   public static int cutAngle;     // cosine of the cut angle of the aimed pot, x256

   public static final int getStat(int id, int stat) {
      if(id == 31) {
         return PlayerStats.statLevels[stat];
      }

      return stats[id][stat];
   }

   public static final char[] getPlayerName(int id) {
      if(id == 31) {
         // Returns the saved-name array itself, so a caller that writes into it changes the saved
         // name.
         return HighScores.savedName;
      }

      return names[id].toCharArray();
   }

   // After a legal pot by the user in career mode: thin cuts train aim, strong shots train power.
   public static final void refresh() {
      // A straight pot (cutAngle 256) gives thinness 0 and +2 aim. A cutAngle of 128 gives 128 >>
      // 4 = 8, so +10. A cosine above 256 is clamped to 0.
      int thinness = 256 - cutAngle;
      if(thinness < 0) {
         thinness = 0;
      }

      PlayerStats.addStat(0, 2 + (thinness >> 4));
      PlayerStats.addStat(1, 2);
      // A full charge (shotPower 256) adds 16 power.
      PlayerStats.addStat(2, shotPower >> 4);
   }
}
