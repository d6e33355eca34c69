/*
 * Provides a control that moves an aim point (aimX, aimY) inside a circle of radius 768 and
 * toggles aimState between 0 and 6. These values are static fields, so other code reads them
 * directly. Keys move the point by 8 per unit of amount, presses and drags in the right half map
 * screen offsets onto the circle, and key 0 or a left-half press toggles aimState. Presses beyond
 * an edge open or close the control, depending on which side layoutFlags marks. Pointer changes
 * set PoolMatch.needsRecalc, while key changes return with bit 67108864 set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CueSprite extends Control {
   /**
    * Aim coordinates in units where 768 is the circle's radius. Positive y is up on screen,
    * because drawing subtracts it from offsetY.
    */
   public static int aimX = 0;
   public static int aimY = 0;
   public static int aimState = 0; // toggles between 0 and 6
   /**
    * Pixel sizes read by the constructor and by the pointer and paint maths, so they must be set
    * before a CueSprite is built.
    */
   public static int spinHelperHeight = 0;
   public static int angleIconWidth = 0;
   public static int ballRadius = 0;
   public static int spinRadius = 0;

   public CueSprite(int offsetX, int offsetY) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.alignFlags = 3;
      // Height is the taller of the helper image and the ball plus 20, so heights 40 and 50 give
      // 70. Width adds 30 to the angle icon and ball sizes.
      this.imageHeight = (spinHelperHeight > ballRadius ? spinHelperHeight : ballRadius) + 20;
      this.imageWidth = angleIconWidth + ballRadius + 30;
      this.keyMask = 1611619701;
      // 37 sets bit 32 and clears bit 16. As built, a press right of the control opens it and a
      // press left of it closes it.
      this.layoutFlags = 37;
      this.drawBackground = true;
      this.hasBorder = true;
      this.controlIndex = 2;
      this.controlType = 8;
      this.acceptsRepeat = true;
      this.setStateFlag(2359296, true);
   }

   public final boolean isReady() {
      return false;
   }

   public final boolean isSliding() {
      return true;
   }

   public final void onDeactivate() {
   }

   public final void onShowing() {
      this.setSecondaryIndex(4);
      this.requestImages(32261, false);
   }

   public final void onHiding() {
      this.setSecondaryIndex(-1);
   }

   public final void onActivate() {
      this.setSecondaryIndex(9);
   }

   public final void onRelease() {
      this.setSecondaryIndex(-1);
      this.pendingRefresh = false;
   }

   public final void onDispose() {
   }

   public final int measureSelf() {
      return 0;
   }

   public final void onAdvance(int elapsed) {
   }

   public final void onFocus(boolean focused) {
      // Losing focus leaves the active state unchanged.
      if(focused) {
         this.setActive(focused);
      }

   }

   public final boolean onPointerReleased(int x, int y) {
      return true;
   }

   /**
    * Returns 0 unless the control is active. An active call returns 16777216, adding 67108864 for
    * key 0 and keys 16 to 19, which change the aim.
    */
   public final int onKeyRouted(int key, int amount, boolean repeated) {
      int result = 0;
      if(this.active) {
         result = 16777216;
         int sign;
         switch(key) {
         case 0:
            // Held-key repeats are ignored, so one press flips aimState exactly once.
            if(!repeated) {
               if(aimState == 0) {
                  aimState = 6;
               } else {
                  aimState = 0;
               }
            }

            return result | 67108864;
         case 10:
         case 14:
            break;
         case 12:
            // clear
            aimY = 0;
            aimX = 0;
            aimState = 0;
            break;
         case 16:
            // left
            aimX -= amount << 3;
            // For example, aimX -764 with amount 1 becomes -772 and is clamped to -768.
            if(aimX < -768) {
               aimX = -768;
            }

            // When the point leaves the circle, aimY is recomputed from 768² minus aimX² and keeps
            // its sign, so the point slides along the edge. Both the test and the recomputation
            // shift right by 8 before MathUtil.sqrt.
            if(MathUtil.sqrt(aimX * aimX + aimY * aimY >> 8) > 768) {
               if(aimY < 0) {
                  sign = -1;
               } else {
                  sign = 1;
               }

               aimY = sign * MathUtil.sqrt(768 * 768 - aimX * aimX >> 8);
            }

            return result | 67108864;
         case 17:
            // up
            aimY += amount << 3;
            if(aimY > 768) {
               aimY = 768;
            }

            // Same edge rule with the axes swapped: aimX is recomputed and keeps its sign.
            if(MathUtil.sqrt(aimX * aimX + aimY * aimY >> 8) > 768) {
               if(aimX < 0) {
                  sign = -1;
               } else {
                  sign = 1;
               }

               aimX = sign * MathUtil.sqrt(768 * 768 - aimY * aimY >> 8);
            }

            return result | 67108864;
         case 18:
            // right
            aimX += amount << 3;
            if(aimX > 768) {
               aimX = 768;
            }

            if(MathUtil.sqrt(aimX * aimX + aimY * aimY >> 8) > 768) {
               if(aimY < 0) {
                  sign = -1;
               } else {
                  sign = 1;
               }

               aimY = sign * MathUtil.sqrt(768 * 768 - aimX * aimX >> 8);
            }

            return result | 67108864;
         case 19:
            // down
            aimY -= amount << 3;
            if(aimY < -768) {
               aimY = -768;
            }

            if(MathUtil.sqrt(aimX * aimX + aimY * aimY >> 8) > 768) {
               if(aimX < 0) {
                  sign = -1;
               } else {
                  sign = 1;
               }

               aimX = sign * MathUtil.sqrt(768 * 768 - aimY * aimY >> 8);
            }

            return result | 67108864;
         default:
            return result;
         }

         // keys 10, 12 and 14 close the control
         this.hide();
      }

      return result;
   }

   public final int transformResult(int value) {
      return value;
   }

   public final boolean onPointerDragged(int x, int y) {
      // Returns false unless state flag 2 is set.
      if (!this.hasFlags(2)) return false;

      // find ball centre
      if (x > this.screenX + (this.drawWidth >> 1)) {
         int centreX = this.offsetX + 10 + (ballRadius >> 1);
         int centreY = this.offsetY;
         Vector4Int aim = new Vector4Int();
         // x is scaled by spinRadius and y by half of ballRadius, and both must be nonzero. With
         // spinRadius 20, a point 10 pixels right of centre gives aimX 384.
         aim.set((x - centreX) * 768 / spinRadius, (centreY - y) * 768 / (ballRadius >> 1), 0);
         Vector4Int origin = new Vector4Int(0, 0, 0);
         Vector4Int offset = new Vector4Int();
         int dx = Math.abs(aim.x);
         int dy = Math.abs(origin.y - aim.y);
         // keep the aim point inside a circle of radius 768
         if(dx * dx + dy * dy > 589824) {
            // 589824 is 768², so an aim beyond the circle is pulled back along its direction to
            // length 768.
            aim.subtract(origin, offset);
            offset.normalize();
            offset.scale(768);
            origin.add(offset, aim);
         }

         aimX = aim.x;
         aimY = aim.y;
      }

      // Set even when the drag lands in the left half and the aim is unchanged.
      PoolMatch.needsRecalc = true;
      return true;
   }

   public final boolean onPointerPressed(int x, int y) {
      // press beyond the right or left edge
      if ((x > this.screenX + this.drawWidth && (this.layoutFlags & 32) != 0 || x < this.screenX && (this.layoutFlags & 16) != 0) && this.hasFlags(1)) {
         Control actionable;
         // Declines the press when the parent's first actionable control has a type other than
         // this control's type 8.
         if((actionable = this.parent.findFirstActionable()) != null && actionable.controlType != 8) {
            return false;
         }

         // With the power bar shown, the control opens only when no hint appears; otherwise state
         // flag 256 records that a hint was shown.
         if(PoolMatch.powerBar.hasFlags(1)) {
            if(!((PoolMatch)this.parent).showHint(11, Platform.getPending(), 8192, false)) {
               this.show(true);
            } else {
               this.setStateFlag(256, true);
            }
         } else {
            PoolMatch.powerBar.hide();
            ((PoolMatch)this.parent).showHint(11, Platform.getPending(), 8192, false);
            this.setStateFlag(256, true);
         }

         return true;
      }

      // A press beyond the other edge closes the control when state flag 2 is set.
      if ((x > this.screenX + this.drawWidth && (this.layoutFlags & 16) != 0 || x < this.screenX && (this.layoutFlags & 32) != 0) && this.hasFlags(2)) {
         this.hide();
         return true;
      }

      if(this.hasFlags(2)) {
         // The right half sets the aim with the same mapping as onPointerDragged; the left half
         // toggles aimState.
         if(x > this.screenX + (this.drawWidth >> 1)) {
            int centreX = this.offsetX + 10 + (ballRadius >> 1);
            int centreY = this.offsetY;
            Vector4Int aim = new Vector4Int();
            aim.set((x - centreX) * 768 / spinRadius, (centreY - y) * 768 / (ballRadius >> 1), 0);
            Vector4Int origin = new Vector4Int(0, 0, 0);
            Vector4Int offset = new Vector4Int();
            int dx = Math.abs(aim.x);
            int dy = Math.abs(origin.y - aim.y);
            // keep the aim point inside a circle of radius 768
            if(dx * dx + dy * dy > 589824) {
               aim.subtract(origin, offset);
               offset.normalize();
               offset.scale(768);
               origin.add(offset, aim);
            }

            aimX = aim.x;
            aimY = aim.y;
         } else {
            if(aimState == 0) {
               aimState = 6;
            } else {
               aimState = 0;
            }
         }

         PoolMatch.needsRecalc = true;
      }

      // Presses not handled above still return true.
      return true;
   }

   public final void paintContent(Graphics graphics, int x, int y, boolean selected) {

      // Anchors are Graphics constants: 6 is LEFT|VCENTER, 40 is RIGHT|BOTTOM, and 3 centres the
      // marker on its point.
      graphics.drawImage(Control.images[0], x + 10, this.offsetY, 6);
      // Image 13 shows when aimState is 0, and image 14 otherwise.
      if (aimState == 0) graphics.drawImage(Control.images[13], x - 10, this.offsetY + (spinHelperHeight >> 1), 40);
      else graphics.drawImage(Control.images[14], x - 10, this.offsetY + (spinHelperHeight >> 1), 40);

      // The marker reverses the pointer mapping horizontally, so aimX 384 with spinRadius 20 is
      // drawn 10 pixels right of the ball centre.
      graphics.drawImage(Control.images[2], x + 10 + (ballRadius >> 1) + aimX * spinRadius / 768, this.offsetY - aimY * spinRadius / 768, 3);
   }
}
