/*
 * Checks one call to TiremInterface.calcTiremLoss on a three-point terrain profile. The result
 * must equal the free-space loss over the straight slant path, with no absorption, diffraction or
 * troposcatter loss, line-of-sight mode, and take-off angles and horizon indices that follow from
 * the 60 m rise between the antennas.
 */
package agi.foundation.communications.signalpropagation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** TIREM through the stand-in library, which treats every path as line of sight. */
public class TiremInterfaceTest {
    @Test
    public void lineOfSightLossesAndGeometry() {
        double[] distances = { 0.0, 5000.0, 10000.0 };
        double[] elevations = { 100.0, 120.0, 150.0 };
        // Antennas 10 m and 20 m above ground: rise (150 + 20) - (100 + 10) = 60 m over 10 km.
        TiremPropagationData data = TiremInterface.calcTiremLoss(10.0, 20.0, 1000.0, 0, elevations, distances,
                301.0, 0.005, 15.0, 10.0, 0);

        // 10 km of ground distance and a 60 m rise give about 10000.18 m; with the wavelength for
        // 1 GHz (about 0.2998 m) the free-space loss comes to about 112.4 dB.
        double slant = Math.sqrt(10000.0 * 10000.0 + 60.0 * 60.0);
        double wavelength = 299792458.0 / 1e9;
        double freeSpace = 20.0 * Math.log10(4.0 * Math.PI * slant / wavelength);
        assertEquals(freeSpace, data.getFreeSpaceLoss(), 1e-9);
        assertEquals(freeSpace, data.getTotalPathLoss(), 1e-9);
        assertEquals(0.0, data.getAbsorptionLoss() + data.getDiffractionLoss() + data.getTroposcatterLoss(), 0.0);
        assertEquals(TiremPropagationMode.LINE_OF_SIGHT, data.getMode());
        // The two angles have equal size and opposite sign: the transmitter looks up the slope and
        // the receiver down it, and each horizon index points at the far end of the profile.
        assertEquals(Math.atan2(60.0, 10000.0), data.getTransmitterTakeOffAngle(), 1e-12);
        assertEquals(-Math.atan2(60.0, 10000.0), data.getReceiverTakeOffAngle(), 1e-12);
        assertEquals(2, data.getTransmitterHorizonPoint());
        assertEquals(0, data.getReceiverHorizonPoint());
    }
}
