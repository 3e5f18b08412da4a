package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Midlet自定义图块地图管理 (缓冲机制)
 *
 */
public final class TileMapLayer extends TileMap {

    //======================================================================
    private Image buffer;
    /**
     * In mirrored mode the buffer is a wrap-around image. Each map cell always lands at (col *
     * tileWidth) % bufferWidth, so scrolling repaints only the cells that came into view.
     */
    private Graphics bufferGraphics;
    private short viewWidth, viewHeight;
    private short bufferWidth, bufferHeight;
    /**
     * Cell range last painted into the buffer. It is compared with the new range to find what
     * scrolling exposed.
     */
    private int lastStartCol, lastStartRow, lastEndCol, lastEndRow;
    /**
     * Forces a full repaint of the visible cells on the next mirrored paint. Every layoutTiles
     * sets it again.
     */
    private boolean dirty = true;

    //======================================================================

    public TileMapLayer(Game parent, int rows, int cols) {
        super(parent, rows, cols);
    }

    //======================================================================

    public final void paint(Graphics g, int startX, int startY) {
        // Nothing is drawn while the map is loading. Columns startCol..endCol span viewWidth /
        // tileWidth + 2 tiles, so a partly visible tile at each edge is covered.
        if (loading) {
            return;
        }
        int startCol = startX / tileWidth;
        int endCol = startCol + (viewWidth / tileWidth) + 1;
        int startRow = startY / tileHeight;
        int endRow = startRow + (viewHeight / tileHeight) + 1;
        if (!mirrored) {
            // Unmirrored mode draws every visible tile straight to g each frame. The first tile
            // starts at a negative offset: startX 37 with 16-pixel tiles puts column 2 at px -5.
            for (int x = startX / tileWidth, px = -startX % tileWidth;
                    px <= viewWidth; px += tileWidth, x++) {
                for (int y = startY / tileHeight, py = -startY % tileHeight;
                        py <= viewHeight; py += tileHeight, y++) {
                    // Cell values are one-based and their sign is dropped, so cells -3 and 3 both
                    // draw tile 2.
                    drawTile(g,
                            Math.abs(getCell(x, y)) - 1, px, py);
                }
            }
            return;
        }
        Graphics buf = this.bufferGraphics;
        // After layout the whole visible range is painted once. Later frames only add cells that
        // scrolled in.
        if (dirty) {
            dirty = false;
            paintCells(buf, startCol, startRow, endCol, endRow);
            lastStartCol = startCol;
            lastStartRow = startRow;
            lastEndCol = endCol;
            lastEndRow = endRow;
        }
        int startDraw;
        int endDraw;
        // If movement has occurred to the left or right, buffer new column.
        if (lastStartCol != startCol) {
            // If movement was to the right, draw only the new rows/columns
            if (lastStartCol < startCol) {
                // Scrolling right exposes columns after the last painted end, and scrolling left
                // exposes those before the last painted start. Only the rows now visible are
                // painted.
                startDraw = (short) (lastEndCol + 1);
                endDraw = endCol;
            } else {
                startDraw = startCol;
                endDraw = (short) (lastStartCol - 1);
            }
            paintCells(buf, startDraw,
                    startRow, endDraw, endRow);
            lastStartCol = startCol;
            lastEndCol = endCol;
        }
        // If movement has occurred up or down, buffer new row.
        if (lastStartRow != startRow) {
            // If movement was down, draw only the new row/column
            if (lastStartRow < startRow) {
                // Same for rows, over the already updated column range, so a diagonal scroll also
                // fills the corner cell.
                startDraw = (short) (lastEndRow + 1);
                endDraw = endRow;
            } else {
                startDraw = startRow;
                endDraw = (short) (lastStartRow - 1);
            }
            paintCells(buf, startCol,
                    startDraw, endCol, endDraw);
            lastStartRow = startRow;
            lastEndRow = endRow;
        }
        // Set portion of the buffer to be painted to the screen, in up to
        // four pieces, since the buffer wraps around.
        int startBufX = startX % bufferWidth;
        int startBufY = startY % bufferHeight;
        int endBufX = (startX + viewWidth) % bufferWidth;
        int endBufY = (startY + viewHeight) % bufferHeight;
        // An end offset past the start means that axis does not wrap.
        if (endBufX > startBufX) {
            if (endBufY > startBufY) {
                // No wrap: the visible area is a single piece of the buffer
                paintRegion(g, startBufX, startBufY, viewWidth, viewHeight, 0, 0);
                return;
            }
            // Draw the lower piece of the buffer
            // at the top of the screen
            paintRegion(g, startBufX, startBufY,
                    viewWidth, viewHeight - endBufY, 0, 0);
            // Draw the upper piece of the buffer
            // at the bottom of the screen
            paintRegion(g, startBufX, 0, viewWidth, endBufY, 0,
                    viewHeight - endBufY);
            return;
        }
        // Only the horizontal axis wraps, so the buffer's right part goes to the screen's left.
        if (endBufY > startBufY) {
            // Draw the right piece of the buffer
            // at the left of the screen
            paintRegion(g, startBufX, startBufY, viewWidth - endBufX, viewHeight, 0, 0);
            // Draw the left piece of the buffer
            // at the right of the screen
            paintRegion(g, 0, startBufY, endBufX, viewHeight,
                    viewWidth - endBufX, 0);
            return;
        }

        // Draw last piece of buffer stored to the lower right
        // at the upper left of the screen
        paintRegion(g,
                startBufX, startBufY, viewWidth - endBufX, viewHeight - endBufY, 0, 0);
        // Draw last piece of buffer stored to the upper right
        // at the lower left of the screen
        paintRegion(g,
                startBufX, 0, viewWidth - endBufX, endBufY, 0,
                viewHeight - endBufY);
        // Draw last piece of buffer stored to the lower left
        // at the upper right of the screen
        paintRegion(g, 0,
                startBufY, endBufX, viewHeight - endBufY,
                viewWidth - endBufX, 0);
        // Draw last piece of buffer stored to the upper left
        // at the lower right of the screen
        paintRegion(g, 0,
                0, endBufX, endBufY, viewWidth - endBufX,
                viewHeight - endBufY);
    }

    public final void layoutTiles(int width, int height) {
        this.viewWidth = (short) width;
        this.viewHeight = (short) height;

        if (this.mirrored) {
            // The buffer holds viewWidth / tileWidth + 2 whole tiles. Example: viewWidth 170 with
            // 16-pixel tiles gives 170 + 16 + 6 = 192. When viewWidth is already a multiple, a
            // whole extra tile is added (176 gives 208).
            this.bufferWidth = (short) (viewWidth + tileWidth + (tileWidth - (viewWidth % tileWidth)));
            this.bufferHeight = (short) (viewHeight + tileHeight + (tileHeight - (viewHeight % tileHeight)));
            this.buffer = Image.createImage(bufferWidth, bufferHeight);
            this.bufferGraphics = buffer.getGraphics();
        } else {
            this.bufferWidth = viewWidth;
            this.bufferHeight = viewHeight;

            // Unmirrored mode needs no buffer. Dropping both references lets System.gc() reclaim
            // the image.
            if (bufferGraphics != null) {
                bufferGraphics = null;
            }
            if (buffer != null) {
                buffer = null;
            }
            System.gc();
        }
        // Any layout change forces a full repaint.
        dirty = true;
    }

    //======================================================================

    private void paintCells(Graphics g, int startX, int startY,
            int endX, int endY) {
        // Does nothing until both cells and tileSet exist.
        if (cells == null || tileSet == null) {
            return;
        }
        // Positions wrap by a single subtraction. This relies on the buffer being a whole number
        // of tiles, so wrapped positions stay tile-aligned.
        for (int y = startY, py = (startY * tileHeight) % this.bufferHeight; y <= endY;
                y++, py += tileHeight) {
            if (py >= this.bufferHeight) {
                py -= this.bufferHeight;
            }
            for (int x = startX, px = (startX * tileWidth) % this.bufferWidth; x <= endX;
                    x++, px += tileWidth) {
                if (px >= this.bufferWidth) {
                    px -= this.bufferWidth;
                }
                drawTile(g,
                        Math.abs(getCell(x, y)) - 1, px, py);
            }
        }
    }

    private void paintRegion(Graphics g, int startX, int startY,
            int width, int height, int destX, int destY) {
        // The clip is limited to the destination rectangle. The buffer is offset so its point
        // (startX, startY) lands on (destX, destY). The clip stays set on g afterwards.
        g.setClip(destX, destY, width, height);
        g.clipRect(destX, destY, width, height);
        g.drawImage(buffer, destX - startX, destY - startY, Graphics.LEFT | Graphics.TOP);
    }
}
