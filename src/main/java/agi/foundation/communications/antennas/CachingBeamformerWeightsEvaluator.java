/*
 * Wraps a beamformer weights evaluator in a CachingEvaluator of complex matrices and forwards
 * evaluation, availability and time variance to that wrapper, so weight matrices are served
 * through its cache. The clone constructor copies the wrapper reference and then remaps it through
 * the copy context, while disposal closes the wrapper once. Thread safety is reported as false
 * whatever the wrapped evaluator reports.
 */
package agi.foundation.communications.antennas;

import agi.foundation.IEvaluator;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.ComplexMatrix;
import agi.foundation.infrastructure.CachingEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.ICachingEvaluator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Caching variant of {@link BeamformerWeightsEvaluator}.
 */
@Deprecated
@Internal
public final class CachingBeamformerWeightsEvaluator extends BeamformerWeightsEvaluator implements ICachingEvaluator
{
    /**
     * Constructor that wraps another evaluator.
     * 
     * @param baseEvaluator The evaluator that will be wrapped.
     */
    public CachingBeamformerWeightsEvaluator(@Nonnull BeamformerWeightsEvaluator baseEvaluator)
    {
        // The group comes from the wrapped evaluator, so this wrapper and the evaluator it caches
        // belong to the same evaluator group.
        super(baseEvaluator.getGroup());
        m_caching = new CachingEvaluator<ComplexMatrix>(baseEvaluator);
    }

    private CachingBeamformerWeightsEvaluator(@Nonnull CachingBeamformerWeightsEvaluator evaluator, @Nonnull CopyContext context)
    {
        super(evaluator, context);
        m_caching = evaluator.m_caching;
        // The reference copied on the line above is only provisional; this call replaces it with
        // whatever the copy context maps it to, so a deep clone points at the copied cache.
        updateEvaluatorReferences(context);
    }

    public void updateEvaluatorReferences(CopyContext context)
    {
        m_caching = context.updateReference(m_caching);
    }

    public Object clone(CopyContext context)
    {
        return new CachingBeamformerWeightsEvaluator(this, context);
    }

    protected void dispose(boolean disposing)
    {
        if (!m_isDisposed)
        {
            if (disposing)
            {
                // The flag is set before closing, so a second dispose call skips the close and the
                // cache is closed only once.
                m_isDisposed = true;
                m_caching.close();
            }
        }
    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection baseIntervals)
    {
        return m_caching.getAvailabilityIntervals(baseIntervals);
    }

    @Override
    public boolean isAvailable(@Nonnull JulianDate julianDate)
    {
        return m_caching.isAvailable(julianDate);
    }

    @Override
    public boolean getIsTimeVarying()
    {
        return m_caching.getIsTimeVarying();
    }

    @Override
    public boolean getIsThreadSafe()
    {
        // Fixed at false, independent of the wrapped evaluator's own thread safety.
        return false;
    }

    @Override
    public ComplexMatrix evaluate(@Nonnull JulianDate julianDate)
    {
        return m_caching.evaluate(julianDate);
    }

    @Override
    public IEvaluator getCachingWrapper()
    {
        // This object already is the caching wrapper, so it returns itself instead of adding
        // another layer.
        return this;
    }

    public final void clearCache()
    {
        // Discards the values held by the cache, so later evaluations are computed again by the
        // wrapped evaluator.
        m_caching.clearCache();
    }

    private boolean m_isDisposed;
    @Nonnull
    private CachingEvaluator<ComplexMatrix> m_caching;
}
