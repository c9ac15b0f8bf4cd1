package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.MotionEvaluator1;
import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * Evaluates a scalar value and its derivatives.
 */
public abstract class ScalarEvaluator extends MotionEvaluator1<Double> {
    /**
     * Initializes a new instance.
     * @param group The group that owns this evaluator.
     */
    protected ScalarEvaluator(EvaluatorGroup group) {
        super(group);
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected ScalarEvaluator(@Nonnull ScalarEvaluator existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }
}
