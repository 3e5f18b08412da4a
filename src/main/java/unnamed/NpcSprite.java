/*
 * Draws an NPC sprite with a name and level label shown part of the time, a small health gauge and
 * an attached effect, and updates those values from decoded unit states. While isReady is false,
 * draw tries to load the sprite graphics on its first few calls; afterwards it paints effect,
 * frame, label and gauge. performAction copies stats from a sign 13 state and triggers the effect,
 * encodeState maps action and direction to an animation index, and the walk, busy and collision
 * checks return fixed answers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NpcSprite extends SpriteActor {
   private Game game;
   public String name;
   public short level;
   public short hp;
   public short maxHp;
   public short hpDelta;
   public ActorEffect bubble;
   public boolean active2;
   public byte animTick;
   public int templateId;
   /**
    * Counts up from -3 on each not-ready draw; loading is tried only while the old value is
    * negative, so on the first three such draws.
    */
   private byte spawnDelay;

   public NpcSprite(Game game) {
      super(game, 1);
      this.game = game;
      this.bubble = new ActorEffect(this.game, this);
      this.spawnDelay = -3;
   }

   /**
    * Every position is accepted.
    */
   public final boolean isWalkable(int x, int y) {
      return true;
   }

   public final void draw(Graphics graphics, int offsetX, int offsetY) {
      if (this.isReady()) {
         if (this.active2) {
            // animTick cycles through 0 to 41, so with the check below the label shows on 15 of
            // every 42 drawn frames.
            if (this.animTick++ > 40) {
               this.animTick = 0;
            }

            // The effect is painted before the frame, behind it, unless it is blocking or
            // state.dir is 1, in which case it is painted after; the two conditions are exclusive
            // so it paints once.
            if (this.state.dir != 1 && !this.bubble.blocking) {
               this.bubble.paint(graphics);
            }

            this.grid.drawFrame(graphics, this.posX - offsetX, this.posY - offsetY, this.current);
            Object unused = null;
            // The label y is raised above posY by frame 5's fourth buffer value, one text line and
            // 4 more units.
            int labelY = this.posY - offsetY - this.grid.getFrame(5).current().buffer[3] - this.game.hud.lineHeight - 4;
            if (this.animTick < 15 && this.name != null) {
               this.game.hud.resetClip();
               // Builds a label such as Wolf(Lv3) and centres it by subtracting half its width, so
               // a 50-wide label starts 25 left of posX.
               String label = new StringBuffer(String.valueOf(this.name)).append("(Lv").append(this.level).append(")").toString();
               int labelWidth = this.game.hud.font.stringWidth(label);
               HudRenderer.drawShadowedText(graphics, label, this.posX - offsetX - (labelWidth >> 1), labelY, 16777215, 0, this.game.hud.font, false);
            }

            // The gauge is 20 wide, centred on posX, one text line below the label y, and drawn
            // every frame even while the label is hidden.
            this.game.hud.uiPainter.drawMiniGauge(graphics, this.posX - offsetX - 10, labelY + this.game.hud.lineHeight, 20, this.hp, this.maxHp);
            if (this.bubble.blocking || this.state.dir == 1) {
               this.bubble.paint(graphics);
            }
         }

         // Drawn whenever the effect is playing, even while active2 is false, raised by frame 0's
         // fourth buffer value.
         if (this.bubble.playing) {
            this.bubble.drawFrame(graphics, this.posX - offsetX, this.posY - offsetY - this.grid.getFrame(0).current().buffer[3]);
         }
      } else {
         SpriteData spriteData;
         // Sprite data id is templateId plus 4201; on success the grid is loaded and the actor
         // marked active.
         if (this.spawnDelay++ < 0 && (spriteData = this.game.stringTable.loadSpriteData(this.templateId + 4201)) != null) {
            this.loadGrid(spriteData, true);
            this.active = true;
         }

      }
   }

   public final boolean isBusy() {
      return false;
   }

   /**
    * Each action has four consecutive indices by direction: action 1 gives 0 to 3, action 3 gives
    * 8 to 11, any other action 4 to 7. Action 3 with direction 2 gives 10, and a direction outside
    * 0 to 3 gives -1.
    */
   public final int encodeState(byte action, byte direction) {
      int state = -1;
      switch(action) {
      case 1:
         switch(direction) {
         case 0:
            state = 0;
            break;
         case 1:
            state = 1;
            break;
         case 2:
            state = 2;
            break;
         case 3:
            state = 3;
         }
         break;
      case 3:
         switch(direction) {
         case 0:
            state = 8;
            break;
         case 1:
            state = 9;
            break;
         case 2:
            state = 10;
            break;
         case 3:
            state = 11;
         }
         break;
      default:
         switch(direction) {
         case 0:
            state = 4;
            break;
         case 1:
            state = 5;
            break;
         case 2:
            state = 6;
            break;
         case 3:
            state = 7;
         }
         break;
      }

      return state;
   }

   public final void beforeStep() {
      if (this.current != null) {
         this.current.reset();
      }

   }

   public final void onRelease() {
   }

   public final int performAction(SpriteState state) {
      UnitData unit;
      // The cast assumes a UnitData; sign 13 carries stats, sign 31 only plays effect 0.
      if ((unit = (UnitData)state).getSign() == 13) {
         short previousHp = this.hp;
         this.name = unit.title;
         this.maxHp = unit.maxDamage;
         this.level = unit.power;
         // hpDelta is new minus old hp, so 50 to 42 gives -8; the effect plays only for a change
         // when the old hp was nonzero, so the first stats received do not trigger it.
         this.hpDelta = (short)(unit.minDamage - this.hp);
         this.hp = unit.minDamage;
         if (this.hpDelta != 0 && previousHp != 0) {
            this.bubble.play((byte)1);
         }

         // A positive cooldown starts the effect at the sprite's current position with the unit's
         // direction.
         if (unit.cooldown > 0) {
            this.bubble.start(unit.cooldown, this.posX, this.posY, unit.dir);
         }
      } else if (unit.getSign() == 31) {
         this.bubble.play((byte)0);
      }

      // Always reports 0.
      return 0;
   }

   public final boolean collidesWith(SpriteActor other) {
      return false;
   }
}
