package agi.foundation.communications.signalprocessing;

/**
 * A service of a receiver that gives its last signal processor.
 */
public interface ISignalOutputService {
    /**
     * Gets the processor whose output is the receiver's output.
     */
    SignalProcessor getSignalOutput();
}
