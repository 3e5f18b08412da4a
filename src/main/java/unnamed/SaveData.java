/*
 * Holds one saved-game summary filled by one of three readers, each matching a different record
 * layout; all start with time, name and level, differ afterwards, and set loaded once their fields
 * are read.
 */
package unnamed;

// 保存済みゲームデータ
public final class SaveData {
	public boolean loaded;			// 保存済みデータがロードされたかを判定する

	public long time;              // 保存日時
	public String name;            // 保存データ名
	public byte level;             // レベル
	public int count;
	public boolean active;

	public byte flags;
	public boolean locked;
	public int rank;

	public final void readBasic(DataStream r) {
		time = r.readLong();
		name = r.readString();
		level = r.readByte();
		// In this layout the count is a short, while the other two readers take an int.
		count = r.readShort();
		active = r.readBoolean();
		loaded = true;
	}

	public final void readExtended(DataStream r) {
		time = r.readLong();
		name = r.readString();
		level = r.readByte();
		count = r.readInt();
		flags = r.readByte();
		active = r.readBoolean();
		loaded = true;
	}

	public final void readFull(DataStream r) {
		time = r.readLong();
		name = r.readString();
		level = r.readByte();
		count = r.readInt();
		locked = r.readBoolean();
		rank = r.readInt();
		loaded = true;
	}
}
