/*
 * Holds one frame's id, image and short table, all public and filled in by callers; the id stays
 * -1 unless the second constructor sets it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A Midlet图帧管理
 */
public final class Frame {

    //======================================================================
    public short id = (short) -1;
    public Image image;
    public short[][] cells;

    //======================================================================
    public Frame() {
    }

    public Frame(short id) {
        this.id = id;
    }

    //======================================================================
}
