package unnamed;

/**
 * One record of the server's paged record list (screens 160 and 165). The statics describe the
 * page that SocialManager.readGroups read last.
 */
public final class RecordInfo {

    /** Rows shown on one page. */
    public static byte kind;
    /** Number of pages. */
    public static int level;
    /** The current page, from 0; -1 when the list has no pages. */
    public static int maxLevel;
    public static byte status;

    public long recordId;
    public String name;
    public String category;
    public String detail;
    public String description;
    public long primaryValue;
    public long secondaryValue;

    /** Fields in stream order: id, name, category, detail, description, then the two values. */
    public RecordInfo(DataStream src) {
        recordId = src.readLong();
        name = src.readString();
        category = src.readString();
        detail = src.readString();
        description = src.readString();
        primaryValue = src.readLong();
        secondaryValue = src.readLong();
    }
}
