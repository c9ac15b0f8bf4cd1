package agi.foundation.communications.antennas;

/**
 * Provides the efficiency of an antenna aperture.
 */
public interface IAntennaEfficiencyService {
    /** Gets the aperture efficiency, from 0 to 1. */
    double getEfficiency();
}
