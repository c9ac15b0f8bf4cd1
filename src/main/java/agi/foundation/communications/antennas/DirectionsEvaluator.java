package agi.foundation.communications.antennas;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.infrastructure.CopyContext;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Evaluates a list of weighted directions (for example the beam directions of an antenna array).
 */
public abstract class DirectionsEvaluator extends Evaluator<List<WeightedDirection>> {
    /**
     * Initializes a new instance.
     * @param group The group that owns this evaluator.
     */
    protected DirectionsEvaluator(@Nonnull EvaluatorGroup group) {
        super(group);
    }

    /**
     * Initializes a new instance as a copy of another.
     * @param existingInstance The instance to copy.
     * @param context The context of the broader copy operation.
     */
    protected DirectionsEvaluator(@Nonnull DirectionsEvaluator existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }

    /** Gets a {@link CachingDirectionsEvaluator} around this evaluator. */
    @Override
    public IEvaluator getCachingWrapper() {
        return new CachingDirectionsEvaluator(this);
    }
}
