/*
 * Holds one tile map as a row-major byte grid with its size and tile dimensions, and draws tiles
 * from a tile sheet. Either loader fills the header and cells, from a resource file or a byte
 * array, sets the tile sheet, optionally builds a one-pixel-per-cell overview image, and then
 * calls the subclass's layoutTiles; loading is true while this runs. A cell of zero or more is
 * walkable, a negative one is not.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// マップクラス
public abstract class TileMap {
	public short mapRows;           // マップ行数
	public short mapCols;           // マップ列数
	public byte tileWidth;         // マップチップ幅
	public byte tileHeight;        // マップチップ高さ

	public Image tileSet;  // マップチップ画像
	private short tilesAcross;            // マップチップ横数

	public byte[] cells;  // マップデータ

	public boolean loading;                        // マップロード中の判定に使用
	public boolean mirrored;

	public TileMap(Game game, int w, int h) {
		// The grid is allocated once here; loaded maps are copied into it, so their cols times
		// rows must fit in w * h bytes.
		cells = new byte[w * h];
		game.hasPointerEvents2();
	}

	public final Image loadMapWithImage(String dataPath, Image tiles, int bgColor, int fgColor, boolean reverse, boolean allQuads, int borderColor, int wallColor) throws Exception {
		loading = true;
		mirrored = reverse;

		// マップデータ読み込み
		Image result = null;
		// With no path the header and cells from an earlier load are kept.
		if (dataPath != null && dataPath.length() > 0) {
			readMapFile(dataPath);
		}

		if (tiles != null) {
			tileSet = tiles;
			// Tile sheet columns; a 64-pixel-wide sheet with 16-pixel tiles gives 4, which
			// drawTile and buildTileImage use to locate a tile.
			tilesAcross = (short) (tileSet.getWidth() / tileWidth);
			if (allQuads) {
				result = buildTileImage(borderColor, wallColor);
			}
		}

		layoutTiles(bgColor, fgColor);
		loading = false;
		return result;
	}

	public final Image loadMapFromBytes(byte[] data, Image tiles, int bgColor, int fgColor, boolean reverse, boolean allQuads, int borderColor, int wallColor) {
		loading = true;
		mirrored = reverse;

		// マップデータ読み込み
		Image result = null;
		if (data != null) {
			// Same 7-byte header as the file: big-endian cols and rows, tile width, tile height,
			// then one byte that is skipped.
			mapCols = (short) (((data[0] & 0xff) << 8) | (data[1] & 0xff));
			mapRows = (short) (((data[2] & 0xff) << 8) | (data[3] & 0xff));
			tileWidth = (byte) (data[4] & 0xff);
			tileHeight = (byte) (data[5] & 0xff);
			System.arraycopy(data, 7, cells, 0, data.length - 7);
		}

		if (tiles != null) {
			tileSet = tiles;
			tilesAcross = (short) (tileSet.getWidth() / tileWidth);
			if (allQuads) {
				result = buildTileImage(borderColor, wallColor);
			}
		}

		layoutTiles(bgColor, fgColor);
		loading = false;
		return result;
	}

	public abstract void layoutTiles(int idleColor, int busyColor);

	// 移動可能判定
	public final boolean isWalkable(int col, int row) {
		if (cells != null) {
			if (col >= 0 && col < mapCols) {
				if (row >= 0 && row < mapRows) {
					byte cell = getCell(col, row);
					if (cell >= 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// マップデータ取得
	public final byte getCell(int col, int row) {
		if (cells != null) {
			if (col >= 0 && col < mapCols) {
				if (row >= 0 && row < mapRows) {
					// Example: with mapCols 20, cell (3, 2) is index 3 + 2 * 20 = 43.
					return cells[col + row * mapCols];
				}
			}
		}
		return 0;
	}

	public final void drawTile(Graphics g, int tileIdx, int destX, int destY) {
		if (tileIdx >= 0) {
			// Tile 5 with 4 tiles across and 16-pixel tiles is taken from (16, 16).
			int srcX = tileIdx % tilesAcross * tileWidth;
			int srcY = tileIdx / tilesAcross * tileHeight;
			Painter.drawImageClipped(g, tileSet, destX, destY, tileWidth, tileHeight, srcX, srcY);
		}
	}

	// マップロード
	private void readMapFile(String mapFile) throws Exception {

		DataInputStream in = ResourceLoader.openResource(mapFile);

		if (in != null) {
			mapCols = in.readShort();
			// Oversized dimensions only print a warning; loading continues.
			if (mapCols > 100) {
				System.err.println("mapCols >100");
			}
			mapRows = in.readShort();
			if (mapRows > 100) {
				System.err.println("mapRows >100");
			}
			tileWidth = in.readByte();
			tileHeight = in.readByte();
			in.skipBytes(1);

			int total = mapRows * mapCols;
			if (in.read(cells, 0, total) != total) {
				System.err.println("Wrong Data Format : " + mapFile);
			}
			in.close();
		} else {
			throw new IOException("Map File Not Found! " + mapFile);
		}
	}

	// マップ画像生成
	public final Image buildTileImage(int borderColor, int wallColor) {
		Image mapImage = null;
		try {
			// 色取得
			int tileRows = tileSet.getHeight() / tileHeight;
			int[] rgb = new int[tilesAcross * tileRows];
			int px = tileWidth >> 1;
			int py = tileHeight >> 1;
			for (int y = 0; y < tileRows; y++) {
				for (int x = 0; x < tilesAcross; x++) {
					tileSet.getRGB(rgb, (y * tilesAcross) + x, 1,
							(x * tileWidth) + px, (y * tileHeight) + py, 1, 1);
				}
			}

			// イメージ作成
			mapImage = Image.createImage(mapCols, mapRows);
			Graphics g = mapImage.getGraphics();

			int totalTiles = rgb.length;
			if (cells != null) {
				for (int y = 0; y < mapRows; y++) {
					for (int x = 0; x < mapCols; x++) {
						if (totalTiles > 0) {
							// The absolute value minus one picks the colour: a cell of -3 maps to
							// rgb[2]; a cell of 0 gives -1 and is drawn in wallColor.
							int tile = Math.abs(getCell(x, y)) - 1;
							if (tile >= 0 && tile < totalTiles) {
								g.setColor(rgb[tile]);
							} else {
								g.setColor(wallColor);
							}
						} else {
							// With no sampled colours, walkable cells are white and others use
							// borderColor.
							if (isWalkable(x, y)) {
								g.setColor(0xFFFFFF);
							} else {
								g.setColor(borderColor);
							}
						}
						g.drawRect(x, y, 1, 1);
					}
				}
			}
		} catch (Exception e) {
			// Any failure gives a null image rather than an exception.
			e.printStackTrace();
			mapImage = null;
		}
		return mapImage;
	}
}
