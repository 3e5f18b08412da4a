/*
 * Holds the screen geometry as public static fields that the drawing code reads, and derives most
 * of them from the screen size. setScreenSize must run first. It stores the width and height,
 * derives the center, title, info, text, tile and slot positions, then calls layoutMenu.
 * layoutRows and layoutDialog read screenWidth, screenHeight and centerX, so calling them before
 * it gives stale values; layoutDialog also reads frameY[0], which only layoutRows sets. Each frame
 * is a first and a last 20-pixel cell, with the gap between them split into whole 20-pixel tiles
 * plus a remainder.
 */
package unnamed;

// Screen geometry shared by the drawing code. Positions are derived from the screen size
// so that the layout fits both small (height <= 220) and larger screens.
public final class ScreenLayout {

    // Store screen geometry
    public static int screenWidth;
    public static int screenHeight;
    // Store screen half size (center of the screen)
    public static int centerX;
    public static int centerY;
    // Title positions
    public static int startX;
    public static int titleY;
    public static int itemWidth = 24;
    public static int itemHeight = 24;
    public static int backgroundColor = 12703224;
    public static int subtitleY;
    public static int midX;
    public static int bottomY;
    public static int logoWidth = 116;
    public static int logoHeight = 75;
    public static int panelWidth = 85;
    public static int panelHeight = 56;
    // Text area
    public static int textX;
    public static int textY;
    public static int textWidth;
    public static int textHeight;
    public static int textBodyY;
    public static int textBottomY;
    public static int sideMargin = 21;
    public static int headerWidth = 116;
    public static int tileWidth = 23;
    public static int headerLines = 3;
    public static int wideTileWidth = 48;
    public static int headerGap = 10;
    // Number of tiles needed to cover the screen width
    public static int tileCount;
    public static int wideTileCount;
    // Three slots laid out in a row
    public static int markerX;
    public static int markerY;
    /**
     * Left edges of the three slots, with index 1 the middle one; slotY gives index 1 the taller
     * centerSlotHeight and the outer two sideSlotHeight.
     */
    public static int[] slotX = new int[3];
    public static int[] slotY = new int[3];
    public static int[] slotOffsetX = {-5, -5, -5};
    public static int[] slotOffsetY = {10, 15, 10};
    public static int slotWidth = 43;
    public static int centerSlotHeight = 43;
    public static int sideSlotHeight = 28;
    public static int markerTextX;
    public static int markerTextY;
    public static int[] slotIconOffsetY = {-41, -28, -7};
    // Outer frame bounds and the number of 20px tiles it takes
    public static int[] frameX = new int[2];
    public static int[] frameY = new int[2];
    public static int frameXRemainder;
    public static int frameYRemainder;
    public static int frameXTiles;
    public static int frameYTiles;
    // Inner frame bounds and the number of 20px tiles it takes
    public static int[] innerX = new int[2];
    public static int[] innerY = new int[2];
    public static int innerXRemainder;
    public static int innerYRemainder;
    public static int innerXTiles;
    public static int innerYTiles;
    public static int headerX;
    public static int headerY;
    public static int arrowWidth = 8;
    public static int arrowHeight = 7;
    public static int arrowInset = 26;
    public static int arrowStep = 2;
    public static int borderWidth = 1;
    public static int cornerRadius = 4;
    public static int shadowOffset = 5;
    public static int textOffsetX = 0;
    public static int textOffsetY = 2;
    public static int selectionOffsetX = -1;
    public static int selectionOffsetY = 2;
    public static int selectionPadX = 4;
    public static int selectionPadY = 3;
    public static int iconSize = 8;
    // Content rectangle: x, y, width, height
    public static int[] contentRect = new int[4];
    public static int highlightColor;
    public static int rowHeight;
    public static int scrollBarX;
    public static int listY;
    public static int scrollBarWidth = 4;
    public static int lineHeight = 20;
    public static int listHeight;
    public static int visibleLines;
    public static int scrollTrackHeight;
    public static int scrollStep = 20;
    public static int scrollOffset;
    public static int headerBarX;
    public static int headerBarWidth = 77;
    public static int headerBarHeight = 18;
    public static int buttonX;
    public static int buttonMargin = 4;
    public static int buttonWidth = 50;
    public static int buttonHeight = 11;
    // Menu
    public static int menuX;
    public static int menuY;
    public static int menuRowHeight;
    public static int menuWidth = 80;
    public static int menuItemHeight = 21;
    public static int menuIconX;
    public static int menuPadding = 5;
    public static int menuIconWidth = 49;
    public static int menuIconHeight = 13;
    public static int menuItemSpacing;
    // Dialog
    public static int[] dialogX = new int[2];
    public static int dialogRowsY;
    public static int dialogWidth;
    public static int dialogRowHeight = 28;
    public static int dialogRowGap = 2;
    public static int dialogXTiles;
    public static int dialogXRemainder;
    public static int dialogRows;
    public static int[] dialogFrameX = new int[2];
    public static int[] dialogFrameY = new int[2];
    public static int dialogFrameXRemainder;
    public static int dialogFrameYRemainder;
    public static int dialogFrameXTiles;
    public static int dialogFrameYTiles;
    public static int dialogTextColor;
    public static int dialogHighlightColor;
    public static int dialogArrowX;
    public static int dialogArrowWidth = 8;
    public static int dialogArrowHeight = 4;
    public static int dialogArrowStep = 1;
    // Info box
    public static int infoX;
    public static int infoY;
    // Info text rectangle: x, y, width, height
    public static int[] infoRect = new int[4];
    public static int infoTextColor = 10588042;

    /**
     * setScreenSize
     * Initialize screen dimensions and update the layout parameters derived from them.
     *
     * @param width  Screen width
     * @param height Screen height
     */
    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // Integer halving rounds down, so an odd width such as 177 gives centerX 88.
        centerX = width / 2;
        centerY = height / 2;
        startX = centerX - itemWidth / 2;
        // Scaled from the height: for 208 pixels, 208*23/34 is 140 by integer division, so titleY
        // is 138 and subtitleY is 169.
        titleY = screenHeight * 23 / 34 - 2;
        subtitleY = titleY + 31;
        midX = centerX;
        bottomY = screenHeight - 15;
        infoX = centerX;
        // The height is divided by 52 first, so the shift moves in steps of 15 pixels. A 208-pixel
        // screen gives 15*4=60 and infoY=44; infoRect then starts 30 below that and keeps a
        // 21-pixel bottom margin, giving a height of 113.
        infoY = centerY - 15 * (screenHeight / 52);
        infoRect[0] = 17;
        infoRect[1] = infoY + 30;
        infoRect[2] = screenWidth - 34;
        infoRect[3] = screenHeight - infoRect[1] - 21;
        // Once the first test fails the second always holds, so exactly one set of text bounds is
        // applied: a 5-pixel margin on small screens and 15 on larger ones.
        if (screenHeight <= 220) {
            textX = 5;
            textY = 15;
            textWidth = screenWidth - 10;
            textHeight = 100;
        } else if (screenHeight > 220) {
            textX = 15;
            textY = 50;
            textWidth = screenWidth - 30;
            textHeight = 120;
        }
        textBodyY = textY + 5;
        textBottomY = screenHeight - 40;
        // One extra tile covers what is left after the whole tiles. A 176-wide screen needs
        // 176/23+1=8 tiles (184 pixels) and 176/48+1=4 wide tiles.
        tileCount = screenWidth / tileWidth + 1;
        wideTileCount = screenWidth / wideTileWidth + 1;
        // Wider screens split the width inside sideMargin into three columns and center a slot in
        // each. At 240 wide each column is 66, so slotX is 32, 98 and 164, and markerX is
        // (120-43+21)/2=49. At 176 or less the whole width is split into 58-pixel columns, giving
        // 7, 65 and 123.
        if (screenWidth > 176) {
            markerX = (centerX - slotWidth + sideMargin) / 2;
            slotX[0] = sideMargin + ((screenWidth - sideMargin * 2) / 3 - slotWidth) / 2;
            slotX[1] = sideMargin + (screenWidth - sideMargin * 2) / 3 + ((screenWidth - sideMargin * 2) / 3 - slotWidth) / 2;
            slotX[2] = sideMargin + (screenWidth - sideMargin * 2) / 3 * 2 + ((screenWidth - sideMargin * 2) / 3 - slotWidth) / 2;
        } else {
            markerX = 15;
            slotX[0] = (screenWidth / 3 - slotWidth) / 2;
            slotX[1] = screenWidth / 3 + (screenWidth / 3 - slotWidth) / 2;
            slotX[2] = screenWidth / 3 * 2 + (screenWidth / 3 - slotWidth) / 2;
        }
        // Slots are centered on centerY: markerY and slotY[1] sit 21 above it for the 43-pixel
        // middle slot, and the side slots sit 14 above it for their 28-pixel height.
        markerY = centerY - centerSlotHeight / 2;
        slotY[0] = centerY - sideSlotHeight / 2;
        slotY[1] = centerY - centerSlotHeight / 2;
        slotY[2] = centerY - sideSlotHeight / 2;
        markerTextX = markerX + 5 + slotWidth;
        markerTextY = slotY[1] + 8;
        // The menu positions depend on the centerX and screenHeight just stored, so they are
        // recomputed on every resize.
        layoutMenu();
    }

    /**
     * layoutRows
     * Sets the frame bounds, tile counts, content rectangle and list positions.
     *
     * @param fontHeight height of a text line
     */
    public static void layoutRows(int fontHeight) {
        // The frame starts 5 pixels from the left, and frameX[1] is the left edge of its last
        // 20-pixel cell, 25 pixels from the right. At 176 wide the 126-pixel gap gives 6 tiles
        // with a remainder of 6.
        frameX[0] = 5;
        frameX[1] = screenWidth - 5 - 20;
        int frameSpanX = frameX[1] - frameX[0] - 20;
        frameXRemainder = frameSpanX % 20;
        frameXTiles = frameSpanX / 20;
        // Vertically the frame ends 24 pixels above the bottom and spans two thirds of the height
        // plus one cell. At 208 high frameY is 6 and 164, giving 6 tiles with a remainder of 18.
        frameY[1] = screenHeight - 24 - 20;
        frameY[0] = frameY[1] - screenHeight / 3 * 2 - 20;
        int frameSpanY = frameY[1] - frameY[0] - 20;
        frameYTiles = frameSpanY / 20;
        frameYRemainder = frameSpanY % 20;
        // The inner frame is inset 6 pixels horizontally and one 20-pixel cell vertically, then
        // tiled the same way.
        innerX[0] = frameX[0] + 6;
        innerX[1] = frameX[1] - 6;
        innerY[0] = frameY[0] + 20;
        innerY[1] = frameY[1] - 20;
        int innerSpanX = innerX[1] - innerX[0] - 20;
        innerXTiles = innerSpanX / 20;
        innerXRemainder = innerSpanX % 20;
        int innerSpanY = innerY[1] - innerY[0] - 20;
        innerYTiles = innerSpanY / 20;
        innerYRemainder = innerSpanY % 20;
        // Width and height add back the 20-pixel last cell; for a 176x208 screen contentRect is
        // 16, 31, 139, 133.
        contentRect[0] = innerX[0] + 5;
        contentRect[1] = innerY[0] + 5;
        contentRect[2] = innerX[1] + 20 - 15 - innerX[0];
        contentRect[3] = innerY[1] + 20 - 5 - innerY[0];
        rowHeight = fontHeight + 2;
        highlightColor = 16510894;
        // One line fewer than fits is shown: 133/20-1=5 lines make a 100-pixel list, centered at
        // listY=26+69-50=45.
        visibleLines = contentRect[3] / lineHeight - 1;
        listHeight = visibleLines * lineHeight;
        scrollBarX = innerX[1] + 20 - scrollBarWidth - 5;
        // List is centered vertically inside the inner frame
        listY = innerY[0] + (innerY[1] + 20 - innerY[0]) / 2 - listHeight / 2;
        scrollTrackHeight = listHeight - 2;
        headerY = frameY[0] + headerBarHeight / 2 + 2;
        headerBarX = centerX - headerBarWidth / 2;
        buttonX = centerX - buttonWidth / 2 - 1;
    }

    private static void layoutMenu() {
        menuX = centerX - menuWidth / 2;
        // For a 208-pixel height menuY is 92; menuX and menuIconX center the 80- and 49-pixel
        // widths on centerX.
        menuY = screenHeight * 23 / 52;
        if (screenHeight <= 220) {
            menuItemSpacing = 4;
        } else {
            menuItemSpacing = 6;
        }
        menuRowHeight = 4 + menuItemHeight;
        menuIconX = centerX - menuIconWidth / 2;
    }

    /**
     * layoutDialog
     * Sets the dialog bounds; the number of rows is limited by the screen height and maxRows.
     *
     * @param maxRows maximum number of dialog rows
     */
    public static void layoutDialog(int maxRows) {
        // The width is scaled from 124 pixels on a 176-wide screen; dialogX[1] is the left edge of
        // the last 20-pixel cell.
        dialogWidth = 124 * screenWidth / 176;
        dialogX[0] = centerX - dialogWidth / 2;
        dialogX[1] = centerX + dialogWidth / 2 - 20;
        // One row per 104 pixels of height, capped at maxRows; a screen under 104 pixels high
        // gives zero rows. At 208 high with maxRows of at least 2 there are 2 rows, and
        // dialogRowsY is 144-28-6=110.
        dialogRows = screenHeight / 104;
        if (dialogRows > maxRows) {
            dialogRows = maxRows;
        }
        dialogRowsY = screenHeight * 18 / 26 - dialogRowHeight * dialogRows / 2 - 6;
        dialogXRemainder = (dialogWidth - 40) % 20;
        dialogXTiles = (dialogWidth - 40) / 20;
        // The outer frame extends 10 pixels past the rows on each side, 23 above and 3 below, plus
        // half the total row gap. On a 176x208 screen that gives x 16 to 140 and y 86 to 170, so 5
        // x-tiles with remainder 4 and 3 y-tiles with remainder 4.
        dialogFrameX[0] = dialogX[0] - 10;
        dialogFrameX[1] = dialogX[1] + 10;
        dialogFrameY[0] = dialogRowsY - 20 - 3 - dialogRowGap * (dialogRows - 1) / 2;
        dialogFrameY[1] = dialogRowsY + dialogRowHeight * dialogRows + 3 + dialogRowGap * (dialogRows - 1) / 2;
        int frameSpanX = dialogFrameX[1] - dialogFrameX[0] - 20;
        dialogFrameXRemainder = frameSpanX % 20;
        dialogFrameXTiles = frameSpanX / 20;
        int frameSpanY = dialogFrameY[1] - dialogFrameY[0] - 20;
        dialogFrameYTiles = frameSpanY / 20;
        dialogFrameYRemainder = frameSpanY % 20;
        dialogTextColor = 16777215;
        dialogHighlightColor = 14403706;
        dialogArrowX = centerX - dialogArrowWidth / 2;
        // These repeat what layoutRows sets. headerY uses frameY[0], so it matches the row frame
        // only if layoutRows has run since the last resize.
        headerY = frameY[0] + headerBarHeight / 2 + 2;
        headerBarX = centerX - headerBarWidth / 2;
        buttonX = centerX - buttonWidth / 2 - 1;
    }
}
