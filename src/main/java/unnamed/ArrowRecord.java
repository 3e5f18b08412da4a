/*
 * Holds one result entry keyed by level id, with a label and kind. The first three constructors
 * each set only one of time, score or rank, leaving the other two at zero. The last constructor
 * fills every field and takes its label from the item-name table.
 */
package unnamed;

// Result entry: id, label and kind with a time, score or rank.
public final class ArrowRecord {

    public long levelId;
    public String label;
    public byte kind;

    public long time;
    public byte rank;
    public short score;
    public short[] positions;

    public ArrowRecord(Game game, long levelId, String label, byte type, long time) {
        this.levelId = levelId;
        this.label = label;
        kind = type;
        this.time = time;
    }

    public ArrowRecord(Game game, long levelId, String label, byte type, short score) {
        this.levelId = levelId;
        this.label = label;
        kind = type;
        this.score = score;
    }

    public ArrowRecord(Game game, long levelId, String label, byte type, byte rank) {
        this.levelId = levelId;
        this.label = label;
        kind = type;
        this.rank = rank;
    }

    public ArrowRecord(Game game, byte type, int timebuff, long levelId, long time, byte rank, short score, short x, short y) {
        kind = type;
        // The kind doubles as an index into the item-name table, so it must be in range.
        label = game.stringTable.itemNames[type];
        this.levelId = levelId;
        this.time = time;
        this.rank = rank;
        this.score = score;
        // Only this constructor creates positions; entries built by the others keep it null.
        positions = new short[]{x, y};
    }
}
