package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;

/**
 * A time-varying vector, expressed in the axes reported by its evaluator.
 */
public abstract class Vector {
    /**
     * Gets an evaluator of this vector (and its derivatives).
     * @param group The group in which to create the evaluator.
     * @return The evaluator; its {@link VectorEvaluator#getDefinedInAxes()} gives the axes of the vector.
     */
    public abstract VectorEvaluator getEvaluator(EvaluatorGroup group);
}
