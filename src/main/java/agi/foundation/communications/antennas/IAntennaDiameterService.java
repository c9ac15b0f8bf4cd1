package agi.foundation.communications.antennas;

/**
 * Provides the diameter of an antenna aperture.
 */
public interface IAntennaDiameterService {
    /** Gets the aperture diameter, in meters. */
    double getDiameter();
}
