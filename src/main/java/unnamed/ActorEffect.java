/*
 * Draws short frame-counted animations for one sprite actor on two independent channels. start
 * loads an image for an effect id, and each later paint call draws that id's current frame at the
 * stored world position or at the target's current position. It then advances frame by a fixed
 * amount per id and calls reset past a per-id limit; reset releases the effect in game.stringTable
 * and clears active and blocking. play picks a mode and restarts step, and each drawFrame call
 * advances step, draws that mode's frame and clears playing when the mode's count runs out.
 * Neither counter advances unless the caller keeps calling paint or drawFrame once per displayed
 * frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each instance holds at most one paint effect and one play animation at a time, because start is
 * ignored while active and play overwrites mode and step.
 */
public final class ActorEffect {
   
   // ── Effect rendering variables ──
   private int effectId;
   /**
    * World coordinates from start; paint turns them into screen coordinates by subtracting
    * game.viewX and game.viewY. Effects that follow the target ignore them.
    */
   private int posX;
   private int posY;
   /**
    * 0 is up, 1 down, 2 left and 3 right, as the per-direction cases in paint show. Any other
    * value matches no direction case, so those effects draw nothing for it while still advancing
    * frame.
    */
   private byte direction;
   /**
    * Per-effect counter, zero by default and zeroed again in reset, so each started effect begins
    * at frame 0. paint adds 1, 2, 4 or 6 to it depending on the id.
    */
   private short frame;
   private Image image;
   /**
    * True only from a successful start until reset. It gates paint and decides whether reset calls
    * releaseEffect.
    */
   public boolean active;
   /**
    * Set to true on every paint of some effect ids and cleared only in reset, so it stays true
    * from the first paint of such an effect until the effect ends.
    */
   public boolean blocking;
   // ── Play variables ──
   public boolean playing;
   /**
    * Counter for drawFrame. It is pre-incremented, so the first drawn step of every mode is 1.
    */
   private short step;
   /**
    * Selects the drawFrame animation: 0, 1, 2 or 3. Any other value keeps playing true with
    * nothing drawn and step never advancing.
    */
   private byte mode;
   /**
    * Only read by mode 1. When true, the number is not drawn, but step still runs to 20 before
    * playing clears.
    */
   public boolean muted;
   // reference to sprite entity or NPC sprite
   private SpriteActor target;
   /**
    * Source of the view offset, the shared images and sprite sets in stringTable, and the HUD
    * whose clip is reset after drawing.
    */
   private Game game;
   
   /**
    * Only stores the references. No image is loaded until start, so paint and drawFrame draw
    * nothing before start or play.
    */
   public ActorEffect(Game game, SpriteActor target) {
      this.game = game;
      this.target = target;
   }

   /**
    * Ends the paint effect and drops the image, leaving frame at 0 for the next start. paint calls
    * it once frame passes the id's limit.
    */
   private void reset() {
      frame = 0;
      image = null;
      // Release only when active, so each successful load gets one releaseEffect. A second reset,
      // or a reset after a failed load, releases nothing.
      if (active) {
         game.stringTable.releaseEffect(effectId);
      }
      active = false;
      blocking = false;
   }
   
   // ── Initialize effect; stays inactive if its image cannot be loaded ──
   public final void start(int id, int x, int y, byte dir) {
      // While an effect runs, a new start leaves its id, position, direction and image untouched.
      // Callers must wait until reset has run to start another.
      if (active) {
         return;
      }
      // These are stored before the load, so a failed load still overwrites them. With active
      // false, paint never reads them.
      effectId = id;
      posX = x;
      posY = y;
      direction = dir;
      // Success depends only on a non-null image. frame is not touched here and relies on reset or
      // the default to be 0.
      image = game.stringTable.loadEffectImage(id);
      if (image != null) {
         active = true;
         return;
      }
      // Reached only when active was already false, so nothing needs releasing.
      active = false;
      return;
   }
   
   // ── Play special effect ──
   public final void play(byte mode) {
      // There is no check for playing, so a call in mid-animation restarts at step 0 in the new
      // mode.
      this.mode = mode;
      playing = true;
      step = 0;
      return;
   }
   
   /**
    * Draws one step of the play animation at the screen position (x, y) supplied by the caller,
    * not at posX/posY. Every path first advances step and ends the play once the mode's last step
    * is passed.
    */
   public final void drawFrame(Graphics g, int x, int y) {
      if (!playing) {
         return;
      }
      switch (mode) {
         // Sprite 110 of uiSprites rising one pixel per call: steps 1 to 14 draw it from y-13 up
         // to y-26, and the 15th call clears playing without drawing.
         case 0:
            step++;
            if (step < 15) {
               Painter.drawSprite(g, game.stringTable.uiSprites, x - 13, y - 12 - step, 110);
            } else {
               step = 0;
               playing = false;
            }
            break;
         // Shows the target's latest change as a sign glyph and a number rising one pixel per step
         // for up to 19 steps.
         case 1: // floating number
            step++;
            short delta = 0;
            // offset acts as a type tag: 0 reads turnDelta from a SpriteEntity and 1 reads hpDelta
            // from an NpcSprite. Any other value leaves delta 0.
            if (target.offset == 0) {
               delta = ((SpriteEntity) target).turnDelta;
            } else if (target.offset == 1) {
               delta = ((NpcSprite) target).hpDelta;
            }
            if (step < 20) {
               // When muted, nothing is drawn, but the outer step check still ends the play at
               // step 20.
               if (!muted) {
                  // A zero delta ends the play on its first unmuted call, so a play with nothing
                  // to show draws nothing.
                  if (delta != 0) {
                     game.hud.resetClip();
                     // The glyph is cut from digitsCompact at source x 88 for a positive delta and
                     // 96 for a negative one, each 7 by 8 pixels at (x-12, y-10-step).
                     if (delta > 0) {
                        Painter.drawImageClipped(g, game.stringTable.digitsCompact, x - 12, y - 10 - step, 7, 8, 88, 0);
                     } else {
                        Painter.drawImageClipped(g, game.stringTable.digitsCompact, x - 12, y - 10 - step, 7, 8, 96, 0);
                     }
                     // delta is a short promoted to int, so Math.abs cannot overflow: -32768 gives
                     // 32768. The number sits 8 pixels right of the glyph and 2 pixels higher.
                     game.hud.uiPainter.drawNumber(g, (long) Math.abs(delta), x - 4, y - 12 - step, (byte) 6);
                     // Only negative deltas add heartSheet pieces. Step 1 draws the two pieces at
                     // source y 0 and 34, and steps 2 and 3 draw those at 18 and 52. Later steps
                     // show the number alone.
                     if (delta < 0) {
                        if (step < 2) {
                           Painter.drawImageClipped(g, game.stringTable.heartSheet, x - 10, y + 8, 20, 18, 0, 0);
                           Painter.drawImageClipped(g, game.stringTable.heartSheet, x - 7, y + 8, 14, 14, 0, 34);
                        } else if (step < 4) {
                           Painter.drawImageClipped(g, game.stringTable.heartSheet, x - 10, y + 9, 20, 16, 0, 18);
                           Painter.drawImageClipped(g, game.stringTable.heartSheet, x - 10, y + 1, 20, 30, 0, 52);
                        }
                        // Returns early with the clip reset, skipping the shared break.
                        game.hud.resetClip();
                        return;
                     }
                  } else {
                     step = 0;
                     playing = false;
                     return;
                  }
               }
            } else {
               step = 0;
               playing = false;
               return;
            }
            break;
         // Sixteen drawing steps from levelUpSprites in two-step bands (1-2, 3-4, up to 15-16),
         // each band drawing its own set of sprites. At step 17 the play ends and
         // game.stringTable.releaseResources runs.
         case 2:
            step++;
            // Steps 1 and 2 draw sprites 4 and 6 at fixed offsets below (x, y).
            if (step < 3) {
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x, y + 27, 4);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x, y + 37, 6);
            } else if (step < 5) {
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x - 21, y + 27, 3);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x, y + 27, 4);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x - 15, y + 22, 0);
            } else if (step < 7) {
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x - 21, y + 27, 3);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x - 21, y + 37, 5);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x - 14, y - 5, 1);
            } else if (step < 9) {
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x - 21, y + 37, 5);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x, y + 37, 6);
               // From steps 7 to 16, uiSprites sprite 109 also appears and climbs: y-8, y-12,
               // y-19, y-27, then y-35 in the last band.
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x - 17, y - 34, 2);
               Painter.drawSprite(g, game.stringTable.uiSprites, x - 18, y - 8, 109);
            } else if (step < 11) {
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x, y + 27, 4);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x, y + 37, 6);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x - 17, y - 40, 2);
               Painter.drawSprite(g, game.stringTable.uiSprites, x - 18, y - 12, 109);
            } else if (step < 13) {
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x - 21, y + 27, 3);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x, y + 27, 4);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x - 20, y - 34, 7);
               Painter.drawSprite(g, game.stringTable.uiSprites, x - 18, y - 19, 109);
            } else if (step < 15) {
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x - 21, y + 27, 3);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x - 21, y + 37, 5);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x - 17, y - 42, 10);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x - 5, y - 44, 11);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x + 9, y - 40, 12);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x + 19, y - 44, 13);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x + 18, y - 17, 14);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x + 14, y - 10, 19);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x + 7, y - 7, 8);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x - 4, y - 9, 9);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x - 20, y - 8, 18);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x - 20, y - 17, 16);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x - 16, y - 29, 17);
               Painter.drawSprite(g, game.stringTable.uiSprites, x - 18, y - 27, 109);
            } else if (step < 17) {
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x - 21, y + 37, 5);
               Painter.drawSprite(g, game.stringTable.levelUpSprites, x, y + 37, 6);
               Painter.drawSprite(g, game.stringTable.uiSprites, x - 18, y - 35, 109);
            } else {
               // Resources are released only after the last band, so the sprites stay available
               // for all sixteen drawing steps.
               step = 0;
               playing = false;
               game.stringTable.releaseResources();
            }
            // Runs on every mode 2 call, including the final one that draws nothing.
            game.hud.resetClip();
            break;
         // Steps 1, 2 and 3 draw the 26 by 26 cells at source x 0, 26 and 52 of flashSheet. Step 4
         // draws nothing, sets active2 on the target and ends the play. The target must be an
         // NpcSprite here, or the cast throws ClassCastException.
         case 3: // flash burst
            step++;
            if (step < 2) {
               Painter.drawImageClipped(g, game.stringTable.flashSheet, x - 13, y, 26, 26, 0, 0);
            } else if (step < 3) {
               Painter.drawImageClipped(g, game.stringTable.flashSheet, x - 13, y, 26, 26, 26, 0);
            } else if (step < 4) {
               Painter.drawImageClipped(g, game.stringTable.flashSheet, x - 13, y, 26, 26, 52, 0);
            } else {
               ((NpcSprite) target).active2 = true;
               step = 0;
               playing = false;
            }
            break;
      }
   }
   
   /**
    * Draws one frame of the active effect, advances frame and ends the effect when its limit is
    * passed. Effects drawn at (x, y) stay where they were started, while those using
    * target.posX/posY follow the target as it moves.
    */
   public final void paint(Graphics g) {
      if (!active) {
         return;
      }
   
      // Convert the stored world position to screen space. Effects that track the target recompute
      // this from target.posX/posY instead.
      int x = posX - game.viewX;
      int y = posY - game.viewY;
   
   
      // An effectId with no case here draws nothing and never advances frame, so nothing in this
      // method ends it.
      switch (effectId) {
         // Drawn 24 pixels beyond the target's current position in the facing direction. Frames 0
         // to 24 slide two image parts 4 pixels left per paint, and frames 28 and 32 show one
         // still part. That gives 9 paints before reset.
         case 40000:
            // tx and ty are declared in this case but share the switch block's scope, so later
            // cases assign and reuse them. Removing this declaration breaks those cases.
            int tx = target.posX - game.viewX;
            int ty = target.posY - game.viewY;

            switch (direction) {
               case 0:
                  ty -= 24;
                  break;
               case 1:
                  ty += 24;
                  break;
               case 2:
                  tx -= 24;
                  break;
               case 3:
                  tx += 24;
                  break;
            }

            if (frame < 25) {
               Painter.drawImageClipped(g, image, tx + 15 - frame, ty - 24, 20, 12, 18, 0);
               Painter.drawImageClipped(g, image, tx + 12 - frame, ty - 24, 18, 12, 0, 0);
            } else {
               Painter.drawImageClipped(g, image, tx - 12, ty - 24, 18, 12, 0, 0);
            }

            // After the paint at frame 32, frame becomes 36 and passes 32, so reset runs.
            frame += 4;
            if (frame > 32) {
               reset();
            }
            break;

         // Two parts moving 6 pixels per paint away from the start position in the facing
         // direction. Frames 0, 6, 12, 18 and 24 make 5 paints.
         case 40001:
            switch (direction) {
               case 0: // up
                  Painter.drawImageClipped(g, image, x - 7, y - frame - 36, 14, 18, 50, 0);
                  // frame % 12 == 6 holds at frames 6 and 18, so the second part alternates
                  // between source x 72 and 64, which makes it flicker.
                  Painter.drawImageClipped(g, image, x + 1, y - frame - 24, 8,  18, (frame % 12 == 6) ? 64 : 72, 0);
                  break;
               case 1: // down
                  Painter.drawImageClipped(g, image, x - 7, y + frame + 6,  14, 18, 36, 0);
                  Painter.drawImageClipped(g, image, x + 1, y + frame,      8,  18, (frame % 12 == 6) ? 64 : 72, 0);
                  break;
               case 2: // left
                  Painter.drawImageClipped(g, image, x - frame - 36,     y - 14,     18, 14, 0, 0);
                  Painter.drawImageClipped(g, image, x - frame - 36 + 10, y - 14 + 6, 18, 8,  (frame % 12 == 6) ? 0 : 18, 14);
                  break;
               case 3: // right
                  Painter.drawImageClipped(g, image, x + frame + 18,     y - 14,     18, 14, 18, 0);
                  Painter.drawImageClipped(g, image, x + frame + 4,      y - 14 + 6, 18, 8,  (frame % 12 == 6) ? 0 : 18, 14);
                  break;
            }
            // The step of 6 matches the distance the parts move per paint. Frame 30 is the first
            // value past 24.
            frame += 6;
            if (frame > 24) { reset(); }
            break;

         case 40002:
            // Three growing sprite stages, each drawn six times in a 3x2 block.
            switch (direction) {

               // Up: the three columns at x-24, x and x+24 and two rows, one at the base height
               // and one 24 pixels higher. Stages switch at frames 4 and 8.
               case 0:
                  // Frames 0 and 2 draw the 22 by 13 cell at source (34, 21), frames 4 and 6 the
                  // 32 by 21 cell at (34, 0), and frames 8 to 12 the full 34 by 33 cell at (0, 0).
                  if (frame < 4) {
                     Painter.drawImageClipped(g, image, x - 17 + 10,     y - 50 + 16,      22, 13, 34, 21);
                     Painter.drawImageClipped(g, image, x - 17 + 10 - 24,y - 50 + 16,      22, 13, 34, 21);
                     Painter.drawImageClipped(g, image, x - 17 + 10 + 24,y - 50 + 16,      22, 13, 34, 21);
                     Painter.drawImageClipped(g, image, x - 17 + 10,     y - 50 + 16 - 24, 22, 13, 34, 21);
                     Painter.drawImageClipped(g, image, x - 17 + 10 - 24,y - 50 + 16 - 24, 22, 13, 34, 21);
                     Painter.drawImageClipped(g, image, x - 17 + 10 + 24,y - 50 + 16 - 24, 22, 13, 34, 21);
                  } else if (frame < 8) {
                     Painter.drawImageClipped(g, image, x - 17 + 4,      y - 50 + 10,      32, 21, 34, 0);
                     Painter.drawImageClipped(g, image, x - 17 + 4 - 24, y - 50 + 10,      32, 21, 34, 0);
                     Painter.drawImageClipped(g, image, x - 17 + 4 + 24, y - 50 + 10,      32, 21, 34, 0);
                     Painter.drawImageClipped(g, image, x - 17 + 4,      y - 50 + 10 - 24, 32, 21, 34, 0);
                     Painter.drawImageClipped(g, image, x - 17 + 4 - 24, y - 50 + 10 - 24, 32, 21, 34, 0);
                     Painter.drawImageClipped(g, image, x - 17 + 4 + 24, y - 50 + 10 - 24, 32, 21, 34, 0);
                  } else {
                     Painter.drawImageClipped(g, image, x - 17,      y - 50,      34, 33, 0, 0);
                     Painter.drawImageClipped(g, image, x - 17 - 24, y - 50,      34, 33, 0, 0);
                     Painter.drawImageClipped(g, image, x - 17 + 24, y - 50,      34, 33, 0, 0);
                     Painter.drawImageClipped(g, image, x - 17,      y - 50 - 24, 34, 33, 0, 0);
                     Painter.drawImageClipped(g, image, x - 17 - 24, y - 50 - 24, 34, 33, 0, 0);
                     Painter.drawImageClipped(g, image, x - 17 + 24, y - 50 - 24, 34, 33, 0, 0);
                  }
                  break;

               // Down mirrors up, with the second row 24 pixels below instead of above.
               case 1:
                  if (frame < 4) {
                     Painter.drawImageClipped(g, image, x - 17 + 10,     y + 16,      22, 13, 34, 21);
                     Painter.drawImageClipped(g, image, x - 17 + 10 - 24,y + 16,      22, 13, 34, 21);
                     Painter.drawImageClipped(g, image, x - 17 + 10 + 24,y + 16,      22, 13, 34, 21);
                     Painter.drawImageClipped(g, image, x - 17 + 10,     y + 16 + 24, 22, 13, 34, 21);
                     Painter.drawImageClipped(g, image, x - 17 + 10 - 24,y + 16 + 24, 22, 13, 34, 21);
                     Painter.drawImageClipped(g, image, x - 17 + 10 + 24,y + 16 + 24, 22, 13, 34, 21);
                  } else if (frame < 8) {
                     Painter.drawImageClipped(g, image, x - 17 + 4,      y + 10,      32, 21, 34, 0);
                     Painter.drawImageClipped(g, image, x - 17 + 4 - 24, y + 10,      32, 21, 34, 0);
                     Painter.drawImageClipped(g, image, x - 17 + 4 + 24, y + 10,      32, 21, 34, 0);
                     Painter.drawImageClipped(g, image, x - 17 + 4,      y + 10 + 24, 32, 21, 34, 0);
                     Painter.drawImageClipped(g, image, x - 17 + 4 - 24, y + 10 + 24, 32, 21, 34, 0);
                     Painter.drawImageClipped(g, image, x - 17 + 4 + 24, y + 10 + 24, 32, 21, 34, 0);
                  } else {
                     Painter.drawImageClipped(g, image, x - 17,      y,      34, 33, 0, 0);
                     Painter.drawImageClipped(g, image, x - 17 - 24, y,      34, 33, 0, 0);
                     Painter.drawImageClipped(g, image, x - 17 + 24, y,      34, 33, 0, 0);
                     Painter.drawImageClipped(g, image, x - 17,      y + 24, 34, 33, 0, 0);
                     Painter.drawImageClipped(g, image, x - 17 - 24, y + 24, 34, 33, 0, 0);
                     Painter.drawImageClipped(g, image, x - 17 + 24, y + 24, 34, 33, 0, 0);
                  }
                  break;

               // Left turns the block into two columns by three rows, placed left of the position.
               case 2:
                  if (frame < 4) {
                     Painter.drawImageClipped(g, image, x - 41 + 10, y - 28 + 16,      22, 13, 34, 21);
                     Painter.drawImageClipped(g, image, x - 41 + 10, y - 28 + 16 - 24, 22, 13, 34, 21);
                     Painter.drawImageClipped(g, image, x - 41 + 10, y - 28 + 16 + 24, 22, 13, 34, 21);
                     Painter.drawImageClipped(g, image, x - 41 + 10 - 24, y - 28 + 16,      22, 13, 34, 21);
                     Painter.drawImageClipped(g, image, x - 41 + 10 - 24, y - 28 + 16 - 24, 22, 13, 34, 21);
                     Painter.drawImageClipped(g, image, x - 41 + 10 - 24, y - 28 + 16 + 24, 22, 13, 34, 21);
                  } else if (frame < 8) {
                     Painter.drawImageClipped(g, image, x - 41 + 4, y - 28 + 10,      32, 21, 34, 0);
                     Painter.drawImageClipped(g, image, x - 41 + 4, y - 28 + 10 - 24, 32, 21, 34, 0);
                     Painter.drawImageClipped(g, image, x - 41 + 4, y - 28 + 10 + 24, 32, 21, 34, 0);
                     Painter.drawImageClipped(g, image, x - 41 + 4 - 24, y - 28 + 10,      32, 21, 34, 0);
                     Painter.drawImageClipped(g, image, x - 41 + 4 - 24, y - 28 + 10 - 24, 32, 21, 34, 0);
                     Painter.drawImageClipped(g, image, x - 41 + 4 - 24, y - 28 + 10 + 24, 32, 21, 34, 0);
                  } else {
                     Painter.drawImageClipped(g, image, x - 41, y - 28,      34, 33, 0, 0);
                     Painter.drawImageClipped(g, image, x - 41, y - 28 - 24, 34, 33, 0, 0);
                     Painter.drawImageClipped(g, image, x - 41, y - 28 + 24, 34, 33, 0, 0);
                     Painter.drawImageClipped(g, image, x - 41 - 24, y - 28,      34, 33, 0, 0);
                     Painter.drawImageClipped(g, image, x - 41 - 24, y - 28 - 24, 34, 33, 0, 0);
                     Painter.drawImageClipped(g, image, x - 41 - 24, y - 28 + 24, 34, 33, 0, 0);
                  }
                  break;

               // Right uses its own source cells at x 72, 65 and 94, so these frames come from a
               // different part of the image than the other three directions.
               case 3:
                  if (frame < 4) {
                     Painter.drawImageClipped(g, image, x + 8 + 4,  y - 28 + 16,      22, 13, 72, 21);
                     Painter.drawImageClipped(g, image, x + 8 + 4,  y - 28 + 16 - 24, 22, 13, 72, 21);
                     Painter.drawImageClipped(g, image, x + 8 + 4,  y - 28 + 16 + 24, 22, 13, 72, 21);
                     Painter.drawImageClipped(g, image, x + 8 + 4 + 24, y - 28 + 16,      22, 13, 72, 21);
                     Painter.drawImageClipped(g, image, x + 8 + 4 + 24, y - 28 + 16 - 24, 22, 13, 72, 21);
                     Painter.drawImageClipped(g, image, x + 8 + 4 + 24, y - 28 + 16 + 24, 22, 13, 72, 21);
                  } else if (frame < 8) {
                     Painter.drawImageClipped(g, image, x + 8 + 2,  y - 28 + 10,      32, 21, 65, 0);
                     Painter.drawImageClipped(g, image, x + 8 + 2,  y - 28 + 10 - 24, 32, 21, 65, 0);
                     Painter.drawImageClipped(g, image, x + 8 + 2,  y - 28 + 10 + 24, 32, 21, 65, 0);
                     Painter.drawImageClipped(g, image, x + 8 + 2 + 24, y - 28 + 10,      32, 21, 65, 0);
                     Painter.drawImageClipped(g, image, x + 8 + 2 + 24, y - 28 + 10 - 24, 32, 21, 65, 0);
                     Painter.drawImageClipped(g, image, x + 8 + 2 + 24, y - 28 + 10 + 24, 32, 21, 65, 0);
                  } else {
                     Painter.drawImageClipped(g, image, x + 8,      y - 28,      34, 33, 94, 0);
                     Painter.drawImageClipped(g, image, x + 8,      y - 28 - 24, 34, 33, 94, 0);
                     Painter.drawImageClipped(g, image, x + 8,      y - 28 + 24, 34, 33, 94, 0);
                     Painter.drawImageClipped(g, image, x + 8 + 24, y - 28,      34, 33, 94, 0);
                     Painter.drawImageClipped(g, image, x + 8 + 24, y - 28 - 24, 34, 33, 94, 0);
                     Painter.drawImageClipped(g, image, x + 8 + 24, y - 28 + 24, 34, 33, 94, 0);
                  }
                  break;
            }

            // Frames 0, 2, 4, 6, 8, 10 and 12 make 7 paints; frame 14 triggers reset.
            frame += 2;
            if (frame > 12) { reset(); }
            break;


         // Follows the target with up to four small pieces per frame. Frames 0-1, 2, 3, 4, 5, 6
         // and 7-8 each use their own layout, and the 16 by 16 cell at source (0, 0) ends it. That
         // gives 9 paints in all.
         case 40003:
            // Reasserted every paint; cleared only by reset.
            blocking = true;
            tx = target.posX - game.viewX;
            ty = target.posY - game.viewY;
            if (frame < 2) {
               Painter.drawImageClipped(g, image, tx - 6, ty, 3, 3, 21, 11);
            } else if (frame < 3) {
               Painter.drawImageClipped(g, image, tx - 4, ty - 2, 3, 3, 21, 11);
               Painter.drawImageClipped(g, image, tx - 20, ty - 18, 5, 5, 16, 11);
               Painter.drawImageClipped(g, image, tx + 8, ty - 16, 5, 5, 16, 11);
            } else if (frame < 4) {
               Painter.drawImageClipped(g, image, tx - 14, ty - 7, 3, 3, 21, 11);
               Painter.drawImageClipped(g, image, tx + 4, ty - 6, 3, 3, 21, 11);
               Painter.drawImageClipped(g, image, tx - 20, ty - 18, 5, 5, 16, 11);
               Painter.drawImageClipped(g, image, tx + 8, ty - 16, 5, 5, 16, 11);
            } else if (frame < 5) {
               Painter.drawImageClipped(g, image, tx - 14, ty - 31, 10, 10, 16, 0);
               Painter.drawImageClipped(g, image, tx + 2, ty - 24, 10, 10, 16, 0);
               Painter.drawImageClipped(g, image, tx - 20, ty - 18, 5, 5, 16, 11);
               Painter.drawImageClipped(g, image, tx - 15, ty - 12, 5, 5, 16, 11);
            } else if (frame < 6) {
               Painter.drawImageClipped(g, image, tx - 14, ty - 31, 10, 10, 16, 0);
               Painter.drawImageClipped(g, image, tx + 4, ty - 29, 10, 10, 16, 0);
            } else if (frame < 7) {
               Painter.drawImageClipped(g, image, tx - 6, ty - 38, 10, 10, 16, 0);
            } else {
               Painter.drawImageClipped(g, image, tx - 8, ty - 40, 16, 16, 0, 0);
            }
            frame++;
            if (frame > 8) {
               reset();
            }
            break;

            
         // Above the target: for frames 0 to 16 a 16 by 20 piece rises 4 pixels per paint, frames
         // 20 and 24 show a small 10 by 10 cell, and frame 28 the full 16 by 16 cell. That gives 8
         // paints.
         case 40004:
            blocking = true;
            tx = target.posX - game.viewX;
            ty = target.posY - game.viewY;
            if (frame < 17) {
               Painter.drawImageClipped(g, image, tx - 8, ty - 16 - frame, 16, 20, 0, 22);
            } else if (frame < 25) {
               Painter.drawImageClipped(g, image, tx - 5, ty - 16 - 16 - 5, 10, 10, 4, 4);
            } else {
               Painter.drawImageClipped(g, image, tx - 8, ty - 16 - 16 - 8, 16, 16, 0, 0);
            }
            frame += 4;
            if (frame > 28) {
               reset();
            }
            break;
      
         // Blinks the whole image over the target: 21 paints (frames 0 to 20), drawn only on the
         // 11 even frames.
         case 40005:
            blocking = true;
            tx = target.posX - game.viewX;
            ty = target.posY - game.viewY;
            if (frame % 2 == 0) {
               // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (tx - 9, ty - 34) is the image's
               // top-left corner.
               g.drawImage(image, tx - 9, ty - 34, 20);
            }
            frame++;
            if (frame > 20) {
               reset();
            }
            break;
         // Copies 24 pixels apart across the facing direction, moving 6 pixels per paint. Frames 0
         // to 42 make 8 paints.
         case 40006:
            // Three parallel copies moving in the facing direction.
            switch (direction) {
               case 0: // up
                  Painter.drawImageClipped(g, image, x - 6,      y - this.frame - 50, 12, 38, 0, 24);
                  Painter.drawImageClipped(g, image, x - 6 - 24,  y - this.frame - 50, 12, 38, 0, 24);
                  Painter.drawImageClipped(g, image, x - 6 + 24,  y - this.frame - 50, 12, 38, 0, 24);
                  break;
                     
               case 1: // down
                  Painter.drawImageClipped(g, image, x - 6,      y + this.frame - 15, 12, 38, 12, 24);
                  Painter.drawImageClipped(g, image, x - 6 - 24,  y + this.frame - 15, 12, 38, 12, 24);
                  Painter.drawImageClipped(g, image, x - 6 + 24,  y + this.frame - 15, 12, 38, 12, 24);
                  break;
                     
               case 2: // left
                  Painter.drawImageClipped(g, image, x - this.frame - 12 - 30, y - 24,      38, 12, 0, 0);
                  Painter.drawImageClipped(g, image, x - this.frame - 12 - 30, y - 24 - 24, 38, 12, 0, 0);
                  Painter.drawImageClipped(g, image, x - this.frame - 12 - 30, y - 24 + 24, 38, 12, 0, 0);
                  break;
                     
               case 3: // right
                  Painter.drawImageClipped(g, image, x + this.frame + 6, y - 24,      38, 12, 0, 12);
                  Painter.drawImageClipped(g, image, x + this.frame + 6, y - 24 - 24, 38, 12, 0, 12);
                  Painter.drawImageClipped(g, image, x + this.frame + 6, y - 24 + 24, 38, 12, 0, 12);
                  break;
            }
            // Uses this.frame for the same field other cases call frame.
            this.frame += 6;
            if (this.frame > 42) { reset(); }
            break;

            
         // Three copies 24 pixels apart, each built from two 40-pixel parts 10 pixels apart along
         // the travel direction. They move 6 pixels per paint for frames 0 to 30, which makes 6
         // paints.
         case 40007:
            switch (direction) {
               case 0: // up
                  Painter.drawImageClipped(g, image, x - 12, y - 24 - 40 + 10 - this.frame, 23, 40, 23, 23);
                  Painter.drawImageClipped(g, image, x - 12, y - 24 - 40 - this.frame,       23, 40, 0, 23);
                  Painter.drawImageClipped(g, image, x - 12 - 24, y - 24 - 40 + 10 - this.frame, 23, 40, 23, 23);
                  Painter.drawImageClipped(g, image, x - 12 - 24, y - 24 - 40 - this.frame,       23, 40, 0, 23);
                  Painter.drawImageClipped(g, image, x - 12 + 24, y - 24 - 40 + 10 - this.frame, 23, 40, 23, 23);
                  Painter.drawImageClipped(g, image, x - 12 + 24, y - 24 - 40 - this.frame,       23, 40, 0, 23);
                  break;
                     
               case 1: // down
                  Painter.drawImageClipped(g, image, x - 12, y - 12 + this.frame - 10, 23, 40, 69, 23);
                  Painter.drawImageClipped(g, image, x - 12, y - 12 + this.frame,       23, 40, 46, 23);
                  Painter.drawImageClipped(g, image, x - 12 - 24, y - 12 + this.frame - 10, 23, 40, 69, 23);
                  Painter.drawImageClipped(g, image, x - 12 - 24, y - 12 + this.frame,       23, 40, 46, 23);
                  Painter.drawImageClipped(g, image, x - 12 + 24, y - 12 + this.frame - 10, 23, 40, 69, 23);
                  Painter.drawImageClipped(g, image, x - 12 + 24, y - 12 + this.frame,       23, 40, 46, 23);
                  break;
                     
               case 2: // left
                  Painter.drawImageClipped(g, image, x - 12 - 30 - this.frame, y - 30,      40, 23, 40, 0);
                  Painter.drawImageClipped(g, image, x - 12 - 40 - this.frame, y - 30,      40, 23, 0, 0);
                  Painter.drawImageClipped(g, image, x - 12 - 30 - this.frame, y - 30 - 24, 40, 23, 40, 0);
                  Painter.drawImageClipped(g, image, x - 12 - 40 - this.frame, y - 30 - 24, 40, 23, 0, 0);
                  Painter.drawImageClipped(g, image, x - 12 - 30 - this.frame, y - 30 + 24, 40, 23, 40, 0);
                  Painter.drawImageClipped(g, image, x - 12 - 40 - this.frame, y - 30 + 24, 40, 23, 0, 0);
                  break;
                     
               case 3: // right
                  Painter.drawImageClipped(g, image, x + 12 - 10 + this.frame, y - 30,      40, 23, 80, 0);
                  Painter.drawImageClipped(g, image, x + 12 + this.frame,       y - 30,      40, 23, 92, 23);
                  Painter.drawImageClipped(g, image, x + 12 - 10 + this.frame, y - 30 - 24, 40, 23, 80, 0);
                  Painter.drawImageClipped(g, image, x + 12 + this.frame,       y - 30 - 24, 40, 23, 92, 23);
                  Painter.drawImageClipped(g, image, x + 12 - 10 + this.frame, y - 30 + 24, 40, 23, 80, 0);
                  Painter.drawImageClipped(g, image, x + 12 + this.frame,       y - 30 + 24, 40, 23, 92, 23);
                  break;
            }
            this.frame += 6;
            if (this.frame > 30) { reset(); }
            break;

            
         // Same timing and placement as 40005, with its own image.
         case 40008:
            blocking = true;
            tx = target.posX - game.viewX;
            ty = target.posY - game.viewY;
            if (frame % 2 == 0) {
               g.drawImage(image, tx - 9, ty - 34, 20);
            }
            frame++;
            if (frame > 20) {
               reset();
            }
            break;
      
         // Like 40005 but 10 pixels left of the target instead of 9, computed inline without tx
         // and ty.
         case 40009:
            blocking = true;
            if (frame % 2 == 0) {
               g.drawImage(image, target.posX - game.viewX - 10, target.posY - game.viewY - 34, 20);
            }
            frame++;
            if (frame > 20) {
               reset();
            }
            break;
      
         // Two blinking copies 24 and 48 pixels beyond the target in the facing direction, drawn
         // on even frames over 21 paints. own and otx hold the target's screen x and y.
         case 40010:
            int own = target.posX - game.viewX;
            int otx = target.posY - game.viewY;
            switch (direction) {
               case 0:
                  if (frame % 2 == 0) {
                     g.drawImage(image, own - 9, otx - 34 - 24, 20);
                     g.drawImage(image, own - 9, otx - 34 - 48, 20);
                  }
                  break;
      
               case 1:
                  if (frame % 2 == 0) {
                     g.drawImage(image, own - 9, otx - 34 + 24, 20);
                     g.drawImage(image, own - 9, otx - 34 + 48, 20);
                  }
                  break;
                  
               case 2:
                  if (frame % 2 == 0) {
                     g.drawImage(image, own - 9 - 24, otx - 34, 20);
                     g.drawImage(image, own - 9 - 48, otx - 34, 20);
                  }
                  break;
      
               case 3:
                  if (frame % 2 == 0) {
                     g.drawImage(image, own - 9 + 24, otx - 34, 20);
                     g.drawImage(image, own - 9 + 48, otx - 34, 20);
                  }
                  break;
            }
            frame++;
            if (frame > 20) {
               reset();
            }
            break;
      
         // fdx and fdy form a unit step for the facing direction. Any other direction leaves both
         // 0 and stacks all three copies on one spot.
         case 40011:
            int fdx = 0;
            int fdy = 0;
            switch (direction) {
               case 0:
                  fdy = -1;
                  break;
               case 1:
                  fdy = 1;
                  break;
               case 2:
                  fdx = -1;
                  break;
               case 3:
                  fdx = 1;
                  break;
            }
            // l runs 1, 2 and 3, placing copies 24, 48 and 72 pixels ahead. With direction 3 and
            // frame 0, the first sits at x-4+24 = x+20.
            int l = 1;
            while (l < 4) {
               // Frames 0-2 draw the 9 by 14 cell, frames 3-5 the 23 by 23 cell and frames 6-9 the
               // 25 by 25 cell, giving 10 paints.
               if (frame < 3) {
                  Painter.drawImageClipped(g, image, x - 4 + fdx * l * 24, y - 24 - 7 + fdy * l * 24, 9, 14, 47, 0);
               } else if (frame < 6) {
                  Painter.drawImageClipped(g, image, x - 11 + fdx * l * 24, y - 24 - 11 + fdy * l * 24, 23, 23, 25, 0);
               } else {
                  Painter.drawImageClipped(g, image, x - 12 + fdx * l * 24, y - 24 - 12 + fdy * l * 24, 25, 25, 0, 0);
               }
               l++;
            }
            frame++;
            if (frame > 9) {
               reset();
            }
            break;
            
         // Five pieces in a V, 12 pixels apart across the travel direction, with the middle one 12
         // pixels farther ahead and the next pair 6 pixels farther. All move 6 pixels per paint.
         case 40012:
            switch (direction) {
               case 0: // up
                  // Frames 0 to 42 draw the small pieces. The larger cell appears only once, at
                  // frame 48, because frame 54 triggers reset.
                  if (frame < 48) {
                     Painter.drawImageClipped(g, image, x -  6,      y - 35 - frame - 12, 10, 12, 0, 20);
                     Painter.drawImageClipped(g, image, x -  6 - 12, y - 35 - frame -  6, 10, 12, 0, 20);
                     Painter.drawImageClipped(g, image, x -  6 - 24, y - 35 - frame,      10, 12, 0, 20);
                     Painter.drawImageClipped(g, image, x -  6 + 12, y - 35 - frame -  6, 10, 12, 0, 20);
                     Painter.drawImageClipped(g, image, x -  6 + 24, y - 35 - frame,      10, 12, 0, 20);
                  } else {
                     Painter.drawImageClipped(g, image, x - 10,      y - 35 - frame - 12, 20, 30, 80, 0);
                     Painter.drawImageClipped(g, image, x - 10 - 12, y - 35 - frame -  6, 20, 30, 80, 0);
                     Painter.drawImageClipped(g, image, x - 10 - 24, y - 35 - frame,      20, 30, 80, 0);
                     Painter.drawImageClipped(g, image, x - 10 + 12, y - 35 - frame -  6, 20, 30, 80, 0);
                     Painter.drawImageClipped(g, image, x - 10 + 24, y - 35 - frame,      20, 30, 80, 0);
                  }
                  break;
            
               case 1: // down
                  if (frame < 48) {
                     Painter.drawImageClipped(g, image, x -  6,      y + 6 + frame + 12, 10, 12, 10, 20);
                     Painter.drawImageClipped(g, image, x -  6 - 12, y + 6 + frame +  6, 10, 12, 10, 20);
                     Painter.drawImageClipped(g, image, x -  6 - 24, y + 6 + frame,      10, 12, 10, 20);
                     Painter.drawImageClipped(g, image, x -  6 + 12, y + 6 + frame +  6, 10, 12, 10, 20);
                     Painter.drawImageClipped(g, image, x -  6 + 24, y + 6 + frame,      10, 12, 10, 20);
                  } else {
                     // Down's final cell is 28 pixels tall and placed from y + 10 - 16, unlike the
                     // 30-pixel cell used going up.
                     Painter.drawImageClipped(g, image, x - 10,      y + 10 + frame - 16 + 12, 20, 28, 60, 0);
                     Painter.drawImageClipped(g, image, x - 10 - 12, y + 10 + frame - 16 +  6, 20, 28, 60, 0);
                     Painter.drawImageClipped(g, image, x - 10 - 24, y + 10 + frame - 16,      20, 28, 60, 0);
                     Painter.drawImageClipped(g, image, x - 10 + 12, y + 10 + frame - 16 +  6, 20, 28, 60, 0);
                     Painter.drawImageClipped(g, image, x - 10 + 24, y + 10 + frame - 16,      20, 28, 60, 0);
                  }
                  break;
            
               case 2: // left
                  if (frame < 48) {
                     Painter.drawImageClipped(g, image, x - 12 - frame - 12 - 12, y - 24,      12, 10, 32, 20);
                     Painter.drawImageClipped(g, image, x - 12 - frame - 12 -  6, y - 24 - 12, 12, 10, 32, 20);
                     Painter.drawImageClipped(g, image, x - 12 - frame - 12,      y - 24 - 24, 12, 10, 32, 20);
                     Painter.drawImageClipped(g, image, x - 12 - frame - 12 -  6, y - 24 + 12, 12, 10, 32, 20);
                     Painter.drawImageClipped(g, image, x - 12 - frame - 12,      y - 24 + 24, 12, 10, 32, 20);
                  } else {
                     Painter.drawImageClipped(g, image, x - 12 - frame - 12 - 12, y - 29,      30, 20, 0, 0);
                     Painter.drawImageClipped(g, image, x - 12 - frame - 12 -  6, y - 29 - 12, 30, 20, 0, 0);
                     Painter.drawImageClipped(g, image, x - 12 - frame - 12,      y - 29 - 24, 30, 20, 0, 0);
                     Painter.drawImageClipped(g, image, x - 12 - frame - 12 -  6, y - 29 + 12, 30, 20, 0, 0);
                     Painter.drawImageClipped(g, image, x - 12 - frame - 12,      y - 29 + 24, 30, 20, 0, 0);
                  }
                  break;
            
               case 3: // right
                  if (frame < 48) {
                     Painter.drawImageClipped(g, image, x + 12 + frame + 12, y - 24,      12, 10, 20, 20);
                     Painter.drawImageClipped(g, image, x + 12 + frame +  6, y - 24 - 12, 12, 10, 20, 20);
                     Painter.drawImageClipped(g, image, x + 12 + frame,      y - 24 - 24, 12, 10, 20, 20);
                     Painter.drawImageClipped(g, image, x + 12 + frame +  6, y - 24 + 12, 12, 10, 20, 20);
                     Painter.drawImageClipped(g, image, x + 12 + frame,      y - 24 + 24, 12, 10, 20, 20);
                  } else {
                     Painter.drawImageClipped(g, image, x + 12 + frame - 18 + 12, y - 29,      30, 20, 30, 0);
                     Painter.drawImageClipped(g, image, x + 12 + frame - 18 +  6, y - 29 - 12, 30, 20, 30, 0);
                     Painter.drawImageClipped(g, image, x + 12 + frame - 18,      y - 29 - 24, 30, 20, 30, 0);
                     Painter.drawImageClipped(g, image, x + 12 + frame - 18 +  6, y - 29 + 12, 30, 20, 30, 0);
                     Painter.drawImageClipped(g, image, x + 12 + frame - 18 +  0, y - 29 + 24, 30, 20, 30, 0);
                  }
                  break;
            }
            this.frame += 6;
            if (this.frame > 48) { reset(); }
            break;

         // A 3 by 3 grid of pieces centred on the target, each rising 4 pixels per paint for
         // frames 0 to 28, which makes 8 paints.
         case 40013:
            blocking = true;
            // Subtracting 24 moves the origin one cell up and left, so col and row values of 0, 1
            // and 2 give offsets of -24, 0 and +24.
            tx = target.posX - game.viewX - 24;
            ty = target.posY - game.viewY - 24;
            // col is declared here in the shared switch scope and reused by 40016, 40017, 40018,
            // 40019 and 40024.
            int col = 3;
            // The pre-decrement turns an initial 3 into 2, 1 and 0, so the loop body runs three
            // times.
            while (--col >= 0) {
               int row = 3;
               while (--row >= 0) {
                  Painter.drawImageClipped(g, image, tx - 7 + col * 24, ty - 26 - frame + row * 24, 15, 26, 0, 0);
               }
            }
            frame += 4;
            if (frame > 28) {
               reset();
            }
            break;
      
         // A burst above the target in three sizes: frames 0-1 draw a 12-pixel cell, frames 2-3 a
         // 15-pixel cell and frames 4-6 a 23-pixel cell, giving 7 paints.
         case 40014:
            blocking = true;
            tx = target.posX - game.viewX;
            ty = target.posY - game.viewY;
            if (frame < 2) {
               Painter.drawImageClipped(g, image, tx - 6, ty - 24 - 6, 12, 12, 0, 0);
            } else if (frame < 4) {
               Painter.drawImageClipped(g, image, tx - 7, ty - 24 - 7, 15, 15, 12, 0);
            } else {
               Painter.drawImageClipped(g, image, tx - 11, ty - 24 - 11, 23, 23, 30, 0);
            }
            frame++;
            if (frame > 6) {
               reset();
            }
            break;
      
         // Drawn from the shared blinkSprites set for frames 0 to 8. Frame 9 draws the effect's
         // own image instead, so that is the set's last use.
         case 40015:
            blocking = true;
            tx = target.posX - game.viewX - 14;
            ty = target.posY - game.viewY - 35;
            if (frame < 3) {
               Painter.drawSprite(g, game.stringTable.blinkSprites, tx + 6, ty + 4, 0);
               Painter.drawSprite(g, game.stringTable.blinkSprites, tx, ty, 1);
               Painter.drawSprite(g, game.stringTable.blinkSprites, tx + 20, ty, 2);
               Painter.drawSprite(g, game.stringTable.blinkSprites, tx + 20, ty + 16, 3);
               Painter.drawSprite(g, game.stringTable.blinkSprites, tx, ty + 16, 4);
            } else if (frame < 6) {
               Painter.drawSprite(g, game.stringTable.blinkSprites, tx + 8, ty + 6, 8);
            } else if (frame < 9) {
               Painter.drawSprite(g, game.stringTable.blinkSprites, tx + 6, ty + 4, 0);
            } else {
               // The clip is reset before this single drawImage call, while the earlier frames
               // call drawSprite without resetting it.
               game.hud.resetClip();
               g.drawImage(image, tx + 7, ty + 16, 20);
            }
            frame++;
            if (frame > 9) {
               reset();
               // Runs after reset and clears the shared blinkSprites, so it must be assigned again
               // before another 40015 paints its first nine frames.
               game.stringTable.blinkSprites = null;
            }
            break;
      
         // The eight cells around the target, with the centre skipped. Frames 0 to 16 draw a piece
         // falling 4 pixels per paint, and frames 20 to 28 draw a resting piece. That gives 8
         // paints.
         case 40016:
            blocking = true;
            tx = target.posX - game.viewX - 24;
            ty = target.posY - game.viewY - 24;
            col = 3;
            while (--col >= 0) {
               int row = 3;
               while (--row >= 0) {
                  // continue skips only the centre cell, the target's own position.
                  if (col == 1 && row == 1) {
                     continue;
                  }
                  if (frame < 17) {
                     Painter.drawImageClipped(g, image, tx - 6 + col * 24, ty - 40 + frame + row * 24, 13, 27, 0, 15);
                  } else {
                     Painter.drawImageClipped(g, image, tx - 6 + col * 24, ty - 12 + row * 24, 13, 15, 0, 0);
                  }
               }
            }
            frame += 4;
            if (frame > 28) {
               reset();
            }
            break;
      
         // Same ring and timing as 40016, with different source cells and offsets.
         case 40017:
            blocking = true;
            tx = target.posX - game.viewX - 24;
            ty = target.posY - game.viewY - 24;
            col = 3;
            while (--col >= 0) {
               int row = 3;
               while (--row >= 0) {
                  if (col == 1 && row == 1) {
                     continue;
                  }
                  if (frame < 17) {
                     Painter.drawImageClipped(g, image, tx - 4 + col * 24, ty - 35 + frame + row * 24, 8, 18, 0, 0);
                  } else {
                     Painter.drawImageClipped(g, image, tx - 11 + col * 24, ty - 13 + row * 24, 23, 18, 8, 0);
                  }
               }
            }
            frame += 4;
            if (frame > 28) {
               reset();
            }
            break;
      
         // A 5 by 5 grid around the start position without the centre, offsets -48 to +48, so 24
         // copies per paint. Frames 0 to 8 make 9 paints. It does not set blocking.
         case 40018:
            // f1 alternates 0 and 1, switching the source cell between y 0 and y 16 on each paint.
            // It is declared here and reused by 40024.
            int f1 = frame % 2;
            col = 5;
            while (--col >= 0) {
               int row = 5;
               while (--row >= 0) {
                  if (col == 2 && row == 2) {
                     continue;
                  }
                  Painter.drawImageClipped(g, image, x - 15 - 48 + col * 24, y - 8 - 48 + row * 24, 30, 16, 0, ((f1 == 0) ? 0 : 16));
               }
            }
            frame++;
            if (frame > 8) {
               reset();
            }
            break;
      
         // The same 24-cell ring as 40018, with layered stages: frames 0-1, 2-3, 4-5, then 6-8,
         // each adding or swapping small cells. That gives 9 paints.
         case 40019:
            blocking = true;
            col = 5;
            while (--col >= 0) {
               int row = 5;
               while (--row >= 0) {
                  if (col == 2 && row == 2) {
                     continue;
                  }
                  if (frame < 2) {
                     Painter.drawImageClipped(g, image, x - 6 - 48 + col * 24, y - 24 - 6 - 48 + row * 24, 12, 12, 0, 0);
                  } else if (frame < 4) {
                     Painter.drawImageClipped(g, image, x - 7 - 48 + col * 24, y - 24 - 7 - 48 + row * 24, 15, 15, 12, 0);
                     Painter.drawImageClipped(g, image, x - 20 - 48 + col * 24, y - 14 - 48 + row * 24, 5, 5, 0, 12);
                     Painter.drawImageClipped(g, image, x + 14 - 48 + col * 24, y - 8 - 48 + row * 24, 5, 5, 0, 12);
                  } else if (frame < 6) {
                     Painter.drawImageClipped(g, image, x - 11 - 48 + col * 24, y - 24 - 11 - 48 + row * 24, 23, 23, 30, 0);
                     Painter.drawImageClipped(g, image, x - 6 - 48 + col * 24, y - 24 - 6 - 48 + row * 24, 12, 12, 0, 0);
                     Painter.drawImageClipped(g, image, x - 20 - 48 + col * 24, y - 14 - 48 + row * 24, 5, 5, 0, 12);
                     Painter.drawImageClipped(g, image, x - 9 - 48 + col * 24, y - 24 - 17 - 48 + row * 24, 5, 5, 0, 12);
                  } else {
                     Painter.drawImageClipped(g, image, x - 7 - 48 + col * 24, y - 24 - 7 - 48 + row * 24, 15, 15, 12, 0);
                     Painter.drawImageClipped(g, image, x - 6 - 48 + col * 24, y - 24 - 6 - 48 + row * 24, 12, 12, 0, 0);
                     Painter.drawImageClipped(g, image, x - 9 - 48 + col * 24, y - 24 - 17 - 48 + row * 24, 5, 5, 0, 12);
                     Painter.drawImageClipped(g, image, x + 12 - 48 + col * 24, y - 24 - 17 - 48 + row * 24, 5, 5, 0, 12);
                     Painter.drawImageClipped(g, image, x + 14 - 48 + col * 24, y - 8 - 48 + row * 24, 5, 5, 0, 12);
                  }
               }
            }
            frame++;
            if (frame > 8) {
               reset();
            }
            break;
      
         // fix and ify work like fdx and fdy in 40011, but the copies are placed from the stored
         // position, not the target.
         case 40020:
            blocking = true;
            int fix = 0;
            int ify = 0;
            switch (direction) {
               case 0:
                  ify = -1;
                  break;
               case 1:
                  ify = 1;
                  break;
               case 2:
                  fix = -1;
                  break;
               case 3:
                  fix = 1;
                  break;
            }
            // Two copies 24 and 48 pixels ahead, drawn on even frames over 21 paints. With
            // direction 3, they sit at x+14 and x+38.
            if (frame % 2 == 0) {
               g.drawImage(image, x - 10 + fix * 24, y - 34 + ify * 24, 20);
               g.drawImage(image, x - 10 + fix * 2 * 24, y - 34 + ify * 2 * 24, 20);
            }
            frame++;
            if (frame > 20) {
               reset();
            }
            break;
      
         // A 20 by 78 column that jumps a cell ahead every second paint: (frame / 2 + 1) * 24
         // gives 24 for frames 0-1, 48 for 2-3, 72 for 4-5 and 96 for frame 6. The source
         // alternates x 0 and 20, giving 7 paints.
         case 40021:
            switch (direction) {
               case 0:
                  Painter.drawImageClipped(g, image, x - 10, y - 78 - (frame / 2 + 1) * 24, 20, 78, (frame % 2 == 0) ? 0 : 20, 0);
                  break;
               case 1:
                  Painter.drawImageClipped(g, image, x - 10, y - 78 + (frame / 2 + 1) * 24, 20, 78, (frame % 2 == 0) ? 0 : 20, 0);
                  break;
               case 2:
                  Painter.drawImageClipped(g, image, x - 10 - (frame / 2 + 1) * 24, y - 78, 20, 78, (frame % 2 == 0) ? 0 : 20, 0);
                  break;
               case 3:
                  Painter.drawImageClipped(g, image, x - 10 + (frame / 2 + 1) * 24, y - 78, 20, 78, (frame % 2 == 0) ? 0 : 20, 0);
                  break;
            }
            frame++;
            if (frame > 6) {
               reset();
            }
            break;
      
         // Four columns at row offsets -72, -24, +24 and +72. The first and third start 72 pixels
         // left and move right, while the others start 72 pixels right and move left, each
         // shifting 24 pixels every second paint. Frames 0 to 12 move them 144 pixels in total.
         case 40022:
            Painter.drawImageClipped(g, image, x - 10 - 72 + frame / 2 * 24, y - 78 - 72, 20, 78, (frame % 2 == 0) ? 0 : 20, 0);
            Painter.drawImageClipped(g, image, x - 10 + 72 - frame / 2 * 24, y - 78 - 24, 20, 78, (frame % 2 == 0) ? 0 : 20, 0);
            Painter.drawImageClipped(g, image, x - 10 - 72 + frame / 2 * 24, y - 78 + 24, 20, 78, (frame % 2 == 0) ? 0 : 20, 0);
            Painter.drawImageClipped(g, image, x - 10 + 72 - frame / 2 * 24, y - 78 + 72, 20, 78, (frame % 2 == 0) ? 0 : 20, 0);
            frame++;
            if (frame > 12) {
               reset();
            }
            break;
      
         // Blinks the image on a 7 by 7 grid of 49 cells with offsets -72 to +72, drawn only on
         // even frames, over 21 paints.
         case 40023:
            blocking = true;
            if (frame % 2 == 0) {
               int axw = 7;
               while (--axw >= 0) {
                  int ayw = 7;
                  while (--ayw >= 0) {
                     g.drawImage(image, x - 10 - 72 + axw * 24, y - 34 - 72 + ayw * 24, 20);
                  }
               }
            }
            frame++;
            if (frame > 20) {
               reset();
            }
            break;
      
         // Covers the same 7 by 7 grid as 40023 with no cell skipped. It alternates source y 0 and
         // 39 each paint for frames 0 to 8, which makes 9 paints, and does not set blocking.
         case 40024:
            f1 = frame % 2;
            col = 7;
            while (--col >= 0) {
               int row = 7;
               while (--row >= 0) {
                  Painter.drawImageClipped(g, image, x - 12 - 72 + col * 24, y - 35 - 72 + row * 24, 25, 38, 0, ((f1 == 0) ? 0 : 39));
               }
            }
            frame++;
            if (frame > 8) {
               reset();
            }
            break;
         }
   
         // Runs after every active paint, for every id including those with no case, and after
         // reset has already cleared the effect.
         game.hud.resetClip();
      
   }
}
