package agi.foundation.coordinates;

import javax.annotation.Nonnull;

/**
 * An immutable rotation as a unit quaternion (w, x, y, z). A quaternion q is the rotation from axes A to axes B
 * when {@link Cartesian#rotate(UnitQuaternion)} turns a vector expressed in A into the same vector expressed in B.
 */
public final class UnitQuaternion {
    /** Initializes the quaternion, normalized to unit length. */
    public UnitQuaternion(double w, double x, double y, double z) {
        double length = Math.sqrt(w * w + x * x + y * y + z * z);
        m_w = w / length;
        m_x = x / length;
        m_y = y / length;
        m_z = z / length;
    }

    /** Gets the scalar component. */
    public double getW() {
        return m_w;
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

    /** Returns the conjugate, which is the inverse rotation (from B back to A). */
    @Nonnull
    public UnitQuaternion conjugate() {
        return new UnitQuaternion(m_w, -m_x, -m_y, -m_z);
    }

    /** Returns the Hamilton product this * other; if this rotates A to B and other B to C, the result rotates A to C. */
    @Nonnull
    public UnitQuaternion multiply(@Nonnull UnitQuaternion other) {
        return new UnitQuaternion(
                m_w * other.m_w - m_x * other.m_x - m_y * other.m_y - m_z * other.m_z,
                m_w * other.m_x + m_x * other.m_w + m_y * other.m_z - m_z * other.m_y,
                m_w * other.m_y - m_x * other.m_z + m_y * other.m_w + m_z * other.m_x,
                m_w * other.m_z + m_x * other.m_y - m_y * other.m_x + m_z * other.m_w);
    }

    private final double m_w;
    private final double m_x;
    private final double m_y;
    private final double m_z;
}
