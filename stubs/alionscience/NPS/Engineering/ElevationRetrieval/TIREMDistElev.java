// Stand-in for a class of the TIREM 3.18 library, written for this project so that TiremInterface compiles
// and runs; it is not the real library.
package alionscience.NPS.Engineering.ElevationRetrieval;

import alionscience.NPS.Engineering.Distance.Distance;
import alionscience.NPS.Engineering.Distance.Elevation;

/** A terrain profile from the transmitter (first point) to the receiver (last point). */
public class TIREMDistElev {
    /** Distances along the profile. */
    public final Distance[] distances;
    /** Terrain elevations at those distances. */
    public final Elevation[] elevations;

    public TIREMDistElev(Distance[] distances, Elevation[] elevations) {
        this.distances = distances.clone();
        this.elevations = elevations.clone();
    }
}
