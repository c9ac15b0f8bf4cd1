package agi.foundation.communications.signalpropagation;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Specifies the version of ITU-R P.835 to use in evaluations.
 */
public enum ItuRP835Version implements Enumeration {

    /**
     * Gets the latest version of P.835.
     */
    LATEST_VERSION(0x00000000),

    /**
     * Gets version 4 of ITU-R P.835.
     */
    VERSION4(0x00000001);

    /**
     * Numeric code for each member. getFromValue must map exactly these codes back.
     */
    private final int value;

    private ItuRP835Version(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the enum member whose value matches the specified value.
     */
    @Nonnull
    public static ItuRP835Version getFromValue(int value) {
        switch (value) {
            case 0x00000000:
                return LATEST_VERSION;
            case 0x00000001:
                return VERSION4;
            default:
                // Any code other than 0 or 1 throws instead of falling back to LATEST_VERSION.
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    /**
     * Gets the default value for this enum type ({@link ItuRP835Version#LATEST_VERSION}).
     */
    @Nonnull
    public static ItuRP835Version getDefault() {
        return LATEST_VERSION;
    }
}
