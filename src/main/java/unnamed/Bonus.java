/*
 * Keeps an awarded flag for each id 0 to 20. award saves the whole record at once, while load and
 * save move all 21 flags in index order through Achievements' shared stream during its load and
 * commit.
 */
package unnamed;

// The 21 awards (text 249+i), kept in the saved record through Achievements.
public final class Bonus {
   private static final boolean[] awarded = new boolean[21];

   public static final boolean isAwarded(int id) {
      return awarded[id];
   }

   public static final void award(int id) {
      awarded[id] = true;
      Achievements.commit();
   }

   public static final void load() {
      for(int i = 0; i < 21; ++i) {
         awarded[i] = Achievements.readBoolean();
      }

   }

   public static final void save() {
      for(int i = 0; i < 21; ++i) {
         Achievements.writeBoolean(awarded[i], false);
      }

   }

   public static final void reset() {
      for(int i = 0; i < 21; ++i) {
         awarded[i] = false;
      }

   }
}
