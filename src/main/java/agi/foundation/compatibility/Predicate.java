package agi.foundation.compatibility;

/**
 * A condition on a value.
 *
 * @param <T> The type of the value.
 */
public abstract class Predicate<T> {
    /**
     * Creates a new predicate.
     */
    public Predicate() {}

    /**
     * Tests the value.
     *
     * @param value The value to test.
     * @return True when the value meets the condition.
     */
    public abstract boolean invoke(T value);
}
