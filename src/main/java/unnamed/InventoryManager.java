/*
 * Keeps the client's copy of the player's bag, plus the side lists the server sends for storage,
 * listings, trades, stalls, crafting and equipment, and applies each server reply to those arrays
 * before showing its message panel. Handler and loader methods read a DataStream field by field,
 * so each must consume exactly the fields the server wrote, in the same order. Item records come
 * in three forms: a short synthetic form (readItem), a full form led by the id (readItemFull), and
 * a level-prefixed form whose tail depends on the level (readItemSimple). Request methods mostly
 * check room or a free slot and then call game.mapView, leaving local changes to the matching
 * reply. Most bag changes lock on items and end by recomputing pageCount. quickSlots, activeSlots,
 * loadout and tray hold references to the same item objects, so removing, unequipping or unbinding
 * an item must also clear those views.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 背包物品管理器
 * 处理物品相关的服务器消息和请求
 */
public final class InventoryManager {

    /** 游戏主界面引用 */
    private Game game;

    /** 背包物品列表 */
    public ClientItem items[];

    /**
     * Storage-style list of up to 15 entries, rebuilt by loadReserve and updated by
     * handleGroupCount; handleImages also refreshes its icons.
     */
    public ClientItem reserve[];

    /**
     * Four slots filled by loadQueue and by handleBuy, which puts an item split off a bag entry
     * into the first free slot; handleDrop removes entries by id.
     */
    public ClientItem queue[];

    /**
     * Up to 15 listings read by loadList; handlePurchase clears the listing whose id was bought.
     */
    public ClientItem offers[];

    /**
     * Up to 15 entries read by loadPending; the array is kept between pages, and handleSwap
     * updates or clears entries by id.
     */
    public ClientItem pending[];

    /**
     * Up to 15 short-format items with descriptions, read by loadExtras.
     */
    public ClientItem extras[];

    /** 已装备物品列表 */
    public ClientItem activeSlots[];

    /** 装备物品列表 */
    public ClientItem groups[];

    /** 快捷栏物品槽 7个 */
    public ClientItem quickSlots[];

    /**
     * Up to 20 entries read by loadBuffer when the reply reason is 0; a failed reply clears the
     * array.
     */
    public ClientItem buffer[];

    /** 合成物品槽 */
    public ClientItem tray[];

    /** 背包已占用格数 */
    public int pageCount;

    /** 背包容量 */
    public int capacity;

    /** 分页计数 */
    public int page;

    public int multiplier;
    /** Mode of the item-action dialog: 3 deposit or withdraw, 19 trade, 299 and 301 amount screens. */
    public short tab;
    public byte sortOrder;
    /** Price the user typed for a market listing or search. */
    public int price;
    /** 0 shows the bag, 1 the storage. */
    public byte storeMode;
    public byte bagIndex;
    public int baseX;
    public int delay;
    public int sortKey;
    public int avatar;

    /**
     * Sent as the id by flushSlots, widened from byte to long; starts at 3.
     */
    public byte mode = 3;

    /** 队列数量 */
    public int itemCount;

    /**
     * Set by handleCatalog after a catalog reply and cleared by loadChoices.
     */
    public boolean active;

    /** 状态标志 */
    public byte status;

    public byte selectedRow;

    public int itemKind;

    public int scrollOffset;

    public int visibleCount;

    public byte sortType;

    public byte filterType;

    /**
     * Server-supplied counters: loadInventory and loadReserve read both stage and phase, while
     * handleCount and handleGroupCount overwrite stage alone.
     */
    public int stage;

    public int phase;

    /** 菜单图标 */
    public MenuIcon grid[][];

    public short mark;

    /**
     * Eight slots keyed by typeToSlot(price) and filled alongside staged in loadStaged; a later
     * item with the same slot code replaces an earlier one.
     */
    public ClientItem[] typedSlots;

    /**
     * Items read by loadStaged in server order; isStallOpen tests whether this array exists.
     */
    public ClientItem[] staged;

    /** 交易栏变更标志 */
    public boolean changed;

    /**
     * Set by handleChoices whenever an item lands in the last tray slot.
     */
    public boolean flush;

    /**
     * Starts with a capacity of 30 on a 90-entry array. loadInventory clamps capacity to 90, so
     * loops bounded by capacity stay inside the array. The 7 quick slots start empty.
     */
    public InventoryManager(Game game) {
        this.game = game;
        capacity = 30;
        pageCount = 0;
        items = new ClientItem[90];
        itemCount = 0;
        multiplier = 1;
        page = 1;
        quickSlots = new ClientItem[7];
    }

    /**
     * Cleared by clearSelection.
     */
    public static ClientItem sharedItem;

    /**
     * With load false, a header of capacity, stage and phase comes first, and items arrive in the
     * level-prefixed form. With load true the header is skipped and items use the short form from
     * readItem. Each item takes the first null entry of items, so entries already present are
     * kept.
     */
    public final void loadInventory(DataStream reader, boolean load) {
        if (!load) {
            capacity = reader.readInt();
            stage = reader.readInt();
            phase = reader.readInt();
        }

        // Caps capacity at the array length, because hasActiveEquip and handleRemoveById use
        // capacity as a loop bound over items.
        if (capacity > 90) {
            capacity = 90;
        }

        byte count;
        // A zero or negative count byte leaves the bag and pageCount unchanged.
        if ((count = reader.readByte()) > 0) {
            int read = 0;
            int total = 0;
            while (read < count) {
                ClientItem item = null;

                if (load) {
                    item = readItem(reader, true);
                } else {
                    item = readItemSimple(reader);
                }

                synchronized (items) {
                    for (int n = 0; n < items.length; n++) {
                        if (items[n] == null) {
                            items[n] = item;
                            if (items[n].visible) {
                                // A quick-bar item goes to the slot named by its layer, except
                                // level-1 items, which always take slot 6. A layer outside 0..6
                                // binds nothing.
                                byte slot = items[n].itemLevel == 1 ? (byte) 6 : items[n].layer;
                                if (slot >= 0 && slot < quickSlots.length) {
                                    quickSlots[slot] = items[n];
                                }
                            }
                            // An equipped level-1 item fills slot 6 only if it is still empty, so
                            // the first such item read keeps the slot.
                            if (items[n].equipped && items[n].itemLevel == 1 && quickSlots[6] == null) {
                                quickSlots[6] = items[n];
                            }
                            read++;
                            break;
                        }
                    }
                }

                // total counts passes, not stored items. Each pass reads one record whether or not
                // a null entry takes it, so when the bag is full, read stops growing and this cap
                // ends the loop after 90 passes instead of spinning.
                total++;
                if (total >= 90) {
                    break;
                }
            }
            pageCount = countPages();
        }
    }

    /**
     * Acts only when a reader is given and game.busy is set. On success with reason 0, buffer is
     * replaced by a fresh 20-slot page, page is set from stage, and busy is cleared. A nonzero
     * reason only shows msg and leaves busy set. A failed reply releases buffer.
     */
    public final void loadBuffer(DataStream reader, boolean success, int stage,
            int total, byte reason, String msg) {
        if (reader == null || !game.busy) {
            return;
        }

        if (success) {
            if (reason == 0) {
                this.page = stage;
                buffer = new ClientItem[20];
                // Records beyond the 20 slots are not read from the stream.
                for (int n = 0; n < total && n < buffer.length; n++) {
                    buffer[n] = this.readItemFull(reader);
                }
                game.busy = false;
            } else {
                game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
            }
        } else {
            if (buffer != null) {
                int n = buffer.length;
                while (--n >= 0) {
                    buffer[n] = null;
                }
                buffer = null;
                System.gc();
            }
        }
    }

    public final void loadList(DataStream reader, boolean b, byte kind,
            int stage, int total, String msg) {
        // Kind 1 is handled before the guard: it drops offers, clears busy and shows msg. Because
        // busy is now false, the guard below always returns for kind 1.
        if (kind == 1) {
            if (offers != null) {
                int n = offers.length;
                while (--n >= 0) {
                    offers[n] = null;
                }
                offers = null;
                System.gc();
            }
            game.busy = false;
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
        }

        if (reader == null || !game.busy) {
            return;
        }

        if (b) {
            this.page = stage;

            // Kind 0 starts a new page of up to 15 offers; any other kind with b set only shows
            // msg.
            if (kind == 0) {
                offers = new ClientItem[15];

                for (int n = 0; n < total && n < offers.length; n++) {
                    offers[n] = this.readItemFull(reader);
                }
            } else {
                game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
            }
        } else {
            if (offers != null) {
                int n = offers.length;
                while (--n >= 0) {
                    offers[n] = null;
                }
                offers = null;
                System.gc();
            }
        }
        // Busy is cleared on every path that gets past the guard, failures included.
        game.busy = false;
    }

    /**
     * With b, queue is replaced by four empty slots even when count is below 1. At most four items
     * are then read, and count is stored in itemCount, so a count of 5 stores 4 items while
     * itemCount is 5. With b false, queue is dropped and busy is left alone.
     */
    public final void loadQueue(DataStream reader, byte count, boolean b) {
        if (b) {
            queue = new ClientItem[4];

            if (count < 1) {
                game.busy = false;
                return;
            }
            itemCount = count;
            for (int n = 0; n < count && n < queue.length; n++) {
                queue[n] = readItemFull(reader);
            }
            game.busy = false;
        } else {
            queue = null;
            System.gc();
        }
    }

    /**
     * With b, reads kind, stage and total. Kind 0 fills the 15-slot pending array, reusing it if
     * it exists, so only the first total slots are overwritten. Other kinds show the string that
     * follows. busy is not touched here.
     */
    public final void loadPending(DataStream reader, boolean b) {
        if (b) {
            if (reader == null) {
                return;
            }

            byte kind = reader.readByte();
            int stage = reader.readInt();
            int total = reader.readInt();

            if (kind == 0) {
                if (pending == null) {
                    pending = new ClientItem[15];
                }

                this.page = stage;

                for (int n = 0; n < total && n < pending.length; n++) {
                    pending[n] = this.readItemFull(reader);
                }
            } else {
                game.hud.panelB = game.hud.createLabeledPanel((short) 998, reader.readString());
            }
        } else {
            pending = null;
            System.gc();
        }
    }

    /**
     * Acts only while busy. reserve is cleared before the reply is checked, so a failed or empty
     * reply leaves no old list behind. Reason 0 carries page, total, stage, phase and up to 15
     * full items; any other reason carries a message, stage and phase.
     */
    public final void loadReserve(boolean b, DataStream reader) {
        if (!game.busy) {
            return;
        }

        if (reserve != null) {
            int n = reserve.length;
            while (--n >= 0) {
                reserve[n] = null;
            }
            reserve = null;
            System.gc();
        }

        if (!b) {
            return;
        }
        if (reader == null) {
            return;
        }

        String msg = null;
        byte reason;
        if ((reason = reader.readByte()) == 0) {
            this.page = reader.readInt();
            int total = reader.readInt();
            this.stage = reader.readInt();
            this.phase = reader.readInt();
            reserve = new ClientItem[15];
            for (int n = 0; n < total && n < reserve.length; n++) {
                reserve[n] = this.readItemFull(reader);
            }
        } else {
            msg = reader.readString();
            this.stage = reader.readInt();
            this.phase = reader.readInt();
        }

        // Busy is cleared only once a reply with a reader has been parsed.
        game.busy = false;
        if (msg != null) {
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
        }
    }

    public final void sendAction(long value, int stage, long phase) {
        game.mapView.sendAction(value, stage, phase);
    }

    /**
     * Mode 0 carries an id and a count. removeCount sets the item's value to that count rather
     * than subtracting it, and a count of 0 or less removes the item. The message is shown for
     * every mode.
     */
    public final void handleItemUse(DataStream reader) {
        byte mode = reader.readByte();
        String msg = reader.readString();
        long id;
        if (mode == 0) {
            id = reader.readLong();

            removeCount(id, reader.readInt());
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
    }

    /**
     * stage and phase are passed to canAdd as item type and amount. If the bag cannot take them,
     * the open panel loses its attachment and text 271 is shown instead of sending. Otherwise the
     * request carries slotTag and slotFlag.
     */
    public final void useItem(long value, int stage, int phase) {
        GameScreen panel;
        panel = game.hud.panelB;

        if (!canAdd(stage, phase)) {
            if (panel != null) {
                panel.attachment = null;
                game.hud.panelB = null;
            }

            game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[271]);
        } else {
            game.mapView.sendUseItem(value, stage, slotTag, slotFlag, phase);
            if (panel != null) {
                panel.attachment = null;
            }
        }
    }

    /**
     * Mode 0 carries the listing id, an int that is skipped, and a count of level-prefixed items,
     * which enter the bag through addItem.
     */
    public final void handlePurchase(DataStream reader) {
        byte mode = reader.readByte();
        String msg = reader.readString();

        if (mode == 0) {
            long offerId = reader.readLong();
            reader.readInt();
            int total = reader.readInt();

            for (int i = 0; i < total; i++) {
                addItem(readItemSimple(reader));
                // Only the first offer with that id is cleared; later passes find it already null.
                if (offerId > 0L && offers != null) {
                    int n = offers.length;
                    while (--n >= 0) {
                        if (offers[n] != null && offers[n].itemId == offerId) {
                            offers[n] = null;
                            break;
                        }
                    }
                }
            }

            // An optional hint string follows the items.
            if (reader.readBoolean()) {
                game.showHint(reader.readString());
            }
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
    }

    /**
     * Sends only when the id is in the bag; an unknown id sends nothing and shows nothing.
     */
    public final void requestItemAction(long itemId, byte action, byte target, int x, int y) {
        synchronized (items) {
            int n = items.length;
            while (--n >= 0) {
                if (items[n] != null && items[n].itemId == itemId) {
                    game.mapView.sendItemAction(items[n].itemId, action, target, x, y);
                    break;
                }
            }
        }
    }

    /**
     * Mode 0 splits an item off a bag entry into queue. The record holds the old id, the new id, a
     * skipped byte, a slot index, a max durability, an amount read as cost, and a description.
     */
    public final void handleBuy(DataStream reader) {
        byte mode = reader.readByte();
        String msg = reader.readString();

        if (mode == 0) {
            long itemId = reader.readLong();
            long newId = reader.readLong();
            reader.readByte();
            byte slotIndex = reader.readByte();
            int maxDur = reader.readInt();
            int cost = reader.readInt();
            String desc = reader.readString();

            synchronized (items) {
                int n = items.length;
                while (--n >= 0) {
                    if (items[n] != null && items[n].itemId == itemId) {
                        ClientItem newItem = items[n].copy();
                        newItem.itemId = newId;
                        newItem.slotIndex = slotIndex;
                        newItem.maxDurability = maxDur;

                        // For a bound (stackable) entry the amount moves: a stack of 5 with amount
                        // 2 gives a new item of value 2 and leaves 3 in the bag, and a result of 0
                        // or less removes the bag entry. An unbound entry moves whole, with value
                        // 1.
                        if (items[n].bound) {
                            newItem.value = cost;
                            items[n].value -= cost;

                            if (items[n].value <= 0) {
                                items[n].value = 0;
                                items[n] = null;
                            }
                        } else {
                            newItem.value = 1;

                            items[n] = null;
                        }

                        // Takes the first free of the four queue slots.
                        for (byte i = 0; i < 4; i++) {
                            if (queue[i] == null) {
                                queue[i] = newItem;
                                queue[i].description = desc;
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            pageCount = countPages();
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);

        // Panel 4 is opened as the popup after the message, whatever the mode.
        game.hud.setPopup(game.hud.createPanel((short) 4, (byte) 1, (byte) 2));

        System.gc();
    }

    /**
     * Uses panel type 17 rather than 998 and clears hudBottom; a null msg changes nothing.
     */
    public final void showMessage(String msg) {
        if (msg != null) {
            game.hud.panelB = game.hud.createLabeledPanel((short) 17, msg);
            game.hud.hudBottom = null;
        }
    }

    /**
     * Checks room for dur units of itemType first; the request then carries slotTag, not the
     * amount.
     */
    public final void requestUse(long itemId, int itemType, int dur) {
        if (!canAdd(itemType, dur)) {
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[271]);

            return;
        }

        game.mapView.sendItemRequest(itemId, slotTag);
    }

    /**
     * Mode 0 adds the returned item to the bag and clears the queue entry whose id was sent.
     */
    public final void handleDrop(DataStream reader) {
        byte mode = reader.readByte();
        String msg = reader.readString();

        if (mode == 0) {
            long itemId = reader.readLong();
            addItem(readItemSimple(reader));
            if (queue != null) {
                synchronized (queue) {
                    int n = queue.length;
                    while (--n >= 0) {
                        if (queue[n] != null && queue[n].itemId == itemId) {
                            queue[n] = null;
                            break;
                        }
                    }
                }
            }
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
    }

    public final void notifyCount(long itemId, int count) {
        game.mapView.sendCountNotice(itemId, count);
    }

    /**
     * Mode 0 sets the item's count to the value sent; 0 or less removes it.
     */
    public final void handleSell(DataStream reader) {
        byte mode = reader.readByte();
        String msg = reader.readString();

        if (mode == 0) {
            removeCount(reader.readLong(), reader.readInt());
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
    }

    public final void notifyEquip(long itemId, int slot) {
        game.mapView.sendEquip(itemId, slot);
    }

    /**
     * Same record as handleSell: mode 0 sets a count and removes the item at 0 or below.
     */
    public final void handleRemove(DataStream reader) {
        byte mode = reader.readByte();
        String msg = reader.readString();

        if (mode == 0) {
            removeCount(reader.readLong(), reader.readInt());
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
    }

    /**
     * Id given when a trade opens; -1 while closed.
     */
    public long ownerId;
    /**
     * Taken from enterMode's stage when it is not negative; reset to 0 on close.
     */
    public int accum;

    /** 交易栏物品，前4个为己方，后4个为对方 */
    public ClientItem[] loadout;

    /**
     * Long read from the other side's mode 0 loadout update; reset on close and after handleSync.
     */
    public long lastTick;

    /**
     * Set when submitLoadout(false) withdraws the offer. Cleared when the offer is sent, when the
     * other side updates, on close, and after handleSync.
     */
    public boolean dirty;

    /**
     * Sent with the loadout by submitLoadout; reset to 0 on close and after handleSync.
     */
    public long budget;

    /**
     * Set by a mode 10 loadout reply; cleared by a mode 0 reply, on close, and after handleSync.
     */
    public boolean paused;

    /**
     * With n false, closes the trade: each own item in slots 0..3 returns to the bag through
     * removeFromLoadout before the fields reset, so loadout must still exist here. With n true,
     * opens a trade for value, clears the object list selection, shows popup 19 and allocates the
     * eight trade slots.
     */
    public final void enterMode(long value, int stage, String msg, boolean n) {
        if (!n) {
            for (byte i = 0; i < 4; i++) {
                removeFromLoadout(loadout[i]);
            }

            dirty = false;
            paused = false;
            budget = 0L;
            lastTick = 0L;
            ownerId = -1L;
            accum = 0;
            loadout = null;
            changed = false;
        } else {

            ownerId = value;
            if (stage >= 0) {
                accum = stage;
            }
            game.objectList.clearSelection();
            dirty = false;
            paused = false;
            game.hud.setPopup(game.hud.createPanel((short) 19, (byte) 1, (byte) 2));

            loadout = new ClientItem[8];
            if (msg != null) {
                game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
            }
        }
    }

    public final void addToLoadout(ClientItem src, int slot) {
        if (src == null) {
            return;
        }
        // Levels 8 and 6 are refused without a message. Level 0 or 3 items bound to the quick bar
        // (visible) get text 298, and equipped level 1 or 2 items get text 299.
        if (src.itemLevel == 8 || src.itemLevel == 6) {
            return;
        }
        if (src.itemLevel == 3) {
            if (src.visible) {
                game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[298]);

                return;
            }
        } else if (src.itemLevel == 0) {
            if (src.visible) {
                game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[298]);

                return;
            }
        } else if (src.itemLevel == 1 || src.itemLevel == 2) {
            if (src.equipped) {
                game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[299]);

                return;
            }
        }

        // This check comes after the level rules, so a refused item shows its message even when no
        // trade is open.
        if (loadout == null) {
            return;
        }

        for (byte i = 0; i < 4; i++) {
            if (loadout[i] == null) {
                // A bound stack above one gives up a single copy, so a stack of 5 offers 1 and
                // leaves 4 in the bag. Otherwise the item itself moves, and indexOfItem takes it
                // out of the bag by id. Nothing happens when all four own slots are full.
                if (src.bound && src.value > 1) {
                    loadout[i] = src.copy();
                    loadout[i].value = 1;

                    src.value--;
                } else {
                    loadout[i] = src;
                    this.indexOfItem(src);
                }
                changed = true;
                break;
            }
        }
    }

    /**
     * Returns the first of the eight slots holding the target's id to the bag, where mergeItem
     * adds its value to a matching bound stack. If the bag has no room (-1), the entry stays in
     * the trade and changed is left alone.
     */
    public final void removeFromLoadout(ClientItem target) {
        if (loadout == null || target == null) {
            return;
        }
        synchronized (loadout) {
            int n = loadout.length;
            while (--n >= 0) {
                if (loadout[n] != null && loadout[n].itemId == target.itemId) {
                    if (mergeItem(loadout[n], true, loadout[n].value) == -1) {
                        break;
                    }
                    loadout[n] = null;
                    changed = true;
                    break;
                }
            }
        }
    }

    /**
     * With done, the four own slots are sent as parallel id and value arrays, using -1 and 0 for
     * empty slots, together with budget. Without done, the offer is withdrawn and dirty records
     * that.
     */
    public final void submitLoadout(boolean done) {
        if (done) {
            dirty = false;

            long itemIds[] = new long[4];
            int values[] = new int[4];

            for (byte i = 0; i < 4; i++) {
                if (loadout[i] == null) {
                    itemIds[i] = -1L;
                    values[i] = 0;
                } else {
                    itemIds[i] = loadout[i].itemId;
                    values[i] = loadout[i].value;
                }
            }
            changed = false;
            game.mapView.sendLoadout(itemIds, values, budget);
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[325]);
        } else {
            changed = false;
            dirty = true;

            game.mapView.cancelLoadout();
        }
    }

    /**
     * Ignored while no trade is open. Mode 11 is dropped before its message is read. Mode 10 marks
     * the trade paused, and mode 0 carries lastTick and the other side's four slots.
     */
    public final void handleLoadout(DataStream in) {
        if (loadout == null) {
            return;
        }
        if (in == null) {
            return;
        }
        byte mode = in.readByte();
        if (mode == 11) {
            return;
        }

        String msg = in.readString();
        if (mode == 10) {
            this.paused = true;
        } else if (mode == 0) {
            paused = false;
            dirty = false;

            lastTick = in.readLong();
            int index = 4;

            // Each of the four presence flags is followed by an item only when true, and items are
            // packed from slot 4. For example, flags false, true, true, false put the two items in
            // slots 4 and 5 and leave 6 and 7 null.
            for (byte i = 4; i < 8; i++) {
                loadout[i] = null;
                if (in.readBoolean()) {
                    loadout[index++] = readItemFull(in);
                }
            }
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
    }

    /**
     * closeClose false sends a close request. true is the reply: it shows msg, closes the popup
     * and leaves trade mode, which returns own offered items to the bag.
     */
    public final void handleServerReply(String msg, boolean closeClose) {
        if (!closeClose) {
            game.mapView.closeTrade();
        } else {
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);

            game.hud.setPopup(null);

            this.enterMode(0L, 0, null, false);
        }
    }

    /**
     * Mode 0 completes a trade. Received items are added, all eight trade slots are emptied
     * without returning their items, the popup's first three amounts and values are zeroed, and
     * flags and budget reset. Mode 0 reads loadout.length, so a trade must be open. busy is
     * cleared for every mode.
     */
    public final void handleSync(DataStream reader) {
        byte mode = reader.readByte();
        String msg = reader.readString();
        if (mode == 0) {
            int total = reader.readInt();

            for (int i = 0; i < total; i++) {
                ClientItem item;
                if ((item = readItemSimple(reader)) != null) {
                    addItem(item);
                }
            }

            for (int i = 0; i < loadout.length; i++) {
                loadout[i] = null;
            }

            GameScreen panel = game.hud.popup;
            if (panel != null && panel.amounts != null && panel.values != null) {
                panel.amounts[0] = 0L;
                panel.amounts[1] = 0L;
                panel.amounts[2] = 0L;

                panel.values[0] = 0;
                panel.values[1] = 0;
                panel.values[2] = 0;
            }

            dirty = false;
            paused = false;

            budget = 0L;
            lastTick = 0L;
        }
        game.busy = false;

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);

        System.gc();
    }

    /**
     * refresh false sends the status with 1; true shows the reply message.
     */
    public final void handleStatus(byte status, String msg, boolean refresh) {
        if (!refresh) {
            game.mapView.sendStatus(status, 1);
        } else {
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
        }
    }

    /**
     * With b false, drops extras. Otherwise reads itemCount short-format items with descriptions
     * into the 15-slot array, keeping it between pages, and clears busy.
     */
    public final void loadExtras(DataStream in, boolean b, int stage,
            int itemCount) {
        if (!b) {
            extras = null;
            System.gc();

            return;
        }
        if (extras == null) {
            extras = new ClientItem[15];
        }

        this.page = stage;

        for (int i = 0; i < itemCount && i < extras.length; i++) {
            extras[i] = readItem(in, false);
        }
        game.busy = false;
    }

    /**
     * Gives each synthesized item the same three fixed attribute pairs, replacing any it had.
     */
    private static void applyStats(ClientItem source) {
        if (source != null) {
            source.attributes = new short[3][2];

            source.attributes[0][0] = 3017;
            source.attributes[0][1] = 5;

            source.attributes[1][0] = 3019;
            source.attributes[1][1] = 80;

            source.attributes[2][0] = 1000;
            source.attributes[2][1] = 2;
        }
    }

    /**
     * Reads the short form: type, a byte stored as price, and name, plus a description when load
     * is false. The other fields are fixed: level 6, a fixed count, unbound, value 1, an icon
     * chosen by price, and the fixed attributes. A null reader gives null.
     */
    private ClientItem readItem(DataStream reader, boolean load) {
        ClientItem item = null;
        if (reader != null) {
            item = new ClientItem();
            item.itemType = reader.readInt();
            item.price = reader.readByte();
            item.itemName = reader.readString();

            if (!load) {
                item.description = reader.readString();
                // Price 2 entries still consume the description string but keep none.
                if (item.price == 2) {
                    item.description = null;
                }
            }

            item.itemLevel = 6;
            item.count = 16777215;
            item.bound = false;
            item.value = 1;

            assignIcon(item);
            applyStats(item);
        }

        return item;
    }

    /**
     * Chooses one of three fixed image ids by price: one for 0 or 1, one for 2 or 6, and one for
     * every other value.
     */
    private void assignIcon(ClientItem source) {
        if (source != null) {
            int imageId = 90000;
            if (source.price == 0 || source.price == 1) {
                imageId = 90000;
            } else if (source.price == 6 || source.price == 2) {
                imageId = 90001;
            } else {
                imageId = 90002;
            }
            source.icon = game.stringTable.getImage(imageId);
        }
    }

    /**
     * Builds a level-6 item locally with the same fixed fields readItem uses and adds it to the
     * bag; it is dropped when no entry is free.
     */
    public final void addNewItem(int itemType, short price, String name) {
        ClientItem item = new ClientItem();
        item.itemType = itemType;
        item.itemLevel = 6;
        item.price = price;
        item.itemName = name;

        item.count = 16777215;
        this.assignIcon(item);
        item.description = null;
        applyStats(item);
        item.bound = false;
        item.value = 1;
        addItem(item);
    }

    public final void sendItemState(int itemType, short action) {
        game.mapView.sendItemState(itemType, action);
    }

    /**
     * Mode 0 carries a short-format item built as readItem does. If the bag is full (addItem
     * returns -1), the method returns before showing the message.
     */
    public final void handleAdd(DataStream reader) {
        byte mode = reader.readByte();
        String msg = reader.readString();
        if (mode == 0) {
            ClientItem item = new ClientItem();
            item.itemType = reader.readInt();
            item.itemLevel = 6;
            item.price = reader.readByte();
            item.itemName = reader.readString();

            item.description = null;
            item.count = 16777215;

            this.assignIcon(item);
            applyStats(item);

            item.bound = false;
            item.value = 1;

            if (addItem(item) == -1) {
                return;
            }
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
    }

    /**
     * Same item record as handleAdd but with no mode or message; the result of addItem is ignored.
     */
    public final void handleCreate(DataStream in) {
        if (in != null) {
            ClientItem newItem = new ClientItem();

            newItem.itemType = in.readInt();
            newItem.itemLevel = 6;
            newItem.price = in.readByte();
            newItem.itemName = in.readString();

            newItem.description = null;
            newItem.count = 16777215;
            this.assignIcon(newItem);
            applyStats(newItem);
            newItem.bound = false;
            newItem.value = 1;

            this.addItem(newItem);
        }
    }

    /**
     * b false sends value and count; true shows the reply.
     */
    public final void handleTimed(String msg, long value, int count, boolean b) {
        if (!b) {
            game.mapView.sendTimed(value, count);
        } else {
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
        }
    }

    /**
     * Removes every level-6, price-2 item of the given type, scanning the whole array rather than
     * stopping at the first. When flag is set, it then writes side to the map view's secondary
     * value.
     */
    public final void removeByType(int targetType, int side, boolean flag) {
        byte i = 0;

        while (true) {
            if (i >= items.length) {
                if (flag) {
                    this.setSlotField(side, (byte) 1);
                }
                return;
            }

            if (items[i] != null && items[i].itemLevel == 6 && items[i].price == 2 && items[i].itemType == targetType) {
                items[i] = null;
                pageCount = countPages();
            }

            i++;
        }

    }

    /**
     * Same record and rule as handleAdd: a full bag skips the message.
     */
    public final void handleUpdate(DataStream reader) {
        byte kind = reader.readByte();
        String msg = reader.readString();
        if (kind == 0) {
            ClientItem newItem = new ClientItem();

            newItem.itemType = reader.readInt();
            newItem.itemLevel = 6;
            newItem.price = reader.readByte();
            newItem.itemName = reader.readString();

            newItem.description = null;
            newItem.count = 16777215;
            this.assignIcon(newItem);
            applyStats(newItem);
            newItem.bound = false;
            newItem.value = 1;

            if (addItem(newItem) == -1) {
                return;
            }
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
    }

    /**
     * Writes itemType to the map view's secondary value and shows msg; the bag is not changed.
     */
    public final void removeAndShow(int itemType, String msg) {
        this.setSlotField(itemType, (byte) 1);
        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
    }

    public final void sendRemove(int itemType) {
        game.mapView.sendRemoveType(itemType);
    }

    /**
     * Kinds 0, 2 and 100 carry a type and remove the first level-6 item of it below capacity; kind
     * 2 does this without a message. Every other kind only shows msg.
     */
    public final void handleRemoveById(DataStream reader) {
        byte kind = reader.readByte();
        String msg = reader.readString();

        if (kind != 0 && kind != 2 && kind != 100) {
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);

            return;
        }

        int itemType = reader.readInt();

        synchronized (items) {
            for (int i = 0; i < capacity; i++) {
                if (items[i] != null && items[i].itemLevel == 6 && items[i].itemType == itemType) {
                    items[i] = null;
                    pageCount = countPages();
                    break;
                }
            }
        }

        if (kind == 0 || kind == 100) {
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
        }
    }

    /**
     * Reads the full record: id, type, level, price as a short, name, count, category, value, slot
     * index, description and color, then bound, animFrame and selected. The icon is looked up by
     * color. On an exception the partly filled item is returned rather than null.
     */
    private ClientItem readItemFull(DataStream reader) {
        ClientItem item = null;
        if (reader == null) {
            return item;
        }
        try {
            item = new ClientItem();

            item.itemId = reader.readLong();

            item.itemType = reader.readInt();
            item.itemLevel = reader.readByte();
            item.price = reader.readShort();

            item.itemName = reader.readString();

            item.count = reader.readInt();
            item.category = reader.readByte();
            item.value = reader.readInt();
            item.slotIndex = reader.readByte();

            item.description = reader.readString();
            item.color = reader.readInt();

            item.icon = game.stringTable.getImage(item.color);

            item.bound = reader.readBoolean();
            item.animFrame = reader.readInt();
            item.selected = reader.readBoolean();
            return item;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    private ClientItem readItemWithId(byte itemLevel, long itemId,
            DataStream reader) {
        return this.readItemDetail(new ClientItem(), itemLevel, itemId, reader);
    }

    /**
     * Fills item from the tail of a level-prefixed record; the caller supplies level and id. The
     * order matters, because the fields after selected depend on the level.
     */
    private ClientItem readItemDetail(ClientItem item, byte itemLevel, long itemId, DataStream reader) {
        if (item == null) {
            return item;
        }

        if (reader == null) {
            return item;
        }

        synchronized (item) {
            item.itemLevel = itemLevel;
            item.itemId = itemId;
            item.itemType = reader.readInt();
            item.price = reader.readShort();
            item.itemName = reader.readString();

            item.count = reader.readInt();
            item.category = reader.readByte();
            item.value = reader.readInt();
            item.bound = reader.readBoolean();

            item.color = reader.readInt();
            item.icon = game.stringTable.getImage(item.color);
            byte attrCount = reader.readByte();
            // A negative count gives an empty table, and the loop below then does not run.
            item.attributes = new short[attrCount < 0 ? 0 : attrCount][2];

            for (byte i = 0; i < attrCount; i++) {
                byte attrId;
                // Attribute id 0 maps to code 1000 and any other id n to 3000 + n, so id 4 becomes
                // 3004. The second value comes from PopupMenu.ICON_IDS and stays 0 for ids outside
                // that table.
                if ((attrId = reader.readByte()) == 0) {
                    item.attributes[i][0] = 1000;
                } else {
                    item.attributes[i][0] = (short) (3000 + attrId);
                }

                if (attrId >= 0 && attrId < PopupMenu.ICON_IDS.length) {
                    item.attributes[i][1] = PopupMenu.ICON_IDS[attrId];
                }
            }

            item.selected = reader.readBoolean();
            switch (item.itemLevel) {
                case 0: {
                    item.visible = reader.readBoolean();

                    item.layer = reader.readByte();
                    item.animFrame = reader.readInt();

                    item.width = reader.readShort();
                    item.height = reader.readShort();
                }
                    break;
                // Levels 1 and 2 read the equipped flag and then fall through to read animFrame as
                // level 4 does. Levels outside 0..4 read nothing more.
                case 1:
                case 2: {
                    item.equipped = reader.readBoolean();
                }
                case 4:
                    item.animFrame = reader.readInt();
                    break;

                case 3:
                    item.visible = reader.readBoolean();
                    item.layer = reader.readByte();

                    item.requiredValue = reader.readShort();
                    item.animFrame = reader.readInt();

                    item.manaCost = reader.readByte();
                    item.cooldown = reader.readByte();
                    break;
            }
        }

        return item;
    }

    /**
     * Reads the level byte and the id, then the rest through readItemDetail. A null reader gives
     * null, which mergeItem ignores.
     */
    private ClientItem readItemSimple(DataStream reader) {
        if (reader != null) {
            byte itemLevel = reader.readByte();
            long itemId = reader.readLong();

            return readItemWithId(itemLevel, itemId, reader);
        } else {
            return null;
        }
    }

    /**
     * Id -1 and ids not in the bag are ignored. Type 30014 opens panel 235 instead of sending a
     * use request.
     */
    public final void useById(long targetId) {
        if (targetId == -1L) {
            return;
        }

        int slot;
        if ((slot = this.findIndexById(targetId)) != -1) {
            if (items[slot].itemType == 30014) {
                game.hud.setPopup(game.hud.createPanel((short) 235, (byte) 1, (byte) 2));

                return;
            }

            game.mapView.sendUse(targetId, 0);
        }
    }

    /**
     * Sets animFrame and value of the item with itemId. A value of 0 or less removes the item and,
     * if it was on the quick bar, clears every quick slot holding its id.
     */
    public final void updateCount(long itemId, int durability, int count) {
        int slot;
        if ((slot = this.findIndexById(itemId)) == -1 || items[slot] == null) {
            return;
        }
        if (items[slot].itemId != itemId) {
            slot = this.findIndexById(itemId);
        }

        if (slot == -1) {
            return;
        }

        synchronized (items) {
            items[slot].animFrame = durability;
            items[slot].value = count;

            if (items[slot].value <= 0) {
                if (items[slot].visible) {
                    for (int i = 0; i < quickSlots.length; i++) {
                        if (quickSlots[i] != null && quickSlots[i].itemId == items[slot].itemId) {
                            quickSlots[i] = null;
                        }
                    }
                }

                items[slot] = null;
                pageCount = countPages();
                System.gc();
            }
        }
    }

    /**
     * Sends the mode byte, 3 unless changed, as the id with flag 1.
     */
    public final void flushSlots() {
        game.mapView.sendUse(mode, 1);
    }

    /**
     * Applies a count change only to items held in a quick slot; an id on no quick slot changes
     * nothing.
     */
    public final void applyCount(long itemId, int durability, int count) {
        boolean b = false;
        for (int i = 0; i < quickSlots.length; i++) {
            if (quickSlots[i] != null && quickSlots[i].itemId == itemId) {
                synchronized (items) {
                    int n = items.length;
                    while (--n >= 0) {
                        if (items[n] != null && items[n].itemId == itemId) {
                            // At 0 or less, slot 6 keeps the bag entry with its non-positive
                            // value, so that removeAndNotify can clear the equipment slot and show
                            // text 322 after the loop. Other slots remove the bag entry directly.
                            if (count <= 0) {
                                if (i == 6) {
                                    b = true;
                                    items[n].value = count;
                                } else {
                                    items[n] = null;
                                    pageCount = countPages();
                                }
                                quickSlots[i] = null;
                            } else {
                                quickSlots[i].animFrame = durability;
                                items[n].animFrame = durability;

                                quickSlots[i].value = count;
                                items[n].value = count;
                                pageCount = countPages();
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Runs after the loop because removeAndNotify looks the item up again and, since its value
        // is no longer positive, removes it.
        if (b) {
            this.removeAndNotify(itemId, Strings.texts[322]);
        }
    }

    public final void sendDiscard(long itemId) {
        game.mapView.sendDiscard(itemId);
    }

    /**
     * Kind 0 updates a source item and then a second item.
     */
    public final void handleStack(DataStream reader) {
        byte kind = reader.readByte();
        String msg = reader.readString();
        boolean found = false;
        if (kind == 0) {
            long sourceId = reader.readLong();

            synchronized (items) {
                int n = items.length;
                while (--n >= 0) {
                    if (items[n] != null && items[n].itemId == sourceId) {
                        found = true;

                        items[n].selected = false;

                        // The extra shorts and count belong to the source record and are read only
                        // when the source id is found; the second record below is read only in
                        // that case too.
                        int extraCount = reader.readInt();
                        items[n].extra = new short[extraCount];
                        for (int i = 0; i < extraCount; i++) {
                            items[n].extra[i] = reader.readShort();
                        }
                        items[n].count = reader.readInt();
                        break;
                    }
                }
            }

            if (found) {
                // The second record carries an id, animFrame and value; a value of 0 or less
                // removes that item.
                long newId = reader.readLong();
                int durability = reader.readInt();
                int count = reader.readInt();

                synchronized (items) {
                    int n = items.length;
                    while (--n >= 0) {
                        if (items[n] != null && items[n].itemId == newId) {
                            if (count <= 0) {
                                items[n] = null;
                                pageCount = countPages();
                            } else {
                                items[n].animFrame = durability;

                                items[n].value = count;
                            }

                            break;
                        }
                    }
                }
            }
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
    }

    /**
     * Uses the same request as requestUse, but passes amount where requestUse passes slotTag, and
     * skips the room check.
     */
    public final void sendCount(long itemId, int amount) {
        game.mapView.sendItemRequest(itemId, amount);
    }

    /**
     * Kinds 0 and 2 store stage and set the count of every bag entry with the id, removing those
     * at 0 or below. Unlike adjustCount, it does not stop at the first match.
     */
    public final void handleCount(DataStream reader) {
        byte kind = reader.readByte();
        String msg = reader.readString();
        if (kind == 0 || kind == 2) {
            this.stage = reader.readInt();

            long targetId = reader.readLong();
            int newCount = reader.readInt();
            synchronized (items) {
                int n = items.length;
                while (--n >= 0) {
                    if (items[n] != null && items[n].itemId == targetId) {
                        if (newCount <= 0) {
                            items[n] = null;
                        } else {
                            items[n].value = newCount;
                        }
                    }
                }
            }

            pageCount = countPages();
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
    }

    /**
     * Checks room for slot units of itemType; on failure the message goes to panelC, not panelB.
     */
    public final void requestEquip(long itemId, int itemType, int slot) {
        if (!canAdd(itemType, slot)) {
            game.hud.panelC = game.hud.createLabeledPanel((short) 998, Strings.texts[271]);

            return;
        }

        game.mapView.sendEquipSlot(itemId, slot);
    }

    /**
     * Kinds 0 and 2 set the count of the first reserve entry with the id, removing it at 0 or
     * below, and then add the level-prefixed item that follows to the bag.
     */
    public final void handleGroupCount(DataStream reader) {
        byte kind = reader.readByte();
        String msg = reader.readString();
        if (kind == 0 || kind == 2) {
            this.stage = reader.readInt();

            long targetId = reader.readLong();
            int newCount = reader.readInt();

            if (reserve != null) {
                synchronized (reserve) {
                    int n = reserve.length;
                    while (--n >= 0) {
                        if (reserve[n] != null && reserve[n].itemId == targetId) {
                            if (newCount <= 0) {
                                reserve[n] = null;
                                System.gc();
                            } else {
                                reserve[n].value = newCount;
                            }
                            break;
                        }
                    }
                }
            }

            addItem(readItemSimple(reader));
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
    }

    /**
     * Adds one level-prefixed item; no mode or message is read.
     */
    public final void handleEntry(DataStream reader) {
        if (reader != null) {
            addItem(readItemSimple(reader));
        }
    }

    /**
     * Shows msg when no item is attached, or when the attached item was merged; a full bag
     * suppresses the popup. The merge uses fromInventory false, so a bound stack takes the sent
     * value.
     */
    public final void handleMessage(DataStream reader) {
        String msg = reader.readString();

        boolean hasItem;
        if (!(hasItem = reader.readBoolean())
                || mergeItem(readItemSimple(reader), false, 1) != -1) {
            game.showPopup(msg);
        }
    }

    /**
     * Puts source into the bag and returns its index, or -1 when there is no room. A bound source
     * joins the first entry of its type: with fromInventory, amount is added (stack 3 plus 2 gives
     * 5); otherwise the entry takes source's value (stack 3 with source value 7 gives 7). An entry
     * left at 0 or less is removed, but its index is still returned. Without such a match, source
     * goes into the first null entry, so unbound items never stack.
     */
    private int mergeItem(ClientItem source, boolean fromInventory,
            int amount) {
        int idx = -1;
        if (source == null || items == null) {
            return idx;
        }

        synchronized (items) {
            int emptySlot = -1;

            for (int i = 0; i < items.length; i++) {
                if (items[i] == null) {
                    if (emptySlot == -1) {
                        emptySlot = i;
                    }
                } else if (items[i].itemType == source.itemType) {
                    if (source.bound) {
                        if (fromInventory) {
                            items[i].value += amount;
                        } else {
                            items[i].value = source.value;
                        }

                        if (items[i].value <= 0) {
                            items[i] = null;
                        }

                        idx = i;
                        break;
                    }
                }
            }

            if (idx == -1) {
                if (emptySlot != -1) {
                    items[emptySlot] = source;
                    idx = emptySlot;
                }
            }

            pageCount = countPages();
        }

        return idx;
    }

    /**
     * Sets rather than subtracts: the item's value becomes count, and 0 or less removes it.
     */
    public final void removeCount(long itemId, int count) {
        this.adjustCount(itemId, false, count);
    }

    /**
     * Acts on the first entry with targetId: with add the delta is added, otherwise delta becomes
     * the new value. An unknown id changes nothing and leaves pageCount as it was.
     */
    private void adjustCount(long targetId, boolean add, int delta) {
        if (items == null) {
            return;
        }
        synchronized (items) {

            int i = 0;

            int newValue;
            while (i < items.length) {
                if (items[i] != null) {
                    if (items[i].itemId != targetId) {
                        i++;
                        continue;
                    }

                    if ((newValue = add ? items[i].value + delta : delta) <= 0) {
                        items[i] = null;
                    } else {
                        items[i].value = newValue;
                    }

                    pageCount = countPages();
                    break;
                }

                i++;
            }
        }
    }

    /** 每20个物品占一格 */
    private int countPages() {
        // Sums value / 20 rounded up over the bag, so values 45 and 20 give 3 + 1 = 4. A value of
        // 0 or a negative value adds nothing.
        int total = 0;

        if (items != null) {
            int n = items.length;
            while (--n >= 0) {
                if (items[n] != null) {
                    total += items[n].value / 20 + (items[n].value % 20 > 0 ? 1 : 0);
                }
            }

            return total;
        }

        return total;
    }

    /**
     * Full items read by loadChoices.
     */
    public ClientItem[] choices;

    /**
     * Optional item that may follow a kind 0 choice list.
     */
    public ClientItem chosen;

    /**
     * Written by both loadChoices and handleCatalog; -1 after loadChoices resets it.
     */
    public byte kind = -1;

    /**
     * Second int of a kind 1 choice list.
     */
    public int extra;

    /**
     * Acts only while busy and clears the previous list first; with b false it stops there and
     * busy stays set. Otherwise count full items follow, then kind: kind 0 may carry a chosen
     * item, and kind 1 carries an ignored int and then extra.
     */
    public final void loadChoices(DataStream in, boolean b) {
        if (in == null) {
            return;
        }
        if (!game.busy) {
            return;
        }

        choices = null;
        active = false;
        chosen = null;

        extra = 0;
        kind = -1;

        System.gc();
        if (!b) {
            return;
        }
        byte count = in.readByte();
        choices = new ClientItem[count];

        for (int i = 0; i < count; i++) {
            choices[i] = readItemFull(in);
        }

        kind = in.readByte();

        if (kind == 0) {
            if (in.readBoolean()) {
                chosen = readItemFull(in);
            }
        } else if (kind == 1) {
            in.readInt();
            extra = in.readInt();
        }

        game.busy = false;
    }

    /**
     * Modes 0 to 3 empty every tray slot except the last and decide what goes into the last one;
     * tray must exist here.
     */
    public final void handleChoices(DataStream in) {
        byte mode = in.readByte();
        String msg = in.readString();

        boolean hasItem = in.readBoolean();
        if (mode == 0 || mode == 1 || mode == 2 || mode == 3) {
            ClientItem pick = null;
            byte slotIndex = 0;
            // With hasItem, the result is read into the last slot, followed by an optional hint.
            // Without it, the last level-1 or level-2 input seen is put into the last slot. flush
            // is set whenever the last slot is filled.
            while (true) {
                if (slotIndex >= tray.length - 1) {
                    if (hasItem) {
                        tray[tray.length - 1] = readItemSimple(in);

                        if (in.readBoolean()) {
                            game.showHint(in.readString());
                        }

                        flush = true;
                    } else {
                        if (pick != null) {
                            tray[tray.length - 1] = pick;
                            flush = true;
                        }
                    }
                    break;
                }

                if (!hasItem) {
                    if (tray[slotIndex] != null && (tray[slotIndex].itemLevel == 1 || tray[slotIndex].itemLevel == 2)) {
                        pick = tray[slotIndex];
                    }
                }

                tray[slotIndex] = null;
                slotIndex++;
            }

        }
        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
    }

    /**
     * Returns each of tray slots 0..3 to the bag, adding amounts to matching bound stacks. If slot
     * 4 holds an item, returning it decides the answer and tray is kept; otherwise tray is dropped
     * and true is returned.
     */
    public final boolean releaseChoices() {
        if (tray == null) {
            return true;
        }

        for (int i = 0; i < 4; i++) {
            if (tray[i] != null) {
                if (mergeItem(tray[i], true, tray[i].value) == -1) {
                    continue;
                }
                tray[i] = null;
            }

        }

        if (tray[4] != null) {
            return tryReturnItem(tray[4]);
        } else {
            tray = null;
            return true;
        }
    }

    /**
     * Mode 0 stores count as the shop balance and removes every bag entry of
     * GameConfig.exchangeItemType.
     */
    public final void handleResult(int count, byte mode, String msg) {
        if (mode == 0) {
            game.shopBalance = count;
            synchronized (items) {
                int n = items.length;
                while (--n >= 0) {
                    if (items[n] != null && items[n].itemType == GameConfig.exchangeItemType) {
                        items[n] = null;
                    }
                }
            }

            pageCount = countPages();
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
    }

    public final void sendPair(int itemA, long itemB) {
        game.mapView.sendPair(itemA, itemB, (byte) 0);
    }

    /**
     * Kinds 10 and 11 only show msg, in panel 506 and 998 respectively. Kind 0 adds the received
     * item, sets or clears the first pending entry with the given id, and stores the int that
     * follows as GameConfig.selectedIndex.
     */
    public final void handleSwap(DataStream in) {
        byte kind = in.readByte();
        String msg = in.readString();
        if (kind == 10 || kind == 11) {
            if (kind == 10) {
                game.hud.panelB = game.hud.createLabeledPanel((short) 506, msg);
            } else {
                game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
            }
            return;
        }
        long id;
        int amount;
        if (kind == 0) {
            ClientItem newItem = readItemSimple(in);

            addItem(newItem);

            id = in.readLong();
            amount = in.readInt();

            if (pending != null) {
                int n = pending.length;
                while (true) {
                    if (--n >= 0) {
                        if (pending[n] == null || pending[n].itemId != id) {
                            continue;
                        }
                        if (amount <= 0) {
                            pending[n] = null;
                        } else {
                            pending[n].value = amount;
                        }
                    }

                    break;
                }
            }

            GameConfig.selectedIndex = in.readInt();
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
    }

    /**
     * Counts units of a type: bound entries add their value and other entries add 1 each, so a
     * bound stack of 5 plus two unbound entries gives 7.
     */
    public final int countType(int targetType) {
        int total = 0;

        int i = items.length;
        while (--i >= 0) {
            if (items[i] != null) {
                if (items[i].itemType != targetType) {
                    continue;
                }

                if (items[i].bound) {
                    total += items[i].value;
                } else {
                    total++;
                }
            }
        }

        return total;
    }

    /**
     * Sent with useItem and requestUse requests.
     */
    public byte slotTag;

    /**
     * Sent with useItem requests.
     */
    public byte slotFlag;

    /**
     * With b false, drops both staged arrays. With b true, reads count level-prefixed items into
     * staged in order and clears busy.
     */
    public final void loadStaged(DataStream reader, byte count, boolean b) {
        if (!b) {
            if (typedSlots != null) {
                int i = typedSlots.length;
                while (--i >= 0) {
                    typedSlots[i] = null;
                }

                typedSlots = null;
            }

            if (staged != null) {
                int i = staged.length;
                while (--i >= 0) {
                    staged[i] = null;
                }

                staged = null;
            }

            System.gc();
            return;
        }

        typedSlots = new ClientItem[8];

        staged = new ClientItem[count];

        for (byte i = 0; i < count; i++) {
            ClientItem item = null;
            if ((item = readItemSimple(reader)) != null) {
                staged[i] = item;

                // Each item is also indexed by typeToSlot(price), so of two items with the same
                // slot code only the later stays in typedSlots.
                typedSlots[typeToSlot(item.price)] = item;
            }
        }

        game.busy = false;
    }

    /**
     * Always drops activeSlots and groups. With b they are rebuilt from the bag: groups holds
     * every level-1 or level-2 item in bag order, and activeSlots holds the equipped ones by
     * typeToSlot(price).
     */
    public final void clearCaches(boolean b) {
        if (activeSlots != null) {
            for (int i = 0; i < activeSlots.length; i++) {
                activeSlots[i] = null;
            }

            activeSlots = null;
        }

        if (groups != null) {
            synchronized (groups) {
                for (int i = 0; i < groups.length; i++) {
                    groups[i] = null;
                }
                groups = null;
            }
        }

        System.gc();
        if (!b) {
            return;
        }
        // The first pass counts the entries so groups can be sized exactly for the second pass.
        int count = 0;
        synchronized (items) {
            pageCount = countPages();

            for (byte i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    if (items[i].itemLevel == 1 || items[i].itemLevel == 2) {
                        count++;
                    }
                }
            }

        }

        groups = new ClientItem[count];

        activeSlots = new ClientItem[8];
        synchronized (groups) {
            int index = 0;
            for (byte i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    if (items[i].itemLevel == 1 || items[i].itemLevel == 2) {
                        groups[index++] = items[i];

                        if (items[i].equipped) {
                            activeSlots[typeToSlot(items[i].price)] = items[i];
                            // An equipped level-1 item also fills quick slot 6 if it is empty; an
                            // item already there is kept.
                            if (items[i].itemLevel == 1 && quickSlots[6] == null) {
                                quickSlots[6] = items[i];
                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * Maps a price code to one of eight equipment slots. Codes 7, 8, 10, 12, 13, 11 and 9 go to
     * slots 0, 1, 2, 3, 4, 6 and 7, codes 0 to 6 share slot 5, and any other code falls back to
     * slot 0. Slot 5 is the one mirrored in quick slot 6.
     */
    private static byte typeToSlot(short itemType) {

        if (itemType == 7) {
            return 0;

        } else if (itemType == 8) {
            return 1;

        } else if (itemType == 10) {
            return 2;

        } else if (itemType == 12) {
            return 3;

        } else if (itemType == 13) {
            return 4;

        } else if (itemType >= 0 && itemType <= 6) {
            return 5;

        } else if (itemType == 11) {
            return 6;

        } else if (itemType == 9) {
            return 7;

        } else {
            return 0;
        }
    }

    /**
     * Sends an equip request only for an item that is not selected and whose slot in activeSlots
     * is empty. An occupied slot shows text 288 and a selected item shows text 324. activeSlots
     * must already be built.
     */
    public final void checkUse(long itemId) {
        if (itemId == -1L) {
            return;
        }
        if (items == null) {
            return;
        }

        int slot;
        if ((slot = this.findIndexById(itemId)) != -1) {
            if (items[slot] != null) {
                if (!items[slot].selected) {
                    if (this.activeSlots[typeToSlot(items[slot].price)] == null) {
                        game.mapView.sendEquipItem(items[slot].itemId);
                    } else {
                        game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[288]);
                    }
                } else {
                    game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[324]);
                }
            }
        }
    }

    /**
     * By short-circuit the id is read only for mode 0; other modes, or an id not in the bag, only
     * show msg.
     */
    public final void handleCommit(DataStream in) {
        byte mode = in.readByte();
        String msg = in.readString();

        int slot;
        if (mode != 0 || (slot = this.findIndexById(in.readLong())) == -1
                || items[slot] == null) {
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);

            return;
        }

        synchronized (items) {
            this.activeSlots[typeToSlot(items[slot].price)] = items[slot];

            items[slot].equipped = true;

            // The first attribute coded 3003 becomes 3004 with value 64; removeAndNotify and
            // handleBatch swap it back.
            for (int i = 0; i < items[slot].attributes.length; i++) {
                if (items[slot].attributes[i][0] == 3003) {
                    items[slot].attributes[i][0] = 3004;
                    items[slot].attributes[i][1] = 64;

                    break;
                }
            }

            // Slot 5 items are also mirrored into quick slot 6.
            if (typeToSlot(items[slot].price) == 5) {
                quickSlots[6] = items[slot];
            }

            game.hud.panelB = game.hud.createLabeledPanel((short) 17, msg);
        }
    }

    public final void sendDrop(long itemId) {
        game.mapView.sendDrop(itemId);
    }

    /**
     * Clears the item's equipment slot. With value left, the item stays in the bag unequipped;
     * otherwise it is removed. msg is shown even when the id is unknown.
     */
    private void removeAndNotify(long itemId, String msg) {
        int slot;
        if ((slot = findIndexById(itemId)) == -1 || items[slot] == null) {
            if (msg != null) {
                game.hud.panelB = game.hud.createLabeledPanel((short) 17, msg);
            }

            return;
        }

        byte slotType = typeToSlot(items[slot].price);

        if (activeSlots != null) {
            activeSlots[slotType] = null;
        }

        if (items[slot].value > 0) {
            items[slot].equipped = false;

            for (int i = 0; i < items[slot].attributes.length; i++) {
                if (items[slot].attributes[i][0] == 3004) {
                    items[slot].attributes[i][0] = 3003;
                    items[slot].attributes[i][1] = 11;

                    break;
                }
            }
        } else {
            items[slot] = null;
            pageCount = countPages();
        }

        if (slotType == 5) {
            quickSlots[6] = null;
        }

        if (msg != null) {
            game.hud.panelB = game.hud.createLabeledPanel((short) 17, msg);
        }
    }

    /**
     * Reads an item id to unequip, then an optional list of more ids, then an optional list of ids
     * to unbind from the quick bar, and finally the message, shown in panel 17. Unlike
     * removeAndNotify, entries with no value left stay in the bag.
     */
    public final void handleBatch(DataStream in) {
        int slot;
        if ((slot = this.findIndexById(in.readLong())) != -1
                && items[slot] != null) {
            byte slotType = typeToSlot(items[slot].price);

            if (this.activeSlots != null) {
                activeSlots[slotType] = null;
            }

            items[slot].equipped = false;

            for (int i = 0; i < items[slot].attributes.length; i++) {
                if (items[slot].attributes[i][0] == 3004) {
                    items[slot].attributes[i][0] = 3003;
                    items[slot].attributes[i][1] = 11;

                    break;
                }
            }

            if (slotType == 5) {
                quickSlots[6] = null;
            }

        }

        boolean hasGroup;

        if (hasGroup = in.readBoolean()) {
            int total = in.readInt();
            for (int i = 0; i < total; i++) {
                int subSlot;
                if ((subSlot = this.findIndexById(in.readLong())) != -1
                        && items[subSlot] != null) {
                    byte subSlotType = typeToSlot(items[subSlot].price);
                    if (this.activeSlots != null) {
                        activeSlots[subSlotType] = null;
                    }

                    items[subSlot].equipped = false;

                    for (int k = 0; k < items[subSlot].attributes.length; k++) {
                        if (items[subSlot].attributes[k][0] == 3004) {
                            items[subSlot].attributes[k][0] = 3003;
                            items[subSlot].attributes[k][1] = 11;

                            break;
                        }
                    }

                    if (subSlotType == 5) {
                        quickSlots[6] = null;
                    }
                }
            }
        }

        boolean hasUnbind;

        if (hasUnbind = in.readBoolean()) {
            int total = in.readInt();

            for (int i = 0; i < total; i++) {
                unbindSlot(in.readLong());
            }
        }
        String msg = in.readString();

        game.hud.panelB = game.hud.createLabeledPanel((short) 17, msg);
    }

    /**
     * Sends the item's quick-bar layer, not its id.
     */
    public final void sendSelect(ClientItem item) {
        if (item == null) {
            return;
        }

        game.mapView.sendSlotSelect(item.layer);
    }

    /**
     * Puts one bag item into the first free of tray slots 0..3, splitting a single unit off a
     * bound stack above one and otherwise moving the item out of the bag by id. Items bound to the
     * quick bar or equipped are refused with text 171; without a tray nothing happens.
     */
    public final void tryQuickAdd(ClientItem src) {
        if (src == null) {
            return;
        }
        if (src.visible || src.equipped) {
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[171]);
            return;
        }

        if (tray == null) {
            return;
        }

        for (byte i = 0; i < 4; i++) {
            if (tray[i] == null) {
                if (src.bound && src.value > 1) {
                    tray[i] = src.copy();
                    tray[i].value = 1;
                    src.value--;
                } else {
                    tray[i] = src;
                    indexOfItem(src);
                }
                break;
            }
        }

    }

    /**
     * Returns the tray entry with item's id to the bag, adding one unit to a matching bound stack.
     * An id not in the tray counts as success. A full bag shows text 271, leaves the entry in the
     * tray and returns false.
     */
    public final boolean tryReturnItem(ClientItem item) {
        if (tray == null || item == null) {
            return true;
        }

        int slotFound = -1;

        synchronized (tray) {
            int i = tray.length;
            while (--i >= 0) {
                if (tray[i] != null) {
                    if (tray[i].itemId == item.itemId) {
                        slotFound = i;

                        break;
                    }
                }
            }
        }

        if (slotFound == -1) {
            return true;
        }
        if (mergeItem(tray[slotFound], true, 1) != -1) {
            tray[slotFound] = null;

            return true;
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[271]);

        return false;
    }

    /**
     * Fills the tray with the input types of recipe row index and submits it. Every input type
     * must be in the bag; otherwise text 323 is shown and nothing moves.
     */
    public final void useGroup(int index) {
        if (grid == null || index < 0 || index >= grid.length
                || grid[index] == null) {
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[323]);

            return;
        }

        boolean hasAll = true;

        // Only the first four entries of a row are looked up as inputs; the fifth is not.
        for (int i = 0; i < 4; i++) {
            int itemSlot = this.findIndexByType(grid[index][i].id);
            if (itemSlot == -1) {
                hasAll = false;
                break;
            }
        }

        if (!hasAll) {
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[323]);

            return;
        }

        ItemMenu menu = null;

        // Items move only when the hud menu exists; menu entry 6 is selected first.
        if ((menu = game.hud.menu) != null) {
            menu.selectById(6);

            for (int i = 0; i < 4; i++) {
                int itemSlot;
                if ((itemSlot = this.findIndexByType(grid[index][i].id)) == -1) {
                    continue;
                }
                tryQuickAdd(items[itemSlot]);
            }

            submitGroup();
        }
    }

    /**
     * Sends the ids of the filled input slots packed to the front, with -1 for the rest, so inputs
     * in slots 0 and 2 send [a, b, -1, -1]. An occupied result slot shows text 292, and fewer than
     * two inputs show text 291. busy is set before sending.
     */
    public final void submitGroup() {
        if (tray[tray.length - 1] != null) {
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[292]);

            return;
        }

        long ids[] = new long[4];
        int count = 0;

        for (int i = 0; i < 4; i++) {
            ids[i] = -1L;

            if (tray[i] != null) {
                ids[count] = tray[i].itemId;
                count++;
            }
        }

        if (count <= 1) {
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[291]);

            return;
        }

        game.busy = true;

        game.mapView.sendCombine(ids[0], ids[1], ids[2], ids[3]);
    }

    /**
     * Mode 0 uses panel 309; any other mode uses panel 998.
     */
    public final void handleNotice(DataStream reader) {
        byte mode = reader.readByte();
        String msg = reader.readString();
        if (mode == 0) {
            game.hud.panelB = game.hud.createLabeledPanel((short) 309, msg);
        } else {
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
        }
    }

    /**
     * Mode 0 sets the item's count without a message; other modes only show msg.
     */
    public final void handleRefresh(DataStream reader) {
        byte mode = reader.readByte();
        String msg = reader.readString();
        if (mode == 0) {
            removeCount(reader.readLong(), reader.readInt());
        } else {
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
        }
    }

    /**
     * Makes sure a five-slot tray exists, four inputs plus a result slot, and sets page to
     * pageCount / 15 rounded up, so 31 gives 3.
     */
    public final void releaseTray() {
        if (tray == null) {
            tray = new ClientItem[5];
        }
        page = (pageCount / 15 + (pageCount % 15 > 0 ? 1 : 0));
    }

    /**
     * True when an equipped level-1 or level-2 item lies below index capacity.
     */
    public final boolean hasActiveEquip() {
        int n = 0;
        while (n < capacity) {
            if (items[n] != null) {
                if (items[n].itemLevel != 1 && items[n].itemLevel != 2) {
                    n++;
                } else {
                    if (items[n].equipped) {
                        return true;
                    }
                    n++;
                }
            } else {
                n++;
            }
        }
        return false;
    }

    /**
     * True when quick slots 0..5 hold a level-3 item; slot 6 is not checked.
     */
    public final boolean hasWeapon() {
        if (quickSlots != null) {
            int n = 0;
            while (n < quickSlots.length - 1) {
                if (quickSlots[n] != null) {
                    if (quickSlots[n].itemLevel == 3) {
                        return true;
                    }
                    n++;
                } else {
                    n++;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Requests the first empty quick slot among 0..5 for the item; when none is free, text 290 is
     * shown.
     */
    public final void sendEquipSlot(long itemId) {
        if (quickSlots != null) {
            for (byte i = 0; i < quickSlots.length - 1; i++) {
                if (quickSlots[i] == null) {
                    game.mapView.sendEquipSlot(itemId, i);

                    return;
                }
            }
        }
        game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[290]);
    }

    /**
     * Kind 0 binds the item to quick slot slotIdx: it becomes visible, takes the slot as its
     * layer, and its first 3005 attribute becomes 3006 with 89. The index is checked after the
     * whole message has been read, so an out-of-range slot is ignored without leaving fields in
     * the stream.
     */
    public final void handleSlotBind(DataStream reader) {
        byte kind = reader.readByte();
        byte slotIdx = reader.readByte();
        String msg = reader.readString();
        if (kind != 0) {
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
            return;
        }
        long itemId = reader.readLong();
        if (slotIdx < 0 || slotIdx >= quickSlots.length) {
            return;
        }
        synchronized (items) {
            int n = items.length;
            while (true) {
                if (--n >= 0) {
                    if (items[n] == null || items[n].itemId != itemId) {
                        continue;
                    }
                    quickSlots[slotIdx] = items[n];
                    items[n].visible = true;

                    items[n].layer = slotIdx;
                    for (int i = 0; i < items[n].attributes.length; i++) {
                        if (items[n].attributes[i][0] == 3005) {
                            items[n].attributes[i][0] = 3006;
                            items[n].attributes[i][1] = 89;
                            break;
                        }
                    }

                }

                break;
            }
        }

    }

    /**
     * Reverses handleSlotBind for the first entry with the id: it clears the quick slot named by
     * the entry's layer, hides the entry and turns 3006 back into 3005 with 12.
     */
    public final void unbindSlot(long itemId) {
        synchronized (items) {
            int n = items.length;
            while (true) {
                if (--n >= 0) {
                    if (items[n] == null || items[n].itemId != itemId) {
                        continue;
                    }
                    if (items[n].layer >= 0 && items[n].layer < quickSlots.length) {
                        quickSlots[items[n].layer] = null;
                    }
                    items[n].visible = false;

                    for (int i = 0; i < items[n].attributes.length; i++) {
                        if (items[n].attributes[i][0] == 3006) {
                            items[n].attributes[i][0] = 3005;
                            items[n].attributes[i][1] = 12;
                            break;
                        }
                    }
                    break;
                }

                break;
            }
        }

    }

    /**
     * A source id other than -1 is removed outright (count 0); mode 0 then adds the item that
     * follows.
     */
    public final void handleUse(DataStream reader) {
        if (reader == null) {
            return;
        }
        long sourceId = reader.readLong();
        byte mode = reader.readByte();
        String msg = reader.readString();
        if (sourceId != -1L) {
            removeCount(sourceId, 0);
        }
        if (mode == 0) {
            ClientItem newItem = readItemSimple(reader);

            addItem(newItem);
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
    }

    /**
     * Applies count records of id, animFrame and value under one lock; a value of 0 or less
     * removes the entry. Ids not in the bag are skipped but still read, and pageCount is
     * recomputed once at the end.
     */
    public final void handleBatchUpdate(DataStream reader) {
        int count;
        if ((count = reader.readInt()) > 0) {
            synchronized (items) {
                for (int k = 0; k < count; k++) {
                    long id = reader.readLong();
                    int dur = reader.readInt();
                    int val = reader.readInt();
                    int n = items.length;
                    while (--n >= 0) {
                        if (items[n] == null || items[n].itemId != id) {
                            continue;
                        }
                        if (val <= 0) {
                            items[n] = null;
                        } else {
                            items[n].animFrame = dur;

                            items[n].value = val;
                        }

                        break;
                    }
                }
            }

            pageCount = countPages();
        }
    }

    /** 判断加入指定数量的物品后背包是否仍能容纳（每90个占一格） */
    private boolean canAdd(int itemType, int count) {
        // Type 30001 is always accepted; type -1 only compares pageCount with capacity.
        if (itemType == 30001) {
            return true;
        }

        if (itemType == -1) {
            if (pageCount < capacity) {
                return true;
            }

            return false;
        }

        synchronized (items) {
            int used = 0;
            boolean found = false;

            int i = items.length;
            while (--i >= 0) {
                if (items[i] != null) {
                    int curr = 0;
                    // A bound entry of the same type is counted with the added amount, level-6
                    // items count 1, and other entries count their value; each takes amount / 90
                    // rounded up, and a negative result counts as -1. With capacity 30 and entries
                    // of 85 of the type and 1 of another, adding 10 gives 2 + 1 = 3 slots and
                    // succeeds.
                    if (items[i].itemType == itemType && items[i].bound) {
                        curr = items[i].value + count;

                        found = true;
                    } else {
                        curr = items[i].itemLevel == 6 ? 1 : items[i].value;
                    }

                    int slots = curr / 90 + (curr % 90 > 0 ? 1 : 0);
                    used += slots < 0 ? -1 : slots;
                }
            }

            // When no bound entry of the type exists, the added amount needs slots of its own:
            // adding 100 needs 2.
            if (found == false) {
                int slots = count / 90 + (count % 90 > 0 ? 1 : 0);
                used += slots < 0 ? -1 : slots;
            }

            return used <= capacity;
        }
    }

    /**
     * Acts only while busy. Reads count recipe rows of five icons each and marks which of the
     * first four entries of each row the bag covers; a count of 0 or less is followed by a message
     * instead. busy is cleared afterwards.
     */
    public final void handleGrid(DataStream in) {
        if (in == null) {
            return;
        }
        if (!game.busy) {
            return;
        }

        clearGrid();
        int count;
        if ((count = in.readInt()) > 0) {
            grid = new MenuIcon[count][5];

            for (int i = 0; i < count; i++) {
                for (int j = 0; j < 5; j++) {
                    grid[i][j] = new MenuIcon(game, in.readInt(), in.readString(), in.readInt());
                }

                boolean[] mark = new boolean[4];
                int m = 0;
                synchronized (items) {
                    int n = items.length;
                    while (--n >= 0) {
                        if (items[n] != null) {
                            for (int k = 0; k < 4; k++) {
                                if (mark[k]) {
                                    continue;
                                }
                                if (grid[i][k].id != items[n].itemType) {
                                    continue;
                                }

                                // A bound stack can cover as many entries of its type as its
                                // value: a stack of 3 covers both of two matching entries, while a
                                // stack of 1 covers only one. An unbound item covers one entry.
                                // The scan stops early once all four are marked.
                                if (items[n].bound) {
                                    for (int c = 0; c < items[n].value; c++) {
                                        for (int l = 0; l < 4; l++) {
                                            if (mark[l]) {
                                                continue;
                                            }

                                            if (grid[i][l].id != grid[i][k].id) {
                                                continue;
                                            }

                                            grid[i][l].loaded = true;
                                            mark[l] = true;
                                            m++;
                                            break;
                                        }
                                    }
                                } else {
                                    grid[i][k].loaded = true;
                                    mark[k] = true;
                                    m++;
                                }
                                break;
                            }

                        }

                        if (m >= 4) {
                            break;
                        }
                    }
                }
            }
        } else {
            String msg = in.readString();
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
        }

        game.busy = false;
    }

    public final void clearGrid() {
        if (grid != null) {
            int i = grid.length;
            while (true) {
                if (--i <= 0) {
                    break;
                }
                for (byte j = 0; j < 5; j++) {
                    grid[i][j] = null;
                }
                grid[i] = null;
            }
            grid = null;
        }
    }

    /**
     * Reads count pairs of id and count, each setting that item's count, then shows the trailing
     * message if it is not null.
     */
    public final void handleBatchRemove(DataStream in) {
        if (in == null) {
            return;
        }

        int count;

        if ((count = in.readInt()) > 0) {
            for (int j = 0; j < count; j++) {
                removeCount(in.readLong(), in.readInt());
            }
        }

        String msg;
        if ((msg = in.readString()) != null) {
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
        }
    }

    /**
     * Allows only 0 to 1, 1 to 2, 2 to 3, and 3 to either 0 or 5; every other pair, staying put
     * included, is refused.
     */
    public static boolean isValidTransition(byte from, byte to) {

        if (from == 0 && to == 1) {
            return true;
        }

        if (from == 1 && to == 2) {
            return true;
        }

        if (from == 2 && to == 3) {
            return true;
        }

        if (from == 3 && (to == 0 || to == 5)) {
            return true;
        }

        return false;
    }

    /**
     * The items come inside a byte block read through a fresh reader from ObjectFactory. Each is
     * merged with fromInventory false, so a bound stack takes the sent value instead of adding to
     * it.
     */
    public final void handleMerge(DataStream in) {
        if (in != null) {
            byte[] bytes = in.readBytes();
            DataStream dis = ObjectFactory.newReader();
            dis.setBuffer(bytes);

            ClientItem newItem = null;

            int count = dis.readInt();

            for (int i = 0; i < count; i++) {
                if ((newItem = readItemSimple(dis)) != null) {
                    mergeItem(newItem, false, newItem.value);
                }
            }
        }
    }

    /**
     * Each image id comes with encoded bytes that Image.createImage decodes. The image is stored
     * in the string table under that id and set as the icon of every bag and reserve entry whose
     * color equals the id. Null data is skipped.
     */
    public final void handleImages(DataStream in) {
        if (in == null) {
            return;
        }

        int count = in.readInt();

        for (int i = 0; i < count; i++) {
            int imgId = in.readInt();
            byte[] data = in.readBytes();
            Image img = null;
            if (data != null) {
                img = Image.createImage(data, 0, data.length);
            }

            if (img != null) {
                game.stringTable.putImage(imgId, img);

                if (items != null) {
                    synchronized (items) {
                        int n = items.length;
                        while (--n >= 0) {
                            if (items[n] != null) {
                                if (items[n].color == imgId) {
                                    items[n].icon = img;
                                }
                            }
                        }
                    }
                }

                if (reserve != null) {
                    synchronized (reserve) {
                        int n = reserve.length;
                        while (--n >= 0) {
                            if (reserve[n] != null) {
                                if (reserve[n].color == imgId) {
                                    reserve[n].icon = img;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the bag entry with source's id and returns its former index, or -1.
     */
    private int indexOfItem(ClientItem source) {
        if (source != null) {
            return removeById(source.itemId);
        }

        return -1;
    }

    /**
     * Searches from the end, removes the first entry found and recomputes pageCount.
     */
    private int removeById(long targetId) {
        int idx = -1;

        if (items != null) {
            synchronized (items) {
                for (int i = items.length; --i >= 0;) {
                    if (items[i] != null) {
                        if (items[i].itemId != targetId) {
                            continue;
                        }

                        items[i] = null;
                        pageCount = countPages();
                        idx = i;

                        break;
                    }
                }

                return idx;
            }
        }

        return idx;
    }

    /**
     * mergeItem with fromInventory false: a bound item replaces the count of its stack, and
     * anything else takes a free entry.
     */
    private int addItem(ClientItem newItem) {
        return mergeItem(newItem, false, 0);
    }

    /**
     * Mode 0 sets the counts of two items, removing either at 0 or less, and adds the resulting
     * item.
     */
    public final void handleTransfer(DataStream in) {
        byte mode = in.readByte();
        String msg = in.readString();
        if (mode == 0) {
            long idA = in.readLong();
            int countA = in.readInt();
            long idB = in.readLong();
            int countB = in.readInt();

            removeCount(idA, countA);
            removeCount(idB, countB);

            addItem(readItemSimple(in));
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);

        System.gc();
    }

    /**
     * Same as setSlotField with the arguments swapped.
     */
    public final void setSlotByte(byte flag, int value) {
        this.setSlotField(value, flag);
    }

    /**
     * Flag 0 writes the map view's primary value and any other flag writes the secondary one; the
     * value is cut to a short.
     */
    private void setSlotField(int value, byte flag) {
        if (flag == 0) {
            game.worldMap.mapView.primaryValue = (short) value;
        } else {
            game.worldMap.mapView.secondaryValue = (short) value;
        }
    }

    /**
     * Returns the highest index holding the type, or -1.
     */
    public final int findIndexByType(int idType) {
        if (items != null) {
            synchronized (items) {

                for (int i = items.length; --i >= 0;) {
                    if (items[i] != null) {
                        if (items[i].itemType == idType) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the highest index holding the id, or -1.
     */
    private int findIndexById(long idItemId) {
        if (items != null) {
            synchronized (items) {
                int n = items.length;
                while (--n >= 0) {
                    if (items[n] != null) {
                        if (items[n].itemId == idItemId) {
                            return n;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Flag 0 reads a kind into the kind field. Kind 0 carries count changes followed by new items
     * and sets active only if items were added; kind 1 carries count changes and always sets
     * active. msg is shown for every flag.
     */
    public final void handleCatalog(DataStream in, byte flag, String msg) {
        if (flag == 0) {
            kind = in.readByte();

            if (kind == 0) {
                byte removeCount = in.readByte();
                for (byte k = 0; k < removeCount; k++) {
                    removeCount(in.readLong(), in.readInt());
                }

                byte addCount;
                if ((addCount = in.readByte()) > 0) {
                    active = true;
                    for (byte k = 0; k < addCount; k++) {
                        addItem(readItemSimple(in));
                    }
                }
            } else if (kind == 1) {
                byte removeCount = in.readByte();
                for (byte k = 0; k < removeCount; k++) {
                    removeCount(in.readLong(), in.readInt());
                }

                active = true;
            }
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
    }

    /**
     * Reads the shop balance, a value for the map view's primary slot, a done flag and a group
     * count; the groups arrive as one byte block loaded into buf. Each group starts with a byte
     * item count, where -1 marks an empty group. Text 2 is shown when done is set.
     */
    public final void handleBulk(DataStream reader, DataStream buf) {
        if (reader == null) {
            return;
        }
        game.shopBalance = reader.readInt();
        this.setSlotField(reader.readInt(), (byte) 0);

        boolean done = reader.readBoolean();

        byte count;
        if ((count = reader.readByte()) > 0) {

            buf.setBuffer(reader.readBytes());

            for (byte i = 0; i < count; i++) {
                byte totalItems;
                if ((totalItems = buf.readByte()) == -1) {
                    continue;
                }

                ClientItem newItem = null;
                for (int k = 0; k < totalItems; k++) {
                    if ((newItem = this.readItemSimple(buf)) != null) {
                        addItem(newItem);
                    }
                }
            }
        }

        if (done) {
            game.hud.panelB = game.hud.createLabeledPanel((short) 998, Strings.texts[2]);
        }
    }

    /**
     * Moves entries toward the front while keeping their order, so [a, -, -, b, c] becomes [a, b,
     * c, -, -]. Quick and equipment slots hold references rather than indexes, so they stay valid.
     */
    public final void compactItems() {
        if (items != null) {
            synchronized (items) {
                int cap = items.length;
                for (int n = 0; n < cap; n++) {
                    if (items[n] == null) {
                        for (int k = n; k < cap; k++) {
                            if (items[k] != null) {
                                items[n] = items[k];
                                items[k] = null;
                                break;
                            }
                        }
                    }
                }
            }
        }

        System.gc();
    }

    public final void sendFlag(long itemId) {
        game.mapView.sendFlag(itemId);
    }

    /**
     * Mode 10 carries only an item to add and no message. For other modes the message follows, and
     * mode 0 removes the item with the given id.
     */
    public final void handleRelease(DataStream reader) {
        byte mode = reader.readByte();
        if (mode == 10) {
            addItem(readItemSimple(reader));

            return;
        }

        String msg = reader.readString();
        if (mode == 0) {
            removeCount(reader.readLong(), 0);
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
    }

    /**
     * Adds one level-prefixed item, as handleEntry does.
     */
    public final void handleClearItem(DataStream reader) {
        if (reader != null) {
            addItem(readItemSimple(reader));
        }
    }

    public final void sendReturn(long targetId) {
        game.mapView.sendReturn(targetId);
    }

    /**
     * With single, the first level-8 item is removed and targetType is ignored; otherwise the
     * first item of targetType is removed. Both searches run from the end of the array.
     */
    public final void handleSetType(DataStream in) {
        boolean single = in.readBoolean();
        int targetType = in.readInt();
        String msg = in.readString();

        if (single) {
            synchronized (items) {
                for (int n = items.length; --n >= 0;) {
                    if (items[n] != null) {
                        if (items[n].itemLevel != 8) {
                            continue;
                        }

                        items[n] = null;
                        pageCount = countPages();
                        break;
                    }
                }
            }
        } else {
            synchronized (items) {
                int n = items.length;

                while (--n >= 0) {
                    if (items[n] != null) {
                        if (items[n].itemType != targetType) {
                            continue;
                        }

                        items[n] = null;
                        pageCount = countPages();

                        break;
                    }
                }
            }
        }

        game.hud.panelB = game.hud.createLabeledPanel((short) 998, msg);
    }

    public final void sendRetire(long itemId) {
        game.mapView.sendRetire(itemId);
    }
    // The list screen's open state.
    public boolean pendingSelect;
    public int state;
    public int nextState;

    /** A trade is open while its loadout exists. */
    public final boolean hasPendingTrade() {
        return loadout != null;
    }

    /** The own stall is open while the shop mode holds staged items. */
    public final boolean isStallOpen() {
        return staged != null;
    }

    /**
     * Only recomputes pageCount.
     */
    public final void refreshQuickBar() {
        pageCount = countPages();
    }

    /** Drops the selected item. */
    public final void clearSelection() {
        sharedItem = null;
    }

    /**
     * Rebuilds the equipment caches when clear is true; otherwise only drops them.
     */
    public final void refresh(boolean clear) {
        clearCaches(clear);
    }
}
