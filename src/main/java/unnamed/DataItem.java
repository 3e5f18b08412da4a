/*
 * Mutable holder for an item's id, title, content and URL; id starts at -100.
 */
package unnamed;

public final class DataItem {
    public long itemId = -100;
    public String title;
    /** 内容文本 */
    public String content;
    /** URL地址 */
    public String url;
}
