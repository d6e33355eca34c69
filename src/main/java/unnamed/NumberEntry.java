package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NumberEntry {
   private boolean animate = true;  // true = use digit-by-digit animation
   private int direction = -1;      // roll direction: -1 when the value grows, 1 when it shrinks
   private static int charWidth = 0;       // character width
   private static int charHeight = 0;      // character height

   public boolean changed = false;          // true when pending animation update
   private boolean animating = false;       // true while the value is highlighted by the limit rule
   private int limitMode = 0;              // 3=highlight at or above limit, 2=at or below limit, 1=until offset passes limit, 0=none
   private int limit = 0;                  // limit value
   private int offset = 0;                 // time spent highlighted
   private int elapsed = 0;                // time since the change started

   private char[] displayChars;            // currently displayed digit characters
   private char[] targetChars;             // digit characters being animated toward

   private int value = 0;                  // current displayed value
   private int baseValue = 0;              // target value (after increment)
   private int digits = 0;                 // total digit count
   private int lenA = 0;                   // digit count of current display
   private int lenB = 0;                   // digit count of target display

   private static int getCharWidth() {
      return charWidth;
   }

   public NumberEntry(int digitCount, boolean doAnimate) {
      animate = doAnimate;
      digits = digitCount;
      displayChars = new char[digits];
      targetChars = new char[digits];

      for(int i = 0; i < digits; i++) {
         displayChars[i] = '0';
         targetChars[i] = '0';
      }

      lenA = 1;
      lenB = 1;
      value = 0;
      baseValue = 0;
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
      String valueStr = Integer.toString(value);
      lenB = valueStr.length();
      lenA = lenB;

      for(int i = 0; i < digits; i++) {
         if(i < lenA) {
            displayChars[i] = valueStr.charAt(lenA - 1 - i);
            targetChars[i] = valueStr.charAt(lenA - 1 - i);
         } else {
            displayChars[i] = 35;
            targetChars[i] = 35;
         }
      }

      if(lenA > digits) {
         lenA = lenB = digits; // the low digits, which the loop above kept
      }
      baseValue = value;
      changed = false;
   }

   public final void increment(int delta) {
      if(animate) {
         if(changed) {
            setValue(baseValue);
         }

         direction = -1;
         if(delta < 0) {
            direction = 1;
         }

         baseValue += delta;
         String valueStr = Integer.toString(baseValue);
         lenB = valueStr.length();

         for(int i = 0; i < digits; i++) {
            if(i < lenB) {
               targetChars[i] = valueStr.charAt(lenB - 1 - i);
            } else {
               targetChars[i] = 35;
            }
         }
         if(lenB > digits) {
            lenB = digits;
         }

         elapsed = 0;
         changed = true;
      } else {
         setValue(baseValue + delta);
      }
   }

   public final void update(int dtMs) {
      if(changed) {
         this.elapsed += dtMs;
      }

      if(elapsed >= 500) {
         elapsed = 0;
         setValue(baseValue);
      }

      if(limitMode == 3) {
         if(value >= limit) {
            animating = true;
         } else {
            animating = false;
         }
      } else if(limitMode == 2) {
         if(value <= limit) {
            animating = true;
         } else {
            animating = false;
         }
      }

      if(animating) {
         offset += dtMs;
         if(limitMode == 1 && offset > limit) {
            animating = false;
         }
      }

   }

   /**
    * Draws the value inside a clipped rect padded by 3 pixels. Digits that
    * differ between the old and the new value roll from one to the other.
    */
   public final void paint(Graphics graphics, int drawX, int drawY, int alignment) {
      char[] charStr = new char[1];
      int justify = 0;
      int fieldWidth = this.lenA - 1;
      if(this.lenB > this.lenA) {
         fieldWidth = this.lenB - 1;
      }

      int clipX = drawX - 3;
      int clipY = drawY;
      int clipW = charWidth * digits + 6;
      int clipH = charHeight;
      if((alignment & 8) != 0) {
         clipX = drawX - charWidth * digits;
         justify = 1;
      } else if((alignment & 1) != 0) {
         clipX = drawX - (charWidth * digits >> 1);
      }

      if(BitmapFont.pushClip(graphics, clipX, clipY, clipW, clipH)) {
         int slide = charHeight * elapsed / 500;
         int boldLevel = 0;
         if(animating) {
            boldLevel = 2;
         }

         if(justify != 0) {
            for(int digit = 0; digit <= fieldWidth; ++digit) {
               int indexA = digit;
               int indexB = digit;
               boolean needUnderline = false;
               boolean hasA = true;
               boolean hasB = true;
               if(indexA < 0) {
                  hasA = false;
                  needUnderline = true;
               } else if(indexB < 0) {
                  hasB = false;
                  needUnderline = true;
               } else if(this.displayChars[indexA] != this.targetChars[indexB]) {
                  needUnderline = true;
               }

               int columnX = drawX - charWidth * digit;
               int rowY;
               if(needUnderline) {
                  rowY = drawY + (charHeight >> 1) + slide * direction;
               } else {
                  rowY = drawY + (charHeight >> 1);
               }

               if(hasA && displayChars[indexA] != '#') {
                  charStr[0] = displayChars[indexA];
                  BitmapFont.drawText(graphics, charStr, charWidth, columnX, rowY, 2 | alignment, boldLevel);
               }

               if(hasB && targetChars[indexB] != '#' && needUnderline) {
                  charStr[0] = targetChars[indexB];
                  BitmapFont.drawText(graphics, charStr, charWidth, columnX, rowY + charHeight * -direction, 2 | alignment, boldLevel);
               }
            }
         } else {
            for(int digit = fieldWidth; digit >= 0; --digit) {
               int indexA = lenA - 1 + (digit - fieldWidth);
               int indexB = lenB - 1 + (digit - fieldWidth);
               boolean needUnderline = false;
               boolean hasA = true;
               boolean hasB = true;
               if(indexA < 0) {
                  hasA = false;
                  needUnderline = true;
               } else if(indexB < 0) {
                  hasB = false;
                  needUnderline = true;
               } else if(displayChars[indexA] != targetChars[indexB]) {
                  needUnderline = true;
               }

               int columnX = drawX + charWidth * (fieldWidth - digit);
               int rowY;
               if(needUnderline) {
                  rowY = drawY + (charHeight >> 1) + slide * direction;
               } else {
                  rowY = drawY + (charHeight >> 1);
               }

               if(hasA && displayChars[indexA] != '#') {
                  charStr[0] = displayChars[indexA];
                  BitmapFont.drawText(graphics, charStr, charWidth, columnX, rowY, 2 | alignment, boldLevel);
               }

               if(hasB && targetChars[indexB] != '#' && needUnderline) {
                  charStr[0] = targetChars[indexB];
                  BitmapFont.drawText(graphics, charStr, charWidth, columnX, rowY + charHeight * -direction, 2 | alignment, boldLevel);
               }
            }
         }

         BitmapFont.popClip(graphics);
      }

   }
}
