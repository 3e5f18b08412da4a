package unnamed;

/**
 * ShortRect
 * Rectangle with short coordinates.
 */
public final class ShortRect {
    /**
     * Java shorts, so each value must lie within -32768 to 32767.
     */
    public short left, top, width, height;
}
