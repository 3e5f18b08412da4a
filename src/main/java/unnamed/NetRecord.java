package unnamed;

/**
 * A Midlet 界面配置数据缓存
 */
public final class NetRecord {

    //========================================================================
    public long id;
    public String name;
    public byte kind;
    public short level;
    public short memberCount;

    //========================================================================
    public NetRecord(DataStream stream) {
        // Fields are read in this order (id, name, kind, level, memberCount), which must match the
        // stream.
        this.id = stream.readLong();
        this.name = stream.readString();
        this.kind = stream.readByte();
        this.level = stream.readShort();

        this.memberCount = stream.readShort();
    }
}
