package agi.foundation.communications;

import agi.foundation.coordinates.UnitCartesian;

import javax.annotation.Nonnull;

/**
 * A linear polarization.
 */
public final class LinearPolarization extends Polarization {
    /**
     * Creates the polarization.
     * @param referenceAxis The axis the tilt is measured from.
     * @param tiltAngle The tilt angle of the electric field, in rad.
     */
    public LinearPolarization(@Nonnull UnitCartesian referenceAxis, double tiltAngle) {
        super(referenceAxis, tiltAngle);
    }
}
