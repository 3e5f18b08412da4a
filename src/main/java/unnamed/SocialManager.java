/*
 * Holds the party, roster, record and log data that arrives from the network, together with the
 * view state the menus read, on one instance tied to a Game host. Each read method decodes one
 * message from a DataStream in a fixed field order. Most of them then update the matching popup or
 * menu and release host.busy once the data is in. The roster, the two record lists and the log
 * each have their own lock object, because both readers and menu code touch them. Records pass
 * from activeList to doneList. clearState reports offline roster ids and finished record keys over
 * mapView before dropping view state.
 */
package unnamed;

/**
 * 社交数据管理。
 * <p>
 * 负责队伍单位、名单、记录列表与消息日志等数据的读取与同步。
 * </p>
 */
public final class SocialManager {

    // 游戏主屏幕引用
    private Game host;

    /** 单位数据，0 号为本方单位*/
    public UnitInfo[] slots;
    public long timer;

    /** 当前记录列表*/
    public ItemList activeList;
    /** 已处理的记录列表*/
    public ItemList doneList;
    public ItemInfo header;
    /**
     * Rebuilt by readGroups; null whenever the last message had no groups.
     */
    public RecordInfo[] groups;
    /**
     * Filled by readSlots, and only while popup state 140 is open; null otherwise.
     */
    public NetRecord[] entries;
    /**
     * Record read at the start of a present readFriends message; reset clears it.
     */
    public NetRecord pending;

    /**
     * Rows for popup state 145, rebuilt by readFriends and shrunk by removeFriendAt.
     */
    public SaveData[] friends;
    /**
     * Fixed-size table of GameConfig.armorBonus places that may contain null holes; guarded by
     * rosterLock and matched by the time field of each entry.
     */
    public SaveData[] roster;
    /** 名单中已标记条目的数量*/
    public short rosterOnlineCount;

    /**
     * Counts refreshSlots calls between roster refetches.
     */
    private byte tick;
    public SaveData focus;
    /**
     * Filled by readMembers only when playerState.flagQ is set; null otherwise.
     */
    public SaveData[] stats;
    /** 按类型（0-3）分组的记录*/
    public ArrowRecord[][] items;
    /**
     * Six entries created zeroed by refreshSlots, zeroed again by clearCounters and dropped by
     * clearState.
     */
    public byte[] counters;
    /**
     * Seven setting flags, snapshotted by saveToggles in a fixed index order.
     */
    public boolean[] toggles;
    /** 日志行，最多 30 行，满时丢弃最早的两行。*/
    public String[] logLines;
    /**
     * Next free place in logLines. appendLog only moves it by two or sets it to 28, so it stays
     * even and header/message pairs stay aligned.
     */
    public byte logIndex;
    /**
     * Display kind for each log line; message lines and empty places use 5, while header lines use
     * the kind chosen from the rank.
     */
    public byte[] logKinds;

    /** 最新一条日志分行后的文本*/
    public String[] textLines;
    /**
     * Kind of each wrapped line in textLines, copied from the log line that line came from.
     */
    public byte[] textKinds;

    /**
     * Counts appendLog calls between forced garbage collections.
     */
    private byte logCalls;
    /**
     * Sprite loaded by readIcon from slots[3].extra.
     */
    public SpriteData icon;
    /** The player the menus act on (info, whisper, invite). */
    public long targetId;

    /**
     * Counted down to zero by decayCooldowns.
     */
    public int cooldown;
    /**
     * Seven delay counters, each counted down to zero by decayCooldowns; maxDelays has the same
     * size.
     */
    public short[] delays = new short[7];
    public short[] maxDelays = new short[7];

    /**
     * Set by readNames: true means the message carried a full id/name table, false a single text.
     */
    public boolean dirty;
    /** The tree entry that holds the open one: going back (left) opens it. */
    public int version;

    /** 名称表（与 ids 一一对应）*/
    public String[] names;
    /**
     * Ids paired by index with names.
     */
    public int[] ids;

    /**
     * Sized by the capacity read first in readTabs; places beyond the entries actually read stay
     * null.
     */
    public RecordEntry[] tabs;

    /** 日志锁。*/
    public final Object logLock = new Object();
    /** 记录列表锁。*/
    public final Object chatLock = new Object();
    /** 名单锁。*/
    public final Object rosterLock = new Object();

    /**
     * Reads a capacity, then an entry count, and builds RecordEntry objects up to that capacity.
     * It then resets the hud selection to 0 and sets its scroll offset to the last place, shows
     * text 336 and switches the screen to state 6. For example, capacity 5 and count 3 give three
     * entries, two nulls and scrollOffset 4.
     */
    public final void readTabs(final DataStream dataStream) {
        this.tabs = null;
        final int capacity = dataStream.readInt();
        final int count = dataStream.readInt();
        this.tabs = new RecordEntry[capacity];
        for (int i = 0; i < count; ++i) {
            if (i < this.tabs.length) {
                this.tabs[i] = new RecordEntry(this.host, dataStream);
            }
        }
        this.host.hud.selectedIndex = 0;
        this.host.hud.scrollOffset = (byte)(this.tabs.length - 1);
        this.host.showText(Strings.texts[336], this.host.screenWidth - 100);
        this.host.screenState = 6;
    }

    /**
     * 递减冷却值及各类延迟计数。
     */
    public final void decayCooldowns() {
        // Both the cooldown and the delays stop at zero, so repeated calls never make them
        // negative.
        if (this.cooldown > 0) {
            --this.cooldown;
        }
        int n = this.delays.length;
        while (--n >= 0) {
            if (this.delays[n] > 0) {
                --this.delays[n];
            }
        }
    }

    public SocialManager(final Game host) {
        // Starting at 10 lets the very first refreshSlots call pass its tick > 10 check and
        // request the roster.
        this.tick = 10;
        this.host = host;
    }

    /**
     * A presence flag comes first; when it is false nothing more is read and busy keeps its value.
     * When it is true, a dirty flag and a version follow, then either a count-prefixed id/name
     * table or a single text. That text goes to an open menu of kind 11 through setText with the
     * "^" separator and 128.
     */
    public final void readNames(final DataStream dataStream) {
        final boolean present = dataStream.readBoolean();
        if (present) {
            this.dirty = dataStream.readBoolean();
            this.version = dataStream.readInt();
            if (this.dirty) {
                // The old arrays are dropped before new ones are sized by count; a count of 0
                // leaves two empty arrays.
                this.names = null;
                this.ids = null;
                final int count = dataStream.readInt();
                this.names = new String[count];
                this.ids = new int[count];
                for (int i = 0; i < count; ++i) {
                    this.ids[i] = dataStream.readInt();
                    this.names[i] = dataStream.readString();
                }
            }
            else {
                final String text = dataStream.readString();
                final ItemMenu menu;
                if ((menu = this.host.hud.menu) != null && menu.state.kind == 11) {
                    menu.state.setText(text, "^", 128);
                }
            }
            // busy is released after any present message, whichever branch ran.
            this.host.busy = false;
        }
    }

    /**
     * Reads one log message and stores it as two lines, a bracketed header and the message text,
     * then wraps just those two lines into textLines for the ticker. Types 5 and 6 carry no sender
     * fields, so their rank stays 0 and their header is a plain type label.
     */
    public final void appendLog(final DataStream dataStream) {
        // The arrays are created on first use with every kind preset to 5.
        if (this.logLines == null) {
            this.logLines = new String[30];
            this.logKinds = new byte[30];
            for (int i = 0; i < this.logKinds.length; ++i) {
                this.logKinds[i] = 5;
            }
        }
        final StringBuffer sb = new StringBuffer();
        final byte type = dataStream.readByte();
        byte rank = 0;
        byte group = 0;
        long senderId = 0L;
        final int n = 0;
        String senderName = null;
        if (type != 5 && type != 6) {
            rank = dataStream.readByte();
            group = dataStream.readByte();
            senderId = dataStream.readLong();
            final String name = dataStream.readString();
            senderName = name;
        }
        final String message = dataStream.readString();
        sb.append("[");
        byte kind;
        // The rank picks both the label and the kind. Rank 4 gives kind 4 and rank 5 gives kind 0.
        // Ranks 1 to 3 read nameTable[group-1][rank-1] and use the rank as kind, e.g. group 2 rank
        // 3 reads nameTable[1][2] with kind 3. Any other rank falls back to a label chosen by
        // type, with kind 0.
        if (rank == 4) {
            sb.append(Strings.texts[149]);
            kind = 4;
        }
        else if (rank == 5) {
            sb.append(Strings.texts[150]);
            kind = 0;
        }
        else if (rank > 0 && rank < 4) {
            sb.append(this.host.stringTable.nameTable[group - 1][rank - 1]);
            kind = rank;
        }
        else {
            kind = 0;
            switch (type) {
                case 0: {
                    sb.append(Strings.texts[238]);
                    break;
                }
                case 2: {
                    sb.append(Strings.texts[240]);
                    break;
                }
                case 3: {
                    sb.append(Strings.texts[241]);
                    break;
                }
                case 1: {
                    sb.append(Strings.texts[239]);
                    break;
                }
                case 5: {
                    sb.append(Strings.texts[237]);
                    break;
                }
                case 6: {
                    sb.append(Strings.texts[243]);
                    break;
                }
            }
        }
        sb.append("]");
        // Only messages with a sender get the name and id appended, giving a header such as
        // "[label] name (12345)".
        if (type != 5 && type != 6) {
            sb.append(" ").append(senderName).append(" ").append("(").append(senderId).append(")");
        }
        synchronized (this.logLock) {
            // When the log is full, the two oldest lines (one header and its message) are dropped
            // by shifting everything down two places. This frees places 28 and 29 for the new
            // pair.
            if (this.logIndex >= 30) {
                this.logLines[0] = null;
                for (int j = 0; j < 28; ++j) {
                    this.logLines[j] = this.logLines[j + 2];
                    this.logKinds[j] = this.logKinds[j + 2];
                }
                this.logLines[28] = null;
                this.logLines[29] = null;
                this.logKinds[28] = 0;
                this.logKinds[29] = 5;
                this.logIndex = 28;
            }
            this.logLines[this.logIndex] = sb.toString();
            this.logKinds[this.logIndex] = kind;
            ++this.logIndex;
            this.logLines[this.logIndex] = message;
            this.logKinds[this.logIndex] = 5;
            ++this.logIndex;
            // Clears the painter's wrappedLines cache, which no longer matches the changed log.
            this.host.hud.uiPainter.wrappedLines = null;
        }
        // Only the newest header and message are wrapped, both to screenWidth - 16. textLines then
        // holds the header's lines followed by the message's lines.
        final String[] wrapText = TextUtils.wrapText(this.logLines[this.logIndex - 2], this.host.hud.font, this.host.screenWidth - 16, this.host.screenWidth - 16);
        final String[] wrapText2 = TextUtils.wrapText(this.logLines[this.logIndex - 1], this.host.hud.font, this.host.screenWidth - 16, this.host.screenWidth - 16);
        this.textLines = null;
        this.textKinds = null;
        final int length = wrapText.length;
        final int length2 = wrapText2.length;
        this.textLines = new String[length + length2];
        this.textKinds = new byte[length + length2];
        for (int k = 0; k < length; ++k) {
            this.textLines[k] = wrapText[k];
            this.textKinds[k] = this.logKinds[this.logIndex - 2];
        }
        for (int l = 0; l < length2; ++l) {
            this.textLines[l + length] = wrapText2[l];
            this.textKinds[l + length] = this.logKinds[this.logIndex - 1];
        }
        // The ticker restarts from the first line of the new text.
        this.host.hud.uiPainter.tickerIndex = 0;
        this.host.hud.uiPainter.tickerTick = 0;
        // The post-increment means the first collection runs on the 17th call, when the count is
        // 16 before the increment; after the reset to 0 it runs every 17 calls.
        if (this.logCalls++ > 15) {
            System.gc();
            this.logCalls = 0;
        }
    }

    /**
     * Reads a count and, only when it is positive, the three shared RecordInfo statics (maxLevel,
     * level, status) followed by count entries. A zero or negative count leaves groups null and
     * the statics unchanged.
     */
    public final void readGroups(final DataStream dataStream) {
        final int count = dataStream.readInt();
        this.groups = null;
        if (count > 0) {
            this.groups = new RecordInfo[count];
            RecordInfo.maxLevel = dataStream.readInt();
            RecordInfo.level = dataStream.readInt();
            RecordInfo.status = dataStream.readByte();
            for (int i = 0; i < count; ++i) {
                this.groups[i] = new RecordInfo(dataStream);
            }
        }
    }

    /**
     * Nothing is read from the stream unless playerState.flagQ is set. With a positive count and
     * popup state 155 open, the scroll range ends at the last row and the visible rows are
     * (screenHeight - 164) / lineHeight, e.g. 320 and 13 give 12.
     */
    public final void readMembers(final DataStream dataStream) {
        this.stats = null;
        if (this.host.playerState.flagQ) {
            final int count;
            if ((count = dataStream.readInt()) > 0) {
                this.stats = new SaveData[count];
                for (int i = 0; i < count; ++i) {
                    this.stats[i] = new SaveData();
                    this.stats[i].readFull(dataStream);
                }
                final GameScreen popup;
                if ((popup = this.host.hud.popup) != null && popup.state == 155) {
                    popup.maxScroll = count - 1;
                    popup.visibleRows = (byte)((this.host.screenHeight - 164) / this.host.hud.lineHeight);
                }
            }
        }
    }

    /**
     * The count is always read, but the entries are read only while popup state 140 is open;
     * otherwise entries stays null and busy is not released.
     */
    public final void readSlots(final DataStream dataStream) {
        final int count = dataStream.readInt();
        this.entries = null;
        final GameScreen popup;
        if ((popup = this.host.hud.popup) != null && popup.state == 140) {
            if (count > 0) {
                this.entries = new NetRecord[count];
                for (int i = 0; i < count; ++i) {
                    this.entries[i] = new NetRecord(dataStream);
                }
            }
            // An empty result sets maxScroll to 0, not -1. Visible rows are (screenHeight - 125) /
            // lineHeight, e.g. 320 and 13 give 15.
            popup.maxScroll = ((count > 0) ? (count - 1) : 0);
            popup.visibleRows = (byte)((this.host.screenHeight - 125) / this.host.hud.lineHeight);
            this.host.busy = false;
        }
    }

    /**
     * Drops the friend data and returns the map view's party fields to their empty values: target
     * -1, the "isNull" animation name, last id 0 and every flag false. busy is set at the start of
     * the call and cleared at its end.
     */
    public final void reset() {
        this.host.busy = true;
        this.friends = null;
        this.pending = null;
        this.host.worldMap.mapView.targetId = -1L;
        this.host.worldMap.mapView.animName = "isNull";
        this.host.worldMap.mapView.animating = false;
        this.host.worldMap.mapView.lastId = 0L;
        this.host.worldMap.mapView.moving = false;
        this.host.worldMap.mapView.isLeader = false;
        this.host.busy = false;
    }

    /**
     * A presence flag guards the whole message. pending is read first, then the count, and the
     * rows are read only while popup state 145 is open. A row whose time equals mapView.lastTime
     * copies its active flag into isLeader.
     */
    public final void readFriends(final DataStream dataStream) {
        final boolean present = dataStream.readBoolean();
        if (present) {
            this.pending = new NetRecord(dataStream);
            final int count = dataStream.readInt();
            this.friends = null;
            final GameScreen popup;
            if ((popup = this.host.hud.popup) != null && popup.state == 145) {
                if (count > 0) {
                    this.friends = new SaveData[count];
                    for (int i = 0; i < count; ++i) {
                        this.friends[i] = new SaveData();
                        this.friends[i].readExtended(dataStream);
                        if (this.friends[i].time == this.host.worldMap.mapView.lastTime.longValue()) {
                            this.host.worldMap.mapView.isLeader = this.friends[i].active;
                        }
                    }
                }
                popup.maxScroll = ((count > 0) ? (count - 1) : 0);
                // Visible rows are (screenHeight - 145) / lineHeight, e.g. 320 and 13 give 13.
                popup.visibleRows = (byte)((this.host.screenHeight - 145) / this.host.hud.lineHeight);
                this.host.busy = false;
            }
        }
    }

    /**
     * Out-of-range indexes are ignored. With 4 rows and value 1, rows 2 and 3 shift down to places
     * 1 and 2, and the copy keeps the first 3 rows.
     */
    public final void removeFriendAt(final int value) {
        if (value >= 0 && value < this.friends.length) {
            this.friends[value] = null;
            for (int i = value; i < this.friends.length - 1; ++i) {
                this.friends[i] = this.friends[i + 1];
            }
            // the list keeps only the rows left, since the page draws every row it holds
            final SaveData[] rest = new SaveData[this.friends.length - 1];
            System.arraycopy(this.friends, 0, rest, 0, rest.length);
            this.friends = rest;
            final GameScreen popup;
            if ((popup = this.host.hud.popup) != null) {
                popup.maxScroll = this.friends.length - 1;
                // The scroll offset moves up one row and the selection is clamped to the new last
                // row; with 3 rows left and selected 3, selected becomes 2.
                if (popup.scrollOffset > 0) {
                    final GameScreen gameScreen = popup;
                    --gameScreen.scrollOffset;
                }
                if (popup.selected > popup.maxScroll) {
                    popup.selected = popup.maxScroll;
                }
            }
        }
    }

    /**
     * Type and count are read first, and a type outside 0 to 3 returns at once. Each type has its
     * own field layout. Java evaluates constructor arguments left to right, so each call reads its
     * fields in the order written. Type 3 reads byte, int, two longs, byte and three shorts; type
     * 2 reads long, string, byte and short; type 1 reads the same but narrows the short to a byte;
     * type 0 reads long, string, byte and long.
     */
    public final void readItems(final DataStream dataStream) {
        final byte type = dataStream.readByte();
        final int count = dataStream.readInt();
        if (this.items == null) {
            this.items = new ArrowRecord[4][];
        }
        if (type < 0 || type >= this.items.length) {
            return;
        }
        this.items[type] = null;
        if (count > 0) {
            this.items[type] = new ArrowRecord[count];
            for (int i = 0; i < count; ++i) {
                switch (type) {
                    case 3: {
                        this.items[type][i] = new ArrowRecord(this.host, dataStream.readByte(), dataStream.readInt(), dataStream.readLong(), dataStream.readLong(), dataStream.readByte(), dataStream.readShort(), dataStream.readShort(), dataStream.readShort());
                        continue;
                    }
                    case 2: {
                        this.items[type][i] = new ArrowRecord(this.host, dataStream.readLong(), dataStream.readString(), dataStream.readByte(), dataStream.readShort());
                        continue;
                    }
                    case 1: {
                        this.items[type][i] = new ArrowRecord(this.host, dataStream.readLong(), dataStream.readString(), dataStream.readByte(), (byte)dataStream.readShort());
                        continue;
                    }
                    case 0: {
                        this.items[type][i] = new ArrowRecord(this.host, dataStream.readLong(), dataStream.readString(), dataStream.readByte(), dataStream.readLong());
                        continue;
                    }
                }
            }
            // busy is released only for a non-empty list while a popup is open.
            if (this.host.hud.popup != null) {
                this.host.busy = false;
            }
        }
    }

    /**
     * 初始化开关与计数器并刷新本方单位；tick 超过 10 时清空名单并重新请求。
     */
    public final void refreshSlots() {
        // New toggles are filled at once from the current settings; the new counters start at
        // zero.
        this.toggles = new boolean[7];
        this.saveToggles();
        this.counters = new byte[6];
        if (this.slots == null) {
            this.slots = new UnitInfo[4];
        }
        if (this.slots[0] == null) {
            this.slots[0] = new UnitInfo(this.host, this.host.worldMap.mapView);
        }
        else {
            this.slots[0].loadFromInfo(this.host.worldMap.mapView);
        }
        // sendStart is called when either party place holds an id; -1 marks an empty place.
        if (this.host.worldMap.mapView.partyIds[0] != -1L || this.host.worldMap.mapView.partyIds[1] != -1L) {
            this.host.mapView.sendStart();
        }
        // Because tick starts at 10, the roster is refetched on the first call and then on every
        // 11th call.
        ++this.tick;
        if (this.tick > 10) {
            this.tick = 0;
            this.roster = null;
            this.host.mapView.requestRoster();
        }
        if (this.host.hud.menu != null) this.host.hud.menu.state.refresh();
    }

    /**
     * Party units follow a count byte in order. Unit i goes to slot i + 1 and its id to
     * partyIds[i], so slot 0 keeps the local unit. An absent entry leaves both its slot and its
     * party id unchanged. Existing units are refilled in place; missing ones are created.
     */
    public final void readEffects(final DataStream reader) {
        if (reader != null) {
            if (this.slots == null) {
                this.slots = new UnitInfo[4];
            }
            final byte count = reader.readByte();
            for (int i = 0; i < count; ++i) {
                final boolean present = reader.readBoolean();
                if (present) {
                    if (this.slots[i + 1] == null) {
                        this.slots[i + 1] = new UnitInfo(this.host, reader);
                    }
                    else {
                        this.slots[i + 1].loadFromStream(reader);
                    }
                    this.host.worldMap.mapView.partyIds[i] = this.slots[i + 1].id;
                }
            }
        }
    }

    /**
     * Only slots 1 and 2 are searched, and only the first match is updated.
     */
    public final void updateEffect(final long n, final short cost, final short width) {
        if (this.slots != null) {
            if (this.slots[1] != null && this.slots[1].id == n) {
                this.slots[1].cost = cost;
                this.slots[1].width = width;
            }
            else if (this.slots[2] != null && this.slots[2].id == n) {
                this.slots[2].cost = cost;
                this.slots[2].width = width;
            }
        }
    }

    /**
     * Keeps the two party places packed. Removing the first id moves the second id into place 0
     * and slot 2 into slot 1; removing the second id only clears place 1 and slot 2. The removed
     * unit gets applyFrame before its slot is dropped. An open submenu closes, and a kind-2 menu
     * resets subIndex, whether or not the id matched.
     */
    public final void removeEffect(final long n) {
        if (this.host.worldMap.mapView.partyIds[0] == n) {
            if (this.host.worldMap.mapView.partyIds[1] != -1L) {
                this.host.worldMap.mapView.partyIds[0] = this.host.worldMap.mapView.partyIds[1];
                this.host.worldMap.mapView.partyIds[1] = -1L;
            }
            else {
                this.host.worldMap.mapView.partyIds[0] = -1L;
            }
            if (this.slots != null) {
                if (this.slots[1] != null) {
                    this.slots[1].applyFrame();
                }
                this.slots[1] = null;
                if (this.slots[2] != null) {
                    this.slots[1] = this.slots[2];
                    this.slots[2] = null;
                }
            }
        }
        else if (this.host.worldMap.mapView.partyIds[1] == n) {
            this.host.worldMap.mapView.partyIds[1] = -1L;
            if (this.slots != null && this.slots[2] != null) {
                this.slots[2].applyFrame();
            }
            if (this.slots != null) {
                this.slots[2] = null;
            }
        }
        if (this.host.hud.subMenu != null) {
            ItemMenu.tick = 0;
            this.host.inputHandler.closeSkillMenu();
        }
        final ItemMenu menu;
        if ((menu = this.host.hud.menu) != null && menu.state.kind == 2) {
            ItemMenu.subIndex = 0;
        }
    }

    /**
     * slots[3] is replaced by a new unit on each call, and icon is loaded from that unit's extra
     * field.
     */
    public final void readIcon(final DataStream reader) {
        if (this.slots == null) {
            this.slots = new UnitInfo[4];
        }
        if (reader != null) {
            this.slots[3] = new UnitInfo(this.host, reader);
            this.icon = this.host.stringTable.loadSprite(this.slots[3].extra);
        }
    }

    /**
     * Fills the roster only when it is empty; while one exists, this message is not read. Entries
     * fill places from index 0 up to the count in a table sized GameConfig.armorBonus, and
     * rosterOnlineCount takes the raw count from the stream.
     */
    public final void readRosterFull(final DataStream dataStream) {
        synchronized (this.rosterLock) {
            if (this.roster == null) {
                this.rosterOnlineCount = dataStream.readShort();
                if (this.rosterOnlineCount > 0) {
                    this.roster = new SaveData[GameConfig.armorBonus];
                    for (int i = 0; i < this.rosterOnlineCount; ++i) {
                        this.roster[i] = new SaveData();
                        this.roster[i].readBasic(dataStream);
                    }
                    final ItemMenu menu;
                    if ((menu = this.host.hud.menu) != null && menu.state.kind == 8) {
                        menu.state.slots = null;
                        // An open kind-8 menu gets a new five-place slots array with -1 in place 0
                        // before resetSlots(true) runs.
                        menu.state.slots = new short[5];
                        menu.state.slots[0] = -1;
                        menu.state.resetSlots(true);
                    }
                }
            }
        }
    }

    /**
     * The new entry takes the first null hole in the table; when no hole is left, the entry is not
     * read. The table is created on first use.
     */
    public final void addRosterEntry(final DataStream dataStream) {
        synchronized (this.rosterLock) {
            if (this.roster == null) {
                this.roster = new SaveData[GameConfig.armorBonus];
            }
            for (int i = 0; i < this.roster.length; ++i) {
                if (this.roster[i] == null) {
                    (this.roster[i] = new SaveData()).readBasic(dataStream);
                    break;
                }
            }
            final ItemMenu menu;
            if ((menu = this.host.hud.menu) != null && menu.state.kind == 8) {
                menu.state.slots = null;
                menu.state.slots = new short[5];
                menu.state.slots[0] = -1;
                menu.state.resetSlots(true);
            }
        }
        // The count is taken after the lock is released; countOnline takes rosterLock on its own.
        this.rosterOnlineCount = this.countOnline();
    }

    /**
     * Counts non-null entries whose active flag is set; returns 0 when there is no roster.
     */
    private short countOnline() {
        short n = 0;
        synchronized (this.rosterLock) {
            if (this.roster == null) {
                return 0;
            }
            for (int i = 0; i < this.roster.length; ++i) {
                if (this.roster[i] != null) {
                    if (this.roster[i].active) {
                        ++n;
                    }
                }
            }
            return n;
        }
    }

    /**
     * Marks every entry with a matching time as inactive instead of removing it, so sendOfflineIds
     * and clearOffline can act on it later. The painter's first scroll offset is reset to 0.
     */
    public final void setOffline(final long n) {
        synchronized (this.rosterLock) {
            if (this.roster != null) {
                for (int i = 0; i < this.roster.length; ++i) {
                    if (this.roster[i] != null && this.roster[i].time == n) {
                        this.roster[i].active = false;
                    }
                }
                this.host.hud.uiPainter.scrollOffsets[0] = 0;
            }
        }
        this.rosterOnlineCount = this.countOnline();
    }

    /**
     * Makes two passes over the roster. The first counts the inactive entries so the short count
     * can be written first; the second writes their times in table order. Then packet 11012 is
     * sent. Nothing is sent when no entry is inactive.
     */
    private void sendOfflineIds() {
        short n = 0;
        synchronized (this.rosterLock) {
            if (this.roster != null) {
                for (int i = 0; i < this.roster.length; ++i) {
                    if (this.roster[i] != null && !this.roster[i].active) {
                        ++n;
                    }
                }
                if (n > 0) {
                    final DataStream packet;
                    (packet = ObjectFactory.newReader()).writeShort(n);
                    for (int j = 0; j < this.roster.length; ++j) {
                        if (this.roster[j] != null && !this.roster[j].active) {
                            packet.writeLong(this.roster[j].time);
                        }
                    }
                    this.host.mapView.sendPacket(11012, packet);
                }
            }
        }
    }

    /**
     * Clears only the first entry with a matching time, leaving a null hole that addRosterEntry
     * can reuse. The subIndex check uses the online count from before this removal, because the
     * count is refreshed after the lock is released.
     */
    public final void removeRosterEntry(final long n) {
        synchronized (this.rosterLock) {
            for (int i = 0; i < this.roster.length; ++i) {
                if (this.roster[i] != null && this.roster[i].time == n) {
                    this.roster[i] = null;
                    break;
                }
            }
            final ItemMenu menu;
            if ((menu = this.host.hud.menu) != null && menu.state.kind == 8) {
                menu.state.slots = null;
                menu.state.slots = new short[5];
                menu.state.slots[0] = -1;
                menu.state.resetSlots(true);
                if (this.rosterOnlineCount == 0) {
                    ItemMenu.subIndex = 0;
                }
            }
        }
        this.rosterOnlineCount = this.countOnline();
    }

    /**
     * Turns every inactive entry into a null hole.
     */
    public final void clearOffline() {
        synchronized (this.rosterLock) {
            for (int i = 0; i < this.roster.length; ++i) {
                if (this.roster[i] != null && !this.roster[i].active) {
                    this.roster[i] = null;
                }
            }
            final ItemMenu menu;
            if ((menu = this.host.hud.menu) != null && menu.state.kind == 8) {
                menu.state.slots = null;
                menu.state.slots = new short[5];
                menu.state.slots[0] = -1;
                menu.state.resetSlots(true);
            }
        }
        this.rosterOnlineCount = this.countOnline();
    }

    /**
     * A positive count replaces activeList with a new list of the records read and marks the scene
     * ready; a count of 0 keeps the current list.
     */
    public final void readRecords(final DataStream dataStream) {
        synchronized (this.chatLock) {
            final int n;
            if ((n = dataStream.readInt()) > 0) {
                this.activeList = new ItemList(GameConfig.reloadTime);
                for (int i = 0; i < n; ++i) {
                    this.activeList.add(new ItemInfo(dataStream));
                }
                this.host.sceneReady = true;
            }
        }
    }

    /**
     * An optional key first names an existing record to remove, so a record with the same key is
     * replaced rather than duplicated. The new record always goes to the front of the list.
     */
    public final void addRecord(final DataStream dataStream) {
        synchronized (this.chatLock) {
            if (this.activeList == null) {
                this.activeList = new ItemList(GameConfig.reloadTime);
            }
            if (dataStream.readBoolean()) {
                final long key = dataStream.readLong();
                int n = this.activeList.size;
                while (--n >= 0) {
                    if (((ItemInfo)this.activeList.get(n)).key == key) {
                        this.activeList.remove(n);
                        break;
                    }
                }
            }
            this.activeList.insert(0, new ItemInfo(dataStream));
            this.host.sceneReady = true;
            final ItemMenu menu;
            if ((menu = this.host.hud.menu) != null && menu.state.kind == 9) {
                // For an open kind-9 menu, the selection moves down one so it stays on the same
                // record after the front insert. spacing follows when the selection gets more than
                // 5 rows past it, e.g. subIndex 7 with spacing 1 sets spacing to 2.
                if (ItemMenu.subIndex < this.activeList.size) {
                    ++ItemMenu.subIndex;
                    if (ItemMenu.subIndex - menu.state.spacing > 5) {
                        menu.state.spacing = ItemMenu.subIndex - 5;
                    }
                }
                else {
                    this.host.hud.hudBottom = null;
                    this.host.hud.uiPainter.scrollOffsets[0] = 0;
                }
            }
        }
    }

    /** 当前列表中是否还有状态为 0 的记录。*/
    private boolean hasUnhandled() {
        synchronized (this.chatLock) {
            if (this.activeList == null) {
                return false;
            }
            int n = this.activeList.size;
            while (--n >= 0) {
                if (((ItemInfo)this.activeList.get(n)).flags == 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Marks the record at index with flag 2 and appends it to doneList. An out-of-range index only
     * resets the scroll offset.
     */
    public final void moveToDone(final int index) {
        synchronized (this.chatLock) {
            if (index >= 0 && index < this.activeList.size) {
                final ItemInfo info;
                (info = (ItemInfo)this.activeList.get(index)).flags = 2;
                if (this.doneList == null) {
                    this.doneList = new ItemList(GameConfig.reloadTime);
                }
                this.doneList.add(info);
                this.activeList.remove(index);
            }
        }
        this.host.hud.uiPainter.scrollOffsets[0] = 0;
    }

    public final void moveReadyToDone() {
        synchronized (this.chatLock) {
            if (this.doneList == null) {
                this.doneList = new ItemList(GameConfig.reloadTime);
            }
            int i = this.activeList.size;
            // Walking from the end keeps the remaining indexes valid after each remove. Records
            // with flag 1 or 3 move over, so doneList receives them in reverse list order.
            while (--i >= 0) {
                final ItemInfo info;
                if ((info = (ItemInfo)this.activeList.get(i)).flags == 1 || info.flags == 3) {
                    info.flags = 2;
                    this.doneList.add(info);
                    this.activeList.remove(i);
                }
            }
        }
        this.host.hud.uiPainter.scrollOffsets[0] = 0;
    }

    /**
     * Gives every record flag 2, appends it to doneList in reverse order, then empties activeList
     * in one clear.
     */
    public final void finishAll() {
        synchronized (this.chatLock) {
            if (this.doneList == null) {
                this.doneList = new ItemList(GameConfig.reloadTime);
            }
            int n = this.activeList.size;
            while (--n >= 0) {
                ((ItemInfo)this.activeList.get(n)).flags = 2;
                this.doneList.add(this.activeList.get(n));
            }
            this.activeList.clear();
        }
    }

    /**
     * Packet 11018 carries two id lists, each a short count followed by longs: first every key in
     * doneList, then the keys of active records with flag 1 or 3. Both lists are written from
     * their last element back. array2 is sized for all active records, but only its first n2
     * places are filled and written. Nothing is sent when both counts are 0.
     */
    public final void sendSyncIds() {
        synchronized (this.chatLock) {
            short n = 0;
            short n2 = 0;
            long[] array = (long[])null;
            long[] array2 = (long[])null;
            if (this.doneList != null) {
                array = new long[n = (short)this.doneList.size];
                int n3 = n;
                while (--n3 >= 0) {
                    array[n3] = ((ItemInfo)this.doneList.get(n3)).key;
                }
            }
            if (this.activeList != null) {
                array2 = new long[this.activeList.size];
                int n4 = this.activeList.size;
                while (--n4 >= 0) {
                    if (((ItemInfo)this.activeList.get(n4)).flags == 1 || ((ItemInfo)this.activeList.get(n4)).flags == 3) {
                        array2[n2++] = ((ItemInfo)this.activeList.get(n4)).key;
                    }
                }
            }
            if (n > 0 || n2 > 0) {
                final DataStream packet;
                (packet = ObjectFactory.newReader()).writeShort(n);
                int n5 = n;
                while (--n5 >= 0) {
                    packet.writeLong(array[n5]);
                }
                packet.writeShort(n2);
                int n6 = n2;
                while (--n6 >= 0) {
                    packet.writeLong(array2[n6]);
                }
                this.host.mapView.sendPacket(11018, packet);
            }
        }
    }

    public final void clearDone() {
        synchronized (this.chatLock) {
            this.doneList.clear();
        }
    }

    /**
     * 生成记录的显示文本。
     */
    public static String describe(final ItemInfo itemInfo) {
        final StringBuffer sb = new StringBuffer();
        switch (itemInfo.kind) {
            case 1: {
                sb.append(itemInfo.title).append("(").append(itemInfo.timeout).append("):").append(itemInfo.description);
                break;
            }
            case 2:
            case 3:
            case 4: {
                sb.append(Strings.texts[51]).append("\uff1a").append(itemInfo.description);
                break;
            }
        }
        return sb.toString();
    }

    /**
     * 保存开关类型状态。
     */
    public final void saveToggles() {
        // Does nothing until refreshSlots has created toggles. Index order: 0 pvpEnabled, 1
        // acceptsRequests, 2 soundEnabled, 3 hasSpecial, 4 hasBoost, 5 chatEnabled, 6
        // hintsEnabled.
        if (this.toggles != null) {
            this.toggles[0] = this.host.worldMap.mapView.pvpEnabled;
            this.toggles[1] = this.host.worldMap.mapView.acceptsRequests;
            this.toggles[2] = GameConfig.soundEnabled;
            this.toggles[3] = this.host.worldMap.mapView.hasSpecial;
            this.toggles[4] = this.host.worldMap.mapView.hasBoost;
            this.toggles[5] = this.host.worldMap.mapView.chatEnabled;
            this.toggles[6] = this.host.worldMap.mapView.hintsEnabled;
        }
    }

    /**
     * 清空计数器数组。
     */
    public final void clearCounters() {
        // Keeps the array and zeroes each entry; a null array stays null.
        if (this.counters != null) {
            for (int i = 0; i < this.counters.length; ++i) {
                this.counters[i] = 0;
            }
        }
    }

    /**
     * 清空社交数据状态：先同步离线和已处理记录，再清空数组。
     */
    public final void clearState() {
        this.sendOfflineIds();
        this.sendSyncIds();
        this.resetView();
        this.counters = null;
        this.toggles = null;
        // Party slots 1 and 2 get applyFrame but stay in place.
        if (this.slots != null) {
            if (this.slots[1] != null) {
                this.slots[1].applyFrame();
            }
            if (this.slots[2] != null) {
                this.slots[2].applyFrame();
            }
        }
        // sceneReady stays true only while some active record still has flag 0.
        this.host.sceneReady = this.hasUnhandled();
        System.gc();
    }

    /**
     * A tab of the main menu is left: what it showed is dropped (the selection, the tree of
     * names), while the settings and point counters stay for the tab that edits them. clearState
     * drops these too when the menu closes.
     */
    public final void resetView() {
        // dirty false and version 0 put the names state back to what it is before any readNames
        // message.
        this.header = null;
        this.focus = null;
        this.names = null;
        this.ids = null;
        this.dirty = false;
        this.version = 0;
    }
}
