/*
 * Draws one frame of the game's display per call to render(), choosing what to draw from
 * Game.screenState and then painting the optional overlay on top. The map states draw tiles, path
 * markers and world objects, then the HUD (darkness mask, banner, minimap, status, party), then
 * the menu and panel layers in a fixed bottom-to-top order. Many draw helpers also advance
 * animation state kept in Game (counter, tickCount, optionFlags, battleState1, shzspeed), so
 * animation speed follows how often render runs. The create methods build menus and panels and
 * store them in the layer fields that render paints later. Painter's clipped draws are followed by
 * resetClip so that a small clip never cuts off later drawing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws every screen state of Game through one shared Graphics, plus the menus and panels
 * held in its public fields. A null layer field means that layer is not shown.
 */
public final class HudPanel {
    /**
     * Source of every value drawn here; several draw methods also write counters back into it.
     */
    private Game game;
    /**
     * The single font used to measure and draw text; lineHeight and charHeight are both its
     * height.
     */
    public Font font;
    public int lineHeight;
    public Graphics graphics;
    /**
     * Width of one full-width CJK glyph; drawScoreBar places its text columns at multiples of it.
     */
    public int charWidth;
    public int charHeight;
    /**
     * Row highlighted in the shop's tab column; drawTextEffect also passes it to drawStringLines
     * as the first visible line and to the scrollbar as its position.
     */
    public byte selectedIndex;
    /**
     * Holds the value drawStringLines returns; the scrollbar is given scrollOffset + 1 as its
     * extent.
     */
    public byte scrollOffset;
    /**
     * Set by drawTextEffect once a notice has been shown long enough or its condition is met;
     * drawBottomBar receives 1 when set and 0 when not.
     */
    public boolean finished;
    /**
     * Shown centred in screen state 2 until game.loadStage becomes positive.
     */
    private String waitText = "请稍等......";
    /**
     * Created in the constructor with the screen size; draws panels, gauges, text boxes and bottom
     * bars for every state.
     */
    public HudRenderer uiPainter;
    /**
     * Filled by createMenu and createSubMenu; with the other layer fields, drawn by drawLayers
     * only in map states 4, 50, 51 and 53.
     */
    public ItemMenu menu;
    public ItemMenu subMenu;
    public GameScreen popup;
    public GameScreen panelB;
    public GameScreen panelC;
    /**
     * Painted after the selected screen state for every state except 100, so it sits above
     * everything else.
     */
    public GameScreen overlay;
    public PopupMenu hudTop;
    public PopupMenu hudBottom;
    /**
     * Per-frame (x, y) anchor offsets that drawBattle subtracts from a sprite's position; row k
     * pairs with frameIndices[k].
     */
    private final byte[][] sprintOffsets = new byte[][]{{23, 18}, {22, 19}, {18, 17}, {15, 19}};
    /**
     * Sprite frames 3 to 6 of frameSprites, cycled by counter % 4 in the battle ring animation.
     */
    private final short[] frameIndices = new short[]{3, 4, 5, 6};

    static {
        int[] panelColors = new int[]{11142549, 368031, 14763779, 9727523};
    }

    public HudPanel(Game game, Graphics graphics) {
        this.game = game;
        this.graphics = graphics;
        // Face 0, style 0 and size 8 are the MIDP constants FACE_SYSTEM, STYLE_PLAIN and
        // SIZE_SMALL.
        this.font = Font.getFont(0, 0, 8);
        this.lineHeight = this.font.getHeight();
        // Number of whole text lines that fit in 122 pixels; a line height of 16 gives 122 / 16 =
        // 7.
        RecordInfo.kind = (byte)(122 / this.lineHeight);
        this.charWidth = this.font.stringWidth("我");
        this.charHeight = this.font.getHeight();
        // The renderer needs the screen size at creation, so Game must have screenWidth and
        // screenHeight set before this constructor runs.
        this.uiPainter = new HudRenderer(game, game.screenWidth, game.screenHeight);
    }

    /**
     * Entry point for one frame. It clears to black, draws the scene for game.screenState, then
     * draws the overlay; state 100 returns without drawing the overlay, and unknown states leave a
     * black screen under the overlay.
     */
    public final void render() {
        // The clip is widened first so the black clear reaches the whole screen even if an earlier
        // draw left a smaller clip.
        this.resetClip();
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
        switch (this.game.screenState) {
            case 0:
                this.drawLoading();
                break;
            case 1:
                this.drawCredits();
                break;
            case 2: {
                // Once loading has a stage, the framed backdrop with its progress digits replaces
                // the plain wait text.
                if (this.game.loadStage > 0) {
                    this.drawBackdrop(true);
                    String[] lines;
                    if ((lines = this.game.pendingText) != null) {
                        // The pending text starts at half the screen height with a 10 pixel margin
                        // on each side and is given a box four lines tall.
                        this.uiPainter.drawStringLines(this.graphics, lines, 16777215, 10, this.game.screenHeight >> 1, this.game.screenWidth - 20, this.lineHeight * 4, 0);
                    }
                    break;
                }
                int textWidth = this.font.stringWidth(this.waitText);
                this.graphics.setColor(16777215);
                // The shift binds after the subtraction, so this centres the text; a 176 pixel
                // screen and 60 pixel text give x = 58.
                this.graphics.drawString(this.waitText, this.game.screenWidth - textWidth >> 1, this.game.screenHeight - this.lineHeight >> 1, 20);
                break;
            }
            case 3:
                this.drawBattle();
                break;
            case 4:
            case 50:
            case 51:
            case 53:
                // Without both maps only the HUD and layers are drawn over the black clear.
                if (this.game.tileMap != null && this.game.worldMap != null) {
                    // The offset is updated first so that the tile-change checks and the paint
                    // below all see the same view position.
                    this.game.updateMapOffset();
                    if (this.game.tileChanged()) {
                        this.game.worldMap.drawVisibleObjects();
                    }
                    if (this.game.playerTileChanged()) {
                        this.game.worldMap.checkPortal();
                    }
                    // Tiles are painted before the path markers and objects so that both appear on
                    // top of the ground.
                    this.game.tileMap.paint(this.graphics, this.game.viewX, this.game.viewY);
                    if (this.game.pathNodes != null) {
                        int markerCol = 0;
                        int markerRow = 0;
                        long phaseTime;
                        // The marker animates in three 24 pixel frames, each shown for 300 ms of a
                        // 900 ms cycle; frameStart % 900 = 450 picks source x 24.
                        int phaseOffset = (phaseTime = this.game.frameStart % 900L) < 300L ? 0 : (phaseTime < 600L ? 24 : 48);
                        // Markers are drawn from the last node to the first, so where two overlap
                        // the earlier node ends up on top.
                        int waypointIndex = this.game.pathNodes.length;
                        while (--waypointIndex >= 0) {
                            // Each node packs the tile column in its high 16 bits and the row in
                            // its low 16 bits; tiles are 24 pixels, so column 5 with viewX 100 is
                            // at screen x 20.
                            int screenX = (this.game.pathNodes[waypointIndex] >> 16) * 24 - this.game.viewX;
                            int screenY = (this.game.pathNodes[waypointIndex] & 0xFFFF) * 24 - this.game.viewY;
                            // A marker is drawn only if part of its 24 pixel square can be on
                            // screen; x = -24 still shows one column.
                            if (screenX > -25 && screenX < this.game.screenWidth && screenY > -25 && screenY < this.game.screenHeight) {
                                Painter.drawImageClipped(this.graphics, this.game.stringTable.waypointImage, screenX, screenY, 24, 24, phaseOffset, 0);
                            }
                        }
                    }
                    // World objects are drawn last on the map so that sprites cover the path
                    // markers.
                    this.game.worldMap.render(this.graphics, this.game.viewX, this.game.viewY);
                }
                // Restores the full-screen clip before the waypoint bubble and HUD are drawn.
                this.resetClip();
                if (this.game.followingWaypoints) {
                    // shzspeed flips between 0 and 1 on every frame drawn while following
                    // waypoints.
                    this.game.shzspeed = (byte) (this.game.shzspeed == 0 ? 1 : 0);
                    // The move step runs from inside drawing, so waypoint following advances once
                    // for each frame rendered.
                    this.game.moveToWaypoint(this.game.waypointIndex);
                    int[] pos = this.game.getBubblePosition();
                    this.game.stringTable.ensureBubbleImage();
                    if (this.game.stringTable.bubbleImage != null) {
                        // The bubble image is a strip of 16 px cells. Clipping to one cell and
                        // shifting by waypointDir * 16 shows the cell for the current
                        // direction.
                        this.graphics.setClip(pos[0], pos[1], 16, 16);
                        this.graphics.drawImage(this.game.stringTable.bubbleImage, pos[0] - this.game.waypointDir * 16, pos[1], 0);
                        this.resetClip();
                    }
                }
                // HUD pieces are drawn in this order over the map, and the menu layers come after
                // them so menus cover the HUD.
                this.drawMapFrame();
                this.drawBanner();
                this.drawMinimap();
                this.drawPlayerStatus();
                this.drawPartyBar();
                this.uiPainter.paint(this.graphics);
                // In state 53 the menu layers are drawn between the menu screen's back and front
                // passes; if menuScreen is null, no layers are drawn at all.
                if (this.game.screenState == 53) {
                    if (this.game.menuScreen != null) {
                        this.game.menuScreen.paintBack(this.graphics);
                        this.drawLayers(this.hudTop, this.menu, this.subMenu, this.popup, this.hudBottom, this.panelB, this.panelC);
                        this.game.menuScreen.paintFront(this.graphics);
                    }
                } else {
                    this.drawLayers(this.hudTop, this.menu, this.subMenu, this.popup, this.hudBottom, this.panelB, this.panelC);
                }
                // State 4 adds nothing more; states 50 and 51 paint their dialog or shop above the
                // layers when it exists.
                if (this.game.screenState == 4) {
                    break;
                }
                if (this.game.screenState == 50) {
                    if (this.game.npcDialog != null) {
                        this.game.npcDialog.paint(this.graphics);
                    }
                    break;
                }
                if (this.game.screenState == 51 && this.game.shopScreen != null) {
                    this.game.shopScreen.paint(this.graphics);
                }
                break;
            case 5: {
                // The result page uses the backdrop without progress digits, with the message at y
                // = 100 and the title one line below.
                this.drawBackdrop(false);
                this.graphics.setColor(16777215);
                if (this.game.lastMessage != null) {
                    this.graphics.drawString(this.game.lastMessage, 10, 100, 20);
                }
                if (this.game.lastTitle != null) {
                    this.graphics.drawString(this.game.lastTitle, 10, 100 + this.lineHeight, 20);
                }
                String[] lines;
                if ((lines = this.game.pendingText) != null) {
                    // The pending text starts just under the title and is limited to three lines
                    // in height.
                    this.uiPainter.drawStringLines(this.graphics, lines, 16777215, 10, 95 + this.lineHeight * 2, this.game.screenWidth - 20, this.lineHeight * 3, 0);
                }
                break;
            }
            case 6:
                this.renderShop();
                break;
            case 40:
                if (this.game.animator != null) {
                    this.game.animator.paint(this.graphics);
                }
                break;
            case 52:
                if (this.game.questScreen != null) {
                    this.game.questScreen.paint(this.graphics);
                }
                break;
            case 100:
                // Returning here skips the overlay, leaving only the black clear made above.
                return;
            default:
                break;
        }
        GameScreen overlayScreen;
        // The field is read into a local once, so the null check and the paint use the same
        // object.
        if ((overlayScreen = this.overlay) != null) {
            overlayScreen.paint(this.graphics);
        }
    }

    /**
     * Draws the tab list page for state 6 from game.scene.tabs: one framed icon per entry down the
     * left, details of the selected entry to its right, a red highlight and arrow on the selected
     * row, and a hint or panelC at the bottom.
     */
    private void renderShop() {
        this.drawSky();
        this.drawFrame();
        this.drawSkyline(false);
        this.graphics.setColor(10321705);
        // Inner area of the detail box; the outer and inner rectangles are drawn 2 pixels apart
        // around it.
        int width = this.game.screenWidth - 90;
        int height = this.game.screenHeight - 86;
        this.graphics.drawRect(56, 50, width + 4, height + 4);
        this.graphics.drawRect(58, 52, width, height);
        this.uiPainter.drawCenteredText(this.graphics, Strings.texts[335], 4337161, 40, 29, this.game.screenWidth - 80, 22, -1);
        RecordEntry[] entries;
        if ((entries = this.game.scene.tabs) != null) {
            Object selected = null;
            int row = 0;
            // Each entry gets a 28 pixel slot, and slots are 32 pixels apart starting at y = 50,
            // so entry 2 sits at y = 114.
            for (int i = 0; i < entries.length; ++i) {
                this.uiPainter.drawPanel(this.graphics, 22, 50 + i * 32, 28, 28, 9);
                RecordEntry entry;
                if ((entry = entries[i]) != null) {
                    // The icon column is level % 8 plus 8 for non-zero types, times 20 pixels;
                    // type 1 at level 10 gives (2 + 8) * 20 = 200.
                    int group = entry.type == 0 ? 0 : 8;
                    Painter.drawImageClipped(this.graphics, this.game.stringTable.portraitIcons, 26, 54 + i * 32, 20, 20, (entry.level % 8 + group) * 20, 0);
                    this.resetClip();
                }
                // Only the selected entry shows details: three label and value pairs in 22 pixel
                // boxes, 20 pixels apart from y = 54.
                if (this.selectedIndex == i) {
                    if (entry != null) {
                        this.uiPainter.drawCenteredText(this.graphics, Strings.texts[338], 4337161, 63, 54, width - 10, 22, -1);
                        // A name narrower than the box is centred; a wider one is drawn as
                        // scrolling text instead.
                        if (this.font.stringWidth(entry.playerName) < width - 10) {
                            this.uiPainter.drawCenteredText(this.graphics, entry.playerName, 4337161, 63, 74, width - 10, 22, -1);
                        } else {
                            this.uiPainter.drawScrollingText(this.graphics, entry.playerName, 63, 74 + (22 - this.lineHeight >> 1), 4337161, this.font, 100, 1);
                        }
                        this.uiPainter.drawCenteredText(this.graphics, Strings.texts[339], 4337161, 63, 94, width - 10, 22, -1);
                        this.uiPainter.drawCenteredText(this.graphics, entry.levelText, 4337161, 63, 114, width - 10, 22, -1);
                        this.uiPainter.drawCenteredText(this.graphics, Strings.texts[340], 4337161, 63, 134, width - 10, 22, -1);
                        this.uiPainter.drawCenteredText(this.graphics, entry.itemName, 4337161, 63, 154, width - 10, 22, -1);
                    } else {
                        // When the selected slot is empty, the pending text fills the detail box.
                        this.uiPainter.drawStringLines(this.graphics, this.game.pendingText, 4337161, 63, 57, width - 10, height - 10, 0);
                    }
                }
            }
        }
        this.graphics.setColor(16711680);
        // The red square is one pixel larger than the 28 pixel slot on every side, so it frames
        // the selected icon.
        this.graphics.drawRect(21, 49 + this.selectedIndex * 32, 29, 29);
        Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, 51, 61 + this.selectedIndex * 32, 96);
        this.resetClip();
        // With no panelC, a bottom bar and hint are shown, and the hint depends on whether the
        // selected slot has an entry; with panelC, that panel and a different bottom bar are
        // drawn.
        if (this.panelC == null) {
            String info;
            if (entries != null && entries[this.selectedIndex] != null) {
                this.uiPainter.drawBottomBar(this.graphics, 1, 5, true);
                info = Strings.texts[337];
            } else {
                this.uiPainter.drawBottomBar(this.graphics, 1, 0, true);
                info = Strings.texts[336];
            }
            if (info != null) {
                if (this.font.stringWidth(info) < this.game.screenWidth - 60) {
                    // The text is centred vertically in the 21 pixel bar; a 13 pixel line height
                    // gives an offset of (21 - 13) >> 1 = 4.
                    this.uiPainter.drawOutlinedText(this.graphics, info, 30, this.game.screenHeight - 22 + (21 - this.lineHeight >> 1), 1193986, this.font, false);
                } else {
                    this.uiPainter.drawScrollingText(this.graphics, info, 30, this.game.screenHeight - 22 + (21 - this.lineHeight >> 1), 1193986, this.font, this.game.screenWidth - 60, 0);
                }
            }
        } else {
            this.panelC.paint(this.graphics);
            this.uiPainter.drawBottomBar(this.graphics, 1, 2, true);
        }
        // When busy, the loading title is drawn last so it covers the page.
        if (this.game.busy) {
            this.uiPainter.drawLoadingTitle(this.graphics, -1, -1);
        }
    }

    /**
     * Covers the map with black outside a lit window around the player, then lets the notifier
     * paint when layoutMode is non-zero; the notifier runs whether or not the darkness was drawn.
     */
    private void drawMapFrame() {
        // Darkness applies only with networking enabled, a server time outside 1901 to 1920, and a
        // map view without light.
        if (GameConfig.netEnabled && (this.game.serverTime <= 1900L || this.game.serverTime >= 1921L)) {
            Image texture = this.game.stringTable.lightMask;
            if (!this.game.worldMap.mapView.hasLight) {
                // The window's top left is 90 pixels left of and 110 pixels above the map view
                // position, relative to the view.
                int x = this.game.worldMap.mapView.posX - this.game.viewX - 90;
                int y = this.game.worldMap.mapView.posY - this.game.viewY - 110;
                if (texture != null) {
                    // The mask has two 180 pixel frames that swap every 400 ms of an 800 ms cycle.
                    int phaseOffset = this.game.frameStart % 800L < 400L ? 0 : 180;
                    Painter.drawImageClipped(this.graphics, texture, x, y, 180, 180, phaseOffset, 0);
                    this.resetClip();
                } else {
                    // Without the mask the window is 80 pixels instead of 180, and moving 50
                    // pixels in keeps the same centre: (180 - 80) / 2 = 50.
                    x += 50;
                    y += 50;
                }
                int textureW = texture != null ? 180 : 80;
                this.graphics.setColor(0);
                // Four black rectangles cover left, right, above and below the window, leaving
                // only the window uncovered.
                this.graphics.fillRect(0, 0, x, this.game.screenHeight);
                this.graphics.fillRect(x + textureW - 1, 0, this.game.screenWidth - x - textureW + 1, this.game.screenHeight);
                this.graphics.fillRect(x, 0, textureW, y);
                this.graphics.fillRect(x, y + textureW, textureW, this.game.screenHeight - y - textureW);
            }
        }
        if (this.game.layoutMode != 0) {
            this.game.notifier.paint(this.graphics, this.game.layoutMode);
        }
    }

    /**
     * Draws the minimap panel in the top right corner from game.background at one pixel per tile,
     * with a 40 by 40 view that scrolls to keep the player near the middle, the player dot,
     * coordinates, path dots and a seed marker; nothing is drawn when there is no background
     * image.
     */
    private void drawMinimap() {
        Image minimap;
        if ((minimap = this.game.background) == null) {
            return;
        }
        byte startX = 0;
        byte startY = 0;
        short mapWidth = this.game.tileMap.mapCols;
        short mapHeight = this.game.tileMap.mapRows;
        // The view shows 40 tiles each way and starts scrolling once the player is more than 20
        // tiles from the start.
        byte MAP_DISPLAY = 40;
        byte MAP_VIEWPORT = 20;
        this.uiPainter.drawPanel(this.graphics, this.game.screenWidth - 48, 0, 48, 56, 9);
        // Example for a 60 column map: at column 30, 60 - 30 > 20 gives startX = 10; at column 50
        // the view stops at 60 - 40 = 20.
        if (mapWidth > MAP_DISPLAY && this.game.worldMap.mapView.cellX > MAP_VIEWPORT) {
            startX = mapWidth - this.game.worldMap.mapView.cellX > MAP_VIEWPORT ? (byte)(this.game.worldMap.mapView.cellX - MAP_VIEWPORT) : (byte)(mapWidth - MAP_DISPLAY);
        }
        if (mapHeight > MAP_DISPLAY && this.game.worldMap.mapView.cellY > MAP_VIEWPORT) {
            startY = mapHeight - this.game.worldMap.mapView.cellY > MAP_VIEWPORT ? (byte)(this.game.worldMap.mapView.cellY - MAP_VIEWPORT) : (byte)(mapHeight - MAP_DISPLAY);
        }
        // Maps smaller than 40 tiles are centred in the view; a 30 column map is shifted (40 - 30)
        // >> 1 = 5 pixels right.
        Painter.drawImageClipped(this.graphics, minimap, this.game.screenWidth - 44 + (mapWidth > MAP_DISPLAY ? 0 : MAP_DISPLAY - mapWidth >> 1), 4 + (mapHeight > MAP_DISPLAY ? 0 : MAP_DISPLAY - mapHeight >> 1), mapWidth > MAP_DISPLAY ? (int)MAP_DISPLAY : mapWidth, mapHeight > MAP_DISPLAY ? (int)MAP_DISPLAY : mapHeight, startX, startY);
        this.resetClip();
        // Under the same darkness condition as drawMapFrame, the map image is blacked out but the
        // markers below are still drawn.
        if (GameConfig.netEnabled && (this.game.serverTime <= 1900L || this.game.serverTime >= 1921L) && !this.game.worldMap.mapView.hasLight) {
            this.graphics.setColor(0);
            this.graphics.fillRect(this.game.screenWidth - 44, 4, MAP_DISPLAY, MAP_DISPLAY);
        }
        this.graphics.setColor(16711680);
        // The red 3 pixel player dot is centred on the player's cell and shows for 300 ms of every
        // 600 ms.
        if (this.game.frameStart % 600L < 300L) {
            this.graphics.fillRect(this.game.screenWidth - 44 + (mapWidth > MAP_DISPLAY ? 0 : MAP_DISPLAY - mapWidth >> 1) + this.game.worldMap.mapView.cellX - startX - 1, this.game.worldMap.mapView.cellY - startY - 1 + 4 + (mapHeight > MAP_DISPLAY ? 0 : MAP_DISPLAY - mapHeight >> 1), 3, 3);
        }
        // The player's column and row are printed under the map at two fixed x positions.
        this.uiPainter.drawNumberAligned(this.graphics, (long)this.game.worldMap.mapView.cellX, this.game.screenWidth - 31, 46, (byte)1, (byte)12);
        this.uiPainter.drawNumberAligned(this.graphics, (long)this.game.worldMap.mapView.cellY, this.game.screenWidth - 15, 46, (byte)1, (byte)12);
        // Path nodes use the same packing as in render: column in the high 16 bits and row in the
        // low 16 bits.
        if (this.game.pathNodes != null) {
            this.graphics.setColor(16582586);
            int markX = 0;
            int markY = 0;
            int waypointIndex = this.game.pathNodes.length;
            while (--waypointIndex >= 0) {
                int px = this.game.pathNodes[waypointIndex] >> 16;
                int py = this.game.pathNodes[waypointIndex] & 0xFFFF;
                if (px >= startX && px <= startX + MAP_DISPLAY && py >= startY && py <= startY + MAP_DISPLAY) {
                    this.graphics.fillRect(this.game.screenWidth - 44 + (mapWidth > MAP_DISPLAY ? 0 : MAP_DISPLAY - mapWidth >> 1) + px - startX, 4 + (mapHeight > MAP_DISPLAY ? 0 : MAP_DISPLAY - mapHeight >> 1) + py - startY, 1, 1);
                }
            }
        }
        // The seed packs a colour code above bit 32, the column in bits 16 to 31 and the row in
        // the low 16 bits; it is shown only when positive.
        if (this.game.seed > 0L) {
            int color;
            // Codes 3, 4 and 5 become green, black and blue; any other code is passed to drawBox
            // unchanged as the colour.
            if ((color = (int)(this.game.seed >> 32)) == 3) {
                color = 65280;
            } else if (color == 4) {
                color = 0;
            } else if (color == 5) {
                color = 255;
            }
            int px = (int)(this.game.seed >> 16 & 0xFFFFL);
            int py = (int)(this.game.seed & 0xFFFFL);
            if (px >= startX && px <= startX + MAP_DISPLAY && py >= startY && py <= startY + MAP_DISPLAY) {
                this.uiPainter.drawBox(this.graphics, this.game.screenWidth - 44 + (mapWidth > MAP_DISPLAY ? 0 : MAP_DISPLAY - mapWidth >> 1) + px - startX, 4 + (mapHeight > MAP_DISPLAY ? 0 : MAP_DISPLAY - mapHeight >> 1) + py - startY, 4, 4, color, 16711680);
            }
        }
    }

    /**
     * Draws the top-left status panel: a portrait, a level badge, two gauges, and a blinking
     * sprite while sceneReady is set.
     */
    private void drawPlayerStatus() {
        this.uiPainter.drawPanel(this.graphics, 0, 0, 54, 28, 9);
        short portrait = this.game.worldMap.mapView.maxHp;
        int portraitRow = this.game.worldMap.mapView.type == 0 ? 0 : 8;
        // The portrait column is maxHp plus 8 when the type is non-zero, times 20 pixels, as in
        // the shop icons.
        Painter.drawImageClipped(this.graphics, this.game.stringTable.portraitIcons, 5, 4, 20, 20, (portrait + portraitRow) * 20, 0);
        Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, 27, 4, this.game.worldMap.mapView.flipped ? 141 : 140);
        this.uiPainter.drawNumber(this.graphics, (long)this.game.worldMap.mapView.level, 35, 4, this.game.worldMap.mapView.flipped ? (byte)4 : (byte)2);
        // Two 22 by 2 pixel gauges: hp against attribute[0], then round against attribute[1].
        this.uiPainter.drawGauge(this.graphics, 27, 14, 22, 2, this.game.worldMap.mapView.hp, this.game.worldMap.mapView.attribute[0], (byte)0);
        this.uiPainter.drawGauge(this.graphics, 27, 19, 22, 2, this.game.worldMap.mapView.round, this.game.worldMap.mapView.attribute[1], (byte)1);
        if (this.game.sceneReady && this.game.frameStart % 600L < 300L) {
            Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, 58, 2, 85);
            this.resetClip();
        }
    }

    /**
     * Shows the scrolling banner with current and total while the player state is running;
     * otherwise, in debug mode, it shows the load and retry counters; otherwise nothing.
     */
    private void drawBanner() {
        if (this.game.playerState.running) {
            this.drawScoreBar(this.graphics, Strings.texts[122], Strings.texts[123], new StringBuffer(String.valueOf(this.game.playerState.current)).toString(), new StringBuffer(String.valueOf(this.game.playerState.total)).toString());
            return;
        }
        if (Game.debugMode) {
            this.drawScoreBar(this.graphics, Strings.texts[125], Strings.texts[126], String.valueOf(Game.loadCounter), String.valueOf(Game.retryCount));
        }
    }

    /**
     * Tiles bannerTile across the strip between the status panel and the minimap and scrolls two
     * labels and two values leftward as a marquee inside that strip.
     */
    private void drawScoreBar(Graphics graphics, String label1, String label2, String value1, String value2) {
        int barWidth = this.game.screenWidth - 48 - 53;
        // One extra tile covers the remainder; a 75 pixel strip needs 75 / 16 + 1 = 5 tiles.
        int n = barWidth / 16 + 1;
        this.resetClip();
        int i = 0;
        while (i < n) {
            graphics.drawImage(this.game.stringTable.bannerTile, 53 + i * 16, -4, 0);
            graphics.drawImage(this.game.stringTable.bannerTile, 53 + i * 16, 12, 0);
            ++i;
        }
        // Each call moves the text 2 pixels left and wraps once it has moved 15 glyph widths plus
        // the strip width; a 12 pixel glyph and a 75 pixel strip wrap at 255.
        this.game.tickCount = this.game.tickCount < this.charWidth * 15 + barWidth ? this.game.tickCount + 2 : 0;
        graphics.setFont(this.font);
        graphics.setClip(55, 0, barWidth - 4, 28);
        graphics.setColor(16777215);
        // Text positions are given in glyph widths from the start: label1 at 0, value1 at 5 (plus
        // 5 pixels), ", label2" at 7 and value2 at 13 (plus 5 pixels).
        graphics.drawString(label1, this.game.screenWidth - 50 - this.game.tickCount, 5, 0);
        graphics.drawString(new StringBuffer(", ").append(label2).toString(), this.game.screenWidth - 50 + this.charWidth * 7 - this.game.tickCount, 5, 0);
        graphics.setColor(16711680);
        graphics.drawString(value1, this.game.screenWidth - 50 + this.charWidth * 5 - this.game.tickCount + 5, 5, 0);
        graphics.drawString(value2, this.game.screenWidth - 50 + this.charWidth * 13 - this.game.tickCount + 5, 5, 0);
        this.resetClip();
    }

    /**
     * Draws up to two party members under the status panel, each as a portrait with a gauge of
     * cost against width; returns when there are no slots.
     */
    private void drawPartyBar() {
        UnitInfo[] party;
        if ((party = this.game.scene.slots) == null) {
            return;
        }
        int slot = 0;
        // Slot 1 takes the upper position and slot 2 the lower one; if slot 1 is empty, slot 2
        // moves up into the upper position.
        if (party[1] != null) {
            // The icon index is tier plus 8 for a non-zero category, so tier 3 in category 1 reads
            // source x (3 + 8) * 20 = 220.
            int mageIcon = party[1].tier + (party[1].category == 0 ? 0 : 8);
            this.uiPainter.drawGauge(this.graphics, 2, 50, 20, 4, party[1].cost, party[1].width, (byte)0);
            Painter.drawImageClipped(this.graphics, this.game.stringTable.portraitIcons, 2, 29, 20, 20, mageIcon * 20, 0);
            if (party[2] != null) {
                short warriorTier = party[2].tier;
                int indicatorRow = party[2].category == 0 ? 0 : 8;
                Painter.drawImageClipped(this.graphics, this.game.stringTable.portraitIcons, 2, 55, 20, 20, (warriorTier + indicatorRow) * 20, 0);
                this.uiPainter.drawGauge(this.graphics, 2, 76, 20, 4, party[2].cost, party[2].width, (byte)0);
            }
            this.resetClip();
            return;
        }
        if (party[2] != null) {
            int warriorIcon = party[2].tier + (party[2].category == 0 ? 0 : 8);
            this.uiPainter.drawGauge(this.graphics, 2, 50, 20, 4, party[2].cost, party[2].width, (byte)0);
            Painter.drawImageClipped(this.graphics, this.game.stringTable.portraitIcons, 2, 29, 20, 20, warriorIcon * 20, 0);
            this.resetClip();
        }
    }

    /**
     * Paints the layers bottom to top in the order of the arguments, so a later layer covers an
     * earlier one, then adds the action bar, notice effect, hint box and busy title above them.
     */
    private void drawLayers(PopupMenu hudTop, ItemMenu menu, ItemMenu subMenu, GameScreen popup, PopupMenu hudBottom, GameScreen panelB, GameScreen panelC) {
        if (hudTop != null) {
            hudTop.paint(this.graphics);
        }
        if (menu != null) {
            menu.paint(this.graphics);
        }
        if (subMenu != null) {
            subMenu.paint(this.graphics);
        }
        if (popup != null) {
            popup.paint(this.graphics);
        }
        if (hudBottom != null) {
            hudBottom.paint(this.graphics);
        }
        if (panelB != null) {
            panelB.paint(this.graphics);
        }
        if (panelC != null) {
            panelC.paint(this.graphics);
        }
        // The action bar receives the layers in the reverse order, topmost first.
        this.uiPainter.drawActionBar(this.graphics, panelC, panelB, hudBottom, popup, subMenu, menu, hudTop);
        // The notice, hint and busy title are drawn after the action bar so they cover it.
        if (this.game.showingNotice) {
            this.drawTextEffect();
        }
        if (this.game.hintTimer > 0) {
            this.uiPainter.drawTextBox(this.graphics, this.game.hintLines, -1, -1, -1, 2, true);
        }
        if (this.game.busy) {
            this.uiPainter.drawLoadingTitle(this.graphics, -1, -1);
        }
    }

    /**
     * Draws one notice mode chosen by game.cursorX over the map. Most modes increment game.counter
     * once per frame and use it for 5-frame blinking and for delays before the text appears or
     * finished is set; nothing is drawn when there is no pending text.
     */
    private void drawTextEffect() {
        String[] messages;
        if ((messages = this.game.pendingText) == null) {
            return;
        }
        switch (this.game.cursorX) {
            case 0: {
                this.uiPainter.drawPanel(this.graphics, 0, 60, this.game.screenWidth, 100, 2);
                // Modes 0 and 12 show a scrollable panel: drawStringLines starts at line
                // selectedIndex and returns the value stored in scrollOffset, which sets the
                // scrollbar extent.
                this.scrollOffset = this.uiPainter.drawStringLines(this.graphics, messages, 16777215, 6, 68, this.game.screenWidth - 10, 84, this.selectedIndex);
                this.uiPainter.drawVerticalScrollbar(this.graphics, this.game.screenWidth - 10, 70, 80, this.scrollOffset + 1, (int)this.selectedIndex);
                break;
            }
            case 1: {
                // Mode 1 shows the text at once and sets finished after the counter passes 20.
                ++this.game.counter;
                this.uiPainter.drawTextBox(this.graphics, messages, -1, -1, this.game.screenWidth, 2, true);
                if (this.game.counter > 20) {
                    this.finished = true;
                }
                break;
            }
            case 2: {
                ++this.game.counter;
                // With cursorY at 0, mode 2 behaves like mode 1; otherwise it draws direction
                // hints around the player.
                if (this.game.cursorY == 0) {
                    this.uiPainter.drawTextBox(this.graphics, messages, -1, -1, this.game.screenWidth, 2, true);
                    if (this.game.counter > 20) {
                        this.finished = true;
                    }
                    break;
                }
                // The hint sprites move 2 pixels for 5 of every 10 counts, giving a bobbing
                // motion.
                int bubbleOffset = 0;
                if (this.game.counter % 10 < 5) {
                    bubbleOffset = 2;
                }
                int px = this.game.worldMap.mapView.posX - this.game.viewX;
                int py = this.game.worldMap.mapView.posY - this.game.viewY;
                // The sprite height comes from frame 5 of the player's grid and places the hints
                // just clear of the sprite.
                short spriteHeight = this.game.worldMap.mapView.grid.getFrame(5).current().buffer[3];
                // cursorY holds four 4-bit fields; a non-zero field draws, in order from the low
                // bits, the digit 2 above, 6 to the right, 8 below and 4 to the left, each with
                // its arrow sprite.
                if ((this.game.cursorY & 0xF) > 0) {
                    this.uiPainter.drawNumber(this.graphics, 2L, px - 4, py - spriteHeight - 8, (byte)6);
                    Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, px - 3, py - spriteHeight - 14 - bubbleOffset, 53);
                }
                if ((this.game.cursorY >> 4 & 0xF) > 0) {
                    this.uiPainter.drawNumber(this.graphics, 6L, px + (spriteHeight >> 1) - 1, py - (spriteHeight + 9 >> 1) - 1, (byte)6);
                    Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, px + (spriteHeight >> 1) + 8 + bubbleOffset, py - (spriteHeight + 7 >> 1), 97);
                }
                if ((this.game.cursorY >> 8 & 0xF) > 0) {
                    this.uiPainter.drawNumber(this.graphics, 8L, px - 4, py + 3, (byte)6);
                    Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, px - 3, py + 15 + bubbleOffset, 52);
                }
                if ((this.game.cursorY >> 12 & 0xF) > 0) {
                    this.uiPainter.drawNumber(this.graphics, 4L, px - (spriteHeight >> 1) - 6, py - (spriteHeight + 9 >> 1) - 1, (byte)6);
                    Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, px - (spriteHeight >> 1) - 12 - bubbleOffset, py - (spriteHeight + 7 >> 1), 96);
                }
                break;
            }
            case 3: {
                // Mode 3 flashes a red double frame around the status panel at 0, 0, shows the
                // text after 20 counts and sets finished after 40.
                ++this.game.counter;
                if (this.game.counter % 10 < 5) {
                    this.uiPainter.drawBox(this.graphics, 0, 0, 56, 30, -1, 16711680);
                    this.uiPainter.drawBox(this.graphics, 1, 1, 54, 28, -1, 16711680);
                }
                if (this.game.counter > 20) {
                    this.uiPainter.drawTextBox(this.graphics, messages, -1, -1, this.game.screenWidth, 2, true);
                    if (this.game.counter > 40) {
                        this.finished = true;
                    }
                }
                break;
            }
            case 4: {
                // Mode 4 flashes the frame around the minimap panel, which is 48 pixels wide at
                // the right edge, with the same 20 and 40 count timing.
                ++this.game.counter;
                if (this.game.counter % 10 < 5) {
                    this.uiPainter.drawBox(this.graphics, this.game.screenWidth - 49, 0, 48, 58, -1, 16711680);
                    this.uiPainter.drawBox(this.graphics, this.game.screenWidth - 48, 1, 46, 56, -1, 16711680);
                }
                if (this.game.counter > 20) {
                    this.uiPainter.drawTextBox(this.graphics, messages, -1, -1, this.game.screenWidth, 2, true);
                    if (this.game.counter > 40) {
                        this.finished = true;
                    }
                }
                break;
            }
            case 5: {
                // Mode 5 draws its own bottom bar first and highlights a strip just above it, so
                // the shared bottom bar call at the end is skipped for this mode.
                this.uiPainter.drawBottomBar(this.graphics, this.finished ? 1 : 0, 0, false);
                ++this.game.counter;
                if (this.game.counter % 10 < 5) {
                    this.uiPainter.drawBox(this.graphics, 25, this.game.screenHeight - 32, this.game.screenWidth - 50, 13, -1, 16711680);
                    this.uiPainter.drawBox(this.graphics, 26, this.game.screenHeight - 31, this.game.screenWidth - 52, 11, -1, 16711680);
                }
                if (this.game.counter > 20) {
                    this.uiPainter.drawTextBox(this.graphics, messages, -1, -1, this.game.screenWidth, 2, true);
                    if (this.game.counter > 40) {
                        this.finished = true;
                    }
                }
                break;
            }
            case 6: {
                ++this.game.counter;
                // While cursorY is positive, mode 6 shows the text with a different bottom bar and
                // flashes a 22 pixel box in the bottom-left corner; it never sets finished.
                if (this.game.cursorY > 0) {
                    this.uiPainter.drawBottomBar(this.graphics, 3, 0, false);
                    this.uiPainter.drawTextBox(this.graphics, messages, -1, -1, this.game.screenWidth, 2, true);
                    if (this.game.counter % 10 < 5) {
                        this.uiPainter.drawBox(this.graphics, 0, this.game.screenHeight - 22, 22, 22, -1, 16711680);
                        this.uiPainter.drawBox(this.graphics, 1, this.game.screenHeight - 21, 20, 20, -1, 16711680);
                    }
                    break;
                }
                if (this.game.counter > 20) {
                    this.uiPainter.drawTextBox(this.graphics, messages, -1, -1, this.game.screenWidth, 2, true);
                }
                break;
            }
            case 7: {
                ++this.game.counter;
                if (this.game.counter % 10 < 5) {
                    // Mode 7 flashes a band two lines tall above the bottom bar and shows the text
                    // after 20 counts without setting finished.
                    this.uiPainter.drawBox(this.graphics, 0, this.game.screenHeight - 34 - this.lineHeight * 2, this.game.screenWidth, this.lineHeight * 2 + 2, -1, 16711680);
                    this.uiPainter.drawBox(this.graphics, 1, this.game.screenHeight - 33 - this.lineHeight * 2, this.game.screenWidth - 2, this.lineHeight * 2, -1, 16711680);
                }
                if (this.game.counter > 20) {
                    this.uiPainter.drawTextBox(this.graphics, messages, -1, -1, this.game.screenWidth, 2, true);
                }
                break;
            }
            case 8: {
                ++this.game.counter;
                // Modes 8, 9 and 10 only delay the text by 10 counts; none of them sets finished.
                if (this.game.counter > 10) {
                    this.uiPainter.drawTextBox(this.graphics, messages, -1, -1, this.game.screenWidth, 2, true);
                }
                break;
            }
            case 9: {
                ++this.game.counter;
                if (this.game.counter > 10) {
                    this.uiPainter.drawTextBox(this.graphics, messages, -1, -1, this.game.screenWidth, 2, true);
                }
                break;
            }
            case 10: {
                ++this.game.counter;
                if (this.game.counter > 10) {
                    this.uiPainter.drawTextBox(this.graphics, messages, -1, -1, this.game.screenWidth, 2, true);
                }
                break;
            }
            case 11: {
                ++this.game.counter;
                // Mode 11 has no highlight; the text appears after 20 counts and finished is set
                // after 40.
                if (this.game.counter > 20) {
                    this.uiPainter.drawTextBox(this.graphics, messages, -1, -1, this.game.screenWidth, 2, true);
                    if (this.game.counter > 40) {
                        this.finished = true;
                    }
                }
                break;
            }
            case 12: {
                this.uiPainter.drawPanel(this.graphics, 0, 60, this.game.screenWidth, 100, 2);
                this.scrollOffset = this.uiPainter.drawStringLines(this.graphics, messages, 16777215, 6, 68, this.game.screenWidth - 10, 84, this.selectedIndex);
                this.uiPainter.drawVerticalScrollbar(this.graphics, this.game.screenWidth - 10, 70, 80, this.scrollOffset + 1, (int)this.selectedIndex);
                break;
            }
            case 13: {
                // Mode 13 sets finished from the popup's current grid, which is its gridIndex plus
                // scrollOffset.
                if (this.popup != null) {
                    int targetGrid = this.popup.gridIndex + this.popup.scrollOffset;
                    boolean isTarget = false;
                    if (this.game.areaPairs != null) {
                        // areaPairs holds (grid, flag) pairs; the first pair with a matching grid
                        // decides, and finished is true only when its flag is 1.
                        for (int i = 0; i < this.game.areaPairs.length; i += 2) {
                            if (this.game.areaPairs[i] == targetGrid) {
                                if (i + 1 < this.game.areaPairs.length && this.game.areaPairs[i + 1] == 1) {
                                    isTarget = true;
                                }
                                break;
                            }
                        }
                    }
                    this.finished = isTarget;
                    // The title is moved from noticeTexts[14] only once, and the slot is cleared
                    // so it is not reused.
                    if (this.popup.title == null) {
                        this.popup.title = this.game.noticeTexts[14];
                        this.game.noticeTexts[14] = null;
                    }
                }
                // Black squares cover the bottom-right corner and, until finished, the bottom-left
                // one.
                this.graphics.setColor(0);
                this.graphics.fillRect(this.game.screenWidth - 17, this.game.screenHeight - 17, 14, 14);
                if (!this.finished) {
                    this.graphics.fillRect(3, this.game.screenHeight - 17, 14, 14);
                }
                // After more than 200 idle ticks with no area pairs, the notice moves on to mode
                // 14 with a reset counter and noticeTexts[15] as its text; idle ticks are reset in
                // either case.
                if (this.game.idleTicks > 200) {
                    if (this.game.areaPairs == null) {
                        this.popup = null;
                        ++this.game.cursorX;
                        this.game.counter = 0;
                        this.finished = false;
                        this.game.cursorY = 1;
                        this.game.showText(this.game.noticeTexts[15], this.game.screenWidth - 14);
                        this.game.noticeTexts[15] = null;
                        this.selectedIndex = 0;
                        this.scrollOffset = 0;
                    }
                    this.game.idleTicks = 0;
                }
                break;
            }
            case 14: {
                ++this.game.counter;
                // Mode 14 shows the scrollable panel of modes 0 and 12 after a 20-count delay.
                if (this.game.counter > 20) {
                    this.uiPainter.drawPanel(this.graphics, 0, 60, this.game.screenWidth, 100, 2);
                    this.scrollOffset = this.uiPainter.drawStringLines(this.graphics, messages, 16777215, 6, 68, this.game.screenWidth - 10, 84, this.selectedIndex);
                    this.uiPainter.drawVerticalScrollbar(this.graphics, this.game.screenWidth - 10, 70, 80, this.scrollOffset + 1, (int)this.selectedIndex);
                }
                break;
            }
            default:
                break;
        }
        // Modes 5, 6 and 13 manage the bottom bar themselves, so the shared bar is drawn only for
        // the others.
        if (this.game.cursorX != 5 && this.game.cursorX != 6 && this.game.cursorX != 13) {
            this.uiPainter.drawBottomBar(this.graphics, this.finished ? 1 : 0, 0, false);
        }
    }

    /**
     * Draws screen state 3 from game.setupStep: a rotating ring (-1), a portrait strip (0),
     * scrollable text (1), three-choice menus (2 to 5) and an attribute page (6). The background
     * depends on the step, and nothing past it is drawn until optionLabels exist.
     */
    private void drawBattle() {
        // At step 0 or below, battleState1 runs 0, 1, 2 over three frames and then rests at -1,
        // which drives the slide frames of steps -1 and 0.
        if (this.game.setupStep <= 0 && this.game.battleState1 >= 0) {
            ++this.game.battleState1;
            if (this.game.battleState1 > 2) {
                this.game.battleState1 = -1;
            }
        }
        this.drawSky();
        // The frame is drawn only for positive steps, the skyline strip only for step 0 and below,
        // and the bottom bar for step 0 and above.
        if (this.game.setupStep > 0) {
            this.drawFrame();
        }
        this.drawSkyline(this.game.setupStep <= 0);
        if (this.game.setupStep >= 0) {
            this.uiPainter.drawBottomBar(this.graphics, 1, 0, true);
        }
        if (this.game.optionLabels == null) {
            return;
        }
        int xOffset = 0;
        int imgW = 0;
        switch (this.game.setupStep) {
            case -1: {
                int px = 0;
                int centerX = this.game.screenWidth >> 1;
                int centerY = this.game.screenHeight >> 1;
                // At rest, three sprites sit left, centre and right; the left one uses the
                // previous frame, the centre the current one and the right the next, by counter %
                // 4.
                if (this.game.battleState1 <= 0) {
                    Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX - 49, centerY - 14, 7);
                    Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX + 30, centerY - 14, 8);
                    int left = (this.game.counter - 1) % 4;
                    Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX - 50 - this.sprintOffsets[left][0], centerY - 38 - this.sprintOffsets[left][1], this.frameIndices[left]);
                    int middle = this.game.counter % 4;
                    Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX - this.sprintOffsets[middle][0], centerY + 8 - this.sprintOffsets[middle][1], this.frameIndices[middle]);
                    int right = (this.game.counter + 1) % 4;
                    Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX + 50 - this.sprintOffsets[right][0], centerY - 38 - this.sprintOffsets[right][1], this.frameIndices[right]);
                    this.uiPainter.drawBorderStrip(this.graphics, centerX - 40, centerY + 34, 80, (byte)0);
                    this.uiPainter.drawIconPair(this.graphics, centerX - 20, centerY + 38, this.game.counter % 4);
                } else if (this.game.battleState1 == 1) {
                    // In slide frames 1 and 2, a fourth sprite is added above and all four are
                    // shifted 17 and then 34 pixels; pendingExit picks the other direction and the
                    // other frame order.
                    if (this.game.pendingExit) {
                        int left = (this.game.counter - 2) % 4;
                        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX - 50 - this.sprintOffsets[left][0] + 17, centerY - 38 - this.sprintOffsets[left][1] - 15, this.frameIndices[left]);
                        int middle = (this.game.counter - 1) % 4;
                        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX - this.sprintOffsets[middle][0] - 17, centerY + 8 - this.sprintOffsets[middle][1] - 15, this.frameIndices[middle]);
                        int right = this.game.counter % 4;
                        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX + 50 - this.sprintOffsets[right][0] - 17, centerY - 38 - this.sprintOffsets[right][1] + 15, this.frameIndices[right]);
                        int top = (this.game.counter + 1) % 4;
                        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX - this.sprintOffsets[top][0] + 17, centerY - 84 - this.sprintOffsets[top][1] + 15, this.frameIndices[top]);
                    } else {
                        int left = this.game.counter % 4;
                        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX - 50 - this.sprintOffsets[left][0] + 17, centerY - 38 - this.sprintOffsets[left][1] + 15, this.frameIndices[left]);
                        int middle = (this.game.counter + 1) % 4;
                        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX - this.sprintOffsets[middle][0] + 17, centerY + 8 - this.sprintOffsets[middle][1] - 15, this.frameIndices[middle]);
                        int right = (this.game.counter + 2) % 4;
                        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX + 50 - this.sprintOffsets[right][0] - 17, centerY - 38 - this.sprintOffsets[right][1] - 15, this.frameIndices[right]);
                        int top = (this.game.counter + 3) % 4;
                        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX - this.sprintOffsets[top][0] - 17, centerY - 84 - this.sprintOffsets[top][1] + 15, this.frameIndices[top]);
                    }
                    this.uiPainter.drawBorderStrip(this.graphics, this.game.screenWidth - 80, centerY + 34, 80, (byte)0);
                    this.uiPainter.drawIconPair(this.graphics, 0, centerY + 38, this.game.counter % 4);
                } else {
                    if (this.game.pendingExit) {
                        int left = (this.game.counter - 2) % 4;
                        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX - 50 - this.sprintOffsets[left][0] + 34, centerY - 38 - this.sprintOffsets[left][1] - 30, this.frameIndices[left]);
                        int middle = (this.game.counter - 1) % 4;
                        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX - this.sprintOffsets[middle][0] - 34, centerY + 8 - this.sprintOffsets[middle][1] - 30, this.frameIndices[middle]);
                        int right = this.game.counter % 4;
                        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX + 50 - this.sprintOffsets[right][0] - 34, centerY - 38 - this.sprintOffsets[right][1] + 30, this.frameIndices[right]);
                        int top = (this.game.counter + 1) % 4;
                        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX - this.sprintOffsets[top][0] + 34, centerY - 84 - this.sprintOffsets[top][1] + 30, this.frameIndices[top]);
                    } else {
                        int left = this.game.counter % 4;
                        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX - 50 - this.sprintOffsets[left][0] + 34, centerY - 38 - this.sprintOffsets[left][1] + 30, this.frameIndices[left]);
                        int middle = (this.game.counter + 1) % 4;
                        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX - this.sprintOffsets[middle][0] + 34, centerY + 8 - this.sprintOffsets[middle][1] - 30, this.frameIndices[middle]);
                        int right = (this.game.counter + 2) % 4;
                        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX + 50 - this.sprintOffsets[right][0] - 34, centerY - 38 - this.sprintOffsets[right][1] - 30, this.frameIndices[right]);
                        int top = (this.game.counter + 3) % 4;
                        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, centerX - this.sprintOffsets[top][0] - 34, centerY - 84 - this.sprintOffsets[top][1] + 30, this.frameIndices[top]);
                    }
                    // The border strip and icon pair also move between the centre and the sides as
                    // the slide goes on.
                    this.uiPainter.drawBorderStrip(this.graphics, centerX + (centerX - 40 >> 1) - 80, centerY + 34, 80, (byte)0);
                    this.uiPainter.drawIconPair(this.graphics, centerX - 20 >> 1, centerY + 38, this.game.counter % 4);
                }
                // each byte of viewX holds a 1-based direction slot
                int matched = 0;
                // Example: viewX = 0x0302 holds slots 2 and 3, so counter % 4 = 1 or 2 matches; a
                // zero byte gives -1 and never matches.
                for (int i = 0; i < 4; ++i) {
                    if ((this.game.viewX >> i * 8 & 0xFF) - 1 == this.game.counter % 4) {
                        matched = 1;
                        break;
                    }
                }
                if (matched != 0) {
                    // The text is set only when none is pending, so the label chosen first stays
                    // until the pending text is cleared.
                    if (this.game.pendingText == null) {
                        this.game.showText(this.game.optionLabels[0], this.game.screenWidth - 20);
                    }
                    this.uiPainter.drawBottomBar(this.graphics, 1, 0, true);
                } else {
                    if (this.game.pendingText == null) {
                        this.game.showText(this.game.optionLabels[1], this.game.screenWidth - 20);
                    }
                    this.uiPainter.drawBottomBar(this.graphics, 0, 0, true);
                }
                // The text is drawn two lines tall, ending 65 pixels above the centre.
                this.uiPainter.drawScrollableText(this.graphics, this.game.pendingText, 16777215, 10, centerY - 65 - this.lineHeight * 2, this.game.screenWidth - 20, this.lineHeight * 2, 0, -1);
                break;
            }
            case 0: {
                int centerX = this.game.screenWidth >> 1;
                int centerY = this.game.screenHeight >> 1;
                this.graphics.setColor(1776411);
                this.graphics.fillRect(0, centerY - 60, this.game.screenWidth, 41);
                // Portrait columns 8 to 15 are used when the player's type is non-zero.
                int iconBase = this.game.worldMap.mapView.type == 0 ? 0 : 8;
                int slotA = 0;
                int slotB = 0;
                int slotC = 0;
                int slotX;
                int slotCount;
                int centerIdx;
                // At rest there are five slots, with three shaded boxes stacked above the centre
                // slot and arrows beside it; slide frames use six slots shifted by 11 pixels.
                if (this.game.battleState1 <= 0) {
                    this.graphics.setColor(4537148);
                    this.graphics.fillRect(centerX - 22, centerY - 52, 44, 33);
                    this.graphics.setColor(1579032);
                    this.graphics.fillRect(centerX - 22, centerY - 85, 44, 33);
                    this.graphics.setColor(789515);
                    this.graphics.fillRect(centerX - 22, centerY - 118, 44, 33);
                    Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, centerX - 24, centerY - 40, 96);
                    Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, centerX + 19, centerY - 40, 97);
                    slotX = centerX - 88;
                    slotCount = 5;
                    centerIdx = 2;
                } else if (this.game.battleState1 == 1) {
                    slotCount = 6;
                    centerIdx = this.game.pendingExit ? 3 : 2;
                    slotX = centerX - (this.game.pendingExit ? 99 : 110);
                } else {
                    slotCount = 6;
                    centerIdx = this.game.pendingExit ? 3 : 2;
                    slotX = centerX - (this.game.pendingExit ? 110 : 99);
                }
                // Each slot shows portrait (counter - centerIdx + i) % 8, so the centre slot shows
                // counter % 8; with counter 5 and centre 2, slot 0 shows 3.
                for (int i = 0; i < slotCount; ++i) {
                    this.uiPainter.drawPanel(this.graphics, slotX, centerY - 50, 28, 28, 9);
                    Painter.drawImageClipped(this.graphics, this.game.stringTable.portraitIcons, slotX + 4, centerY - 46, 20, 20, ((this.game.counter - centerIdx + i) % 8 + iconBase) * 20, 0);
                    // Gaps after slots 1 and 2 are 40 pixels instead of 34, which sets the centre
                    // slot apart.
                    if (i != 1 && i != 2) {
                        slotX += 34;
                    } else {
                        slotX += 40;
                    }
                }
                this.uiPainter.drawBorderStrip(this.graphics, centerX - 40, centerY - 6, 80, (byte)0);
                this.uiPainter.drawIconPair(this.graphics, centerX - 20, centerY - 2, this.game.pendingData[5]);
                this.drawFooter(centerY - 56, 1);
                break;
            }
            case 1: {
                this.uiPainter.drawScrollableText(this.graphics, this.game.pendingText, 4271370, 25, 40, this.game.screenWidth - 50, this.game.screenHeight - 120, 0, -1);
                break;
            }
            case 2: {
                // Steps 2 to 5 share one layout: two lines of text, then three labels spaced
                // lineHeight + 5 apart with a cursor beside row counter % 3; they differ only in
                // the label range.
                int textY = (this.game.screenHeight >> 1) - this.lineHeight * 2 - 30;
                this.uiPainter.drawScrollableText(this.graphics, this.game.pendingText, 4271370, 25, textY, this.game.screenWidth - 45, this.lineHeight * 2 + 10, 0, -1);
                int x = this.game.screenWidth - 116 >> 1;
                int y = (this.game.screenHeight >> 1) - 20;
                // While battleState1 is negative it counts up once per frame, the cursor uses
                // sprite 24 and the chosen label is hidden; from 0 on, sprite 23 is used and all
                // labels show.
                if (this.game.battleState1 < 0) {
                    ++this.game.battleState1;
                    Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, x, y + this.lineHeight - 12 + this.game.counter % 3 * (this.lineHeight + 5), 24);
                } else {
                    Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, x, y + this.lineHeight - 12 + this.game.counter % 3 * (this.lineHeight + 5), 23);
                }
                this.resetClip();
                this.graphics.setColor(4271370);
                for (int i = 0; i < 3; ++i) {
                    if (i != this.game.counter % 3 || this.game.battleState1 >= 0) {
                        this.graphics.drawString(this.game.optionLabels[7 + i], x + 2, y + (this.lineHeight + 5) * i, 20);
                    }
                }
                break;
            }
            case 3: {
                // Same layout as step 2, using labels 10 to 12.
                int textY = (this.game.screenHeight >> 1) - this.lineHeight * 2 - 30;
                this.uiPainter.drawScrollableText(this.graphics, this.game.pendingText, 4271370, 25, textY, this.game.screenWidth - 45, this.lineHeight * 2 + 10, 0, -1);
                int x = this.game.screenWidth - 116 >> 1;
                int y = (this.game.screenHeight >> 1) - 20;
                if (this.game.battleState1 < 0) {
                    ++this.game.battleState1;
                    Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, x, y + this.lineHeight - 12 + this.game.counter % 3 * (this.lineHeight + 5), 24);
                } else {
                    Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, x, y + this.lineHeight - 12 + this.game.counter % 3 * (this.lineHeight + 5), 23);
                }
                this.resetClip();
                this.graphics.setColor(4271370);
                for (int i = 0; i < 3; ++i) {
                    if (i != this.game.counter % 3 || this.game.battleState1 >= 0) {
                        this.graphics.drawString(this.game.optionLabels[10 + i], x + 2, y + (this.lineHeight + 5) * i, 20);
                    }
                }
                break;
            }
            case 4: {
                // Same layout as step 2, using labels 13 to 15.
                int textY = (this.game.screenHeight >> 1) - this.lineHeight * 2 - 30;
                this.uiPainter.drawScrollableText(this.graphics, this.game.pendingText, 4271370, 25, textY, this.game.screenWidth - 45, this.lineHeight * 2 + 10, 0, -1);
                int x = this.game.screenWidth - 116 >> 1;
                int y = (this.game.screenHeight >> 1) - 20;
                if (this.game.battleState1 < 0) {
                    ++this.game.battleState1;
                    Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, x, y + this.lineHeight - 12 + this.game.counter % 3 * (this.lineHeight + 5), 24);
                } else {
                    Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, x, y + this.lineHeight - 12 + this.game.counter % 3 * (this.lineHeight + 5), 23);
                }
                this.resetClip();
                this.graphics.setColor(4271370);
                for (int i = 0; i < 3; ++i) {
                    if (i != this.game.counter % 3 || this.game.battleState1 >= 0) {
                        this.graphics.drawString(this.game.optionLabels[13 + i], x + 2, y + (this.lineHeight + 5) * i, 20);
                    }
                }
                break;
            }
            case 5: {
                // Same layout as step 2, using labels 16 to 18, with the busy title drawn above
                // it.
                int textY = (this.game.screenHeight >> 1) - this.lineHeight * 2 - 30;
                this.uiPainter.drawScrollableText(this.graphics, this.game.pendingText, 4271370, 25, textY, this.game.screenWidth - 45, this.lineHeight * 2 + 10, 0, -1);
                int x = this.game.screenWidth - 116 >> 1;
                int y = (this.game.screenHeight >> 1) - 20;
                if (this.game.battleState1 < 0) {
                    ++this.game.battleState1;
                    Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, x, y + this.lineHeight - 12 + this.game.counter % 3 * (this.lineHeight + 5), 24);
                } else {
                    Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, x, y + this.lineHeight - 12 + this.game.counter % 3 * (this.lineHeight + 5), 23);
                }
                this.resetClip();
                this.graphics.setColor(4271370);
                for (int i = 0; i < 3; ++i) {
                    if (i != this.game.counter % 3 || this.game.battleState1 >= 0) {
                        this.graphics.drawString(this.game.optionLabels[16 + i], x + 2, y + (this.lineHeight + 5) * i, 20);
                    }
                }
                if (this.game.busy) {
                    this.uiPainter.drawLoadingTitle(this.graphics, -1, -1);
                }
                break;
            }
            case 6: {
                // The attribute page starts three lines and 10 pixels above the centre: a centred
                // heading, then three rows of label and attribute value on each side of the
                // centre.
                int py = (this.game.screenHeight >> 1) - this.lineHeight * 3 - 10;
                int x = this.game.screenWidth - this.font.stringWidth(this.game.optionLabels[19]) >> 1;
                this.graphics.setColor(4271370);
                this.graphics.setFont(this.font);
                this.graphics.drawString(this.game.optionLabels[19], x, py, 20);
                // The left column ends 30 pixels left of the centre, measured by the width of
                // label 20 only.
                int leftX = (this.game.screenWidth >> 1) - this.font.stringWidth(this.game.optionLabels[20]) - 30;
                this.graphics.drawString(new StringBuffer(String.valueOf(this.game.optionLabels[20])).append(this.game.worldMap.mapView.attribute[0]).toString(), leftX, py + this.lineHeight, 20);
                this.graphics.drawString(new StringBuffer(String.valueOf(this.game.optionLabels[22])).append(this.game.worldMap.mapView.attribute[2]).toString(), leftX, py + this.lineHeight * 2, 20);
                this.graphics.drawString(new StringBuffer(String.valueOf(this.game.optionLabels[24])).append(this.game.worldMap.mapView.attribute[4]).toString(), leftX, py + this.lineHeight * 3, 20);
                int rightX = (this.game.screenWidth >> 1) + 10;
                this.graphics.drawString(new StringBuffer(String.valueOf(this.game.optionLabels[21])).append(this.game.worldMap.mapView.attribute[1]).toString(), rightX, py + this.lineHeight, 20);
                this.graphics.drawString(new StringBuffer(String.valueOf(this.game.optionLabels[23])).append(this.game.worldMap.mapView.attribute[3]).toString(), rightX, py + this.lineHeight * 2, 20);
                this.graphics.drawString(new StringBuffer(String.valueOf(this.game.optionLabels[25])).append(this.game.worldMap.mapView.attribute[5]).toString(), rightX, py + this.lineHeight * 3, 20);
                // The last line is centred by the width of its label plus "100", so the position
                // does not move as a value of up to three digits changes.
                int ratingX = this.game.screenWidth - this.font.stringWidth(new StringBuffer(String.valueOf(this.game.optionLabels[26])).append("100").toString()) >> 1;
                this.graphics.drawString(new StringBuffer(String.valueOf(this.game.optionLabels[26])).append(this.game.worldMap.mapView.outlook).toString(), ratingX, py + this.lineHeight * 4, 20);
                break;
            }
            default:
                break;
        }
        // Clears any clip left by the chosen step's drawing.
        this.resetClip();
    }

    /**
     * Draws the framed header backdrop used for loading and result pages: header and title images,
     * a border of tiles and corners, an optional load stage number, a moving progress strip and
     * the footer.
     */
    private void drawBackdrop(boolean showProgress) {
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
        if (this.game.stringTable.headerImage != null) {
            this.graphics.drawImage(this.game.stringTable.headerImage, this.game.screenWidth - this.game.stringTable.headerImage.getWidth() >> 1, 5, 20);
        }
        this.graphics.setColor(0);
        this.graphics.drawLine(0, 13, 0, 57);
        this.graphics.drawLine(this.game.screenWidth - 1, 13, this.game.screenWidth - 1, 57);
        this.graphics.setColor(8421239);
        this.graphics.drawLine(1, 13, 1, 57);
        this.graphics.drawLine(this.game.screenWidth - 2, 13, this.game.screenWidth - 2, 57);
        // Border tiles are 16 pixels wide and start after the 15 pixel corner; a 176 pixel screen
        // gets (176 - 15) >> 4 = 10 tiles.
        int n = this.game.screenWidth - 15 >> 4;
        int i = 0;
        while (i < n) {
            Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, 15 + (i << 4), 0, 22);
            Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, 15 + (i << 4), 63, 23);
            ++i;
        }
        Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, 0, 0, 18);
        Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, this.game.screenWidth - 15, 0, 19);
        Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, 0, 57, 20);
        Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, this.game.screenWidth - 15, 57, 21);
        this.resetClip();
        if (this.game.stringTable.titleImage != null) {
            this.graphics.drawImage(this.game.stringTable.titleImage, this.game.screenWidth - this.game.stringTable.titleImage.getWidth() >> 1, 32, 20);
        }
        // The 8 pixel cell at source x 80 of digitsCompact is drawn, then the load stage number at
        // the same place.
        if (showProgress && this.game.stringTable.digitsCompact != null) {
            Painter.drawImageClipped(this.graphics, this.game.stringTable.digitsCompact, (this.game.screenWidth >> 1) + 4, this.game.screenHeight - 29, 8, 8, 80, 0);
            this.uiPainter.drawNumberAligned(this.graphics, (long)this.game.loadStage, (this.game.screenWidth >> 1) + 4, this.game.screenHeight - 29, (byte)2, (byte)9);
        }
        if (this.game.stringTable.progressImage != null) {
            // The track is tiled in 10 pixel cells with 10 pixel margins; a 176 pixel screen gets
            // 15 cells.
            int n4 = (this.game.screenWidth - 20) / 10;
            for (int j = 0; j < n4; ++j) {
                Painter.drawImageClipped(this.graphics, this.game.stringTable.progressImage, 10 + j * 10, this.game.screenHeight - 19, 10, 9, 0, 0);
            }
            this.resetClip();
            // The full progress image starts 45 pixels off the left edge and moves 10 pixels per
            // call; optionFlags wraps to 0 after passing the cell count plus 6, which is 22 on a
            // 176 pixel screen.
            this.graphics.drawImage(this.game.stringTable.progressImage, -45 + this.game.optionFlags * 10, this.game.screenHeight - 19, 20);
            ++this.game.optionFlags;
            if (this.game.optionFlags > n4 + 6) {
                this.game.optionFlags = 0;
            }
        }
        this.drawFooter(this.game.screenHeight, 0);
    }

    /**
     * Draws a footer whose bottom edge is at y = n; n2 = 0 gives the lower style used by the
     * backdrop and any other value the raised style used by the battle step 0 strip.
     */
    private void drawFooter(int n, int n2) {
        // screenWidth / 32 tiles of 16 pixels go out each way from the centre; a 176 pixel screen
        // gets 5, covering x = 8 to 168.
        int n3 = this.game.screenWidth >> 5;
        int i = 0;
        while (i < n3) {
            Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, (this.game.screenWidth >> 1) - 16 - (i << 4), n - (n2 == 0 ? 9 : 12), 9);
            Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, (this.game.screenWidth >> 1) + (i << 4), n - (n2 == 0 ? 9 : 12), 9);
            ++i;
        }
        // The corner pieces sit 25 pixels above n, then a light and a dark line form a two-pixel
        // edge at n - 4 and n - 3.
        Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, 0, n - 25, 0);
        Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, this.game.screenWidth - 20, n - 25, 1);
        this.resetClip();
        this.graphics.setColor(15592942);
        this.graphics.drawLine(4, n - 4, this.game.screenWidth - 4, n - 4);
        this.graphics.setColor(3815739);
        this.graphics.drawLine(4, n - 3, this.game.screenWidth - 4, n - 3);
        // The centre ornament is drawn last, so it covers the tiles and lines.
        Painter.drawSprite(this.graphics, this.game.stringTable.uiSprites, this.game.screenWidth - 32 >> 1, n - (n2 == 0 ? 11 : 16), 5);
        this.resetClip();
    }

    /**
     * Draws screen state 0: a black screen with a bottom bar, and, once the text table is loaded,
     * a centred message with the title image above it.
     */
    private void drawLoading() {
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
        this.uiPainter.drawBottomBar(this.graphics, 1, 5, true);
        // Before the strings exist, only the bottom bar is drawn.
        if (Strings.texts == null) {
            return;
        }
        this.uiPainter.drawOutlinedText(this.graphics, Strings.texts[129], this.game.screenWidth - this.font.stringWidth(Strings.texts[129]) >> 1, this.game.screenHeight >> 1, 16777215, this.font, false);
        if (this.game.stringTable.titleImage != null) {
            // The title image's bottom edge is 25 pixels above the screen's centre line, where the
            // message is drawn.
            this.graphics.drawImage(this.game.stringTable.titleImage, this.game.screenWidth - this.game.stringTable.titleImage.getWidth() >> 1, (this.game.screenHeight >> 1) - 25 - this.game.stringTable.titleImage.getHeight(), 20);
        }
    }

    /**
     * Builds the 12-tab item menu and stores it in menu for drawing; the tab whose page opens is
     * selectedTab. Tabs are added in code order 0 to 11, so a tab's index equals the code passed
     * to ListScreen.
     */
    public final void createMenu(int selectedTab) {
        ItemMenu menu = new ItemMenu(this.game, 12);
        Sprite itemTitle = new ListScreen(this.game, (byte)0);
        Sprite manaTitle = new ListScreen(this.game, (byte)1);
        Sprite swordTitle = new ListScreen(this.game, (byte)2);
        Sprite shieldTitle = new ListScreen(this.game, (byte)3);
        Sprite petTitle = new ListScreen(this.game, (byte)4);
        Sprite skullTitle = new ListScreen(this.game, (byte)5);
        Sprite bookTitle = new ListScreen(this.game, (byte)6);
        Sprite sealTitle = new ListScreen(this.game, (byte)8);
        Sprite clipboardTitle = new ListScreen(this.game, (byte)9);
        Sprite bannerTitle = new ListScreen(this.game, (byte)10);
        Sprite quasarTitle = new ListScreen(this.game, (byte)11);
        Sprite pillarTitle = new ListScreen(this.game, (byte)7);
        // Each tab icon is a 22 by 11 cell of tabImage; the source x values differ from the code
        // order, for example code 0 at 220 and code 2 at 0.
        itemTitle.setSource(this.game.stringTable.tabImage, 220, 0, 22, 11);
        manaTitle.setSource(this.game.stringTable.tabImage, 198, 0, 22, 11);
        swordTitle.setSource(this.game.stringTable.tabImage, 0, 0, 22, 11);
        shieldTitle.setSource(this.game.stringTable.tabImage, 22, 0, 22, 11);
        petTitle.setSource(this.game.stringTable.tabImage, 44, 0, 22, 11);
        skullTitle.setSource(this.game.stringTable.tabImage, 66, 0, 22, 11);
        bookTitle.setSource(this.game.stringTable.tabImage, 88, 0, 22, 11);
        pillarTitle.setSource(this.game.stringTable.tabImage, 242, 0, 22, 11);
        sealTitle.setSource(this.game.stringTable.tabImage, 110, 0, 22, 11);
        clipboardTitle.setSource(this.game.stringTable.tabImage, 132, 0, 22, 11);
        bannerTitle.setSource(this.game.stringTable.tabImage, 154, 0, 22, 11);
        quasarTitle.setSource(this.game.stringTable.tabImage, 176, 0, 22, 11);
        menu.addItem(itemTitle);
        menu.addItem(manaTitle);
        menu.addItem(swordTitle);
        menu.addItem(shieldTitle);
        menu.addItem(petTitle);
        menu.addItem(skullTitle);
        menu.addItem(bookTitle);
        menu.addItem(pillarTitle);
        menu.addItem(sealTitle);
        menu.addItem(clipboardTitle);
        menu.addItem(bannerTitle);
        menu.addItem(quasarTitle);
        // Selection happens after all 12 items are added, so any index from 0 to 11 names a tab.
        menu.selectIndex(selectedTab);
        // The 166 by 170 menu is centred above a 34 pixel strip at the bottom; a 176 by 208 screen
        // gives x = 5 and y = 2.
        menu.setup(true, this.game.screenWidth - 166 >> 1, this.game.screenHeight - 170 - 34 >> 1, 166, 170);
        ItemMenu.resetStatics();
        // as on a tab change, the page that opens is prepared (the message and roster pages draw
        // into the text buffer that this makes)
        menu.state.update();
        // The field is set only after setup and the first page update, so render never sees a menu
        // that is half built.
        this.menu = menu;
    }

    /**
     * Builds a two-tab menu with codes 3 and 5, using the same icons and geometry as those tabs in
     * createMenu, and shows it above the main menu.
     */
    public final void createSubMenu() {
        ItemMenu sub = new ItemMenu(this.game, 4);
        ListScreen cat2 = new ListScreen(this.game, (byte)3);
        cat2.setSource(this.game.stringTable.tabImage, 22, 0, 22, 11);
        sub.addItem(cat2);
        ListScreen cat3 = new ListScreen(this.game, (byte)5);
        cat3.setSource(this.game.stringTable.tabImage, 66, 0, 22, 11);
        sub.addItem(cat3);
        sub.selectIndex(0);
        sub.setup(true, this.game.screenWidth - 166 >> 1, this.game.screenHeight - 170 - 34 >> 1, 166, 170);
        ItemMenu current;
        // When a main menu exists, ItemMenu.subIndex is saved into ItemMenu.tick and the main menu
        // is made inactive while the submenu is open.
        if ((current = this.menu) != null) {
            ItemMenu.tick = ItemMenu.subIndex;
            current.active = false;
        }
        this.subMenu = sub;
    }

    /**
     * Returns an active, visible panel with the given state; the two byte values are passed
     * unchanged to setCursor. The panel is not stored, so the caller must place it in a layer
     * field for it to be drawn.
     */
    public final GameScreen createPanel(short state, byte width, byte height) {
        GameScreen screen = new GameScreen(this.game);
        screen.setState(state);
        screen.setCursor(width, height);
        screen.active = true;
        screen.setVisible(true);
        return screen;
    }

    /**
     * Equivalent to createPanel with cursor values 1 and 2.
     */
    public final GameScreen createDefaultPanel(short state) {
        return this.createPanel(state, (byte)1, (byte)2);
    }

    /**
     * Returns an active, visible panel that carries the label as its pending text; the label is
     * set before setState runs.
     */
    public final GameScreen createLabeledPanel(short state, String label) {
        GameScreen screen = new GameScreen(this.game);
        screen.pendingText = label;
        screen.setState(state);
        // The second cursor value is 2 for states 998, 195, 17 and 997, 0 for 995, and 5 for every
        // other state.
        if (state == 998 || state == 195 || state == 17 || state == 997) {
            screen.setCursor((byte)1, (byte)2);
        } else if (state == 995) {
            screen.setCursor((byte)1, (byte)0);
        } else {
            screen.setCursor((byte)1, (byte)5);
        }
        screen.active = true;
        screen.setVisible(true);
        return screen;
    }

    /**
     * Called after each clipped or tiled draw, so every later draw can use the whole screen.
     */
    public final void resetClip() {
        this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
    }

    public final void setPopup(GameScreen screen) {
        this.popup = null;
        this.popup = screen;
    }

    /**
     * Draws the ground strip at the bottom of the battle and page scenes. When showText is true,
     * it adds a 77 pixel skyline from skylineImage that swaps frames at 350 ms of a 750 ms cycle;
     * two corner sprites always cycle through three poses, 250 ms each.
     */
    private void drawSkyline(boolean showText) {
        int groundY = this.game.screenHeight - 94;
        long phase = this.game.frameStart % 750L;
        if (showText) {
            // The left 80 and right 81 pixel ends come from source x 0 and 80; frame two is the
            // lower half of the image at y = 77.
            if (phase < 350L) {
                Painter.drawImageClipped(this.graphics, this.game.stringTable.skylineImage, 0, groundY, 80, 77, 0, 0);
                Painter.drawImageClipped(this.graphics, this.game.stringTable.skylineImage, this.game.screenWidth - 81, groundY, 81, 77, 80, 0);
            } else {
                Painter.drawImageClipped(this.graphics, this.game.stringTable.skylineImage, 0, groundY, 80, 77, 0, 77);
                Painter.drawImageClipped(this.graphics, this.game.stringTable.skylineImage, this.game.screenWidth - 81, groundY, 81, 77, 80, 77);
            }
            // The gap between the ends is filled with 10 pixel slices from source column 79; a 176
            // pixel screen gets (176 - 160) / 10 + 1 = 2 slices.
            int tileCount = (this.game.screenWidth - 160) / 10 + 1;
            for (int j = 0; j < tileCount; ++j) {
                Painter.drawImageClipped(this.graphics, this.game.stringTable.skylineImage, 80 + j * 10, groundY, 10, 77, 79, phase < 350L ? 0 : 77);
            }
        }
        // Each pose lasts 250 ms; the two corners are always in different poses.
        if (phase < 250L) {
            Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, -5, this.game.screenHeight - 74, 0);
            Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, this.game.screenWidth - 25, this.game.screenHeight - 77, 2);
        } else if (phase < 500L) {
            Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, -2, this.game.screenHeight - 76, 1);
            Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, this.game.screenWidth - 24, this.game.screenHeight - 74, 0);
        } else {
            Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, -4, this.game.screenHeight - 77, 2);
            Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, this.game.screenWidth - 21, this.game.screenHeight - 76, 1);
        }
        this.resetClip();
    }

    /**
     * Draws screen state 1 as credits that scroll up one pixel per frame through the framed page
     * and restart after the last line leaves.
     */
    private void drawCredits() {
        this.drawSky();
        this.drawFrame();
        this.drawSkyline(false);
        String[] credits;
        if ((credits = this.game.pendingText) != null) {
            ++this.game.counter;
            int centerX = this.game.screenWidth - this.font.stringWidth(credits[1]) >> 1;
            this.graphics.setColor(4271370);
            this.graphics.setFont(this.font);
            this.graphics.setClip(centerX, 38, this.game.screenWidth - 50, this.game.screenHeight - 67);
            int i = 0;
            while (i < credits.length) {
                int py;
                // Line i starts at the bottom edge, 29 pixels above the screen's bottom, and rises
                // with counter; it is drawn only while some of it lies between y = 38 and that
                // edge.
                if ((py = this.game.screenHeight - 29 - this.game.counter + i * this.lineHeight) + this.lineHeight > 38 && py < this.game.screenHeight - 29) {
                    this.graphics.drawString(credits[i], centerX, py, 20);
                }
                ++i;
            }
            this.resetClip();
            // The counter wraps once every line has scrolled through, after lines * lineHeight +
            // screenHeight - 60 frames.
            if (this.game.counter > credits.length * this.lineHeight + (this.game.screenHeight - 60)) {
                this.game.counter = 0;
            }
        }
        this.uiPainter.drawBottomBar(this.graphics, 1, 0, true);
    }

    /**
     * Fills horizontal colour bands from black at the top down to the middle of the screen, then
     * one large band below the middle.
     */
    private void drawSky() {
        this.graphics.setColor(7537679);
        // For a 208 pixel screen the middle is 104, so the lower band covers y = 111 to 192; the
        // bottom 16 rows keep the black from the clear in render.
        this.graphics.fillRect(0, (this.game.screenHeight >> 1) + 7, this.game.screenWidth, (this.game.screenHeight >> 1) - 23);
        this.graphics.setColor(6423309);
        this.graphics.fillRect(0, (this.game.screenHeight >> 1) - 6, this.game.screenWidth, 13);
        this.graphics.setColor(5374731);
        this.graphics.fillRect(0, (this.game.screenHeight >> 1) - 6 - 13, this.game.screenWidth, 13);
        this.graphics.setColor(4129544);
        this.graphics.fillRect(0, (this.game.screenHeight >> 1) - 6 - 26, this.game.screenWidth, 13);
        this.graphics.setColor(3342854);
        this.graphics.fillRect(0, (this.game.screenHeight >> 1) - 6 - 39, this.game.screenWidth, 13);
        this.graphics.setColor(2490885);
        this.graphics.fillRect(0, (this.game.screenHeight >> 1) - 6 - 52, this.game.screenWidth, 13);
        this.graphics.setColor(983042);
        // The 26 pixel band sits above the five 13 pixel bands, and the solid black fill covers
        // everything above it, y = 0 to 20 on a 208 pixel screen.
        this.graphics.fillRect(0, (this.game.screenHeight >> 1) - 6 - 78, this.game.screenWidth, 26);
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, this.game.screenWidth, (this.game.screenHeight >> 1) - 6 - 78);
    }

    /**
     * Draws the framed parchment page used by the credits, the shop and positive battle steps: a
     * filled panel, tiled top, left and right edges, and a divider under the top edge with
     * ornaments.
     */
    private void drawFrame() {
        int i;
        this.graphics.setColor(14666127);
        this.graphics.fillRect(16, 11, this.game.screenWidth - 33, this.game.screenHeight - 38);
        int unusedCount = 0;
        int n = (this.game.screenWidth >> 1) - 55;
        // Top tiles repeat every 26 pixels over half the width; the +1 covers the remainder.
        int topTiles = n / 26 + 1;
        for (i = 0; i < topTiles; ++i) {
            Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, 32 + i * 26, 3, 20);
        }
        int rightTiles = ((this.game.screenWidth >> 1) - 53) / 30 + 1;
        for (i = 0; i < rightTiles; ++i) {
            Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, this.game.screenWidth - 60 - i * 30, 3, 22);
        }
        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, 10, 3, 12);
        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, this.game.screenWidth - 47 >> 1, 3, 21);
        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, this.game.screenWidth - 30, 3, 16);
        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, 10, 35, 13);
        // Left edge pieces repeat every 37 pixels from y = 65, in pairs 20 pixels apart; a 208
        // pixel screen needs 145 / 37 + 1 = 4 pairs.
        int leftTiles = this.game.screenHeight - 63;
        int rowCount = leftTiles / 37 + 1;
        for (i = 0; i < rowCount; ++i) {
            Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, 10, 65 + i * 37, 14);
            Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, 10, 85 + i * 37, 15);
        }
        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, this.game.screenWidth - 22, 25, 19);
        int screenH = this.game.screenHeight;
        // The right edge repeats every 57 pixels below its top piece; a 208 pixel screen gives 155
        // / 57 + 1 = 3 pairs.
        int availH = screenH - 3 - 22 - 28;
        rowCount = availH / 57 + 1;
        for (i = 0; i < rowCount; ++i) {
            Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, this.game.screenWidth - 17, 59 + i * 57, 17);
            Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, this.game.screenWidth - 20, 86 + i * 57, 18);
        }
        this.resetClip();
        this.graphics.setColor(10256169);
        // The divider line is drawn at y = 27 under the top edge; the short vertical ticks near
        // the centre are drawn after it with the same colour.
        this.graphics.drawLine(30, 27, this.game.screenWidth - 38, 27);
        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, (this.game.screenWidth >> 1) - 27, 24, 9);
        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, (this.game.screenWidth >> 1) + 4, 24, 10);
        Painter.drawSprite(this.graphics, this.game.stringTable.frameSprites, this.game.screenWidth - 38, 15, 11);
        this.resetClip();
        this.graphics.drawLine((this.game.screenWidth >> 1) - 50, 25, (this.game.screenWidth >> 1) - 50, 30);
        this.graphics.drawLine((this.game.screenWidth >> 1) - 35, 24, (this.game.screenWidth >> 1) - 35, 29);
        this.graphics.drawLine((this.game.screenWidth >> 1) + 27, 24, (this.game.screenWidth >> 1) + 27, 29);
        this.graphics.drawLine((this.game.screenWidth >> 1) + 36, 25, (this.game.screenWidth >> 1) + 36, 29);
    }

    // The card table background: the whole screen, in the table colour.
    public int bgX, bgY, bgWidth = 176, bgHeight = 208, bgColor = 0x0B3D1E, bgTint = 0x1E6B3A;
    public byte bgMode;
}
