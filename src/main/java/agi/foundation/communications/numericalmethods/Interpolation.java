package agi.foundation.communications.numericalmethods;

import agi.foundation.coordinates.Cartesian;

import javax.annotation.Nonnull;

/** Interpolation in tables and grids. */
public final class Interpolation {
    private Interpolation() {
    }

    /**
     * Interpolates y at {@code x} by a power law (linear in log x and log y) between the two table points that
     * bracket {@code x}; outside the table the end segment is extended. A segment with a non-positive x or y
     * is interpolated linearly.
     * @param x The value at which to interpolate.
     * @param xTable The x values, ascending (at least two).
     * @param yTable The y values at the x values.
     * @return The interpolated y.
     */
    public static double powerInterpolation(double x, @Nonnull double[] xTable, @Nonnull double[] yTable) {
        int index = 0;
        while (index < xTable.length - 2 && x > xTable[index + 1]) {
            ++index;
        }
        double x0 = xTable[index];
        double x1 = xTable[index + 1];
        double y0 = yTable[index];
        double y1 = yTable[index + 1];
        if (x > 0.0 && x0 > 0.0 && x1 > 0.0 && y0 > 0.0 && y1 > 0.0) {
            return y0 * Math.exp(Math.log(y1 / y0) * Math.log(x / x0) / Math.log(x1 / x0));
        }
        return y0 + (y1 - y0) * (x - x0) / (x1 - x0);
    }

    /**
     * Interpolates bilinearly the z value at ({@code x}, {@code y}) from the four corners of a grid cell,
     * each given as (x, y, z).
     * @param x The x value (longitude) at which to interpolate.
     * @param y The y value (latitude) at which to interpolate.
     * @param p1 The (west, south) corner.
     * @param p2 The (east, south) corner.
     * @param p3 The (east, north) corner.
     * @param p4 The (west, north) corner.
     * @return The interpolated z.
     */
    public static double fourPointBivariateInterpolation(
            double x,
            double y,
            @Nonnull Cartesian p1,
            @Nonnull Cartesian p2,
            @Nonnull Cartesian p3,
            @Nonnull Cartesian p4) {
        double u = (x - p1.getX()) / (p2.getX() - p1.getX());
        double v = (y - p1.getY()) / (p4.getY() - p1.getY());
        return (1.0 - u) * (1.0 - v) * p1.getZ()
                + u * (1.0 - v) * p2.getZ()
                + u * v * p3.getZ()
                + (1.0 - u) * v * p4.getZ();
    }
}
