package agi.foundation;

/**
 * Angle conversions.
 */
public final class Trig
{
    private Trig()
    {
    }

    /**
     * Converts degrees to radians.
     *
     * @param degrees The angle in degrees.
     * @return The angle in radians.
     */
    public static double degreesToRadians(double degrees)
    {
        return Math.toRadians(degrees);
    }

    /**
     * Converts radians to degrees.
     *
     * @param radians The angle in radians.
     * @return The angle in degrees.
     */
    public static double radiansToDegrees(double radians)
    {
        return Math.toDegrees(radians);
    }

    /**
     * Gets the same angle in [0, 2&pi;).
     *
     * @param angle The angle in radians.
     * @return The equivalent angle in [0, 2&pi;).
     */
    public static double zeroToTwoPi(double angle)
    {
        double result = angle % s_twoPi;
        if (result < 0.0)
        {
            result += s_twoPi;
        }
        return result >= s_twoPi ? 0.0 : result;
    }

    private static final double s_twoPi = 2.0 * Math.PI;
}
