package agi.foundation;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * An evaluator of a value and its derivatives.
 *
 * @param <T> The type of the value.
 */
public abstract class MotionEvaluator1<T> extends Evaluator<T>
{
    /**
     * Initializes the evaluator, owned by {@code group}.
     *
     * @param group The group that owns the evaluator.
     */
    protected MotionEvaluator1(@Nonnull EvaluatorGroup group)
    {
        super(group);
    }

    /**
     * Copy constructor, used by {@link #clone(CopyContext)}.
     *
     * @param existingInstance The evaluator to copy.
     * @param context The context of the copy.
     */
    protected MotionEvaluator1(@Nonnull MotionEvaluator1<T> existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    /**
     * Computes the value and its derivatives up to {@code order} (the result may hold fewer).
     *
     * @param date The date.
     * @param order The highest derivative wanted.
     * @return The value and derivatives.
     */
    public abstract Motion1<T> evaluate(@Nonnull JulianDate date, int order);

    /**
     * Computes the value only: {@code evaluate(date, 0).getValue()}.
     */
    @Override
    public T evaluate(@Nonnull JulianDate date)
    {
        return evaluate(date, 0).getValue();
    }
}
