/*
 * Draws the screens of a start-up flow with MIDP Graphics and keeps the small state machines
 * behind them: a splash animation with rolling logo columns, a cover with a sound prompt, a
 * loading strip, a tabbed text page, an item menu, a connection-type page, a scrollable server
 * list and an error page. The GameScreen2 passed in supplies the font, texts, lists and soft-key
 * cursor indices. The public paint methods draw, tick advances the timers chosen by the context's
 * state, and the on*Key methods move cursors and scroll windows. Nearly every picture is a sprite
 * sheet: the clip is set to one cell and the whole image is drawn shifted so only that cell shows.
 * Positions come from static ScreenLayout fields, which the layout calls in initScreen,
 * refreshPage, resetServerList and the show* methods fill before the matching paint reads them.
 */
package unnamed;

import com.si.mng.start.MNGMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ServerMenuView {

    /**
     * Owner of this view; every paint, key and tick method reads it, and detach sets it to null.
     */
    private GameScreen2 context;
    /**
     * arrowHead1 is cut as two cells side by side for the server-list and item-menu arrows;
     * arrowHead2 is cut as two stacked halves for the tab-strip arrows and as cells for the
     * connection-type arrows.
     */
    private Image arrowHead1;
    private Image arrowHead2;
    private Image buttonInfo;
    private Image button;
    private Image copyright;
    /**
     * Tile sheets of 3 by 3 cells, each 20 pixels, handed to paintTiledFrame for the outer and
     * inner frames.
     */
    private Image frame1;
    private Image frame2;
    /**
     * Decoration sheets drawn by paintGarnishes; garnish2, garnish3 and garnish4 are cut into two
     * stacked halves, garnish1 is drawn whole.
     */
    private Image garnish1;
    private Image garnish2;
    private Image garnish3;
    private Image garnish4;
    /**
     * Horizontal strip of loading frames, each ScreenLayout.itemWidth wide, picked by
     * loadingFrame.
     */
    private Image loadingImage;
    /**
     * Tab sheet with two stacked states; the lower state is shown for the selected tab.
     */
    private Image memoTab;
    /**
     * menuButton has two stacked states; menuTitle is a grid whose column is normal or highlighted
     * and whose row is the entry's slotIndex value.
     */
    private Image menuButton;
    private Image menuTitle;
    /**
     * Row of digit cells, each ScreenLayout.cornerRadius wide; tab i shows cell i.
     */
    private Image numberImage;
    /**
     * rollImage holds three scroll-track tiles side by side; rollHighlight is repeated down the
     * track and clipped to the thumb height.
     */
    private Image rollImage;
    private Image rollHighlight;
    /**
     * Stacked title rows, one per title; paintTitle picks the row.
     */
    private Image titleImage;
    private Image titleFrame;
    /**
     * Sheet of 20-pixel cells (left cap, middle, right cap) with a normal and a highlighted state
     * stacked vertically.
     */
    private Image serverFrame;
    private Image errorImage;
    /**
     * Loaded by both loaders; loadCoreImages reloads them only when they are null.
     */
    private Image coverImage;
    private Image coverLogo;
    private Image coverLogo2;
    /**
     * Splash logo shown in animation phases 0 and 1; the same object is also logoImages[1].
     */
    private Image aspLogo;
    /**
     * Final image for each of the three splash columns, drawn once a column's pattern reaches 4, 5
     * or 6.
     */
    private Image[] logoImages;
    private Image aspLogoInfo;
    private Image aspFrame;
    /**
     * Rolling frames for pattern values 1 to 3, loaded as aspLogo1.png to aspLogo3.png.
     */
    private Image[] aspLogoVariants;
    /**
     * Its width is the wrap width for paintTextPage's text.
     */
    private Image aspSelectLogo;
    private Image aspSelectBackground;
    /**
     * Canvas size read at construction, height raised to at least 208. Static, so shared by all
     * instances; the soft-key buttons and garnish1 use these rather than ScreenLayout's copies.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Pixel offset of the selected server row's text when it is wider than its box; it swings
     * between 0 and textWidth minus box width, and scrollForward is set while it is decreasing.
     * One value serves every row.
     */
    public int scrollOffset = 0;
    private boolean scrollForward = false;
    private Font font;
    /**
     * Frame index for loadingImage, cycled 0 to 7 by tick in state 7.
     */
    private int loadingFrame = 0;
    /**
     * Tick counter: in state 0 it triggers the core image load at 1 and the sound prompt at 30; in
     * state 1 it triggers onStart at 15.
     */
    public int animFrame = 0;
    /**
     * Window over the wrapped page lines stored in context.serverNames: firstLine is the top line
     * shown, lineCount the total and linesPerPage how many fit; wrapText replaces the starting 3.
     */
    private int linesPerPage = 3;
    private int lineCount;
    private int firstLine;
    /**
     * Selected tab in paintMenu, an index into context.serverList, moved by onVerticalKey.
     */
    private int selectedItem2 = 0;
    /**
     * Cursor row among the visible menu rows; the entry it points at is selectedItem + itemOffset
     * in context.slotIndex.
     */
    public int selectedItem = 0;
    /**
     * First menu entry shown; it grows only when the cursor is already on the last visible row.
     */
    public int itemOffset = 0;
    /**
     * Title row drawn by paintConnTypeMenu; the show* methods set it to 3 through 9.
     */
    public int pageState = 0;
    /**
     * Index into connTypes; onConnTypeKey flips it between 0 and 1.
     */
    public int connTypeIndex = 0;
    public String[] connTypes = new String[]{"CMWAP", "CMNET"};
    public String connLabel = "连接方式：";
    /**
     * Pixel widths measured in showConnectType; they stay 0 until that method runs, and the
     * overlay in paintConnTypeMenu is placed with them.
     */
    public int connLabelWidth;
    public int connValueOffset;
    /**
     * Cursor row among visible server rows and the first zone shown; the zone selected is
     * selectedRow + rowOffset in context.zoneNames.
     */
    public int selectedRow = 0;
    public int rowOffset = 0;
    /**
     * Counts ticks in states 3 and 4; tickCounter / 2 % 3 gives the 0, 0, 1, 1, 2, 2 pixel bob of
     * the scroll arrows.
     */
    public int tickCounter = 0;
    /**
     * 2 is the splash animation, 0 the cover while core images load, 1 the cover with the sound
     * prompt; any other value makes paintScreen draw nothing.
     */
    private int screenState = 2;
    private String soundPrompt = "是否开启音效";
    /**
     * animPhase 0 shows the logo, 1 shows it 5 pixels lower, 2 rolls the columns; animTicks counts
     * ticks inside the current phase and is reset on each phase change.
     */
    private int animPhase = 0;
    private int animTicks = 0;
    /**
     * One frame sequence per column; a value of 0 matches no case in paintScreen, so that column
     * is blank for the frame. The lengths 11, 16 and 15 make the columns settle on different
     * ticks.
     */
    private int[][] rollPatterns = {{0, 1, 2, 3, 0, 1, 2, 3, 4, 5, 6}, {0, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 4, 5, 6}};
    /**
     * Current position in each column's pattern; tick advances each one until it reaches the last
     * element, which is 6, and then holds it.
     */
    private int[] rollIndexes = {0, 0, 0};

    /**
     * The font is copied from the context once, so later font changes on the context are not seen
     * by code that reads this.font.
     */
    public ServerMenuView(GameScreen2 context) {
        this.context = context;
        this.font = context.font;
        this.initScreen();
    }

    /**
     * Sizes the layout and loads the splash images. Example: a 176 by 180 canvas is laid out as
     * 176 by 208.
     */
    private void initScreen() {
        screenWidth = this.context.getWidth();
        screenHeight = this.context.getHeight();
        if (screenHeight < 208) {
            screenHeight = 208;
        }

        this.loadImages();
        // ScreenLayout gets the clamped height, so its positions match the static screenHeight
        // used by the buttons.
        ScreenLayout.setScreenSize(screenWidth, screenHeight);
    }

    /**
     * Splash and cover painter, chosen by screenState; states 0 and 1 take the else branch, state
     * 2 the splash branch, any other value returns at once.
     */
    public final void paintScreen(Graphics g) {
        g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        if (this.screenState != 0 && this.screenState != 1) {
            if (this.screenState != 2) {
                return;
            }

            g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
            // Packed 0xRRGGBB value filling the whole screen before the splash band is tiled over
            // it.
            g.setColor(1776411);
            g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);

            // Band of aspFrame tiles headerWidth tall centred on centerY; each tile is clipped to
            // tileWidth and drawn shifted left by sideMargin.
            for(int i = 0; i < ScreenLayout.tileCount; ++i) {
                g.setClip(ScreenLayout.tileWidth * i, ScreenLayout.centerY - ScreenLayout.headerWidth / 2, ScreenLayout.tileWidth, ScreenLayout.headerWidth);
                g.drawImage(this.aspFrame, ScreenLayout.tileWidth * i - ScreenLayout.sideMargin, ScreenLayout.centerY - ScreenLayout.headerWidth / 2, 20);
            }

            // Canvases wider than 176 pixels get extra side pieces sideMargin wide; narrower ones
            // get pieces headerLines wide at both edges.
            if (ScreenLayout.screenWidth > 176) {
                g.setClip(0, ScreenLayout.centerY - ScreenLayout.headerWidth / 2, ScreenLayout.sideMargin, ScreenLayout.headerWidth);
                g.drawImage(this.aspFrame, 0, ScreenLayout.centerY - ScreenLayout.headerWidth / 2, 20);
                g.setClip(ScreenLayout.screenWidth - ScreenLayout.sideMargin + ScreenLayout.headerLines, ScreenLayout.centerY - ScreenLayout.headerWidth / 2, ScreenLayout.sideMargin, ScreenLayout.headerWidth);
                g.drawImage(this.aspFrame, ScreenLayout.screenWidth - ScreenLayout.sideMargin + ScreenLayout.headerLines, ScreenLayout.centerY - ScreenLayout.headerWidth / 2, 20);
                g.setClip(ScreenLayout.screenWidth - ScreenLayout.sideMargin, ScreenLayout.centerY - ScreenLayout.headerWidth / 2, ScreenLayout.headerLines, ScreenLayout.headerWidth);
                g.drawImage(this.aspFrame, ScreenLayout.screenWidth - ScreenLayout.sideMargin * 2 - ScreenLayout.tileWidth, ScreenLayout.centerY - ScreenLayout.headerWidth / 2, 20);
            } else {
                g.setClip(0, ScreenLayout.centerY - ScreenLayout.headerWidth / 2, ScreenLayout.headerLines, ScreenLayout.headerWidth);
                g.drawImage(this.aspFrame, -ScreenLayout.sideMargin + ScreenLayout.headerLines, ScreenLayout.centerY - ScreenLayout.headerWidth / 2, 20);
                g.setClip(ScreenLayout.screenWidth - ScreenLayout.headerLines, ScreenLayout.centerY - ScreenLayout.headerWidth / 2, ScreenLayout.headerLines, ScreenLayout.headerWidth);
                g.drawImage(this.aspFrame, ScreenLayout.screenWidth - ScreenLayout.headerLines * 2 - ScreenLayout.tileWidth - ScreenLayout.sideMargin, ScreenLayout.centerY - ScreenLayout.headerWidth / 2, 20);
            }

            // Strips headerGap tall above and below the band; the upper one draws the image a
            // further headerWidth up so a different part of the sheet fills it.
            for(int i = 0; i < ScreenLayout.wideTileCount; ++i) {
                g.setClip(ScreenLayout.wideTileWidth * i, ScreenLayout.centerY - ScreenLayout.headerWidth / 2 - ScreenLayout.headerGap, ScreenLayout.wideTileWidth, ScreenLayout.headerGap);
                g.drawImage(this.aspFrame, ScreenLayout.wideTileWidth * i, ScreenLayout.centerY - ScreenLayout.headerWidth * 3 / 2 - ScreenLayout.headerGap, 20);
                g.setClip(ScreenLayout.wideTileWidth * i, ScreenLayout.centerY + ScreenLayout.headerWidth / 2, ScreenLayout.wideTileWidth, ScreenLayout.headerGap);
                g.drawImage(this.aspFrame, ScreenLayout.wideTileWidth * i, ScreenLayout.centerY - ScreenLayout.headerWidth / 2, 20);
            }

            g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
            // Two 1-pixel black dividers split the band into thirds. Example: width 240 and
            // sideMargin 12 give (240 - 24) / 3 = 72, so dividers at x 84 and 156; width 176 gives
            // 58 and 116.
            g.setColor(0, 0, 0);
            if (ScreenLayout.screenWidth > 176) {
                g.fillRect(ScreenLayout.sideMargin + (ScreenLayout.screenWidth - ScreenLayout.sideMargin * 2) / 3, ScreenLayout.centerY - ScreenLayout.headerWidth / 2, 1, ScreenLayout.headerWidth - 10);
                g.fillRect(ScreenLayout.sideMargin + (ScreenLayout.screenWidth - ScreenLayout.sideMargin * 2) / 3 * 2, ScreenLayout.centerY - ScreenLayout.headerWidth / 2, 1, ScreenLayout.headerWidth - 10);
            } else {
                g.fillRect(ScreenLayout.screenWidth / 3, ScreenLayout.centerY - ScreenLayout.headerWidth / 2, 1, ScreenLayout.headerWidth - 10);
                g.fillRect(ScreenLayout.screenWidth / 3 * 2, ScreenLayout.centerY - ScreenLayout.headerWidth / 2, 1, ScreenLayout.headerWidth - 10);
            }

            // Phases 0 and 1 show the single logo and its info image, moved 5 pixels per phase,
            // and return before the columns are drawn.
            if (this.animPhase == 0 || this.animPhase == 1) {
                g.setClip(ScreenLayout.markerX, ScreenLayout.markerY + this.animPhase * 5, ScreenLayout.slotWidth, ScreenLayout.centerSlotHeight);
                g.drawImage(this.aspLogo, ScreenLayout.markerX, ScreenLayout.markerY + this.animPhase * 5, 20);
                g.setClip(ScreenLayout.markerTextX, ScreenLayout.markerTextY + this.animPhase * 5, this.aspLogoInfo.getWidth(), this.aspLogoInfo.getHeight());
                g.drawImage(this.aspLogoInfo, ScreenLayout.markerTextX, ScreenLayout.markerTextY + this.animPhase * 5, 20);
                return;
            }

            if (this.animPhase == 2) {
                // Clipping to the band cuts off any rolling frame that reaches outside it.
                g.setClip(0, ScreenLayout.centerY - ScreenLayout.headerWidth / 2, ScreenLayout.screenWidth, ScreenLayout.headerWidth);

                // Each column rolls through its pattern; 1-3 are rolling frames, 4-6 settle on the final logo
                for(int i = 0; i < this.rollIndexes.length; ++i) {
                    switch (this.rollPatterns[i][this.rollIndexes[i]]) {
                        case 1:
                        case 2:
                        case 3:
                            // A value v of 1 to 3 picks aspLogoVariants[v - 1] and the matching
                            // vertical offset from slotIconOffsetY.
                            g.drawImage(this.aspLogoVariants[this.rollPatterns[i][this.rollIndexes[i]] - 1], ScreenLayout.slotX[i], ScreenLayout.centerY + ScreenLayout.slotIconOffsetY[this.rollPatterns[i][this.rollIndexes[i]] - 1], 20);
                            break;
                        case 4:
                            // Values 4 and 5 draw the column's final image displaced by
                            // slotOffsetX or slotOffsetY from slotY; 6 draws it exactly at slotY,
                            // its resting place.
                            g.drawImage(this.logoImages[i], ScreenLayout.slotX[i], ScreenLayout.slotY[i] + ScreenLayout.slotOffsetX[i], 20);
                            break;
                        case 5:
                            g.drawImage(this.logoImages[i], ScreenLayout.slotX[i], ScreenLayout.slotY[i] + ScreenLayout.slotOffsetY[i], 20);
                            break;
                        case 6:
                            g.drawImage(this.logoImages[i], ScreenLayout.slotX[i], ScreenLayout.slotY[i], 20);
                    }
                }
            }
        } else {
            // Cover states: black screen, then the cover drawn centred (anchor 3) inside the text
            // rectangle and coverLogo2 centred on textBodyY.
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
            g.setClip(ScreenLayout.textX, ScreenLayout.textY, ScreenLayout.textWidth, ScreenLayout.textHeight);
            g.drawImage(this.coverImage, ScreenLayout.centerX, ScreenLayout.centerY, 3);
            g.drawImage(this.coverLogo2, ScreenLayout.centerX, ScreenLayout.textBodyY, 17);
            // Only the prompt state adds the sound question and both soft keys, labelled by
            // context.cursor[0] and [1].
            if (this.screenState == 1) {
                g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
                g.setColor(255, 255, 255);
                g.drawString(this.soundPrompt, ScreenLayout.centerX, ScreenLayout.textBottomY, 17);
                this.paintBottomLeftButton(g, this.context.cursor[0]);
                this.paintBottomRightButton(g, this.context.cursor[1]);
            }
        }
    }

    /**
     * Background shared by the loading, menu, connection-type, server-list and item-menu screens.
     * coverLogo is drawn with a top-left anchor, so its x is shifted by half its width to centre
     * it, 5 pixels from the top.
     */
    public final void paintCover(Graphics g) {
        g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        g.drawImage(this.coverImage, ScreenLayout.centerX, ScreenLayout.centerY, 3);
        g.setClip(ScreenLayout.centerX - this.coverLogo.getWidth() / 2, 5, this.coverLogo.getWidth(), this.coverLogo.getHeight());
        g.drawImage(this.coverLogo, ScreenLayout.centerX - this.coverLogo.getWidth() / 2, 5, 20);
        if (this.copyright != null) {
            g.setClip(ScreenLayout.midX - this.copyright.getWidth() / 2, ScreenLayout.bottomY, this.copyright.getWidth(), this.copyright.getHeight());
            g.drawImage(this.copyright, ScreenLayout.midX, ScreenLayout.bottomY, 17);
        }
    }

    /**
     * Cover plus an animated loading strip and the context's dialogText centred below it.
     */
    public final void paintLoading(Graphics g) {
        this.paintCover(g);
        g.setClip(ScreenLayout.startX, ScreenLayout.titleY, ScreenLayout.itemWidth, ScreenLayout.itemHeight);
        // The strip moves left by one frame width per frame. Example: loadingFrame 3 draws it at
        // startX - 3 * itemWidth, so the fourth frame fills the clip.
        g.drawImage(this.loadingImage, ScreenLayout.startX - ScreenLayout.itemWidth * this.loadingFrame, ScreenLayout.titleY, 20);
        g.setColor(ScreenLayout.backgroundColor);
        // The clip is exactly the string's width, centred on centerX, matching the top-centre
        // anchor of the draw.
        g.setClip(ScreenLayout.centerX - this.context.font.stringWidth(this.context.dialogText) / 2, ScreenLayout.subtitleY, this.context.font.stringWidth(this.context.dialogText), this.context.font.getHeight());
        g.drawString(this.context.dialogText, ScreenLayout.centerX, ScreenLayout.subtitleY, 17);
    }

    /**
     * Tabbed text page: cover, soft key, two frames with garnishes, title row 1, one tab per
     * context.serverList entry, then the text list.
     */
    public final void paintMenu(Graphics g) {
        this.paintCover(g);
        // The single soft key goes to the right corner when these two key constants are equal,
        // otherwise to the left.
        if (KeyCodes.KEY_LEFT_SOFT == KeyCodes.KEY_SELECT_ALT) {
            this.paintBottomRightButton(g, this.context.cursor[0]);
        } else {
            this.paintBottomLeftButton(g, this.context.cursor[0]);
        }

        paintTiledFrame(g, this.frame1, ScreenLayout.frameX, ScreenLayout.frameY, 20, ScreenLayout.frameXTiles, ScreenLayout.frameXRemainder, ScreenLayout.frameYTiles, ScreenLayout.frameYRemainder);
        this.paintGarnishes(g, ScreenLayout.frameX, ScreenLayout.frameY, 20);
        paintTiledFrame(g, this.frame2, ScreenLayout.innerX, ScreenLayout.innerY, 20, ScreenLayout.innerXTiles, ScreenLayout.innerXRemainder, ScreenLayout.innerYTiles, ScreenLayout.innerYRemainder);
        this.paintTitle(g, ScreenLayout.frameY[0] - ScreenLayout.headerBarHeight / 2, 1);

        // Tabs start at ScreenLayout.scrollOffset, set by setPageText, and are arrowInset apart.
        for(int i = 0; i < this.context.serverList.length; ++i) {
            g.setClip(ScreenLayout.scrollOffset + ScreenLayout.arrowInset * i, ScreenLayout.headerY, ScreenLayout.arrowWidth, ScreenLayout.arrowHeight);
            g.drawImage(this.memoTab, ScreenLayout.scrollOffset + ScreenLayout.arrowInset * i, ScreenLayout.headerY, 20);
            // The selected tab is drawn again with the sheet moved up one tab height so its lower,
            // selected state covers the normal one.
            if (this.selectedItem2 == i) {
                g.setClip(ScreenLayout.scrollOffset + ScreenLayout.arrowInset * this.selectedItem2, ScreenLayout.headerY, ScreenLayout.arrowWidth, ScreenLayout.arrowHeight);
                g.drawImage(this.memoTab, ScreenLayout.scrollOffset + ScreenLayout.arrowInset * this.selectedItem2, ScreenLayout.headerY - ScreenLayout.arrowHeight, 20);
            }

            // The digit image is drawn cornerRadius * i further left than its clip, so tab i shows
            // digit cell i. Example: i = 2 moves the sheet two cells left.
            g.setClip(ScreenLayout.scrollOffset + ScreenLayout.arrowInset * i + ScreenLayout.arrowStep, ScreenLayout.headerY + ScreenLayout.borderWidth, ScreenLayout.cornerRadius, this.numberImage.getHeight());
            g.drawImage(this.numberImage, ScreenLayout.scrollOffset + (ScreenLayout.arrowInset - ScreenLayout.cornerRadius) * i + ScreenLayout.arrowStep, ScreenLayout.headerY + ScreenLayout.borderWidth, 20);
        }

        // With more than one tab, arrowHead2 halves mark both ends of the strip, shadowOffset
        // outside it: the left shows the lower half, the right the upper half.
        if (this.context.serverList.length > 1) {
            g.setClip(ScreenLayout.scrollOffset - ScreenLayout.shadowOffset - this.arrowHead2.getWidth(), ScreenLayout.headerY + ScreenLayout.textOffsetX, this.arrowHead2.getWidth(), this.arrowHead2.getHeight() / 2);
            g.drawImage(this.arrowHead2, ScreenLayout.scrollOffset - ScreenLayout.shadowOffset - this.arrowHead2.getWidth(), ScreenLayout.headerY + ScreenLayout.textOffsetX - this.arrowHead2.getHeight() / 2, 20);
            g.setClip(ScreenLayout.scrollOffset + ScreenLayout.shadowOffset + ScreenLayout.arrowInset * (this.context.serverList.length - 1) + ScreenLayout.arrowWidth, ScreenLayout.headerY + ScreenLayout.textOffsetX, this.arrowHead2.getWidth(), this.arrowHead2.getHeight() / 2);
            g.drawImage(this.arrowHead2, ScreenLayout.scrollOffset + ScreenLayout.shadowOffset + ScreenLayout.arrowInset * (this.context.serverList.length - 1) + ScreenLayout.arrowWidth, ScreenLayout.headerY + ScreenLayout.textOffsetX, 20);
        }

        // Drawn last so the text sits over the frames.
        this.paintItemList(g);
    }

    /**
     * Draws the visible page lines inside contentRect and a scroll bar whose thumb reaches down to
     * the last visible line.
     */
    private void paintItemList(Graphics g) {
        g.setColor(ScreenLayout.highlightColor);
        g.setClip(ScreenLayout.contentRect[0], ScreenLayout.contentRect[1], ScreenLayout.contentRect[2], ScreenLayout.contentRect[3]);

        for(int i = 0; i < this.linesPerPage && i + this.firstLine < this.lineCount; ++i) {
            // Skips any row whose top would start at or below the content rectangle's bottom edge.
            if (ScreenLayout.contentRect[1] + i * ScreenLayout.rowHeight < ScreenLayout.contentRect[1] + ScreenLayout.contentRect[3]) {
                g.drawString(this.context.serverNames[i + this.firstLine], ScreenLayout.contentRect[0], ScreenLayout.contentRect[1] + i * ScreenLayout.rowHeight, 20);
            }
        }

        // Scroll bar track: top cap, middle pieces, bottom cap
        int tile;
        // Example: visibleLines 4 gives tiles 0, 1, 1, 2; visibleLines 1 gives tile 2 alone.
        for(int i = 0; i < ScreenLayout.visibleLines; ++i) {
            if (i > 0 && i < ScreenLayout.visibleLines - 1) {
                tile = 1;
            } else if (i == ScreenLayout.visibleLines - 1) {
                tile = 2;
            } else {
                tile = 0;
            }

            g.setClip(ScreenLayout.scrollBarX, ScreenLayout.listY + ScreenLayout.lineHeight * i, ScreenLayout.scrollBarWidth, ScreenLayout.lineHeight);
            // Shifting the sheet left by tile * scrollBarWidth shows that tile in the clip.
            g.drawImage(this.rollImage, ScreenLayout.scrollBarX - ScreenLayout.scrollBarWidth * tile, ScreenLayout.listY + ScreenLayout.lineHeight * i, 20);
        }

        // While text remains below, the thumb is scrollStep times the last visible line count
        // tall. Example: track 90, 10 lines gives step 9; with 3 lines per page and firstLine 2
        // the thumb is 45 pixels. Otherwise it fills the whole track.
        if (this.linesPerPage + this.firstLine < this.lineCount) {
            g.setClip(ScreenLayout.scrollBarX + 1, ScreenLayout.listY + 1, this.rollHighlight.getWidth(), ScreenLayout.scrollStep * (this.linesPerPage + this.firstLine));
        } else {
            g.setClip(ScreenLayout.scrollBarX + 1, ScreenLayout.listY + 1, this.rollHighlight.getWidth(), ScreenLayout.scrollTrackHeight);
        }

        // Enough highlight copies are stacked to cover the thumb; the clip above trims the excess.
        for(int i = 0; i < this.linesPerPage + this.firstLine + 1; ++i) {
            g.drawImage(this.rollHighlight, ScreenLayout.scrollBarX + 1, ScreenLayout.listY + 1 + ScreenLayout.lineHeight * i, 20);
        }
    }

    /**
     * Full-screen text page over the select background, with both soft keys.
     */
    public final void paintTextPage(Graphics g) {
        int width = this.aspSelectLogo.getWidth();
        // Text is wrapped to the width of aspSelectLogo.
        String[] lines = TextWrapper.wrapText(this.context.dialogText, width, this.context.font);
        g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        g.setColor(1184273);
        // A band of another packed colour fills the area above the background image.
        g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.centerY - this.aspSelectBackground.getHeight() / 2);
        g.drawImage(this.aspSelectBackground, ScreenLayout.centerX, ScreenLayout.centerY, 3);
        g.drawImage(this.aspSelectLogo, ScreenLayout.centerX, ScreenLayout.centerY - 4, 3);
        g.setColor(255, 255, 255);

        for(int i = 0; i < lines.length; ++i) {
            // Lines start 10 pixels below the background's top edge and step down by one font
            // height.
            g.drawString(lines[i], ScreenLayout.centerX, ScreenLayout.centerY - this.aspSelectBackground.getHeight() / 2 + 10 + this.font.getHeight() * i, 17);
        }

        this.paintBottomLeftButton(g, this.context.cursor[0]);
        this.paintBottomRightButton(g, this.context.cursor[1]);
    }

    /**
     * Text page with title row pageState; showConnectType must run first so the label widths used
     * by the overlay are measured.
     */
    public final void paintConnTypeMenu(Graphics g) {
        this.paintCover(g);
        if (KeyCodes.KEY_LEFT_SOFT == KeyCodes.KEY_SELECT_ALT) {
            this.paintBottomRightButton(g, this.context.cursor[0]);
        } else {
            this.paintBottomLeftButton(g, this.context.cursor[0]);
        }

        paintTiledFrame(g, this.frame1, ScreenLayout.frameX, ScreenLayout.frameY, 20, ScreenLayout.frameXTiles, ScreenLayout.frameXRemainder, ScreenLayout.frameYTiles, ScreenLayout.frameYRemainder);
        this.paintGarnishes(g, ScreenLayout.frameX, ScreenLayout.frameY, 20);
        paintTiledFrame(g, this.frame2, ScreenLayout.innerX, ScreenLayout.innerY, 20, ScreenLayout.innerXTiles, ScreenLayout.innerXRemainder, ScreenLayout.innerYTiles, ScreenLayout.innerYRemainder);
        this.paintTitle(g, ScreenLayout.frameY[0] - ScreenLayout.headerBarHeight / 2, this.pageState);
        this.paintItemList(g);
        // Only when the selected menu entry's slotIndex is 4 does the connection-type label and
        // current value appear, with an arrow on each side.
        if (this.context.slotIndex[this.selectedItem + this.itemOffset] == 4) {
            g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
            g.drawString(this.connLabel, ScreenLayout.contentRect[0], ScreenLayout.contentRect[1], 20);
            // The value starts 10 pixels after the measured label width.
            g.drawString(this.connTypes[this.connTypeIndex], ScreenLayout.contentRect[0] + this.connLabelWidth + 10, ScreenLayout.contentRect[1], 20);
            g.setClip(ScreenLayout.contentRect[0] + this.connLabelWidth, ScreenLayout.contentRect[1] + 5, ScreenLayout.dialogArrowHeight, ScreenLayout.dialogArrowWidth);
            // The left arrow shows the sheet's lower cell, the right arrow its upper cell, placed
            // connValueOffset past the value's start.
            g.drawImage(this.arrowHead2, ScreenLayout.contentRect[0] + this.connLabelWidth, ScreenLayout.contentRect[1] + 5 - ScreenLayout.dialogArrowWidth, 20);
            g.setClip(ScreenLayout.contentRect[0] + this.connLabelWidth + 10 + this.connValueOffset, ScreenLayout.contentRect[1] + 5, ScreenLayout.dialogArrowHeight, ScreenLayout.dialogArrowWidth);
            g.drawImage(this.arrowHead2, ScreenLayout.contentRect[0] + this.connLabelWidth + 10 + this.connValueOffset, ScreenLayout.contentRect[1] + 5, 20);
        }

    }

    /**
     * Scrollable zone list: cover, soft key, dialog frame, title row 0, dialogRows rows of
     * context.zoneNames from rowOffset on, and arrows when entries lie above or below.
     */
    public final void paintServerList(Graphics g) {
        this.paintCover(g);
        if (KeyCodes.KEY_LEFT_SOFT == KeyCodes.KEY_SELECT_ALT) {
            this.paintBottomRightButton(g, this.context.cursor[0]);
        } else {
            this.paintBottomLeftButton(g, this.context.cursor[0]);
        }

        paintTiledFrame(g, this.frame1, ScreenLayout.dialogFrameX, ScreenLayout.dialogFrameY, 20, ScreenLayout.dialogFrameXTiles, ScreenLayout.dialogFrameXRemainder, ScreenLayout.dialogFrameYTiles, ScreenLayout.dialogFrameYRemainder);
        this.paintGarnishes(g, ScreenLayout.dialogFrameX, ScreenLayout.dialogFrameY, 20);
        this.paintTitle(g, ScreenLayout.dialogFrameY[0] - ScreenLayout.headerBarHeight / 2, 0);

        // Each row every entry of context.zoneNames[y + rowOffset] must exist for y up to
        // dialogRows - 1.
        for(int y = 0; y < ScreenLayout.dialogRows; ++y) {
            int highlight = 0;
            // Highlight moves the sheet up one row height so the selected state shows.
            if (this.selectedRow == y) {
                highlight = 1;
            }

            // Row y sits at dialogRowsY + dialogRowHeight * y + dialogRowGap * (y - 1), so row 0
            // is one gap above dialogRowsY and row 2 is two heights plus one gap below it.
            g.setClip(ScreenLayout.dialogX[0], ScreenLayout.dialogRowsY + ScreenLayout.dialogRowHeight * y + ScreenLayout.dialogRowGap * (y - 1), 20, ScreenLayout.dialogRowHeight);
            g.drawImage(this.serverFrame, ScreenLayout.dialogX[0], ScreenLayout.dialogRowsY + ScreenLayout.dialogRowHeight * (y - highlight) + ScreenLayout.dialogRowGap * (y - 1), 20);
            g.setClip(ScreenLayout.dialogX[1], ScreenLayout.dialogRowsY + ScreenLayout.dialogRowHeight * y + ScreenLayout.dialogRowGap * (y - 1), 20, ScreenLayout.dialogRowHeight);
            // Drawing 40 pixels left shows the third 20-pixel cell, the right cap.
            g.drawImage(this.serverFrame, ScreenLayout.dialogX[1] - 40, ScreenLayout.dialogRowsY + ScreenLayout.dialogRowHeight * (y - highlight) + ScreenLayout.dialogRowGap * (y - 1), 20);

            // Middle cells: each clip is one cell right of its draw position, so cell 1 repeats;
            // after the last one a piece dialogXRemainder wide fills the rest.
            for(int i = 0; i < ScreenLayout.dialogXTiles; ++i) {
                g.setClip(ScreenLayout.dialogX[0] + 20 * (i + 1), ScreenLayout.dialogRowsY + ScreenLayout.dialogRowHeight * y + ScreenLayout.dialogRowGap * (y - 1), 20, ScreenLayout.dialogRowHeight);
                g.drawImage(this.serverFrame, ScreenLayout.dialogX[0] + 20 * i, ScreenLayout.dialogRowsY + ScreenLayout.dialogRowHeight * (y - highlight) + ScreenLayout.dialogRowGap * (y - 1), 20);
                if (i == ScreenLayout.dialogXTiles - 1) {
                    g.setClip(ScreenLayout.dialogX[0] + 20 * (i + 2), ScreenLayout.dialogRowsY + ScreenLayout.dialogRowHeight * y + ScreenLayout.dialogRowGap * (y - 1), ScreenLayout.dialogXRemainder, ScreenLayout.dialogRowHeight);
                    g.drawImage(this.serverFrame, ScreenLayout.dialogX[0] + 20 * (i + 1), ScreenLayout.dialogRowsY + ScreenLayout.dialogRowHeight * (y - highlight) + ScreenLayout.dialogRowGap * (y - 1), 20);
                }
            }

            // Text box is inset 5 pixels on the left and 11 pixels narrower than the dialog.
            g.setClip(ScreenLayout.dialogX[0] + 5, ScreenLayout.dialogRowsY + ScreenLayout.dialogRowHeight * y + ScreenLayout.dialogRowGap * (y - 1), ScreenLayout.dialogWidth - 11, ScreenLayout.dialogRowHeight);
            boolean selected;
            if (y == this.selectedRow) {
                g.setColor(ScreenLayout.dialogTextColor);
                selected = true;
            } else {
                g.setColor(ScreenLayout.dialogHighlightColor);
                selected = false;
            }

            // The flag passed is true only for the selected row, so only its long name scrolls;
            // the text is centred vertically in the row.
            this.paintScrollingText(g, this.context.zoneNames[y + this.rowOffset], ScreenLayout.dialogX[0] + 5, ScreenLayout.dialogRowsY + ScreenLayout.dialogRowHeight * y + (ScreenLayout.dialogRowHeight - this.context.font.getHeight()) / 2 + ScreenLayout.dialogRowGap * (y - 1), ScreenLayout.dialogWidth - 11, this.font, selected);
        }

        // The up arrow appears while a zone above the selection exists, raised by the bobbing
        // offset and half the total row gaps.
        if (this.selectedRow + this.rowOffset > 0) {
            g.setClip(ScreenLayout.dialogArrowX, ScreenLayout.dialogRowsY - ScreenLayout.dialogArrowHeight - ScreenLayout.dialogArrowStep - this.tickCounter / 2 % 3 - ScreenLayout.dialogRowGap * (ScreenLayout.dialogRows - 1) / 2 - 3, ScreenLayout.dialogArrowWidth, ScreenLayout.dialogArrowHeight);
            g.drawImage(this.arrowHead1, ScreenLayout.dialogArrowX, ScreenLayout.dialogRowsY - ScreenLayout.dialogArrowHeight - ScreenLayout.dialogArrowStep - this.tickCounter / 2 % 3 - ScreenLayout.dialogRowGap * (ScreenLayout.dialogRows - 1) / 2 - 3, 20);
        }

        // The down arrow appears while a zone below exists; drawing it one arrow width left shows
        // the sheet's second cell.
        if (this.selectedRow + this.rowOffset < this.context.zoneNames.length - 1) {
            g.setClip(ScreenLayout.dialogArrowX, ScreenLayout.dialogRowsY + ScreenLayout.dialogRowHeight * ScreenLayout.dialogRows + ScreenLayout.dialogArrowStep + this.tickCounter / 2 % 3 + ScreenLayout.dialogRowGap * (ScreenLayout.dialogRows - 1), ScreenLayout.dialogArrowWidth, ScreenLayout.dialogArrowHeight);
            g.drawImage(this.arrowHead1, ScreenLayout.dialogArrowX - ScreenLayout.dialogArrowWidth, ScreenLayout.dialogRowsY + ScreenLayout.dialogRowHeight * ScreenLayout.dialogRows + ScreenLayout.dialogArrowStep + this.tickCounter / 2 % 3 + ScreenLayout.dialogRowGap * (ScreenLayout.dialogRows - 1), 20);
        }

    }

    /**
     * Menu of menuItemSpacing rows, each a button with a label picked by context.slotIndex, with
     * both soft keys and arrows when entries lie outside the window.
     */
    public final void paintItemMenu(Graphics g) {
        this.paintCover(g);
        this.paintBottomLeftButton(g, this.context.cursor[0]);
        this.paintBottomRightButton(g, this.context.cursor[1]);

        // menuItemSpacing is used as the number of visible rows, so slotIndex needs at least
        // itemOffset + menuItemSpacing entries.
        for(int i = 0; i < ScreenLayout.menuItemSpacing; ++i) {
            int highlight;
            if (this.selectedItem == i) {
                highlight = 1;
            } else {
                highlight = 0;
            }

            g.setClip(ScreenLayout.menuX, ScreenLayout.menuY + ScreenLayout.menuRowHeight * i, ScreenLayout.menuWidth, ScreenLayout.menuItemHeight);
            // Highlight moves the button sheet up one item height to show its selected state.
            g.drawImage(this.menuButton, ScreenLayout.menuX, ScreenLayout.menuY + ScreenLayout.menuRowHeight * i - ScreenLayout.menuItemHeight * highlight, 20);
            g.setClip(ScreenLayout.menuIconX, ScreenLayout.menuY + ScreenLayout.menuRowHeight * i + ScreenLayout.menuPadding, ScreenLayout.menuIconWidth, ScreenLayout.menuIconHeight);
            // Column is highlight, row is the entry's slotIndex. Example: a highlighted entry with
            // slotIndex 4 moves the sheet one icon width left and four icon heights up.
            g.drawImage(this.menuTitle, ScreenLayout.menuIconX - ScreenLayout.menuIconWidth * highlight, ScreenLayout.menuY + ScreenLayout.menuRowHeight * i + ScreenLayout.menuPadding - ScreenLayout.menuIconHeight * this.context.slotIndex[i + this.itemOffset], 20);
        }

        // The up arrow shows while entries are hidden above.
        if (this.itemOffset > 0) {
            g.setClip(ScreenLayout.centerX - ScreenLayout.dialogArrowWidth / 2, ScreenLayout.menuY - ScreenLayout.dialogArrowHeight - ScreenLayout.dialogArrowStep - this.tickCounter / 2 % 3, ScreenLayout.dialogArrowWidth, ScreenLayout.dialogArrowHeight);
            g.drawImage(this.arrowHead1, ScreenLayout.centerX - ScreenLayout.dialogArrowWidth / 2, ScreenLayout.menuY - ScreenLayout.dialogArrowHeight - ScreenLayout.dialogArrowStep - this.tickCounter / 2 % 3, 20);
        }

        // The down arrow shows while entries are hidden below. Example: 7 entries and 4 rows allow
        // itemOffset 0 to 3; at 3 it disappears.
        if (this.itemOffset < this.context.slotIndex.length - ScreenLayout.menuItemSpacing) {
            g.setClip(ScreenLayout.centerX - ScreenLayout.dialogArrowWidth / 2, ScreenLayout.menuY - 3 + ScreenLayout.dialogArrowStep + this.tickCounter / 2 % 3 + ScreenLayout.menuRowHeight * ScreenLayout.menuItemSpacing, ScreenLayout.dialogArrowWidth, ScreenLayout.dialogArrowHeight);
            // Drawing 3/2 of an arrow width left of centre, one width left of the clip, shows the
            // sheet's second cell.
            g.drawImage(this.arrowHead1, ScreenLayout.centerX - ScreenLayout.dialogArrowWidth / 2 * 3, ScreenLayout.menuY - 3 + ScreenLayout.dialogArrowStep + this.tickCounter / 2 % 3 + ScreenLayout.menuRowHeight * ScreenLayout.menuItemSpacing, 20);
        }
    }

    /**
     * Error page: soft key, errorImage centred at infoX, and dialogText wrapped into infoRect.
     */
    public final void paintError(Graphics g) {
        // Lines are wrapped to infoRect's width; lines that run past its height are cut off by the
        // clip.
        String[] lines = TextWrapper.wrapText(this.context.dialogText, ScreenLayout.infoRect[2], this.context.font);
        if (KeyCodes.KEY_LEFT_SOFT == KeyCodes.KEY_SELECT_ALT) {
            this.paintBottomRightButton(g, this.context.cursor[0]);
        } else {
            this.paintBottomLeftButton(g, this.context.cursor[0]);
        }

        g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        g.drawImage(this.errorImage, ScreenLayout.infoX, ScreenLayout.infoY, 17);
        g.setColor(ScreenLayout.infoTextColor);
        g.setClip(ScreenLayout.infoRect[0], ScreenLayout.infoRect[1], ScreenLayout.infoRect[2], ScreenLayout.infoRect[3]);

        for(int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], ScreenLayout.infoRect[0], ScreenLayout.infoRect[1] + this.context.font.getHeight() * i, 20);
        }
    }

    // Draws a frame from a tile sheet: corners, edges and the fill, with spare pixels after the last full tile
    private static void paintTiledFrame(Graphics g, Image image, int[] xs, int[] ys, int size, int countX, int spareX, int countY, int spareY) {
        // Corners come from the sheet's corner cells: drawing at ys[1] - 2 * size or xs[1] - 2 *
        // size puts the third row or column in the clip.
        g.setClip(xs[0], ys[0], size, size);
        g.drawImage(image, xs[0], ys[0], 20);
        g.setClip(xs[0], ys[1], size, size);
        g.drawImage(image, xs[0], ys[1] - size * 2, 20);
        g.setClip(xs[1], ys[0], size, size);
        g.drawImage(image, xs[1] - size * 2, ys[0], 20);
        g.setClip(xs[1], ys[1], size, size);
        g.drawImage(image, xs[1] - size * 2, ys[1] - size * 2, 20);

        // Per column: top and bottom edge cells, the spareY-tall pieces below the last full row,
        // and the bottom spare under each column. Example: size 20, countX 5 places edge tiles at
        // xs[0] + 20 to + 100.
        for(int col = 0; col < countX; ++col) {
            g.setClip(xs[0] + size * (col + 1), ys[0], size, size);
            g.drawImage(image, xs[0] + size * col, ys[0], 20);
            g.setClip(xs[0] + size * (col + 1), ys[1], size, size);
            g.drawImage(image, xs[0] + size * col, ys[1] - size * 2, 20);
            g.setClip(xs[0], ys[0] + size * (countY + 1), size, spareY);
            g.drawImage(image, xs[0], ys[0] + size * countY, 20);
            g.setClip(xs[1], ys[0] + size * (countY + 1), size, spareY);
            g.drawImage(image, xs[1] - size * 2, ys[0] + size * countY, 20);
            g.setClip(xs[0], ys[0] + size * (countY + 1), size, spareY);
            g.drawImage(image, xs[0], ys[0] + size * countY, 20);
            g.setClip(xs[0] + size * (col + 1), ys[0] + size * (countY + 1), size, spareY);
            g.drawImage(image, xs[0] + size * col, ys[0] + size * countY, 20);

            // Fill cells come from the centre cell because each clip is one cell right and down of
            // its draw position; the spareX by spareY corner piece is drawn once, at the last
            // column and row.
            for(int row = 0; row < countY; ++row) {
                g.setClip(xs[0] + size * (col + 1), ys[0] + size * (row + 1), size, size);
                g.drawImage(image, xs[0] + size * col, ys[0] + size * row, 20);
                if (row == countY - 1 && col == countX - 1) {
                    g.setClip(xs[0] + size * (col + 2), ys[0] + size * (row + 2), spareX, spareY);
                    g.drawImage(image, xs[0] + size * (col + 1), ys[0] + size * (row + 1), 20);
                }
            }
        }

        // Per row: left and right edge cells, and the spareX-wide pieces after the last full
        // column on the top, bottom and fill rows.
        for(int row = 0; row < countY; ++row) {
            g.setClip(xs[0], ys[0] + size * (row + 1), size, size);
            g.drawImage(image, xs[0], ys[0] + size * row, 20);
            g.setClip(xs[1], ys[0] + size * (row + 1), size, size);
            g.drawImage(image, xs[1] - size * 2, ys[0] + size * row, 20);
            g.setClip(xs[0] + size * (countX + 1), ys[0], spareX, size);
            g.drawImage(image, xs[0] + size * countX, ys[0], 20);
            g.setClip(xs[0] + size * (countX + 1), ys[1], spareX, size);
            g.drawImage(image, xs[0] + size * countX, ys[1] - size * 2, 20);
            g.setClip(xs[0] + size * (countX + 1), ys[0] + size * (row + 1), spareX, size);
            g.drawImage(image, xs[0] + size * countX, ys[0] + size * row, 20);
        }

    }

    /**
     * Places decorations around a frame given by its corner coordinates; gap is the tile size, so
     * xs[1] + gap is the frame's right edge.
     */
    private void paintGarnishes(Graphics g, int[] xs, int[] ys, int gap) {
        // garnish4 on the left shows its lower half (sheet drawn half a height up); the right copy
        // shows its upper half.
        g.setClip(xs[0] - ScreenLayout.textOffsetY, ys[0] + ScreenLayout.selectionOffsetX, this.garnish4.getWidth(), this.garnish4.getHeight() / 2);
        g.drawImage(this.garnish4, xs[0] - ScreenLayout.textOffsetY, ys[0] + ScreenLayout.selectionOffsetX - this.garnish4.getHeight() / 2, 20);
        g.setClip(xs[1] + ScreenLayout.textOffsetY + gap - this.garnish4.getWidth(), ys[0] + ScreenLayout.selectionOffsetX, this.garnish4.getWidth(), this.garnish4.getHeight() / 2);
        g.drawImage(this.garnish4, xs[1] + ScreenLayout.textOffsetY + gap - this.garnish4.getWidth(), ys[0] + ScreenLayout.selectionOffsetX, 20);
        // garnish2 pieces sit at the lower corners, again left showing one half and right the
        // other; garnish3 pieces sit just inside them.
        g.setClip(xs[0] - ScreenLayout.selectionOffsetY, ys[1] + gap - this.garnish2.getHeight() / 2 + ScreenLayout.selectionPadX, this.garnish2.getWidth(), this.garnish2.getHeight() / 2);
        g.drawImage(this.garnish2, xs[0] - ScreenLayout.selectionOffsetY, ys[1] + gap - this.garnish2.getHeight() / 2 + ScreenLayout.selectionPadX, 20);
        g.setClip(xs[1] + ScreenLayout.selectionOffsetY + gap - this.garnish2.getWidth(), ys[1] + gap - this.garnish2.getHeight() / 2 + ScreenLayout.selectionPadX, this.garnish2.getWidth(), this.garnish2.getHeight() / 2);
        g.drawImage(this.garnish2, xs[1] + ScreenLayout.selectionOffsetY + gap - this.garnish2.getWidth(), ys[1] + gap - this.garnish2.getHeight() / 2 + ScreenLayout.selectionPadX - this.garnish2.getHeight() / 2, 20);
        g.setClip(xs[0] - ScreenLayout.selectionOffsetY + this.garnish2.getWidth(), ys[1] - ScreenLayout.selectionPadY + gap, this.garnish3.getWidth(), this.garnish3.getHeight() / 2);
        g.drawImage(this.garnish3, xs[0] - ScreenLayout.selectionOffsetY + this.garnish2.getWidth(), ys[1] - ScreenLayout.selectionPadY + gap, 20);
        g.setClip(xs[1] + ScreenLayout.selectionOffsetY + gap - this.garnish2.getWidth() - this.garnish3.getWidth(), ys[1] - ScreenLayout.selectionPadY + gap, this.garnish3.getWidth(), this.garnish3.getHeight() / 2);
        g.drawImage(this.garnish3, xs[1] + ScreenLayout.selectionOffsetY + gap - this.garnish2.getWidth() - this.garnish3.getWidth(), ys[1] - ScreenLayout.selectionPadY + gap - this.garnish3.getHeight() / 2, 20);
        // garnish1 is centred on the static screenWidth below the frame.
        g.setClip((screenWidth - this.garnish1.getWidth()) / 2, ys[1] + gap - this.garnish1.getHeight() / 2 - ScreenLayout.iconSize, this.garnish1.getWidth(), this.garnish1.getHeight());
        g.drawImage(this.garnish1, (screenWidth - this.garnish1.getWidth()) / 2, ys[1] + gap - this.garnish1.getHeight() / 2 - ScreenLayout.iconSize, 20);
    }

    // Soft-key button in the bottom-left corner; the label is one of seven stacked frames in buttonInfo
    private void paintBottomLeftButton(Graphics g, int cursorIdx) {
        g.setClip(0, screenHeight - this.button.getHeight(), this.button.getWidth(), this.button.getHeight());
        g.drawImage(this.button, 0, screenHeight - this.button.getHeight(), 20);
        g.setClip(6, screenHeight - this.button.getHeight() + 5, this.buttonInfo.getWidth(), this.buttonInfo.getHeight() / 7);
        // Each label frame is a seventh of buttonInfo's height. Example: height 140 gives 20 per
        // frame, and cursorIdx 3 moves the sheet 60 pixels up.
        g.drawImage(this.buttonInfo, 6, screenHeight - this.button.getHeight() + 5 - this.buttonInfo.getHeight() / 7 * cursorIdx, 20);
    }

    /**
     * Mirror of the left button, anchored to the bottom-right corner of the static screen size.
     */
    private void paintBottomRightButton(Graphics g, int cursorIdx) {
        g.setClip(screenWidth - this.button.getWidth(), screenHeight - this.button.getHeight(), this.button.getWidth(), this.button.getHeight());
        g.drawImage(this.button, screenWidth - this.button.getWidth(), screenHeight - this.button.getHeight(), 20);
        g.setClip(screenWidth - this.button.getWidth() + 6, screenHeight - this.button.getHeight() + 5, this.buttonInfo.getWidth(), this.buttonInfo.getHeight() / 7);
        g.drawImage(this.buttonInfo, screenWidth - this.button.getWidth() + 6, screenHeight - this.button.getHeight() + 5 - this.buttonInfo.getHeight() / 7 * cursorIdx, 20);
    }

    /**
     * Title bar at y; row picks one stacked title. Callers pass 0 for the server list, 1 for the
     * tabbed page and pageState (3 to 9) for the connection-type page.
     */
    private void paintTitle(Graphics g, int y, int row) {
        g.setClip(ScreenLayout.headerBarX, y, ScreenLayout.headerBarWidth, ScreenLayout.headerBarHeight);
        g.drawImage(this.titleFrame, ScreenLayout.headerBarX, y, 20);
        g.setClip(ScreenLayout.buttonX, y + ScreenLayout.buttonMargin, ScreenLayout.buttonWidth, ScreenLayout.buttonHeight);
        g.drawImage(this.titleImage, ScreenLayout.buttonX, y + ScreenLayout.buttonMargin - ScreenLayout.buttonHeight * row, 20);
    }

    // Text wider than the box scrolls back and forth while its row is selected
    private void paintScrollingText(Graphics g, String text, int x, int y, int width, Font font, boolean scrolling) {
        int textWidth;
        // textWidth is kept for the bounce limits and the modulo below.
        if ((textWidth = font.stringWidth(text)) <= width) {
            g.setClip(x, y, width, font.getHeight());
            // Fitting text is centred on the screen's centerX, not on the box, and clipped to the
            // box.
            g.drawString(text, ScreenLayout.centerX, y, 17);
        } else {
            g.setClip(x, y, width, font.getHeight());
            if (scrolling) {
                // Bounce example: textWidth 130, width 100: the offset climbs 1 to 30, at 30 (30 +
                // 100 = 130) turns, falls to 0, then climbs again.
                if (this.scrollOffset == 0) {
                    this.scrollForward = false;
                } else if (this.scrollOffset + width == textWidth) {
                    this.scrollForward = true;
                }

                if (this.scrollForward) {
                    --this.scrollOffset;
                } else {
                    ++this.scrollOffset;
                }

                // The modulo keeps the draw offset below textWidth whatever value scrollOffset
                // holds.
                g.drawString(text, x - this.scrollOffset % textWidth, y, 20);
            } else {
                // Unselected long text just shows its start, cut at the box edge.
                g.drawString(text, x, y, 20);
            }

        }
    }

    /**
     * Wraps text into context.serverNames and resets the page window; maxLines is a pixel height.
     * Example: 60 pixels with a 15-pixel font gives 4 lines per page.
     */
    private void wrapText(String text, int maxWidth, int maxLines) {
        this.context.serverNames = TextWrapper.wrapText(text, maxWidth, this.context.font);
        this.lineCount = this.context.serverNames.length;
        this.linesPerPage = maxLines / this.context.font.getHeight();
        this.firstLine = 0;
    }

    /**
     * Lays out rows for the font, loads the page for selectedItem2, then sets selectedItem2 to 0.
     */
    public final void refreshPage() {
        ScreenLayout.layoutRows(this.context.font.getHeight());
        this.setPageText(this.context.serverList[this.selectedItem2]);
        this.selectedItem2 = 0;
    }

    /**
     * The text must wrap to at least one line, because scrollStep divides the track height by
     * lineCount. Example: 3 tabs, arrowInset 30, arrowWidth 28: strip width 2 * 30 + 28 = 88, so
     * with centerX 120 the strip starts at 76.
     */
    private void setPageText(String text) {
        this.wrapText(text, ScreenLayout.contentRect[2], ScreenLayout.contentRect[3]);
        ScreenLayout.scrollStep = ScreenLayout.scrollTrackHeight / this.lineCount;
        ScreenLayout.scrollOffset = ScreenLayout.centerX - ((this.context.serverList.length - 1) * ScreenLayout.arrowInset + ScreenLayout.arrowWidth) / 2;
    }

    /**
     * Returns the menu cursor to the first visible row; itemOffset is kept.
     */
    public final void resetSelection() {
        this.selectedItem = 0;
    }

    /**
     * Lays out the dialog for the number of zones and moves the cursor to the first visible row;
     * rowOffset is kept.
     */
    public final void resetServerList() {
        ScreenLayout.layoutDialog(this.context.zoneNames.length);
        this.selectedRow = 0;
    }

    /**
     * Page built from the context's prefix, the static balance and a fixed suffix; pageState 7
     * picks its title row.
     */
    public final void showInfo() {
        ScreenLayout.layoutRows(this.context.font.getHeight());
        this.setPageText(new StringBuffer().append(this.context.pointsPrefix).append(MNGMIDlet.balance).append("点。\n\n").toString());
        this.pageState = 7;
    }

    public final void showNotice() {
        ScreenLayout.layoutRows(this.context.font.getHeight());
        // Each show* method follows the same order: layout for the font, load text into the
        // window, then choose the title row.
        this.setPageText(this.context.helpText);
        this.pageState = 3;
    }

    public final void showAccessPage() {
        ScreenLayout.layoutRows(this.context.font.getHeight());
        this.setPageText(this.context.creditsText);
        this.pageState = 4;
    }

    public final void showSupport() {
        ScreenLayout.layoutRows(this.context.font.getHeight());
        this.setPageText(this.context.pointsInfo);
        this.pageState = 9;
    }

    /**
     * Besides the page, it measures the label width plus 6 and the value width minus 2, which
     * paintConnTypeMenu uses to place the value and its arrows.
     */
    public final void showConnectType() {
        ScreenLayout.layoutRows(this.context.font.getHeight());
        this.setPageText(this.context.connectHelp);
        this.pageState = 8;
        this.connLabelWidth = this.font.stringWidth("连接方式：") + 6;
        this.connValueOffset = this.font.stringWidth("CMWAP：") - 2;
    }

    public final void showAbout() {
        ScreenLayout.layoutRows(this.context.font.getHeight());
        this.setPageText(this.context.inputFirst);
        this.pageState = 5;
    }

    public final void showTerms() {
        ScreenLayout.layoutRows(this.context.font.getHeight());
        this.setPageText(this.context.inputSecond);
        this.pageState = 6;
    }

    /**
     * Scroll keys move the text window; KEY_BACK and KEY_UP_ALT move one tab, stopping at either
     * end, and reloading the page resets it to the top line.
     */
    public final void onVerticalKey(int keyCode) {
        this.onScrollKey(keyCode);
        if (keyCode == KeyCodes.KEY_BACK) {
            if (this.selectedItem2 > 0) {
                --this.selectedItem2;
                this.setPageText(this.context.serverList[this.selectedItem2]);
            }
        } else if (keyCode == KeyCodes.KEY_UP_ALT && this.selectedItem2 < this.context.serverList.length - 1) {
            ++this.selectedItem2;
            this.setPageText(this.context.serverList[this.selectedItem2]);
        }

    }

    /**
     * Either tab key flips the connection type, but only while the selected entry's slotIndex is
     * 4; the pre-increment then modulo alternates 0, 1, 0.
     */
    public final void onConnTypeKey(int keyCode) {
        this.onScrollKey(keyCode);
        if (keyCode == KeyCodes.KEY_BACK || keyCode == KeyCodes.KEY_UP_ALT) {
            if (this.context.slotIndex[this.selectedItem + this.itemOffset] == 4) {
                this.connTypeIndex = ++this.connTypeIndex % 2;
            }
        }

    }

    /**
     * KEY_NONE moves up and KEY_RIGHT_SOFT down; the cursor moves within the visible rows first
     * and the window scrolls only at an edge. Example: 4 rows and 10 zones let rowOffset reach 6
     * with the cursor on row 3, zone 9.
     */
    public final void onServerKey(int keyCode) {
        if (keyCode == KeyCodes.KEY_NONE) {
            if (this.selectedRow > 0) {
                --this.selectedRow;
            } else if (this.rowOffset > 0) {
                --this.rowOffset;
            }
        } else if (keyCode == KeyCodes.KEY_RIGHT_SOFT) {
            if (this.selectedRow < ScreenLayout.dialogRows - 1) {
                ++this.selectedRow;
            } else if (this.rowOffset + this.selectedRow < this.context.zoneNames.length - 1) {
                ++this.rowOffset;
            }
        }

    }

    /**
     * KEY_SELECT_ALT sets and KEY_DOWN_ALT clears the flag that tick checks before playing the
     * splash MIDI; other keys leave it, and every key moves on to loading.
     */
    public final void onSoundKey(int keyCode) {
        if (keyCode == KeyCodes.KEY_SELECT_ALT) {
            BaseScreen.setUpdatePending(true);
        } else if (keyCode == KeyCodes.KEY_DOWN_ALT) {
            BaseScreen.setUpdatePending(false);
        }

        this.context.showLoading();
    }

    /**
     * Same scheme as onServerKey for the menu: the cursor moves within menuItemSpacing rows before
     * itemOffset changes.
     */
    public final void onItemKey(int keyCode) {
        if (keyCode == KeyCodes.KEY_NONE) {
            if (this.selectedItem > 0) {
                --this.selectedItem;
            } else if (this.itemOffset > 0) {
                --this.itemOffset;
            }
        } else if (keyCode == KeyCodes.KEY_RIGHT_SOFT) {
            if (this.selectedItem < ScreenLayout.menuItemSpacing - 1) {
                ++this.selectedItem;
            } else if (this.itemOffset + this.selectedItem < this.context.slotIndex.length - 1) {
                ++this.itemOffset;
            }
        }

    }

    /**
     * Keeps firstLine within 0 to lineCount - linesPerPage; other keys are ignored.
     */
    private void onScrollKey(int keyCode) {
        if (keyCode == KeyCodes.KEY_NONE) {
            if (this.firstLine > 0) {
                --this.firstLine;
            }
        } else if (keyCode == KeyCodes.KEY_RIGHT_SOFT) {
            if (this.firstLine + this.linesPerPage < this.lineCount) {
                ++this.firstLine;
            }
        }

    }

    /**
     * Splash and cover images. An IOException is printed, and the image that failed and every
     * later one in the block stay null.
     */
    private void loadImages() {
        try {
            this.coverLogo2 = Image.createImage("/mngimage_asp/coverLogo2.png");
            this.aspFrame = Image.createImage("/mngimage_asp/aspFrame.png");
            this.aspLogo = Image.createImage("/mngimage_asp/aspLogo.png");
            this.aspLogoInfo = Image.createImage("/mngimage_asp/aspLogoInfo.png");
            this.aspLogoVariants = new Image[3];

            for(int i = 0; i < this.aspLogoVariants.length; ++i) {
                this.aspLogoVariants[i] = Image.createImage(new StringBuffer().append("/mngimage_asp/aspLogo").append(i + 1).append(".png").toString());
            }

            this.logoImages = new Image[3];
            this.logoImages[0] = Image.createImage("/mngimage_asp/3guu.png");
            this.logoImages[1] = this.aspLogo;
            this.logoImages[2] = Image.createImage("/mngimage_asp/wmLogo.png");
            this.coverImage = Image.createImage("/coverimage/cover.png");
            this.coverLogo = Image.createImage("/coverimage/coverLogo.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops this view's references to the splash images; the cover images stay. logoImages is
     * indexed without a check, so it must be non-null when this runs.
     */
    public final void releaseImages() {
        this.coverLogo2 = null;
        this.aspFrame = null;
        this.aspLogo = null;
        this.logoImages[0] = null;
        this.logoImages[1] = null;
        this.logoImages[2] = null;
        this.logoImages = null;
        if (this.aspLogoVariants != null) {
            for(int i = 0; i < this.aspLogoVariants.length; ++i) {
                this.aspLogoVariants[i] = null;
            }
        }

        this.aspLogoVariants = null;
    }

    /**
     * Every image the menus, lists, buttons and error page need. As in loadImages, a failure
     * leaves the failing image and all later ones null.
     */
    private void loadCoreImages() {
        try {
            this.arrowHead1 = Image.createImage("/mngimage/arrowhead1.png");
            this.arrowHead2 = Image.createImage("/mngimage/arrowhead2.png");
            this.buttonInfo = Image.createImage("/mngimage/buttonInfo.png");
            this.button = Image.createImage("/mngimage/button.png");
            this.copyright = Image.createImage("/mngimage/copyright.png");
            this.frame1 = Image.createImage("/mngimage/frame1.png");
            this.frame2 = Image.createImage("/mngimage/frame2.png");
            this.garnish1 = Image.createImage("/mngimage/garnish1.png");
            this.garnish2 = Image.createImage("/mngimage/garnish2.png");
            this.garnish3 = Image.createImage("/mngimage/garnish3.png");
            this.garnish4 = Image.createImage("/mngimage/garnish4.png");
            Image.createImage("/mngimage/getServer.png");
            this.loadingImage = Image.createImage("/mngimage/loading.png");
            this.memoTab = Image.createImage("/mngimage/memoTab.png");
            this.menuButton = Image.createImage("/mngimage/menuButton.png");
            this.menuTitle = Image.createImage("/mngimage/menuTitle_asp.png");
            this.numberImage = Image.createImage("/mngimage/num.png");
            this.rollImage = Image.createImage("/mngimage/roll.png");
            this.rollHighlight = Image.createImage("/mngimage/rollHightLight.png");
            this.titleImage = Image.createImage("/mngimage/title.png");
            this.titleFrame = Image.createImage("/mngimage/titleFrame.png");
            this.serverFrame = Image.createImage("/mngimage/serverFrame.png");
            this.errorImage = Image.createImage("/mngimage/error.png");
            // The cover images may already be held from loadImages; they are loaded again only if
            // clearImages removed them.
            if (this.coverImage == null) {
                this.coverImage = Image.createImage("/coverimage/cover.png");
            }

            if (this.coverLogo == null) {
                this.coverLogo = Image.createImage("/coverimage/coverLogo.png");
            }

            this.aspSelectLogo = Image.createImage("/mngimage_asp/aspSelectLogo.png");
            this.aspSelectBackground = Image.createImage("/mngimage_asp/aspSelectBg.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops references to every image loadCoreImages sets, the cover images included, so a later
     * loadCoreImages reloads all of them.
     */
    public final void clearImages() {
        this.arrowHead1 = null;
        this.arrowHead2 = null;
        this.buttonInfo = null;
        this.button = null;
        this.copyright = null;
        this.frame1 = null;
        this.frame2 = null;
        this.garnish1 = null;
        this.garnish2 = null;
        this.garnish3 = null;
        this.garnish4 = null;
        this.loadingImage = null;
        this.memoTab = null;
        this.menuButton = null;
        this.menuTitle = null;
        this.numberImage = null;
        this.rollImage = null;
        this.rollHighlight = null;
        this.titleImage = null;
        this.titleFrame = null;
        this.serverFrame = null;
        this.errorImage = null;
        this.coverImage = null;
        this.coverLogo = null;
        this.aspSelectLogo = null;
        this.aspSelectBackground = null;
    }

    /**
     * After this the view must not be painted, ticked or given keys, since each of those reads
     * context.
     */
    public final void detach() {
        this.context = null;
    }

    /**
     * Advances timers for the context's state: 0 runs the splash and cover, 1 waits then calls
     * onStart, 3 and 4 drive the arrow bob, 7 turns the loading frames.
     */
    public final void tick() {
        switch (this.context.state) {
            case 0:
                if (this.screenState == 0) {
                    // animFrame is 0 on the first cover tick, so the core images load one tick
                    // after screenState becomes 0.
                    if (this.animFrame == 1) {
                        this.loadCoreImages();
                    }

                    ++this.animFrame;
                    // After 30 ticks the sound prompt appears, with label frames 5 and 6 for the
                    // two soft keys.
                    if (this.animFrame == 30) {
                        this.screenState = 1;
                        this.context.setCursor(5, 6);
                    }
                } else if (this.screenState == 2) {
                    // Splash animation: logo drops in, then the columns roll until they settle
                    if (this.animPhase == 0 && this.animTicks == 20) {
                        // The splash sound plays only while the flag set by onSoundKey is on; a
                        // failure is printed and the animation still continues.
                        if (BaseScreen.isUpdatePending()) {
                            try {
                                MidiPlayer.play(1, "/mngimage_asp/asp_sound.mid");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        this.animPhase = 1;
                        this.animTicks = 0;
                    } else if (this.animPhase == 1 && this.animTicks == 2) {
                        this.animPhase = 2;
                        this.animTicks = 0;
                    } else if (this.animPhase == 2) {
                        // Each column advances one step per tick and stops on its own last
                        // element.
                        if (this.rollIndexes[0] < this.rollPatterns[0].length - 1) {
                            ++this.rollIndexes[0];
                        }

                        if (this.rollIndexes[1] < this.rollPatterns[1].length - 1) {
                            ++this.rollIndexes[1];
                        }

                        if (this.rollIndexes[2] < this.rollPatterns[2].length - 1) {
                            ++this.rollIndexes[2];
                        }

                        // animTicks is 1 on the first rolling tick, so 50 rolling ticks pass
                        // before the cover, more than the 15 steps the longest column needs.
                        if (this.animTicks == 50) {
                            this.screenState = 0;
                        }
                    }

                    ++this.animTicks;
                }
                break;
            case 1:
                // onStart is called on the tick when animFrame is 15; it then becomes 16, so the
                // call happens once unless animFrame is set back.
                if (this.animFrame < 15) {
                    ++this.animFrame;
                } else if (this.animFrame == 15) {
                    ++this.animFrame;
                    MNGMIDlet.handler.onStart();
                }
                break;
            case 3:
            case 4:
                ++this.tickCounter;
                break;
            case 7:
                // Eight frames, 0 to 7, then back to 0.
                if (this.loadingFrame < 7) {
                    ++this.loadingFrame;
                } else {
                    this.loadingFrame = 0;
                }
        }

    }
}
