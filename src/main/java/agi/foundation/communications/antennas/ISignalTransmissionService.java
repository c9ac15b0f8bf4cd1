package agi.foundation.communications.antennas;

import agi.foundation.EvaluatorGroup;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.Vector;

/**
 * Provides the signals an object sends out in a given direction.
 */
public interface ISignalTransmissionService {
    /** Gets the axes in which outgoing directions are expressed. */
    Axes getSignalTransmissionAxes();

    /**
     * Gets an evaluator of the signals sent in a direction.
     * @param group The group in which to create the evaluator.
     * @param outgoingDirection The outgoing direction, expressed in {@link #getSignalTransmissionAxes()}.
     * @param graph The signal propagation graph.
     * @return The evaluator of the transmitted signals.
     */
    SignalEvaluator getSignalTransmissionEvaluator(EvaluatorGroup group, Vector outgoingDirection, SignalPropagationGraph graph);
}
