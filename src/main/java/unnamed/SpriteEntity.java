/*
 * A map actor for a unit, drawn each frame by draw() and updated by performAction(), which applies
 * UnitData messages to its fields according to their sign. draw() paints the body according to
 * kind. It then cycles one overhead label through animTick phases from 0 to 110 (name and hp,
 * badges, id number, then five status icons), and then draws any held item with its shake and
 * speech bubble, plus the healthBar effect. encodeState maps an action and a direction to a frame
 * number; for action 3 the number also depends on rank. Sprite data and item frames loaded in
 * performAction are given back to stringTable in onRelease.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteEntity extends SpriteActor {

    private Game game;
    public byte effectType;
    public byte kind;
    public short[] statusIcons;
    /**
     * typeA and typeB are the two rank values that encodeState sends to frames 12 to 15 for action
     * 3. They are mutable statics, so changing them changes that mapping for every entity.
     */
    public static byte typeA = 4;
    public static byte typeB = 6;
    /**
     * "isNull" marks an entity with no name; draw skips the name label while the field holds that
     * value.
     */
    public String name = "isNull";
    public byte level;
    public short hp;
    public short maxHp;
    public short turn;
    public short gridX;
    public short turnDelta;
    public byte spriteIndex;
    public boolean flipped;
    public boolean hasShield;
    public boolean visible = true;
    public boolean hasItem;
    public long ownerId;
    public long partnerId;
    public String equipKey;
    public byte rank;
    /**
     * A draw counter from 0 to 110 that picks which overhead label is shown; phases with nothing
     * to show jump it ahead.
     */
    public short animTick;
    private Image overlayImage;
    public Frame itemImage;
    public byte itemFrames;
    public byte itemAnim;
    private String[] speechLines;
    private byte speechTimer;
    public ActorEffect healthBar;
    /**
     * -1 when no item shake runs; otherwise the current shake step, from 0 to 8.
     */
    private byte shakeStep;

    public SpriteEntity(Game game) {
        super(game, 0);
        this.shakeStep = -1;
        this.game = game;
        this.healthBar = new ActorEffect(this.game, this);
        this.statusIcons = new short[5];
    }

    /**
     * Draws nothing unless g is non-null and isReady() is true. The health bar is drawn before the
     * sprite, except when it is blocking or viewMode is 1; then it is drawn afterwards, on top.
     */
    public final void draw(Graphics g, int offsetX, int offsetY) {
        if (g != null && this.isReady()) {
            if (this.state.dir != 1 && !this.healthBar.blocking) {
                this.healthBar.paint(g);
            }
            int lineHeight = this.game.hud.lineHeight;
            // The counter is incremented before use and reset after passing 110, so each value
            // from 0 to 110 appears once per 111-draw cycle.
            ++this.animTick;
            if (this.animTick > 110) {
                this.animTick = 0;
            }
            // Kind 7 shows only a blinking 8x14 marker: ticks where animTick % 10 is below 5 use
            // source x 0, the rest use source x 8. For example, tick 13 uses 0 and tick 17 uses 8.
            if (this.kind == 7) {
                int markerX = this.posX - offsetX - 4;
                int markerY = this.posY - offsetY - 35;
                if (this.animTick % 10 < 5) {
                    Painter.drawImageClipped(g, this.game.stringTable.markerImage, markerX, markerY, 8, 14, 0, 0);
                } else {
                    Painter.drawImageClipped(g, this.game.stringTable.markerImage, markerX, markerY, 8, 14, 8, 0);
                }
            } else if (this.kind == 6) {
                // Kind 6 blinks: the body is drawn on five ticks out of every ten.
                if (this.animTick % 10 < 5) {
                    this.grid.drawFrame(g, this.posX - offsetX, this.posY - offsetY, this.current);
                }
            } else {
                this.grid.drawFrame(g, this.posX - offsetX, this.posY - offsetY, this.current);
                // The small gauge of turn against gridX is drawn only when gridX is positive and
                // this entity's lastTime is not the same object as the map view's lastTime.
                if (this.gridX > 0 && this.lastTime != this.game.worldMap.mapView.lastTime) {
                    this.game.hud.uiPainter.drawMiniGauge(g, this.posX - offsetX - 10, this.posY - offsetY - this.grid.getFrame(5).current().buffer[3], 20, this.turn, this.gridX);
                }
            }
            // Overhead labels appear only while the healthBar effect is not playing. topY is the
            // body top, raised from posY by buffer[3] of frame 5's current cell.
            if (!this.healthBar.playing) {
                int centerX = this.posX - offsetX;
                int topY = this.posY - offsetY - this.grid.getFrame(5).current().buffer[3];
                // Ticks 0 to 19 show the icon, the hp and the name.
                if (this.animTick < 20) {
                    if (this.name != null && !this.name.equals("isNull")) {
                        // The group width is the name width, plus 8 for the icon, plus 9 or 16 for
                        // one or two hp digits; the shift halves this sum to centre the group. For
                        // a 30 px name and hp 12, this gives 30 + 8 + 16 = 54 and left = centerX -
                        // 27.
                        int left = centerX - (this.game.hud.font.stringWidth(this.name) + 8 + (this.hp > 9 ? 16 : 9) >> 1);
                        int top = topY - lineHeight;
                        // (lineHeight - 8) >> 1 centres the 8 px icon and digits within the text
                        // line; flipped picks icon 141 and digit style 5 instead of 140 and 3.
                        Painter.drawSprite(g, this.game.stringTable.uiSprites, left, top + (lineHeight - 8 >> 1), this.flipped ? 141 : 140);
                        this.game.hud.resetClip();
                        this.game.hud.uiPainter.drawNumber(g, this.hp, left + 8, top + (lineHeight - 8 >> 1), this.flipped ? (byte)5 : (byte)3);
                        HudRenderer.drawShadowedText(g, this.name, left + 8 + (this.hp > 9 ? 16 : 9) - 1, top, HudRenderer.gradientColors[this.spriteIndex], 0, this.game.hud.font, false);
                    }
                } else if (this.animTick < 40) {
                    if (this.kind == 0) {
                        byte badgeCount = 0;
                        boolean linked = false;
                        // The entity is linked when it matches the map view's lastTime object and
                        // either party id is set, or when its own id equals one of the two party
                        // ids.
                        if (this.lastTime == this.game.worldMap.mapView.lastTime && (this.game.worldMap.mapView.partyIds[0] > 0L || this.game.worldMap.mapView.partyIds[1] > 0L) || this.lastTime.longValue() == this.game.worldMap.mapView.partyIds[0] || this.lastTime.longValue() == this.game.worldMap.mapView.partyIds[1]) {
                            linked = true;
                        }
                        topY -= 10;
                        if (linked) {
                            badgeCount = 1;
                        }
                        if (this.game.worldMap.mapView.ownerId > 0L && this.ownerId == this.game.worldMap.mapView.ownerId) {
                            ++badgeCount;
                        }
                        int badgeWidth;
                        // Each badge takes an 8 px slot, and an effect icon adds 11 px. With
                        // nothing to draw, the tick jumps to 40, so the phase is skipped on the
                        // next draw.
                        if ((badgeWidth = badgeCount * 8 + ((this.effectType > 0) ? 11 : 0)) == 0) {
                            this.animTick = 40;
                        }
                        int left = centerX - (badgeWidth >> 1);
                        if (linked) {
                            Painter.drawSprite(g, this.game.stringTable.uiSprites, left, topY + 2, 6);
                        }
                        if (this.game.worldMap.mapView.ownerId > 0L && this.ownerId == this.game.worldMap.mapView.ownerId) {
                            // With both badges, this lands in the second slot; with only the owner
                            // badge, badgeCount is 1 and it takes the first slot.
                            Painter.drawSprite(g, this.game.stringTable.uiSprites, left + (badgeCount - 1) * 8, topY + 2, 7);
                        }
                        // The effect icon follows the badges; effect types other than 1 to 3 draw
                        // nothing.
                        switch (this.effectType) {
                            case 1: {
                                Painter.drawSprite(g, this.game.stringTable.uiSprites, left + badgeCount * 8, topY, 98);
                                break;
                            }
                            case 2: {
                                Painter.drawSprite(g, this.game.stringTable.uiSprites, left + badgeCount * 8, topY, 100);
                                break;
                            }
                            case 3: {
                                Painter.drawSprite(g, this.game.stringTable.uiSprites, left + badgeCount * 8, topY, 99);
                                break;
                            }
                        }
                    } else if ((this.kind == 1 || this.kind == 2 || this.kind == 3) && this.overlayImage != null) {
                        // Anchor 20 is Graphics.TOP | LEFT; the image is placed 10 px left of
                        // centre and 20 px above topY.
                        g.drawImage(this.overlayImage, this.posX - offsetX - 10, this.posY - offsetY - this.grid.getFrame(5).current().buffer[3] - 20, 20);
                    }
                    this.game.hud.resetClip();
                } else if (this.animTick < 60) {
                    long idValue = this.lastTime.longValue();
                    int countDigits = HudRenderer.countDigits(idValue);
                    topY -= 10;
                    int left = centerX - (countDigits * 6 >> 1);
                    // Each of the two blocks below can put one 8 px colour box in front of the
                    // number. Each box shifts the number 5 px right, so two boxes overlap by 3 px.
                    if (Game.showMarkers && this.ownerId > 0L && this.lastTime != this.game.worldMap.mapView.lastTime) {
                        if (this.ownerId == this.game.worldMap.mapView.partnerId) {
                            this.game.hud.uiPainter.drawBox(g, left - 5, topY, 8, 8, HudRenderer.gradientColors[this.spriteIndex], -1);
                            left += 5;
                        } else if (this.ownerId == this.game.worldMap.mapView.ownerId) {
                            this.game.hud.uiPainter.drawBox(g, left - 5, topY, 8, 8, HudRenderer.gradientColors[this.spriteIndex], -1);
                            left += 5;
                        }
                    }
                    if (this.game.mapView.teamsEnabled) {
                        if (this.spriteIndex == this.game.mapView.firstTeam) {
                            this.game.hud.uiPainter.drawBox(g, left - 5, topY, 8, 8, HudRenderer.gradientColors[this.spriteIndex], -1);
                            left += 5;
                        } else if (this.spriteIndex == this.game.mapView.secondTeam) {
                            this.game.hud.uiPainter.drawBox(g, left - 5, topY, 8, 8, HudRenderer.gradientColors[this.spriteIndex], -1);
                            left += 5;
                        }
                    }
                    this.game.hud.uiPainter.drawNumberWithDigits(g, idValue, left, topY, (byte)0, this.flipped ? (byte)4 : (byte)2, countDigits);
                } else if (this.animTick < 70) {
                    if (this.statusIcons[0] > 0) {
                        Painter.drawSprite(g, this.game.stringTable.uiSprites, centerX - 5, topY - 11, 102);
                    } else {
                        this.animTick = 70;
                    }
                } else if (this.animTick < 80) {
                    if (this.statusIcons[1] > 0) {
                        Painter.drawSprite(g, this.game.stringTable.uiSprites, centerX - 7, topY - 12, 104);
                    } else {
                        this.animTick = 80;
                    }
                } else if (this.animTick < 90) {
                    if (this.statusIcons[2] > 0) {
                        Painter.drawSprite(g, this.game.stringTable.uiSprites, centerX - 5, topY - 11, 101);
                    } else {
                        this.animTick = 90;
                    }
                } else if (this.animTick < 100) {
                    if (this.statusIcons[3] > 0) {
                        Painter.drawSprite(g, this.game.stringTable.uiSprites, centerX - 4, topY - 14, 108);
                    } else {
                        this.animTick = 100;
                    }
                } else if (this.animTick < 110) {
                    if (this.statusIcons[4] > 0) {
                        Painter.drawSprite(g, this.game.stringTable.uiSprites, centerX - 5, topY - 10, 105);
                    } else {
                        this.animTick = 110;
                    }
                }
            }
            if (this.itemImage != null) {
                // While action is 3, a shake starts at 0 when itemAnim is 1 and none is running;
                // otherwise any running shake is cancelled. Because the step is raised to 1 below,
                // consecutive draws in action 3 alternate between shaking and still.
                if (this.state.action == 3) {
                    if (this.itemAnim == 1 && this.shakeStep < 0) {
                        this.shakeStep = 0;
                    } else {
                        this.shakeStep = -1;
                    }
                }
                // animTick % 2 jitters the item by one pixel and also picks item frame 0 or 1.
                int itemX = this.posX - offsetX - 6 + this.animTick % 2;
                int itemY = this.posY - offsetY - 5;
                boolean reversed = false;
                // Dirs 0 and 1 place the item 15 px left and 11 px up and shake it vertically;
                // dirs 2 and 3 shake it horizontally. The even dir falls through with the offset
                // negated: shakeStep 4 moves the item 12 px, or -12 px when reversed. Other dirs
                // draw no item.
                switch (this.state.dir) {
                    case 0: {
                        reversed = true;
                        // falls through
                    }
                    case 1: {
                        itemX -= 15;
                        itemY -= 11;
                        if (this.itemAnim == 1 && this.shakeStep >= 0) {
                            Painter.drawSprite(g, this.itemImage, itemX, itemY + (reversed ? (-(3 * this.shakeStep)) : (3 * this.shakeStep)), this.animTick % 2);
                            break;
                        }
                        Painter.drawSprite(g, this.itemImage, itemX, itemY, this.animTick % 2);
                        break;
                    }
                    case 2: {
                        reversed = true;
                        // falls through
                    }
                    case 3: {
                        if (this.itemAnim == 1 && this.shakeStep >= 0) {
                            Painter.drawSprite(g, this.itemImage, itemX + (reversed ? (-(3 * this.shakeStep)) : (3 * this.shakeStep)), itemY, this.animTick % 2);
                            break;
                        }
                        Painter.drawSprite(g, this.itemImage, itemX, itemY, this.animTick % 2);
                        break;
                    }
                }
                this.game.hud.resetClip();
                // The 85 px speech bubble is shown only while no shake runs and only when an item
                // image exists; it is cleared after 21 such draws.
                if (this.speechLines != null && this.shakeStep < 0) {
                    this.game.hud.uiPainter.drawTextBox(g, this.speechLines, itemX + 15, itemY, 85, 2, false);
                    ++this.speechTimer;
                    if (this.speechTimer > 20) {
                        this.speechTimer = 0;
                        this.speechLines = null;
                    }
                }
                // Steps run from 0 to 8 over nine draws, and then the shake ends at -1.
                if (this.shakeStep >= 0) {
                    ++this.shakeStep;
                }
                if (this.shakeStep > 8) {
                    this.shakeStep = -1;
                }
            }
            if (this.healthBar.blocking || this.state.dir == 1) {
                this.healthBar.paint(g);
            }
            // While the effect plays, its frame is drawn at the body top.
            if (this.healthBar.playing) {
                this.healthBar.drawFrame(g, this.posX - offsetX, this.posY - offsetY - this.grid.getFrame(5).current().buffer[3]);
            }
        }
    }

    @Override
    public boolean isWalkable(int x, int y) {
        // Every cell counts as walkable for this actor.
        return true;
    }

    public final boolean isBusy() {
        return false;
    }

    /**
     * Maps action b and direction b2 (0 to 3) to a frame number; an unlisted direction gives -1.
     * Action 1 uses frames 0 to 3. Action 3 uses 8 to 11 for ordinary ranks, 12 to 15 for rank
     * typeA or typeB, and 16 to 19 for negative ranks. Any other action uses 4 to 7. For example,
     * action 3, direction 2 and rank 6 give 12.
     */
    public final int encodeState(final byte b, final byte b2) {
        int n = -1;
        switch (b) {
            case 1: {
                switch (b2) {
                    case 0: {
                        n = 3;
                        break;
                    }
                    case 1: {
                        n = 1;
                        break;
                    }
                    case 2: {
                        n = 0;
                        break;
                    }
                    case 3: {
                        n = 2;
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (b2) {
                    case 0: {
                        if (this.rank < 0) {
                            n = 19;
                            break;
                        }
                        if (this.rank != SpriteEntity.typeA && this.rank != SpriteEntity.typeB) {
                            n = 11;
                            break;
                        }
                        n = 15;
                        break;
                    }
                    case 1: {
                        if (this.rank < 0) {
                            n = 18;
                            break;
                        }
                        if (this.rank != SpriteEntity.typeA && this.rank != SpriteEntity.typeB) {
                            n = 9;
                            break;
                        }
                        n = 13;
                        break;
                    }
                    case 2: {
                        if (this.rank < 0) {
                            n = 16;
                            break;
                        }
                        if (this.rank != SpriteEntity.typeA && this.rank != SpriteEntity.typeB) {
                            n = 8;
                            break;
                        }
                        n = 12;
                        break;
                    }
                    case 3: {
                        if (this.rank < 0) {
                            n = 17;
                            break;
                        }
                        if (this.rank != SpriteEntity.typeA && this.rank != SpriteEntity.typeB) {
                            n = 10;
                            break;
                        }
                        n = 14;
                        break;
                    }
                }
                break;
            }
            default: {
                switch (b2) {
                    case 0: {
                        n = 7;
                        break;
                    }
                    case 1: {
                        n = 5;
                        break;
                    }
                    case 2: {
                        n = 4;
                        break;
                    }
                    case 3: {
                        n = 6;
                        break;
                    }
                }
                break;
            }
        }
        return n;
    }

    @Override
    public final void beforeStep() {
        // Advances the current animation once per step; a null current is skipped.
        if (this.current != null) {
            this.current.advance();
        }
    }

    @Override
    public final void onRelease() {
        // Gives back the sprite data loaded under equipKey by sign 33 and the item frame loaded by
        // sign 29.
        this.game.stringTable.releaseSprite(this.equipKey);
        if (this.itemImage != null) {
            this.game.stringTable.releaseFrame(this.itemImage);
        }
    }

    @Override
    public final int performAction(final SpriteState spriteState) {
        // The cast fails with ClassCastException for any state that is not a UnitData; every sign
        // returns 0.
        final UnitData unitData = (UnitData) spriteState;
        switch (unitData.getSign()) {
            case 20: {
                // Full state snapshot. The player's own entity ignores it. Flag bits 0-3 map to
                // shield, visible, flipped and item.
                if (this.lastTime != this.game.worldMap.mapView.lastTime) {
                    this.name = unitData.title;
                    this.level = unitData.rankLevel;
                    this.spriteIndex = unitData.tier;
                    this.hp = unitData.power;
                    this.maxHp = unitData.speed;
                    this.kind = unitData.level;
                    this.ownerId = unitData.gold;
                    int flags = unitData.exp;
                    this.hasShield = Game.testBit(flags, 0);
                    this.visible = Game.testBit(flags, 1);
                    this.flipped = Game.testBit(flags, 2);
                    this.hasItem = Game.testBit(flags, 3);
                    this.turn = unitData.minDamage;
                    this.gridX = unitData.maxDamage;
                    this.effectType = unitData.skin;
                }
                break;
            }
            case 31: {
                // Sign 31 plays healthBar effect 0 for every entity.
                this.healthBar.play((byte) 0);
                break;
            }
            case 22: {
              // Sign 22 starts the effect from this entity's position, but only for entities other
              // than the player's own.
              if (this.lastTime != this.game.worldMap.mapView.lastTime) {
                this.healthBar.start(unitData.cooldown, this.posX, this.posY, unitData.dir);
              }
            }
                break;
            case 32: {
                boolean muted = false;
                // A first update, with turn still 0, plays the effect muted. turnDelta is the
                // change, so turn 5 updated to 8 gives 3.
                if (this.turn == 0) {
                    muted = true;
                }
                this.turnDelta = (short)(unitData.minDamage - this.turn);
                this.turn = unitData.minDamage;
                this.gridX = unitData.maxDamage;
                this.healthBar.muted = muted;
                this.healthBar.play((byte) 1);
                final ItemMenu menu;
                UnitInfo hero;
                // For the player's own entity, when the HUD menu is non-null and scene slot 0 is
                // filled, slot 0 is reloaded from the map view so it shows the new values.
                if (this.lastTime == this.game.worldMap.mapView.lastTime && (menu = this.game.hud.menu) != null && this.game.scene.slots != null && (hero = this.game.scene.slots[0]) != null) {
                    hero.loadFromInfo(this.game.worldMap.mapView);
                }
                break;
            }
            case 23: {
                this.hp = unitData.power;
                this.game.stringTable.clearCounters();
                this.healthBar.play((byte) 2);
                final ItemMenu menu2;
                UnitInfo hero2;
                if (this.lastTime == this.game.worldMap.mapView.lastTime && (menu2 = this.game.hud.menu) != null && this.game.scene.slots != null && (hero2 = this.game.scene.slots[0]) != null) {
                    hero2.loadFromInfo(this.game.worldMap.mapView);
                }
                break;
            }
            case 34: {
                // The array reference is kept, not copied. draw reads entries 0 to 4, so the array
                // needs at least five. Unlike signs 32 and 23, the slot refresh below runs for any
                // entity.
                this.statusIcons = unitData.stats;
                final ItemMenu menu3;
                UnitInfo hero3;
                if ((menu3 = this.game.hud.menu) != null && this.game.scene.slots != null && (hero3 = this.game.scene.slots[0]) != null) {
                    hero3.loadFromInfo(this.game.worldMap.mapView);
                }
                break;
            }
            case 24: {
                this.kind = unitData.level;
                // For the player's own entity, kinds 6 and 7 stop auto movement and held-key
                // movement and open a labelled panel; for kind 6, the panel text depends on
                // whether speed is below GameConfig.maxSpeed. These kinds leave overlayImage as it
                // was.
                if (this.kind == 6) {
                    if (this.lastTime == this.game.worldMap.mapView.lastTime) {
                        this.game.autoMoving = false;
                        this.game.keyHeld = false;
                        final StringBuffer sb = new StringBuffer();
                        if (this.game.worldMap.mapView.speed < GameConfig.maxSpeed) {
                            sb.append(Strings.texts[333]);
                        } else {
                            sb.append(Strings.texts[175]).append(GameConfig.maxSpeed).append(Strings.texts[0]);
                        }
                        this.game.hud.panelC = this.game.hud.createLabeledPanel((short)224, sb.toString());
                        break;
                    }
                    break;
                } else if (this.kind == 7) {
                    if (this.lastTime == this.game.worldMap.mapView.lastTime) {
                        final StringBuffer sb2 = new StringBuffer();
                        sb2.append(Strings.texts[173]);
                        sb2.append(GameConfig.cooldownLimit);
                        sb2.append(Strings.texts[174]);
                        this.game.hud.panelC = this.game.hud.createLabeledPanel((short)232, sb2.toString());
                        this.game.autoMoving = false;
                        this.game.keyHeld = false;
                        break;
                    }
                    break;
                } else {
                    // Kinds 1, 2 and 3 take images 30003, 30005 and 30004 as their overlay; any
                    // other kind clears it.
                    if (this.kind == 3) {
                        this.overlayImage = this.game.stringTable.getImage(30004);
                        break;
                    }
                    if (this.kind == 1) {
                        this.overlayImage = this.game.stringTable.getImage(30003);
                        break;
                    }
                    if (this.kind == 2) {
                        this.overlayImage = this.game.stringTable.getImage(30005);
                        break;
                    }
                    this.overlayImage = null;
                    break;
                }
            }
            // Signs 27, 28 and 26 apply only to entities other than the player's own, while sign
            // 25 sets ownerId for every entity.
            case 27: {
                if (this.lastTime != this.game.worldMap.mapView.lastTime) {
                    this.visible = unitData.boss;
                    break;
                }
                break;
            }
            case 28: {
                if (this.lastTime != this.game.worldMap.mapView.lastTime) {
                    this.flipped = unitData.locked;
                    this.hp = unitData.power;
                    this.turn = unitData.minDamage;
                    this.gridX = unitData.maxDamage;
                    break;
                }
                break;
            }
            case 25: {
                this.ownerId = unitData.gold;
                break;
            }
            case 26: {
                if (this.lastTime != this.game.worldMap.mapView.lastTime) {
                    this.hasShield = unitData.hidden;
                    break;
                }
                break;
            }
            case 33: {
                // note must hold at least four comma-separated parts, and parts[2] must parse as a
                // byte, or an exception ends the call. The new grid is loaded before the previous
                // equipKey is released, and the whole note becomes the new key.
                final String[] parts = TextUtils.splitByString(unitData.note, ",");
                this.rank = Byte.parseByte(parts[2]);
                this.grid = this.game.stringTable.loadSpriteData(parts[0], parts[1], parts[2], parts[3]);
                this.game.stringTable.releaseSprite(this.equipKey);
                this.equipKey = unitData.note;
                break;
            }
            case 29: {
                this.hasItem = unitData.equipped;
                // The previous item frame is released first, so a sign that unequips still frees
                // it.
                if (this.itemImage != null) {
                    this.game.stringTable.releaseFrame(this.itemImage);
                }
                this.itemImage = null;
                if (this.hasItem) {
                    this.itemImage = this.game.stringTable.loadFrame(unitData.equipValue, unitData.slot);
                    this.itemFrames = unitData.rowPos;
                    this.itemAnim = unitData.colPos;
                    break;
                }
                break;
            }
            case 30: {
                this.itemFrames = unitData.rowPos;
                this.itemAnim = unitData.colPos;
                // The "isNull" label clears the bubble; any other label is wrapped into lines by
                // TextUtils.wrapText. Resetting the timer gives a new bubble its full 21 draws.
                if (unitData.label.equals("isNull")) {
                    this.speechLines = null;
                } else {
                    this.speechLines = TextUtils.wrapText(unitData.label, this.game.hud.font, 80, 80);
                }
                this.speechTimer = 0;
                break;
            }
        }
        return 0;
    }

    @Override
    public final boolean collidesWith(final SpriteActor sprite) {
        // Collides only with actors whose offset is not 0, 1 or 2 and that have no path.
        return sprite.offset != 0 && sprite.offset != 1 && sprite.offset != 2 && !sprite.hasPath();
    }
}
