// Stand-in for a class of the TIREM 3.18 library, written for this project so that TiremInterface compiles
// and runs; it is not the real library.
package alionscience.NPS.Engineering.Refractivity;

/** Surface refractivity, N-units (not used by the stand-in's line-of-sight computation). */
public class Refractivity {
    public Refractivity(float value) {
    }
}
