package agi.foundation.coordinates;

import javax.annotation.Nonnull;

/** An immutable three-dimensional vector (x, y, z). */
public final class Cartesian {
    /** Initializes the zero vector. */
    public Cartesian() {
        this(0.0, 0.0, 0.0);
    }

    /** Initializes the vector from its components. */
    public Cartesian(double x, double y, double z) {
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

    /** Gets the length of the vector. */
    public double getMagnitude() {
        return Math.sqrt(getMagnitudeSquared());
    }

    /** Gets the square of the length of the vector. */
    public double getMagnitudeSquared() {
        return m_x * m_x + m_y * m_y + m_z * m_z;
    }

    /** Returns the dot product of this vector and {@code other}. */
    public double dot(@Nonnull Cartesian other) {
        return m_x * other.m_x + m_y * other.m_y + m_z * other.m_z;
    }

    /** Returns the cross product of this vector and {@code other} (this x other). */
    @Nonnull
    public Cartesian cross(@Nonnull Cartesian other) {
        return new Cartesian(
                m_y * other.m_z - m_z * other.m_y,
                m_z * other.m_x - m_x * other.m_z,
                m_x * other.m_y - m_y * other.m_x);
    }

    /** Returns the unit vector in the direction of this vector. */
    @Nonnull
    public UnitCartesian normalize() {
        return normalize(new double[1]);
    }

    /** Returns the unit vector in the direction of this vector, and writes its length into {@code magnitude[0]}. */
    @Nonnull
    public UnitCartesian normalize(@Nonnull double[] magnitude) {
        double length = getMagnitude();
        magnitude[0] = length;
        return new UnitCartesian(m_x / length, m_y / length, m_z / length);
    }

    /** Returns the negated vector. */
    @Nonnull
    public Cartesian invert() {
        return new Cartesian(-m_x, -m_y, -m_z);
    }

    /**
     * Returns this vector, expressed in axes A, expressed in axes B, where {@code rotation} is the rotation
     * from A to B (passive: conj(q) * v * q).
     */
    @Nonnull
    public Cartesian rotate(@Nonnull UnitQuaternion rotation) {
        double w = rotation.getW();
        Cartesian u = new Cartesian(rotation.getX(), rotation.getY(), rotation.getZ());
        Cartesian uxv = u.cross(this);
        Cartesian uxuxv = u.cross(uxv);
        return new Cartesian(
                m_x - 2.0 * w * uxv.m_x + 2.0 * uxuxv.m_x,
                m_y - 2.0 * w * uxv.m_y + 2.0 * uxuxv.m_y,
                m_z - 2.0 * w * uxv.m_z + 2.0 * uxuxv.m_z);
    }

    /** Returns {@code left} + {@code right}. */
    @Nonnull
    public static Cartesian add(@Nonnull Cartesian left, @Nonnull Cartesian right) {
        return new Cartesian(left.m_x + right.m_x, left.m_y + right.m_y, left.m_z + right.m_z);
    }

    /** Returns {@code left} - {@code right}. */
    @Nonnull
    public static Cartesian subtract(@Nonnull Cartesian left, @Nonnull Cartesian right) {
        return new Cartesian(left.m_x - right.m_x, left.m_y - right.m_y, left.m_z - right.m_z);
    }

    /** Returns {@code cartesian} scaled by {@code scalar}. */
    @Nonnull
    public static Cartesian multiply(@Nonnull Cartesian cartesian, double scalar) {
        return new Cartesian(cartesian.m_x * scalar, cartesian.m_y * scalar, cartesian.m_z * scalar);
    }

    /** Returns the unit vector as a plain vector. */
    @Nonnull
    public static Cartesian toCartesian(@Nonnull UnitCartesian unitCartesian) {
        return new Cartesian(unitCartesian.getX(), unitCartesian.getY(), unitCartesian.getZ());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof Cartesian))
            return false;
        Cartesian other = (Cartesian) obj;
        return Double.compare(m_x, other.m_x) == 0
                && Double.compare(m_y, other.m_y) == 0
                && Double.compare(m_z, other.m_z) == 0;
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = hash * 31 + Double.hashCode(m_x);
        hash = hash * 31 + Double.hashCode(m_y);
        hash = hash * 31 + Double.hashCode(m_z);
        return hash;
    }

    @Override
    public String toString() {
        return "(" + m_x + ", " + m_y + ", " + m_z + ")";
    }

    private final double m_x;
    private final double m_y;
    private final double m_z;
}
