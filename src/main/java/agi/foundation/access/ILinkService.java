package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.VectorDisplacement;

/**
 * The service provided by every link object: its two ends, their displacements and the light-time delays.
 */
public interface ILinkService
{
    /** Gets the transmitting end of the link. */
    IServiceProvider getTransmitter();

    /** Gets the receiving end of the link. */
    IServiceProvider getReceiver();

    /** Gets the position of the transmitter seen from the receiver. */
    VectorDisplacement getTransmitterDisplacementRelativeToReceiver();

    /** Gets the position of the receiver seen from the transmitter. */
    VectorDisplacement getReceiverDisplacementRelativeToTransmitter();

    /**
     * Gets an evaluator of the offset (zero or negative) from a reception time to the transmission time.
     *
     * @param group The group in which to create the evaluator.
     * @return The delay evaluator.
     */
    LinkDelayEvaluator getOffsetToTransmissionTimeEvaluator(EvaluatorGroup group);

    /**
     * Gets an evaluator of the offset (zero or positive) from a transmission time to the reception time.
     *
     * @param group The group in which to create the evaluator.
     * @return The delay evaluator.
     */
    LinkDelayEvaluator getOffsetToReceptionTimeEvaluator(EvaluatorGroup group);
}
