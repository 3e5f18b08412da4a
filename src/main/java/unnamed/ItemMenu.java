/*
 * Runs a horizontal strip of tab sprites, where the selected sprite is cast to ListScreen and
 * becomes the page that keys and painting act on. setup fixes the geometry and takes the selected
 * item as state, so items must be added and a cursor chosen before it runs, because moveUp,
 * moveDown, refresh, handleKey and paint all dereference state. handleKey routes each key first by
 * direction and then by the current page's kind. Left and right either switch tabs or adjust a
 * value inside the page, while up and down move the static row, step and page counters that every
 * ItemMenu shares. paint draws the visible tabs, the selected page's contents below them, blinking
 * scroll arrows and a bottom command bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemMenu {
    /**
     * Tab sprites in display order; cursor and scrollOffset both index into this list.
     */
    private ItemList items;
    /**
     * The selected item cast to ListScreen. setup and refresh set it, and handleKey and paint read
     * its kind to pick per-page behaviour, so it must be non-null before any key or paint call
     * arrives.
     */
    public ListScreen state;
    /**
     * Upper bound on items when positive; zero or negative means addItem never refuses a non-null
     * item.
     */
    private int capacity;
    public boolean active;
    /**
     * Index of the selected tab. It stays -1 until selectIndex or selectById picks one, and while
     * it is -1, currentItem yields null.
     */
    private int cursor;
    /**
     * Index of the tab drawn in the leftmost slot. paint skips indexes outside 0..size-1, so a
     * negative value just leaves the leading slots empty.
     */
    private int scrollOffset;
    private int originX;
    private int originY;
    private int width;
    private int height;
    /**
     * Number of 36-pixel tab slots that fit in width; it is computed only when setup runs with
     * active true.
     */
    private int visibleCount;
    /**
     * Shared by every ItemMenu instance. subIndex is the focused row inside the current page, and
     * 0 means the tab strip has focus, where left and right switch tabs.
     */
    public static short subIndex;
    /**
     * Horizontal step within a row for pages of kind 5, 6 and 7; refresh clears it together with
     * subIndex.
     */
    public static byte subStep;
    public static short tick;
    /**
     * Scroll position inside the paged lists of kind 0 and 6 pages, moved by 1 with left and right
     * and by 5 with up and down.
     */
    public static short scrollStep;
    /**
     * Current page of the list on kind 0 and 6 pages; on kind 0 a change also requests the
     * matching page from mapView.
     */
    public static short pageIndex;
    private Game game;

    /**
     * A capacity of zero or less builds the list without a size, and addItem then skips its
     * capacity check.
     */
    public ItemMenu(Game game, int capacity) {
        this.game = game;
        this.capacity = capacity;
        if (capacity > 0) {
            this.items = new ItemList(capacity);
        } else {
            this.items = new ItemList();
        }
        this.cursor = -1;
        this.active = false;
    }

    /**
     * Appends a tab. It returns false for null, or when a positive capacity is already reached,
     * e.g. capacity 3 with size 3.
     */
    public final boolean addItem(Sprite item) {
        if (item == null) {
            return false;
        }
        if (this.capacity > 0) {
            if (this.items.size < this.capacity) {
                this.items.add(item);
                return true;
            }
            return false;
        }
        this.items.add(item);
        return true;
    }

    /**
     * Takes state from the selected item here, so it must run after items are added and a cursor
     * is chosen; with cursor -1, state becomes null. With active false, visibleCount keeps its
     * earlier value.
     */
    public final void setup(boolean active, int originX, int originY, int width, int height) {
        this.active = active;
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
        if (active) {
            // Example: a width of 176 gives 4 whole slots of 36 pixels, and the remainder is
            // dropped.
            this.visibleCount = width / 36;
        }
        this.state = (ListScreen) this.currentItem();
    }

    /**
     * Moves the cursor without touching state, so setup has to run afterwards for the page to
     * follow. Indexes 0 and 1 keep the current scrollOffset, while larger ones scroll so the
     * cursor sits in the fourth slot, e.g. index 5 gives scrollOffset 2.
     */
    public final boolean selectIndex(int index) {
        if (index < this.items.size) {
            this.cursor = index;
            if (index > 1) {
                this.scrollOffset = index - 3;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null when the list is empty or no cursor is set; setup and refresh cast the result
     * to ListScreen.
     */
    private Sprite currentItem() {
        return (Sprite) (this.items.size > 0 && this.cursor >= 0 ? this.items.get(this.cursor) : null);
    }

    /**
     * Selects the tab whose Sprite.kind equals id and places it in the third slot, clamped at 0,
     * so cursor 1 gives scrollOffset 0. The loop does not stop at a match: with duplicate kinds
     * the last one ends selected and refresh runs once per match. With no match, nothing changes.
     */
    public final void selectById(int id) {
        Object placeholder = null;
        for (int index = 0; index < this.items.size; index++) {
            Sprite item;
            if ((item = (Sprite) this.items.get(index)).kind == id) {
                this.cursor = index;
                this.scrollOffset = this.cursor - 2;
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
                this.refresh();
            }
        }
    }

    /**
     * Acts only while active and not already on the first tab. It scrolls one slot left when the
     * cursor passes the leftmost visible tab.
     */
    private boolean moveUp() {
        if (this.active && this.cursor > 0) {
            --this.cursor;
            if (this.cursor < this.scrollOffset) {
                --this.scrollOffset;
            }
            this.refresh();
            return true;
        }
        return false;
    }

    /**
     * Mirrors moveUp and scrolls right once the cursor reaches scrollOffset + visibleCount.
     * Example: visibleCount 4, scrollOffset 0, and cursor going from 3 to 4 gives scrollOffset 1.
     */
    private boolean moveDown() {
        if (this.active && this.cursor < this.items.size - 1) {
            ++this.cursor;
            if (this.cursor >= this.scrollOffset + this.visibleCount) {
                ++this.scrollOffset;
            }
            // The outgoing page is kept so that moving from a kind 3 page straight to a kind 5
            // page carries its pageMode over.
            ListScreen previous = this.state;
            this.refresh();
            if (previous.kind == 3 && this.state.kind == 5) {
                this.state.pageMode = previous.pageMode;
            }
            return true;
        }
        return false;
    }

    /**
     * Order matters here: the outgoing page gets refresh() before state is replaced, and the
     * incoming page gets update() after. subIndex and subStep restart so the new page opens with
     * focus on the tab strip, but scrollStep and pageIndex keep their values.
     */
    private void refresh() {
        this.state.refresh();
        subIndex = 0;
        subStep = 0;
        this.state = (ListScreen) this.currentItem();
        this.state.update();
        // Zeroes the first three painter scroll offsets and resets the scene view, so the new page
        // starts unscrolled.
        this.game.hud.uiPainter.scrollOffsets[0] = 0;
        this.game.hud.uiPainter.scrollOffsets[1] = 0;
        this.game.hud.uiPainter.scrollOffsets[2] = 0;
        this.game.scene.resetView();
    }

    /**
     * Each direction accepts two codes: a negative one and a digit character code (54 is '6', 52
     * is '4', 56 is '8', 50 is '2'). Branches that change something mostly return; the rest break
     * out of the labelled switch and leave everything unchanged.
     */
    public final void handleKey(int key) {
        l1: switch (key) {
            // right
            case -4:
            case 54: {
                switch (this.state.kind) {
                    case 0: {
                        // With focus on the strip, right switches tabs; inside the list it nudges
                        // scrollStep up by 1, capped at 19.
                        if (subIndex == 0) {
                            this.moveDown();
                            return;
                        }
                        if (scrollStep < 19) {
                            ++scrollStep;
                            return;
                        }
                        break;
                    }
                    // Kind 1 pages ignore rows for left and right and always switch tabs.
                    case 1: {
                        this.moveDown();
                        return;
                    }
                    case 4: {
                        if (subIndex == 0) {
                            this.moveDown();
                            return;
                        }
                        // Raises one counter only while it is under 99 and the shared budget,
                        // mapView.actionid minus the sum of all counters, is still positive.
                        // Example: a budget of 10 with counters 3, 4 and 2 leaves 1, so one more
                        // increment is allowed.
                        if (subIndex > 0 && this.game.scene.counters[subIndex - 1] < 99) {
                            int remaining = this.game.worldMap.mapView.actionid;
                            for (int index = 0; index < this.game.scene.counters.length; ++index) {
                                remaining -= this.game.scene.counters[index];
                            }
                            if (remaining > 0) {
                                int n = subIndex - 1;
                                this.game.scene.counters[n] = (byte) (this.game.scene.counters[n] + 1);
                                return;
                            }
                        }
                        break;
                    }
                    case 5: {
                        if (subIndex == 0) {
                            this.moveDown();
                            return;
                        }
                        // Each entry has two horizontal steps. Step 0 goes to step 1, then to the
                        // next entry at step 0, up to entryCount: (1,0) to (1,1) to (2,0).
                        if (subStep < 1) {
                            ++subStep;
                            return;
                        }
                        if (subIndex < this.state.entryCount) {
                            subStep = 0;
                            ++subIndex;
                            return;
                        }
                        break;
                    }
                    case 6: {
                        if (subIndex == 0) {
                            // Tab switching from a kind 6 page waits for
                            // objectList.releaseChoices() to return true; otherwise the key is
                            // swallowed.
                            if (!this.game.objectList.releaseChoices()) return;
                            this.moveDown();
                            return;
                        }
                        // Row 1 steps subStep up to 5, and rows below it move scrollStep up to 14.
                        if (subIndex == 1) {
                            if (subStep < 5) {
                                ++subStep;
                                return;
                            }
                            break;
                        }
                        if (scrollStep < 14) {
                            ++scrollStep;
                            return;
                        }
                        break;
                    }
                    case 7: {
                        // A kind 7 page in mode 0 has no horizontal steps, so left and right
                        // always switch tabs there.
                        if (subIndex == 0 || this.state.mode == 0) {
                            this.moveDown();
                            return;
                        }
                        if (subStep < 4) {
                            ++subStep;
                            return;
                        }
                        break;
                    }
                    case 10: {
                        if (subIndex == 0) {
                            this.moveDown();
                            return;
                        }
                        // Both directions toggle the same flag. The overrides run after the toggle
                        // so forced values always win: setting 0 stays on when locked, and setting
                        // 3 stays off when ownerId is -1.
                        this.game.scene.toggles[subIndex - 1] = !this.game.scene.toggles[subIndex - 1];
                        if (this.game.worldMap.mapView.hasShield) {
                            this.game.scene.toggles[0] = true;
                        }
                        if (this.game.worldMap.mapView.ownerId == -1) {
                            this.game.scene.toggles[3] = false;
                        }
                        this.game.hud.uiPainter.defaultText = null;
                        return;
                    }
                    case 11: {
                        if (subIndex == 0) {
                            this.moveDown();
                            return;
                        }
                        // Acts only while the scene is dirty and names exist. It sends the chosen
                        // id, pushes the current row onto state.counters with state.flag as the
                        // stack depth, restarts at row 1 with the view unscrolled, and sets
                        // game.busy.
                        if (!this.game.scene.dirty || this.game.scene.names == null) break l1;
                        this.game.mapView.sendChoice(this.game.scene.ids[subIndex - 1], false);
                        this.state.spacing = 0;
                        // remember the selection so that going back can restore it
                        this.state.counters[this.state.flag++] = subIndex;
                        subIndex = 1;
                        this.game.busy = true;
                        return;
                    }
                    // Kinds 2, 3, 8, 9 and any unlisted kind switch tabs on left and right.
                    default: {
                        this.moveDown();
                        return;
                    }
                }
                break;
            }
            // left
            case -3:
            case 52: {
                switch (this.state.kind) {
                    case 0: {
                        // Mirrors right: switches tabs from the strip, otherwise moves scrollStep
                        // down to 0.
                        if (subIndex == 0) {
                            this.moveUp();
                            return;
                        }
                        if (scrollStep > 0) {
                            --scrollStep;
                            return;
                        }
                        break;
                    }
                    case 1: {
                        this.moveUp();
                        return;
                    }
                    case 4: {
                        if (subIndex == 0) {
                            this.moveUp();
                            return;
                        }
                        // Lowering a counter needs no budget check, only that it stays at or above
                        // 0.
                        if (subIndex > 0 && this.game.scene.counters[subIndex - 1] > 0) {
                            int n = subIndex - 1;
                            this.game.scene.counters[n] = (byte) (this.game.scene.counters[n] - 1);
                            return;
                        }
                        break;
                    }
                    case 5: {
                        if (subIndex == 0) {
                            this.moveUp();
                            return;
                        }
                        // Steps back through the two-step entries: (2,0) goes to (1,1) and then
                        // (1,0), and entry 1 at step 0 is the floor.
                        if (subStep > 0) {
                            --subStep;
                            return;
                        }
                        if (subIndex > 1) {
                            subStep = 1;
                            --subIndex;
                            return;
                        }
                        break;
                    }
                    case 6: {
                        if (subIndex == 0) {
                            // Uses the same releaseChoices gate as the right key.
                            if (!this.game.objectList.releaseChoices()) return;
                            this.moveUp();
                            return;
                        }
                        if (subIndex == 1) {
                            if (subStep > 0) {
                                --subStep;
                                return;
                            }
                            break;
                        }
                        if (scrollStep > 0) {
                            --scrollStep;
                            return;
                        }
                        break;
                    }
                    case 7: {
                        if (subIndex == 0 || this.state.mode == 0) {
                            this.moveUp();
                            return;
                        }
                        if (subStep > 0) {
                            --subStep;
                            return;
                        }
                        break;
                    }
                    case 10: {
                        if (subIndex == 0) {
                            this.moveUp();
                            return;
                        }
                        this.game.scene.toggles[subIndex - 1] = !this.game.scene.toggles[subIndex - 1];
                        if (this.game.worldMap.mapView.hasShield) {
                            this.game.scene.toggles[0] = true;
                        }
                        if (this.game.worldMap.mapView.ownerId == -1) {
                            this.game.scene.toggles[3] = false;
                        }
                        this.game.hud.uiPainter.defaultText = null;
                        return;
                    }
                    case 11: {
                        if (subIndex == 0) {
                            this.moveUp();
                            return;
                        }
                        // Goes back one level and does nothing when the stack in state.counters is
                        // empty. Otherwise it sends scene.version with the back flag, pops the
                        // saved row, and scrolls so that row is within delay rows of the top, e.g.
                        // delay 4 and a popped row 7 give spacing 3.
                        if (this.state.flag <= 0) break l1;
                        this.game.mapView.sendChoice(this.game.scene.version, true);
                        this.state.spacing = 0;
                        subIndex = this.state.counters[--this.state.flag];
                        if (subIndex - this.state.spacing > this.state.delay) {
                            this.state.spacing = subIndex - this.state.delay;
                        }
                        this.game.busy = true;
                        return;
                    }
                    default: {
                        this.moveUp();
                        return;
                    }
                }
                break;
            }
            // down
            case -2:
            case 56: {
                // Row before the move, compared later to decide whether the painter's row scroll
                // must restart.
                short pv = subIndex;
                switch (this.state.kind) {
                    case 0: {
                        // Inside the list, down jumps scrollStep by 5 (0, 5, 10, 15). At 15 it
                        // turns to the next page, if there is one, by requesting objectList.page +
                        // 1 from mapView and reloading the list with scrollStep back at 0.
                        if (subIndex > 0) {
                            if (scrollStep < 15) {
                                scrollStep += 5;
                                return;
                            }
                            if (pageIndex < this.game.objectList.pageCount - 1) {
                                ++pageIndex;
                                scrollStep = 0;
                                this.game.mapView.requestPage(++this.game.objectList.page);
                                this.game.objectList.loadList(null, false, (byte) 0, 0, 0, null);
                            }
                            break l1;
                        }
                        // From the strip, down enters the list at row 1 on its first page.
                        ++subIndex;
                        if (subIndex != 1) break l1;
                        pageIndex = 0;
                        scrollStep = 0;
                        break l1;
                    }
                    case 1: {
                        if (subIndex < 4) {
                            ++subIndex;
                        }
                        break l1;
                    }
                    case 2: {
                        // Without a second slot, the key scrolls the single view up to entryCount
                        // - 1. Otherwise it moves the row, up to 2 when slot 2 is empty and up to
                        // 3 when slot 2 is filled.
                        if (this.game.scene.slots[1] == null) {
                            if (this.state.spacing < this.state.entryCount - 1) {
                                ++this.state.spacing;
                            }
                            break l1;
                        }
                        int n = this.game.scene.slots[2] == null ? 1 : 2;
                        if (subIndex <= n) {
                            ++subIndex;
                        }
                        break l1;
                    }
                    case 3: {
                        // The scroll limit for pageMode 0 is the value count minus 3, e.g. 8
                        // values allow spacing 0 to 5; other modes allow up to 9.
                        if (this.game.scene.slots == null || this.game.scene.slots[this.state.pageMode] == null) break l1;
                        int n = 0;
                        if (this.state.pageMode == 0) {
                            if (this.game.scene.slots[0].values != null) {
                                n = this.game.scene.slots[0].values.length - 3;
                            }
                        } else {
                            n = 9;
                        }
                        if (this.state.spacing < n) {
                            ++this.state.spacing;
                            // Per-row scroll offsets shift up one place with the rows so each line
                            // keeps its offset, and the row entering at the bottom starts at 0.
                            this.game.hud.uiPainter.scrollOffsets[1] = this.game.hud.uiPainter.scrollOffsets[2];
                            this.game.hud.uiPainter.scrollOffsets[2] = this.game.hud.uiPainter.scrollOffsets[3];
                            this.game.hud.uiPainter.scrollOffsets[3] = 0;
                        }
                        break l1;
                    }
                    case 4: {
                        // Rows 1 to 6 stay within four rows of spacing: past row 4 the view
                        // scrolls so the focused row is last, e.g. row 6 gives spacing 2. Each
                        // move shows that row's hint text.
                        if (subIndex < 6) {
                            ++subIndex;
                        } else break l1;
                        if (subIndex > 4) {
                            this.state.spacing = subIndex - 4;
                        }
                        this.game.hud.uiPainter.defaultText = this.game.stringTable.statHints[subIndex - 1];
                        this.game.hud.uiPainter.scrollOffsets[0] = 0;
                        break l1;
                    }
                    case 5: {
                        if (subIndex < this.state.entryCount) {
                            ++subIndex;
                        }
                        break l1;
                    }
                    case 6: {
                        // From row 2 onward, down steps scrollStep by 5 up to 10 and then pages.
                        // The page count rounds up, e.g. 31 items give 2 + 1 = 3 pages, so
                        // pageIndex stops at 2; unlike kind 0, no page request is sent.
                        if (subIndex > 1) {
                            if (scrollStep < 10) {
                                scrollStep += 5;
                                return;
                            }
                            // 15 entries per page
                            int fullPages = this.game.objectList.itemCount / 15;
                            int n = this.game.objectList.itemCount % 15 > 0 ? 1 : 0;
                            if (pageIndex < fullPages + n - 1) {
                                ++pageIndex;
                                scrollStep = 0;
                            }
                            break l1;
                        }
                        // Rows 0 and 1 come before the list, and reaching row 2 opens it at its
                        // first page.
                        ++subIndex;
                        if (subIndex != 2) break l1;
                        pageIndex = 0;
                        scrollStep = 0;
                        break l1;
                    }
                    case 7: {
                        // Mode 0 has rows up to 15 and keeps the focused row within 6 rows of
                        // spacing, e.g. row 9 gives spacing 3. Other modes stop at the group
                        // count, or at 1 without groups, with a window of 5.
                        if (this.state.mode == 0) {
                            if (subIndex < 15) {
                                ++subIndex;
                                if (subIndex - this.state.spacing > 6) {
                                    this.state.spacing = subIndex - 6;
                                }
                            }
                            break l1;
                        }
                        int n = 1;
                        if (this.game.objectList.groups != null) {
                            n = this.game.objectList.groups.length;
                        }
                        if (subIndex < n) {
                            ++subIndex;
                            if (subIndex - this.state.spacing > 5) {
                                this.state.spacing = subIndex - 5;
                            }
                        }
                        break l1;
                    }
                    case 8: {
                        // Log rows are read under logLock. The limit is scene.logIndex, the view
                        // keeps 5 rows, and resetSlots(true) runs each time the view scrolls.
                        synchronized (this.game.scene.logLock) {
                            if (this.game.scene.logLines == null) break;
                            if (subIndex < this.game.scene.logIndex) {
                                ++subIndex;
                                if (subIndex - this.state.spacing > 5) {
                                    this.state.spacing = subIndex - 5;
                                    this.state.resetSlots(true);
                                }
                                if (pv != subIndex) {
                                    this.game.hud.uiPainter.scrollOffsets[0] = 0;
                                }
                            }
                            break l1;
                        }
                    }
                    case 9: {
                        // Chat rows are bounded by activeList.size under chatLock and use the same
                        // 5-row window.
                        synchronized (this.game.scene.chatLock) {
                            if (this.game.scene.activeList == null) break;
                            int n = this.game.scene.activeList.size;
                            if (subIndex < n) {
                                ++subIndex;
                                if (subIndex - this.state.spacing > 5) {
                                    this.state.spacing = subIndex - 5;
                                }
                                if (pv != subIndex) {
                                    this.game.hud.uiPainter.scrollOffsets[0] = 0;
                                }
                            }
                            break l1;
                        }
                    }
                    case 10: {
                        // Rows 1 to 7 each have their own settings hint.
                        if (subIndex < 7) {
                            ++subIndex;
                        } else break l1;
                        this.game.hud.uiPainter.defaultText = this.game.stringTable.settingHints[subIndex - 1];
                        this.game.hud.uiPainter.scrollOffsets[0] = 0;
                        break l1;
                    }
                    case 11: {
                        // When the scene isn't dirty, rows come from state.lines and stop at
                        // lines.length - delay + 1 without scrolling, e.g. 10 lines with delay 4
                        // stop at 7. Otherwise rows come from scene.names with a window of delay
                        // rows.
                        if (!this.game.scene.dirty) {
                            String[] lines = this.state.lines;
                            if (lines == null || subIndex >= lines.length - this.state.delay + 1) break;
                            ++subIndex;
                            break l1;
                        }
                        if (this.game.scene.names == null || subIndex >= this.game.scene.names.length) break;
                        ++subIndex;
                        if (subIndex - this.state.spacing > this.state.delay) {
                            this.state.spacing = subIndex - this.state.delay;
                        }
                        if (pv != subIndex) {
                            this.game.hud.uiPainter.scrollOffsets[1] = 0;
                        }
                        break l1;
                    }
                }
                break;
            }
            // up
            case -1:
            case 50: {
                short pv = subIndex;
                switch (this.state.kind) {
                    case 0: {
                        // Inside the list, up first steps scrollStep back by 5, snapping values
                        // below 5 to 0. At the top of a page it requests the previous page, and on
                        // the first page it returns focus to the strip.
                        if (subIndex > 0) {
                            if (subIndex > 0) {
                                if (scrollStep > 4) {
                                    scrollStep -= 5;
                                    return;
                                }
                                scrollStep = 0;
                                if (pageIndex > 0) {
                                    --pageIndex;
                                    if (pageIndex < 0) {
                                        pageIndex = 0;
                                    }
                                    this.game.mapView.requestPage(--this.game.objectList.page);
                                    this.game.objectList.loadList(null, false, (byte) 0, 0, 0, null);
                                    break l1;
                                }
                                subIndex = 0;
                            } else {
                                --subIndex;
                            }
                            break l1;
                        }
                        break l1;
                    }
                    case 1: {
                        if (subIndex <= 0) break;
                        --subIndex;
                        break l1;
                    }
                    // Row and scroll each step back independently, and each stops at 0.
                    case 2: {
                        if (subIndex > 0) {
                            --subIndex;
                        }
                        if (this.state.spacing <= 0) break l1;
                        --this.state.spacing;
                        break l1;
                    }
                    case 3: {
                        // Reverses the down shift: offsets move one place down, and the row
                        // entering at the top starts at 0.
                        if (this.state.spacing <= 0) break l1;
                        --this.state.spacing;
                        this.game.hud.uiPainter.scrollOffsets[3] = this.game.hud.uiPainter.scrollOffsets[2];
                        this.game.hud.uiPainter.scrollOffsets[2] = this.game.hud.uiPainter.scrollOffsets[1];
                        this.game.hud.uiPainter.scrollOffsets[1] = 0;
                        break l1;
                    }
                    case 4: {
                        if (subIndex <= 0) break;
                        --subIndex;
                        // Scrolls back when the focused row would sit above the view, e.g. spacing
                        // 2 with the row going from 3 to 2 gives spacing 1. Row 0 clears the hint.
                        if (subIndex > 0 && subIndex - this.state.spacing < 1) {
                            this.state.spacing = subIndex - 1;
                        }
                        if (subIndex > 0) {
                            this.game.hud.uiPainter.defaultText = this.game.stringTable.statHints[subIndex - 1];
                        } else {
                            this.game.hud.uiPainter.defaultText = null;
                        }
                        this.game.hud.uiPainter.scrollOffsets[0] = 0;
                        break l1;
                    }
                    case 5: {
                        if (subIndex <= 0) break;
                        --subIndex;
                        break l1;
                    }
                    case 6: {
                        // Mirrors down: scrollStep goes back by 5, then to earlier pages, and from
                        // the first page back to row 1. From row 1, focus returns to the strip,
                        // and subStep restarts either way.
                        if (subIndex > 0) {
                            if (subIndex > 1) {
                                if (scrollStep > 4) {
                                    scrollStep -= 5;
                                    return;
                                }
                                scrollStep = 0;
                                if (pageIndex > 0) {
                                    --pageIndex;
                                    if (pageIndex >= 0) break l1;
                                    pageIndex = 0;
                                    break l1;
                                }
                                --subIndex;
                                subStep = 0;
                                return;
                            }
                            --subIndex;
                            subStep = 0;
                            break l1;
                        }
                        break l1;
                    }
                    case 7: {
                        if (subIndex <= 0) break;
                        --subIndex;
                        if (subIndex <= 0 || subIndex - this.state.spacing >= 1) break l1;
                        this.state.spacing = subIndex - 1;
                        break l1;
                    }
                    case 8: {
                        // Uses the same window rule as kind 4 and calls resetSlots(false) when the
                        // view scrolls.
                        synchronized (this.game.scene.logLock) {
                            if (subIndex <= 0) break;
                            --subIndex;
                            if (subIndex > 0 && subIndex - this.state.spacing < 1) {
                                this.state.spacing = subIndex - 1;
                                this.state.resetSlots(false);
                            }
                            if (pv != subIndex) {
                                this.game.hud.uiPainter.scrollOffsets[0] = 0;
                            }
                            break l1;
                        }
                    }
                    // Chat rows step back with the same window rule, and the painter's row-0
                    // offset restarts on a change.
                    case 9: {
                        if (subIndex <= 0) break;
                        --subIndex;
                        if (subIndex > 0 && subIndex - this.state.spacing < 1) {
                            this.state.spacing = subIndex - 1;
                        }
                        if (pv != subIndex) {
                            this.game.hud.uiPainter.scrollOffsets[0] = 0;
                        }
                        break l1;
                    }
                    case 10: {
                        if (subIndex <= 0) break;
                        --subIndex;
                        if (subIndex > 0) {
                            this.game.hud.uiPainter.defaultText = this.game.stringTable.settingHints[subIndex - 1];
                        } else {
                            this.game.hud.uiPainter.defaultText = null;
                        }
                        this.game.hud.uiPainter.scrollOffsets[0] = 0;
                        break l1;
                    }
                    case 11: {
                        // Name rows step back within the delay-row window, and the painter's row-1
                        // offset restarts on a change.
                        if (subIndex <= 0) break;
                        --subIndex;
                        if (subIndex > 0 && subIndex - this.state.spacing < 1) {
                            this.state.spacing = subIndex - 1;
                        }
                        if (pv != subIndex) {
                            this.game.hud.uiPainter.scrollOffsets[1] = 0;
                        }
                        break l1;
                    }
                }
                break;
            }
            // '*' key
            case 42: {
                // Only kind 6 pages use '*'. It jumps from row 1 into the list at its first page,
                // or from the list back to row 1 with subStep 4; any press on such a page also
                // resets spacing and clears InventoryManager.sharedItem.
                if (this.state.kind != 6) break;
                if (subIndex == 1) {
                    subIndex = 2;
                    subStep = 0;
                    pageIndex = 0;
                    scrollStep = 0;
                } else if (subIndex > 1) {
                    subIndex = 1;
                    subStep = 4;
                }
                this.state.spacing = 0;
                InventoryManager.sharedItem = null;
                return;
            }
            // The '5' key is taken with no effect.
            case 53: {
                return;
            }
        }
    }

    /**
     * Resets the shared counters and leaves tick unchanged.
     */
    public static void resetStatics() {
        subIndex = 0;
        subStep = 0;
        scrollStep = 0;
        pageIndex = 0;
    }

    /**
     * Draws nothing unless active. Each visible slot is a 36-pixel tab starting 20 pixels right of
     * originX, and the selected one gets border style 3 and draws its page from 23 pixels below
     * originY over the remaining height.
     */
    public final void paint(Graphics graphics) {
        if (this.active) {
            this.game.hud.uiPainter.drawDialogFrame(graphics, -1, -1, this.width, this.height, (byte) 0);
            int count = this.items.size;
            Object placeholder = null;
            for (int i = this.scrollOffset; i < this.scrollOffset + this.visibleCount; ++i) {
                if (i < 0 || i >= count) continue;
                int offset = (i - this.scrollOffset) * 36;
                Sprite item = (Sprite) this.items.get(i);
                if (this.cursor == i) {
                    this.game.hud.uiPainter.drawBorderStrip(graphics, this.originX + 20 + offset, this.originY + 2, 36, (byte) 3);
                    if (item != null) {
                        item.draw(graphics, this.originX, this.originY + 23, this.width, this.height - 23);
                    }
                } else {
                    this.game.hud.uiPainter.drawBorderStrip(graphics, this.originX + 20 + offset, this.originY + 2, 36, (byte) 0);
                }
                if (item == null || item.image == null) continue;
                // Centres the icon in a 36x20 cell, e.g. a 24-pixel-wide icon starts 6 pixels into
                // its cell. The selected tab uses the frame directly below in the image, at srcY +
                // height.
                Painter.drawImageClipped(graphics, item.image, this.originX + 20 + offset + (36 - item.width >> 1), this.originY + 2 + (20 - item.height >> 1), item.width, item.height, item.srcX, this.cursor == i ? item.srcY + item.height : item.srcY);
            }
            // Arrows appear only when the tabs overflow, and each only when tabs are hidden on its
            // side. The shift alternates between 0 and 3 pixels every 400 units of frameStart.
            if (count > this.visibleCount) {
                // blinking scroll arrows
                int shift = this.game.frameStart % 800 < 400 ? 0 : 3;
                if (this.scrollOffset > 0) {
                    Painter.drawSprite(graphics, this.game.stringTable.uiSprites, this.originX - 7 + shift, this.originY + 9, 96);
                }
                if (this.scrollOffset + this.visibleCount < count) {
                    Painter.drawSprite(graphics, this.game.stringTable.uiSprites, this.originX + this.width - shift, this.originY + 9, 97);
                }
            }
            this.game.hud.resetClip();
            // The bottom bar depends on the page: button set 1 for kind 6, set 0 for kind 5 in
            // pageMode 0, and the generic bar otherwise.
            if (this.state.kind == 6) {
                this.game.hud.uiPainter.drawCommandButtons(graphics, 1, false, false);
            } else if (this.state.kind == 5 && this.state.pageMode == 0) {
                this.game.hud.uiPainter.drawCommandButtons(graphics, 0, false, false);
            } else {
                this.game.hud.uiPainter.drawBottomBar(graphics, 1, 2, false);
            }
            this.game.hud.resetClip();
        }
    }
}
