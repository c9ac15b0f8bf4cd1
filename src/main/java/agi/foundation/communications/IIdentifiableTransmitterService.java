package agi.foundation.communications;

/**
 * A service of a transmitter whose signals carry a {@link SignalIdentifier}.
 */
public interface IIdentifiableTransmitterService {
    /**
     * Gets the identifier attached to the transmitter's signals.
     */
    SignalIdentifier getIdentifier();
}
