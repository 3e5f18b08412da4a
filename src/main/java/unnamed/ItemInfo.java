/*
 * Holds one record decoded from a DataStream in a fixed read order: key, kind byte, timeout, then
 * title, description and icon strings, with flags starting at zero.
 */
package unnamed;

public final class ItemInfo {
    public long key;
    public long timeout;
    public String title;
    public String description;
    public String icon;
    public byte kind;
    public byte flags;

    public ItemInfo(DataStream src) {
        this.key = src.readLong();
        this.kind = src.readByte();
        this.timeout = src.readLong();
        this.title = src.readString();
        this.description = src.readString();
        this.icon = src.readString();
        this.flags = 0;
    }
}
