/*
 * Checks QuadraticRealPolynomial.realRoots: it returns two, one or no real roots in ascending
 * order, whatever the sign of the leading coefficient, and keeps the small root accurate when the
 * roots are far apart.
 */
package agi.foundation.numericalmethods;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class QuadraticRealPolynomialTest {
    @Test
    public void realRootsAreAscending() {
        // 2x^2 - 4x - 6 = 2(x + 1)(x - 3).
        assertArrayEquals(new double[] { -1.0, 3.0 }, new QuadraticRealPolynomial(2.0, -4.0, -6.0).realRoots(), 1e-12);
        assertArrayEquals(new double[] { 1.0, 2.0 }, new QuadraticRealPolynomial(-1.0, 3.0, -2.0).realRoots(), 1e-12);
        assertArrayEquals(new double[] { 2.0 }, new QuadraticRealPolynomial(1.0, -4.0, 4.0).realRoots(), 1e-12);
        assertArrayEquals(new double[0], new QuadraticRealPolynomial(1.0, 0.0, 1.0).realRoots(), 0.0);
        // Far-apart roots 1e-8 and 1e8 without cancellation.
        assertArrayEquals(new double[] { 1e-8, 1e8 }, new QuadraticRealPolynomial(1.0, -(1e8 + 1e-8), 1.0).realRoots(), 1e-20);
    }
}
