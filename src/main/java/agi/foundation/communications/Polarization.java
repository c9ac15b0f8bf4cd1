package agi.foundation.communications;

import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitCartesian;

import javax.annotation.Nonnull;

/**
 * The polarization of a signal, attached to it as data: a reference axis and a tilt angle from it.
 * Both are expressed in the transmitting antenna's axes, whose +Z axis is the boresight (the propagation direction).
 */
public abstract class Polarization {
    /**
     * Creates the polarization.
     * @param referenceAxis The axis the tilt is measured from.
     * @param tiltAngle The tilt angle, in rad.
     */
    protected Polarization(@Nonnull UnitCartesian referenceAxis, double tiltAngle) {
        m_referenceAxis = referenceAxis;
        m_tiltAngle = tiltAngle;
    }

    /** Gets the axis the tilt is measured from. */
    @Nonnull
    public final UnitCartesian getReferenceAxis() {
        return m_referenceAxis;
    }

    /** Gets the tilt angle, in rad. */
    public final double getTiltAngle() {
        return m_tiltAngle;
    }

    /**
     * Returns the reference axis rotated by the tilt angle, right-handed about the boresight (+Z).
     * @param referenceAxis The reference axis.
     * @param tiltAngle The tilt angle, in rad.
     */
    @Nonnull
    public static Cartesian getRotatedReferenceAxis(@Nonnull UnitCartesian referenceAxis, double tiltAngle) {
        double cos = Math.cos(tiltAngle);
        double sin = Math.sin(tiltAngle);
        return new Cartesian(referenceAxis.getX() * cos - referenceAxis.getY() * sin,
                             referenceAxis.getX() * sin + referenceAxis.getY() * cos,
                             referenceAxis.getZ());
    }

    @Nonnull private final UnitCartesian m_referenceAxis;
    private final double m_tiltAngle;
}
