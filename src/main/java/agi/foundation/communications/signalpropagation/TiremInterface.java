/*
 * Wraps a single call into the TIREM library. calcTiremLoss converts plain doubles in metres and
 * megahertz into the library's unit-tagged types, builds a terrain profile from the distance and
 * elevation arrays, and runs the loss calculation. It then copies the losses, angles, horizon
 * points and propagation mode into a TiremPropagationData stamped with a fixed version string. The
 * class has no instances and no state beyond that constant.
 */
package agi.foundation.communications.signalpropagation;

import agi.foundation.UnsupportedCaseException;
import agi.foundation.compatibility.annotations.Internal;

import alionscience.NPS.Engineering.Antenna.AntennaPolarization;
import alionscience.NPS.Engineering.Conductivity.Conductivity;
import alionscience.NPS.Engineering.Distance.Distance;
import alionscience.NPS.Engineering.Distance.DistanceFromEarthSurface.TIREMHeightAboveGround;
import alionscience.NPS.Engineering.Distance.DistanceUnits;
import alionscience.NPS.Engineering.Distance.Elevation;
import alionscience.NPS.Engineering.ElevationRetrieval.TIREMDistElev;
import alionscience.NPS.Engineering.Frequency.FrequencyUnits;
import alionscience.NPS.Engineering.Frequency.TIREMFrequency;
import alionscience.NPS.Engineering.Humidity.Humidity;
import alionscience.NPS.Engineering.Permittivity.Permittivity;
import alionscience.NPS.Engineering.Refractivity.Refractivity;
import alionscience.NPS.Engineering.TiremLib.TIREM;
import alionscience.NPS.Engineering.TiremLib.TIREM.CalcTIREMResults;

import javax.annotation.Nonnull;

/**
 * Provides interop with the TIREM library.
 */
@Deprecated
@Internal
public final class TiremInterface {
    // Do not create an instance.
    private TiremInterface() {
    }

    /**
     * Version string recorded in every result that calcTiremLoss returns.
     */
    private static final String TIREM_VERSION = "3.18";

    @Internal
    @Deprecated
    @Nonnull
    public static TiremPropagationData calcTiremLoss(
            double txHeightMeters,
            double rxHeightMeters,
            double frequencyMHz,
            int polarization,
            double[] groundElevMeters,
            double[] groundDistMeters,
            double surfaceRefractivity,
            double groundConductivity,
            double groundPermittivity,
            double surfaceHumidity,
            @SuppressWarnings("unused") int propDiffraction) {

        // Heights are taken as metres above ground, and frequency as megahertz.
        TIREMHeightAboveGround txHeight = new TIREMHeightAboveGround(txHeightMeters, DistanceUnits.m);
        TIREMHeightAboveGround rxHeight = new TIREMHeightAboveGround(rxHeightMeters, DistanceUnits.m);

        TIREMFrequency freq = new TIREMFrequency(frequencyMHz, FrequencyUnits.MHz);

        // Distances and elevations are converted element by element, keeping their order, and both
        // converted arrays go into the terrain profile; their lengths are not compared here.
        Distance[] distArr = new Distance[groundDistMeters.length];
        for (int i = 0; i < groundDistMeters.length; i++) {
            distArr[i] = new Distance(groundDistMeters[i], DistanceUnits.m);
        }

        Elevation[] elevArr = new Elevation[groundElevMeters.length];
        for (int i = 0; i < groundElevMeters.length; i++) {
            elevArr[i] = new Elevation(groundElevMeters[i], DistanceUnits.m);
        }

        TIREMDistElev terrainProfile = new TIREMDistElev(distArr, elevArr);

        // Refractivity, conductivity, permittivity and humidity are narrowed to float for the
        // library constructors, so any precision beyond single precision is dropped.
        Refractivity refractivity = new Refractivity((float) surfaceRefractivity);
        Conductivity conductivity = new Conductivity((float) groundConductivity);
        Permittivity permittivity = new Permittivity((float) groundPermittivity);
        Humidity humidity = new Humidity((float) surfaceHumidity);

        // A value of 0 selects vertical polarization; every other value, such as 1 or -1, selects
        // horizontal.
        AntennaPolarization pol =
                polarization == 0 ? AntennaPolarization.VERTICAL : AntennaPolarization.HORIZONTAL;

        // A new TIREM object is created for each call, and its result is read field by field
        // below.
        CalcTIREMResults result =
                new TIREM().CalcTiremLoss(txHeight, rxHeight, freq, terrainProfile, refractivity, conductivity, permittivity,
                        humidity, pol);
        double absorptionLossDB = result.AbsorptionLossDB();
        double diffractionLossDB = result.DiffractionLossDB();
        double freeSpaceLossDB = result.FreeSpaceLossDB();
        double troposcatterLossDB = result.TroposcatterLossDB();
        double medianPathLossDB = result.MedianPathLossDB();

        // The mode text is mapped to the enum, while angles are kept in radians as the library
        // returns them.
        TiremPropagationMode mode = getPropagationMode(result.Mode());
        double rxAngleTropoTriangleRad = result.RXAngleTropoTriangleRads();
        double txAngleTropoTriangleRad = result.TXAngleTropoTriangleRads();
        int rxHorizonPoint = result.RXHorizonPoint();
        int txHorizonPoint = result.TXHorizonPoint();
        double rxTakeOffAngleRad = result.RXTakeOffAngleRads();
        double txTakeOffAngleRad = result.TXTakeOffAngleRads();
        double shadowFadeMargin = result.Shadow();
        double troposcatterAngleRad = result.TroposcatterAngleRads();

        return new TiremPropagationData(TIREM_VERSION, absorptionLossDB, diffractionLossDB, freeSpaceLossDB,
                troposcatterLossDB, medianPathLossDB, mode, rxAngleTropoTriangleRad, txAngleTropoTriangleRad, rxHorizonPoint,
                txHorizonPoint, rxTakeOffAngleRad, txTakeOffAngleRad, shadowFadeMargin, troposcatterAngleRad);
    }

    @Nonnull
    private static TiremPropagationMode getPropagationMode(String mode) {
        // Only the three exact strings LOS, DIFFRACTION and TROPOSCATTER are recognised. Any other
        // string, including a lower-case form, throws UnsupportedCaseException, which propagates
        // out of calcTiremLoss.
        switch (mode) {
            case "LOS":
                return TiremPropagationMode.LINE_OF_SIGHT;
            case "DIFFRACTION":
                return TiremPropagationMode.DIFFRACTION;
            case "TROPOSCATTER":
                return TiremPropagationMode.TROPOSPHERIC_SCATTER;
            default:
                throw new UnsupportedCaseException();
        }
    }
}
