package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The game's text table and its art: the UI texts, the name tables, the sheets and images that
 * the screens draw, and the caches of icons, effects, sprites and item frames. Game loads it in
 * stages while its loading screen runs (load, clear, setup, begin, enter, exit, leave).
 * Texts come from /text/*.dat (ResourceLoader.readStringTable), sheets from /ui/*.pwd, images
 * from /ui/*.png, and a file that is missing leaves its member null.
 */
public final class Strings {

    /** The UI text table, read by index. */
    public static String[] texts;

    private Hashtable images;
    private Hashtable effects;
    private Hashtable npcSprites;
    private Hashtable roleSprites;
    private Hashtable itemFrames;
    /** Stands in a cache for a file that is not there, so it is looked for once. */
    private static final Object MISSING = new Object();

    public Frame uiSprites;
    public Frame blinkSprites;
    public Frame levelUpSprites;
    public Frame frameSprites;
    public Frame gameSprites;
    public Frame slotSheet;
    public Frame tiles;

    public Image lightMask;
    public Image headerImage;
    public Image titleImage;
    public Image progressImage;
    public Image buttonSheet;
    public Image panelSheet;
    public Image tabImage;
    public Image rankSheet;
    public Image digitsSmall;
    public Image digitsLarge;
    public Image digitsMedium;
    public Image digitsTall;
    public Image digitsWide;
    public Image digitsNarrow;
    public Image digitsCompact;
    public Image digitsTiny;
    public Image digits;
    public Image digitImage;
    public Image portraitIcons;
    public Image skylineImage;
    public Image bannerTile;
    public Image bubbleImage;
    public Image waypointImage;
    public Image tileImage;
    public Image fallbackIcon;
    public Image gaugeStrip;
    public Image markerImage;
    public Image heartSheet;
    public Image flashSheet;

    public String[] names;
    public String[] labels;
    public String[] fieldLabels;
    public String[] itemNames;
    public String[] jobNames;
    public String[] categoryNames;
    public String[] qualityLevels;
    public String[] headerNames;
    public String[] rankingTitles;
    public String[] screenTitles;
    public String[] mapNames;
    public String[] listNames;
    public String[] symbolNames;
    public String[] tabNames;
    public String[] statHints;
    public String[] settingHints;
    public String[] spriteNames;
    public String[] rarityNames;
    public String[] statNames;
    public String[][] nameTable;
    public String[][] titleNames;
    public String[][] variantNames;

    public Strings(Game game) {
    }

    // ------------------------------------------------------------ loading stages

    /** Texts and name tables, and the loading screen's title. */
    public final void load() {
        texts = ResourceLoader.readStringTable("/text/texts.dat");
        names = table("names");
        labels = table("labels");
        fieldLabels = table("fieldlabels");
        itemNames = table("items");
        jobNames = table("jobs");
        categoryNames = table("categories");
        qualityLevels = table("quality");
        headerNames = table("headers");
        rankingTitles = table("rankings");
        screenTitles = table("screens");
        mapNames = table("maps");
        listNames = table("lists");
        symbolNames = table("symbols");
        tabNames = table("tabs");
        statHints = table("stathints");
        settingHints = table("settinghints");
        spriteNames = table("sprites");
        rarityNames = table("rarity");
        statNames = table("stats");
        nameTable = rows("nametable");
        titleNames = rows("titles");
        variantNames = rows("variants");
        titleImage = image("title");
    }

    /** Empty caches. */
    public final void clear() {
        images = new Hashtable();
        effects = new Hashtable();
        npcSprites = new Hashtable();
        roleSprites = new Hashtable();
        itemFrames = new Hashtable();
    }

    /** The UI atlas and the digit strips. */
    public final void setup() {
        uiSprites = sheet("ui");
        digitsSmall = image("digitsSmall");
        digitsLarge = image("digitsLarge");
        digitsMedium = image("digitsMedium");
        digitsTall = image("digitsTall");
        digitsWide = image("digitsWide");
        digitsNarrow = image("digitsNarrow");
        digitsCompact = image("digitsCompact");
        digitsTiny = image("digitsTiny");
    }

    /** The title screen's frames and skyline, and the loading back-drop. */
    public final void begin() {
        frameSprites = sheet("frame");
        skylineImage = image("skyline");
        headerImage = image("header");
        progressImage = image("progress");
    }

    public final void enter() {
        portraitIcons = image("portraits");
        buttonSheet = image("buttons");
        panelSheet = image("panel");
        tabImage = image("tabs");
        rankSheet = image("rank");
    }

    public final void exit() {
        markerImage = image("marker");
        waypointImage = image("waypoint");
        bannerTile = image("banner");
        tileImage = image("tile");
        fallbackIcon = image("fallback");
        gaugeStrip = image("gauge");
        heartSheet = image("heart");
        flashSheet = image("flash");
        blinkSprites = sheet("blink");
    }

    public final void leave() {
        digitImage = image("digitImage");
    }

    /** Drops every member and cache. */
    public final void release() {
        texts = null;
        uiSprites = blinkSprites = levelUpSprites = frameSprites = gameSprites = slotSheet = tiles = null;
        lightMask = headerImage = titleImage = progressImage = buttonSheet = panelSheet = tabImage = rankSheet = null;
        digitsSmall = digitsLarge = digitsMedium = digitsTall = digitsWide = digitsNarrow = digitsCompact = digitsTiny = null;
        digits = digitImage = portraitIcons = skylineImage = bannerTile = bubbleImage = waypointImage = null;
        tileImage = fallbackIcon = gaugeStrip = markerImage = heartSheet = flashSheet = null;
        names = labels = fieldLabels = itemNames = jobNames = categoryNames = qualityLevels = headerNames = null;
        rankingTitles = screenTitles = mapNames = listNames = symbolNames = tabNames = statHints = null;
        settingHints = spriteNames = rarityNames = statNames = null;
        nameTable = titleNames = variantNames = null;
        clear();
    }

    // ------------------------------------------------------------ art loaded on demand

    /** The night light mask. */
    public final void reload() {
        lightMask = image("light");
    }

    /** The loading back-drop, when returnToMap dropped it. */
    public final void refresh() {
        if (headerImage == null) {
            headerImage = image("header");
        }
        if (titleImage == null) {
            titleImage = image("title");
        }
        if (progressImage == null) {
            progressImage = image("progress");
        }
    }

    public final void ensureBubbleImage() {
        if (bubbleImage == null) {
            bubbleImage = image("bubble");
        }
    }

    /** The level-up burst; releaseResources drops it. */
    public final void clearCounters() {
        levelUpSprites = sheet("levelup");
    }

    public final void releaseResources() {
        levelUpSprites = null;
    }

    /** The slot machine's sheet. */
    public final void reset() {
        slotSheet = sheet("slot");
    }

    /** The archery game's sheet. */
    public final void loadImages() {
        gameSprites = sheet("archery");
    }

    /** The card table's tiles. */
    public final void loadBoardTiles() {
        tiles = sheet("board");
    }

    /** The card table's digits. */
    public final void loadText() {
        digits = image("boardDigits");
    }

    /** At a map change: the sprites of the old map go. */
    public final void clearCache() {
        npcSprites.clear();
        roleSprites.clear();
    }

    public final void releaseImages() {
        effects.clear();
        images.clear();
    }

    // ------------------------------------------------------------ caches

    /** An icon by id: one the server sent, or /icon/id.png; null when there is none. */
    public final Image getImage(int id) {
        Integer key = new Integer(id);
        if (images.get(key) == null) {
            remember(images, key, imageIfPresent("/icon/" + id + ".png"));
        }
        return (Image) found(images, key);
    }

    public final void putImage(int id, Image img) {
        images.put(new Integer(id), img);
    }

    public final Image loadImage(String path) {
        return ResourceLoader.loadImage(path);
    }

    /** An effect's image, /effect/id.png. Effect 40015 also brings back the blink sheet. */
    public final Image loadEffectImage(int id) {
        if (id == 40015 && blinkSprites == null) {
            blinkSprites = sheet("blink");
        }
        Integer key = new Integer(id);
        if (effects.get(key) == null) {
            remember(effects, key, imageIfPresent("/effect/" + id + ".png"));
        }
        return (Image) found(effects, key);
    }

    public final void releaseEffect(int id) {
        effects.remove(new Integer(id));
    }

    /** An NPC's animation, /npc/id.aef with its sheet /npc/id.pwd. */
    public final SpriteData loadSpriteData(int id) {
        Integer key = new Integer(id);
        if (npcSprites.get(key) == null) {
            remember(npcSprites, key, animation("/npc/" + id + ".aef", "/npc/" + id + ".pwd", null));
        }
        return (SpriteData) found(npcSprites, key);
    }

    /**
     * A player's animation from the four fields of its key: the animation /role/a.aef, with the
     * sheets /role/b.pwd and /role/d.pwd; c is the rank.
     */
    public final SpriteData loadSpriteData(String a, String b, String c, String d) {
        String key = a + "," + b + "," + c + "," + d;
        if (roleSprites.get(key) == null) {
            remember(roleSprites, key, animation("/role/" + a + ".aef", "/role/" + b + ".pwd", "/role/" + d + ".pwd"));
        }
        return (SpriteData) found(roleSprites, key);
    }

    /** The animation of a key "a,b,c,d". */
    public final SpriteData loadSprite(String key) {
        String[] parts = TextUtils.splitByString(key, ",");
        return loadSpriteData(parts[0], parts[1], parts[2], parts[3]);
    }

    public final void releaseSprite(String key) {
        if (key != null) {
            String[] parts = TextUtils.splitByString(key, ",");
            if (parts.length >= 4) {
                roleSprites.remove(parts[0] + "," + parts[1] + "," + parts[2] + "," + parts[3]);
            }
        }
    }

    /** An item's two animation frames, /item/id_kind.pwd. */
    public final Frame loadFrame(int id, byte kind) {
        String key = id + "_" + kind;
        if (itemFrames.get(key) == null) {
            remember(itemFrames, key, sheetFile("/item/" + key + ".pwd"));
        }
        return (Frame) found(itemFrames, key);
    }

    public final void releaseFrame(Frame frame) {
        Object found = null;
        for (java.util.Enumeration keys = itemFrames.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            if (itemFrames.get(key) == frame) {
                found = key;
            }
        }
        if (found != null) {
            itemFrames.remove(found);
        }
    }

    // ------------------------------------------------------------ server tables

    /** Message 20051: the country names, int n and n strings. */
    public final void readStrings(DataStream in) {
        names = new String[in.readInt()];
        for (int i = 0; i < names.length; i++) {
            names[i] = in.readString();
        }
    }

    /** Message 20052: the official titles per country, int rows, each int n and n strings. */
    public final void readStringList(DataStream in) {
        nameTable = new String[in.readInt()][];
        for (int i = 0; i < nameTable.length; i++) {
            nameTable[i] = new String[in.readInt()];
            for (int j = 0; j < nameTable[i].length; j++) {
                nameTable[i][j] = in.readString();
            }
        }
    }

    // ------------------------------------------------------------ loaders

    private static String[] table(String name) {
        return ResourceLoader.readStringTable("/text/" + name + ".dat");
    }

    /** A table whose rows hold fields separated by ",". */
    private static String[][] rows(String name) {
        String[] lines = table(name);
        if (lines == null) {
            return null;
        }
        String[][] rows = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            rows[i] = TextUtils.splitByString(lines[i], ",");
        }
        return rows;
    }

    private static Image image(String name) {
        return ResourceLoader.loadImage("/ui/" + name + ".png");
    }

    private static Frame sheet(String name) {
        return sheetFile("/ui/" + name + ".pwd");
    }

    private static Frame sheetFile(String path) {
        if (!exists(path)) {
            return null;
        }
        try {
            return ResourceLoader.loadSpriteSheetFile(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** An animation with its sheets, or null when its .aef file is not there. */
    private static SpriteData animation(String aef, String sheet, String secondSheet) {
        if (!exists(aef)) {
            return null;
        }
        SpriteData data = SpriteData.loadFromString(aef);
        data.addObject(sheetFile(sheet));
        if (secondSheet != null) {
            data.addObject(sheetFile(secondSheet));
        }
        return data;
    }

    /** Caches value, or MISSING when there is none, so a missing file is looked for once. */
    private static void remember(Hashtable cache, Object key, Object value) {
        cache.put(key, value != null ? value : MISSING);
    }

    private static Object found(Hashtable cache, Object key) {
        Object value = cache.get(key);
        return value == MISSING ? null : value;
    }

    private static Image imageIfPresent(String path) {
        return exists(path) ? ResourceLoader.loadImage(path) : null;
    }

    private static boolean exists(String path) {
        java.io.DataInputStream in = ResourceLoader.openResource(path);
        if (in == null) {
            return false;
        }
        try {
            in.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        return true;
    }
}
