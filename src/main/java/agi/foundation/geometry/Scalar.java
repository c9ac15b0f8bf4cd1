package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

import javax.annotation.Nonnull;

/**
 * A time-varying scalar value.
 */
public abstract class Scalar extends DefinitionalObject {
    /**
     * Initializes a new instance.
     */
    protected Scalar() {
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected Scalar(@Nonnull Scalar existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }

    /**
     * Gets an evaluator of this scalar.
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    public abstract ScalarEvaluator getEvaluator(EvaluatorGroup group);
}
