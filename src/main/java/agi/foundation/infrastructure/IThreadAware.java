package agi.foundation.infrastructure;

/**
 * An object that tells whether it may be used on several threads at once.
 */
public interface IThreadAware {
    /**
     * Gets whether this object may be used on several threads at once.
     */
    boolean getIsThreadSafe();
}
