package agi.foundation.communications;

/**
 * The Doppler shift accumulated by a signal, attached to it as data.
 */
public final class SignalDopplerShiftData {
    /**
     * Creates the datum.
     * @param dopplerShift The frequency shift, in Hz.
     */
    public SignalDopplerShiftData(double dopplerShift) {
        m_dopplerShift = dopplerShift;
    }

    /**
     * Returns a datum with {@code dopplerShift} added to this shift.
     * @param dopplerShift The additional frequency shift, in Hz.
     */
    public SignalDopplerShiftData add(double dopplerShift) {
        return new SignalDopplerShiftData(m_dopplerShift + dopplerShift);
    }

    /**
     * Gets the frequency shift, in Hz.
     */
    public double getDopplerShift() {
        return m_dopplerShift;
    }

    private final double m_dopplerShift;
}
