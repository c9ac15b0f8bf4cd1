/*
 * Evaluates the power of a signal over time by wrapping a signal evaluator and returning the power
 * of each signal it produces. Availability, time variation and thread safety are forwarded to the
 * wrapped evaluator. That evaluator is closed on disposal and remapped through the copy context
 * when this one is cloned.
 */
package agi.foundation.geometry;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.communications.Signal;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

@Deprecated
@Internal
public final class ScalarSignalPowerEvaluator extends ScalarEvaluator
{
    private boolean m_isDisposed;
    @Nonnull private Evaluator<Signal> m_signalEvaluator;

	public ScalarSignalPowerEvaluator(@Nonnull EvaluatorGroup group, @Nonnull Evaluator<Signal> signalEvaluator)
	{
		super(group);
		
		// The @Nonnull annotation is not checked at runtime, so null is rejected here before it
		// can reach evaluate.
		if (signalEvaluator == null)
		{
			throw new ArgumentNullException("signalEvaluator"); //$NON-NLS-1$
		}
		
		m_signalEvaluator = signalEvaluator;
	}

    @SuppressWarnings("synthetic-access")
    private ScalarSignalPowerEvaluator(@Nonnull ScalarSignalPowerEvaluator other, @Nonnull CopyContext context) {
        super(other, context);

        m_signalEvaluator = other.m_signalEvaluator;
        // Points the clone at the context's copy of the signal evaluator when one has been made.
        updateEvaluatorReferences(context);
    }

    public void updateEvaluatorReferences(CopyContext context) {
        m_signalEvaluator = context.updateReference(m_signalEvaluator);
    }

    public Object clone(CopyContext context) {
        return new ScalarSignalPowerEvaluator(this, context);
    }

    protected void dispose(boolean disposing) {
        // Only a disposing call sets the flag and closes the wrapped evaluator; repeated or
        // non-disposing calls do nothing.
        if (!m_isDisposed) {
            if (disposing) {
                m_isDisposed = true;
                m_signalEvaluator.close();
            }
            return;
        }

    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervalsToInspectForAvailability)
	{
		return m_signalEvaluator.getAvailabilityIntervals(timeIntervalsToInspectForAvailability);
	}

	@Override
	public boolean isAvailable(@Nonnull JulianDate date)
	{
		return m_signalEvaluator.isAvailable(date);
	}

	@Override
	public boolean getIsTimeVarying()
	{
		return m_signalEvaluator.getIsTimeVarying();
	}

	@Override
	public boolean getIsThreadSafe()
	{
		return m_signalEvaluator.getIsThreadSafe();
	}

	@Override
    @Nonnull
	public Motion1<Double> evaluate(@Nonnull JulianDate date, int derivativeOrder)
	{
		// derivativeOrder is ignored; only the value at date is returned.
		return new Motion1<Double>(new Double[] { evaluate(date) });
	}

	@Override
	public Double evaluate(@Nonnull JulianDate date)
	{
		// The power is returned as the signal reports it, with no conversion and no dependence on
		// frequency.
		return m_signalEvaluator.evaluate(date).getPower();
	}
}
