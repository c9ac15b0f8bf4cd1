package agi.foundation.infrastructure;

/**
 * An object that tells whether its value changes with time.
 */
public interface IIsTimeVarying {
    /**
     * Gets whether the value changes with time (false when it is constant).
     */
    boolean getIsTimeVarying();
}
