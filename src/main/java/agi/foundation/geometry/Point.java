package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;

/**
 * A time-varying location, expressed in the reference frame reported by its evaluator.
 */
public abstract class Point {
    /**
     * Gets an evaluator of the position (and its derivatives) of this point.
     * @param group The group in which to create the evaluator.
     * @return The evaluator; its {@link PointEvaluator#getDefinedInFrame()} gives the frame of the position.
     */
    public abstract PointEvaluator getEvaluator(EvaluatorGroup group);
}
