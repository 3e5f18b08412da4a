/*
 * Shows a regional minimap screen built on a 3x3 grid of neighbouring maps. The player steps
 * between cells with direction keys, and each step loads a 26x22 tile layout and a marker list
 * from /minimap resources, drawn in a centred 176x208 area. A confirm key opens an action menu
 * whose cursor (subState 0 to 3) moves across menuState 1, 4 and 6. States 4 and 6 edit a number
 * in a NumberInput and send idBase plus that number to game.mapView. Sending sets game.busy, which
 * makes handleKey ignore keys until showMessage builds the reply dialog and clears it. paint reads
 * the same state each frame and layers background, tiles, the current overlay, any dialog, a short
 * map-name label and a loading overlay.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MiniMap {
	private Game game;
    /**
     * First visible row of the list view; handleKey keeps it at 0 or 7, giving two pages.
     */
    private int scrollOffset = 0;
    /**
     * Number of rows on the first page of the list view, and the row count the list panel is sized
     * for.
     */
    private byte menuSize = (byte)7;
    /**
     * Active overlay: 0 map browsing, 1 action menu, 2 marker numbers, 3 list, 4 and 6 number
     * entry tied to cursor rows 2 and 3, and 5 returns to 4 on key -7.
     */
    private byte menuState = (byte)0;
    /**
     * Cursor row of the action menu, 0 to 3; rows 2 and 3 are only current while menuState is 4 or
     * 6.
     */
    private byte subState = (byte)0;
    /**
     * 26 rows by 22 columns of tile codes for the loaded map; 0 draws nothing and a code n draws
     * column n - 1 of wordImage.
     */
    private byte[][] tiles = null;
    /**
     * One row per marker: id, tile row, tile column.
     */
    private byte[][] markers = null;
    /**
     * Horizontal strip of 8-pixel glyphs picked by column; tiles index it from column 0, while
     * arrows and list icons use fixed columns.
     */
    private Image wordImage = null;
    private Image markerImage = null;
    /**
     * Screen position of the map area's top-left corner, added by toScreenX and toScreenY and set
     * once in the constructor.
     */
    private int offsetX;
    private int offsetY;
    // neighbouring maps by position; 0 marks an empty cell
    private final byte[][] grid = new byte[][]{
        new byte[]{(byte)0, (byte)2, (byte)0},
        new byte[]{(byte)5, (byte)1, (byte)4},
        new byte[]{(byte)0, (byte)3, (byte)0}
    };
    /**
     * Frame count for the map-name label: selectMap resets it to 0 and paint shows the label until
     * it reaches 7.
     */
    private byte flashFrame = (byte)0;
    /**
     * Flags for up, down, left and right in that order; true means no map lies that way in grid.
     */
    private boolean[] blocked = new boolean[4];
    /**
     * Current cell in grid; both start at 1, the centre cell.
     */
    private int col = 1;
    private int row = 1;
    /**
     * Bobbing offset 0 to 3 for arrows and list hints, advanced by stepBlink on each call.
     */
    private byte animPhase;
    private Frame palette = null;
    private SpriteData animator = null;
    /**
     * Frame of animator drawn as the background; loadMap sets it to mapId - 1.
     */
    private int mapIndex = 0;
    private NumberInput input = null;
    /**
     * Pixel position of the highlighted marker inside the map area, or -1 when the starting marker
     * was not found.
     */
    private int targetX = 0;
    private int targetY = 0;
    /**
     * Map the screen opened on; the blinking marker is drawn only while currentMap equals it.
     */
    private int loadedMap = 0;
    private int currentMap = 0;
    /**
     * Base added to the typed number before sending; for map n it is 1000 + (n - 1) * 100, e.g.
     * 1200 for map 3.
     */
    private int idBase = 0;
    /**
     * Cycles 0 to 9 once per painted frame; the marker is hidden whenever it is a multiple of 3.
     */
    private int blinkCounter = 0;
    /**
     * Lines of the modal dialog; while non-null, every key except -7 and -6 is swallowed, and
     * those two close it.
     */
    private String[] message = null;


    /**
     * Builds dialog lines for a reply code and always clears game.busy, which re-enables
     * handleKey. Code 1000 shows text as the only line, and code 1 shows one fixed line. Code 0
     * shows a header (current map name, typed number and a fixed suffix), then each "^"-separated
     * piece of text, or a fixed line when text is null or empty. Any other code shows that header
     * with the fixed line. For example, code 0 with "a^b" gives three lines: the header, "a" and
     * "b".
     */
    public final void showMessage(int code, String text) {
        this.message = null;
        if (code == 1000) {
            this.message = new String[]{text};
        } else {
            String[] parts;
            if (code == 0) {
                if (text == null || text.length() < 1) {
                    this.message = new String[2];
                    // grid holds 1-based map numbers, so 1 is subtracted to index mapNames.
                    this.message[0] = new StringBuffer().append(this.game.stringTable.mapNames[this.grid[this.row][this.col] - 1]).append(this.input.toString()).append("区").toString();
                    this.message[1] = Strings.texts[38];
                } else if ((parts = TextUtils.splitByString(text, "^")).length > 0) {
                    this.message = new String[parts.length + 1];
                    this.message[0] = new StringBuffer().append(this.game.stringTable.mapNames[this.grid[this.row][this.col] - 1]).append(this.input.toString()).append("区").toString();
                    for (int i = 0; i < parts.length; i++) {
                        this.message[i + 1] = parts[i];
                    }
                } else {
                    this.message = new String[2];
                    this.message[0] = new StringBuffer().append(this.game.stringTable.mapNames[this.grid[this.row][this.col] - 1]).append(this.input.toString()).append("区").toString();
                    this.message[1] = Strings.texts[38];
                }
            } else if (code == 1) {
                this.message = new String[]{Strings.texts[37]};
            } else {
                this.message = new String[2];
                this.message[0] = new StringBuffer(String.valueOf(this.game.stringTable.mapNames[this.grid[this.row][this.col] - 1])).append(this.input.toString()).append("区").toString();
                this.message[1] = Strings.texts[38];
            }
        }
        this.game.busy = false;
    }

    /**
     * Order matters. computeOffsets needs the game's screen size. selectMap with fromWorld true
     * derives the cell, idBase and target marker from startMap and loads that map. input is
     * created afterwards; it is first read by showMessage, handleKey and drawActionMenu, and none
     * of these run during construction.
     */
    public MiniMap(Game game, int startMap) {
        System.gc();
        this.game = game;
        loadImages();
        computeOffsets();
        selectMap(startMap, true);
        this.input = new NumberInput(2, 0);
        this.input.editable = true;
        this.game.busy = false;
    }

    /**
     * Centres a box 176 wide and 220 high; on a 240x320 screen the origin is (120 - 88, 160 - 110)
     * = (32, 50).
     */
    private void computeOffsets() {
        this.offsetX = (this.game.screenWidth / 2) - 88;
        this.offsetY = (this.game.screenHeight / 2) - 110;
    }

    /**
     * Any failure is printed and swallowed, leaving the later fields null; palette is registered
     * with animator so paint can draw its frames.
     */
    private void loadImages() {
        try {
            this.wordImage = Image.createImage("/minimap/word1.png");
            this.markerImage = Image.createImage("/minimap/word2.png");
            this.palette = ResourceLoader.loadSpriteSheetFile("/minimap/minimap.pwd");
            this.animator = SpriteData.loadFromString("/minimap/minimap.aef");
            this.animator.addObject(this.palette);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads /minimap/<id>.m, skipping a 7-byte header (two shorts and three bytes) before 26 x 22
     * = 572 tile bytes in row order. It then reads /minimap/<id>.mini: a marker count byte,
     * followed by three bytes per marker. An exception is printed and leaves whatever was assigned
     * so far. startMusicThread and stopMusicThread bracket the work, and the stop call runs even
     * after a failure.
     */
    private void loadMap(int mapId) {
        this.game.startMusicThread();
        try {
            // mapIndex is set before any read, so the background frame follows the requested map
            // even if loading fails.
            this.mapIndex = mapId - 1;
            DataInputStream input = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/minimap/").append(mapId).append(".m").toString()));
            input.readShort();
            input.readShort();
            input.readByte();
            input.readByte();
            input.readByte();
            this.tiles = null;
            this.tiles = new byte[26][22];
            for (int row = 0; row < 26; row++) {
                for (int col = 0; col < 22; col++) {
                    this.tiles[row][col] = input.readByte();
                }
            }
            input.close();
            input = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/minimap/").append(mapId).append(".mini").toString()));
            this.markers = null;
            int count = input.readByte();
            this.markers = new byte[count][3];
            for (int i = 0; i < count; i++) {
                this.markers[i][0] = (byte) input.readByte();
                this.markers[i][1] = (byte) input.readByte();
                this.markers[i][2] = (byte) input.readByte();
            }
            input.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.game.stopMusicThread();
    }

    /**
     * Ignores every key while game.busy is set. Otherwise an open dialog takes the key first, then
     * the active overlay; only in menuState 0 does a key move across grid or open the menu.
     */
    public final void handleKey(int key) {
    	Game game = this.game;
        if (game.busy) {
            return;
        }
        if (this.message != null) {
            if (key == -7 || key == -6) {
                this.message = null;
            }
            return;
        }
        // Menu focus forms a ring over subState 0 and 1 (menuState 1), 2 (menuState 4) and 3
        // (menuState 6). Moving down from row 1 enters state 4, and moving up from row 0 wraps
        // into state 6. Each entry state steps to its neighbours the same way and clears the typed
        // number.
        if (this.menuState > 0) {
            switch (this.menuState) {
                case 1:
                    switch (key) {
                        case -7:
                            this.menuState = (byte) 0;
                            return;
                        case -2:
                        case 56:
                            this.subState = (byte) (this.subState + 1);
                            if (this.subState == (byte) 2) {
                                this.menuState = (byte) 4;
                                return;
                            }
                            return;
                        case -1:
                        case 50:
                            this.subState = (byte) (this.subState - 1);
                            if (this.subState < (byte) 0) {
                                this.subState = (byte) 3;
                                this.menuState = (byte) 6;
                                return;
                            }
                            return;
                        case -6:
                        case -5:
                        case 53:
                            // Rows 2 and 3 are never current in state 1, so any other row does
                            // nothing here.
                            if (this.subState == (byte) 0) {
                                this.menuState = (byte) 2;
                                return;
                            } else if (this.subState == (byte) 1) {
                                this.menuState = (byte) 3;
                                return;
                            } else {
                                return;
                            }
                        default:
                            return;
                    }
                case 2:
                    if (key == -7) {
                        this.menuState = (byte) 1;
                    }
                    return;
                case 3:
                    if (key == -7) {
                        this.menuState = (byte) 1;
                    }
                    // Two pages: keys -1 and -2 move by 7 and clamp the offset to 0..7.
                    if (key == -1) {
                        this.scrollOffset -= 7;
                        if (this.scrollOffset < 0) {
                            this.scrollOffset = 0;
                        }
                    }
                    if (key == -2) {
                        this.scrollOffset += 7;
                        if (this.scrollOffset > 7) {
                            this.scrollOffset = 7;
                            return;
                        }
                    }
                    return;
                case 4:
                    switch (key) {
                        case -7:
                            // Key -7 deletes the last digit; with nothing typed it closes the menu
                            // and resets the cursor to row 0.
                            if (this.input.toString().length() < 1) {
                                this.menuState = (byte) 0;
                                this.subState = (byte) 0;
                                return;
                            }
                            this.input.backspace();
                            return;
                        case -2:
                            this.subState = (byte) 3;
                            this.menuState = (byte) 6;
                            this.input.clear();
                            return;
                        case -1:
                            this.subState = (byte) (this.subState - 1);
                            this.menuState = (byte) 1;
                            this.input.clear();
                            return;
                        case -6:
                        case -5:
                            // Numbers longer than two digits get the fixed error dialog instead of
                            // being sent. Otherwise idBase plus the value is sent, e.g. idBase
                            // 1200 and 34 send 1234, and busy blocks input until showMessage runs.
                            if (this.input.toString().length() < 1) {
                                return;
                            }
                            if (this.input.toString().length() > 2) {
                                showMessage(1, null);
                                return;
                            } else {
                                this.game.busy = true;
                                this.game.mapView.sendIndexMsg((int) (((long) this.idBase) + this.input.getValue()));
                                return;
                            }
                        default:
                            this.input.pressDigit(key);
                            return;
                    }
                case 5:
                    if (key == -7) {
                        this.menuState = (byte) 4;
                    }
                    return;
                case 6:
                    switch (key) {
                        case -7:
                            if (this.input.toString().length() < 1) {
                                this.menuState = (byte) 0;
                                this.subState = (byte) 0;
                                return;
                            }
                            this.input.backspace();
                            return;
                        case -2:
                            this.subState = (byte) 0;
                            this.menuState = (byte) 1;
                            this.input.clear();
                            return;
                        case -1:
                            this.subState = (byte) 2;
                            this.menuState = (byte) 4;
                            this.input.clear();
                            return;
                        case -6:
                        case -5: {
                            if (this.input.toString().length() < 1) {
                                return;
                            }
                            this.game.busy = true;
                            int zone;
                            // Values 1 to 99 go to submitCode with idBase added, and busy stays
                            // set for the reply. 100 to 104 and anything else, including 0, open
                            // local dialogs, and showMessage clears the busy flag set just above.
                            if ((zone = (int) this.input.getValue()) > 0 && zone < 100) {
                                this.game.mapView.submitCode((int) (((long) this.idBase) + this.input.getValue()));
                                this.game.busy = true;
                                return;
                            }
                            if (zone > 99 && zone < 105) {
                                showMessage(1000, Strings.texts[167]);
                                return;
                            }
                            showMessage(1000, Strings.texts[37]);
                            return;
                        }
                        default:
                            this.input.pressDigit(key);
                            return;
                    }
                default:
                    return;
            }
        }
        // A direction whose blocked flag is set yields the current cell, so the key is dropped; a
        // zero cell in grid is also refused. For example, from the centre (1, 1), key -4 leads to
        // (1, 2), which holds map 4.
        int nextRow;
        int nextCol;
        switch (key) {
            case -7:
                // Key -7 leaves the screen by setting game.screenState to 4 and dropping
                // game.animator.
                game.screenState = 4;
                game.animator = null;
                return;
            case -6:
            case -5:
            case 53:
                this.menuState = (byte) 1;
                return;
            case -4:
            case 54:
                nextRow = this.row;
                nextCol = this.blocked[3] ? this.col : this.col + 1;
                break;
            case -3:
            case 52:
                nextRow = this.row;
                nextCol = this.blocked[2] ? this.col : this.col - 1;
                break;
            case -2:
            case 56:
                nextRow = this.blocked[1] ? this.row : this.row + 1;
                nextCol = this.col;
                break;
            case -1:
            case 50:
                nextRow = this.blocked[0] ? this.row : this.row - 1;
                nextCol = this.col;
                break;
            default:
                return;
        }
        if (nextRow == this.row && nextCol == this.col) {
            return;
        }
        if (this.grid[nextRow][nextCol] == (byte) 0) {
            return;
        }
        this.row = nextRow;
        this.col = nextCol;
        selectMap(this.grid[this.row][this.col], false);
    }

    /**
     * Returns the pixel position {x, y} of the first marker with this id, at 8 pixels per tile
     * column and row, or null when markers is not loaded or no id matches. A marker at row 5,
     * column 10 gives {80, 40}.
     */
    private int[] findMarker(int markerId) {
        int[] pos = new int[2];
        if (this.markers == null) {
            return null;
        }
        for (int i = 0; i < this.markers.length; i++) {
            if (markerId == this.markers[i][0]) {
                pos[0] = this.markers[i][2] * 8;
                pos[1] = this.markers[i][1] * 8;
                return pos;
            }
        }
        return null;
    }

    /**
     * Maps a world id above 1900 to the marker id selectMap looks up: up to 1905 gives 100, 1906
     * to 1910 give 101, 1911 to 1914 give 102, and 1915 or more give 103.
     */
    private static int mapGroupOf(int mapId) {
        if (mapId <= 1905) {
            return 100;
        }
        if (mapId > 1905 && mapId <= 1910) {
            return 101;
        }
        if (mapId <= 1910 || mapId >= 1915) {
            return 103;
        }
        return 102;
    }

    /**
     * With fromWorld, mapId is a world id. Ids above 1900 all use map 1 with idBase 1000 and a
     * marker from mapGroupOf. Otherwise map = (mapId - 1000) / 100 + 1 and the remainder is the
     * marker id, so 1234 gives map 3, marker 34 and idBase 1200. Without fromWorld, mapId is a
     * grid value from handleKey; only idBase and the tiles change, and the target stays tied to
     * loadedMap. Both paths refresh blocked and restart the name label.
     */
    private void selectMap(int mapId, boolean fromWorld) {
        this.game.busy = true;
        if (fromWorld) {
            int markerId;
            if (mapId > 1900) {
                this.currentMap = 1;
                markerId = mapGroupOf(mapId);
                this.idBase = 1000;
            } else {
                this.currentMap = ((mapId - 1000) / 100) + 1;
                markerId = (mapId - 1000) - ((this.currentMap - 1) * 100);
                this.idBase = mapId - markerId;
            }
            this.loadedMap = this.currentMap;
            findCell(this.currentMap);
            loadMap(this.currentMap);
            int[] marker;
            if ((marker = findMarker(markerId)) == null) {
                this.targetY = -1;
                this.targetX = -1;
            } else {
                this.targetX = marker[0];
                this.targetY = marker[1];
            }
        } else {
            this.idBase = ((mapId - 1) * 100) + 1000;
            this.currentMap = mapId;
            loadMap(this.currentMap);
        }
        updateBlocked(this.row, this.col);
        this.flashFrame = (byte) 0;
        this.game.busy = false;
    }

    /**
     * Starts with every direction blocked, then opens each in-bounds neighbour holding a non-zero
     * grid value; at the top cell (0, 1) only down is opened.
     */
    private void updateBlocked(int row, int col) {
        for (int i = 0; i < this.blocked.length; i++) {
            this.blocked[i] = true;
        }
        if (col - 1 >= 0 && this.grid[row][col - 1] != (byte) 0) {
            this.blocked[2] = false;
        }
        if (col + 1 < this.grid[0].length && this.grid[row][col + 1] != (byte) 0) {
            this.blocked[3] = false;
        }
        if (row - 1 >= 0 && this.grid[row - 1][col] != (byte) 0) {
            this.blocked[0] = false;
        }
        if (row + 1 < this.grid.length && this.grid[row + 1][col] != (byte) 0) {
            this.blocked[1] = false;
        }
    }

    /**
     * Moves row and col to the first cell holding index, scanning row by row; if no cell matches,
     * they keep their previous values.
     */
    private void findCell(int index) {
        for (int row = 0; row < this.grid.length; row++) {
            for (int col = 0; col < this.grid[0].length; col++) {
                if (index == this.grid[row][col]) {
                    this.row = row;
                    this.col = col;
                    return;
                }
            }
        }
    }

    /**
     * Draws back to front: a flat fill, the animator frame for mapIndex, the tiles, the overlay
     * for menuState, then any dialog over a redrawn action menu. Sprite 61 goes in the
     * bottom-right corner, followed by the map-name label for 7 frames after a map change and the
     * loading overlay while busy. An exception is printed and skips the rest of the frame.
     */
    public final void paint(Graphics g) {
        try {
        	Game game = this.game;
            g.setColor(8295280);
            g.fillRect(0, 0, game.screenWidth, game.screenHeight);
            this.animator.drawFrame(g, 0, 0, this.animator.getFrame(this.mapIndex));
            game.hud.resetClip();
            drawTiles(g);
            switch (this.menuState) {
                case (byte) 0:
                    drawArrows(g);
                    // The marker blinks only on the map the screen opened with. blinkCounter runs
                    // 0 to 9 and frames 0, 3, 6 and 9 skip the marker, so it is hidden 4 frames in
                    // 10.
                    if (this.loadedMap == this.currentMap && this.targetX != -1) {
                        if (this.blinkCounter % 3 != 0) {
                            g.setClip(toScreenX(this.targetX), toScreenY(this.targetY), 8, 11);
                            g.drawImage(this.markerImage, toScreenX(this.targetX), toScreenY(this.targetY), 0);
                        }
                        this.blinkCounter++;
                        if (this.blinkCounter > 9) {
                            this.blinkCounter = 0;
                        }
                    }
                    Painter.drawSprite(g, game.stringTable.uiSprites, 2, game.screenHeight - 13, 59);
                    break;
                case (byte) 1:
                case (byte) 4:
                case (byte) 6:
                    drawActionMenu(g);
                    Painter.drawSprite(g, game.stringTable.uiSprites, 2, game.screenHeight - 13, 59);
                    break;
                case (byte) 2:
                    drawMarkers(g);
                    break;
                case (byte) 3:
                    drawMenuList(g);
                    break;
            }
            game.hud.resetClip();
            if (this.message != null) {
                int h = this.message.length * (game.hud.lineHeight + 5) + 34;
                drawActionMenu(g);
                game.hud.uiPainter.drawPanel(g, 0, (game.screenHeight >> 1) - (h >> 1), game.screenWidth, h, 2);
                g.setColor(12236470);
                for (int i = 0; i < this.message.length; i++) {
                    if (this.message[i] != null) {
                        g.drawString(this.message[i], (game.screenWidth >> 1) - (game.hud.font.stringWidth(this.message[i]) >> 1), (game.screenHeight >> 1) - (h >> 1) + 17 + (game.hud.lineHeight + 5) * i, 0);
                    }
                }
            }
            Painter.drawSprite(g, game.stringTable.uiSprites, game.screenWidth - 13, game.screenHeight - 13, 61);
            // The label box is five character widths by two character heights, centred on screen;
            // flashFrame increments here, so the label lasts 7 painted frames.
            if (this.flashFrame < (byte) 7) {
                game.hud.resetClip();
                this.flashFrame = (byte) (this.flashFrame + 1);
                int x = ((game.screenWidth / 2) - (game.hud.charWidth * 2)) - (game.hud.charWidth / 2);
                int y = (game.screenHeight / 2) - game.hud.charHeight;
                g.setColor(16777164);
                g.fillRect(x, y, game.hud.charWidth * 5, game.hud.charHeight * 2);
                g.setColor(15619413);
                g.drawRect(x + 1, y + 1, (game.hud.charWidth * 5) - 3, (game.hud.charHeight * 2) - 3);
                g.drawString(game.stringTable.mapNames[this.grid[this.row][this.col] - 1], (game.screenWidth / 2) - (game.hud.charWidth * 2), (game.screenHeight / 2) - (game.hud.charHeight / 2), 0);
            }
            game.hud.resetClip();
            if (game.busy) {
                game.hud.uiPainter.drawLoadingTitle(g, -1, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each non-zero tile code t is drawn in its 8x8 cell by clipping to the cell and shifting
     * wordImage left by (t - 1) * 8, so code 3 shows the strip's third column.
     */
    private void drawTiles(Graphics g) {
        if (this.tiles == null) {
            return;
        }
        for (int row = 0; row < 26; row++) {
            for (int col = 0; col < 22; col++) {
                int tile;
                if ((tile = this.tiles[row][col]) > 0) {
                    tile--;
                    g.setClip(toScreenX(col * 8), toScreenY(row * 8), 8, 8);
                    g.drawImage(this.wordImage, toScreenX(col * 8) - (tile * 8), toScreenY(row * 8), 0);
                }
            }
        }
        this.game.hud.resetClip();
    }

    /**
     * Lays out a centred panel with two one-line boxes for rows 0 and 1 and two taller boxes for
     * the number-entry rows; the last box is labelled with the current map name. The cursor sprite
     * sits beside the row given by subState. In menuState 1, 4 and 6 both entry fields are blanked
     * black. The focused field shows its value, plus a caret visible for the first half of every
     * 800 units of game.frameStart.
     */
    private void drawActionMenu(Graphics g) {
    	Game game = this.game;
        int boxH = (game.hud.lineHeight + 10) * 3;
        int width = (game.hud.charWidth * 6) + 38;
        int h = ((34 + boxH) + (game.hud.lineHeight * 3)) + 20;
        int y = (game.screenHeight >> 1) - (h >> 1);
        game.hud.uiPainter.drawPanel(g, 0, (game.screenHeight >> 1) - (h >> 1), game.screenWidth, h, 2);
        int x = (game.screenWidth >> 1) - (width >> 1);
        g.setColor(5983038);
        int boxH2 = game.hud.lineHeight + 10;
        g.fillRect(x, y + 17, width, boxH2);
        g.fillRect(x, (y + 19) + boxH2, width, boxH2);
        g.fillRect(x, (y + 21) + (boxH2 * 2), width, (boxH2 * 2) - 5);
        g.fillRect(x, (y + 18) + (boxH2 * 4), width, (boxH2 * 2) - 5);
        g.setColor(12236470);
        g.drawString(Strings.texts[33], x + 19, y + 22, 0);
        g.drawString(Strings.texts[34], x + 19, (y + 24) + boxH2, 0);
        g.drawString(Strings.texts[35], x + 19, (y + 26) + (boxH2 * 2), 0);
        g.drawString(Strings.texts[36], x + 10, ((y + 31) + (boxH2 * 2)) + game.hud.lineHeight, 0);
        g.drawString(game.stringTable.mapNames[this.grid[this.row][this.col] - 1], x + 15, (y + 23) + (boxH2 * 4), 0);
        g.drawString(Strings.texts[39], x + (game.hud.charWidth * 6), (y + 23) + (boxH2 * 4), 0);
        g.drawString(Strings.texts[36], x + 10, ((y + 28) + (boxH2 * 4)) + game.hud.lineHeight, 0);
        if (this.subState == (byte) 0) {
            Painter.drawSprite(g, game.stringTable.uiSprites, x - 10, y + 24, 43);
        } else if (this.subState == (byte) 1) {
            Painter.drawSprite(g, game.stringTable.uiSprites, x - 10, (y + 26) + boxH2, 43);
        } else if (this.subState == (byte) 2) {
            Painter.drawSprite(g, game.stringTable.uiSprites, x - 10, (y + 28) + (boxH2 * 2), 43);
        } else {
            Painter.drawSprite(g, game.stringTable.uiSprites, x - 10, (y + 25) + (boxH2 * 4), 43);
        }
        game.hud.resetClip();
        if (this.menuState == (byte) 1 || this.menuState == (byte) 4 || this.menuState == (byte) 6) {
            g.setColor(0);
            g.fillRect((x + 15) + (game.hud.charWidth * 4), ((y + 31) + (boxH2 * 2)) + game.hud.lineHeight, game.hud.charWidth * 3, game.hud.lineHeight);
            g.setColor(0);
            g.fillRect((x + 15) + (game.hud.charWidth * 4), ((y + 26) + (boxH2 * 4)) + game.hud.lineHeight, game.hud.charWidth * 3, game.hud.lineHeight);
            if (this.subState == (byte) 2) {
                if (game.frameStart % 800 < 400) {
                    game.hud.uiPainter.drawBox(g, (x + 15) + (game.hud.charWidth * 7), ((y + 33) + (boxH2 * 2)) + game.hud.lineHeight, 1, game.hud.lineHeight - 4, 16777215, -1);
                }
                game.hud.uiPainter.drawNumberAligned(g, this.input.getValue(), (x + 15) + (game.hud.charWidth * 7), ((y + 35) + (boxH2 * 2)) + game.hud.lineHeight, (byte) 2, (byte) 8);
            } else if (this.subState == (byte) 3) {
                if (game.frameStart % 800 < 400) {
                    game.hud.uiPainter.drawBox(g, (x + 15) + (game.hud.charWidth * 7), ((y + 28) + (boxH2 * 4)) + game.hud.lineHeight, 1, game.hud.lineHeight - 4, 16777215, -1);
                }
                game.hud.uiPainter.drawNumberAligned(g, this.input.getValue(), (x + 15) + (game.hud.charWidth * 7), ((y + 30) + (boxH2 * 4)) + game.hud.lineHeight, (byte) 2, (byte) 8);
            }
        }
    }

    /**
     * The panel fits menuSize rows of lineHeight + 2 plus 40 of padding. Page one (scrollOffset 0)
     * draws entries 0 to menuSize - 1 with a bobbing hint at the bottom. Page two draws from
     * scrollOffset to the end of listNames with the hint at the top. The hints reuse wordImage
     * columns 1 and 0, the same glyphs as the down and up map arrows.
     */
    private void drawMenuList(Graphics g) {
    	Game game = this.game;
        int y = (game.screenHeight >> 1) - ((((game.hud.lineHeight + 2) * this.menuSize) + 40) >> 1);
        int h = ((game.hud.lineHeight + 2) * this.menuSize) + 40;
        game.hud.uiPainter.drawPanel(g, 0, y, game.screenWidth, h, 2);
        int x = (game.screenWidth >> 1) - (((game.hud.charWidth * 11) + 24) >> 1);
        g.setColor(12236470);
        int i = this.scrollOffset == 0 ? this.menuSize : game.stringTable.listNames.length;
        for (int k = this.scrollOffset; k < i; k++) {
            g.drawString(game.stringTable.listNames[k], x + 20, (y + 23) + ((k - this.scrollOffset) * (game.hud.lineHeight + 2)), 0);
        }
        for (int k = this.scrollOffset; k < i; k++) {
            drawArrow(g, x, (y + 23) + ((k - this.scrollOffset) * (game.hud.lineHeight + 2)) + 5, k);
        }
        stepBlink();
        game.hud.resetClip();
        if (this.scrollOffset == 0) {
            g.setClip(toScreenX(84), (y + h) - 15 - this.animPhase, 8, 8);
            g.drawImage(this.wordImage, toScreenX(76), (y + h) - 15 - this.animPhase, 0);
        } else {
            g.setClip(toScreenX(84), (y + 10) + this.animPhase, 8, 8);
            g.drawImage(this.wordImage, toScreenX(84), (y + 10) + this.animPhase, 0);
        }
        game.hud.resetClip();
    }

    /**
     * Writes each marker's id at its tile position, using digitImage as a strip of ten glyphs,
     * each one tenth of the image width.
     */
    private void drawMarkers(Graphics g) {
    	Game game = this.game;
        if (this.markers == null) {
            return;
        }
        for (int i = 0; i < this.markers.length; i++) {
            drawDigits(g, game.stringTable.digitImage, String.valueOf(this.markers[i][0]), toScreenX(this.markers[i][2] * 8), toScreenY(this.markers[i][1] * 8), game.stringTable.digitImage.getWidth() / 10, game.stringTable.digitImage.getHeight());
        }
        game.hud.resetClip();
    }

    /**
     * Clips to one w by h cell and shifts atlas left by index * w, so only that glyph shows.
     */
    private static final void drawGlyph(Graphics g, Image atlas, int index, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        g.drawImage(atlas, x - (index * w), y, 0);
    }

    /**
     * Draws text one character per cell, left to right, treating each character as a glyph index;
     * "12" draws glyph 1 at x, then glyph 2 at x + charW.
     */
    private static final void drawDigits(Graphics g, Image atlas, String text, int x, int y, int charW, int charH) {
        String digit;
        for (int i = 0; i < text.length(); i++) {
            digit = String.valueOf(text.charAt(i));
            drawGlyph(g, atlas, Integer.parseInt(digit), x + (i * charW), y, charW, charH);
        }
    }

    /**
     * Picks a list-row icon by entry index. Index 0 uses markerImage, and 1, 3, 5 and 7 use
     * wordImage column 14. Indexes 9 to 12 use columns 13, 11, 12 and 10, and any other index
     * draws nothing.
     */
    private void drawArrow(Graphics g, int x, int y, int index) {
        switch (index) {
            case 0:
                g.setClip(x, y, 8, 8);
                g.drawImage(this.markerImage, x, y, 0);
                return;
            case 1:
                g.setClip(x, y, 8, 8);
                g.drawImage(this.wordImage, x - 112, y, 0);
                return;
            case 2:
            case 4:
            case 6:
            case 8:
                return;
            case 3:
                g.setClip(x, y, 8, 8);
                g.drawImage(this.wordImage, x - 112, y, 0);
                return;
            case 5:
                g.setClip(x, y, 8, 8);
                g.drawImage(this.wordImage, x - 112, y, 0);
                return;
            case 7:
                g.setClip(x, y, 8, 8);
                g.drawImage(this.wordImage, x - 112, y, 0);
                return;
            case 9:
                g.setClip(x, y, 8, 8);
                g.drawImage(this.wordImage, x - 104, y, 0);
                return;
            case 10:
                g.setClip(x, y, 8, 8);
                g.drawImage(this.wordImage, x - 88, y, 0);
                return;
            case 11:
                g.setClip(x, y, 8, 8);
                g.drawImage(this.wordImage, x - 96, y, 0);
                return;
            case 12:
                g.setClip(x, y, 8, 8);
                g.drawImage(this.wordImage, x - 80, y, 0);
                return;
            default:
                return;
        }
    }

    /**
     * Advances animPhase through 1, 2, 3, 0: the step to 4 is folded back to 0 in the same call.
     */
    private void stepBlink() {
        if (this.animPhase <= (byte) 3) {
            this.animPhase = (byte) (this.animPhase + 1);
        }
        if (this.animPhase > (byte) 3) {
            this.animPhase = (byte) 0;
        }
    }

    /**
     * Draws a bobbing arrow for each open direction, moving outward by animPhase. Up and down sit
     * at x 84 and left and right at y 106. They use wordImage columns 0, 1, 2 and 3 for up, down,
     * left and right.
     */
    private void drawArrows(Graphics g) {
        stepBlink();
        if (!this.blocked[0]) {
            g.setClip(toScreenX(84), toScreenY(8 - this.animPhase), 8, 8);
            g.drawImage(this.wordImage, toScreenX(84), toScreenY(8 - this.animPhase), 0);
        }
        if (!this.blocked[1]) {
            g.setClip(toScreenX(84), toScreenY(207 + this.animPhase), 8, 8);
            g.drawImage(this.wordImage, toScreenX(76), toScreenY(207 + this.animPhase), 0);
        }
        if (!this.blocked[2]) {
            g.setClip(toScreenX(5 - this.animPhase), toScreenY(106), 8, 8);
            g.drawImage(this.wordImage, toScreenX((5 - this.animPhase) - 16), toScreenY(106), 0);
        }
        if (!this.blocked[3]) {
            g.setClip(toScreenX(163 + this.animPhase), toScreenY(106), 8, 8);
            g.drawImage(this.wordImage, toScreenX((163 + this.animPhase) - 24), toScreenY(106), 0);
        }
        this.game.hud.resetClip();
    }

    /**
     * Converts a map-area coordinate to screen pixels; toScreenY does the same vertically.
     */
    private int toScreenX(int x) {
        return this.offsetX + x;
    }

    private int toScreenY(int y) {
        return this.offsetY + y;
    }
}
