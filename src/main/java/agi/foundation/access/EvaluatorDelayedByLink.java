package agi.foundation.access;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * An evaluator that evaluates another evaluator at the time at the other end of a link.
 *
 * @param <T> The type of the value.
 */
public final class EvaluatorDelayedByLink<T> extends Evaluator<T>
{
    private boolean m_isDisposed;
    @Nonnull
    private Evaluator<T> m_evaluator;
    @Nonnull
    private LinkDelayEvaluator m_linkDelayEvaluator;

    /**
     * Initializes a new instance.
     *
     * @param group              The group that owns the evaluator.
     * @param evaluator          The evaluator to evaluate at the adjusted time.
     * @param linkDelayEvaluator The evaluator of the offset from the input time to the adjusted time.
     */
    public EvaluatorDelayedByLink(@Nonnull EvaluatorGroup group, @Nonnull Evaluator<T> evaluator, @Nonnull LinkDelayEvaluator linkDelayEvaluator)
    {
        super(group);
        if (evaluator == null)
        {
            throw new ArgumentNullException("evaluator");
        }
        if (linkDelayEvaluator == null)
        {
            throw new ArgumentNullException("linkDelayEvaluator");
        }
        m_evaluator = evaluator;
        m_linkDelayEvaluator = linkDelayEvaluator;
    }

    private EvaluatorDelayedByLink(@Nonnull EvaluatorDelayedByLink<T> existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_evaluator = existingInstance.m_evaluator;
        m_linkDelayEvaluator = existingInstance.m_linkDelayEvaluator;
        updateEvaluatorReferences(context);
    }

    /** Re-points the held evaluators to their copies in {@code context}. */
    @Override
    public void updateEvaluatorReferences(CopyContext context)
    {
        m_evaluator = context.updateReference(m_evaluator);
        m_linkDelayEvaluator = context.updateReference(m_linkDelayEvaluator);
    }

    /** Creates a copy of this evaluator. */
    @Override
    public Object clone(CopyContext context)
    {
        return new EvaluatorDelayedByLink<T>(this, context);
    }

    /** Closes the held evaluators. */
    @Override
    protected void dispose(boolean disposing)
    {
        if (!m_isDisposed && disposing)
        {
            m_isDisposed = true;
            m_evaluator.close();
            m_linkDelayEvaluator.close();
        }
    }

    /** The value of the wrapped evaluator at the adjusted time. */
    @Override
    public T evaluate(JulianDate date)
    {
        return m_evaluator.evaluate(m_linkDelayEvaluator.adjustDate(date, false));
    }

    /** The input times at which the delay is available and the wrapped evaluator is available at the adjusted time. */
    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
    {
        TimeIntervalCollection delayAvailability = m_linkDelayEvaluator.getAvailabilityIntervals(consideredIntervals);
        TimeIntervalCollection evaluatorAvailability = m_evaluator.getAvailabilityIntervals(TimeIntervalCollection.getInfinite());
        return m_linkDelayEvaluator.getAvailability(delayAvailability, evaluatorAvailability);
    }

    /** Whether the delay is available at {@code date} and the wrapped evaluator at the adjusted time. */
    @Override
    public boolean isAvailable(JulianDate date)
    {
        return m_linkDelayEvaluator.isAvailable(date)
               && m_evaluator.isAvailable(m_linkDelayEvaluator.adjustDate(date, false));
    }

    /** Whether the wrapped evaluator is time varying. */
    @Override
    public boolean getIsTimeVarying()
    {
        return m_evaluator.getIsTimeVarying();
    }

    /** Whether both held evaluators are thread safe. */
    @Override
    public boolean getIsThreadSafe()
    {
        return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_evaluator, m_linkDelayEvaluator);
    }
}
