package unnamed;

/**
 * A growable list of objects in insertion order. size is the number of entries.
 */
public final class ItemList {

    public int size;
    private Object[] items;

    public ItemList() {
        this(10);
    }

    public ItemList(int capacity) {
        items = new Object[capacity > 0 ? capacity : 1];
    }

    public final void add(Object item) {
        insert(size, item);
    }

    /** Puts item at index, moving the entries from index on one place up. */
    public final void insert(int index, Object item) {
        if (size == items.length) {
            Object[] grown = new Object[items.length * 2];
            System.arraycopy(items, 0, grown, 0, size);
            items = grown;
        }
        System.arraycopy(items, index, items, index + 1, size - index);
        items[index] = item;
        size++;
    }

    public final Object get(int index) {
        return items[index];
    }

    public final void remove(int index) {
        System.arraycopy(items, index + 1, items, index, size - index - 1);
        items[--size] = null;
    }

    public final boolean contains(Object item) {
        for (int i = 0; i < size; i++) {
            if (items[i] == item || (item != null && item.equals(items[i]))) {
                return true;
            }
        }
        return false;
    }

    public final void clear() {
        for (int i = 0; i < size; i++) {
            items[i] = null;
        }
        size = 0;
    }

    /** Copies the entries into array, which must hold size of them, and returns it. */
    public final Object[] toArray(Object[] array) {
        System.arraycopy(items, 0, array, 0, size);
        return array;
    }
}
