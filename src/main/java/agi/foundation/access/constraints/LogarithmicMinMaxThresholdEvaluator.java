package agi.foundation.access.constraints;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.access.AccessConstraintEvaluator;
import agi.foundation.access.MinimumMaximumAccessConstraint;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The threshold test of a minimum/maximum constraint done in decibels: 10·log10 of the value against
 * 10·log10 of the bound (a value of zero or less counts as minus infinity dB).
 */
final class LogarithmicMinMaxThresholdEvaluator extends AccessConstraintEvaluator
{
    private boolean m_isDisposed;
    private final boolean m_isForMinimum;
    private final double m_thresholdDecibels;
    @Nonnull
    private ScalarEvaluator m_evaluator;
    @Nullable
    private Evaluator<JulianDate> m_sampling;

    /**
     * Initializes a new instance for one bound of {@code constraint} (its current value is used).
     *
     * @param group        The group that owns the evaluator.
     * @param constraint   The constraint.
     * @param sampling     The evaluator of the next sample time, or null.
     * @param isForMinimum True for the minimum bound, false for the maximum.
     * @param evaluator    The evaluator of the (linear) value.
     */
    LogarithmicMinMaxThresholdEvaluator(@Nonnull EvaluatorGroup group, @Nonnull MinimumMaximumAccessConstraint constraint, @Nullable Evaluator<JulianDate> sampling, boolean isForMinimum, @Nonnull ScalarEvaluator evaluator)
    {
        super(group);
        if (constraint == null)
        {
            throw new ArgumentNullException("constraint");
        }
        if (evaluator == null)
        {
            throw new ArgumentNullException("evaluator");
        }
        m_isForMinimum = isForMinimum;
        m_thresholdDecibels = toDecibels(isForMinimum ? constraint.getMinimumValue() : constraint.getMaximumValue());
        m_evaluator = evaluator;
        m_sampling = sampling;
    }

    private LogarithmicMinMaxThresholdEvaluator(@Nonnull LogarithmicMinMaxThresholdEvaluator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_isForMinimum = existingInstance.m_isForMinimum;
        m_thresholdDecibels = existingInstance.m_thresholdDecibels;
        m_evaluator = existingInstance.m_evaluator;
        m_sampling = existingInstance.m_sampling;
        updateEvaluatorReferences(context);
    }

    // A value of zero or less is the most negative finite number, so differences stay finite and keep their sign.
    private static double toDecibels(double value)
    {
        return value > 0.0 ? 10.0 * Math.log10(value) : -Double.MAX_VALUE;
    }

    /** Re-points the held evaluators to their copies in {@code context}. */
    @Override
    public void updateEvaluatorReferences(CopyContext context)
    {
        m_evaluator = context.updateReference(m_evaluator);
        m_sampling = context.updateReference(m_sampling);
    }

    /** Creates a copy of this evaluator. */
    @Override
    public Object clone(CopyContext context)
    {
        return new LogarithmicMinMaxThresholdEvaluator(this, context);
    }

    /** Closes the held evaluators. */
    @Override
    protected void dispose(boolean disposing)
    {
        if (!m_isDisposed && disposing)
        {
            m_isDisposed = true;
            m_evaluator.close();
            if (m_sampling != null)
            {
                m_sampling.close();
            }
        }
    }

    /** The intervals where the value (and the sampling, if any) can be evaluated. */
    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
    {
        return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals, m_evaluator, m_sampling);
    }

    /** Whether the value (and the sampling, if any) can be evaluated at {@code date}. */
    @Override
    public boolean isAvailable(JulianDate date)
    {
        return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_evaluator, m_sampling);
    }

    /** Whether the value varies with time. */
    @Override
    public boolean getIsTimeVarying()
    {
        return m_evaluator.getIsTimeVarying();
    }

    /** Whether the held evaluators are thread safe. */
    @Override
    public boolean getIsThreadSafe()
    {
        return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_evaluator, m_sampling);
    }

    /** The constraint value in dB: value − minimum, or maximum − value; positive when the bound is met. */
    @Override
    public Double evaluate(JulianDate date)
    {
        double valueDecibels = toDecibels(m_evaluator.evaluate(date));
        return m_isForMinimum ? valueDecibels - m_thresholdDecibels : m_thresholdDecibels - valueDecibels;
    }

    /** The constraint value only. */
    @Override
    public Motion1<Double> evaluate(JulianDate date, int order)
    {
        return new Motion1<Double>(evaluate(date));
    }

    /** The time suggested by the sampling evaluator, or {@code currentSampleTime} when there is none. */
    @Override
    public JulianDate getNextSampleSuggestion(JulianDate currentSampleTime)
    {
        return m_sampling == null ? currentSampleTime : m_sampling.evaluate(currentSampleTime);
    }
}
