package unnamed;

public final class ObjectData {
  public byte kind;
  public byte subKind;
  public long itemId;
  public short level;
  public short rank;
  public byte status;
  public boolean active;
  public String title = null;
  public String description = null;
  public String[] tags;
  public int count;
  public int total;
  public byte[] data;
  public long[] timestamps;
  public boolean[] enabledFlags;
  public byte[] flags;
  public boolean locked;
  public boolean hidden;
  
  /** 从数据流中读取对象属性数据 */
  public final void readFrom(DataStream stream) {
    stream.readLong();
    stream.readString();
    kind = stream.readByte();
    subKind = stream.readByte();
    itemId = stream.readLong();
    level = stream.readShort();
    rank = stream.readShort();
    status = stream.readByte();
    stream.readByte();
    stream.readByte();
    active = stream.readBoolean();
    title = stream.readString();
    description = stream.readString();
    stream.readBoolean();
    stream.readShort();
    count = stream.readInt();
    total = stream.readInt();
    data = stream.readBytes();

    timestamps = new long[stream.readInt()];
    for (int i = 0; i < timestamps.length; i++)
      timestamps[i] = stream.readLong();
    enabledFlags = new boolean[stream.readInt()];
    for (int i = 0; i < enabledFlags.length; i++)
      enabledFlags[i] = stream.readBoolean();
    flags = stream.readBytes();
    locked = stream.readBoolean();
    hidden = stream.readBoolean();
  }

  public final void parseTags(String s) {
    if (GameConnection.isValidString(s))
      tags = TextUtils.splitByString(s, ",");
  }

  // Player state set by the server replies (GameConnection) and read by the screens.
  public byte action, serverIndex, titleRank;
  public boolean flagQ, flagR, hasTitle, running, upgradable;
  public int current;
  public long points;
  public short posX, posY;
  public String motto, signature;
}
