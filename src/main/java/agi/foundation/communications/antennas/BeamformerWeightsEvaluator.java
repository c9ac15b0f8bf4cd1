package agi.foundation.communications.antennas;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.coordinates.ComplexMatrix;
import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * Evaluates the complex weights a beamformer applies to the elements of an antenna array.
 */
public abstract class BeamformerWeightsEvaluator extends Evaluator<ComplexMatrix> {
    /**
     * Initializes a new instance.
     * @param group The group that owns this evaluator.
     */
    protected BeamformerWeightsEvaluator(@Nonnull EvaluatorGroup group) {
        super(group);
    }

    /**
     * Initializes a new instance as a copy of another.
     * @param existingInstance The instance to copy.
     * @param context The context of the broader copy operation.
     */
    protected BeamformerWeightsEvaluator(@Nonnull BeamformerWeightsEvaluator existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }

    /** Gets a {@link CachingBeamformerWeightsEvaluator} around this evaluator. */
    @Override
    public IEvaluator getCachingWrapper() {
        return new CachingBeamformerWeightsEvaluator(this);
    }
}
