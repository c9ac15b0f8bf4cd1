package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.MotionEvaluator1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

/**
 * Evaluates one function of an access constraint: greater than zero where the constraint is satisfied,
 * less than zero where it is violated.
 */
public abstract class AccessConstraintEvaluator extends MotionEvaluator1<Double>
{
    /**
     * Initializes a new instance.
     *
     * @param group The group that owns the evaluator.
     */
    protected AccessConstraintEvaluator(EvaluatorGroup group)
    {
        super(group);
    }

    /**
     * Initializes a copy of another instance.
     *
     * @param existingInstance The evaluator to copy.
     * @param context          The context of the copy.
     */
    protected AccessConstraintEvaluator(AccessConstraintEvaluator existingInstance, CopyContext context)
    {
        super(existingInstance, context);
    }

    /**
     * Gets the next time at which the constraint function should be sampled.
     *
     * @param currentSampleTime The current sample time.
     * @return The suggested next sample time (not later than needed; the current time when there is no suggestion).
     */
    public abstract JulianDate getNextSampleSuggestion(JulianDate currentSampleTime);
}
