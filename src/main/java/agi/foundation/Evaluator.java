package agi.foundation;

import agi.foundation.infrastructure.CachingEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.IIsTimeVarying;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Base class of evaluators that compute a value of type {@code T} at a date.
 *
 * @param <T> The type of the value.
 */
public abstract class Evaluator<T> implements IEvaluator, IIsTimeVarying
{
    /**
     * Initializes the evaluator, owned by {@code group}.
     *
     * @param group The group that owns the evaluator.
     */
    protected Evaluator(@Nonnull EvaluatorGroup group)
    {
        m_group = group;
    }

    /**
     * Copy constructor, used by {@link #clone(CopyContext)}.
     *
     * @param existingInstance The evaluator to copy.
     * @param context The context of the copy.
     */
    protected Evaluator(@Nonnull Evaluator<T> existingInstance, @Nonnull CopyContext context)
    {
        m_group = existingInstance.m_group;
    }

    /**
     * Computes the value at {@code date}.
     *
     * @param date The date.
     * @return The value.
     */
    public abstract T evaluate(@Nonnull JulianDate date);

    /**
     * Gets the parts of {@code consideredIntervals} where {@link #evaluate(JulianDate)} can be called.
     */
    public abstract TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals);

    /**
     * Gets whether {@link #evaluate(JulianDate)} can be called at {@code date}.
     */
    public abstract boolean isAvailable(@Nonnull JulianDate date);

    /**
     * Gets whether the value changes with time (false when it never changes).
     */
    public abstract boolean getIsTimeVarying();

    /**
     * Gets whether {@link #evaluate(JulianDate)} may run on several threads at once.
     */
    public abstract boolean getIsThreadSafe();

    /**
     * Re-points the evaluators this one holds to their copies in {@code context}.
     */
    public abstract void updateEvaluatorReferences(CopyContext context);

    /**
     * Copies this evaluator through its copy constructor.
     */
    public abstract Object clone(CopyContext context);

    /**
     * Gets the group that owns this evaluator.
     */
    public final EvaluatorGroup getGroup()
    {
        return m_group;
    }

    /**
     * Gets an evaluator that caches the result for the last date evaluated.
     */
    public IEvaluator getCachingWrapper()
    {
        return new CachingEvaluator<T>(this);
    }

    /**
     * Releases the evaluator: calls {@link #dispose(boolean)} with true, once.
     */
    public final void close()
    {
        if (!m_isClosed)
        {
            m_isClosed = true;
            dispose(true);
        }
    }

    /**
     * Releases resources; closes held evaluators when {@code disposing}. Does nothing by default.
     *
     * @param disposing True when called from {@link #close()}.
     */
    protected void dispose(boolean disposing)
    {
    }

    @Nonnull
    private final EvaluatorGroup m_group;
    private boolean m_isClosed;
}
