/*
 * Builds a display record of a unit either from a PlayerRecord or from a DataStream. It then turns
 * the record into parallel arrays of labels and values for a detail list. Label text and name
 * tables come from the host's string table. The record-based layout also adds one row per positive
 * entry in the world map's status icons and clamps a menu's sub-index to the new list length. The
 * count of those rows is kept in a static field shared by all instances.
 */
package unnamed;

/**
 * A Midlet 精灵信息管理
 */
public final class UnitInfo {

    //========================================================================
    public static byte activeCount = 0;

    public long id;
    public String title;
    public byte category;

    public short rank;
    public short tier;
    public short cost;
    public short flags;

    public short width;
    public short height;

    public int power;
    public int defense;

    public long experience;
    public long gold;

    public short speed;
    public short range;

    public short cooldown;
    public byte element;
    public byte sprite;
    public byte variant;

    public String note;
    public long price;
    public byte rarity;
    public String description;
    public boolean unique;

    public byte classId;
    public String extra;
    public int extraCount;
    public byte extraKind;
    public byte extraLevel;
    public Frame frame;

    public String[] labels;
    public String[] values;

    private Game host;

    //========================================================================
    public UnitInfo(Game game, PlayerRecord info) {
        this.host = game;
        this.loadFromInfo(info);
    }

    //========================================================================
    public final void loadFromInfo(PlayerRecord info) {
        // Copies the record field by field into differently named fields; both category and rarity
        // come from info.type, and classId comes from the host's player state, not the record.
        this.id = info.lastTime;
        this.title = info.name;
        this.category = info.type;

        this.rank = info.level;
        this.tier = info.maxHp;
        this.cost = info.hp;
        this.flags = info.curaction;

        this.width = info.attribute[0];
        this.height = info.round;

        this.power = info.attribute[1];
        this.defense = info.locationy;

        this.experience = info.monsterBeginTime;
        this.gold = info.endTime;

        this.speed = info.power;
        this.range = info.speed;

        this.cooldown = info.specpower;
        this.element = info.effect;
        this.sprite = info.face;
        this.variant = info.arm;

        // This changes the caller's record: a non-positive endTime clears its title, so note
        // becomes null and later shows as an empty string.
        if (info.endTime <= 0) {
            info.title = null;
        }
        this.note = info.title;
        this.price = info.lastTime2;
        this.rarity = info.type;

        this.description = info.nickName;
        this.unique = info.flipped;
        this.classId = host.playerState.action;

        rebuildLabels(true);
    }

    //========================================================================
    public UnitInfo(Game game, DataStream stream) {
        this.host = game;
        this.loadFromStream(stream);
    }

    //========================================================================
    public final void loadFromStream(DataStream stream) {
        // Field order must match the sender exactly, and differs from the PlayerRecord mapping,
        // for example experience and gold are read right after category.
        this.id = stream.readLong();
        this.title = stream.readString();
        this.category = stream.readByte();
        this.experience = stream.readLong();
        this.gold = stream.readLong();

        this.classId = stream.readByte();
        this.note = stream.readString();
        this.rank = stream.readShort();
        this.tier = stream.readShort();
        this.cost = stream.readShort();
        this.flags = stream.readShort();

        this.width = stream.readShort();
        this.height = stream.readShort();

        this.power = stream.readInt();
        this.defense = stream.readInt();

        this.speed = stream.readShort();
        this.range = stream.readShort();
        this.cooldown = stream.readShort();
        this.element = stream.readByte();

        this.sprite = stream.readByte();
        this.variant = stream.readByte();
        this.price = stream.readLong();
        this.rarity = stream.readByte();
        this.description = stream.readString();

        this.unique = stream.readBoolean();
        this.extra = stream.readString();
        this.extraCount = stream.readInt();
        this.extraKind = stream.readByte();
        this.extraLevel = stream.readByte();

        // A frame is loaded only for a positive extraCount; otherwise frame keeps its previous
        // value.
        if (extraCount > 0) {
            this.frame = host.stringTable.loadFrame(extraCount, extraKind);
        }

        rebuildLabels(false);
    }

    //========================================================================
    private void rebuildLabels(boolean all) {
        int start = 0;
        labels = null;
        values = null;

        if (all) {
            // First pass only counts positive status icons to size the arrays; the second pass
            // below fills them and counts again from zero.
            UnitInfo.activeCount = 0;

            for (int i = 0; i < host.worldMap.mapView.statusIcons.length; i++) {
                if (host.worldMap.mapView.statusIcons[i] > 0) {
                    UnitInfo.activeCount++;
                }
            }
            // The record layout has one leading row, then twelve fixed rows, then one row per
            // active icon, for example three active icons give 16 entries.
            labels = new String[13 + UnitInfo.activeCount];
            values = new String[13 + UnitInfo.activeCount];

            // The leading row pairs fieldLabels[0] with host.tmptimetxt followed by
            // Strings.texts[1], and start shifts the fixed rows down by one.
            values[start] = new StringBuffer(String.valueOf(host.tmptimetxt)).append(Strings.texts[1]).toString();
            start = 1;
            labels[0] = host.stringTable.fieldLabels[0];

            for (int i = 1; i < 13; i++) {
                // Fixed labels come from stringTable.fieldLabels[2..13] in both layouts. With all, slot
                // 0 takes labels[0].
                labels[i] = host.stringTable.fieldLabels[i + 1];
            }
        } else {
            // The stream layout has just the twelve fixed rows, starting at index 0, with labels
            // taken from fieldLabels[2..13].
            labels = new String[12];
            values = new String[12];

            for (int i = 0; i < labels.length; i++) {
                labels[i] = host.stringTable.fieldLabels[i + 2];
            }
        }

        values[start + 0] = new StringBuffer(String.valueOf(experience)).append(Strings.texts[0]).toString();
        values[start + 1] = new StringBuffer(String.valueOf(gold)).append(Strings.texts[0]).toString();

        values[start + 2] = new StringBuffer().append(speed).toString();
        values[start + 3] = new StringBuffer().append(range).toString();
        values[start + 4] = new StringBuffer().append(cooldown).toString();
        values[start + 5] = new StringBuffer().append(element).toString();
        values[start + 6] = host.stringTable.spriteNames[sprite];

        // A variant of 0 uses a fixed text; any other variant indexes variantNames by classId - 1
        // and variant - 1, so both must be at least 1 in that case.
        values[start + 7] = variant == 0 ? Strings.texts[76] : host.stringTable.variantNames[classId - 1][variant - 1];
        values[start + 8] = GameConnection.isValidString(note) ? note : "";

        values[start + 9] = new StringBuffer(String.valueOf(price)).append(Strings.texts[0]).toString();
        values[start + 10] = host.stringTable.rarityNames[rarity];
        values[start + 11] = GameConnection.isValidString(description) ? description : "";
        if (all) {
            UnitInfo.activeCount = 0;
            // Status rows take their value from statNames[i] and their label from fieldLabels[14 +
            // i], using the icon's index, not its position in the list.
            for (int i = 0; i < host.worldMap.mapView.statusIcons.length; i++) {
                if (host.worldMap.mapView.statusIcons[i] > 0) {
                    values[start + 12 + UnitInfo.activeCount] = host.stringTable.statNames[i];
                    labels[start + 12 + UnitInfo.activeCount] = host.stringTable.fieldLabels[14 + i];
                    UnitInfo.activeCount++;
                }
            }
            ItemMenu menu = host.hud.menu;
            if (menu != null && menu.state.kind == 3) {
                // Keeps the shared sub-index at or below values.length - 3 when a kind-3 menu is
                // open, e.g. 16 entries cap it at 13.
                if (ItemMenu.subIndex > values.length - 3) {
                    ItemMenu.subIndex = (short) (values.length - 3);
                }
            }
        }
    }

    //========================================================================
    public final void applyFrame() {
        if (frame != null) {
            // Hands the frame back to the string table; the field still refers to it afterwards.
            host.stringTable.releaseFrame(frame);
        }
    }
}
