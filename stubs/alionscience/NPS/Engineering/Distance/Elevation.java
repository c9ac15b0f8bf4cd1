// Stand-in for a class of the TIREM 3.18 library, written for this project so that TiremInterface compiles
// and runs; it is not the real library.
package alionscience.NPS.Engineering.Distance;

/** Terrain elevation. */
public class Elevation {
    /** The value in metres. */
    public final double meters;

    public Elevation(double value, DistanceUnits units) {
        meters = value; // DistanceUnits.m is the only unit
    }
}
