package agi.foundation.communications;

import agi.foundation.communications.signalpropagation.SignalPropagationModel;

import java.util.List;

/**
 * A service of a link that lists its propagation models.
 */
public interface IAvailableSignalPropagationModelsService {
    /**
     * Gets the propagation models of the link, in the order they are applied.
     */
    List<SignalPropagationModel> getPropagationModels();
}
