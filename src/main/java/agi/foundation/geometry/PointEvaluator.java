package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.MotionEvaluator1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * Evaluates the position of a {@link Point} and its derivatives, expressed in {@link #getDefinedInFrame()}.
 */
public abstract class PointEvaluator extends MotionEvaluator1<Cartesian> {
    /**
     * Initializes a new instance.
     * @param group The group that owns this evaluator.
     */
    protected PointEvaluator(EvaluatorGroup group) {
        super(group);
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected PointEvaluator(@Nonnull PointEvaluator existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }

    /**
     * Gets the reference frame in which the positions are expressed.
     */
    public abstract ReferenceFrame getDefinedInFrame();
}
