package agi.foundation.coordinates;

import javax.annotation.Nonnull;

/** An immutable vector in spherical coordinates: clock angle, cone angle (from +Z) and magnitude. */
public final class Spherical {
    /** Initializes the spherical coordinates of {@code cartesian}; the cone angle of the zero vector is 0. */
    public Spherical(@Nonnull Cartesian cartesian) {
        double x = cartesian.getX();
        double y = cartesian.getY();
        double z = cartesian.getZ();
        m_clock = Math.atan2(y, x);
        m_cone = Math.atan2(Math.sqrt(x * x + y * y), z);
        m_magnitude = cartesian.getMagnitude();
    }

    /** Gets the clock angle in rad, atan2(y, x), in [-pi, pi]. */
    public double getClock() {
        return m_clock;
    }

    /** Gets the cone angle from +Z in rad, in [0, pi]. */
    public double getCone() {
        return m_cone;
    }

    /** Gets the length of the vector. */
    public double getMagnitude() {
        return m_magnitude;
    }

    private final double m_clock;
    private final double m_cone;
    private final double m_magnitude;
}
