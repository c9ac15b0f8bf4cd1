package agi.foundation.communications;

/**
 * A delegate that turns one {@link Signal} into another.
 */
public abstract class SignalModificationMethod {
    /**
     * Creates the delegate.
     */
    public SignalModificationMethod() {
    }

    /**
     * Returns the modified signal.
     * @param signal The signal to modify.
     */
    public abstract Signal invoke(Signal signal);
}
