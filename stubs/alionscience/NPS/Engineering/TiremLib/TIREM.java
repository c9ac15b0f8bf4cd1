// Stand-in for a class of the TIREM 3.18 library, written for this project so that TiremInterface compiles
// and runs; it is not the real library.
package alionscience.NPS.Engineering.TiremLib;

import alionscience.NPS.Engineering.Antenna.AntennaPolarization;
import alionscience.NPS.Engineering.Conductivity.Conductivity;
import alionscience.NPS.Engineering.Distance.DistanceFromEarthSurface.TIREMHeightAboveGround;
import alionscience.NPS.Engineering.ElevationRetrieval.TIREMDistElev;
import alionscience.NPS.Engineering.Frequency.TIREMFrequency;
import alionscience.NPS.Engineering.Humidity.Humidity;
import alionscience.NPS.Engineering.Permittivity.Permittivity;
import alionscience.NPS.Engineering.Refractivity.Refractivity;

/**
 * The TIREM path-loss model. The stand-in treats every path as line of sight: free-space loss over the slant
 * distance between the antennas, no absorption, diffraction or troposcatter loss.
 */
public class TIREM {
    private static final double SPEED_OF_LIGHT = 299792458.0;

    public TIREM() {
    }

    /** Computes the path loss between a transmitter at the first profile point and a receiver at the last. */
    public TIREM$CalcTIREMResults CalcTiremLoss(TIREMHeightAboveGround transmitterHeight, TIREMHeightAboveGround receiverHeight,
            TIREMFrequency frequency, TIREMDistElev terrainProfile, Refractivity refractivity, Conductivity conductivity,
            Permittivity permittivity, Humidity humidity, AntennaPolarization polarization) {
        int last = terrainProfile.distances.length - 1;
        double length = terrainProfile.distances[last].meters - terrainProfile.distances[0].meters;
        double transmitterAltitude = terrainProfile.elevations[0].meters + transmitterHeight.meters;
        double receiverAltitude = terrainProfile.elevations[last].meters + receiverHeight.meters;
        double rise = receiverAltitude - transmitterAltitude;
        double slantDistance = Math.sqrt(length * length + rise * rise);

        double wavelength = SPEED_OF_LIGHT / frequency.hertz;
        double freeSpaceLoss = 20.0 * Math.log10(4.0 * Math.PI * slantDistance / wavelength);

        return new TIREM$CalcTIREMResults(freeSpaceLoss, "LOS", last, 0,
                Math.atan2(rise, length), Math.atan2(-rise, length));
    }
}
