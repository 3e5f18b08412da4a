/*
 * Draws the game's interface onto a MIDP Graphics. It covers text boxes, scrolling and
 * colour-marked text, gauges, scrollbars, numbers built from digit-strip images, item icons,
 * panels and frames built from the shared UI sprite atlas, and the bottom soft-key and quick-slot
 * bars. paint chooses what to draw from game.phase, and drawActionBar chooses the bottom bar from
 * the first non-null dialog or menu it is given. Most methods treat -1 or negative coordinates as
 * a request to centre on the screen size given to the constructor, and most drawing that changes
 * the clip ends with game.hud.resetClip(). State that must last between frames is kept in fields:
 * per-slot marquee offsets, the ticker's tick and index, the blink animation step, and the wrapped
 * log cache with its scroll position.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Built with the screen size. Fonts, line height, sprites and scene data are read through the Game
 * it holds, and it keeps only the animation and scroll state listed below.
 */
public final class HudRenderer {

    /**
     * Source of everything drawn: game.hud supplies the font, line height and clip reset,
     * game.stringTable the images and sprite atlases, and game.scene the ticker and log data.
     */
    private Game game;
    public static final int[] gradientColors = {
            16615170, 16568324, 389626, 16385412
        };
    /**
     * Text colours indexed by a line's kind byte from game.scene.textKinds or logKinds; drawTicker
     * checks the kind against this length before indexing.
     */
    public static final int[] textColors    = {
            16484329, 12780296, 16777215, 588707, 16706435, 16777215
        };
    /**
     * Screen size captured at construction; -1 positions centre against these values, and labels
     * are pushed back inside them.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Marquee offsets in pixels, one per slot passed to drawScrollingText, so five texts can
     * scroll independently; each offset keeps its value between frames.
     */
    public short[] scrollOffsets;
    /**
     * Step counter of drawBlinkAnimation, counted 1 to 3 while drawing and set back to 0 on the
     * fourth call.
     */
    private byte animStep;
    /**
     * Index of the ticker entry on the top line; it advances once every 31 calls of drawTicker and
     * wraps to 0 at the end of the list.
     */
    public int tickerIndex;
    /**
     * Calls since the last ticker advance, 0 to 30; values past 30 minus the line height slide the
     * lines upward.
     */
    public byte tickerTick;
    /**
     * Set once the blink animation has played its three frames; it blocks further drawing until
     * resetAnimation clears it.
     */
    private boolean animDone;
    /**
     * Scroll position passed to drawPagedLines in phase 2; with autoSelect on it is overwritten
     * with the last scroll position after each paint.
     */
    public short selectedIndex;
    /**
     * Scroll-position count returned by drawPagedLines on the last phase 2 paint, also used as the
     * scrollbar range.
     */
    public short visibleLines;
    /**
     * When true, paint keeps the phase 2 log scrolled to its end.
     */
    public boolean autoSelect;
    /**
     * Cache of the log entries wrapped to the panel width, one array of pieces per entry; it is
     * built only while null, so setting it back to null forces a rewrap.
     */
    public String[][] wrappedLines;
    /**
     * Status text shown in the action bar for the inventory and object list dialogs and while a
     * notice is showing.
     */
    public String defaultText;

    /**
     * autoSelect starts true so the phase 2 log opens at its newest entries; all five marquee
     * offsets start at 0.
     */
    public HudRenderer(Game game, int width, int height) {
        this.game = game;
        this.screenWidth = width;
        this.screenHeight = height;
        this.autoSelect = true;
        this.scrollOffsets = new short[5];
    }

    /**
     * Draws a boxed list of text strings.
     *
     * @return number of lines drawn, or -1 if strings is null.
     */
    public final int drawTextBox(Graphics g, String[] strings, int x, int y,
        int width, int extraH, boolean framed) {

        // A null list draws nothing, not even the box, and returns -1; an empty list still draws
        // the box and returns 0.
        if (strings == null) return -1;

        // Width -1 means the screen width less 15 pixels on each side.
        if (width == -1) width = screenWidth - 30;
        int lineCount = strings.length;
        // Height is one line per string, extraH of padding above and below, and 10 more pixels;
        // e.g. 3 strings, lineHeight 14, extraH 4 give 42 + 8 + 10 = 60.
        int totalH = lineCount * game.hud.lineHeight + extraH * 2 + 10;
        // A -1 coordinate centres the box on that axis; the shift halves the spare space.
        if (x == -1) x = (screenWidth - width) >> 1;
        if (y == -1) y = (screenHeight - totalH) >> 1;

        // Framed boxes use panel style 2; otherwise the fill and the border come from two drawBox
        // calls, each skipping the other part with -1.
        if (framed) {
            drawPanel(g, x, y, width, totalH, 2);
        } else {
            drawBox(g, x, y, width, totalH, 14666127, -1);
            drawBox(g, x, y, width, totalH, -1, 7891264);
        }

        // A single line is centred in the box; several lines share a 12 pixel left indent.
        // strings[0] is read only when the count is 1, so an empty array never reaches
        // stringWidth.
        x = (lineCount == 1)
            ? x + ((width - game.hud.font.stringWidth(strings[0])) >> 1)
            : x + 12;

        // The colour must be set after the box, because the box drawing above sets its own
        // colours.
        if (framed) g.setColor(16777215);
        else        g.setColor(0);

        g.setFont(game.hud.font);
        for (int i = 0; i < lineCount; i++) {
            // Anchor 20 is TOP|LEFT, so y is the top of each line; rows start 5 + extraH pixels
            // below the box top.
            g.drawString(strings[i], x, y + 5 + extraH + i * game.hud.lineHeight, 20);
        }
        return lineCount;
    }

    /**
     * Draws a scrollable multi-line string list, optionally inside a panel.
     *
     * @return number of scroll positions.
     */
    public final int drawScrollableText(Graphics g, String[] strings, int color,
        int x, int y, int width, int height, int scrollPos, int panelStyle) {

        // Negative scroll positions are treated as the top of the list.
        if (scrollPos < 0) scrollPos = 0;
        if (x == -1) x = (screenWidth - width) >> 1;
        if (y == -1) y = (screenHeight - height) >> 1;

        // A negative panelStyle draws the text with no panel. The panel is drawn before the null
        // check, so a null list still shows an empty panel and returns 0.
        if (panelStyle >= 0) drawPanel(g, x, y, width, height, panelStyle);

        // Whole lines that fit in the height; a partial line at the bottom is not counted.
        int lineCount = height / game.hud.lineHeight;
        if (strings == null) return 0;

        g.setColor(color);
        g.setFont(game.hud.font);

        // When every string fits, the block is centred vertically and a single string is also
        // centred horizontally; otherwise a full page is centred and the lines get a 6 pixel
        // indent.
        if (strings.length <= lineCount) {
            y += (height - strings.length * game.hud.lineHeight) >> 1;
            if (strings.length == 1)
                x += (width - game.hud.font.stringWidth(strings[0])) >> 1;
            else
                x += 6;
        } else {
            y += (height - lineCount * game.hud.lineHeight) >> 1;
            x += 6;
        }

        int drawY = 0;
        for (int i = 0; i < strings.length; i++) {
            drawY = (i - scrollPos) * game.hud.lineHeight;
            if (drawY >= 0 && drawY + game.hud.lineHeight <= height) {
                g.drawString(strings[i], x, y + drawY, 20);
            }
        }
        // Scroll positions are lines minus page size plus one: 12 strings with 5 per page give 8
        // positions, 0 to 7. When all fit the value is 1 or less.
        return strings.length - lineCount + 1;
    }

    /**
     * Draws a single centered string.
     */
    public final void drawCenteredText(Graphics g, String text, int color,
        int x, int y, int width, int height, int panelStyle) {

        // -1 centres on the screen, as in the other text boxes.
        if (x == -1) x = (screenWidth - width) >> 1;
        if (y == -1) y = (screenHeight - height) >> 1;

        if (panelStyle >= 0) drawPanel(g, x, y, width, height, panelStyle);
        // The panel is still drawn for a null text.
        if (text == null) return;

        g.setColor(color);
        g.setFont(game.hud.font);
        // These offsets centre the string both ways inside the box; text wider than the box gives
        // a negative offset and spills out evenly on both sides.
        int tx = (width - game.hud.font.stringWidth(text)) >> 1;
        int ty = (height - game.hud.lineHeight) >> 1;
        g.drawString(text, x + tx, y + ty, 20);
    }

    /**
     * Draws an array of pre-split strings.
     *
     * @return number of lines beyond one page (zero or negative if all fit).
     */
    public final byte drawStringLines(Graphics g, String[] lines, int color,
        int x, int y, int width, int height, int scrollPos) {

        // Null lines return -1 before the Graphics is touched, and a negative scroll position
        // counts as 0.
        if (lines == null) return -1;
        if (scrollPos < 0) scrollPos = 0;
        if (x == -1) x = (screenWidth - width) >> 1;
        if (y == -1) y = (screenHeight - height) >> 1;

        // Whole lines per page.
        int linesPerPage = height / game.hud.lineHeight;
        int lineCount = lines.length;
        g.setColor(color);
        g.setFont(game.hud.font);

        int startY;
        // A block that fits is centred vertically, and a single line is centred horizontally;
        // several lines start right at x with no indent, unlike drawScrollableText.
        if (lineCount <= linesPerPage) {
            startY = y + ((height - lineCount * game.hud.lineHeight) >> 1);
            if (lineCount == 1)
                x += (width - game.hud.font.stringWidth(lines[0])) >> 1;
        } else {
            startY = y + ((height - linesPerPage * game.hud.lineHeight) >> 1);
        }

        int drawY = 0;
        for (int i = 0; i < lineCount; i++) {
            // A line is drawn only if it lies wholly within height after scrolling, the same test
            // as drawScrollableText.
            drawY = (i - scrollPos) * game.hud.lineHeight;
            if (drawY >= 0 && drawY + game.hud.lineHeight <= height) {
                g.drawString(lines[i], x, startY + drawY, 20);
            }
        }
        // Lines beyond one page: 12 lines with 5 per page return 7, and lists that fit return zero
        // or less. The result is narrowed to a byte.
        return (byte)(lineCount - linesPerPage);
    }

    /**
     * Draws a char[][] paragraph with color markup tags.
     *
     * Markup characters @, #, *, ~ switch to highlight colors and &amp;
     * restores the default color.
     *
     * @return number of lines beyond the visible area.
     */
    public final int drawWrappedText(Graphics g, char[][] wrappedLines,
        Font font, int x, int y, int width, int height, int scrollPos, boolean framed) {

        // Null input returns 0 and draws nothing, not even the scrollbar.
        if (wrappedLines == null) return 0;
        // Colour for plain text, also restored by the & marker.
        int defaultColor = 8672026;
        g.setColor(defaultColor);
        g.setFont(font);

        int drawY = 0;
        int defaultH = 0;

        // Each line is a char array that may hold colour markers; the current colour carries from
        // one line into the next until another marker changes it.
        for (int i = 0; i < wrappedLines.length; i++) {
            int drawX = 0;
            // Rows are spaced by game.hud.lineHeight, not by the height of the font passed in.
            drawY = (i - scrollPos) * game.hud.lineHeight;
            // Lines that would pass the bottom are skipped whole, markers included. Lines above
            // the scroll position are still walked, so their markers set the colour that the first
            // visible line starts with.
            if (drawY + game.hud.lineHeight > height) continue;

            for (int j = 0; j < wrappedLines[i].length; j++) {
                // Marker characters only change the colour and take up no width; any other
                // character is drawn and moves drawX on by its width in the given font.
                if (wrappedLines[i][j] == '@') {
                    g.setColor(443114);
                } else if (wrappedLines[i][j] == '#') {
                    g.setColor(16403491);
                } else if (wrappedLines[i][j] == '*') {
                    g.setColor(16580354);
                } else if (wrappedLines[i][j] == '~') {
                    g.setColor(10244359);
                } else if (wrappedLines[i][j] == '&') {
                    g.setColor(defaultColor);
                } else if (drawY >= 0) {
                    g.drawChar(wrappedLines[i][j], x + drawX, y + drawY, 20);
                    drawX += font.charWidth(wrappedLines[i][j]);
                }
            }
        }

        // Lines beyond the visible area; e.g. 20 lines with 6 visible give 14, which the scrollbar
        // gets as 15 positions.
        defaultH = wrappedLines.length - height / game.hud.lineHeight;
        if (framed) {
            // The scrollbar sits 7 pixels in from the right edge and 5 pixels in from the top and
            // the bottom.
            drawVerticalScrollbar(g, x + width - 7, y + 5, height - 10,
                defaultH + 1, scrollPos);
        }
        return defaultH;
    }

    /**
     * Draws a small loading panel with a title and animated dots.
     */
    public final void drawLoadingTitle(Graphics g, int x, int y) {
        // The title box is 127 by 38, and -1 centres it, but the panel behind it always spans the
        // full width from x = 0.
        if (x == -1) x = (screenWidth - 127) >> 1;
        if (y == -1) y = (screenHeight - 38) >> 1;

        drawPanel(g, 0, y, screenWidth, 38, 2);
        // The title is centred in the 127 pixel box and shifted 5 pixels left. drawOutlinedText
        // leaves its font and colour set, and the dots below reuse them.
        drawOutlinedText(g, Strings.texts[42],
            x + ((127 - game.hud.font.stringWidth(Strings.texts[42])) >> 1) - 5,
            y + ((38 - game.hud.lineHeight) >> 1),
            16777215, game.hud.font, false);

        // The dots start just past the right end of the centred title, with the same 5 pixel
        // shift.
        int dotX = (127 + game.hud.font.stringWidth(Strings.texts[42])) >> 1;
        dotX -= 5;
        // The dot count cycles 0 to 6, one step per 500 ms of game.frameStart, so a full cycle
        // takes 3.5 seconds; the dots are 4 pixels apart.
        int animFrames = (int)(game.frameStart / 500L % 7L);
        for (int i = 0; i < animFrames; i++) {
            g.drawString(".", x + dotX + i * 4, y + 7, 20);
        }
    }

    /**
     * Draws a vertical scrollbar track with proportional thumb.
     */
    public final void drawVerticalScrollbar(Graphics g, int x, int y,
        int height, int maxPos, int position) {

        // Four one-pixel rails in different colours, two on each side of a 3 pixel track; each
        // rail stops 8 pixels short of either end to leave room for the end caps.
        g.setColor(524545);
        g.drawLine(x, y + 8, x, y + height - 8);
        g.setColor(8484977);
        g.drawLine(x + 1, y + 8, x + 1, y + height - 8);
        g.setColor(10328721);
        g.drawLine(x + 5, y + 8, x + 5, y + height - 8);
        g.setColor(1249035);
        g.drawLine(x + 6, y + 8, x + 6, y + height - 8);

        // The track fill starts 9 pixels in from each end and is height - 18 long.
        fillRectBordered(g, x + 2, y + 9, 3, height - 18, 5983038, -1, false);
        // A maxPos below 1 is raised to 1, which avoids division by zero and makes the thumb fill
        // the track. The position is clamped to 0..maxPos-1.
        if (maxPos < 1) maxPos = 1;
        if (position > maxPos - 1) position = maxPos - 1;
        else if (position < 0) position = 0;

        // The thumb is the track length split into maxPos parts, plus one pixel when the split is
        // uneven. E.g. height 100, maxPos 5: track 82, thumb 16 + 1 = 17.
        int thumbH = (height - 18) / maxPos;
        int rem = ((height - 18) % maxPos == 0) ? 0 : 1;

        // The thumb top is position times the track length over maxPos; in the example above,
        // position 2 sits 32 pixels down the track, at y + 41.
        fillRectBordered(g, x + 2, y + 9 + ((height - 18) * position) / maxPos,
            3, thumbH + rem, 0, -1, false);

        // End caps are drawn last, over the rail ends, at the top and at height - 9.
        Painter.drawSprite(g, game.stringTable.uiSprites, x, y, 40);
        Painter.drawSprite(g, game.stringTable.uiSprites, x, y + height - 9, 41);
        game.hud.resetClip();
    }

    /**
     * Draws a slim scrollbar track with proportional thumb.
     */
    public final void drawHorizontalScrollbar(Graphics g, int x, int y,
        int length, int maxPos, int position) {

        // The bar runs downward from y, with end sprites at y and at y + length - 3 and a 4 pixel
        // wide track between them.
        Painter.drawSprite(g, game.stringTable.uiSprites, x, y, 73);
        Painter.drawSprite(g, game.stringTable.uiSprites, x, y + length - 3, 72);

        // The outline and the inner fill are separate drawBox calls; the fill starts 6 pixels down
        // and is 12 pixels shorter than length.
        drawBox(g, x, y + 5, 4, length - 10, -1, 11251377);
        drawBox(g, x + 1, y + 6, 2, length - 12, 5855577, -1);
        // Clamping and thumb sizing match drawVerticalScrollbar, on a track of length - 12; e.g.
        // length 40, maxPos 4, position 3: thumb 7, top at y + 6 + 21.
        if (maxPos < 1) maxPos = 1;
        if (position > maxPos - 1) position = maxPos - 1;
        else if (position < 0) position = 0;

        int thumbW = (length - 12) / maxPos;
        int rem = ((length - 12) % maxPos == 0) ? 0 : 1;

        drawBox(g, x + 1, y + 6 + ((length - 12) * position) / maxPos,
            2, thumbW + rem, 11251377, -1);
        game.hud.resetClip();
    }

    /**
     * Draws a horizontal gauge / progress bar.
     */
    public final void drawGauge(Graphics g, int x, int y, int width, int height,
        int value, int maxValue, byte style) {

        // Style 2 draws the fill one pixel row at a time, so the top two rows get their own
        // colours above a shared body colour.
        if (style == 2) {
            int bgColor = 4479641;
            drawBox(g, x, y, width, height, bgColor, -1);
            // A maxValue of 0 or less draws only the background, which also keeps the division
            // below from dividing by zero.
            if (maxValue > 0) {
                for (int r = 0; r < height - 2; r++) {
                    // The fill width is value over maxValue of the inner width; e.g. width 52,
                    // value 30, maxValue 100: 50 * 30 / 100 = 15 pixels. value is not clamped, so
                    // the fill follows it directly.
                    drawBox(g, x + 1, y + 1 + r,
                        (value * (width - 2)) / maxValue, 1,
                        (r == 0) ? 12774652 :
                        (r == 1) ? 4574205 : 2270935,
                        -1);
                }
            }
        } else {
            int borderColor = 16521786;
            int fillLeft   = 16423592;
            int fillBase   = 1742076;
            // Style 0 uses one pair of background and fill colours; any other style except 2 uses
            // the other pair.
            drawBox(g, x, y, width, height,
                (style == 0) ? borderColor : fillBase, -1);
            if (maxValue > 0) {
                // Bars taller than 2 pixels keep a 1 pixel inset; thinner bars fill their whole
                // box with no inset.
                if (height > 2) {
                    drawBox(g, x + 1, y + 1,
                        (value * (width - 2)) / maxValue, height - 2,
                        (style == 0) ? fillLeft : 9497084,
                        -1);
                } else {
                    drawBox(g, x, y,
                        (value * width) / maxValue, height,
                        (style == 0) ? fillLeft : 9497084,
                        -1);
                }
            }
        }
    }

    /**
     * Draws a mini gauge (3px tall).
     */
    public final void drawMiniGauge(Graphics g, int x, int y, int width,
        int value, int maxValue) {
        // A fixed 3 pixel bar with a one-row fill, using the same colours as drawGauge style 0.
        drawBox(g, x, y, width, 3, 16521786, -1);
        if (maxValue > 0) {
            drawBox(g, x + 1, y + 1, (value * (width - 2)) / maxValue, 1,
                16423592, -1);
        }
    }

    /**
     * Draws a health bar that fills proportionally.
     */
    public final void drawHealthBar(Graphics g, short current, short max) {
        // Uses game.screenWidth and game.screenHeight rather than this object's fields. The 8
        // pixel background starts at x = 75, 16 pixels above the bottom.
        g.setColor(4544922);
        g.fillRect(75, game.screenHeight - 16, game.screenWidth - 110, 8);
        // When current is at or above max, only the background shows. Below it, three 2 pixel rows
        // are drawn whose width shrinks as current rises: with screen width 176 and max 100,
        // current 0 gives 61 and current 50 gives 61 - 32 = 29.
        if (current < max) {
            int max_x = game.screenWidth - 115 - (current * (game.screenWidth - 112)) / max;
            g.setColor(13888496);
            g.fillRect(76, game.screenHeight - 15, max_x, 2);
            g.setColor(4574207);
            g.fillRect(76, game.screenHeight - 13, max_x, 2);
            g.setColor(2139863);
            g.fillRect(76, game.screenHeight - 11, max_x, 2);
        }
    }

    /**
     * Resets blink animation state.
     */
    public final void resetAnimation() {
        // Must be called before the animation can play again, because drawBlinkAnimation stays
        // finished once animDone is set.
        animDone = false;
        animStep = 0;
    }

    /**
     * Draws the next frame of the blink animation.
     *
     * @return true while animation still running.
     */
    public final boolean drawBlinkAnimation(Graphics g, int x, int y, byte style) {
        // A missing sprite set returns false without advancing the step.
        if (animDone) return false;
        if (game.stringTable.blinkSprites == null) return false;

        // The step advances before drawing, so the first three calls draw steps 1, 2 and 3 and the
        // fourth call ends the animation.
        animStep++;
        if (animStep < 2) {
            Painter.drawSprite(g, game.stringTable.blinkSprites, x + 8, y + 6, 8);
        } else if (animStep < 3) {
            // Styles other than 0 and 1 draw nothing at steps 2 and 3, but the call still reports
            // the animation as running.
            if (style == 0)
                Painter.drawSprite(g, game.stringTable.blinkSprites, x + 6, y + 4, 0);
            else if (style == 1)
                Painter.drawSprite(g, game.stringTable.blinkSprites, x + 6, y + 4, 7);
        } else if (animStep < 4) {
            if (style == 0) {
                Painter.drawSprite(g, game.stringTable.blinkSprites, x + 6, y + 4, 0);
                Painter.drawSprite(g, game.stringTable.blinkSprites, x, y, 1);
                Painter.drawSprite(g, game.stringTable.blinkSprites, x + 20, y, 2);
                Painter.drawSprite(g, game.stringTable.blinkSprites, x + 20, y + 16, 3);
                Painter.drawSprite(g, game.stringTable.blinkSprites, x, y + 16, 4);
            } else if (style == 1) {
                Painter.drawSprite(g, game.stringTable.blinkSprites, x + 6, y + 4, 6);
            }
        } else {
            // The fourth call marks the animation done, draws nothing that frame and returns
            // false.
            animDone = true;
            animStep = 0;
            return false;
        }
        game.hud.resetClip();
        return true;
    }

    /**
     * Returns the number of decimal digits in a non-negative long, or 0 for
     * negative values.
     */
    public static int countDigits(long value) {
        // Negative values give 0; zero itself gives 1 digit.
        if (value < 0L) return 0;
        long cumulative = 10L;
        int digits = 1;
        // Counts how many powers of ten the value reaches: 9 gives 1, 10 gives 2, 305 gives 3.
        while (value >= cumulative) {
            digits++;
            cumulative *= 10L;
        }
        return digits;
    }

    /** Draws a number with alignment 0 in the given style. */
    public final void drawNumber(Graphics g, long value, int x, int y, byte style) {
        // Alignment 0 puts the number's left edge at x.
        drawNumberWithDigits(g, value, x, y, (byte)0, style, -1);
    }

    /** Draws a number with the given alignment and style. */
    public final void drawNumberAligned(Graphics g, long value, int x, int y,
        byte align, byte style) {
        // The digit count comes from the value; see drawNumberWithDigits for what each alignment
        // does.
        drawNumberWithDigits(g, value, x, y, align, style, -1);
    }

    /**
     * Draws a number from a digit strip image selected by style. A
     * maxDigits of zero or less uses the number's own digit count.
     */
    public final void drawNumberWithDigits(Graphics g, long value, int x, int y,
        byte align, byte style, int maxDigits) {
        // Negative values are not drawn.
        if (value < 0L) return;
        // Counts digits the same way as countDigits. A larger maxDigits pads with leading zeros,
        // because the value reaches 0 and keeps drawing 0; a smaller one draws only the low
        // digits.
        if (maxDigits <= 0) {
            long cumulative = 10L;
            maxDigits = 1;
            while (value >= cumulative) {
                maxDigits++;
                cumulative *= 10L;
            }
        }

        // Each style picks a digit image, the step between digits, the cell size copied from the
        // image and, for some styles, a source row. The ten digits sit side by side, so digit d is
        // read from d times the cell width.
        switch (style) {
            case 0:
                // Alignment 0 puts the left edge at x, 1 centres on x, and any other value puts
                // the right edge at x; x then moves to the last digit's cell. E.g. 305, align 0, x
                // 10: x becomes 22, and digits 5, 0, 3 land at 22, 16 and 10.
                if (align == 0) x += 6 * maxDigits;
                else if (align == 1) x += (6 * maxDigits) / 2;
                x -= 6;
                // Digits are drawn right to left, and the value is divided by ten before every
                // digit except the first.
                for (int i = 0; i < maxDigits; i++) {
                    if (i != 0) value /= 10L;
                    Painter.drawImageClipped(g, game.stringTable.digitsSmall,
                        x - i * 6, y, 6, 7, (int)(value % 10L) * 6, 0);
                }
                break;

            case 1:
                if (align == 0) x += 5 * maxDigits;
                else if (align == 1) x += (5 * maxDigits) / 2;
                x -= 5;
                for (int i = 0; i < maxDigits; i++) {
                    if (i != 0) value /= 10L;
                    Painter.drawImageClipped(g, game.stringTable.digitsLarge,
                        x - i * 5, y, 5, 8, (int)(value % 10L) * 5, 0);
                }
                break;

            case 2: case 4:
                if (align == 0) x += 5 * maxDigits;
                else if (align == 1) x += (5 * maxDigits) / 2;
                x -= 5;
                for (int i = 0; i < maxDigits; i++) {
                    if (i != 0) value /= 10L;
                    // Styles 2 and 4 share one image and read row 0 or row 8 of it.
                    Painter.drawImageClipped(g, game.stringTable.digitsMedium,
                        x - i * 5, y, 5, 8, (int)(value % 10L) * 5,
                        (style == 2) ? 0 : 8);
                }
                break;

            case 3: case 5:
                if (align == 0) x += 6 * maxDigits;
                else if (align == 1) x += (6 * maxDigits) / 2;
                x -= 6;
                for (int i = 0; i < maxDigits; i++) {
                    if (i != 0) value /= 10L;
                    // Styles 3 and 5 read the same 5 pixel cells as styles 2 and 4 but step 6
                    // pixels, which leaves a 1 pixel gap between digits.
                    Painter.drawImageClipped(g, game.stringTable.digitsMedium,
                        x - i * 6, y, 5, 8, (int)(value % 10L) * 5,
                        (style == 3) ? 0 : 8);
                }
                break;

            case 6:
                if (align == 0) x += 9 * maxDigits;
                else if (align == 1) x += (9 * maxDigits) / 2;
                x -= 9;
                for (int i = 0; i < maxDigits; i++) {
                    if (i != 0) value /= 10L;
                    Painter.drawImageClipped(g, game.stringTable.digitsTall,
                        x - i * 9, y, 8, 11, (int)(value % 10L) * 8, 0);
                }
                break;

            case 7:
                if (align == 0) x += 6 * maxDigits;
                else if (align == 1) x += (6 * maxDigits) / 2;
                x -= 6;
                for (int i = 0; i < maxDigits; i++) {
                    if (i != 0) value /= 10L;
                    // The cells are 4 pixels wide but stepped 6 pixels apart.
                    Painter.drawImageClipped(g, game.stringTable.digitsWide,
                        x - i * 6, y, 4, 7, (int)(value % 10L) * 4, 0);
                }
                break;

            case 8:
                if (align == 0) x += 7 * maxDigits;
                else if (align == 1) x += (7 * maxDigits) / 2;
                x -= 7;
                for (int i = 0; i < maxDigits; i++) {
                    if (i != 0) value /= 10L;
                    Painter.drawImageClipped(g, game.stringTable.digitsNarrow,
                        x - i * 7, y, 6, 9, (int)(value % 10L) * 6, 0);
                }
                break;

            case 9:
                if (align == 0) x += 8 * maxDigits;
                else if (align == 1) x += (8 * maxDigits) / 2;
                x -= 8;
                for (int i = 0; i < maxDigits; i++) {
                    if (i != 0) value /= 10L;
                    Painter.drawImageClipped(g, game.stringTable.digitsCompact,
                        x - i * 8, y, 8, 8, (int)(value % 10L) * 8, 0);
                }
                break;

            case 10: case 11: case 12:
                if (align == 0) x += 6 * maxDigits;
                else if (align == 1) x += (6 * maxDigits) / 2;
                x -= 6;
                for (int i = 0; i < maxDigits; i++) {
                    if (i != 0) value /= 10L;
                    // Styles 10, 11 and 12 read rows 0, 7 and 14 of one image.
                    Painter.drawImageClipped(g, game.stringTable.digitsTiny,
                        x - i * 6, y, 4, 7, (int)(value % 10L) * 4,
                        (style == 10) ? 0 : (style == 11) ? 7 : 14);
                }
                break;

            // Unknown styles draw nothing, but the clip reset still runs.
            default:
                break;
        }
        game.hud.resetClip();
    }

    /**
     * Fills a rectangle with an optional border line.
     * @param g        target graphics
     * @param x,y,w,h  bounds
     * @param fillColor fill color, or -1 to skip fill
     * @param lineColor border color, or -1 to skip border
     * @param saveClip  if true, sets clip to 1px beyond bounds and resets after
     */
    public final void fillRectBordered(Graphics g, int x, int y, int w, int h,
        int fillColor, int lineColor, boolean saveClip) {
        // A null Graphics draws nothing.
        if (g == null) return;
        // The clip reaches one pixel past each side, so the border's last row and column are not
        // cut off.
        if (saveClip) g.setClip(x - 1, y - 1, w + 2, h + 2);
        if (fillColor >= 0) { g.setColor(fillColor); g.fillRect(x, y, w, h); }
        // MIDP drawRect covers w + 1 by h + 1 pixels, so w - 1 and h - 1 make the border the same
        // size as the fill.
        if (lineColor >= 0) { g.setColor(lineColor); g.drawRect(x, y, w - 1, h - 1); }
        // The clip is reset only when this call set it.
        if (saveClip) game.hud.resetClip();
    }

    /**
     * Draws a bordered rectangle, clipped to 1px beyond its bounds.
     * @param g       target graphics
     * @param x,y,w,h rectangle bounds
     * @param fill    fill color (-1 to skip)
     * @param border  border color (-1 to skip)
     */
    public final void drawBox(Graphics g, int x, int y, int w, int h, int fill, int border) {
        // Always clips, whereas a direct fillRectBordered call with saveClip false draws under
        // whatever clip is already set.
        fillRectBordered(g, x, y, w, h, fill, border, true);
    }

    /**
     * Draws a rounded rectangle with 4px arcs.
     * @param fill   fill color (-1 to skip)
     * @param border outline color (-1 to skip)
     */
    public final void drawRoundBox(Graphics g, int x, int y, int w, int h, int fill, int border) {
        // Uses 4 by 4 arcs; the -1 rules are those of fillRoundBox.
        fillRoundBox(g, x, y, w, h, 4, 4, fill, border);
    }

    /**
     * Draws a rounded rectangle with optional fill and outline.
     * @param fillColor fill color, or -1 to skip
     * @param lineColor outline color, or -1 to skip
     */
    private void fillRoundBox(Graphics g, int x, int y, int w, int h,
        int arcW, int arcH, int fillColor, int lineColor) {
        if (g == null) return;
        // Sets the clip one pixel past the box on every call and resets it afterwards, like
        // drawBox.
        g.setClip(x - 1, y - 1, w + 2, h + 2);
        if (fillColor >= 0) { g.setColor(fillColor); g.fillRoundRect(x, y, w, h, arcW, arcH); }
        // The outline is one pixel smaller for the same reason as drawRect in fillRectBordered.
        if (lineColor >= 0) { g.setColor(lineColor); g.drawRoundRect(x, y, w - 1, h - 1, arcW, arcH); }
        game.hud.resetClip();
    }

    /**
     * Draws a text string with a 1px outline in a different color.
     * For readability on textured backgrounds.
     */
    public static void drawShadowedText(Graphics g, String text, int x, int y,
        int mainColor, int outlineColor, Font font, boolean clip) {
        // A null Graphics or null text draws nothing.
        if (g == null || text == null) return;
        // A null font keeps the current font. The clip option measures with the font, so it needs
        // a non-null font.
        if (font != null) g.setFont(font);
        // The clip set here is still in place when the method returns.
        if (clip) g.setClip(x - 1, y - 1,
            font.stringWidth(text) + 2, font.getHeight() + 2);

        // The outline is the text drawn four times, shifted one pixel left, right, up and down,
        // before the main text goes on top.
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x, y + 1, 20);

        // A negative mainColor leaves the outline colour set, so the centre text is drawn in that
        // colour.
        if (mainColor >= 0) g.setColor(mainColor);
        g.drawString(text, x, y, 20);
    }

    /**
     * Draws a text string.
     * @param x,y    draw position
     * @param color  text color, or -1 to keep the current one
     * @param font   font to use
     * @param clip   if true, sets clip to the text bounding rect and resets after
     */
    public final void drawOutlinedText(Graphics g, String text, int x, int y,
        int color, Font font, boolean clip) {
        // Draws the string once, with no outline; a null Graphics or null text draws nothing.
        if (g == null || text == null) return;
        if (font != null) g.setFont(font);
        // A negative colour keeps whatever colour is already set.
        if (color >= 0) g.setColor(color);
        // The clip option needs a non-null font to measure the text.
        if (clip) g.setClip(x, y, font.stringWidth(text), font.getHeight());
        g.drawString(text, x, y, 20);
        if (clip) game.hud.resetClip();
    }

    /**
     * Draws text that scrolls horizontally when it exceeds the available width.
     * If the string fits, it is drawn normally via drawOutlinedText. Otherwise,
     * classic right-to-left endless scrolling with a per-slot accumulated offset.
     * @param g         target graphics
     * @param text      text to draw
     * @param x,y       position
     * @param color     draw color
     * @param font      font to use
     * @param maxWidth  available width before scrolling begins
     * @param slotIndex index into the scrollOffsets array (0..4)
     */
    public final void drawScrollingText(Graphics g, String text, int x, int y,
        int color, Font font, int maxWidth, int slotIndex) {
        // slotIndex must be 0 to 4, the range of scrollOffsets.
        if (text == null) return;
        int strW = font.stringWidth(text);
        // Only text wider than maxWidth scrolls; narrower text is drawn in place, and its slot
        // offset is left unchanged.
        if (strW > maxWidth) {
            g.setFont(font);
            g.setColor(color);
            // The clip limits the moving text to a window maxWidth wide and one font height tall.
            g.setClip(x, y, maxWidth, font.getHeight());
            g.drawString(text, x + (int) scrollOffsets[slotIndex], y, 20);
            // The offset moves 2 pixels left per call and is stored in the slot, so the text
            // advances only as often as this method is called.
            scrollOffsets[slotIndex] =
                (short) (scrollOffsets[slotIndex] - 2); // scroll speed: 2 px/frame
            // Once the text's right end has passed the window's left edge, it restarts from the
            // right edge. E.g. text 150 wide in a 116 window: offsets run 0, -2, ... -152, then
            // jump to 116.
            if (scrollOffsets[slotIndex] < -strW)
                scrollOffsets[slotIndex] = (short) maxWidth;
        } else {
            drawOutlinedText(g, text, x, y, color, font, false);
        }
        game.hud.resetClip();
    }

    /**
     * Paints the HUD for the current game phase:
     *   phase 1: bottom bar (tiled background + ticker + scroll bar)
     *   phase 2: full-screen scrollable text list with scroll bar
     *   otherwise: nothing
     */
    public final void paint(Graphics g) {
        // Phase 0 draws nothing; phases other than 1 and 2 also end with nothing drawn.
        if (game.phase == 0) return;

        if (game.phase == 1) {
            // Bottom bar texture fill
            int barY = screenHeight - 33 - game.hud.lineHeight * 2;
            // barY leaves room for two text lines above the 33 pixel bottom bar. The tiles are 16
            // pixels: the loop draws barY / 16 + 1 rows starting at barY and screenWidth / 16 + 1
            // columns, so the last partial column is covered.
            if (game.stringTable.tileImage != null) {
                for (int y = 0; y <= barY / 16; y++)
                    for (int x = 0; x <= screenWidth / 16; x++)
                        g.drawImage(game.stringTable.tileImage, x * 16, barY + y * 16, 20);
            } else {
                // Fallback: solid black background
                g.setColor(0);
                // Without the tile image, the same band (two lines plus 33 pixels) is filled with
                // a solid colour.
                g.fillRect(0, barY, screenWidth,
                    game.hud.lineHeight * 2 + 33);
            }

            // The ticker is drawn in the first two lines of the band, 6 pixels from the left.
            drawTicker(g, 6, barY);
            // logIndex is taken as the entry count here. The scrollbar at the right edge, two
            // lines tall, gets lineCount - 1 positions with the thumb at the last one.
            int lineCount = (int)game.scene.logIndex;

            drawHorizontalScrollbar(g, screenWidth - 6, barY + 2,
                game.hud.lineHeight * 2, lineCount - 1, lineCount - 2);
        } else if (game.phase == 2) {
            // Phase 2 fills the whole screen with the log background first, so an empty log still
            // clears the screen.
            byte lineCount = game.scene.logIndex;
            drawBox(g, 0, 0, screenWidth, screenHeight, 1064527, -1);

            // Nothing more is drawn for a missing or empty log.
            if (game.scene.logLines == null || lineCount <= 0) return;

            // The log area is the screen less a 6 pixel scrollbar strip on the right and the 33
            // pixel bottom bar. The returned scroll-position count is kept for the scrollbar and
            // for auto-select.
            visibleLines = (short)drawPagedLines(g, game.scene.logLines,
                game.hud.font, 0, 0,
                screenWidth - 6, screenHeight - 33, selectedIndex);

            // The scrollbar starts 2 pixels below the top and is 35 pixels shorter than the
            // screen.
            drawHorizontalScrollbar(g, screenWidth - 6, 2,
                screenHeight - 35, visibleLines, selectedIndex);

            // With autoSelect on, the position jumps to the last one after drawing, so the next
            // paint shows the end of the log; with it off, selectedIndex keeps whatever value it
            // is given.
            if (autoSelect && visibleLines > 0) {
                selectedIndex = (short)(visibleLines - 1);
            }
        }
    }

    /**
     * Draws the scrolling ticker text using 2 visible lines. When there are
     * more than 2 ticker entries, lines scroll smoothly via a pixel-offset
     * animation. When 2 or fewer, both entries are drawn statically.
     */
    private void drawTicker(Graphics g, int x, int y) {
        // Entries and their colour kinds come from game.scene; if either array is missing, nothing
        // is drawn.
        String[] texts = game.scene.textLines;
        byte[] colors = game.scene.textKinds;
        if (texts == null || colors == null) return;

        // More than two entries scroll; two or fewer are drawn in place on the two lines.
        if (texts.length > 2) {
            // Smooth scroll animation
            tickerTick++;
            // Every 31 calls the top entry advances by one, wrapping at the end of the list.
            if (tickerTick > 30) {
                tickerTick = 0;
                tickerIndex++;
                if (tickerIndex >= texts.length) tickerIndex = 0;
            }

            int index = tickerIndex % texts.length;
            // Scroll offset: once tickerTick exceeds (30 - lineHeight), mid-scroll
            int yOff = tickerTick - (30 - game.hud.lineHeight);
            // yOff is how far the cycle is into its last lineHeight ticks: with lineHeight 12,
            // ticks 19 to 30 give 1 to 12, moving the lines up one pixel per call so the next
            // entry slides in. The clip hides the top line as it leaves and the third line until
            // it enters.
            g.setClip(0, y, screenWidth, game.hud.lineHeight * 2);

            // A third line is drawn only while sliding. The index wraps, so the lines after the
            // last entry show the first entries again.
            for (int i = 0; i < (yOff > 0 ? 3 : 2); i++) {
                if (index >= texts.length) index = 0;
                // A kind at or past the length of textColors keeps the previous colour.
                if (index < colors.length && colors[index] < textColors.length)
                    g.setColor(textColors[colors[index]]);
                if (index < texts.length && texts[index] != null)
                    g.drawString(texts[index], x, y - (yOff > 0 ? yOff : 0) + game.hud.lineHeight * i, 20);
                index++;
            }
            game.hud.resetClip();
        } else {
            // Fixed layout: entry 0 on the top line and entry 1 on the next, each in its own
            // colour when its kind is in range.
            if (colors.length > 0 && colors[0] < textColors.length)
                g.setColor(textColors[colors[0]]);
            if (texts.length > 0 && texts[0] != null)
                g.drawString(texts[0], x, y, 20);
            if (colors.length > 1 && colors[1] < textColors.length)
                g.setColor(textColors[colors[1]]);
            if (texts.length > 1 && texts[1] != null)
                g.drawString(texts[1], x, y + game.hud.lineHeight, 20);
        }
    }

    /**
     * Draws visible page lines within the given area, using per-line color
     * indices into textColors. Lines are wrapped once and cached.
     *
     * @return number of scroll positions.
     */
    private int drawPagedLines(Graphics g, String[] lines, Font font,
        int x, int y, int width, int height, int scrollPos) {
        // lineIdx counts the wrapped pieces laid out so far across all entries, so a long entry
        // pushes the later ones down.
        int lineIdx = 0, lineY = 0;
        if (lines == null) return 0;
        // A negative scroll position counts as 0.
        if (scrollPos < 0) scrollPos = 0;

        // Spacing uses the passed font's height rather than game.hud.lineHeight; the page is
        // centred vertically in height and indented 6 pixels.
        int lineH  = font.getHeight();
        int maxLines = height / lineH;
        int drawY  = y + ((height - maxLines * lineH) >> 1);
        int drawX  = x + 6;

        String[][] wrapped;
        // Wrapping happens under game.scene.logLock and only while the cache is null: logIndex
        // entries, each wrapped to width - 10. Drawing then uses the local reference outside the
        // lock.
        synchronized (game.scene.logLock) {
            if (wrappedLines == null) {
                wrappedLines = new String[game.scene.logIndex][];
                for (int i = 0; i < game.scene.logIndex; i++) {
                    wrappedLines[i] = TextUtils.wrapText(lines[i], font,
                        width - 10, width - 10);
                }
            }
            wrapped = wrappedLines;
        }

        if (wrapped != null) {
            for (int i = 0; i < wrapped.length; i++) {
                // One colour per log entry, taken from its kind in game.scene.logKinds.
                g.setColor(textColors[(int)game.scene.logKinds[i]]);
                for (int j = 0; j < wrapped[i].length; j++) {
                    // A piece is drawn only if it lies inside height after scrolling; the strict <
                    // leaves out a piece that ends exactly at the bottom.
                    lineY = (lineIdx + j - scrollPos) * lineH;
                    if (lineY >= 0 && lineY + lineH < height) {
                        g.drawString(wrapped[i][j], drawX, drawY + lineY, 20);
                    }
                }
                lineIdx += wrapped[i].length;
            }
        }
        // Scroll positions are the total wrapped pieces minus whole lines per page, plus one; e.g.
        // 20 pieces with 10 per page give 11.
        return lineIdx - maxLines + 1;
    }

    /**
     * Draws an item slot image with a quantity badge at its bottom-right.
     */
    public final void drawItemSlot(Graphics g, int x, int y, ClientItem item) {
        // A null item draws nothing.
        if (item == null) return;
        int colW = 16, colH = 16;
        // The icon is the top-left 16 by 16 of the item's image.
        Painter.drawImageClipped(g, item.icon, x, y, colW, colH, 0, 0);
        game.hud.resetClip();

        // Bound items show value unless itemId is -1; other items show animFrame only when it is
        // above zero. Both use alignment 2, so the number's right edge is 2 pixels past the icon
        // and 5 pixels above its bottom.
        if (item.bound) {
            if (item.itemId != -1L) {
                game.hud.uiPainter.drawNumberAligned(g, (long)item.value,
                    x + colW + 2, y + colH - 5, (byte)2, (byte)0);
            }
        } else if (item.animFrame > 0) {
            game.hud.uiPainter.drawNumberAligned(g, (long)item.animFrame,
                x + colW + 2, y + colH - 5, (byte)2, (byte)0);
        }
    }

    /**
     * Draws an item icon at (x,y) without any UI highlighting or text.
     */
    public static void drawItemIcon(Graphics g, int x, int y, ClientItem item) {
        // Static, so it needs no HudRenderer; unlike drawItemSlot, it does not reset the clip.
        if (item == null) return;
        int colW = 16, colH = 16;
        Painter.drawImageClipped(g, item.icon, x, y, colW, colH, 0, 0);
    }

    /**
     * Draws an item icon with quantity badge and charge marks.
     */
    private void drawItemWithCharges(Graphics g, int x, int y,
        ClientItem item, int slotIndex) {
        // A null slot draws nothing, so drawCommandButtons can pass empty quick slots straight in.
        if (item == null) return;
        int colW = 16, colH = 16;
        Painter.drawImageClipped(g, item.icon, x, y, colW, colH, 0, 0);

        // Levels 1 and 3 show animFrame in digit style 1, levels 0 and 5 show value in style 0,
        // and any other level shows only the icon.
        if (item.itemLevel == 3 || item.itemLevel == 1) {
            game.hud.uiPainter.drawNumberAligned(g, (long)item.animFrame,
                x + colW, y + colH - 8, (byte)2, (byte)1);

            // Level 3 items with a positive delay in their slot also get up to four marks, stacked
            // upward from the icon bottom 5 pixels apart.
            if (item.itemLevel == 3 && game.scene.delays[slotIndex] > 0) {
                // Mark i shows when the delay is at least i fifths of the slot's maximum delay, so
                // mark 0 always shows. E.g. maxDelay 100, delay 45: step 20, so marks 0, 1 and 2
                // show, while mark 3 would need 60.
                int chargeStep = (int)game.scene.maxDelays[slotIndex] / 5;
                for (int i = 0; i < 4; i++) {
                    if (game.scene.delays[slotIndex] >= chargeStep * i) {
                        Painter.drawSprite(g, game.stringTable.uiSprites,
                            x, y + colH - i * 5, 127);
                    }
                }
            }
        } else if (item.itemLevel == 0 || item.itemLevel == 5) {
            game.hud.uiPainter.drawNumberAligned(g, (long)item.value,
                x + colW, y + colH - 8, (byte)2, (byte)0);
        }
    }

    /**
     * Draws item icon with equipped/upgrade badge indicators and quantity.
     */
    public final void drawItemBadges(Graphics g, int x, int y, ClientItem item) {
        // The clip is reset first so no earlier clip cuts the icon, and the whole icon image is
        // drawn rather than a 16 by 16 cut.
        if (item == null) return;
        game.hud.resetClip();
        g.drawImage(item.icon, x, y, 20);

        // The equipped and visible flags each add a sprite, at the bottom-left and top-right of a
        // 16 pixel cell.
        if (item.equipped) {
            Painter.drawSprite(g, game.stringTable.uiSprites, x, y + 16 - 8, 91);
        }
        if (item.visible) {
            Painter.drawSprite(g, game.stringTable.uiSprites, x + 16 - 5, y, 90);
        }

        // Counts follow drawItemSlot, except that animFrame uses style 1 and sits one pixel
        // higher.
        if (item.bound) {
            game.hud.uiPainter.drawNumberAligned(g, (long)item.value,
                x + 16 + 2, y + 16 - 5, (byte)2, (byte)0);
        } else if (item.animFrame > 0) {
            game.hud.uiPainter.drawNumberAligned(g, (long)item.animFrame,
                x + 16 + 2, y + 16 - 6, (byte)2, (byte)1);
        }
    }

    /**
     * Draws the item's name as a label.
     */
    public final void drawItemCell(Graphics g, int x, int y, ClientItem item) {
        // The item's stackSize is passed as the label's text colour.
        if (item == null) return;
        drawLabel(g, x, y, item.itemName, item.stackSize);
    }

    /**
     * Draws a label with textured background fill (tiled from tileImage)
     * and left-aligned text, kept inside the screen.
     */
    public final void drawLabel(Graphics g, int x, int y, String text, int color) {
        // Null text draws nothing.
        if (text == null) return;

        // The label is the text width plus 4 pixels of padding on each side, and one line tall. It
        // is pushed left and up to stay on screen, but not clamped at the left or top.
        int labelW = game.hud.font.stringWidth(text) + 8;
        if (x + labelW > screenWidth) x = screenWidth - labelW;
        if (y + game.hud.lineHeight > screenHeight)
            y = screenHeight - game.hud.lineHeight;

        // Textured background fill
        if (game.stringTable.tileImage != null) {
            // With tiles, a 1 pixel border is drawn just outside the label, then 16 pixel tiles
            // are clipped to the label and cover it, with the count rounded up.
            drawBox(g, x - 1, y - 1, labelW + 2, game.hud.lineHeight + 2, -1, 0);
            g.setClip(x, y, labelW, game.hud.lineHeight);
            for (int k = 0; k < game.hud.lineHeight / 16 + 1; k++)
                for (int m = 0; m < labelW / 16 + 1; m++)
                    g.drawImage(game.stringTable.tileImage, x + m * 16, y + k * 16, 20);
            game.hud.resetClip();
        } else {
            // Without the tile image, a rounded box with a fill and an outline is used instead.
            drawRoundBox(g, x, y, labelW, game.hud.lineHeight, 0, 15581029);
        }

        // The text goes on last, 4 pixels in from the left.
        drawOutlinedText(g, text, x + 4, y, color, game.hud.font, false);
    }

    /**
     * Draws the bottom soft-key bar with the given left and right key icons
     * and, unless hideProgress is set, a progress strip.
     */
    public final void drawBottomBar(Graphics g, int leftIcon, int rightIcon, boolean hideProgress) {
        // Middle tiles start at x 32, one for each 16 pixels of width left after the two 32 pixel
        // end pieces.
        for (int i = 0; i < (screenWidth - 64) / 16; i++) {
            Painter.drawSprite(g, game.stringTable.uiSprites, 32 + i * 16, screenHeight - 29, 3);
        }
        Painter.drawSprite(g, game.stringTable.uiSprites, 0, screenHeight - 33, 2);
        Painter.drawSprite(g, game.stringTable.uiSprites, screenWidth - 32, screenHeight - 33, 4);

        // Map key icon ids to sprite frames
        int leftFrame = 0;
        // Icon ids 1 to 5 map to sprite frames; any other id, including -1 from drawActionBar,
        // gives 0 and draws no icon.
        if (leftIcon == 3) {
            leftFrame = 58;
        } else if (leftIcon == 4) {
            leftFrame = 62;
        } else if (leftIcon == 1) {
            leftFrame = 59;
        } else if (leftIcon == 2) {
            leftFrame = 61;
        } else if (leftIcon == 5) {
            leftFrame = 60;
        }
        if (leftFrame > 0) {
            // Icon 3 sits 3 pixels lower and 1 pixel further right than the others.
            if (leftIcon == 3) {
                Painter.drawSprite(g, game.stringTable.uiSprites, 5, screenHeight - 12, leftFrame);
            } else {
                Painter.drawSprite(g, game.stringTable.uiSprites, 4, screenHeight - 15, leftFrame);
            }
        }

        int rightFrame = 0;
        // The right key uses the same id-to-frame mapping.
        if (rightIcon == 3) {
            rightFrame = 58;
        } else if (rightIcon == 4) {
            rightFrame = 62;
        } else if (rightIcon == 1) {
            rightFrame = 59;
        } else if (rightIcon == 2) {
            rightFrame = 61;
        } else if (rightIcon == 5) {
            rightFrame = 60;
        }
        if (rightFrame > 0) {
            if (rightIcon == 3) {
                Painter.drawSprite(g, game.stringTable.uiSprites, screenWidth - 14, screenHeight - 12, rightFrame);
            } else {
                Painter.drawSprite(g, game.stringTable.uiSprites, screenWidth - 14, screenHeight - 15, rightFrame);
            }
        }

        if (!hideProgress) {
            int progressW;
            // The strip width scales count over total to screenWidth - 78; e.g. width 176, count
            // 3, total 10: 3 * 98 / 10 = 29. A total of 0 or less gives an empty strip.
            if (game.playerState.total > 0) {
                progressW = game.playerState.count * (screenWidth - 78) / game.playerState.total;
            } else {
                progressW = 0;
            }
            // Two 1 pixel rows in different colours, the first through drawBox with its own clip,
            // then an end sprite drawn over the start.
            drawBox(g, 51, screenHeight - 27, progressW, 1, 13976986, -1);
            fillRectBordered(g, 51, screenHeight - 26, progressW, 1, 8260687, -1, false);
            Painter.drawSprite(g, game.stringTable.uiSprites, 32, screenHeight - 32, 42);
        }
        game.hud.resetClip();
    }

    /**
     * Draws the bottom bar for whichever dialog or menu is active, together
     * with its status text.
     */
    public final void drawActionBar(Graphics g, GameScreen dialog, GameScreen buttonDialog,
        PopupMenu menu, GameScreen infoDialog, ItemMenu inventoryDialog,
        ItemMenu objectListDialog, PopupMenu branchMenu) {
        // A -1 key id draws no soft-key icon.
        byte leftBtn = -1, rightBtn = -1;
        String text = null;
        // isScrollMode selects drawBottomBar; when it is false, path 1 draws the command buttons
        // and path 0 draws no bar.
        boolean isScrollMode = true;
        int path = 0;
        boolean semaphoreStyle = false;

        // The first non-null argument wins, in the order written; the later cases test game state
        // only when every argument is null.
        if (dialog != null) {
            leftBtn = dialog.cursorX; rightBtn = dialog.cursorY;
            text = dialog.title;      isScrollMode = dialog.active;
        } else if (buttonDialog != null) {
            leftBtn = buttonDialog.cursorX; rightBtn = buttonDialog.cursorY;
            text = buttonDialog.title;      isScrollMode = buttonDialog.active;
        } else if (menu != null) {
            // Menus supply only key icons, no text.
            leftBtn = menu.upKey; rightBtn = menu.downKey;
        } else if (infoDialog != null) {
            leftBtn = infoDialog.cursorX; rightBtn = infoDialog.cursorY;
            text = infoDialog.title;      isScrollMode = infoDialog.active;
        } else if (inventoryDialog != null || objectListDialog != null) {
            // Item dialogs show defaultText with no bar.
            text = defaultText; isScrollMode = false;
        } else if (branchMenu != null) {
            leftBtn = branchMenu.upKey; rightBtn = branchMenu.downKey;
        } else if (game.menuScreen != null) {
            // A menu screen uses keys 1 and 2 and hides the progress strip.
            leftBtn = 1; rightBtn = 2; isScrollMode = true; path = 0; semaphoreStyle = true;
        } else if (game.phase == 2) {
            // Phase 2, where paint shows the log, uses keys 3 and 2.
            leftBtn = 3; rightBtn = 2;
        } else if (game.showingNotice) {
            isScrollMode = false; text = defaultText;
        } else {
            // With nothing active, the command buttons are drawn.
            isScrollMode = false; path = 1;
        }

        if (isScrollMode) drawBottomBar(g, leftBtn, rightBtn, semaphoreStyle);
        else if (path != 0) drawCommandButtons(g, 0, true, true);

        // Status text starts 30 pixels in, centred in a 21 pixel band. Text at least screenWidth -
        // 60 wide scrolls in marquee slot 0 instead.
        if (text != null) {
            int tw = game.hud.font.stringWidth(text);
            if (tw < screenWidth - 60) {
                drawOutlinedText(g, text, 30, screenHeight - 22 +
                    ((21 - game.hud.lineHeight) >> 1), 1193986, game.hud.font, false);
            } else {
                drawScrollingText(g, text, 30, screenHeight - 22 +
                    ((21 - game.hud.lineHeight) >> 1), 1193986, game.hud.font,
                    screenWidth - 60, 0);
            }
        }
    }

    /**
     * Draws a row of command slots (7 or 6 depending on mode) with item
     * icons, charge marks, and an optional highlight on the selected slot.
     *
     * @param g            target graphics
     * @param mode         0 = 7 slots, otherwise 6 slots
     * @param leftSel      selects the soft-key icon pair of the bottom bar
     * @param rightSel     true = highlight the selected slot
     */
    public final void drawCommandButtons(Graphics g, int mode, boolean leftSel,
        boolean rightSel) {
        int x, y;
        // Mode 0 gives 7 slots; any other mode gives 6.
        int slotCount = (mode == 0) ? 7 : 6;
        int btnW = 19, padXStart = 0;
        // Screens wider than 176 use 26 pixel slots. The row is centred on slotCount * btnW less
        // padXStart: at width 176 with 7 slots, (176 - 133) >> 1 = 21; at width 240, (240 - 176)
        // >> 1 = 32.
        if (screenWidth > 176) { btnW = 26; padXStart = 6; }
        int startX = (screenWidth - (btnW * slotCount - padXStart)) >> 1;

        // leftSel chooses soft-key icons 3 and 4, otherwise 1 and 2; the progress strip is always
        // shown here.
        if (leftSel) drawBottomBar(g, 3, 4, false);
        else         drawBottomBar(g, 1, 2, false);

        for (byte i = 0; i < slotCount; i++) {
            x = startX + i * btnW;
            y = screenHeight - 22;
            Painter.drawSprite(g, game.stringTable.uiSprites, x, y, 39);

            // In 7-slot mode the middle slot, index 3, shows quick slot 6 and the cooldown marks;
            // the other six slots map to quick slots 0 to 5, skipping index 3.
            if (slotCount == 7) {
                if (i == 3) {
                    // An empty quick slot 6 shows the fallback icon instead.
                    if (game.objectList.quickSlots[6] != null) {
                        drawItemWithCharges(g, x + 2, screenHeight - 20,
                            game.objectList.quickSlots[6], 6);
                    } else {
                        Painter.drawImageClipped(g, game.stringTable.fallbackIcon,
                            x + 2, screenHeight - 20, 16, 16, 0, 0);
                    }
                    // The three marks step by maxPower / 500; mark lv shows when cooldown is at
                    // least lv units. E.g. unit 20, cooldown 45: marks 1 and 2.
                    int unit = GameConfig.maxPower / 500;
                    for (int lv = 1; lv < 4; lv++) {
                        if (game.scene.cooldown >= unit * lv) {
                            Painter.drawSprite(g,
                                game.stringTable.uiSprites,
                                x + 2, screenHeight - 4 - lv * 5, 127);
                        }
                    }
                    game.hud.resetClip();
                    continue;
                }
                // Slots 4 to 6 read quick slots 3 to 5.
                int idx = (i > 3) ? i - 1 : i;
                drawItemWithCharges(g, x + 2, screenHeight - 20,
                    game.objectList.quickSlots[idx], idx);
            } else {
                // 6-slot mode reads quick slots 0 to 5 in order.
                drawItemWithCharges(g, x + 2, screenHeight - 20,
                    game.objectList.quickSlots[i], i);
            }
        }
        game.hud.resetClip();

        // Row 6 exists only in 7-slot mode, so it is pulled back to 5 here; this changes
        // game.objectList itself, not just the drawing.
        if (slotCount == 6 && game.objectList.selectedRow == 6) {
            game.objectList.selectedRow = 5;
        }
        // rightSel adds blinking corners around the 15 by 15 area of the selected slot.
        if (rightSel) {
            drawPulseCorners(g, startX + game.objectList.selectedRow * btnW + 2,
                screenHeight - 20, 15, 15);
        }
    }

    /**
     * Dialog frame. Negative x/y center the frame; a width or height of -1
     * or larger than the screen uses the full screen area.
     * Style 1 adds a decorated title band.
     */
    public final void drawDialogFrame(Graphics g, int x, int y, int width, int height, byte style) {
        // Centring leaves out the bottom 35 pixels. A full-size width or height replaces both the
        // size and the position on that axis.
        if (x < 0) x = (screenWidth - width) >> 1;
        if (y < 0) y = (screenHeight - 35 - height) >> 1;
        if (width == -1 || width > screenWidth) {
            width = screenWidth;
            x = 0;
        }
        if (height == -1 || height > screenHeight - 35) {
            height = screenHeight - 35;
            y = 0;
        }

        // Inner fill
        g.setColor(14666127);
        // The inner fill leaves 10 pixels at the sides and bottom and 33 at the top, for the
        // border and the title.
        g.fillRect(x + 10, y + 33, width - 20, height - 43);

        // Horizontal border strips
        int tiles = (width - 10) / 10;
        // Border tiles are 10 pixels; the top strip sits at y + 23 and the bottom strip 10 pixels
        // above the bottom.
        for (int i = 0; i < tiles; i++) {
            Painter.drawSprite(g, game.stringTable.uiSprites, x + 10 + i * 10, y + 23,  11);
            Painter.drawSprite(g, game.stringTable.uiSprites, x + 10 + i * 10, y + height - 10, 16);
        }

        // Vertical border strips
        tiles = (height - 33) / 10;
        // The side strips start below the top corners and run down in 10 pixel tiles.
        for (int i = 0; i < tiles; i++) {
            Painter.drawSprite(g, game.stringTable.uiSprites, x, y + 33 + i * 10, 13);
            Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 10, y + 33 + i * 10, 14);
        }

        // Corner sprites
        Painter.drawSprite(g, game.stringTable.uiSprites, x,       y + 23,            10);
        // Corners are drawn after the strips, so they cover the strip ends.
        Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 10, y + 23,      12);
        Painter.drawSprite(g, game.stringTable.uiSprites, x,       y + height - 10, 15);
        Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 10, y + height - 10, 17);

        // Decorative title band (style 1 only)
        if (style == 1) {
            // Style 1 adds width / 32 pairs of 16 pixel tiles running outward from the centre at y
            // + 15, a 32 pixel centre piece, and a piece at the top-right.
            int decor = width >> 5;
            for (int i = 0; i < decor; i++) {
                Painter.drawSprite(g, game.stringTable.uiSprites,
                    x + (width >> 1) - 16 - (i << 4), y + 15, 9);
                Painter.drawSprite(g, game.stringTable.uiSprites,
                    x + (width >> 1) + (i << 4),       y + 15, 9);
            }
            Painter.drawSprite(g, game.stringTable.uiSprites,
                x + ((width - 32) >> 1), y + 11, 5);
            Painter.drawSprite(g, game.stringTable.uiSprites,
                x + width - 20, y, 1);
        }

        // Sprite 0 at the top-left is drawn last in both styles.
        Painter.drawSprite(g, game.stringTable.uiSprites, x, y, 0);
        game.hud.resetClip();
    }

    /**
     * Draws a UI panel/window frame in one of several styles (0-10), each
     * composed of sprites from the UI sprite atlas, fills, and lines.
     * Negative x/y center the panel.
     *
     * @param x,y      position
     * @param width,height dimensions
     * @param style    panel style index
     */
    public final void drawPanel(Graphics g, int x, int y, int width, int height,
        int style) {
        // Nothing is drawn while the atlas is missing.
        if (game.stringTable.uiSprites == null) return;
        // Negative positions centre the panel in the area above the 35 pixel bottom bar.
        if (x < 0) x = (screenWidth - width) >> 1;
        if (y < 0) y = (screenHeight - 35 - height) >> 1;

        switch (style) {
            case 0:
                // Style 0: a solid fill, an inner outline, an extra line near the bottom, then
                // four edge sprites, two of them 2 pixels above the top.
                g.setColor(0);
                g.fillRect(x, y, width, height);
                g.setColor(7697779);
                g.drawRect(x + 1, y + 1, width - 3, height - 3);
                g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
                Painter.drawSprite(g, game.stringTable.uiSprites, x,      y - 2, 121);
                Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 17, y - 2, 122);
                Painter.drawSprite(g, game.stringTable.uiSprites, x - 2, y + 4, 123);
                Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 2, y + 4, 124);
                game.hud.resetClip();
                return;

            case 1:
                // Style 1: a fill, two-colour side rails between 13 pixel corners, and 16 pixel
                // tiles along the top and bottom, with the corners drawn last.
                g.setColor(3419432);
                g.fillRect(x, y, width, height);
                g.setColor(0);
                g.drawLine(x, y + 13, x, y + height - 13);
                g.drawLine(x + width - 1, y + 13, x + width - 1, y + height - 13);
                g.setColor(8421239);
                g.drawLine(x + 1, y + 13, x + 1, y + height - 13);
                g.drawLine(x + width - 2, y + 13, x + width - 2, y + height - 13);
                int colCount = (width - 15) >> 4;
                for (int i = 0; i < colCount; i++) {
                    Painter.drawSprite(g, game.stringTable.uiSprites, x + 15 + (i << 4), y, 22);
                    Painter.drawSprite(g, game.stringTable.uiSprites, x + 15 + (i << 4), y + height - 7, 23);
                }
                Painter.drawSprite(g, game.stringTable.uiSprites, x,       y,             18);
                Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 15, y,      19);
                Painter.drawSprite(g, game.stringTable.uiSprites, x,       y + height - 13, 20);
                Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 15, y + height - 13, 21);
                game.hud.resetClip();
                return;

            case 2:
                // Style 2: a fill between 7 pixel top and bottom strips, and L-shaped corner marks
                // 10 pixels long inside each corner.
                g.setColor(1579280);
                g.fillRect(x, y + 7, width, height - 14);
                g.setColor(8156529);
                g.drawLine(x + 2, y + 9, x + 12, y + 9);
                g.drawLine(x + 2, y + 9, x + 2, y + 19);
                g.drawLine(x + 2, y + height - 10, x + 12, y + height - 10);
                g.drawLine(x + 2, y + height - 10, x + 2, y + height - 20);
                g.drawLine(x + width - 3, y + 9, x + width - 13, y + 9);
                g.drawLine(x + width - 3, y + 9, x + width - 3, y + 19);
                g.drawLine(x + width - 3, y + height - 10, x + width - 13, y + height - 10);
                g.drawLine(x + width - 3, y + height - 10, x + width - 3, y + height - 20);
                for (int i = 0; i < width / 16; i++) {
                    Painter.drawSprite(g, game.stringTable.uiSprites, x + i * 16, y, 9);
                    Painter.drawSprite(g, game.stringTable.uiSprites, x + i * 16, y + height - 7, 9);
                }
                // Width left over after the whole 16 pixel tiles is filled by copying that many
                // pixels straight from the atlas image, so the strip ends flush with the panel.
                int rem = width - (width / 16) * 16;
                if (rem > 0) {
                    Painter.drawImageClipped(g, game.stringTable.uiSprites.image,
                        x + width - rem, y, rem, 7, 59, 14);
                    Painter.drawImageClipped(g, game.stringTable.uiSprites.image,
                        x + width - rem, y + height - 7, rem, 7, 59, 14);
                }
                game.hud.resetClip();
                return;

            case 3:
                // Style 3 is like style 2, but with only a top strip and the fill running to the
                // bottom.
                g.setColor(3419432);
                g.fillRect(x, y + 7, width, height - 7);
                for (int i = 0; i < width / 16; i++) {
                    Painter.drawSprite(g, game.stringTable.uiSprites, x + i * 16, y, 9);
                }
                rem = width - (width / 16) * 16;
                if (rem > 0) {
                    Painter.drawImageClipped(g, game.stringTable.uiSprites.image,
                        x + width - rem, y, rem, 7, 59, 14);
                }
                game.hud.resetClip();
                return;

            case 4:
                // Styles 4 and 5 differ only in fill colour: a rounded outline, an inner square
                // outline, and a fill 2 pixels in.
                drawRoundBox(g, x, y, width, height, -1, 7829115);
                fillRectBordered(g, x + 1, y + 1, width - 2, height - 2, -1, 13355710, false);
                fillRectBordered(g, x + 2, y + 2, width - 4, height - 4, 10561846, -1, false);
                return;

            case 5:
                drawRoundBox(g, x, y, width, height, -1, 7829115);
                fillRectBordered(g, x + 1, y + 1, width - 2, height - 2, -1, 13355710, false);
                fillRectBordered(g, x + 2, y + 2, width - 4, height - 4, 5983038, -1, false);
                return;

            case 6:
                // Style 6 follows the same pattern with square corners, and its inner layers reach
                // one pixel lower.
                drawBox(g, x, y, width, height, -1, 8420714);
                fillRectBordered(g, x + 1, y + 1, width - 2, height - 1, -1, 4009478, false);
                fillRectBordered(g, x + 2, y + 2, width - 4, height - 3, 5718539, -1, false);
                return;

            case 7:
            case 8:
                // Styles 7 and 8: side sprites outside the panel, centred on its height, plus edge
                // tiles 7 pixels wide along the top and bottom and 10 tall along the sides.
                Painter.drawSprite(g, game.stringTable.uiSprites, x - 6,      y + ((height - 11) >> 1), 74);
                Painter.drawSprite(g, game.stringTable.uiSprites, x + width,   y + ((height - 11) >> 1), 75);
                int rc = width / 7;
                for (int i = 0; i < rc; i++) {
                    Painter.drawSprite(g, game.stringTable.uiSprites, x + i * 7, y,          80);
                    Painter.drawSprite(g, game.stringTable.uiSprites, x + i * 7, y + height - 3, 83);
                }
                // When the size is not a multiple of the tile, one more tile is placed flush with
                // the far end, overlapping the one before it.
                if (width % 7 != 0) {
                    Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 7, y,      80);
                    Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 7, y + height - 3, 83);
                }
                int rc2 = height / 10;
                for (int i = 0; i < rc2; i++) {
                    Painter.drawSprite(g, game.stringTable.uiSprites, x,     y + i * 10, 82);
                    Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 3, y + i * 10, 81);
                }
                if (height % 10 != 0) {
                    Painter.drawSprite(g, game.stringTable.uiSprites, x,       y + height - 10, 82);
                    Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 3, y + height - 10, 81);
                }
                Painter.drawSprite(g, game.stringTable.uiSprites, x,       y,             76);
                Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 3, y,        77);
                Painter.drawSprite(g, game.stringTable.uiSprites, x,       y + height - 3, 78);
                Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 3, y + height - 3, 79);
                // Style 7 leaves 3 pixels at the bottom; style 8 leaves only 2.
                if (style == 7) {
                    drawBox(g, x + 2, y + 3, width - 4, height - 6, 6969133, -1);
                } else {
                    drawBox(g, x + 2, y + 3, width - 4, height - 5, 11421792, -1);
                }
                return;

            case 9:
                g.setColor(0);
                // Style 9: a filled centre, 6 pixel side tiles, 8 pixel top tiles and 11 pixel
                // bottom tiles, each with a flush extra tile for leftover space, then corners.
                g.fillRect(x + 4, y + 3, width - 8, height - 6);
                int rc3 = (height - 4) / 6;
                for (int i = 0; i < rc3; i++) {
                    Painter.drawSprite(g, game.stringTable.uiSprites, x,       y + i * 6, 114);
                    Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 4, y + i * 6, 115);
                }
                if (rc3 * 6 < height - 4) {
                    Painter.drawSprite(g, game.stringTable.uiSprites, x,       y + height - 10, 114);
                    Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 4, y + height - 10, 115);
                }
                int rc4 = (width - 5) >> 3;
                for (int i = 0; i < rc4; i++)
                    Painter.drawSprite(g, game.stringTable.uiSprites, x + (i << 3), y, 118);
                if ((rc4 << 3) < width - 5)
                    Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 13, y, 118);
                int rc5 = (width - 6) / 11;
                for (int i = 0; i < rc5; i++)
                    Painter.drawSprite(g, game.stringTable.uiSprites, x + i * 11, y + height - 3, 119);
                if (rc5 * 11 < width - 6)
                    Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 17, y + height - 3, 119);
                Painter.drawSprite(g, game.stringTable.uiSprites, x,       y,             113);
                Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 5, y,       136);
                Painter.drawSprite(g, game.stringTable.uiSprites, x,       y + height - 7, 116);
                Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 6, y + height - 7, 117);
                game.hud.resetClip();
                return;

            case 10:
                g.setColor(14666127);
                // Style 10 is drawn from lines except for four corner sprites; the right side has
                // a three-colour band 7 to 9 pixels in.
                g.fillRect(x + 3, y + 3, width - 12, height - 6);
                g.setColor(0);
                g.drawLine(x + 7, y,   x + width - 9, y);
                g.drawLine(x + 7, y + 2, x + width - 9, y + 2);
                g.drawLine(x + 7, y + height - 3, x + width - 9, y + height - 3);
                g.drawLine(x + 7, y + height - 1, x + width - 9, y + height - 1);
                g.drawLine(x,       y + 8,         x,       y + height - 9);
                g.drawLine(x + 2,   y + 8,         x + 2,   y + height - 9);
                g.drawLine(x + width - 3, y + 16,   x + width - 3, y + height - 16);
                g.drawLine(x + width - 1, y + 16,   x + width - 1, y + height - 16);
                g.setColor(8487037);
                g.drawLine(x + 7, y + 1,   x + width - 9, y + 1);
                g.drawLine(x + 7, y + height - 2, x + width - 9, y + height - 2);
                g.drawLine(x + 1, y + 7,   x + 1, y + height - 7);
                g.drawLine(x + width - 2, y + 16,   x + width - 2, y + height - 16);
                g.setColor(3219471);
                g.drawLine(x + width - 9, y + 7,         x + width - 9, y + height - 16);
                g.setColor(5263941);
                g.drawLine(x + width - 8, y + 7,         x + width - 8, y + height - 16);
                g.setColor(12105897);
                g.drawLine(x + width - 7, y + 7,         x + width - 7, y + height - 16);
                Painter.drawSprite(g, game.stringTable.uiSprites, x + 1,   y + 1,         45);
                Painter.drawSprite(g, game.stringTable.uiSprites, x + 1,   y + height - 8, 46);
                Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 9, y,       47);
                Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 9, y + height - 16, 48);
                game.hud.resetClip();
                return;

            default:
                // Unknown styles draw nothing and skip the clip reset.
                return;
        }
    }

    /**
     * Draws a horizontal border strip with end sprites at the left and
     * right ends.
     *
     * Styles:
     *   0: sprite 25 fill + ends 24/26
     *   1: sprite 31 fill + ends 30/32
     *   2: sprite 37 fill + ends 36/38
     *   3: sprite 28 fill + ends 27/29
     *   4: sprite 34 fill + ends 33/35
     */
    public final void drawBorderStrip(Graphics g, int x, int y, int width, byte style) {
        // Strips are 8 pixel ends with 8 pixel tiles between them, and leftover space gets one
        // more tile flush against the right end. E.g. width 60: 5 tiles from x + 8 to x + 40, one
        // extra at x + 44, and ends at x and x + 52.
        int count;
        switch (style) {
            case 0: case 2: case 3:
                count = (width - 16) >> 3;
                for (int i = 0; i < count; i++)
                    Painter.drawSprite(g, game.stringTable.uiSprites,
                        x + 8 + (i << 3), y,
                        (style == 0) ? 25 : (style == 2) ? 37 : 28);
                if ((count << 3) < width - 16)
                    Painter.drawSprite(g, game.stringTable.uiSprites,
                        x + width - 16, y,
                        (style == 0) ? 25 : (style == 2) ? 37 : 28);
                Painter.drawSprite(g, game.stringTable.uiSprites, x,     y,
                    (style == 0) ? 24 : (style == 2) ? 36 : 27);
                Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 8, y,
                    (style == 0) ? 26 : (style == 2) ? 38 : 29);
                break;

            // Styles 1 and 4 use the same layout with their own frames.
            case 1: case 4:
                count = (width - 16) >> 3;
                for (int i = 0; i < count; i++)
                    Painter.drawSprite(g, game.stringTable.uiSprites,
                        x + 8 + (i << 3), y,
                        (style == 1) ? 31 : 34);
                if ((count << 3) < width - 16)
                    Painter.drawSprite(g, game.stringTable.uiSprites,
                        x + width - 16, y,
                        (style == 1) ? 31 : 34);
                Painter.drawSprite(g, game.stringTable.uiSprites, x,     y,
                    (style == 1) ? 30 : 33);
                Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 8, y,
                    (style == 1) ? 32 : 35);
                break;

            default:
                // Unknown styles draw nothing.
                break;
        }
        game.hud.resetClip();
    }

    /**
     * Draws a row of repeated slot tiles (sprite 137) covering the given width.
     */
    public final void drawRepeatedTile(Graphics g, int x, int y, int width) {
        // 18 pixel tiles, plus one tile flush with the right end for any remainder; e.g. width 50
        // gives tiles at 0, 18 and 32.
        int cnt = width / 18;
        for (int i = 0; i < cnt; i++)
            Painter.drawSprite(g, game.stringTable.uiSprites, x + i * 18, y, 137);
        if (cnt * 18 < width)
            Painter.drawSprite(g, game.stringTable.uiSprites, x + width - 18, y, 137);
        game.hud.resetClip();
    }

    /** Convenience: draws pulsing corners with the default color. */
    public final void drawPulseCorners(Graphics g, int x, int y, int width, int height) {
        drawBlinkCorners(g, x, y, width, height, 1890548);
    }

    /**
     * Blink corner indicator. Alternates between small 2x2 and larger 3x3
     * corner squares based on 800ms toggling.
     */
    public final void drawBlinkCorners(Graphics g, int x, int y,
        int width, int height, int color) {
        g.setColor(color);
        // Uses the phase of an 800 ms cycle of game.frameStart: 2 by 2 squares for the first 400
        // ms, then 3 by 3 squares reaching one pixel further out. The squares sit at the
        // rectangle's corners and extend outward.
        if (game.frameStart % 800L < 400L) {
            g.fillRect(x - 1, y - 1, 2, 2);
            g.fillRect(x + width, y - 1, 2, 2);
            g.fillRect(x - 1, y + height, 2, 2);
            g.fillRect(x + width, y + height, 2, 2);
        } else {
            g.fillRect(x - 2, y - 2, 3, 3);
            g.fillRect(x + width, y - 2, 3, 3);
            g.fillRect(x - 2, y + height, 3, 3);
            g.fillRect(x + width, y + height, 3, 3);
        }
    }

    /**
     * Draws a frame from the gaugeStrip image followed by a fixed icon.
     */
    public final void drawIconPair(Graphics g, int x, int y, int frameIdx) {
        // frameIdx picks a 30 pixel wide frame from the strip's first row; a 13 pixel piece copied
        // from x 122 of the same image follows 2 pixels to its right.
        Painter.drawImageClipped(g, game.stringTable.gaugeStrip,
            x, y, 30, 13, frameIdx * 30, 0);
        Painter.drawImageClipped(g, game.stringTable.gaugeStrip,
            x + 32, y, 13, 13, 122, 0);
        game.hud.resetClip();
    }

    /**
     * Shows the selected item name in a label next to its cell (x, y is the cell centre).
     * Nothing is drawn for an empty cell.
     */
    public final void drawItemInfo(Graphics g, int x, int y, ClientItem item) {
        // Items without a name draw nothing; drawLabel uses x, y as the label's top-left and keeps
        // it on screen.
        if (item == null || item.itemName == null) return;
        drawLabel(g, x, y, item.itemName, 16777215);
    }

    /** Fills a background area in its colour, with a tinted frame unless mode is 0. */
    public final void drawBackground(Graphics g, int x, int y, int width, int height, int color,
        int tint, byte mode) {
        // Mode 0 draws the border in the fill colour, which gives a plain filled box; any other
        // mode borders it with tint. No clip is set.
        fillRectBordered(g, x, y, width, height, color, mode == 0 ? color : tint, false);
    }
}
