// Stand-in for a class of the TIREM 3.18 library, written for this project so that TiremInterface compiles
// and runs; it is not the real library.
package alionscience.NPS.Engineering.Antenna;

/** Antenna polarization. */
public enum AntennaPolarization {
    VERTICAL,
    HORIZONTAL
}
