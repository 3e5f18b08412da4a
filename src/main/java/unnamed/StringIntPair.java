/*
 * A mutable holder that pairs a string with an int, both fields public.
 */
package unnamed;

public final class StringIntPair {

    public String text;
    public int number;

    public StringIntPair(String text, int number) {
        this.text = text;
        this.number = number;
    }
}
