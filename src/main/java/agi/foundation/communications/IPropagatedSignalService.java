package agi.foundation.communications;

import agi.foundation.communications.signalpropagation.SignalPropagationModel;

/**
 * A service of a link that carries signals.
 */
public interface IPropagatedSignalService {
    /**
     * Gets the signals at the receiver end of the link, after all propagation models.
     */
    ISignalSource getPropagatedSignal();

    /**
     * Gets the signals just before {@code model}; throws when the model is not used on the link.
     * @param model A propagation model of the link.
     */
    ISignalSource getPropagatedSignalBeforeModel(SignalPropagationModel model);

    /**
     * Gets the signals just after {@code model}; throws when the model is not used on the link.
     * @param model A propagation model of the link.
     */
    ISignalSource getPropagatedSignalAfterModel(SignalPropagationModel model);
}
