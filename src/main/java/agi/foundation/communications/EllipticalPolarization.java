package agi.foundation.communications;

import agi.foundation.coordinates.UnitCartesian;

import javax.annotation.Nonnull;

/**
 * An elliptical polarization.
 */
public final class EllipticalPolarization extends Polarization {
    /**
     * Creates the polarization.
     * @param referenceAxis The axis the tilt is measured from.
     * @param tiltAngle The tilt angle of the major axis of the ellipse, in rad.
     */
    public EllipticalPolarization(@Nonnull UnitCartesian referenceAxis, double tiltAngle) {
        super(referenceAxis, tiltAngle);
    }
}
