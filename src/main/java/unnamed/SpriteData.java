/*
 * Loads an animated sprite definition from a resource or a byte array and draws it. Each part
 * lists pieces, and each piece names a sheet by id, a cell in it, and an x and y offset. Frame
 * strips hold slots that point at parts, and drawFrame draws the part at a strip's cursor piece by
 * piece. Sheets are attached afterwards through addObject, and every add or clear recomputes all
 * parts' bounding boxes from the attached sheets' cell sizes. Access to the sheet list and to each
 * part's piece array is synchronized on those objects.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteData {

    /**
     * Frame strips. Each slot refers to a part, or is null when its id was not found while
     * reading.
     */
    public RingBuffer[] frames;

    /**
     * Parts in file order; may be shared with copies.
     */
    public FrameData[] parts;

    /**
     * Attached sheets; lookups by id take the last match. Null after dispose.
     */
    public ItemList objects = new ItemList(10);

    private SpriteData() {
    }

    /**
     * A failed read is not reported, so the result may lack parts or frames.
     */
    public static SpriteData loadFromString(String resourceName) {
        SpriteData spriteData = new SpriteData();
        spriteData.readData(ResourceLoader.openResource(resourceName));
        return spriteData;
    }

    public static SpriteData loadFromBytes(byte[] raw) {
        SpriteData spriteData = new SpriteData();
        spriteData.readData(ResourceLoader.wrapBytes(raw));
        return spriteData;
    }

    /**
     * The parts array and the FrameData objects in each strip are shared, not copied. Bounds
     * recomputed by either instance therefore land in the same FrameData. Returns null if copying
     * throws.
     */
    public final SpriteData copy(boolean includeObjects) {
        // Strips are rebuilt with the same slot references, so only the strip arrays are
        // independent.
        SpriteData spriteData = null;
        try {
            int j;
            spriteData = new SpriteData();
            spriteData.parts = this.parts;
            if (includeObjects) {
                // Holding the source list's lock keeps its size and entries consistent during the
                // copy.
                synchronized (this.objects) {
                    int n = this.objects.size;
                    j = 0;
                    while (j < n) {
                        spriteData.objects.add(this.objects.get(j));
                        j++;
                    }
                }
            }
            if (this.frames != null) {
                j = this.frames.length;
                spriteData.frames = new RingBuffer[j];
                for (int i = 0; i < j; i++) {
                    int m = this.frames[i].capacity;
                    spriteData.frames[i] = new RingBuffer(m);
                    for (int k = 0; k < m; k++) {
                        spriteData.frames[i].slots[k] = this.frames[i].slots[k];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            spriteData = null;
        }
        return spriteData;
    }

    /**
     * Clearing first recomputes bounds with no sheets, which also affects copies sharing the
     * parts. After this call, addObject returns false.
     */
    public final void dispose() {
        clearObjects();
        if (this.frames != null) {
            this.frames = null;
        }
        if (this.parts != null) {
            this.parts = null;
        }
        if (this.objects != null) {
            this.objects = null;
        }
        System.gc();
    }

    /**
     * Returns false when sheet is null or after dispose. Otherwise returns true, even when the
     * sheet was already attached and nothing changed.
     */
    public final boolean addObject(Frame sheet) {
        if (sheet == null) {
            return false;
        }
        if (this.objects == null) {
            return false;
        }
        synchronized (this.objects) {
            if (!this.objects.contains(sheet)) {
                this.objects.add(sheet);
                computeAllBounds();
            }
        }
        return true;
    }

    private boolean clearObjects() {
        if (this.objects == null) {
            return false;
        }
        synchronized (this.objects) {
            this.objects.clear();
            computeAllBounds();
        }
        return true;
    }

    public final RingBuffer getFrame(int index) {
        if (this.frames == null || index < 0 || index >= this.frames.length) {
            return null;
        }
        return this.frames[index];
    }

    /**
     * Searches backward, so with duplicate ids the later part wins; returns null when none
     * matches.
     */
    private FrameData findPart(short id) {
        FrameData target = null;
        if (this.parts == null) {
            return target;
        }
        for (int i = this.parts.length - 1; i >= 0; i--) {
            if (this.parts[i] != null && this.parts[i].frameIndex == id) {
                return this.parts[i];
            }
        }
        return target;
    }

    private Frame findObject(short id) {
        if (this.objects != null) {
            Frame objectData = null;
            synchronized (this.objects) {
                for (int i = this.objects.size - 1; i >= 0; i--) {
                    objectData = (Frame) this.objects.get(i);
                    if (objectData != null && objectData.id == id) {
                        return objectData;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Pieces are drawn in array order, each with its sheet, cell and offset from x and y, so later
     * pieces cover earlier ones.
     */
    private void drawPart(Graphics graphics, int x, int y, FrameData frameData) {
        if (graphics != null && frameData != null && frameData.frames != null) {
            for (int i = 0; i < frameData.frames.length; i++) {
                if (frameData.frames[i] != null) {
                    Painter.drawSprite(graphics, findObject(frameData.frames[i].left), x + frameData.frames[i].width, y + frameData.frames[i].height, frameData.frames[i].top);
                }
            }
        }
    }

    /**
     * Draws only the slot at the strip's current cursor; an out-of-range cursor draws nothing.
     */
    public final void drawFrame(Graphics graphics, int x, int y, RingBuffer frameStrip) {
        if (frameStrip != null) {
            drawFrameAt(graphics, x, y, frameStrip, frameStrip.cursor);
        }
    }

    private void drawFrameAt(Graphics graphics, int x, int y, RingBuffer frameStrip, int index) {
        if (frameStrip != null && graphics != null && index >= 0 && index < frameStrip.capacity) {
            drawPart(graphics, x, y, frameStrip.slots[index]);
        }
    }

    /**
     * Format, all shorts: a part count. Per part: an id, a table count with four values per entry,
     * then a piece count with sheet id, cell plus one, x and y per piece. Then a strip count, and
     * per strip a slot count followed by part ids. Returns false on a null stream or I/O error;
     * the stream is closed either way.
     */
    private boolean readData(DataInputStream inputStream) {
        if (inputStream == null) {
            return false;
        }
        try {
            int totalItems = inputStream.readShort();
            this.parts = new FrameData[totalItems];
            for (int i = 0; i < this.parts.length; i++) {
                this.parts[i] = new FrameData();
                this.parts[i].frameIndex = inputStream.readShort();
                short datLen = inputStream.readShort();
                if (datLen > (short) 0) {
                    this.parts[i].table = new short[datLen][4];
                    for (short index = (short) 0; index < datLen; index = (short) (index + 1)) {
                        this.parts[i].table[index][0] = inputStream.readShort();
                        this.parts[i].table[index][1] = inputStream.readShort();
                        this.parts[i].table[index][2] = inputStream.readShort();
                        this.parts[i].table[index][3] = inputStream.readShort();
                    }
                }
                short length = inputStream.readShort();
                this.parts[i].frames = new ShortRect[length];
                synchronized (this.parts[i].frames) {
                    for (int j = 0; j < length; j++) {
                        this.parts[i].frames[j] = new ShortRect();
                        this.parts[i].frames[j].left = inputStream.readShort();
                        // The cell is stored as the read value minus 1, so a stored 0 becomes -1,
                        // which computeBounds skips.
                        this.parts[i].frames[j].top = (short) (inputStream.readShort() - 1);
                        this.parts[i].frames[j].width = inputStream.readShort();
                        this.parts[i].frames[j].height = inputStream.readShort();
                    }
                }
            }
            short frameCount = inputStream.readShort();
            this.frames = new RingBuffer[frameCount];
            for (int i = 0; i < this.frames.length; i++) {
                short slotCount = inputStream.readShort();
                this.frames[i] = new RingBuffer(slotCount);
                for (int j = 0; j < slotCount; j++) {
                    // Parts must be read before strips, since slots resolve part ids here.
                    this.frames[i].setSlot(j, findPart(inputStream.readShort()));
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                System.gc();
            }
        }
    }

    private void computeAllBounds() {
        if (this.parts != null) {
            for (int i = this.parts.length - 1; i >= 0; i--) {
                if (this.parts[i] != null) {
                    computeBounds(this.parts[i]);
                }
            }
        }
    }

    /**
     * Bounding box over pieces whose sheet is attached: the minimum offsets, and the maximum
     * offset plus cell width and height. Pieces at (-8, -16) with a 16 by 16 cell and at (4, -4)
     * with an 8 by 8 cell give buffer -8, -16, 20, 20. With no such piece, buffer 0 and 1 get
     * Short.MAX_VALUE.
     */
    private void computeBounds(FrameData frameData) {
        if (frameData != null && frameData.frames != null) {
            short minL = Short.MAX_VALUE;
            short minT = Short.MAX_VALUE;
            short maxR = Short.MIN_VALUE;
            short maxB = Short.MIN_VALUE;
            Frame texture = null;
            synchronized (frameData.frames) {
                for (int i = frameData.frames.length - 1; i >= 0; i--) {
                    if (frameData.frames[i] != null) {
                        texture = findObject(frameData.frames[i].left);
                        if (texture != null) {
                            if (frameData.frames[i].width < minL) {
                                minL = (short) frameData.frames[i].width;
                            }
                            if (frameData.frames[i].height < minT) {
                                minT = (short) frameData.frames[i].height;
                            }
                            // A piece with an out-of-range cell still counts toward the minimum
                            // but not the maximum.
                            if (frameData.frames[i].top >= 0 && frameData.frames[i].top < texture.cells.length) {
                                if (frameData.frames[i].width + texture.cells[frameData.frames[i].top][2] > maxR) {
                                    maxR = (short) (frameData.frames[i].width + texture.cells[frameData.frames[i].top][2]);
                                }
                                if (frameData.frames[i].height + texture.cells[frameData.frames[i].top][3] > maxB) {
                                    maxB = (short) (frameData.frames[i].height + texture.cells[frameData.frames[i].top][3]);
                                }
                            }
                        }
                    }
                }
            }
            frameData.buffer[0] = minL;
            frameData.buffer[1] = minT;
            frameData.buffer[2] = (short) (maxR - minL);
            frameData.buffer[3] = (short) (maxB - minT);
        }
    }
}
