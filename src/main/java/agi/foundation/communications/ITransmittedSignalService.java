package agi.foundation.communications;

/**
 * A service of a link that gives the signals at its transmitter end.
 */
public interface ITransmittedSignalService {
    /**
     * Gets the signals at the transmitter end, before propagation.
     */
    ISignalSource getTransmittedSignal();
}
