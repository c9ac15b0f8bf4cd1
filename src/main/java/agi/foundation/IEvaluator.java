package agi.foundation;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.ICloneWithContext;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.time.IAvailability;

/**
 * An object that computes a value at a given time; created by an {@link EvaluatorGroup}.
 */
public interface IEvaluator extends IAvailability, IThreadAware, ICloneWithContext
{
    /**
     * Gets the group that owns this evaluator.
     *
     * @return The owning group.
     */
    EvaluatorGroup getGroup();

    /**
     * Re-points the evaluators this one holds to their copies in {@code context}.
     *
     * @param context The context of the copy.
     */
    void updateEvaluatorReferences(CopyContext context);

    /**
     * Gets an evaluator that caches the results of this one (or this evaluator itself).
     *
     * @return The caching evaluator.
     */
    IEvaluator getCachingWrapper();

    /**
     * Releases the evaluator.
     */
    void close();
}
