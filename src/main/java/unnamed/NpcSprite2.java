/*
 * Map actor for a non-player character. performAction copies direction, name, name colour index
 * and action type from a UnitData state. draw renders the frame, then either the name or an action
 * icon above it. Until its sprite data loads, draw instead tries to load it and marks the actor
 * active. It treats every cell as walkable, never collides and encodes its state as npcId alone.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NpcSprite2 extends SpriteActor {
    private Game game;
    private byte spawnDelay;
    public String name;
    public byte nameColorIndex;
    public byte actionType;
    public short frameCounter;
    public byte timer;
    public int npcId;
    public byte direction;
    public Image image;
    
    public NpcSprite2(Game game) {
        super(game, 2);
        this.game = game;
        this.spawnDelay = -3;
    }
    
    public final void loadImage(int id) {
        if (id >= 0){
            this.image = this.game.stringTable.loadImage(new StringBuffer().append("/npc/").append(id).append(".png").toString());
        }
    }
    
    /**
     * The state must be a UnitData or the cast throws ClassCastException; the return value is
     * always 0.
     */
    public final int performAction(final SpriteState spriteState) {
        final UnitData data = (UnitData)spriteState;
        this.direction = data.kind;
        this.name = data.title;
        this.nameColorIndex = data.tier;
        this.actionType = data.sortKey;
        return 0;
    }
    
    public final void onRelease() {
    }
    
    /**
     * The byte timer climbs to 51, then jumps to -4. The four negative ticks (-4 to -1) each reset
     * current, so the animation restarts for 4 of every 55 ticks.
     */
    public final void beforeStep() {
        ++this.timer;
        if (this.timer > 50) {
            this.timer = -4;
        }
        if (this.timer < 0) {
            this.current.reset();
        }
    }
    
    public final boolean isBusy() {
        return false;
    }
    
    public final boolean collidesWith(final SpriteActor spriteActor) {
        return false;
    }
    
    public final int encodeState(final byte b, final byte b2) {
        return this.npcId;
    }
    
    public final boolean isWalkable(final int n, final int n2) {
        return true;
    }
    
    public final void draw(final Graphics graphics, final int n, final int n2) {
        if (this.isReady()) {
            this.grid.drawFrame(graphics,this.posX - n, this.posY - n2,this.current);
            // With action type 0 the counter is pinned at 0, so only the name shows; otherwise it
            // runs 0 to 40 and wraps.
            if (this.actionType != 0) {
                ++this.frameCounter;
                if (this.frameCounter > 40) {
                    this.frameCounter = 0;
                }
            }
            else {
                this.frameCounter = 0;
            }
            final int n3 = this.posX - n;
            final FrameData resolve = this.current.current();
            final int n4 = this.posY - n2 - resolve.buffer[3];
            // The name and the action icon take turns, 20 frames each
            if (this.frameCounter < 20) {
                if (this.name != null) {
                    this.game.hud.resetClip();
                    // Centres the name by subtracting half its width; a negative colour index
                    // falls back to white (0xFFFFFF).
                    HudRenderer.drawShadowedText(graphics,this.name,n3 - (this.game.hud.font.stringWidth(this.name) >> 1),n4 - (this.game.hud.lineHeight - 2),(this.nameColorIndex >= 0) ? HudRenderer.gradientColors[this.nameColorIndex] : 16777215,0,this.game.hud.font,false);
                }
            }
            else if (this.actionType == 1) {
                // Non-zero action types other than 1 and 2 draw nothing in this half of the cycle.
                Painter.drawSprite(graphics,this.game.stringTable.uiSprites, n3 - 4, n4 - 14, 107);
            }
            else if (this.actionType == 2) {
                Painter.drawSprite(graphics,this.game.stringTable.uiSprites, n3 - 4, n4 - 10, 103);
                return;
            }
            return;
        }
        // Sprite data not loaded yet: only a few attempts are made
        if (this.spawnDelay++ < 0) {
            final SpriteData spriteData = this.game.stringTable.loadSpriteData(4101 + this.npcId);
            // A null result leaves the actor inactive, so a later frame retries while spawnDelay
            // is still negative.
            if (spriteData != null) {
                this.loadGrid(spriteData, true);
                this.active = true;
            }
        }
    }
}
