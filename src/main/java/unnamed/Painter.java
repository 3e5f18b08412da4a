/*
 * Draws part of an image by clipping to the destination rectangle and shifting the image so source
 * point (sx, sy) lands at (dx, dy); drawSprite takes that part from a Frame cell laid out as x, y,
 * width, height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 描画クラス
public final class Painter {

	public static void drawImageClipped(Graphics g, Image img, int dx, int dy, int dw, int dh, int sx, int sy) {
		if (g != null && img != null) {
			if (dx + dw <= 0 || dy + dh <= 0) {
				return;
			}
			// The clip is not restored afterwards.
			g.setClip(dx, dy, dw, dh);
			g.clipRect(dx, dy, dw, dh);
			g.drawImage(img, dx - sx, dy - sy, Graphics.LEFT | Graphics.TOP);
		}
	}

	public static void drawSprite(Graphics g, Frame frame, int x, int y, int index) {
		if (g != null && frame != null && index >= 0 && index < frame.cells.length) {
			drawImageClipped(
					g,
					frame.image,
					x, y,
					frame.cells[index][2], frame.cells[index][3],
					frame.cells[index][0], frame.cells[index][1]);
		}
	}
}
