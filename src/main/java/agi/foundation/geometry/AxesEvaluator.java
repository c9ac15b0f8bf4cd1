package agi.foundation.geometry;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * Evaluates the rotation from {@link #getDefinedInAxes()} to a set of axes: a vector expressed in the former,
 * rotated by the value ({@code Cartesian.rotate}), is the same vector expressed in the latter.
 */
public abstract class AxesEvaluator extends Evaluator<UnitQuaternion> {
    /**
     * Initializes a new instance.
     * @param group The group that owns this evaluator.
     */
    protected AxesEvaluator(EvaluatorGroup group) {
        super(group);
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected AxesEvaluator(@Nonnull AxesEvaluator existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }

    /**
     * Gets the axes the rotation starts from; null for root axes (such as a central body's fixed axes).
     */
    public abstract Axes getDefinedInAxes();
}
