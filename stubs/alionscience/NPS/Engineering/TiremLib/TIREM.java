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
    public CalcTIREMResults CalcTiremLoss(TIREMHeightAboveGround transmitterHeight, TIREMHeightAboveGround receiverHeight,
            TIREMFrequency frequency, TIREMDistElev terrainProfile, Refractivity refractivity, Conductivity conductivity,
            Permittivity permittivity, Humidity humidity, AntennaPolarization polarization) {
        // Only the profile's end points count, and refractivity, conductivity, permittivity,
        // humidity and polarization go unused; TIREM itself takes the terrain in between into
        // account.
        int last = terrainProfile.distances.length - 1;
        double length = terrainProfile.distances[last].meters - terrainProfile.distances[0].meters;
        double transmitterAltitude = terrainProfile.elevations[0].meters + transmitterHeight.meters;
        double receiverAltitude = terrainProfile.elevations[last].meters + receiverHeight.meters;
        double rise = receiverAltitude - transmitterAltitude;
        double slantDistance = Math.sqrt(length * length + rise * rise);

        double wavelength = SPEED_OF_LIGHT / frequency.hertz;
        double freeSpaceLoss = 20.0 * Math.log10(4.0 * Math.PI * slantDistance / wavelength);

        return new CalcTIREMResults(freeSpaceLoss, "LOS", last, 0,
                Math.atan2(rise, length), Math.atan2(-rise, length));
    }

    /** The results of {@link TIREM#CalcTiremLoss}; losses in dB, angles in radians. */
    public static class CalcTIREMResults {

        private final double m_freeSpaceLoss;
        private final String m_mode;
        private final int m_transmitterHorizonPoint;
        private final int m_receiverHorizonPoint;
        private final double m_transmitterTakeOffAngle;
        private final double m_receiverTakeOffAngle;

        CalcTIREMResults(double freeSpaceLoss, String mode, int transmitterHorizonPoint, int receiverHorizonPoint,
                double transmitterTakeOffAngle, double receiverTakeOffAngle) {
            m_freeSpaceLoss = freeSpaceLoss;
            m_mode = mode;
            m_transmitterHorizonPoint = transmitterHorizonPoint;
            m_receiverHorizonPoint = receiverHorizonPoint;
            m_transmitterTakeOffAngle = transmitterTakeOffAngle;
            m_receiverTakeOffAngle = receiverTakeOffAngle;
        }

        public double AbsorptionLossDB() { return 0.0; }

        public double DiffractionLossDB() { return 0.0; }

        public double FreeSpaceLossDB() { return m_freeSpaceLoss; }

        public double TroposcatterLossDB() { return 0.0; }

        /** The sum of the absorption, diffraction, free-space and troposcatter losses. */
        public double MedianPathLossDB() {
            return AbsorptionLossDB() + DiffractionLossDB() + FreeSpaceLossDB() + TroposcatterLossDB();
        }

        /** "LOS", "DIFFRACTION" or "TROPOSCATTER". */
        public String Mode() { return m_mode; }

        public double RXAngleTropoTriangleRads() { return 0.0; }

        public double TXAngleTropoTriangleRads() { return 0.0; }

        /** The profile index of the receiver's horizon. */
        public int RXHorizonPoint() { return m_receiverHorizonPoint; }

        /** The profile index of the transmitter's horizon. */
        public int TXHorizonPoint() { return m_transmitterHorizonPoint; }

        public double RXTakeOffAngleRads() { return m_receiverTakeOffAngle; }

        public double TXTakeOffAngleRads() { return m_transmitterTakeOffAngle; }

        public double Shadow() { return 0.0; }

        public double TroposcatterAngleRads() { return 0.0; }
    }
}
