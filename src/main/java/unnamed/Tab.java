package unnamed;

/**
 * A tab of the player-info menu: the picture it shows and the code of the data it asks for.
 */
public final class Tab {

    public int imageId;
    public byte code;

    /** Forgets the picture; the caller has released it from the image cache. */
    public final void dispose() {
        imageId = -1;
    }

    /** The text rows of the tab. */
    public String[] rows;
}
