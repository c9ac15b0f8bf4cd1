package agi.foundation.communications;

/**
 * Conversions used in communication analysis.
 */
public final class CommunicationAnalysis {
    private CommunicationAnalysis() {
    }

    /**
     * Converts decibels to a ratio: 10^(dB/10).
     * @param decibels The value in dB.
     */
    public static double fromDecibels(double decibels) {
        return Math.pow(10.0, decibels / 10.0);
    }

    /**
     * Converts a ratio to decibels: 10·log10(ratio).
     * @param ratio The ratio.
     */
    public static double toDecibels(double ratio) {
        return 10.0 * Math.log10(ratio);
    }
}
