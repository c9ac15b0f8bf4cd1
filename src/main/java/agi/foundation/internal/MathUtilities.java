package agi.foundation.internal;

/**
 * Small numeric helpers.
 */
public final class MathUtilities
{
    private MathUtilities()
    {
    }

    /**
     * Gets {@code value * value}.
     *
     * @param value The value.
     * @return The square.
     */
    public static double square(double value)
    {
        return value * value;
    }

    /**
     * Gets {@code value * value * value}.
     *
     * @param value The value.
     * @return The cube.
     */
    public static double cube(double value)
    {
        return value * value * value;
    }
}
