/*
 * Checks that power interpolation reproduces y = a·x^b exactly within each segment and beyond the
 * last point, with a separate law on each segment. It also checks that four-point interpolation is
 * exactly bilinear on one cell.
 */
package agi.foundation.communications.numericalmethods;

import agi.foundation.coordinates.Cartesian;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class InterpolationTest {
    @Test
    public void powerInterpolationIsExactOnAPowerLawPerSegment() {
        double[] x = { 1.0, 4.0, 9.0 };
        // At x = 1, 4 and 9 the values are 3, 24 and 81.
        double[] y = { 3.0, 3.0 * 8.0, 3.0 * 27.0 }; // 3 x^1.5
        // x = 2 lies in the first segment: 3·2^1.5 ≈ 8.485.
        assertEquals(3.0 * Math.pow(2.0, 1.5), Interpolation.powerInterpolation(2.0, x, y), 1e-12);
        assertEquals(3.0 * Math.pow(6.25, 1.5), Interpolation.powerInterpolation(6.25, x, y), 1e-12);
        // x = 16 lies past the last point and follows the last segment's law; the looser tolerance
        // allows for the extension.
        assertEquals(3.0 * Math.pow(16.0, 1.5), Interpolation.powerInterpolation(16.0, x, y), 1e-9); // extended
        // A different law on each segment: the second one is 24 (x/4)^2.
        double[] y2 = { 3.0, 24.0, 24.0 * Math.pow(9.0 / 4.0, 2.0) };
        // From (4, 24) to (9, 54) the exponent is ln(54/24)/ln(9/4) = 2, so x = 6 gives 24·1.5² =
        // 54.
        assertEquals(24.0 * Math.pow(6.0 / 4.0, 2.0), Interpolation.powerInterpolation(6.0, x, y2), 1e-12);
    }

    @Test
    public void fourPointInterpolationIsBilinear() {
        // z = 1 + 2x + 3y + 4xy on the cell [10, 12] x [-1, 0].
        Cartesian p1 = corner(10, -1), p2 = corner(12, -1), p3 = corner(12, 0), p4 = corner(10, 0);
        // A bilinear z is reproduced exactly: at (10.5, −0.25), 1 + 21 − 0.75 − 10.5 = 10.75.
        assertEquals(z(10.5, -0.25), Interpolation.fourPointBivariateInterpolation(10.5, -0.25, p1, p2, p3, p4), 1e-12);
        // At a corner the result is that corner's own value.
        assertEquals(z(12, 0), Interpolation.fourPointBivariateInterpolation(12, 0, p1, p2, p3, p4), 1e-12);
    }

    private static double z(double x, double y) {
        return 1 + 2 * x + 3 * y + 4 * x * y;
    }

    private static Cartesian corner(double x, double y) {
        return new Cartesian(x, y, z(x, y));
    }
}
