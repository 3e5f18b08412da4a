/*
 * Holds one player's state and fills it from server records read through DataStream, with one
 * reader per message layout. Each reader consumes its fields in a fixed order, so that order must
 * match the sender exactly or every later field is misread. Some readers also write fields on the
 * owning Game, and readPending and refreshView push the record into the first scene slot's view
 * when it exists. A static 50-entry id list, replaced by each new instance, tracks monster ids
 * with 0 marking a free slot.
 */
package unnamed;

// Referenced classes of package unnamed:
//            DataStream, SpriteEntity, GameConnection, Game

public final class PlayerRecord extends SpriteEntity
{

    /**
     * Keeps the owner for the readers that write into Game and its scene.
     */
    public PlayerRecord(Game myScreen)
    {
        super(myScreen);
        mode = 0;
        owner = myScreen;
        attribute = new short[6];
        partyIds = new long[2];
        // list_id is static, so building any PlayerRecord replaces the shared list with a new
        // empty one.
        list_id = new long[50];
    }

    /**
     * Reads the full record. Three longs are read and dropped to keep the stream aligned, and the
     * six attribute values arrive in order 2, 4, 3, 5, 0, 1. The nickname and title strings
     * replace the old values only when GameConnection.isValidString accepts them.
     */
    public final void applyData(DataStream myStream)
    {
        name = myStream.readString();
        level = myStream.readByte();
        hp = myStream.readShort();
        maxHp = myStream.readShort();
        round = myStream.readShort();
        curaction = myStream.readShort();
        locationx = myStream.readInt();
        locationy = myStream.readInt();
        effect = myStream.readByte();
        type = myStream.readByte();
        face = myStream.readByte();
        arm = myStream.readByte();
        monsterBeginTime = myStream.readLong();
        endTime = myStream.readLong();
        actionid = myStream.readByte();
        lastTime2 = myStream.readLong();
        createTime = myStream.readLong();
        String s = myStream.readString();
        if(GameConnection.isValidString(s))
            nickName = s;
        power = myStream.readShort();
        speed = myStream.readShort();
        specpower = myStream.readShort();
        myStream.readLong();
        attribute[2] = myStream.readShort();
        attribute[4] = myStream.readShort();
        attribute[3] = myStream.readShort();
        attribute[5] = myStream.readShort();
        attribute[0] = myStream.readShort();
        attribute[1] = myStream.readShort();
        faceTime = myStream.readLong();
        shadowTime = myStream.readLong();
        myStream.readLong();
        myStream.readLong();
        partyIds[0] = myStream.readLong();
        partyIds[1] = myStream.readLong();
        outlook = myStream.readShort();
        temId = myStream.readLong();
        String s1 = myStream.readString();
        if(GameConnection.isValidString(s1))
            title = s1;
        waitTicks = myStream.readInt();
        // Flag word: bits 0 to 5, 7 to 9 and 11 to 13 are read, bit 11 into the owner's
        // showingNotice; bits 6 and 10 are not used here.
        int i = myStream.readInt();
        life = Game.testBit(i, 0);
        alive = Game.testBit(i, 1);
        visible = Game.testBit(i, 2);
        enabled_eq = Game.testBit(i, 3);
        faceright = Game.testBit(i, 4);
        beCaught = Game.testBit(i, 5);
        canExperience = Game.testBit(i, 7);
        couldMode = Game.testBit(i, 8);
        Forbit = Game.testBit(i, 9);
        owner.showingNotice = Game.testBit(i, 11);
        superPlayer = Game.testBit(i, 12);
        family = Game.testBit(i, 13);
        // The layout mode belongs to the owner, not to this record.
        owner.layoutMode = myStream.readByte();
        // Reads roadID.length shorts, none while the array is empty.
        for(int j = 0; j < roadID.length; j++)
            roadID[j] = myStream.readShort();

        keyid = myStream.readLong();
        // The record ends with a time string handed to the owner.
        owner.setServerTime(myStream.readString());
    }

    /**
     * Delegates to the owner's tile map; with no map loaded, every cell counts as walkable.
     */
    public final boolean isWalkable(int x, int y)
    {
        if(owner.tileMap != null)
            return owner.tileMap.isWalkable(x, y);
        else
            return true;
    }

    public final void readPending(DataStream myStream)
    {
        power = myStream.readShort();
        speed = myStream.readShort();
        specpower = myStream.readShort();
        // Same fields as in applyData, but in order 2, 3, 4, 5, 0, 1.
        attribute[2] = myStream.readShort();
        attribute[3] = myStream.readShort();
        attribute[4] = myStream.readShort();
        attribute[5] = myStream.readShort();
        attribute[0] = myStream.readShort();
        attribute[1] = myStream.readShort();
        if(owner.scene != null && owner.scene.slots != null && owner.scene.slots[0] != null)
            owner.scene.slots[0].loadFromInfo(this);
    }

    /**
     * Reads three longs, into endTime, faceTime and shadowTime in that order.
     */
    public final void readBuffs(DataStream myStream)
    {
        endTime = myStream.readLong();
        faceTime = myStream.readLong();
        shadowTime = myStream.readLong();
    }

    /**
     * Puts id in the first slot holding 0. A duplicate is stored again, and when all 50 slots are
     * used the id is dropped without notice.
     */
    public static void addMonsterList(long id)
    {
        for(int i = 0; i < list_id.length; i++)
            if(list_id[i] == 0L)
            {
                list_id[i] = id;
                return;
            }

    }

    /**
     * Linear scan; because free slots hold 0, an id of 0 matches while any slot is free.
     */
    public static boolean isMonsterListHas(long id)
    {
        for(int i = 0; i < list_id.length; i++)
            if(id == list_id[i])
                return true;

        return false;
    }

    /**
     * Clears only the first slot equal to temId, so a duplicate entry stays in the list.
     */
    public final void updateMonsterList()
    {
        for(int i = 0; i < list_id.length; i++)
            if(temId == list_id[i])
            {
                list_id[i] = 0L;
                return;
            }

    }

    /**
     * Sets facing right before reading, then reads a shorter layout with the attributes in order
     * 0, 1, 2, 4, 3, 5 spread among other fields; it does not refresh the view.
     */
    public final void applyState(DataStream myStream)
    {
        faceright = true;
        hp = myStream.readShort();
        outlook = myStream.readShort();
        locationx = myStream.readInt();
        locationy = myStream.readInt();
        round = myStream.readShort();
        attribute[0] = myStream.readShort();
        curaction = myStream.readShort();
        attribute[1] = myStream.readShort();
        attribute[2] = myStream.readShort();
        attribute[4] = myStream.readShort();
        power = myStream.readShort();
        attribute[3] = myStream.readShort();
        attribute[5] = myStream.readShort();
    }

    /**
     * Different bit layout from applyData; visible is bit 1 here, not bit 2.
     */
    public final void applyExtraFlags(int j)
    {
        life = Game.testBit(j, 0);
        visible = Game.testBit(j, 1);
        canExperience = Game.testBit(j, 2);
        couldMode = Game.testBit(j, 3);
        Forbit = Game.testBit(j, 4);
        family = Game.testBit(j, 5);
    }

    /**
     * Six attributes in index order, then outlook.
     */
    public final void readStats(DataStream myStream)
    {
        attribute[0] = myStream.readShort();
        attribute[1] = myStream.readShort();
        attribute[2] = myStream.readShort();
        attribute[3] = myStream.readShort();
        attribute[4] = myStream.readShort();
        attribute[5] = myStream.readShort();
        outlook = myStream.readShort();
    }

    /**
     * Action byte, six attributes in index order, then power.
     */
    public final void readExtra(DataStream myStream)
    {
        actionid = myStream.readByte();
        attribute[0] = myStream.readShort();
        attribute[1] = myStream.readShort();
        attribute[2] = myStream.readShort();
        attribute[3] = myStream.readShort();
        attribute[4] = myStream.readShort();
        attribute[5] = myStream.readShort();
        power = myStream.readShort();
    }

    public final void setKey(long l)
    {
        // -1 marks a free slot. Before clearState has run both slots are 0, so the first value
        // goes to slot 1. Once slot 0 is filled, each later value overwrites slot 1.
        if(partyIds[0] == -1L)
            partyIds[0] = l;
        else
            partyIds[1] = l;
        // Any call makes the record visible.
        visible = true;
    }

    /**
     * Frees both party slots with -1 and clears scene slots 1 and 2 when the slot array exists.
     */
    public final void clearState()
    {
        partyIds[0] = -1L;
        partyIds[1] = -1L;
        // owner.scene must be non-null; only its slots array is checked.
        if(owner.scene.slots != null)
        {
            owner.scene.slots[1] = null;
            owner.scene.slots[2] = null;
        }
    }

    public byte type;
    /**
     * Six values indexed 0 to 5, whose order on the wire differs by reader.
     */
    public short attribute[];
    public short curaction;
    public int locationx;
    public int locationy;
    public short outlook;
    public byte arm;
    public long monsterBeginTime;
    public long endTime;
    public long lastTime2;
    public String nickName;
    public short power;
    public short speed;
    public short specpower;
    public long createTime;
    /** The hero's honor, which the shops show as currency 1 (sprite 94); 21480 sends it after the money. */
    public long faceTime;
    public long shadowTime;
    /**
     * Two party ids; -1 marks a free slot after clearState.
     */
    public long partyIds[];
    public boolean alive;
    public short round;
    public byte effect;
    public byte face;
    public byte actionid;
    public long temId;
    public boolean life;
    public boolean enabled_eq;
    public boolean faceright;
    /** Read one short each from the record; the server sends as many as this holds. */
    public short roadID[] = new short[0];
    public long keyid;
    /** The hero's guild (21029), -1 for none. */
    public long targetId = -1L;
    /** The NPC question waiting for an answer: 1 or 2 while one is open, 0 when none. */
    public byte pendingAnswer;
    public boolean extraFlag;
    public byte mode;
    public boolean canExperience;
    public boolean couldMode;
    public boolean Forbit;
    public boolean beCaught;
    public String title;
    /**
     * Shared by all instances; 0 marks a free slot.
     */
    public static long list_id[];
    public boolean superPlayer;
    public boolean family;
    private Game owner;

    // Hero state read by the game's screens and set by the server's replies.
    public boolean acceptsRequests, chatEnabled, hintsEnabled, pvpEnabled, pkAllowed;
    public boolean registered, hasBoost, hasSpecial, hasLight, hasName, locked, markedFlag;
    public boolean autoMode, pendingFlag, engaged, animating, moving, isLeader;
    public long bankMoney, extraE, extraF, extraG, lastId;
    public int score, bonusScore, waitTicks;
    public short primaryValue, secondaryValue, bonusLow, bonusHigh;
    public short[] baseValues = new short[2];
    public byte kindCode, grade, displayMode, status;
    public String animName, extraText, nameText;

    public final boolean isAlive()
    {
        return alive;
    }

    /** The settings the server keeps (21014), one bit each as saveSettings sends them. */
    public final void applyCount(int flags)
    {
        // Bit 2 is not read.
        pvpEnabled = Game.testBit(flags, 0);
        acceptsRequests = Game.testBit(flags, 1);
        hasSpecial = Game.testBit(flags, 3);
        hasBoost = Game.testBit(flags, 4);
        chatEnabled = Game.testBit(flags, 5);
        hintsEnabled = Game.testBit(flags, 6);
    }

    /** Pushes this record to the open info view, as the readers above do. */
    public final void refreshView()
    {
        if(owner.scene != null && owner.scene.slots != null && owner.scene.slots[0] != null)
            owner.scene.slots[0].loadFromInfo(this);
    }

}
