package agi.foundation.communications;

import agi.foundation.EvaluatorGroup;

/**
 * A source of signals, such as a transmitter, a link or a signal processor.
 */
public interface ISignalSource {
    /**
     * Gets an evaluator of the signals this source delivers.
     * @param group The group that owns the evaluator.
     * @param graph The graph holding the signal paths.
     */
    SignalEvaluator getSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph graph);
}
