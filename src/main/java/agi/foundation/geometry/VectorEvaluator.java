package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.MotionEvaluator1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * Evaluates a {@link Vector} and its derivatives, expressed in {@link #getDefinedInAxes()}.
 */
public abstract class VectorEvaluator extends MotionEvaluator1<Cartesian> {
    /**
     * Initializes a new instance.
     * @param group The group that owns this evaluator.
     */
    protected VectorEvaluator(EvaluatorGroup group) {
        super(group);
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected VectorEvaluator(@Nonnull VectorEvaluator existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }

    /**
     * Gets the axes in which the vectors are expressed.
     */
    public abstract Axes getDefinedInAxes();
}
