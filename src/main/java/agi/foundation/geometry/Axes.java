package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;

/**
 * A time-varying orientation, defined relative to the parent axes reported by its evaluator.
 */
public abstract class Axes {
    /**
     * Gets an evaluator of the rotation from the parent axes ({@link AxesEvaluator#getDefinedInAxes()}) to these axes.
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    public abstract AxesEvaluator getEvaluator(EvaluatorGroup group);
}
