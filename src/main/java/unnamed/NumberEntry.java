/*
 * Shows an integer in a fixed number of digit cells. When animation is on, it rolls changed digits
 * vertically from the old value to the new one over 500 ms. Digits are stored in reverse order,
 * with index 0 least significant and '#' filling unused cells; displayChars holds what is shown
 * and targetChars what it rolls toward. increment sets the target and starts the clock, update
 * advances the clock and commits the target after 500 ms, and paint draws both arrays offset by
 * the elapsed fraction. initMetrics must run once the font is ready, because the shared cell width
 * and height start at 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NumberEntry {
   private boolean animate = true;  // true = use digit-by-digit animation
   private int direction = -1;      // roll direction: -1 when the value grows, 1 when it shrinks
   private static int charWidth = 0;       // character width
   private static int charHeight = 0;      // character height

   public boolean changed = false;          // true when pending animation update
   private boolean highlighted = false;       // true while the value is highlighted by the limit rule
   private int limitMode = 0;              // 3=highlight at or above limit, 2=at or below limit, 1=until highlightTime passes limit, 0=none
   private int limit = 0;                  // limit value
   private int highlightTime = 0;                 // time spent highlighted
   private int elapsed = 0;                // time since the change started

   private char[] displayChars;            // currently displayed digit characters
   private char[] targetChars;             // digit characters being animated toward

   private int value = 0;                  // current displayed value
   private int targetValue = 0;              // target value (after increment)
   private int digits = 0;                 // total digit count
   private int displayLength = 0;                   // digit count of current display
   private int targetLength = 0;                   // digit count of target display

   private static int getCharWidth() {
      return charWidth;
   }

   public NumberEntry(int digitCount, boolean doAnimate) {
      animate = doAnimate;
      digits = digitCount;
      displayChars = new char[digits];
      targetChars = new char[digits];

      // Every cell holds '0', but with displayLength 1 only the lowest cell is drawn.
      for(int i = 0; i < digits; i++) {
         displayChars[i] = '0';
         targetChars[i] = '0';
      }

      displayLength = 1;
      targetLength = 1;
      value = 0;
      targetValue = 0;
      changed = false;
   }

   public final int getWidth() {
      return getCharWidth() * digits;
   }

   public static final void initMetrics() {
      charWidth = BitmapFont.charAdvance('0', true);
      charHeight = BitmapFont.lineHeight;
   }

   public final void setValue(int newValue) {
      value = newValue;
      // Example: 42 in five cells gives displayChars '2','4','#','#','#' with length 2. The minus
      // sign of a negative value takes a cell like any digit.
      String valueStr = Integer.toString(value);
      targetLength = valueStr.length();
      displayLength = targetLength;

      for(int i = 0; i < digits; i++) {
         if(i < displayLength) {
            displayChars[i] = valueStr.charAt(displayLength - 1 - i);
            targetChars[i] = valueStr.charAt(displayLength - 1 - i);
         } else {
            // 35 is the character '#', which paint never draws.
            displayChars[i] = 35;
            targetChars[i] = 35;
         }
      }

      if(displayLength > digits) {
         displayLength = targetLength = digits; // the low digits, which the loop above kept
      }
      targetValue = value;
      changed = false;
   }

   public final void increment(int delta) {
      if(animate) {
         // A change that is still rolling is committed first, so a second increment starts from
         // the previous target rather than from a half-rolled display.
         if(changed) {
            setValue(targetValue);
         }

         direction = -1;
         if(delta < 0) {
            direction = 1;
         }

         // Only the target side changes here; value and displayChars keep the old number until
         // update commits it.
         targetValue += delta;
         String valueStr = Integer.toString(targetValue);
         targetLength = valueStr.length();

         for(int i = 0; i < digits; i++) {
            if(i < targetLength) {
               targetChars[i] = valueStr.charAt(targetLength - 1 - i);
            } else {
               targetChars[i] = 35;
            }
         }
         if(targetLength > digits) {
            targetLength = digits;
         }

         elapsed = 0;
         changed = true;
      } else {
         // Without animation the number jumps straight to the new total and nothing rolls.
         setValue(targetValue + delta);
      }
   }

   public final void update(int dtMs) {
      if(changed) {
         // The clock runs only while a change is pending. The setValue below clears changed, which
         // stops it.
         this.elapsed += dtMs;
      }

      if(elapsed >= 500) {
         elapsed = 0;
         setValue(targetValue);
      }

      // Modes 3 and 2 recompute the highlight on every call from the shown value, so it turns off
      // as soon as the value leaves the range. Mode 1 never turns it on here; it only ends it once
      // highlightTime exceeds limit.
      if(limitMode == 3) {
         if(value >= limit) {
            highlighted = true;
         } else {
            highlighted = false;
         }
      } else if(limitMode == 2) {
         if(value <= limit) {
            highlighted = true;
         } else {
            highlighted = false;
         }
      }

      if(highlighted) {
         highlightTime += dtMs;
         if(limitMode == 1 && highlightTime > limit) {
            highlighted = false;
         }
      }

   }

   /**
    * Draws the value inside a clipped rect padded by 3 pixels. Digits that
    * differ between the old and the new value roll from one to the other.
    */
   public final void paint(Graphics graphics, int drawX, int drawY, int alignment) {
      char[] oneChar = new char[1];
      int rightAligned = 0;
      // The longer of the two numbers decides how many columns are drawn; for 99 rolling to 100,
      // lastDigit is 2.
      int lastDigit = this.displayLength - 1;
      if(this.targetLength > this.displayLength) {
         lastDigit = this.targetLength - 1;
      }

      int clipX = drawX - 3;
      int clipY = drawY;
      int clipW = charWidth * digits + 6;
      int clipH = charHeight;
      // Bits 8 and 1 are the values of Graphics.RIGHT and Graphics.HCENTER. Right alignment ends
      // the field at drawX, and centring shifts the clip left by half the field width.
      if((alignment & 8) != 0) {
         clipX = drawX - charWidth * digits;
         rightAligned = 1;
      } else if((alignment & 1) != 0) {
         clipX = drawX - (charWidth * digits >> 1);
      }

      if(BitmapFont.pushClip(graphics, clipX, clipY, clipW, clipH)) {
         // Distance the roll has travelled so far. With charHeight 20 and elapsed 250, rolling
         // digits are shifted 10 pixels.
         int slide = charHeight * elapsed / 500;
         int boldLevel = 0;
         if(highlighted) {
            boldLevel = 2;
         }

         if(rightAligned != 0) {
            // Right-aligned: cells go leftward from drawX in storage order, so cell i of both
            // numbers shares a column and the '#' padding is skipped.
            for(int digit = 0; digit <= lastDigit; ++digit) {
               int displayIndex = digit;
               int targetIndex = digit;
               boolean rolling = false;
               boolean hasDisplay = true;
               boolean hasTarget = true;
               if(displayIndex < 0) {
                  hasDisplay = false;
                  rolling = true;
               } else if(targetIndex < 0) {
                  hasTarget = false;
                  rolling = true;
               } else if(this.displayChars[displayIndex] != this.targetChars[targetIndex]) {
                  rolling = true;
               }

               int columnX = drawX - charWidth * digit;
               int rowY;
               if(rolling) {
                  // With direction -1 (a growing value), the old digit moves up and the new one is
                  // drawn a full row below, sliding up into place. A shrinking value does the
                  // reverse.
                  rowY = drawY + (charHeight >> 1) + slide * direction;
               } else {
                  rowY = drawY + (charHeight >> 1);
               }

               if(hasDisplay && displayChars[displayIndex] != '#') {
                  oneChar[0] = displayChars[displayIndex];
                  BitmapFont.drawText(graphics, oneChar, charWidth, columnX, rowY, 2 | alignment, boldLevel);
               }

               if(hasTarget && targetChars[targetIndex] != '#' && rolling) {
                  oneChar[0] = targetChars[targetIndex];
                  BitmapFont.drawText(graphics, oneChar, charWidth, columnX, rowY + charHeight * -direction, 2 | alignment, boldLevel);
               }
            }
         } else {
            // Left-aligned: both numbers start with their most significant digit at drawX. For 99
            // rolling to 100, the first column pairs '9' with '1'. The last column has no display
            // digit, so only the incoming '0' rolls in there.
            for(int digit = lastDigit; digit >= 0; --digit) {
               int displayIndex = displayLength - 1 + (digit - lastDigit);
               int targetIndex = targetLength - 1 + (digit - lastDigit);
               boolean rolling = false;
               boolean hasDisplay = true;
               boolean hasTarget = true;
               if(displayIndex < 0) {
                  hasDisplay = false;
                  rolling = true;
               } else if(targetIndex < 0) {
                  hasTarget = false;
                  rolling = true;
               } else if(displayChars[displayIndex] != targetChars[targetIndex]) {
                  rolling = true;
               }

               int columnX = drawX + charWidth * (lastDigit - digit);
               int rowY;
               if(rolling) {
                  rowY = drawY + (charHeight >> 1) + slide * direction;
               } else {
                  rowY = drawY + (charHeight >> 1);
               }

               if(hasDisplay && displayChars[displayIndex] != '#') {
                  oneChar[0] = displayChars[displayIndex];
                  BitmapFont.drawText(graphics, oneChar, charWidth, columnX, rowY, 2 | alignment, boldLevel);
               }

               if(hasTarget && targetChars[targetIndex] != '#' && rolling) {
                  oneChar[0] = targetChars[targetIndex];
                  BitmapFont.drawText(graphics, oneChar, charWidth, columnX, rowY + charHeight * -direction, 2 | alignment, boldLevel);
               }
            }
         }

         // Restores the clip pushed above; this is reached only when pushClip succeeded.
         BitmapFont.popClip(graphics);
      }

   }
}
