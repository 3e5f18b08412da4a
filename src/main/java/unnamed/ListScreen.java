/*
 * Holds the state of one list or panel screen and draws it, with the inherited kind field choosing
 * both what update prepares and which private draw routine draw calls. update first clears the
 * shared text buffer, the scroll offset (spacing) and the painter's default text, then sets up
 * only what that kind needs: object-list states, slot or counter arrays, a number input, or
 * wrapped help text through setText. Most draw routines read the static cursor fields of ItemMenu
 * (subIndex, subStep, scrollStep, pageIndex) together with spacing to place highlights and choose
 * the visible entries. The roster and message views hold the scene's rosterLock or chatLock while
 * they read those shared lists, and several views draw nothing or a loading title while game.busy
 * is set. resetSlots and its two search helpers keep the window of up to five roster indices that
 * the ranking view draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The fields kind, spacing and entryCount used throughout are inherited, not declared here;
 * spacing serves as the index of the first visible row, and entryCount is written back by some
 * views for later scrolling use.
 */
public final class ListScreen extends Sprite {
    /**
     * Picks the layout in drawSlotGrid: 0 draws the fixed 15-row button sheet, any other value
     * draws the icon grid. update resets it to 0 for kind 7.
     */
    public byte mode;
    /**
     * Chooses which slot arrays the portrait view shows (0 versus any other value), and is also
     * used as an index into scene.slots by drawPortraits and drawStatus. Narrowed to a byte by
     * setPageMode.
     */
    public byte pageMode;
    /**
     * Roster indices of the visible ranking rows, with -1 marking an empty row. Created with five
     * entries by update for kind 8 and refilled by resetSlots.
     */
    public short[] slots;
    /**
     * A fresh NumberInput(9, 0) is created each time update runs for kind 1, discarding any
     * earlier one; it is not read by this class.
     */
    public NumberInput screenData;
    /**
     * Scratch buffer reused to build each ranking or message row. update sets it to null and
     * recreates it only for kinds 8 and 9, and drawRanking and drawMessages call delete on it, so
     * those views need update to have run for their kind first.
     */
    public StringBuffer textBuffer;
    /**
     * Wrapped display lines produced by setText, drawn by the item card and the plain-text branch
     * of the text panel.
     */
    public String[] lines;
    /**
     * Number of text rows visible in the text panel, set by update for kind 11 as 109 divided by
     * the line height; it also drives vertical centring and the horizontal scrollbar length.
     */
    public int delay;
    /**
     * Five counters that update zeroes for kind 11, reusing the existing array rather than
     * allocating when one is already present.
     */
    public short[] counters;
    public byte flag;
    private Game game;

    /**
     * The game reference gives every method access to the HUD painter, the scene, the object list
     * and the world map; screenType goes straight to the superclass.
     */
    public ListScreen(Game game, byte screenType) {
        super(screenType);
        this.game = game;
    }

    /**
     * Prepares the screen for its kind before drawing starts; calling it again repeats the same
     * setup, so it also serves as a reset for the current view.
     */
    public final void update() {
        // These resets happen for every kind, so only kinds 8, 9 and 11 end up with a text buffer
        // or a default text afterwards.
        this.textBuffer = null;
        this.spacing = 0;
        this.game.hud.uiPainter.defaultText = null;

        // Kinds 3, 4, 10 and any unknown value fall to default and get only the resets above.
        switch (this.kind) {
            case 0: {
                // Kind 0 sets input state 1, moves the object list to state 1 with 4 queued as its
                // next state, and resets scrollStep so the equipment cursor starts on the first
                // offer cell.
                this.game.inputHandler.setState(1);
                this.game.objectList.state = 1;
                this.game.objectList.nextState = 4;
                ItemMenu.scrollStep = 0;

                return;
            }
            case 1: {
                this.screenData = new NumberInput(9, 0);
                return;
            }
            case 2: {
                // The help text is wrapped only the first time; later updates keep the existing
                // lines and do not re-wrap them.
                if (this.lines == null) {
                    // The "^" marker splits the text into parts that each start on a new line,
                    // wrapped to 120 pixels, the same width drawItemCard uses when it draws them.
                    this.setText(Strings.texts[48], "^", 120);
                }

                return;
            }
            case 5: {
                this.game.objectList.refresh(true);

                return;
            }
            case 6: {
                this.game.objectList.releaseTray();

                return;
            }
            case 7: {
                // Mode 0 selects the fixed button layout in drawSlotGrid, and subIndex 1 puts the
                // cursor on its first row.
                this.mode = 0;
                ItemMenu.subIndex = 1;

                return;
            }
            case 8: {
                this.slots = null;
                // slots[0] starts at -1 so that resetSlots, searching forward from -1, begins its
                // scan at roster index 0 and finds the first selectable member.
                this.slots = new short[5];
                this.slots[0] = -1;

                // Taken on the same rosterLock that drawRanking holds, so the window is not filled
                // while the roster is being drawn or changed under that lock.
                synchronized (this.game.scene.rosterLock) {
                    this.resetSlots(true);
                }

                this.textBuffer = new StringBuffer();

                // The cursor is placed on the first row only when at least one member is online;
                // otherwise subIndex keeps whatever value it had.
                if (this.game.scene.rosterOnlineCount > 0) {
                    ItemMenu.subIndex = 1;
                }

                return;
            }
            case 9: {
                // The message list is read under chatLock, as drawMessages does, and the cursor
                // goes to the first row only when the list exists and is non-empty.
                synchronized (this.game.scene.chatLock) {
                    if ((this.game.scene.activeList != null) && (this.game.scene.activeList.size > 0)) {
                        ItemMenu.subIndex = 1;
                    }
                }

                this.textBuffer = new StringBuffer();

                return;
            }
            case 11: {
                // Kind 11 marks the game busy, which keeps drawTextPanel to its empty panel until
                // something clears the flag.
                this.game.inputHandler.setPage(0, false);
                this.game.busy = true;
                // Integer division gives the count of whole lines that fit in 109 pixels; for
                // example a line height of 13 gives 8 rows.
                this.delay = 109 / this.game.hud.lineHeight;
                if (this.counters != null) {
                    for (int index = 0; index < this.counters.length; ++index) {
                        this.counters[index] = 0;
                    }
                } else {
                    this.counters = new short[5];
                }

                this.flag = 0;
                // Only kind 11 leaves a default text on the painter; every other kind clears it at
                // the top of update.
                this.game.hud.uiPainter.defaultText = Strings.texts[57];

                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Only the equipment view (kind 0) reloads its list, passing empty and zero arguments; other
     * kinds ignore the call.
     */
    public final void refresh() {
        if (this.kind == 0) {
            this.game.objectList.loadList(null, false, ((byte) 0), 0, 0, null);
        }
    }

    /**
     * Wraps start to the given width into lines. A null start leaves lines unchanged, a null end
     * wraps it whole, and otherwise each end-separated part is wrapped on its own and the results
     * are joined in order. For example "A^B", where A wraps to two lines and B to one, yields
     * three lines. The width is passed to wrapText twice.
     */
    public final void setText(String start, String end, int width) {
        if (start != null) {
            if (end == null) {
                this.lines = TextUtils.wrapText(start, this.game.hud.font, width, width);
            } else {
                String[] parts = TextUtils.splitByString(start, end);
                // With a single part there is nothing to join, so its wrapped lines are used
                // directly without the copy below.
                if (parts.length == 1) {
                    this.lines = TextUtils.wrapText(parts[0], this.game.hud.font, width, width);
                } else {
                    String[][] wrapped = new String[parts.length][];
                    int total = 0;

                    int part;
                    for (part = 0; part < parts.length; ++part) {
                        wrapped[part] = TextUtils.wrapText(parts[part], this.game.hud.font, width, width);
                        total += wrapped[part].length;
                    }

                    // The total counted above sizes the array exactly, and the nested loops copy
                    // each part's lines in order, so part boundaries always become line breaks.
                    this.lines = new String[total];
                    int index = 0;
                    part = 0;
                    while (part < wrapped.length) {
                        int line = 0;

                        while (line < wrapped[part].length) {
                            this.lines[index] = wrapped[part][line];
                            ++index;

                            ++line;
                        }

                        ++part;
                    }
                }
            }
        }
    }

    /**
     * Resets the clip first so each view starts unclipped, then hands off to the routine for the
     * current kind; the h argument is not used and unknown kinds draw nothing.
     */
    public final void draw(Graphics g, int x, int y, int w, int h) {
        this.game.hud.resetClip();
        switch (this.kind) {
            case 0: {
                this.drawEquipment(g, x, y, w);

                return;
            }
            case 1: {
                this.drawOptions(g, x, y);

                return;
            }
            case 2: {
                this.drawItemCard(g, x, y);

                return;
            }
            case 3: {
                this.drawStatus(g, x, y);

                return;
            }
            case 4: {
                this.drawInventory(g, x, y);

                return;
            }
            case 5: {
                // Page mode 0 pairs the active slots with the quick slots; any other page mode
                // pairs the typed slots with the staged ones.
                if (this.pageMode == 0) {
                    this.drawPortraits(g, x, y, this.game.objectList.activeSlots, this.game.objectList.quickSlots);
                } else {
                    this.drawPortraits(g, x, y, this.game.objectList.typedSlots, this.game.objectList.staged);
                }

                return;
            }
            case 6: {
                this.drawDetailPanel(g, x, y, w);

                return;
            }
            case 7: {
                this.drawSlotGrid(g, x, y, w);

                return;
            }
            case 8: {
                this.drawRanking(g, x, y, w);

                return;
            }
            case 9: {
                this.drawMessages(g, x, y, w);

                return;
            }
            case 10: {
                this.drawMenuList(g, x, y);

                return;
            }
            case 11: {
                this.drawTextPanel(g, x, y);

                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * The value is cast to a byte, so anything outside -128..127 wraps around.
     */
    public final void setPageMode(int mode) {
        this.pageMode = ((byte) mode);
    }

    // Clears the visible slots, then moves the first one a step forward or back
    // and fills the rest with the following selectable members.
    public final void resetSlots(boolean forward) {
        // The old first index is saved before the loop below overwrites every entry with -1.
        short first = this.slots[0];
        int index = 0;

        while (index < this.slots.length) {
            this.slots[index] = -1;

            ++index;
        }

        // When no further selectable member exists, nextSelectable returns first unchanged and
        // every slot stays -1. Example: with active members at 2, 5 and 9 and first -1 the result
        // is [2, 5, 9, -1, -1]; with first 2 it becomes [5, 9, -1, -1, -1].
        if (forward) {
            short next = nextSelectable(first, this.game.scene.roster);
            if (next > first) {
                this.slots[0] = next;
                for (int slot = 1; slot < this.slots.length; ++slot) {
                    short following = nextSelectable(this.slots[slot - 1], this.game.scene.roster);
                    // A result not greater than the previous index means the search found nothing
                    // further, so the remaining slots keep -1.
                    if (following <= this.slots[slot - 1]) {
                        return;
                    }

                    this.slots[slot] = following;
                }
            }
        } else {
            // Backward mode moves only the first slot back and then fills the rest forward from
            // it. Example: first 5 with active members 2, 5 and 9 gives [2, 5, 9, -1, -1]; if
            // nothing earlier is selectable, every slot stays -1.
            short previous = prevSelectable(first, this.game.scene.roster);
            if (previous < first) {
                this.slots[0] = previous;
                short following;
                for (int slot = 1; (slot < this.slots.length) && ((following = nextSelectable(this.slots[slot - 1], this.game.scene.roster)) > this.slots[slot - 1]); ++slot) {
                    this.slots[slot] = following;
                }
            }
        }
    }

    /**
     * Returns the index of the first non-null, active entry after start, or start itself when none
     * exists or the list is null; callers detect "none found" by comparing the result with start.
     */
    private static short nextSelectable(int start, SaveData[] list) {
        short found = (short) start;
        if (list == null) {
            return found;
        }

        int index = start + 1;

        while (index < list.length) {
            if ((list[index] != null) && (list[index].active)) {
                found = (short) index;

                break;
            }

            ++index;
        }

        return found;
    }

    /**
     * Mirror of nextSelectable: scans downward from start - 1 and returns start unchanged when no
     * earlier active entry exists or the list is null.
     */
    private static short prevSelectable(int start, SaveData[] list) {
        short found = (short) start;
        if (list == null) {
            return found;
        }

        int index = start - 1;

        while (index >= 0) {
            if ((list[index] != null) && (list[index].active)) {
                found = (short) index;
                break;
            }

            --index;
        }

        return found;
    }

    /**
     * Draws one of two scrolling grids inside a panel: mode 0 shows six rows of paired frames from
     * the button sheet, and other modes show five rows of icon cells from objectList.grid, each
     * with a left cell and four grid cells.
     */
    private void drawSlotGrid(Graphics g, int x, int y, int w) {
        MenuIcon[][] icons = this.game.objectList.grid;
        // Row count drives the down arrow: 15 fixed rows in mode 0, otherwise the number of icon
        // rows, or 0 when there is no grid.
        int rowCount = 15;
        if (this.mode != 0) {
            rowCount = icons != null ? icons.length : 0;
        }

        this.game.hud.uiPainter.drawPanel(g, x + 8, y + 8, 150, 127, 3);
        // The scroll arrows blink, drawn only during the first 400 of every 800 units of
        // frameStart. The up arrow shows once scrolled; the down arrow shows while spacing is
        // below rowCount minus the visible rows, for example 15 - 6 = 9 in mode 0.
        if (this.game.frameStart % 800L < 400L) {
            if (this.spacing > 0) {
                Painter.drawSprite(g, this.game.stringTable.uiSprites, x + (w >> 1) - 3, y + 3, 53);
            }

            if (this.spacing < rowCount - (this.mode == 0 ? 6 : 5)) {
                Painter.drawSprite(g, this.game.stringTable.uiSprites, x + (w >> 1) - 3, y + 136, 52);
            }
        }

        if (this.mode == 0) {
            if (ItemMenu.subIndex > 0) {
                // subIndex counts rows from 1 over the whole list, so its visible row is subIndex
                // - spacing - 1. Example: subIndex 4 with spacing 2 puts the highlight on visible
                // row 1, at y + 35.
                this.game.hud.uiPainter.drawBox(g, x + 10, y + 15 + ((ItemMenu.subIndex - this.spacing - 1) * 20), 146, 19, 5983038, -1);
                Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 10, y + 19 + ((ItemMenu.subIndex - this.spacing - 1) * 20), 43);
                Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 136, y + 19 + ((ItemMenu.subIndex - this.spacing - 1) * 20), 44);
            }

            // Each row shows two frames, so the start frame is twice the scroll offset. From
            // spacing 7 on, two more are added so the start matches the jump over frames 14 and 15
            // made inside the loop; with spacing 6, row 1 already shows frames 16 and 17.
            int frame = this.spacing << 1;
            if (this.spacing >= 7) {
                frame += 2;
            }

            int row = 0;

            while (row < 6) {
                // some frames of the button sheet are skipped
                if (frame == 14) {
                    frame = 16;
                } else if (frame == 29) {
                    frame = 44;
                }

                // Frame n is cut from x = n * 11 of the sheet. When the counter is 24 the left
                // cell shows frame 22 without advancing, so the right cell shows 24. Example,
                // spacing 7: rows show 16-17, 18-19, 20-21, 22-23, 22-24, 25-26.
                Painter.drawImageClipped(g, this.game.stringTable.buttonSheet, x + (w >> 1) - 15, y + 19 + (row * 20), 11, 11, ((frame == 24 ? 22 : frame++)) * 11, 0);
                Painter.drawImageClipped(g, this.game.stringTable.buttonSheet, x + (w >> 1) + 4, y + 19 + (row * 20), 11, 11, (frame++) * 11, 0);

                ++row;
            }

            // The clipped image draws change the clip, so it is restored before the next part of
            // the screen is drawn.
            this.game.hud.resetClip();
        } else {
            // In the icon layout rows are 22 pixels apart and the same 1-based subIndex minus
            // spacing places the highlight.
            if (ItemMenu.subIndex > 0) {
                this.game.hud.uiPainter.drawBox(g, x + 10, y + 20 + ((ItemMenu.subIndex - this.spacing - 1) * 22), 146, 20, 5983038, -1);
            }

            int row = 0;

            // Every visible row gets a left frame and a marker sprite, then four grid frames
            // beside it, whether or not there are icons to put in them.
            while (row < 5) {
                Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 18, y + 20 + (row * 22), 39);
                Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 45, y + 26 + (row * 22), 96);

                ++row;
            }

            row = 0;

            while (row < 5) {
                int column = 0;

                while (column < 4) {
                    Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 58 + (column * 23), y + 20 + (row * 22), 39);

                    ++column;
                }

                ++row;
            }

            this.game.hud.resetClip();
            // subStep 0 puts the pulsing cursor on the left cell of the selected row; subStep 1..4
            // puts it on grid column subStep - 1.
            if (ItemMenu.subIndex > 0) {
                if (ItemMenu.subStep == 0) {
                    this.game.hud.uiPainter.drawPulseCorners(g, x + 19, y + 21 + ((ItemMenu.subIndex - this.spacing - 1) * 22), 17, 17);
                } else {
                    this.game.hud.uiPainter.drawPulseCorners(g, x + 59 + ((ItemMenu.subStep - 1) * 23), y + 21 + ((ItemMenu.subIndex - this.spacing - 1) * 22), 17, 17);
                }
            }

            // Icons are drawn only when a grid exists and the game is not busy, and each access is
            // bounds- and null-checked because rows may be missing or shorter than four entries.
            if ((icons != null) && (!this.game.busy)) {
                row = 0;

                while (row < 5) {
                    if ((row + this.spacing < icons.length) && (icons[(row + this.spacing)] != null)) {
                        int column = 0;
                        while (column < 4) {
                            if ((column < icons[(row + this.spacing)].length) && (icons[(row + this.spacing)][column] != null)) {
                                g.drawImage(icons[(row + this.spacing)][column].icon, x + 60 + (column * 23), y + 22 + (row * 22), 20);
                                // Icons whose loaded flag is false get an extra sprite drawn over
                                // their lower-right corner.
                                if (!icons[(row + this.spacing)][column].loaded) {
                                    Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 74 + (column * 23), y + 36 + (row * 22), 145);
                                    this.game.hud.resetClip();
                                }
                            }

                            ++column;
                        }
                    }

                    ++row;
                }

                row = 0;

                while (row < 5) {
                    // Element 4 of a row is the left-column icon, drawn in the left cell at x +
                    // 20; elements 0..3 fill the grid columns.
                    if ((row + this.spacing < icons.length) && (icons[(row + this.spacing)] != null) && (icons[(row + this.spacing)].length > 4) && (icons[(row + this.spacing)][4] != null)) {
                        g.drawImage(icons[(row + this.spacing)][4].icon, x + 20, y + 22 + (row * 22), 20);
                    }

                    ++row;
                }

                // The selected entry's label uses subIndex - 1 as an absolute row: subStep 0
                // labels element 4, any other subStep labels element subStep - 1.
                if (ItemMenu.subIndex > 0) {
                    int selected;
                    if ((selected = ItemMenu.subIndex - 1) < icons.length) {
                        if (icons[selected] != null) {
                            if (ItemMenu.subStep == 0) {
                                if ((icons[selected].length > 4) && (icons[selected][4] != null)) {
                                    this.game.hud.uiPainter.drawLabel(g, x + 28, y + 30 + ((selected - this.spacing) * 22), icons[selected][4].label, 16777215);
                                }
                            } else if ((ItemMenu.subStep - 1 < icons[selected].length) && (icons[selected][(ItemMenu.subStep - 1)] != null)) {
                                this.game.hud.uiPainter.drawLabel(g, x + 68 + ((ItemMenu.subStep - 1) * 23), y + 30 + ((selected - this.spacing) * 22), icons[selected][(ItemMenu.subStep - 1)].label, 16777215);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws a five-entry tray (four cells on top, entry 4 on the right), a toggle box between
     * them, and a 3 by 5 item grid paged 15 items at a time by pageIndex, with a cursor that
     * depends on subIndex and subStep.
     */
    private void drawDetailPanel(Graphics g, int x, int y, int w) {
        g.setColor(11772532);
        g.fillRect(x + 6, y + 47, w - 12, 82);
        this.game.hud.uiPainter.drawRepeatedTile(g, x + 5, y + 45, w - 10);
        this.game.hud.uiPainter.drawRepeatedTile(g, x + 5, y + 129, w - 10);
        // The arrow sits above the tray row when the cursor is on row 1 and below it once the
        // cursor is in the grid.
        if (ItemMenu.subIndex == 1) {
            Painter.drawSprite(g, this.game.stringTable.uiSprites, x + (w >> 1) - 3, y + 31, 53);
        } else if (ItemMenu.subIndex > 1) {
            Painter.drawSprite(g, this.game.stringTable.uiSprites, x + (w >> 1) - 3, y + 55, 52);
        }

        this.game.hud.resetClip();
        this.game.hud.uiPainter.drawBorderStrip(g, x + (w - 70 >> 1), y + 35, 70, ((byte) 2));
        Painter.drawImageClipped(g, this.game.stringTable.buttonSheet, x + (w - 70 >> 1) + 7, y + 39, 55, 11, 528, 0);

        int slot = 0;

        while (slot < 4) {
            Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 13 + (slot * 22), y + 10, 39);
            // The tray cells read entries 0..3 only when a tray exists; entry 4 is drawn
            // separately at the right.
            if (this.game.objectList.tray != null) {
                this.game.hud.uiPainter.drawItemBadges(g, x + 15 + (slot * 22), y + 12, this.game.objectList.tray[slot]);
            }

            ++slot;
        }

        this.game.hud.uiPainter.drawRoundBox(g, x + 103, y + 12, 16, 16, 11108629, -1);
        // While busy with the cursor on the toggle (subIndex 1, subStep 4), the toggle sprite
        // alternates between two frames every 200 units of frameStart.
        if ((this.game.busy) && (ItemMenu.subIndex == 1) && (ItemMenu.subStep == 4)) {
            Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 105, y + 14, this.game.frameStart % 400L < 200L ? 128 : 129);
        } else {
            Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 105, y + 14, 128);
        }

        Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 121, y + 17, 97);
        Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 130, y + 10, 39);
        if (this.game.objectList.tray != null) {
            this.game.hud.uiPainter.drawItemBadges(g, x + 132, y + 12, this.game.objectList.tray[4]);
        }

        this.game.hud.resetClip();
        // pendingSelect stays set, replaying the blink animation each frame, until
        // drawBlinkAnimation returns true, at which point it is cleared.
        if ((this.game.objectList.pendingSelect) && (this.game.hud.uiPainter.drawBlinkAnimation(g, x + 132, y + 12, ((byte) 0)))) {
            this.game.objectList.pendingSelect = false;
        }

        int row = 0;
        while (row < 3) {
            int column = 0;

            while (column < 5) {
                // Items are laid out 15 per page, row-major. Example: row 1, column 2 on page 2
                // gives 5 + 2 + 30 = 37.
                int index = (row * 5) + column + (ItemMenu.pageIndex * 15);
                Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 22 + (column * 23), y + 60 + (row * 22), 39);
                if ((this.game.objectList.items != null) && (index < this.game.objectList.items.length) && (this.game.objectList.items[index] != null)) {
                    this.game.hud.uiPainter.drawItemBadges(g, x + 24 + (column * 23), y + 62 + (row * 22), this.game.objectList.items[index]);
                }

                ++column;
            }

            ++row;
        }

        // Shows pageCount, then a glyph cut from digitsWide, then capacity; the scrollbar below
        // uses pageCount against pageIndex.
        this.game.hud.uiPainter.drawNumberAligned(g, this.game.objectList.pageCount, x + 134, y + 132, ((byte) 2), ((byte) 7));
        Painter.drawImageClipped(g, this.game.stringTable.digitsWide, x + 134, y + 132, 4, 7, 40, 0);
        this.game.hud.uiPainter.drawNumber(g, this.game.objectList.capacity, x + 141, y + 132, ((byte) 7));
        this.game.hud.uiPainter.drawVerticalScrollbar(g, x + 145, y + 58, 67, this.game.objectList.pageCount, ItemMenu.pageIndex);
        // On row 1, subStep 0..3 selects a tray cell, 4 the toggle, and any larger value the right
        // tray entry. Beyond row 1 the cursor follows scrollStep in the grid; scrollStep 7, for
        // example, gives column 2, row 1.
        if (ItemMenu.subIndex == 1) {
            if (ItemMenu.subStep < 4) {
                this.game.hud.uiPainter.drawBlinkCorners(g, x + 14 + (ItemMenu.subStep * 22), y + 11, 17, 17, 16588832);
                if (this.game.objectList.tray != null) {
                    this.game.hud.uiPainter.drawItemCell(g, (x + 12) + (ItemMenu.subStep * 22) + 10, (y + 9) + 10, this.game.objectList.tray[ItemMenu.subStep]);
                }
            } else if (ItemMenu.subStep == 4) {
                this.game.hud.uiPainter.drawBlinkCorners(g, x + 103, y + 12, 16, 16, 16588832);
            } else {
                this.game.hud.uiPainter.drawBlinkCorners(g, x + 131, y + 11, 17, 17, 16588832);
                if (this.game.objectList.tray != null) {
                    this.game.hud.uiPainter.drawItemCell(g, x + 131 + 11, y + 9 + 10, this.game.objectList.tray[4]);
                }
            }
        } else if (ItemMenu.subIndex > 1) {
            int index = ItemMenu.scrollStep + (ItemMenu.pageIndex * 15);
            this.game.hud.uiPainter.drawBlinkCorners(g, x + 23 + ((ItemMenu.scrollStep % 5) * 23), y + 61 + ((ItemMenu.scrollStep / 5) * 22), 17, 17, 16777215);
            // The item popup is drawn only while the bottom HUD panel is absent or hidden, and
            // only when the indexed item lies inside the items array.
            if ((this.game.objectList.items != null) && (index < this.game.objectList.items.length) && ((this.game.hud.hudBottom == null) || (!this.game.hud.hudBottom.visible))) {
                this.game.hud.uiPainter.drawItemCell(g, (x + 21) + ((ItemMenu.scrollStep % 5) * 23) + 10, (y + 59) + ((ItemMenu.scrollStep / 5) * 22) + 10, this.game.objectList.items[index]);
            }
        }
    }

    /**
     * Draws eight cells in a ring for left entries 0..7 (so a non-null left must hold at least
     * eight), a centre picture with a gauge, and on the right a two-column list of right entries,
     * five rows at a time.
     */
    private void drawPortraits(Graphics g, int x, int y, ClientItem[] left, ClientItem[] right) {
        Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 38, y + 11, 39);
        Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 59, y + 32, 39);
        Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 63, y + 53, 39);
        Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 59, y + 74, 39);
        Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 38, y + 95, 39);
        Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 17, y + 74, 39);
        Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 13, y + 53, 39);
        Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 17, y + 32, 39);
        if (left != null) {
            HudRenderer.drawItemIcon(g, x + 40, y + 13, left[0]);
            HudRenderer.drawItemIcon(g, x + 61, y + 34, left[1]);
            HudRenderer.drawItemIcon(g, x + 65, y + 55, left[2]);
            HudRenderer.drawItemIcon(g, x + 61, y + 76, left[3]);
            HudRenderer.drawItemIcon(g, x + 40, y + 97, left[4]);
            HudRenderer.drawItemIcon(g, x + 19, y + 76, left[5]);
            HudRenderer.drawItemIcon(g, x + 15, y + 55, left[6]);
            HudRenderer.drawItemIcon(g, x + 19, y + 34, left[7]);
        }

        this.game.hud.resetClip();
        // Page mode 0 shows the map view's own frame and item gauge; any other page mode shows the
        // scene icon and the unit in scene.slots at that page index.
        if (this.pageMode == 0) {
            this.game.worldMap.mapView.grid.drawFrame(g, x + 48, y + 80, this.game.worldMap.mapView.grid.getFrame(5));
            if (this.game.worldMap.mapView.itemImage != null) {
                this.game.hud.uiPainter.drawGauge(g, x + 40, y + 126, 30, 4, this.game.worldMap.mapView.itemFrames, 100, ((byte) 0));
                Painter.drawSprite(g, this.game.worldMap.mapView.itemImage, x + 20, y + 120, 0);
            }
        } else {
            if (this.game.scene.icon != null) {
                this.game.scene.icon.drawFrame(g, x + 48, y + 80, this.game.scene.icon.getFrame(5));
            }

            UnitInfo unit = this.game.scene.slots[this.pageMode];
            if ((unit != null) && (unit.frame != null)) {
                this.game.hud.uiPainter.drawGauge(g, x + 40, y + 126, 30, 4, unit.extraLevel, 100, ((byte) 0));
                Painter.drawSprite(g, unit.frame, x + 20, y + 120, 0);
            }
        }

        this.game.hud.uiPainter.drawBox(g, x + 87, y + 2, 1, 140, 7368304, -1);
        this.game.hud.uiPainter.drawBox(g, x + 88, y + 2, 1, 140, 15461100, -1);
        this.game.hud.uiPainter.drawBox(g, x + 89, y + 3, 71, 138, 11772532, -1);
        // entryCount holds the number of two-item rows, rounded up; seven items give 3 + 1 = 4
        // rows.
        int count = right == null ? 0 : right.length;
        this.entryCount = ((count >> 1) + (count % 2 > 0 ? 1 : 0));
        // The right list scrolls in whole pages of five rows. Example: subIndex 7 gives page 1, so
        // the cells show items 10..19.
        int page = (ItemMenu.subIndex - 1) / 5;

        int row = 0;
        while (row < 5) {
            int column = 0;
            while (column < 2) {
                int cellX = x + 97 + (column * 23);
                int cellY = y + 14 + (row * 23);
                Painter.drawSprite(g, this.game.stringTable.uiSprites, cellX, cellY, 39);
                int index = (row << 1) + column + (page * 10);
                if ((right != null) && (index < count)) {
                    this.game.hud.uiPainter.drawItemBadges(g, cellX + 2, cellY + 2, right[index]);
                }

                ++column;
            }

            ++row;
        }

        this.game.hud.resetClip();
        this.game.hud.uiPainter.drawVerticalScrollbar(g, x + 147, y + 20, 100, this.entryCount, ItemMenu.subIndex - 1);
        if ((right != null) && (ItemMenu.subIndex > 0)) {
            // subStep picks the column (0 or 1) and the cursor's row on screen is (subIndex - 1) %
            // 5. The popup item is (subIndex - 1) * 2 + subStep; subIndex 7 with subStep 1 gives
            // 13.
            int cursorX = x + 98 + (ItemMenu.subStep * 23);
            int cursorY = y + 15 + (((ItemMenu.subIndex - 1) % 5) * 23);
            this.game.hud.uiPainter.drawPulseCorners(g, cursorX, cursorY, 17, 17);
            int index;
            if (((this.game.hud.hudBottom == null) || (!this.game.hud.hudBottom.visible)) && ((index = (ItemMenu.subIndex - 1 << 1) + ItemMenu.subStep) < count)) {
                this.game.hud.uiPainter.drawItemCell(g, cursorX + 10, cursorY + 10, right[index]);
            }
        }
    }

    /**
     * With both party ids at -1, shows the wrapped lines in a scrolling panel; otherwise shows one
     * or two unit cards from scene.slots[1] and [2], and a loading title until slot 1 is filled.
     */
    private void drawItemCard(Graphics g, int x, int y) {
        if ((this.game.worldMap.mapView.partyIds[0] == -1L) && (this.game.worldMap.mapView.partyIds[1] == -1L)) {
            this.game.hud.uiPainter.drawPanel(g, x + 11, y + 7, 132, 130, 3);
            if (this.lines != null) {
                // drawStringLines reports a count that is kept in entryCount and then used as the
                // scrollbar length, with spacing as the position.
                this.entryCount = this.game.hud.uiPainter.drawStringLines(g, this.lines, 16615170, x + 18, y + 13, 120, 123, this.spacing);
            }

            this.game.hud.uiPainter.drawVerticalScrollbar(g, x + 148, y + 18, 114, this.entryCount, this.spacing);
        } else {
            UnitInfo[] units = this.game.scene.slots;

            if (units[1] == null) {
                this.game.hud.uiPainter.drawLoadingTitle(g, -1, -1);

                return;
            }

            this.game.hud.uiPainter.drawRepeatedTile(g, x + 6, y + 60, 155);
            // A second card is drawn only when slot 2 is filled; cards are 59 pixels apart.
            int count = units[2] == null ? 1 : 2;
            int row = 0;

            while (row < count) {
                UnitInfo unit = units[(row + 1)];
                if (unit != null) {
                    // A card's background is highlighted when subIndex equals its row + 1; the
                    // button below uses the highlighted style when subIndex is count + 1.
                    if (ItemMenu.subIndex == row + 1) {
                        g.setColor(11772532);
                        g.fillRect(x + 6, y + 3 + (row * 59), 154, 57);
                    }

                    // The portrait column is tier, shifted by 8 for a non-zero category, and cut
                    // 20 pixels wide. Example: tier 3, category 1 gives column 11, source x 220.
                    int frame = unit.tier + ((unit.category == 0 ? 0 : 8));
                    this.game.hud.uiPainter.drawPanel(g, x + 11, y + 10 + (row * 59), 30, 28, 9);
                    Painter.drawImageClipped(g, this.game.stringTable.portraitIcons, x + 16, y + 14 + (row * 59), 20, 20, frame * 20, 0);
                    this.game.hud.uiPainter.drawBox(g, x + 42, y + 8 + (row * 59), 116, 9, 11108629, -1);
                    Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 43, y + 9 + (row * 59), unit.unique ? 141 : 140);
                    this.game.hud.uiPainter.drawNumber(g, unit.rank, x + 51, y + 9 + (row * 59), ((byte) (unit.unique ? 4 : 2)));
                    Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 78, y + 9 + (row * 59), 138);
                    this.game.hud.uiPainter.drawNumber(g, unit.id, x + 95, y + 9 + (row * 59), ((byte) 10));
                    this.game.hud.uiPainter.drawBox(g, x + 42, y + 17 + (row * 59), 116, 22, 5984048, -1);
                    // Titles narrower than 100 pixels are drawn in place; wider ones scroll inside
                    // a 100-pixel window.
                    if (this.game.hud.font.stringWidth(unit.title) < 100) {
                        this.game.hud.uiPainter.drawOutlinedText(g, unit.title, x + 47, y + 17 + (22 - this.game.hud.lineHeight >> 1) + (row * 59), 16777215, this.game.hud.font, false);
                    } else {
                        this.game.hud.uiPainter.drawScrollingText(g, unit.title, x + 47, y + 17 + (22 - this.game.hud.lineHeight >> 1) + (row * 59), 16777215, this.game.hud.font, 100, row);
                    }

                    this.game.hud.uiPainter.drawGauge(g, x + 12, y + 42 + (row * 59), 54, 6, unit.cost, unit.width, ((byte) 0));
                    this.game.hud.uiPainter.drawGauge(g, x + 12, y + 51 + (row * 59), 54, 6, unit.height, unit.power, ((byte) 1));
                    // Each value pair is drawn as first number, a glyph, then the second number,
                    // placed by the digit count at 6 pixels each. Example: cost 250 has 3 digits,
                    // so the glyph lands at x + 88 and width at x + 94.
                    int digits = HudRenderer.countDigits(unit.cost);
                    this.game.hud.uiPainter.drawNumberWithDigits(g, (long) unit.cost, x + 70, y + 41 + (row * 59), ((byte) 0), ((byte) 11), digits);
                    Painter.drawImageClipped(g, this.game.stringTable.digitsTiny, x + 70 + (digits * 6), y + 41 + (row * 59), 4, 7, 40, 7);
                    this.game.hud.uiPainter.drawNumber(g, (long) unit.width, x + 70 + (digits * 6) + 6, y + 41 + (row * 59), ((byte) 11));
                    digits = HudRenderer.countDigits(unit.height);
                    this.game.hud.uiPainter.drawNumberWithDigits(g, (long) unit.height, x + 70, y + 50 + (row * 59), ((byte) 0), ((byte) 11), digits);
                    Painter.drawImageClipped(g, this.game.stringTable.digitsTiny, x + 70 + (digits * 6), y + 50 + (row * 59), 4, 7, 40, 7);
                    this.game.hud.uiPainter.drawNumber(g, (long) unit.power, x + 70 + (digits * 6) + 6, y + 50 + (row * 59), ((byte) 11));
                }

                ++row;
            }

            this.game.hud.uiPainter.drawPanel(g, x + 116, y + 123, 29, 17, ItemMenu.subIndex == count + 1 ? 8 : 7);
            Painter.drawImageClipped(g, this.game.stringTable.buttonSheet, x + 119, y + 126, 23, 11, 583, 0);
            this.game.hud.resetClip();
            // While busy, the loading title is drawn over the finished cards.
            if (this.game.busy) {
                this.game.hud.uiPainter.drawLoadingTitle(g, -1, -1);
            }
        }
    }

    /**
     * Shows the unit in scene.slots at pageMode, with slot 3 shown only when its id equals the
     * scene's targetId; in every other case the loading title is drawn instead.
     */
    private void drawStatus(Graphics g, int x, int y) {
        if ((this.game.scene.slots != null) && (this.game.scene.slots[this.pageMode] != null) && ((this.pageMode != 3) || (this.game.scene.targetId == this.game.scene.slots[3].id))) {
            UnitInfo unit;
            int frame = (unit = this.game.scene.slots[this.pageMode]).tier + ((unit.category == 0 ? 0 : 8));
            this.game.hud.uiPainter.drawPanel(g, x + 11, y + 10, 30, 28, 9);
            Painter.drawImageClipped(g, this.game.stringTable.portraitIcons, x + 16, y + 14, 20, 20, frame * 20, 0);
            this.game.hud.uiPainter.drawBox(g, x + 42, y + 8, 116, 9, 11108629, -1);
            Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 43, y + 9, unit.unique ? 141 : 140);
            this.game.hud.uiPainter.drawNumber(g, unit.rank, x + 51, y + 9, ((byte) (unit.unique ? 4 : 2)));
            Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 78, y + 9, 138);
            this.game.hud.uiPainter.drawNumber(g, unit.id, x + 95, y + 9, ((byte) 10));
            this.game.hud.uiPainter.drawBox(g, x + 42, y + 17, 116, 22, 5984048, -1);
            if (this.game.hud.font.stringWidth(unit.title) < 100) {
                this.game.hud.uiPainter.drawOutlinedText(g, unit.title, x + 47, y + 17 + (22 - this.game.hud.lineHeight >> 1), 16777215, this.game.hud.font, false);
            } else {
                this.game.hud.uiPainter.drawScrollingText(g, unit.title, x + 47, y + 17 + (22 - this.game.hud.lineHeight >> 1), 16777215, this.game.hud.font, 100, 0);
            }

            this.game.hud.uiPainter.drawGauge(g, x + 12, y + 42, 54, 6, unit.cost, unit.width, ((byte) 0));
            this.game.hud.uiPainter.drawGauge(g, x + 12, y + 51, 54, 6, unit.height, unit.power, ((byte) 1));
            int digits = HudRenderer.countDigits(unit.cost);
            this.game.hud.uiPainter.drawNumberWithDigits(g, (long) unit.cost, x + 70, y + 41, ((byte) 0), ((byte) 11), digits);
            Painter.drawImageClipped(g, this.game.stringTable.digitsTiny, x + 70 + (digits * 6), y + 41, 4, 7, 40, 7);
            this.game.hud.uiPainter.drawNumber(g, (long) unit.width, x + 70 + (digits * 6) + 6, y + 41, ((byte) 11));
            digits = HudRenderer.countDigits(unit.height);
            this.game.hud.uiPainter.drawNumberWithDigits(g, (long) unit.height, x + 70, y + 50, ((byte) 0), ((byte) 11), digits);
            Painter.drawImageClipped(g, this.game.stringTable.digitsTiny, x + 70 + (digits * 6), y + 50, 4, 7, 40, 7);
            this.game.hud.uiPainter.drawNumber(g, (long) unit.power, x + 70 + (digits * 6) + 6, y + 50, ((byte) 11));
            this.game.hud.uiPainter.drawBox(g, x + 18, y + 58, 140, 11, 11108629, -1);
            Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 12, y + 58, 42);
            // The third value line pairs flags with defense, using the same digit-count layout as
            // the two gauge lines above.
            digits = HudRenderer.countDigits(unit.flags);
            this.game.hud.uiPainter.drawNumberWithDigits(g, (long) unit.flags, x + 70, y + 60, ((byte) 0), ((byte) 12), digits);
            Painter.drawImageClipped(g, this.game.stringTable.digitsTiny, x + 70 + (digits * 6), y + 60, 4, 7, 40, 14);
            this.game.hud.uiPainter.drawNumber(g, (long) unit.defense, x + 70 + (digits * 6) + 6, y + 60, ((byte) 12));
            this.game.hud.uiPainter.drawRepeatedTile(g, x + 6, y + 71, 155);
            this.game.hud.uiPainter.drawBox(g, x + 6, y + 73, 154, 68, 11772532, -1);
            String[] labels = unit.labels;
            String[] values = unit.values;
            // Without labels or values the header stays on screen but the scrolling rows below are
            // skipped.
            if ((labels == null) || (values == null)) {
                return;
            }

            // The scrollbar spans values.length - 2 positions at spacing; each visible row reads
            // index spacing + row and checks both arrays separately.
            this.game.hud.uiPainter.drawVerticalScrollbar(g, x + 150, y + 82, 52, values.length - 2, this.spacing);
            int row = 0;

            while (row < 3) {
                if (this.spacing + row < labels.length) {
                    this.game.hud.uiPainter.drawOutlinedText(g, labels[(this.spacing + row)], x + 11, y + 75 + (22 * row) + (22 - this.game.hud.lineHeight >> 1), 4929311, this.game.hud.font, false);
                    int labelWidth = this.game.hud.font.stringWidth(labels[(this.spacing + row)]);
                    if (this.spacing + row < values.length) {
                        // A value is drawn in place when it fits in the 138 pixels left after its
                        // label; otherwise it scrolls within that width.
                        if (138 - labelWidth > this.game.hud.font.stringWidth(values[(this.spacing + row)])) {
                            this.game.hud.uiPainter.drawOutlinedText(g, values[(this.spacing + row)], x + 11 + labelWidth, y + 75 + (22 * row) + (22 - this.game.hud.lineHeight >> 1), 4929311, this.game.hud.font, false);
                        } else {
                            this.game.hud.uiPainter.drawScrollingText(g, values[(this.spacing + row)], x + 11 + labelWidth, y + 75 + (22 * row) + (22 - this.game.hud.lineHeight >> 1), 4929311, this.game.hud.font, 138 - labelWidth, row + 1);
                        }
                    }
                }

                ++row;
            }
        } else {
            this.game.hud.uiPainter.drawLoadingTitle(g, -1, -1);
        }
    }

    /**
     * Shows the points left to spend and four rows of attributes with their added levels; nothing
     * is drawn unless both the map view record and the scene counters exist.
     */
    private void drawInventory(Graphics g, int x, int y) {
        PlayerRecord record = this.game.worldMap.mapView;

        if (record != null) {
            byte[] levels = this.game.scene.counters;
            if (levels != null) {
                this.game.hud.uiPainter.drawPanel(g, x + 17, y + 4, 132, 26, 7);
                this.game.hud.uiPainter.drawOutlinedText(g, Strings.texts[45], x + 24, y + 4 + (26 - this.game.hud.lineHeight >> 1), 16777215, this.game.hud.font, false);
                // Points left equal actionid minus the sum of every level. Example: actionid 10
                // with levels 2, 1, 0 and 3 leaves 4.
                int points = record.actionid;
                int index = 0;

                while (index < levels.length) {
                    points -= levels[index];

                    ++index;
                }

                this.game.hud.uiPainter.drawNumberAligned(g, (long) points, x + 142, y + 13, ((byte) 2), ((byte) 8));
                this.game.hud.uiPainter.drawRepeatedTile(g, x + 6, y + 31, 155);
                this.game.hud.uiPainter.drawBox(g, x + 6, y + 33, 154, 108, 11772532, -1);
                if (ItemMenu.subIndex > 0) {
                    this.game.hud.uiPainter.fillRectBordered(g, x + 11, y + 38 + (25 * (ItemMenu.subIndex - 1 - this.spacing)), 130, 22, 5983038, -1, false);
                }

                int row = 0;
                // Each row reads levels, attribute and dropRates at row + spacing, so spacing must
                // keep those indices inside all three arrays.
                while (row < 4) {
                    Painter.drawImageClipped(g, this.game.stringTable.rankSheet, x + 15, y + 39 + (25 * row), 20, 20, 0, 0);
                    // The rank digit is taken from x = 20 + 14 * (spacing + row) of the rank
                    // sheet, on top of the shared frame drawn just before it.
                    Painter.drawImageClipped(g, this.game.stringTable.rankSheet, x + 18, y + 39 + (25 * row), 14, 20, 20 + (14 * (this.spacing + row)), 0);
                    if (row == ItemMenu.subIndex - 1 - this.spacing) {
                        Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 102, y + 46 + (25 * row), 96);
                        Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 128, y + 46 + (25 * row), 97);
                    }

                    // Rows with at least one level get a marker that bobs 2 pixels, switching
                    // every 400 units of frameStart.
                    if (levels[(row + this.spacing)] > 0) {
                        Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 90, y + 44 + (25 * row) + (this.game.frameStart % 800L < 400L ? 0 : 2), 120);
                    }

                    // The value shown is the base attribute plus level times its drop rate.
                    // Example: attribute 30, level 2, rate 5 gives 40.
                    this.game.hud.uiPainter.drawNumberWithDigits(g, (long) (record.attribute[(row + this.spacing)] + (levels[(row + this.spacing)] * GameConfig.dropRates[(row + this.spacing)])), x + 85, y + 44 + (25 * row), ((byte) 2), ((byte) 6), 5);
                    this.game.hud.uiPainter.drawNumberWithDigits(g, (long) levels[(row + this.spacing)], x + 125, y + 45 + (25 * row), ((byte) 2), ((byte) 8), 2);

                    ++row;
                }

                this.game.hud.resetClip();
                this.game.hud.uiPainter.drawVerticalScrollbar(g, x + 146, y + 45, 80, 3, this.spacing);
            }
        }
    }

    /**
     * While busy, resets the cursor and scroll to zero and draws nothing. Otherwise draws up to
     * five roster rows from slots under rosterLock, or a centred empty text when nobody is online,
     * then a footer with counts and a scrollbar.
     */
    private void drawRanking(Graphics g, int x, int y, int w) {
        if (!this.game.busy) {
            short count = 0;

            synchronized (this.game.scene.rosterLock) {
                SaveData[] members = this.game.scene.roster;
                if (ItemMenu.subIndex > 0) {
                    this.game.hud.uiPainter.drawBox(g, x + 9, y + 5 + (24 * (ItemMenu.subIndex - 1 - this.spacing)), 138, 23, 5983038, -1);
                }

                if (members != null) {
                    count = this.game.scene.rosterOnlineCount;
                }

                if (count != 0) {
                    int i = 0;

                    while (i < 5) {
                        this.game.hud.uiPainter.drawBox(g, x + 6, y + 28 + (i * 24), 141, 1, 11772532, -1);
                        // Rows whose slot is -1 are skipped; filled slots index members directly,
                        // so they must be valid roster indices.
                        if (this.slots[i] >= 0) {
                            Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 135, y + 12 + (24 * i), members[this.slots[i]].level == 0 ? 88 : 89);

                            if (members[this.slots[i]].active) {
                                Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 16, y + 12 + (24 * i), 87);
                            }

                            this.game.hud.resetClip();

                            // The buffer is cleared and reused for each row, holding the name
                            // followed by "(ID:" and the time value.
                            this.textBuffer.delete(0, this.textBuffer.length());
                            this.textBuffer.append(members[this.slots[i]].name).append("(ID:").append(members[this.slots[i]].time).append(")");

                            // Only the selected row may scroll when its text is 102 pixels or
                            // wider; other rows are clipped to 102 pixels.
                            if (ItemMenu.subIndex - 1 - this.spacing == i) {
                                if (this.game.hud.font.stringWidth(this.textBuffer.toString()) < 102) {
                                    this.game.hud.uiPainter.drawOutlinedText(g, this.textBuffer.toString(), x + 28, y + 6 + (22 - this.game.hud.lineHeight >> 1) + (24 * i), 16777215, this.game.hud.font, false);
                                } else {
                                    this.game.hud.uiPainter.drawScrollingText(g, this.textBuffer.toString(), x + 28, y + 6 + (22 - this.game.hud.lineHeight >> 1) + (24 * i), 16777215, this.game.hud.font, 102, 0);
                                }
                            } else {
                                g.setClip(x + 28, y + 6 + (22 - this.game.hud.lineHeight >> 1) + (24 * i), 102, this.game.hud.lineHeight);
                                this.game.hud.uiPainter.drawOutlinedText(g, this.textBuffer.toString(), x + 28, y + 6 + (22 - this.game.hud.lineHeight >> 1) + (24 * i), 16777215, this.game.hud.font, false);
                                this.game.hud.resetClip();
                            }
                        }

                        ++i;
                    }
                } else {
                    this.game.hud.uiPainter.drawOutlinedText(g, Strings.texts[46], x + (w - this.game.hud.font.stringWidth(Strings.texts[46]) >> 1), y + 6 + (22 - this.game.hud.lineHeight >> 1) + 48, 8672026, this.game.hud.font, false);
                }
            }

            // Footer: reloadTime is right-aligned at x + 145, and the glyph and online count sit
            // to its left, shifted 6 pixels per digit. Example: a 2-digit reloadTime puts the
            // glyph at x + 127.
            int digits = HudRenderer.countDigits(GameConfig.reloadTime);
            this.game.hud.uiPainter.drawNumberWithDigits(g, (long) GameConfig.reloadTime, x + 145, y + 129, ((byte) 2), ((byte) 7), digits);
            Painter.drawImageClipped(g, this.game.stringTable.digitsWide, x + 139 - (digits * 6), y + 129, 4, 7, 40, 0);
            this.game.hud.uiPainter.drawNumberAligned(g, (long) count, x + 139 - (digits * 6), y + 129, ((byte) 2), ((byte) 7));
            if (ItemMenu.subIndex > 0) {
                this.game.hud.uiPainter.drawNumber(g, (long) ItemMenu.subIndex, x + 15, y + 129, ((byte) 7));
            }

            // The scrollbar spans count - 4 positions at spacing.
            this.game.hud.uiPainter.drawVerticalScrollbar(g, x + 150, y + 15, 115, count - 4, this.spacing);
        } else {
            ItemMenu.subIndex = 0;
            this.spacing = 0;
        }
    }

    /**
     * Same layout as drawRanking but for the scene's active message list read under chatLock;
     * while busy it resets the cursor and scroll and draws nothing.
     */
    private void drawMessages(Graphics g, int x, int y, int w) {
        if (!this.game.busy) {
            int count = 0;

            synchronized (this.game.scene.chatLock) {
                ItemList list = this.game.scene.activeList;
                if (ItemMenu.subIndex > 0) {
                    this.game.hud.uiPainter.drawBox(g, x + 9, y + 5 + (24 * (ItemMenu.subIndex - 1 - this.spacing)), 138, 23, 5983038, -1);
                }

                if (list != null) {
                    count = list.size;
                }

                if (count != 0) {
                    int i = 0;

                    while (i < 5) {
                        this.game.hud.uiPainter.drawBox(g, x + 6, y + 28 + (i * 24), 141, 1, 11772532, -1);

                        if (this.spacing + i < count) {
                            ItemInfo entry = ((ItemInfo) list.get(this.spacing + i));
                            // The icon sprite and a 2-pixel vertical offset depend on whether the
                            // entry's flags are non-zero.
                            Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 13, (y + 10 + (i * 24)) + (entry.flags != 0 ? 0 : 2), entry.flags != 0 ? 84 : 85);
                            this.game.hud.resetClip();

                            this.textBuffer.delete(0, this.textBuffer.length());

                            // Entries of kind 1 start with their title and timeout in brackets,
                            // others with a fixed text; then come "-", the icon value, ":" and the
                            // description.
                            if (entry.kind == 1) {
                                this.textBuffer.append(entry.title).append("(").append(entry.timeout).append(")");
                            } else {
                                this.textBuffer.append(Strings.texts[51]);
                            }

                            this.textBuffer.append("-").append(entry.icon);
                            this.textBuffer.append(":");

                            // Descriptions of 10 or more characters are cut to their first 7
                            // followed by six dots; "Hello world!" becomes "Hello w......".
                            if (entry.description.length() < 10) {
                                this.textBuffer.append(entry.description);
                            } else {
                                this.textBuffer.append(entry.description.substring(0, 7)).append("......");
                            }

                            String text = this.textBuffer.toString();

                            if (ItemMenu.subIndex - 1 - this.spacing == i) {
                                if (this.game.hud.font.stringWidth(text) < 110) {
                                    this.game.hud.uiPainter.drawOutlinedText(g, text, x + 31, y + 6 + (22 - this.game.hud.lineHeight >> 1) + (24 * i), 16777215, this.game.hud.font, false);
                                } else {
                                    this.game.hud.uiPainter.drawScrollingText(g, text, x + 31, y + 6 + (22 - this.game.hud.lineHeight >> 1) + (24 * i), 16777215, this.game.hud.font, 110, 0);
                                }
                            } else {
                                g.setClip(x + 31, y + 6 + (22 - this.game.hud.lineHeight >> 1) + (24 * i), 110, this.game.hud.lineHeight);
                                this.game.hud.uiPainter.drawOutlinedText(g, text, x + 31, y + 6 + (22 - this.game.hud.lineHeight >> 1) + (24 * i), 16777215, this.game.hud.font, false);
                                this.game.hud.resetClip();
                            }
                        }

                        ++i;
                    }
                } else {
                    this.game.hud.uiPainter.drawOutlinedText(g, Strings.texts[47], x + (w - this.game.hud.font.stringWidth(Strings.texts[47]) >> 1), y + 6 + (22 - this.game.hud.lineHeight >> 1) + 48, 8672026, this.game.hud.font, false);
                }
            }

            // The footer matches the ranking view but uses maxLives as its right-hand number.
            int digits = HudRenderer.countDigits(GameConfig.maxLives);
            this.game.hud.uiPainter.drawNumberWithDigits(g, (long) GameConfig.maxLives, x + 145, y + 129, ((byte) 2), ((byte) 7), digits);
            Painter.drawImageClipped(g, this.game.stringTable.digitsWide, x + 139 - (digits * 6), y + 129, 4, 7, 40, 0);
            this.game.hud.uiPainter.drawNumberAligned(g, (long) count, x + 139 - (digits * 6), y + 129, ((byte) 2), ((byte) 7));
            if (ItemMenu.subIndex > 0) {
                this.game.hud.uiPainter.drawNumber(g, (long) ItemMenu.subIndex, x + 15, y + 129, ((byte) 7));
            }

            this.game.hud.uiPainter.drawVerticalScrollbar(g, x + 150, y + 15, 115, count - 4, this.spacing);
        } else {
            ItemMenu.subIndex = 0;
            this.spacing = 0;
        }
    }

    /**
     * Draws a panel of fixed labels and seven toggle rows, 17 pixels apart; nothing is drawn
     * without toggles, which must then hold at least seven entries, and the map view record is
     * read in every row.
     */
    private void drawMenuList(Graphics g, int x, int y) {
        PlayerRecord record = this.game.worldMap.mapView;
        boolean[] toggles = this.game.scene.toggles;
        if (toggles != null) {
            this.game.hud.uiPainter.drawPanel(g, x + 8, y + 5, 150, 133, 3);
            if (ItemMenu.subIndex > 0) {
                this.game.hud.uiPainter.drawBox(g, x + 9, y + 15 + ((ItemMenu.subIndex - 1) * 17), 148, 17, 5983038, -1);
                Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 3, y + 18 + ((ItemMenu.subIndex - 1) * 17), 43);
            }

            Painter.drawImageClipped(g, this.game.stringTable.panelSheet, x + 28, y + 18, 11, 11, 0, 0);
            Painter.drawImageClipped(g, this.game.stringTable.panelSheet, x + 64, y + 18, 11, 11, 11, 0);
            Painter.drawImageClipped(g, this.game.stringTable.panelSheet, x + 28, y + 35, 11, 11, 22, 0);
            Painter.drawImageClipped(g, this.game.stringTable.panelSheet, x + 64, y + 35, 11, 11, 33, 0);
            Painter.drawImageClipped(g, this.game.stringTable.panelSheet, x + 28, y + 52, 11, 11, 44, 0);
            Painter.drawImageClipped(g, this.game.stringTable.panelSheet, x + 64, y + 52, 11, 11, 55, 0);
            Painter.drawImageClipped(g, this.game.stringTable.panelSheet, x + 28, y + 69, 47, 11, 66, 0);
            Painter.drawImageClipped(g, this.game.stringTable.panelSheet, x + 28, y + 86, 47, 11, 113, 0);
            Painter.drawImageClipped(g, this.game.stringTable.panelSheet, x + 28, y + 103, 47, 11, 160, 0);
            Painter.drawImageClipped(g, this.game.stringTable.panelSheet, x + 28, y + 120, 22, 11, 214, 0);
            Painter.drawImageClipped(g, this.game.stringTable.panelSheet, x + 52, y + 120, 22, 11, 184, 0);
            int row = 0;

            while (row < 7) {
                // Every row gets a separator glyph and a value box, with a second box drawn over
                // it for the row at subIndex - 1.
                Painter.drawImageClipped(g, this.game.stringTable.panelSheet, x + 75, y + 18 + (row * 17), 6, 11, 207, 0);
                this.game.hud.uiPainter.drawBox(g, x + 100, y + 15 + (17 * row), 46, 16, 0, -1);
                if (ItemMenu.subIndex - 1 == row) {
                    this.game.hud.uiPainter.drawBox(g, x + 100, (y + 16) + (row * 17), 46, 16, 4853253, -1);
                }

                // Row 0 with hasShield, and row 3 with ownerId -1, use a different sprite pair.
                if (((row == 0) && (record.hasShield)) || ((row == 3) && (record.ownerId == -1L))) {
                    // The toggle state picks both the sprite and a one-pixel x shift, 117 for on
                    // and 118 for off.
                    Painter.drawSprite(g, this.game.stringTable.uiSprites, x + (toggles[row] ? 117 : 118), y + 19 + (17 * row), toggles[row] ? 142 : 139);
                } else {
                    Painter.drawSprite(g, this.game.stringTable.uiSprites, x + (toggles[row] ? 117 : 118), y + 19 + (17 * row), toggles[row] ? 59 : 60);
                }

                ++row;
            }
        }
    }

    /**
     * Always draws the panel; when not busy it shows either the scene's names list, if the scene
     * is dirty, or the wrapped lines otherwise.
     */
    private void drawTextPanel(Graphics g, int x, int y) {
        this.game.hud.uiPainter.drawPanel(g, x + 10, y + 6, 146, 132, 1);
        if (!this.game.busy) {
            if (this.game.scene.dirty) {
                String[] names = this.game.scene.names;
                if (names != null) {
                    // Centres the names vertically: top = y + (109 - delay * lineHeight) / 2. With
                    // line height 13 and delay 8 that is y + 2.
                    int top = y + (109 - (this.delay * this.game.hud.lineHeight) >> 1);
                    if (ItemMenu.subIndex > 0) {
                        g.setColor(5983038);
                        g.fillRect(x + 19, top + 18 + (this.game.hud.lineHeight * (ItemMenu.subIndex - this.spacing - 1)), 128, this.game.hud.lineHeight);
                    }

                    g.setColor(12434618);

                    int row = 0;
                    while (row < this.delay) {
                        if (row + this.spacing < names.length) {
                            if (ItemMenu.subIndex - 1 - this.spacing == row) {
                                // The selected name scrolls when it is 115 pixels or wider; other
                                // names are clipped to 115 pixels.
                                if (this.game.hud.font.stringWidth(names[(row + this.spacing)]) < 115) {
                                    g.drawString(names[(row + this.spacing)], x + 25, top + 18 + (row * this.game.hud.lineHeight), 20);
                                } else {
                                    this.game.hud.uiPainter.drawScrollingText(g, names[(row + this.spacing)], x + 25, top + 18 + (row * this.game.hud.lineHeight), 12434618, this.game.hud.font, 115, 1);
                                }
                            } else {
                                g.setClip(x + 25, top + 18 + (row * this.game.hud.lineHeight), 115, this.game.hud.lineHeight);
                                g.drawString(names[(row + this.spacing)], x + 25, top + 18 + (row * this.game.hud.lineHeight), 20);
                                this.game.hud.resetClip();
                            }
                        }

                        ++row;
                    }
                }
            } else if (this.lines != null) {
                String[] text = this.lines;
                // In the lines branch, subIndex - 1 is passed as the first line to draw, and the
                // scrollbar spans lines.length - delay + 1 positions.
                this.game.hud.uiPainter.drawStringLines(g, text, 12434618, x + 20, y + 18, 128, 109, ItemMenu.subIndex - 1);
                this.game.hud.uiPainter.drawHorizontalScrollbar(g, x + 148, y + 21, 102, text.length - this.delay + 1, ItemMenu.subIndex - 1);
            }
        }
    }

    /**
     * Draws four tab names centred in 25-pixel rows, with the row at subIndex - 1 filled behind
     * its text.
     */
    private void drawOptions(Graphics g, int x, int y) {
        this.game.hud.uiPainter.drawPanel(g, x + 10, y + 6, 146, 132, 1);

        int row = 0;
        while (row < 4) {
            if (row == ItemMenu.subIndex - 1) {
                g.setColor(5983038);
                g.fillRect(x + 18, y + 23 + (row * 25), 130, 25);
            }

            g.setColor(12434618);
            // Centre: x + 15 + (136 - width) / 2; a name 40 pixels wide starts at x + 63.
            g.drawString(this.game.stringTable.tabNames[row], x + 15 + (136 - this.game.hud.font.stringWidth(this.game.stringTable.tabNames[row]) >> 1), y + 23 + (25 - this.game.hud.lineHeight >> 1) + (row * 25), 20);
            ++row;
        }
    }

    /**
     * Draws a balance box, a page header, a 4 by 5 grid of offers and a cursor at scrollStep. A
     * non-null offers array is read at 20 indices, so it must hold at least 20.
     */
    private void drawEquipment(Graphics g, int x, int y, int w) {
        g.setColor(11772532);
        g.fillRect(x + 6, y + 34, w - 12, 92);
        this.game.hud.uiPainter.drawRepeatedTile(g, x + 6, y + 32, w - 12);
        this.game.hud.uiPainter.drawRepeatedTile(g, x + 6, y + 127, w - 12);
        g.setColor(11174420);
        g.fillRect(x + 65, y + 10, 90, 17);
        g.setColor(0);
        g.fillRect(x + 80, y + 13, 70, 11);
        // The balance box follows the selected item's slotIndex. With nothing selected or
        // slotIndex 0 or below, it shows the money (endTime). slotIndex 2 shows shopBalance, 1 shows
        // the honor (faceTime), and any other value leaves the box empty.
        if ((this.game.objectList.offers == null) || (ItemMenu.subIndex <= 0) || (this.game.objectList.offers[ItemMenu.scrollStep] == null) || (this.game.objectList.offers[ItemMenu.scrollStep].slotIndex <= 0)) {
            Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 69, y + 14, 95);
            this.game.hud.uiPainter.drawNumberAligned(g, this.game.worldMap.mapView.endTime, x + 145, y + 15, ((byte) 2), ((byte) 12));
        } else if (this.game.objectList.offers[ItemMenu.scrollStep].slotIndex == 2) {
            Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 69, y + 14, 93);
            this.game.hud.uiPainter.drawNumberAligned(g, this.game.shopBalance, x + 145, y + 15, ((byte) 2), ((byte) 12));
        } else if (this.game.objectList.offers[ItemMenu.scrollStep].slotIndex == 1) {
            Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 69, y + 14, 94);
            this.game.hud.uiPainter.drawNumberAligned(g, this.game.worldMap.mapView.faceTime, x + 145, y + 15, ((byte) 2), ((byte) 12));
        }

        Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 12, y + 13, 71);
        // The header shows pageCount, a glyph, then capacity, the same layout as the detail panel
        // footer.
        this.game.hud.uiPainter.drawNumberAligned(g, this.game.objectList.pageCount, x + 44, y + 16, ((byte) 2), ((byte) 7));
        Painter.drawImageClipped(g, this.game.stringTable.digitsWide, x + 44, y + 16, 4, 7, 40, 0);
        this.game.hud.uiPainter.drawNumber(g, this.game.objectList.capacity, x + 51, y + 16, ((byte) 7));
        this.game.hud.resetClip();
        int row = 0;

        while (row < 4) {
            int column = 0;

            while (column < 5) {
                Painter.drawSprite(g, this.game.stringTable.uiSprites, x + 22 + (22 * column), y + 38 + (22 * row), 39);
                ++column;
            }

            ++row;
        }

        this.game.hud.resetClip();
        this.game.hud.uiPainter.drawVerticalScrollbar(g, x + 143, y + 50, 65, this.game.objectList.pageCount, ItemMenu.pageIndex);
        if (this.game.objectList.offers != null) {
            byte itemRow;

            for (itemRow = 0; itemRow < 4; itemRow = ((byte) (itemRow + 1))) {
                byte itemColumn = 0;

                while (itemColumn < 5) {
                    // Offers are laid out row-major, five per row: row 2, column 3 uses offer 13.
                    this.game.hud.uiPainter.drawItemSlot(g, x + 24 + (22 * itemColumn), y + 40 + (22 * itemRow), this.game.objectList.offers[(itemRow * 5 + itemColumn)]);
                    ++itemColumn;
                }
            }
        }

        this.game.hud.resetClip();

        if (ItemMenu.subIndex > 0) {
            // The cursor cell is column scrollStep % 5 and row scrollStep / 5, 22 pixels apart;
            // the item popup is drawn only while the bottom HUD panel is absent or hidden.
            this.game.hud.uiPainter.drawPulseCorners(g, x + 23 + (22 * (ItemMenu.scrollStep % 5)), y + 39 + ((ItemMenu.scrollStep / 5) * 22), 17, 17);

            if ((this.game.objectList.offers != null) && ((this.game.hud.hudBottom == null) || (!this.game.hud.hudBottom.visible))) {
                this.game.hud.uiPainter.drawItemCell(g, (x + 22) + (22 * (ItemMenu.scrollStep % 5)) + 10, (y + 38) + ((ItemMenu.scrollStep / 5) * 22) + 10, this.game.objectList.offers[ItemMenu.scrollStep]);
            }
        }

        // The footer shows the 1-based page number, a glyph, then pageCount.
        this.game.hud.uiPainter.drawNumberAligned(g, (long) (ItemMenu.pageIndex + 1), x + 134, y + 132, ((byte) 2), ((byte) 7));
        Painter.drawImageClipped(g, this.game.stringTable.digitsWide, x + 134, y + 132, 4, 7, 40, 0);
        this.game.hud.uiPainter.drawNumber(g, (long) this.game.objectList.pageCount, x + 140, y + 132, ((byte) 7));
    }
}
