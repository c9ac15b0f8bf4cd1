package agi.foundation.infrastructure;

import agi.foundation.IEvaluator;

/**
 * An evaluator that caches its results.
 */
public interface ICachingEvaluator extends IEvaluator {
    /**
     * Forgets all cached results.
     */
    void clearCache();
}
