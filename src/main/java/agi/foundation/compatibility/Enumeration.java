package agi.foundation.compatibility;

/**
 * An enumeration whose constants carry a numeric value.
 */
public interface Enumeration {
    /**
     * Gets the numeric value of the constant.
     */
    int getValue();
}
