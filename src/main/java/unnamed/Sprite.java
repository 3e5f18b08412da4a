/*
 * Abstract base for a drawable image region: setSource records the image and source rectangle,
 * kind is fixed at construction, and each subclass decides in draw how the region fills a target
 * rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite
{
    public byte kind;
    public Image image;
    public int srcX;
    public int srcY;
    public int width;
    public int height;
    public int spacing;
    public int entryCount;
    
    public Sprite(final byte kind) {
        this.kind = kind;
    }
    
    public final void setSource(final Image image, final int srcX, final int srcY, final int width, final int height) {
        this.image = image;
        this.srcX = srcX;
        this.srcY = srcY;
        this.width = width;
        this.height = height;
    }
    
    public abstract void draw(final Graphics g, final int x, final int y, final int w, final int h);
}
