package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * An access constraint satisfied while a value lies between a minimum and a maximum. Each bound is in use
 * only once it has been set.
 */
public abstract class MinimumMaximumAccessConstraint extends AccessConstraint
{
    private static final double s_defaultTolerance = 1e-6;

    private double m_minimumValue;
    private double m_maximumValue;
    private boolean m_isMinimumEnabled;
    private boolean m_isMaximumEnabled;
    private double m_minimumTolerance = s_defaultTolerance;
    private double m_maximumTolerance = s_defaultTolerance;

    /**
     * Initializes a new instance with both bounds disabled (values 0).
     */
    protected MinimumMaximumAccessConstraint()
    {
    }

    /**
     * Initializes a copy of another instance.
     *
     * @param existingInstance The constraint to copy.
     * @param context          The context of the copy.
     */
    protected MinimumMaximumAccessConstraint(@Nonnull MinimumMaximumAccessConstraint existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_minimumValue = existingInstance.m_minimumValue;
        m_maximumValue = existingInstance.m_maximumValue;
        m_isMinimumEnabled = existingInstance.m_isMinimumEnabled;
        m_isMaximumEnabled = existingInstance.m_isMaximumEnabled;
        m_minimumTolerance = existingInstance.m_minimumTolerance;
        m_maximumTolerance = existingInstance.m_maximumTolerance;
    }

    /** Compares bounds, enabled flags, tolerances and evaluation order, then the typed overload. */
    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        MinimumMaximumAccessConstraint o = other instanceof MinimumMaximumAccessConstraint ? (MinimumMaximumAccessConstraint) other : null;
        return o != null
               && areSameDefinition(m_minimumValue, o.m_minimumValue)
               && areSameDefinition(m_maximumValue, o.m_maximumValue)
               && areSameDefinition(m_isMinimumEnabled, o.m_isMinimumEnabled)
               && areSameDefinition(m_isMaximumEnabled, o.m_isMaximumEnabled)
               && areSameDefinition(m_minimumTolerance, o.m_minimumTolerance)
               && areSameDefinition(m_maximumTolerance, o.m_maximumTolerance)
               && m_evaluationOrder == o.m_evaluationOrder
               && checkForSameDefinition(o);
    }

    /**
     * Checks whether {@code other} has the same definition as this subclass.
     *
     * @param other The constraint to compare.
     * @return True when the definitions match.
     */
    protected abstract boolean checkForSameDefinition(MinimumMaximumAccessConstraint other);

    /** Hash of bounds, enabled flags, tolerances and evaluation order. */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_minimumValue),
                                getDefinitionHashCode(m_maximumValue),
                                getDefinitionHashCode(m_isMinimumEnabled),
                                getDefinitionHashCode(m_isMaximumEnabled),
                                getDefinitionHashCode(m_minimumTolerance),
                                getDefinitionHashCode(m_maximumTolerance),
                                m_evaluationOrder);
    }

    /** Gets the minimum value (0 until set). */
    public final double getMinimumValue()
    {
        return m_minimumValue;
    }

    /**
     * Sets the minimum value and enables the minimum bound.
     *
     * @param value The minimum value.
     */
    public final void setMinimumValue(double value)
    {
        throwIfFrozen();
        m_minimumValue = value;
        m_isMinimumEnabled = true;
    }

    /** Gets the maximum value (0 until set). */
    public final double getMaximumValue()
    {
        return m_maximumValue;
    }

    /**
     * Sets the maximum value and enables the maximum bound.
     *
     * @param value The maximum value.
     */
    public final void setMaximumValue(double value)
    {
        throwIfFrozen();
        m_maximumValue = value;
        m_isMaximumEnabled = true;
    }

    /** Gets the relative tolerance of the minimum threshold (1e-6). */
    public final double getMinimumTolerance()
    {
        return m_minimumTolerance;
    }

    /** Gets the relative tolerance of the maximum threshold (1e-6). */
    public final double getMaximumTolerance()
    {
        return m_maximumTolerance;
    }

    /** Gets whether the minimum bound is in use. */
    public final boolean getIsMinimumEnabled()
    {
        return m_isMinimumEnabled;
    }

    /** Gets whether the maximum bound is in use. */
    public final boolean getIsMaximumEnabled()
    {
        return m_isMaximumEnabled;
    }

    /**
     * Base of the evaluators of one bound: turns a function value into a constraint value that is positive
     * when the bound is met.
     */
    protected abstract static class MinMaxThresholdEvaluator extends AccessConstraintEvaluator
    {
        private final boolean m_isMinimum;
        private final double m_threshold;

        /**
         * Initializes a new instance for one bound of {@code constraint} (its current value is used).
         *
         * @param group      The group that owns the evaluator.
         * @param constraint The constraint.
         * @param isMinimum  True for the minimum bound, false for the maximum.
         */
        protected MinMaxThresholdEvaluator(EvaluatorGroup group, MinimumMaximumAccessConstraint constraint, boolean isMinimum)
        {
            super(group);
            if (constraint == null)
            {
                throw new ArgumentNullException("constraint");
            }
            m_isMinimum = isMinimum;
            m_threshold = isMinimum ? constraint.getMinimumValue() : constraint.getMaximumValue();
        }

        /**
         * Initializes a copy of another instance.
         *
         * @param existingInstance The evaluator to copy.
         * @param context          The context of the copy.
         */
        protected MinMaxThresholdEvaluator(MinMaxThresholdEvaluator existingInstance, CopyContext context)
        {
            super(existingInstance, context);
            m_isMinimum = existingInstance.m_isMinimum;
            m_threshold = existingInstance.m_threshold;
        }

        /**
         * Converts a function value to the constraint value: value − minimum, or maximum − value.
         *
         * @param functionValue The function value.
         * @return The constraint value, positive when the bound is met.
         */
        protected final double getConstraintValueFromFunctionValue(double functionValue)
        {
            return m_isMinimum ? functionValue - m_threshold : m_threshold - functionValue;
        }
    }
}
