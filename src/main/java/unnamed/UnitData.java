/*
 * Unit record extending SpriteState whose attributes travel in groups, each group chosen by a
 * numeric code. For each code, readExtra and writeExtra cover the same fields in the same order
 * and widths, and copyExtraState copies that same set from another UnitData, so a change to one
 * group must be made in all three switches. Codes not listed, such as 21 or 31, touch nothing and
 * leave the stream where it was.
 */
package unnamed;

public final class UnitData extends SpriteState {
	public String title;              // 名前
	public byte kind;              // 種別
	public boolean locked;
	public boolean hidden;
	public boolean boss;
	public boolean equipped;       // 装備有無
	public int exp;                // 経験値
	public int cooldown;
	public int equipValue;
	public byte level;             // レベル
	public byte tier;              // ランク
	public byte rankLevel;
	public byte sortKey;
	public short minDamage;
	public short maxDamage;         // 攻撃力
	public short power;
	public short speed;            // 移動速度
	public long gold;              // 価値
	public byte slot;
	public byte mode;
	public String note;
	public byte rowPos;
	public byte colPos;
	public String label;
	public byte skin;

	/**
	 * Group 34: readExtra always builds five entries and writeExtra writes every entry, so the
	 * array needs exactly five for a written record to read back the same.
	 */
	public short[] stats;

	public UnitData() {
	}

	public UnitData(SpriteState src) {
		copyFrom(src);
	}

	public final void copyExtraState(SpriteState other, int debugCode) {
		// The cast requires other to be a UnitData; any other SpriteState fails here with a
		// ClassCastException.
		UnitData src = (UnitData) other;
		switch (debugCode) {
			case 12:
				kind = src.kind;
				title = src.title;
				tier = src.tier;
				sortKey = src.sortKey;
				break;
			case 13:
				kind = src.kind;
				title = src.title;
				minDamage = src.minDamage;
				maxDamage = src.maxDamage;
				power = src.power;
				cooldown = src.cooldown;
				break;
			// Code 20 is the broadest group, covering name, ranks, power, speed, level, gold, exp,
			// damage range and skin.
			case 20:
				title = src.title;
				rankLevel = src.rankLevel;
				tier = src.tier;
				power = src.power;
				speed = src.speed;
				level = src.level;
				gold = src.gold;
				exp = src.exp;
				minDamage = src.minDamage;
				maxDamage = src.maxDamage;
				skin = src.skin;
				break;
			case 22:
				cooldown = src.cooldown;
				break;
			case 23:
				power = src.power;
				break;
			case 24:
				level = src.level;
				break;
			case 25:
				gold = src.gold;
				break;
			case 26:
				hidden = src.hidden;
				break;
			case 27:
				boss = src.boss;
				break;
			case 28:
				locked = src.locked;
				power = src.power;
				minDamage = src.minDamage;
				maxDamage = src.maxDamage;
				break;
			case 29:
				equipped = src.equipped;
				// The equip details are copied only when src is equipped; otherwise the old values
				// stay.
				if (equipped) {
					equipValue = src.equipValue;
					slot = src.slot;
					mode = src.mode;
					rowPos = src.rowPos;
					colPos = src.colPos;
				}
				break;
			case 30:
				rowPos = src.rowPos;
				colPos = src.colPos;
				label = src.label;
				break;
			case 32:
				minDamage = src.minDamage;
				maxDamage = src.maxDamage;
				break;
			case 33:
				note = src.note;
				break;
			case 34:
				// The array reference is shared, so later changes through either object show in
				// both.
				stats = src.stats;
				break;
			default:
				break;
		}
	}

	public final void writeExtra(DataStream w, int debugCode) {
		switch (debugCode) {
			case 12:
				w.writeByte(kind);
				w.writeString(title);
				w.writeByte(tier);
				w.writeByte(sortKey);
				break;
			case 13:
				w.writeByte(kind);
				w.writeString(title);
				w.writeShort(minDamage);
				w.writeShort(maxDamage);
				w.writeShort(power);
				w.writeInt(cooldown);
				break;
			case 20:
				w.writeString(title);
				w.writeByte(rankLevel);
				w.writeByte(tier);
				w.writeShort(power);
				w.writeShort(speed);
				w.writeByte(level);
				w.writeLong(gold);
				w.writeInt(exp);
				w.writeShort(minDamage);
				w.writeShort(maxDamage);
				w.writeByte(skin);
				break;
			case 22:
				w.writeInt(cooldown);
				break;
			case 23:
				w.writeShort(power);
				break;
			case 24:
				w.writeByte(level);
				break;
			case 25:
				// Gold is written as a long in every group that carries it (20 and 25).
				w.writeLong(gold);
				break;
			case 26:
				w.writeBoolean(hidden);
				break;
			case 27:
				w.writeBoolean(boss);
				break;
			case 28:
				w.writeBoolean(locked);
				w.writeShort(power);
				w.writeShort(minDamage);
				w.writeShort(maxDamage);
				break;
			case 29:
				// The flag comes first so the reader knows whether the five equip values follow;
				// an unequipped unit writes one boolean only.
				w.writeBoolean(equipped);
				if (equipped) {
					w.writeInt(equipValue);
					w.writeByte(slot);
					w.writeByte(mode);
					w.writeByte(rowPos);
					w.writeByte(colPos);
				}
				break;
			case 30:
				w.writeByte(rowPos);
				w.writeByte(colPos);
				w.writeString(label);
				break;
			case 32:
				w.writeShort(minDamage);
				w.writeShort(maxDamage);
				break;
			case 33:
				w.writeString(note);
				break;
			case 34:
				// One short per entry with no length prefix, so the reader must know the count.
				for (int i = 0; i < stats.length; i++) {
					w.writeShort(stats[i]);
				}
				break;
			default:
				break;
		}
	}

	public final void readExtra(DataStream r, int debugCode) {
		switch (debugCode) {
			case 12:
				kind = r.readByte();
				title = r.readString();
				tier = r.readByte();
				sortKey = r.readByte();
				break;
			case 13:
				kind = r.readByte();
				title = r.readString();
				minDamage = r.readShort();
				maxDamage = r.readShort();
				power = r.readShort();
				cooldown = r.readInt();
				break;
			case 20:
				title = r.readString();
				rankLevel = r.readByte();
				tier = r.readByte();
				power = r.readShort();
				speed = r.readShort();
				level = r.readByte();
				gold = r.readLong();
				exp = r.readInt();
				minDamage = r.readShort();
				maxDamage = r.readShort();
				skin = r.readByte();
				break;
			case 22:
				cooldown = r.readInt();
				break;
			case 23:
				power = r.readShort();
				break;
			case 24:
				level = r.readByte();
				break;
			case 25:
				gold = r.readLong();
				break;
			case 26:
				hidden = r.readBoolean();
				break;
			case 27:
				boss = r.readBoolean();
				break;
			case 28:
				locked = r.readBoolean();
				power = r.readShort();
				minDamage = r.readShort();
				maxDamage = r.readShort();
				break;
			case 29:
				equipped = r.readBoolean();
				// Mirrors writeExtra: equip values are read only when the flag is true, otherwise
				// they keep their previous contents.
				if (equipped) {
					equipValue = r.readInt();
					slot = r.readByte();
					mode = r.readByte();
					rowPos = r.readByte();
					colPos = r.readByte();
				}
				break;
			case 30:
				rowPos = r.readByte();
				colPos = r.readByte();
				label = r.readString();
				break;
			case 32:
				minDamage = r.readShort();
				maxDamage = r.readShort();
				break;
			case 33:
				note = r.readString();
				break;
			case 34:
				// A new five-entry array replaces any earlier one on each read.
				stats = new short[5];
				for (int i = 0; i < stats.length; i++) {
					stats[i] = r.readShort();
				}
				break;
			default:
				break;
		}
	}

	public final boolean extraEquals() {
		// Returns false for every instance.
		return false;
	}
}
