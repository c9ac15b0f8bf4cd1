package agi.foundation.infrastructure;

import agi.foundation.Evaluator;
import agi.foundation.IEvaluator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

/**
 * Wraps an evaluator and keeps the value of the most recent date, so that evaluating again at an equal date does
 * not evaluate the wrapped evaluator. Not thread-safe.
 *
 * @param <T> The type of the value.
 */
public final class CachingEvaluator<T> extends Evaluator<T> implements ICachingEvaluator {
    /**
     * Creates a caching wrapper in the group of the wrapped evaluator.
     *
     * @param evaluator The evaluator to wrap.
     */
    public CachingEvaluator(Evaluator<T> evaluator) {
        super(evaluator.getGroup());
        m_evaluator = evaluator;
    }

    private CachingEvaluator(CachingEvaluator<T> existingInstance, CopyContext context) {
        super(existingInstance, context);
        m_evaluator = existingInstance.m_evaluator;
        updateEvaluatorReferences(context);
    }

    @Override
    public Object clone(CopyContext context) {
        return new CachingEvaluator<T>(this, context);
    }

    @Override
    public void updateEvaluatorReferences(CopyContext context) {
        m_evaluator = context.updateReference(m_evaluator);
    }

    /**
     * Gets the value at a date: the cached one when {@code date} equals the most recent date.
     *
     * @param date The date.
     * @return The value of the wrapped evaluator at {@code date}.
     */
    @Override
    public T evaluate(JulianDate date) {
        if (m_hasValue && date.equals(m_lastDate)) {
            return m_lastValue;
        }
        T value = m_evaluator.evaluate(date);
        m_lastDate = date;
        m_lastValue = value;
        m_hasValue = true;
        return value;
    }

    /**
     * Forgets the cached value.
     */
    @Override
    public void clearCache() {
        m_hasValue = false;
        m_lastDate = null;
        m_lastValue = null;
    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
        return m_evaluator.getAvailabilityIntervals(consideredIntervals);
    }

    @Override
    public boolean isAvailable(JulianDate date) {
        return m_evaluator.isAvailable(date);
    }

    @Override
    public boolean getIsTimeVarying() {
        return m_evaluator.getIsTimeVarying();
    }

    /**
     * Gets false: the cache is not guarded against use on several threads.
     */
    @Override
    public boolean getIsThreadSafe() {
        return false;
    }

    /**
     * Gets this evaluator, which already caches.
     */
    @Override
    public IEvaluator getCachingWrapper() {
        return this;
    }

    /**
     * Closes the wrapped evaluator.
     */
    @Override
    protected void dispose(boolean disposing) {
        if (disposing) {
            m_evaluator.close();
        }
    }

    private Evaluator<T> m_evaluator;
    private boolean m_hasValue;
    private JulianDate m_lastDate;
    private T m_lastValue;
}
