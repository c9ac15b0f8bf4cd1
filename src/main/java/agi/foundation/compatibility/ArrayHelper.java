package agi.foundation.compatibility;

/**
 * Static helpers for searching arrays.
 */
public final class ArrayHelper {
    private ArrayHelper() {}

    /**
     * Gets the index of the first element that matches the predicate.
     *
     * @param array The array to search.
     * @param match The condition to match.
     * @return The index of the first matching element, or -1 when none matches.
     */
    public static int findIndex(double[] array, Predicate<Double> match) {
        for (int i = 0; i < array.length; ++i) {
            if (match.invoke(array[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gets the index of the last element that matches the predicate.
     *
     * @param array The array to search.
     * @param match The condition to match.
     * @return The index of the last matching element, or -1 when none matches.
     */
    public static int findLastIndex(double[] array, Predicate<Double> match) {
        for (int i = array.length - 1; i >= 0; --i) {
            if (match.invoke(array[i])) {
                return i;
            }
        }
        return -1;
    }
}
