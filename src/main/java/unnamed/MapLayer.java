/*
 * Loads one map and keeps its scenery sprites in the inherited sprite manager. readMapData buffers
 * streamed map bytes, object records and tile keys, and readBackground, if called after it,
 * buffers a background image. loadMap builds the game's background, the shared tile set and the
 * object table from these buffers, or from resource files when the server-time check selects them,
 * and then drops the buffers. drawObjects adds a sprite for every object near the view,
 * drawVisibleObjects adds only the strip just beyond the edge the view is moving toward, and
 * addObject skips ids already present. createSprite builds actors of kinds 0 to 3; createMapView
 * must run before drawVisibleObjects or kind 0, since both read mapView.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MapLayer extends SpriteManager {

    /**
     * Streamed map bytes from readMapData; loadMap hands them to the tile map and then releases
     * them.
     */
    private byte[] mapData;

    /**
     * Streamed object records, which loadMap parses into objects.
     */
    private byte[] objectData;

    /**
     * One key per tile sheet; key i goes with the sheet named by info field i + 6 in loadMap.
     */
    private byte[][] tileKeys;

    /**
     * Optional decoded image from readBackground; when set, it replaces the tile map's background
     * in loadMap.
     */
    private Image background;

    /**
     * Sheet set given as the grid of every scenery sprite made by addObject.
     */
    private SpriteData tileSet = null;

    /**
     * One row per object: x, y and a cell index into tileSet. The row index becomes the sprite id.
     */
    private short[][] objects;

    /**
     * Record registered as the manager's player. Its direction drives drawVisibleObjects, and its
     * id is excluded in createSprite.
     */
    public PlayerRecord mapView;

    private Game game3;

    public MapLayer(Game gameScreen4) {
        super(gameScreen4);
        this.game3 = gameScreen4;
    }

    public final void createMapView() {
        this.mapView = new PlayerRecord(this.game3);
        setPlayer(this.mapView);
    }

    /**
     * Reads, in this order: map bytes, object bytes, an int count, then that many tile keys. The
     * old buffers and any pending background are nulled first so their memory can be reclaimed
     * before new arrays are allocated. Call readBackground after this method, not before, or its
     * image is lost.
     */
    public final void readMapData(DataStream dataStream) {
        this.mapData = null;
        this.objectData = null;
        this.tileKeys = null;
        this.background = null;
        this.mapData = dataStream.readBytes();
        this.objectData = dataStream.readBytes();
        this.tileKeys = new byte[dataStream.readInt()][];
        for (int i = 0; i < this.tileKeys.length; i++) {
            this.tileKeys[i] = dataStream.readBytes();
        }
    }

    /**
     * Decodes a whole image from one length-prefixed byte block. The old image is dropped first to
     * lower peak memory.
     */
    public final void readBackground(DataStream dataStream) {
        this.background = null;
        byte[] raw = dataStream.readBytes();
        this.background = Image.createImage(raw, 0, raw.length);
    }

    /**
     * info is comma-separated: field 0 is a flag, 1 a map file name, 2 an object file name, 4 a
     * tile set name and 5 the sheet count n. Then come n sheet names from field 6, the background
     * image name at n + 6 and the hint at n + 7. For n = 2, the sheets are in fields 6 and 7, the
     * image in 8 and the hint in 9.
     */
    public final void loadMap(String info) {
        this.game3.startMusicThread();
        // Existing sprites, cached table data and images are released before the new map is built.
        removeAll();
        this.game3.stringTable.clearCache();
        this.game3.stringTable.releaseImages();
        String[] parts = TextUtils.splitByString(info, ",");
        byte level = Byte.parseByte(parts[5]);
        // With flag 1, an extra text from the shared table is appended to the hint.
        if (Byte.parseByte(parts[0]) == (byte) 1) {
            this.game3.showHint(new StringBuffer(String.valueOf(parts[level + 7])).append(Strings.texts[172]).toString());
        } else {
            this.game3.showHint(parts[level + 7]);
        }
        this.game3.background = null;
        // Buffered data is used when auto-save is on or the server time lies outside 1901 to 1920.
        // Otherwise the map is read from its .m resource, and a failure there only prints a trace.
        if (GameConfig.autoSave || this.game3.serverTime <= 1900 || this.game3.serverTime >= 1921) {
            this.game3.background = this.game3.tileMap.loadMapFromBytes(this.mapData, ResourceLoader.loadImage(new StringBuffer("/map/").append(parts[level + 6]).append(".png").toString()), this.game3.screenWidth, this.game3.screenHeight, true, true, 0, 16777215);
        } else {
            try {
                this.game3.background = this.game3.tileMap.loadMapWithImage(new StringBuffer("/map/").append(parts[1]).append(".m").toString(), ResourceLoader.loadImage(new StringBuffer("/map/").append(parts[level + 6]).append(".png").toString()), this.game3.screenWidth, this.game3.screenHeight, true, true, 0, 16777215);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A streamed background wins over the one the tile map produced.
        if (this.background != null) {
            this.game3.background = null;
            this.game3.background = this.background;
        }
        // Cleared so a later loadMap uses only a freshly read background.
        this.background = null;
        this.tileSet = null;
        try {
            // On failure the trace is printed and tileSet stays null.
            this.tileSet = SpriteData.loadFromString(new StringBuffer("/map/").append(parts[4]).append(".aef").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same check as above: tile keys and object bytes come from memory, or else .pwd and .obj
        // resource files are read.
        if (GameConfig.autoSave || this.game3.serverTime <= 1900 || this.game3.serverTime >= 1921) {
            for (int i = 0; i < level; i++) {
                // Needs at least n tile keys from readMapData.
                this.tileSet.addObject(ResourceLoader.loadSpriteSheet(parts[i + 6], this.tileKeys[i]));
            }
            this.objects = ResourceLoader.parseRecords(this.objectData);
        } else {
            for (int i2 = 0; i2 < level; i2++) {
                try {
                    this.tileSet.addObject(ResourceLoader.loadSpriteSheetFile(new StringBuffer("/map/").append(parts[i2 + 6]).append(".pwd").toString()));
                    this.objects = ResourceLoader.readRecordsFile(new StringBuffer("/map/").append(parts[2]).append(".obj").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The buffers are single-use; another buffered loadMap needs a new readMapData first.
        this.mapData = null;
        this.objectData = null;
        this.tileKeys = null;
        // Pairs with the startMusicThread call at the top of this method.
        this.game3.stopMusicThread();
        System.gc();
    }

    /**
     * Adds every object strictly inside a 48-pixel margin around the view. With viewX 100 and
     * screenWidth 240, x must lie between 52 and 388, both excluded. mapView is then registered
     * again as the player.
     */
    public final void drawObjects() {
        if (this.objects != null) {
            for (int i = 0; i < this.objects.length; i++) {
                short objX = this.objects[i][0];
                short objY = this.objects[i][1];
                if (objX > this.game3.viewX - 48 && objX < (this.game3.viewX + this.game3.screenWidth) + 48 && objY > this.game3.viewY - 48 && objY < (this.game3.viewY + this.game3.screenHeight) + 48) {
                    addObject(objX, objY, this.objects[i][2], i);
                }
            }
        }
        setPlayer(this.mapView);
    }

    /**
     * Adds only objects in the outer 24 pixels of the 48-pixel margin, on the side chosen by
     * mapView's direction. Other direction values add nothing.
     */
    public final void drawVisibleObjects() {
        if (this.objects != null) {
            short objX;
            short objY;
            int i;
            switch (this.mapView.state.dir) {
                case (byte) 0:
                    for (i = 0; i < this.objects.length; i++) {
                        objX = this.objects[i][0];
                        objY = this.objects[i][1];
                        // Band above the view: with viewY 200, y runs from 153 to 176.
                        if (objX > this.game3.viewX - 48 && objX < (this.game3.viewX + this.game3.screenWidth) + 48 && objY > this.game3.viewY - 48 && objY <= (this.game3.viewY - 48) + 24) {
                            addObject(objX, objY, this.objects[i][2], i);
                        }
                    }
                    return;
                case (byte) 1:
                    for (i = 0; i < this.objects.length; i++) {
                        objX = this.objects[i][0];
                        objY = this.objects[i][1];
                        // Band below the view: from 24 up to, but not including, 48 pixels past
                        // the view's bottom edge.
                        if (objX > this.game3.viewX - 48 && objX < (this.game3.viewX + this.game3.screenWidth) + 48 && objY >= (this.game3.viewY + this.game3.screenHeight) + 24 && objY < (this.game3.viewY + this.game3.screenHeight) + 48) {
                            addObject(objX, objY, this.objects[i][2], i);
                        }
                    }
                    return;
                case (byte) 2:
                    for (i = 0; i < this.objects.length; i++) {
                        objX = this.objects[i][0];
                        objY = this.objects[i][1];
                        // Left band, mirroring direction 0 on the x axis.
                        if (objX > this.game3.viewX - 48 && objX <= (this.game3.viewX - 48) + 24 && objY > this.game3.viewY - 48 && objY < (this.game3.viewY + this.game3.screenHeight) + 48) {
                            addObject(objX, objY, this.objects[i][2], i);
                        }
                    }
                    return;
                case (byte) 3:
                    for (i = 0; i < this.objects.length; i++) {
                        objX = this.objects[i][0];
                        objY = this.objects[i][1];
                        // Right band, mirroring direction 1 on the x axis.
                        if (objX >= (this.game3.viewX + this.game3.screenWidth) + 24 && objX < (this.game3.viewX + this.game3.screenWidth) + 48 && objY > this.game3.viewY - 48 && objY < (this.game3.viewY + this.game3.screenHeight) + 48) {
                            addObject(objX, objY, this.objects[i][2], i);
                        }
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Runs only while GameConfig.paused is set and a path exists. Nodes are checked from last to
     * first against the world map's current cell. On the first match, a labeled panel is opened
     * and keyHeld and touchEventGiven are cleared.
     */
    public final void checkPortal() {
        if (GameConfig.paused && this.game3.pathNodes != null) {
            int startY = 0;
            int startX = 0;
            for (int i = this.game3.pathNodes.length - 1; i >= 0; i--) {
                // Each node packs x in the high 16 bits and y in the low 16 bits
                startX = this.game3.pathNodes[i] >> 16;
                // For example, 327683 gives x 5 and y 3. The arithmetic shift makes x negative
                // when the top bit is set.
                startY = this.game3.pathNodes[i] & 65535;
                if (startX == this.game3.worldMap.mapView.cellX && startY == this.game3.worldMap.mapView.cellY) {
                    this.game3.hud.panelB = this.game3.hud.createLabeledPanel((short) 994, Strings.texts[334]);
                    this.game3.keyHeld = false;
                    this.game3.touchEventGiven = false;
                    return;
                }
            }
        }
    }

    /**
     * id is the object's row index, boxed into lastTime, which is what findSprite looks up. An
     * object already present is skipped, so repeated draw passes don't duplicate sprites.
     * cellIndex selects the cell shown from tileSet.
     */
    private void addObject(int positionX, int positionY, int cellIndex, int id) {
        if (findSprite(new Long((long) id)) == null) {
            MenuItem menuItem = new MenuItem(this.game3);
            menuItem.posX = positionX;
            menuItem.posY = positionY;
            menuItem.itemCount = cellIndex;
            menuItem.grid = this.tileSet;
            menuItem.offset = 3;
            menuItem.lastTime = new Long((long) id);
            menuItem.moveTo(menuItem.posX, menuItem.posY);
            menuItem.selectCell(menuItem.itemCount);
            addSprite(menuItem);
        }
    }

    /**
     * Builds an actor by kind i and sets its state; kinds other than 0 to 3 give null. Kind 0
     * reads four comma fields from info, parses the third as rank, and gives null when id equals
     * mapView's id. Kinds 1 and 2 read a numeric template id (kind 2 also reads an image number
     * after a comma). When no sprite data exists, the actor is made inactive.
     */
    public final SpriteActor createSprite(Long id, int i, SpriteState sSpriteState1, String info) {
        SpriteActor sprite = null;
        SpriteData spriteData;
        switch (i) {
            case (byte) 0:
                if (id.longValue() != this.mapView.lastTime.longValue()) {
                    sprite = new SpriteEntity(this.game3);
                    String[] parts = TextUtils.splitByString(info, ",");
                    sprite.loadGrid(this.game3.stringTable.loadSpriteData(parts[0], parts[1], parts[2], parts[3]), true);
                    ((SpriteEntity) sprite).rank = Byte.parseByte(parts[2]);
                    ((SpriteEntity) sprite).equipKey = info;
                    sprite.lastTime = id;
                    sprite.setState(sSpriteState1);
                    sprite.performAction(sSpriteState1);
                    // The effect update is skipped for state sign 20.
                    if (sSpriteState1.getSign() != 20) {
                        this.game3.scene.updateEffect(id.longValue(), (short) 0, (short) 1);
                        break;
                    }
                }
                break;
            case (byte) 1:
                int npcId = Integer.parseInt(info);
                sprite = new NpcSprite(this.game3);
                spriteData = this.game3.stringTable.loadSpriteData(npcId);
                if (spriteData != null) {
                    sprite.loadGrid(spriteData, true);
                } else {
                    sprite.active = false;
                }
                // Template 4201 selects cell 0, and 4205 selects cell 4.
                sprite.selectCell(npcId - 4201);
                ((NpcSprite) sprite).templateId = npcId - 4201;
                sprite.lastTime = id;
                sprite.setState(sSpriteState1);
                sprite.performAction(sSpriteState1);
                ((NpcSprite) sprite).bubble.play((byte) 3);
                break;
            case (byte) 2:
                String[] parts2 = TextUtils.splitByString(info, ",");
                int npcId2 = Integer.parseInt(parts2[0]);
                sprite = new NpcSprite2(this.game3);
                spriteData = this.game3.stringTable.loadSpriteData(npcId2);
                if (spriteData != null) {
                    sprite.loadGrid(spriteData, true);
                } else {
                    sprite.active = false;
                }
                ((NpcSprite2) sprite).npcId = npcId2 - 4101;
                ((NpcSprite2) sprite).loadImage(Integer.parseInt(parts2[1]));
                // Cell is the template id minus 4101.
                sprite.selectCell(((NpcSprite2) sprite).npcId);
                sprite.lastTime = id;
                sprite.setState(sSpriteState1);
                sprite.performAction(sSpriteState1);
                break;
            case (byte) 3:
                sprite = new MenuItem(this.game3);
                sprite.lastTime = id;
                sprite.setState(sSpriteState1);
                sprite.performAction(sSpriteState1);
                break;
        }
        return sprite;
    }
}
