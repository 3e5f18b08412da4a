/*
 * Runs a timed symbol game and draws it. The state byte starts at 0 and becomes 2 once counts,
 * weights and sequences exist. In state 2, paint cycles the current symbol's animation, and a key
 * press moves to state 3. In state 3, update places that symbol after 13 ticks, and a later key
 * press returns to state 2 with a new pick. When elapsed seconds reach GameConfig.timeLimit,
 * update moves to state 4, takes one credit and submits the placed counts. A key in state 4 calls
 * finish. selected holds a symbol from 0 to 4, or 5 for none.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotMachine {

    /**
     * State 0, waiting for data, has no named constant; most comparisons use literal bytes.
     */
    private final static byte STATE_READY = 2;

    private final static byte STATE_RUN = 3;

    private final static byte STATE_EXIT = 4;

    /**
     * Horizontal spacing in pixels between the five slots.
     */
    private final static byte CELL_GAP = (byte) 24;

    // Also used as the "no symbol" value for selected
    private final static byte CELLS_PER_ROW = (byte) 5;

    private Game game;

    private byte state;

    /**
     * Spread of the side sprites in drawSymbol. It grows while the same face repeats and wraps
     * past 127 as a byte.
     */
    private byte streak;

    /**
     * Face drawn on the previous streak step.
     */
    private byte lastFace;

    private byte selected;

    /**
     * Shown in the status bar; lowered by one when time runs out.
     */
    private int credits;

    /**
     * Seconds since startTime. It is frozen in state 4, and the -7 key sets it to the limit.
     */
    private short elapsed;

    /**
     * Step counter, reset on each transition. update advances it in state 3, and paint advances it
     * every third frame in state 2.
     */
    private int tick;

    /**
     * Frame counter advanced only by drawBoard, so it stands still in state 4.
     */
    private short frameTick;

    private long startTime;

    /**
     * Per-symbol count of placed symbols, submitted when time runs out.
     */
    private byte[] placed;

    /**
     * Per-symbol count still available, set by computeCounts; null until the weights are valid.
     */
    private byte[] counts;

    /**
     * Six percentages: none, then symbols 0 to 4.
     */
    private byte[] weights;

    /**
     * Animation cell offsets per selected value, including row 5 for none, so six rows are needed.
     */
    private byte[][] sequences;

    private String[] messageLines;

    private Image titleIcon;

    private Image[] slotIcons;

    /**
     * score becomes the credits. Images come from the string table after its reset; slot icon i
     * uses id 20001 + i.
     */
    public SlotMachine(Game gameScreen4, int score) {
        this.game = gameScreen4;
        this.credits = score;
        this.placed = new byte[5];
        this.selected = CELLS_PER_ROW;
        this.state = (byte) 0;
        this.startTime = gameScreen4.frameStart;
        gameScreen4.stringTable.reset();
        this.titleIcon = gameScreen4.stringTable.getImage(30003);
        this.slotIcons = new Image[5];
        for (int i = 0; i < this.slotIcons.length; i++) {
            this.slotIcons[i] = this.game.stringTable.getImage(i + 20001);
        }
        this.weights = GameConfig.stageData;
        computeCounts();
        this.sequences = GameConfig.levelData;
    }

    /**
     * Key -7 forces the timeout on the next update and, in state 4, finishes. Keys -5, -6 and '5'
     * advance the game. In state 2, a press within 5 ticks clears the selection before state 3
     * shows its message. In state 3, a press counts only when nothing is selected or tick has
     * reached 14, after placement at tick 13.
     */
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case -7:
                this.elapsed = GameConfig.timeLimit;
                this.tick = 0;
                if (this.state == (byte) 4) {
                    finish();
                    return;
                }
                return;
            case -5:
            case -6:
            case '5':
                switch (this.state) {
                    case (byte) 2:
                        if (this.tick < 5) {
                            this.selected = CELLS_PER_ROW;
                        }
                        this.tick = 0;
                        this.state = (byte) 3;
                        StringBuffer sb = new StringBuffer();
                        // The message is text 10 for none, or text 11 followed by the symbol's
                        // name.
                        sb.append(this.selected == CELLS_PER_ROW ? Strings.texts[10] : new StringBuffer(String.valueOf(Strings.texts[11])).append(this.game.stringTable.symbolNames[this.selected]).toString());
                        sb.append("\uff01");
                        setMessage(sb.toString());
                        return;
                    case (byte) 3:
                        if (this.selected == CELLS_PER_ROW || this.tick >= 14) {
                            // With every count at zero, only none can be chosen, so pickSymbol is
                            // not entered with nothing left to draw.
                            if (isExhausted()) {
                                this.selected = CELLS_PER_ROW;
                            } else {
                                this.selected = pickSymbol();
                            }
                            this.tick = 0;
                            this.game.hud.uiPainter.resetAnimation();
                            this.state = (byte) 2;
                            return;
                        }
                        return;
                    case (byte) 4:
                        finish();
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Music track 2, 1 or 0 is chosen by the active player state, then by the network setting. The
     * screen returns to state 4 and the slot sheet is released.
     */
    private void finish() {
        if (this.game.playerState.active) {
            this.game.musicTrack = (byte) 2;
        } else if (GameConfig.netEnabled) {
            this.game.musicTrack = (byte) 1;
        } else {
            this.game.musicTrack = (byte) 0;
        }
        Game.stopMusic();
        this.game.playMusic(0);
        this.game.screenState = (byte) 4;
        this.game.shopScreen = null;
        clearImageCache();
    }

    /**
     * Timeout is checked before elapsed is refreshed, so a -7 key that set elapsed to the limit
     * ends the game on this update.
     */
    public final void update() {
        if (this.elapsed >= GameConfig.timeLimit && this.state != (byte) 4) {
            this.state = STATE_EXIT;
            this.tick = 0;
            this.credits--;
            this.game.mapView.submitResults(5, this.placed);
            setMessage(Strings.texts[132]);
            this.game.busy = true;
            this.game.hud.uiPainter.resetAnimation();
        }
        if (this.state != (byte) 4) {
            // Elapsed is the frame time since startTime divided by 1000, truncated.
            this.elapsed = (short) ((int) ((this.game.frameStart - this.startTime) / 1000));
        }
        switch (this.state) {
            case (byte) 0:
                if (this.counts != null && this.weights != null && this.sequences != null) {
                    this.state = STATE_READY;
                    return;
                }
                return;
            case (byte) 3:
                // Placement happens once per run, at tick 13: the symbol's placed count goes up
                // and its remaining count goes down.
                if (this.tick == 13 && this.selected != CELLS_PER_ROW) {
                    this.placed[this.selected] = (byte) (this.placed[this.selected] + 1);
                    this.counts[this.selected] = (byte) (this.counts[this.selected] - 1);
                }
                this.tick++;
                return;
            default:
                return;
        }
    }

    public final void paint(Graphics graphics) {
        // The slot row is drawn 40 pixels below the screen middle and the board 60 above it; the
        // board is hidden in state 4.
        drawSlots(graphics, (this.game.screenHeight >> 1) + 40);
        if (this.state != (byte) 4) {
            drawBoard(graphics, (this.game.screenHeight >> 1) - 60);
        }
        drawStatus(graphics);
        switch (this.state) {
            case (byte) 0:
                return;
            case (byte) 2:
                // tick advances every third board frame. When it reaches the sequence's last
                // entry, a new symbol is picked and tick restarts, so the animation loops.
                if (this.frameTick % 3 == 0) {
                    this.tick++;
                }
                // selected may be 5 here, which reads the row for none.
                if (this.tick < this.sequences[this.selected].length) {
                    drawSymbol(graphics, (this.game.screenHeight >> 1) - 40, this.sequences[this.selected][this.tick]);
                    if (this.tick == this.sequences[this.selected].length - 1) {
                        if (isExhausted()) {
                            this.selected = CELLS_PER_ROW;
                        } else {
                            this.selected = pickSymbol();
                        }
                        this.tick = 0;
                        return;
                    }
                    return;
                }
                return;
            case (byte) 3:
            case (byte) 4:
                if (this.messageLines != null) {
                    this.game.hud.uiPainter.drawTextBox(graphics, this.messageLines, 0, -1, this.game.screenWidth, 3, true);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Each symbol gets its weight's share of 20: weight 25 gives 5, and weight 12 gives 2 after
     * truncation. A weights length other than 6 leaves counts null, which keeps the state at 0.
     */
    private void computeCounts() {
        if (this.weights == null || this.weights.length != 6) {
            return;
        }
        this.counts = new byte[CELLS_PER_ROW];
        for (int i = 0; i < this.counts.length; i++) {
            this.counts[i] = (byte) (20 * this.weights[i + 1] / 100);
        }
    }

    /**
     * Draws a number with TextUtils.randomInRange(0, 99) and compares it with running weight sums.
     * With weights 20, 30, 20, 10, 10, 10, a draw of 35 falls between 20 and 50 and picks symbol
     * 0, while 95 picks symbol 4. A draw past the total stays at none.
     */
    private byte pickSymbol() {
        byte face = CELLS_PER_ROW;
        int pick;
        if ((pick = TextUtils.randomInRange(0, 99)) < this.weights[0]) {
            face = CELLS_PER_ROW;
        } else if (pick < sumWeightsBelow(2)) {
            face = (byte) 0;
        } else if (pick < sumWeightsBelow(3)) {
            face = (byte) 1;
        } else if (pick < sumWeightsBelow(4)) {
            face = (byte) 2;
        } else if (pick < sumWeightsBelow(CELLS_PER_ROW)) {
            face = (byte) 3;
        } else if (pick < sumWeightsBelow(6)) {
            face = (byte) 4;
        }
        // Draw again when the chosen symbol has none left
        if (face != CELLS_PER_ROW && this.counts[face] == (byte) 0) {
            face = pickSymbol();
        }
        return face;
    }

    private boolean isExhausted() {
        for (int i = 0; i < this.counts.length; i++) {
            if (this.counts[i] != (byte) 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sum of the first limit weights, kept in a byte, so totals above 127 wrap negative.
     */
    private byte sumWeightsBelow(int limit) {
        byte sum = (byte) 0;
        for (int i = 0; i < limit; i++) {
            sum = (byte) (sum + this.weights[i]);
        }
        return sum;
    }

    private void clearImageCache() {
        this.game.stringTable.slotSheet = null;
    }

    /**
     * symbolCell is a vertical offset for the center sprite. A nonzero cell repeated on
     * consecutive steps widens the side sprites by one pixel per step (three for the outer pair).
     * A zero cell resets the spread to 1.
     */
    private void drawSymbol(Graphics graphics, int cabinetY, byte symbolCell) {
        if (symbolCell != (byte) 0) {
            if (this.frameTick % 3 == 0) {
                if (this.lastFace == symbolCell) {
                    this.streak = (byte) (this.streak + 1);
                } else {
                    this.streak = (byte) 0;
                }
                this.lastFace = symbolCell;
            }
        } else {
            this.streak = (byte) 1;
            this.lastFace = (byte) 0;
        }
        Painter.drawSprite(graphics, this.game.stringTable.slotSheet, (this.game.screenWidth >> 1) - 10 - this.streak, cabinetY + 22, 4);
        Painter.drawSprite(graphics, this.game.stringTable.slotSheet, (this.game.screenWidth >> 1) + 6 + this.streak, cabinetY + 22, 5);
        Painter.drawSprite(graphics, this.game.stringTable.slotSheet, ((this.game.screenWidth >> 1) - 18) - (this.streak * 3), cabinetY + 19, 2);
        Painter.drawSprite(graphics, this.game.stringTable.slotSheet, (this.game.screenWidth >> 1) + 2 + (this.streak * 3), cabinetY + 19, 3);
        Painter.drawSprite(graphics, this.game.stringTable.slotSheet, (this.game.screenWidth >> 1) - 5, cabinetY + 21, 7);
        Painter.drawSprite(graphics, this.game.stringTable.slotSheet, (this.game.screenWidth >> 1) - 5, cabinetY + symbolCell, 6);
        this.game.hud.resetClip();
    }

    /**
     * Draws a 5 by 5 grid of 16-pixel cells inside a two-line frame, switching between sheet cells
     * 0 and 1 every three frames.
     */
    private void drawBoard(Graphics graphics, int boardY) {
        this.frameTick++;
        graphics.setColor(1182985);
        graphics.drawRect((this.game.screenWidth >> 1) - 42, boardY, 83, 83);
        graphics.setColor(8616563);
        graphics.drawRect((this.game.screenWidth >> 1) - 41, boardY + 1, 81, 81);
        for (int row = 0; row < this.CELLS_PER_ROW; row++) {
            for (int col = 0; col < this.CELLS_PER_ROW; col++) {
                int group = 0;
                if (this.frameTick % 6 >= 3) {
                    group = 1;
                }
                Painter.drawSprite(graphics, this.game.stringTable.slotSheet, (this.game.screenWidth >> 1) - 40 + (col * 16), boardY + 2 + (row * 16), 0 + group);
            }
        }
        this.game.hud.resetClip();
    }

    /**
     * Each slot shows its icon and placed count, 24 pixels apart. In state 3, after tick 10, the
     * chosen slot blinks.
     */
    private void drawSlots(Graphics graphics, int slotY) {
        for (int i = 0; i < this.CELLS_PER_ROW; i++) {
            Painter.drawSprite(graphics, this.game.stringTable.uiSprites, ((this.game.screenWidth >> 1) - 58) + (i * this.CELL_GAP), slotY + 2, 39);
            this.game.hud.resetClip();
            graphics.drawImage(this.slotIcons[i], ((this.game.screenWidth >> 1) - 56) + (i * this.CELL_GAP), slotY + 4, 20);
            this.game.hud.uiPainter.drawNumberAligned(graphics, (long) this.placed[i], (((this.game.screenWidth >> 1) - 58) + (i * this.CELL_GAP)) + 20, slotY + 15, (byte) 2, (byte) 0);
        }
        if (this.state == this.STATE_RUN && this.selected != this.CELLS_PER_ROW && this.tick > 10) {
            this.game.hud.uiPainter.drawBlinkAnimation(graphics, (((this.game.screenWidth >> 1) - 58) - 4) + (this.selected * this.CELL_GAP), slotY, (byte) 0);
        }
    }

    /**
     * Shows the credits and a bar of elapsed time against GameConfig.timeLimit.
     */
    private void drawStatus(Graphics graphics) {
        this.game.hud.uiPainter.drawBottomBar(graphics, 1, 2, true);
        Painter.drawSprite(graphics, this.game.stringTable.uiSprites, 32, this.game.screenHeight - 22, 39);
        this.game.hud.resetClip();
        graphics.drawImage(this.titleIcon, 34, this.game.screenHeight - 20, 20);
        this.game.hud.uiPainter.drawNumberAligned(graphics, (long) this.credits, 52, this.game.screenHeight - 10, (byte) 2, (byte) 1);
        Painter.drawSprite(graphics, this.game.stringTable.uiSprites, 60, this.game.screenHeight - 18, 146);
        this.game.hud.resetClip();
        this.game.hud.uiPainter.drawHealthBar(graphics, this.elapsed, GameConfig.timeLimit);
    }

    /**
     * Wraps text to the screen width less 10; null keeps the previous lines.
     */
    public final void setMessage(String message) {
        if (message != null) {
            this.messageLines = TextUtils.wrapText(message, this.game.hud.font, this.game.screenWidth - 10, this.game.screenWidth - 10);
        }
    }
}
