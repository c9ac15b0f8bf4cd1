package agi.foundation.communications.signalprocessing;

import agi.foundation.EvaluatorGroup;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

import javax.annotation.Nonnull;

/**
 * A stage of a receiver that processes the signals of its input processor.
 */
public abstract class SignalProcessor extends DefinitionalObject implements ISignalSource {
    /**
     * Creates the processor.
     */
    protected SignalProcessor() {
    }

    /**
     * Copy constructor.
     * @param existingInstance The processor to copy.
     * @param context The context of the copy.
     */
    protected SignalProcessor(@Nonnull SignalProcessor existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }

    /**
     * Gets the processor whose output is this processor's input.
     */
    public abstract SignalProcessor getInputSignalProcessor();

    /**
     * Sets the processor whose output is this processor's input.
     * @param value The input processor.
     */
    public abstract void setInputSignalProcessor(SignalProcessor value);

    /**
     * Gets an evaluator of the signals this processor outputs.
     * @param group The group that owns the evaluator.
     * @param graph The graph holding the signal paths.
     */
    @Override
    public abstract SignalEvaluator getSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph graph);
}
