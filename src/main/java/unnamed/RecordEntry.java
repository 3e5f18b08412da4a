package unnamed;

public final class RecordEntry {
  public long id;
  public String playerName;
  public byte type;
  public String levelText;
  public short level;
  private boolean hasName;
  public String itemName;

  public RecordEntry(Game game, DataStream stream) {
    id = stream.readLong();
    playerName = new StringBuffer("[ ").append(stream.readString()).append(" ]").toString();
    type = stream.readByte();
    levelText = new StringBuffer("[ Lv").append(stream.readShort()).append(" ]").toString();
    level = stream.readShort();
    hasName = stream.readBoolean();
    byte nameIndex = stream.readByte();
    itemName = new StringBuffer("[ ")
    .append(hasName ? game.stringTable.names[nameIndex] : Strings.texts[109]).append(" ]").toString();
  }
}
