package agi.foundation.numericalmethods;

import javax.annotation.Nonnull;

/** The polynomial a2*x^2 + a1*x + a0 with real coefficients. */
public final class QuadraticRealPolynomial {
    /** Initializes the polynomial a2*x^2 + a1*x + a0. */
    public QuadraticRealPolynomial(double a2, double a1, double a0) {
        m_a2 = a2;
        m_a1 = a1;
        m_a0 = a0;
    }

    /**
     * Gets the real roots in ascending order: none, one (a double root, or the linear root when a2 is 0) or two.
     */
    @Nonnull
    public double[] realRoots() {
        if (m_a2 == 0.0) {
            return m_a1 == 0.0 ? new double[0] : new double[] { -m_a0 / m_a1 };
        }
        double discriminant = m_a1 * m_a1 - 4.0 * m_a2 * m_a0;
        if (discriminant < 0.0) {
            return new double[0];
        }
        if (discriminant == 0.0) {
            return new double[] { -m_a1 / (2.0 * m_a2) };
        }
        // q has the sign of a1 so that no cancellation occurs; the roots are q / a2 and a0 / q.
        double q = -0.5 * (m_a1 + (m_a1 < 0.0 ? -1.0 : 1.0) * Math.sqrt(discriminant));
        double first = q / m_a2;
        double second = m_a0 / q;
        return first <= second ? new double[] { first, second } : new double[] { second, first };
    }

    private final double m_a2;
    private final double m_a1;
    private final double m_a0;
}
