package agi.foundation.geometry;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Evaluates the unit vector in the direction of a {@link VectorEvaluator}'s value.
 */
public final class NormalizedVectorEvaluator extends Evaluator<UnitCartesian> {
    private boolean m_isDisposed;
    @Nonnull
    private VectorEvaluator m_vectorEvaluator;

    /**
     * Initializes a new instance.
     * @param group The group that owns this evaluator.
     * @param vectorEvaluator The evaluator of the vector to normalize.
     */
    public NormalizedVectorEvaluator(EvaluatorGroup group, @Nonnull VectorEvaluator vectorEvaluator) {
        super(group);
        if (vectorEvaluator == null) {
            throw new ArgumentNullException("vectorEvaluator");
        }
        m_vectorEvaluator = vectorEvaluator;
    }

    private NormalizedVectorEvaluator(@Nonnull NormalizedVectorEvaluator existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
        m_vectorEvaluator = existingInstance.m_vectorEvaluator;
        updateEvaluatorReferences(context);
    }

    @Override
    public Object clone(CopyContext context) {
        return new NormalizedVectorEvaluator(this, context);
    }

    @Override
    public void updateEvaluatorReferences(CopyContext context) {
        m_vectorEvaluator = context.updateReference(m_vectorEvaluator);
    }

    @Override
    protected void dispose(boolean disposing) {
        if (!m_isDisposed && disposing) {
            m_isDisposed = true;
            m_vectorEvaluator.close();
        }
    }

    /**
     * Gets the normalized value of the vector at {@code date}.
     * @param date The date.
     * @return The unit vector.
     */
    @Override
    public UnitCartesian evaluate(@Nonnull JulianDate date) {
        return m_vectorEvaluator.evaluate(date).normalize();
    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
        return m_vectorEvaluator.getAvailabilityIntervals(consideredIntervals);
    }

    @Override
    public boolean isAvailable(@Nonnull JulianDate date) {
        return m_vectorEvaluator.isAvailable(date);
    }

    @Override
    public boolean getIsTimeVarying() {
        return m_vectorEvaluator.getIsTimeVarying();
    }

    @Override
    public boolean getIsThreadSafe() {
        return m_vectorEvaluator.getIsThreadSafe();
    }
}
