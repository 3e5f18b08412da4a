/*
 * Maps non-null keys to non-null values by chaining Entry nodes in an array of buckets. put and
 * get pick a bucket from the key's hash with the sign bit cleared, by mask when the table length
 * is a power of two and by remainder otherwise; put grows the table first when the fill percentage
 * exceeds loadFactor. Each Entry keeps its hash, so resize can rebucket it without calling
 * hashCode again.
 */
package unnamed;

/**
 * <p>A plain HashMap for MIDP</p>
 * <p>thread-unsafe</p>
 */
public final class SimpleHashMap {

    private Entry[] table;
    private int size;
    private final int loadFactor;
    /**
     * Fixed at construction and decides mask versus remainder indexing everywhere, so resize must
     * keep a power-of-two length while it is true.
     */
    private final boolean powerOfTwo;

    public SimpleHashMap() {
        this(16, 75);
    }

    private SimpleHashMap(final int capacity, final int loadFactor) {
        if (capacity <= 0) {
            throw new IllegalArgumentException();
        }
        // Default: 16*100/75 = 21; the loop stops at 32, which differs, so the table gets 21
        // buckets indexed by remainder.
        final int tmp = capacity * 100 / loadFactor;
        int length;
        for (length = 1; tmp > length; length <<= 1) {
            ;
        }
        powerOfTwo = length == tmp;
        table = new Entry[tmp];
        this.loadFactor = loadFactor;
    }

    /**
     * 增加Object
     *
     * @param key key
     * @param value value
     * @return null 或被替换的旧value
     */
    public final Object put(final Object key, final Object value) {
        if (key == null || value == null) {
            throw new IllegalArgumentException("HashMap cannot accept null key [" + key + "] or value [" + value + "].");
        }
        // Runs before the key lookup, so a put that only replaces a value can also resize. With 21
        // buckets, 15 entries give 71 and 16 give 76, so a put made while 16 are stored grows the
        // table to 41.
        if (size * 100 / table.length > loadFactor) {
            resize();
        }
        final int hashCode = key.hashCode();
        final int pos = powerOfTwo ? (hashCode & 0x7FFFFFFF) & (table.length - 1) : (hashCode & 0x7FFFFFFF) % table.length;
        Entry entry;
        if ((entry = this.table[pos]) == null) {
            this.table[pos] = new Entry(hashCode, key, value);
            size++;
            return null;
        }
        Entry last;
        do {
            // An equal key keeps its entry: the value is swapped, the old one returned, and size
            // stays the same.
            if (entry.key.equals(key)) {
                final Object tmp = entry.value;
                entry.value = value;
                return tmp;
            }
            last = entry;
        } while ((entry = entry.next) != null);
        last.next = new Entry(hashCode, key, value);
        size++;
        return null;
    }

    /**
     * 获取Object
     *
     * @param key key
     * @return 对应key的value或null
     */
    public final Object get(final Object key) {
        if (key == null) {
            throw new IllegalArgumentException();
        }
        final int pos = powerOfTwo ? (key.hashCode() & 0x7FFFFFFF) & (table.length - 1) : (key.hashCode() & 0x7FFFFFFF) % table.length;
        Entry entry;
        // put rejects null values, so a null result here only means the key is absent.
        if ((entry = table[pos]) == null) {
            return null;
        }
        do {
            if (entry.key.equals(key)) {
                return entry.value;
            }
        } while ((entry = entry.next) != null);
        return null;
    }

    /**
     * 获取全部Objects
     *
     * @return Object[]
     */
    private Object[] values() {
        return copyValues(new Object[size]);
    }

    /**
     * 复制HashMap的Values
     *
     * @param array Object[]
     * @return Object[]
     */
    private Object[] copyValues(final Object[] array) {
        int index = 0;
        final int length = table.length;
        for (int i = 0; i < length; i++) {
            Entry entry = table[i];
            while (entry != null) {
                array[index] = entry.value;
                index++;
                entry = entry.next;
            }
        }
        return array;
    }

    public final String toString() {
        final StringBuffer str = new StringBuffer(23 * size);
        str.append(super.toString()).append("{\n");
        // Holds the values in bucket order, each printed on its own line after the
        // Object.toString() prefix.
        final Object[] keys = values();
        for (int i = 0, length = keys.length; i < length; i++) {
            str.append(keys[i]);
            str.append('\n');
        }
        str.append('}');
        return str.toString();
    }

    static class Entry {

        final int hash;
        final Object key;
        Object value;
        Entry next;

        Entry(final int hash, final Object key, final Object value) {
            this.hash = hash;
            this.key = key;
            this.value = value;
        }
    }

    private void resize() {
        // Doubling keeps a power-of-two length maskable; other lengths become 2n-1, e.g. 21
        // becomes 41.
        final int newLength = powerOfTwo ? (table.length << 1) : ((table.length << 1) - 1);
        final Entry[] newTable = new Entry[newLength];
        Entry entry;
        int pos;
        final int length = this.table.length;
        for (int i = 0; i < length; i++) {
            entry = this.table[i];
            while (entry != null) {
                pos = powerOfTwo ? (entry.hash & 0x7FFFFFFF) & (newLength - 1) : (entry.hash & 0x7FFFFFFF) % newLength;
                Entry newEntry;
                if ((newEntry = newTable[pos]) == null) {
                    newTable[pos] = entry;
                } else {
                    while (newEntry.next != null) {
                        newEntry = newEntry.next;
                    }
                    newEntry.next = entry;
                }
                // The moved entry is now its new chain's tail, so its old next is read before
                // being cleared; otherwise the rest of the old chain would follow it into this
                // bucket.
                newEntry = entry;
                entry = entry.next;
                newEntry.next = null;
            }
        }
        this.table = newTable;
    }
}
