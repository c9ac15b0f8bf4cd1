package agi.foundation.communications;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * An evaluator of the {@link SignalCollection} at a given date.
 */
public abstract class SignalEvaluator extends Evaluator<SignalCollection> {
    /**
     * Creates the evaluator in the given group.
     * @param group The group that owns the evaluator.
     */
    protected SignalEvaluator(@Nonnull EvaluatorGroup group) {
        super(group);
    }

    /**
     * Copy constructor.
     * @param existingInstance The evaluator to copy.
     * @param context The context of the copy.
     */
    protected SignalEvaluator(@Nonnull SignalEvaluator existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }
}
