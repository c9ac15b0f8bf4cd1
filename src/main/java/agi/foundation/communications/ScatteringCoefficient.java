package agi.foundation.communications;

import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

import javax.annotation.Nonnull;

/**
 * Defines how a point scatterer alters an incident signal.
 */
public abstract class ScatteringCoefficient extends DefinitionalObject {
    /**
     * Creates the coefficient.
     */
    protected ScatteringCoefficient() {
    }

    /**
     * Copy constructor.
     * @param existingInstance The coefficient to copy.
     * @param context The context of the copy.
     */
    protected ScatteringCoefficient(@Nonnull ScatteringCoefficient existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }

    /**
     * Returns the scattered signal for the given geometry.
     * @param incidentDirection The direction of the incident signal.
     * @param reflectedDirection The direction of the scattered signal.
     * @param incidentSignal The incident signal.
     */
    public abstract Signal applyScatteringCoefficient(UnitCartesian incidentDirection, UnitCartesian reflectedDirection, Signal incidentSignal);
}
