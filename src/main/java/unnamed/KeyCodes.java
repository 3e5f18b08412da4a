/*
 * Negative integer key codes held as compile-time constants. Two names share -6 and two share -7,
 * so either name of a pair matches both keys.
 */
package unnamed;

public final class KeyCodes {
    public static final int KEY_LEFT_SOFT = -7;
    public static final int KEY_RIGHT_SOFT = -2;
    public static final int KEY_CLEAR = -5;
    public static final int KEY_BACK = -3;
    public static final int KEY_SELECT_ALT = -6;
    public static final int KEY_OK = -6;
    public static final int KEY_UP_ALT = -4;
    public static final int KEY_DOWN_ALT = -7;
    public static final int KEY_NONE = -1;
}
