package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.numericalmethods.JulianDateFunctionSampling;

import javax.annotation.Nonnull;

/**
 * A condition on time: the times at which all its threshold functions are positive.
 */
public abstract class AccessConstraint extends DefinitionalObject
{
    int m_evaluationOrder;
    @Nonnull
    private final JulianDateFunctionSampling m_sampling;

    /**
     * Initializes a new instance with evaluation order 0 and default sampling.
     */
    protected AccessConstraint()
    {
        m_sampling = new JulianDateFunctionSampling();
    }

    /**
     * Initializes a copy of another instance (its sampling settings are copied).
     *
     * @param existingInstance The constraint to copy.
     * @param context          The context of the copy.
     */
    protected AccessConstraint(@Nonnull AccessConstraint existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_evaluationOrder = existingInstance.m_evaluationOrder;
        m_sampling = new JulianDateFunctionSampling();
        m_sampling.setUseFunctionSamplingSuggestion(existingInstance.m_sampling.getUseFunctionSamplingSuggestion());
        m_sampling.setMaximumStep(existingInstance.m_sampling.getMaximumStep());
    }

    /**
     * Sets the evaluation order: constraints with lower orders are evaluated first.
     *
     * @param value The evaluation order.
     */
    public final void setEvaluationOrder(int value)
    {
        throwIfFrozen();
        m_evaluationOrder = value;
    }

    /**
     * Gets the sampling settings of this constraint (never null).
     *
     * @return The sampling settings.
     */
    @Nonnull
    public final JulianDateFunctionSampling getSampling()
    {
        return m_sampling;
    }

    /**
     * Registers the threshold functions of this constraint with {@code builder}.
     *
     * @param builder The builder that collects the functions.
     * @param group   The group in which to create the evaluators.
     */
    public abstract void buildQueryEvaluator(ConstraintQueryBuilder builder, EvaluatorGroup group);

    /**
     * Gets an evaluator of the times at which this constraint is satisfied.
     *
     * @param group The group in which to create the evaluators.
     * @return The evaluator.
     */
    @Nonnull
    public final AccessEvaluator getEvaluator(@Nonnull EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        ConstraintQueryBuilder builder = new ConstraintQueryBuilder();
        buildQueryEvaluator(builder, group);
        return new AccessEvaluator(builder.m_constraintFunctions, m_sampling);
    }
}
