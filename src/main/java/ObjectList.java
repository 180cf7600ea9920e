/**
 * Growable list of objects, used as a stack by the engine (add and peek work on the end).
 */
public final class ObjectList {
    public Object[] items = new Object[8];
    public int size;

    public final void add(Object o) {
        if (size == items.length) {
            Object[] grown = new Object[size * 2];
            System.arraycopy(items, 0, grown, 0, size);
            items = grown;
        }
        items[size++] = o;
    }

    /** Removes the entry at index and closes the gap. */
    public final void removeAt(int index) {
        System.arraycopy(items, index + 1, items, index, size - index - 1);
        items[--size] = null;
    }

    public final int indexOf(Object o) {
        return indexOf(o, 0);
    }

    /** Returns the first index at or after start holding o, or -1. */
    public final int indexOf(Object o, int start) {
        for (int i = start; i < size; i++) {
            if (items[i] == o) {
                return i;
            }
        }
        return -1;
    }

    /** Returns the last entry; the list must not be empty. */
    public final Object peek() {
        return items[size - 1];
    }

    public final void clear() {
        for (int i = 0; i < size; i++) {
            items[i] = null;
        }
        size = 0;
    }
}
