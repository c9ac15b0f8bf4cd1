package agi.foundation.communications.signalpropagation;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

import javax.annotation.Nonnull;

/**
 * A model of one effect on signals travelling along a link (attenuation, Doppler shift, ...).
 */
public abstract class SignalPropagationModel extends DefinitionalObject {
    /** Initializes a new instance. */
    protected SignalPropagationModel() {
    }

    /**
     * Initializes a new instance as a copy of another.
     * @param existingInstance The instance to copy.
     * @param context The context of the broader copy operation.
     */
    protected SignalPropagationModel(@Nonnull SignalPropagationModel existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other) {
        return other instanceof SignalPropagationModel && checkForSameDefinition((SignalPropagationModel) other);
    }

    /**
     * Checks whether another model has the same definition as this one; subclasses compare their own state.
     * @param other The model to compare with.
     * @return true if both models define the same thing.
     */
    protected abstract boolean checkForSameDefinition(SignalPropagationModel other);

    /**
     * Gets the propagator that applies this model to the signals on a link.
     * @param group The group in which to create the propagator.
     * @param link The link along which signals propagate.
     * @return The propagator.
     */
    public abstract SignalPropagator getSignalPropagator(EvaluatorGroup group, IServiceProvider link);
}
