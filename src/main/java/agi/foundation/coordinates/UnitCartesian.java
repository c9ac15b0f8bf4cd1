package agi.foundation.coordinates;

import javax.annotation.Nonnull;

/** An immutable three-dimensional vector of unit length; obtained from {@link Cartesian#normalize()}. */
public final class UnitCartesian {
    UnitCartesian(double x, double y, double z) {
        m_x = x;
        m_y = y;
        m_z = z;
    }

    /** Gets the x component. */
    public double getX() {
        return m_x;
    }

    /** Gets the y component. */
    public double getY() {
        return m_y;
    }

    /** Gets the z component. */
    public double getZ() {
        return m_z;
    }

    /** Returns the dot product of this vector and {@code other}. */
    public double dot(@Nonnull Cartesian other) {
        return m_x * other.getX() + m_y * other.getY() + m_z * other.getZ();
    }

    /** Returns the angle between this vector and {@code other}, in [0, pi] rad. */
    public double angleBetween(@Nonnull UnitCartesian other) {
        Cartesian thisVector = Cartesian.toCartesian(this);
        Cartesian otherVector = Cartesian.toCartesian(other);
        return Math.atan2(thisVector.cross(otherVector).getMagnitude(), thisVector.dot(otherVector));
    }

    /** Returns {@code unitCartesian} scaled by {@code scalar}. */
    @Nonnull
    public static Cartesian multiply(@Nonnull UnitCartesian unitCartesian, double scalar) {
        return new Cartesian(unitCartesian.m_x * scalar, unitCartesian.m_y * scalar, unitCartesian.m_z * scalar);
    }

    private final double m_x;
    private final double m_y;
    private final double m_z;
}
