package unnamed;

// One player's record in a match: who plays (human or CPU, which character) and the score.
public final class PlayerRecord {
   public int controlType;       // 0 human, 1 CPU
   public int avatarId;          // character 0..31, 31 = the user
   public int score;             // points in the current frame
   public int framesWon;         // frames won in the match
   public int shotCount;         // shots in the current frame
   public int potCount;    // balls potted in the current frame
   public int highestBreak;        // highest break in the current frame
   public int currentBreak;      // current break
   public long aimingTime;  // aiming time in the current frame (ms)

   public PlayerRecord(int controlType, int avatarId) {
      this.controlType = controlType;
      this.avatarId = avatarId;
   }

   public final void setScore(int score) {
      this.score = score;
   }

   public final void setFramesWon(int framesWon) {
      this.framesWon = framesWon;
   }

   public final void addFrame() {
      ++this.framesWon;
   }

   public final void record(long dt) {
      this.aimingTime += dt;
   }

   // own = true: points of an own pot (also counted in the break); false: foul points given by the opponent.
   public final void applyScore(int points, boolean own) {
      this.score += points;
      // Zero or negative points change only the score, not potCount or the break.
      if(own && points > 0) {
         ++this.potCount;
         this.currentBreak += points;
         if(this.currentBreak > this.highestBreak) {
            this.highestBreak = this.currentBreak;
         }
      }

   }

   // Challenge score: the points, plus a quarter of them for each second of aiming left of the 86 s allowed.
   public final int getScoreTotal() {
      // aimingTime 26000 ms leaves 60 s, so a score of 40 totals 40 + 40 * 60 / 4 = 640. Past 86 s
      // the total is the bare score.
      int secondsLeft = (int)((86000L - this.aimingTime) / 1000L);
      if(secondsLeft < 0) {
         secondsLeft = 0;
      }

      // Multiplied before dividing, so small scores still earn something: 7 points with 1 s left
      // give 7 + 1.
      return this.score + this.score * secondsLeft / 4;
   }

   // Cue power (x128) for a charge of 16..1500. It must not depend on the player: PoolMatch strikes the
   // simulated copy with the side to play's record and the shown balls with player 0's record.
   public final int getPower(int charge) {
      return charge;
   }

   public final int getScore() {
      return this.score;
   }

   // Match start.
   public final void startMatch() {
      // framesWon is reset only here; startFrame keeps it.
      this.framesWon = 0;
      this.startFrame();
   }

   // Frame start.
   public final void startFrame() {
      this.score = 0;
      this.shotCount = 0;
      this.potCount = 0;
      this.highestBreak = 0;
      this.aimingTime = 0L;
      this.endVisit();
   }

   // End of a visit.
   public final void endVisit() {
      this.currentBreak = 0;
   }
}
