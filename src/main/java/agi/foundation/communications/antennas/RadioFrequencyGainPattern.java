package agi.foundation.communications.antennas;

import agi.foundation.EvaluatorGroup;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.Vector;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

import javax.annotation.Nonnull;

/**
 * The gain pattern of a radio frequency antenna: the gain it applies to a signal for a direction.
 */
public abstract class RadioFrequencyGainPattern extends DefinitionalObject {
    /** Initializes a new instance. */
    protected RadioFrequencyGainPattern() {
    }

    /**
     * Initializes a new instance as a copy of another.
     * @param existingInstance The instance to copy.
     * @param context The context of the broader copy operation.
     */
    protected RadioFrequencyGainPattern(@Nonnull RadioFrequencyGainPattern existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other) {
        return other instanceof RadioFrequencyGainPattern && checkForSameDefinition((RadioFrequencyGainPattern) other);
    }

    /**
     * Checks whether another pattern has the same definition as this one; subclasses compare their own state.
     * @param other The pattern to compare with.
     * @return true if both patterns define the same thing.
     */
    protected abstract boolean checkForSameDefinition(RadioFrequencyGainPattern other);

    /**
     * Gets an evaluator of the input signals with this pattern's gain applied.
     * @param group The group in which to create the evaluator.
     * @param linkDirection The direction of the link from the antenna.
     * @param antennaAxes The axes of the antenna, in which the pattern is defined.
     * @param inputSignal The source of the signals to gain.
     * @param graph The signal propagation graph.
     * @return The evaluator of the gained signals.
     */
    public abstract SignalEvaluator getApplyAntennaGainEvaluator(EvaluatorGroup group, Vector linkDirection, Axes antennaAxes,
            ISignalSource inputSignal, SignalPropagationGraph graph);
}
