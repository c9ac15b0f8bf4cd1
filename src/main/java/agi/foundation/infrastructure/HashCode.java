package agi.foundation.infrastructure;

/**
 * Combines hash codes.
 */
public final class HashCode {
    private HashCode() {}

    /**
     * Combines hash codes; the result depends on their order.
     *
     * @param hashCodes The hash codes to combine.
     * @return The combined hash code.
     */
    public static int combine(int... hashCodes) {
        int result = 1;
        for (int hashCode : hashCodes) {
            result = 31 * result + hashCode;
        }
        return result;
    }
}
