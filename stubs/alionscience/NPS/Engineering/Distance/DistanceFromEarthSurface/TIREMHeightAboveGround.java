// Stand-in for a class of the TIREM 3.18 library, written for this project so that TiremInterface compiles
// and runs; it is not the real library.
package alionscience.NPS.Engineering.Distance.DistanceFromEarthSurface;

import alionscience.NPS.Engineering.Distance.DistanceUnits;

/** Antenna height above ground. */
public class TIREMHeightAboveGround {
    /** The value in metres. */
    public final double meters;

    public TIREMHeightAboveGround(double value, DistanceUnits units) {
        meters = value; // DistanceUnits.m is the only unit
    }
}
