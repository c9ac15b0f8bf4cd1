package agi.foundation.compatibility;

import java.util.Comparator;

/**
 * Compares two objects of the same type; usable as a {@link Comparator}.
 *
 * @param <T> The type of the objects.
 */
public abstract class Comparison<T> implements Comparator<T> {
    /**
     * Creates a new comparison.
     */
    public Comparison() {}

    /**
     * Compares two objects.
     *
     * @param x The first object.
     * @param y The second object.
     * @return Negative when x is less than y, zero when equal, positive when x is greater.
     */
    public abstract int invoke(T x, T y);

    /**
     * Compares two objects through {@link #invoke}.
     */
    @Override
    public final int compare(T x, T y) {
        return invoke(x, y);
    }
}
