// Stand-in for a class of the TIREM 3.18 library, written for this project so that TiremInterface compiles
// and runs; it is not the real library.
package alionscience.NPS.Engineering.Frequency;

/** A frequency. */
public class TIREMFrequency {
    /** The value in hertz. */
    public final double hertz;

    public TIREMFrequency(double value, FrequencyUnits units) {
        hertz = value * 1.0e6; // FrequencyUnits.MHz is the only unit
    }
}
