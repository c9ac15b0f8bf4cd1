package agi.foundation.compatibility;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for lists.
 */
public final class ListHelper {
    private ListHelper() {}

    /**
     * Appends all items to the end of a list.
     *
     * @param list The list to add to.
     * @param items The items to add.
     */
    public static <T> void addRange(List<T> list, Iterable<? extends T> items) {
        for (T item : items) {
            list.add(item);
        }
    }

    /**
     * Creates a new list holding the given items.
     *
     * @param items The items of the new list.
     * @return A new list of the items, in order.
     */
    public static <T> ArrayList<T> create(Iterable<? extends T> items) {
        ArrayList<T> result = new ArrayList<T>();
        addRange(result, items);
        return result;
    }
}
