package agi.foundation.infrastructure;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

/**
 * The base class of evaluators of a date and one parameter value.
 *
 * @param <TParameter1> The type of the parameter.
 * @param <TResult> The type of the result.
 */
public abstract class ParameterizedEvaluator1<TParameter1, TResult> implements IParameterizedEvaluator1<TParameter1, TResult> {
    /**
     * Creates an evaluator owned by a group.
     *
     * @param group The group that owns the evaluator.
     */
    protected ParameterizedEvaluator1(EvaluatorGroup group) {
        m_group = group;
    }

    /**
     * Copy constructor used by {@link #clone(CopyContext)}.
     *
     * @param existingInstance The evaluator to copy.
     * @param context The context that maps originals to their copies.
     */
    protected ParameterizedEvaluator1(ParameterizedEvaluator1<TParameter1, TResult> existingInstance, CopyContext context) {
        m_group = existingInstance.m_group;
    }

    @Override
    public abstract TResult evaluate(JulianDate date, TParameter1 parameter1);

    @Override
    public abstract TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals);

    @Override
    public abstract boolean isAvailable(JulianDate date);

    @Override
    public abstract boolean getIsThreadSafe();

    @Override
    public abstract void updateEvaluatorReferences(CopyContext context);

    @Override
    public abstract Object clone(CopyContext context);

    /**
     * Gets the group that owns this evaluator.
     */
    @Override
    public final EvaluatorGroup getGroup() {
        return m_group;
    }

    /**
     * Gets an evaluator that caches results; by default this evaluator itself.
     */
    @Override
    public IEvaluator getCachingWrapper() {
        return this;
    }

    /**
     * Releases the evaluator: calls {@link #dispose(boolean)} with true, once.
     */
    @Override
    public final void close() {
        if (!m_isClosed) {
            m_isClosed = true;
            dispose(true);
        }
    }

    /**
     * Releases held resources (held evaluators); by default does nothing.
     *
     * @param disposing True when called from {@link #close()}.
     */
    protected void dispose(boolean disposing) {}

    private final EvaluatorGroup m_group;
    private boolean m_isClosed;
}
