package agi.foundation.communications.signalpropagation.data;

/**
 * Gaseous absorption coefficients of the Simple Satcom model (Ippolito, "Radiowave Propagation in Satellite
 * Communications", 1986, Tables 3-1 and 3-2), with T in degrees Celsius and rho in g/m^3.
 */
public final class GACoeff {
    private GACoeff() {
    }

    /** Frequencies, GHz, ascending. */
    public static final double[] FreqTable = {1.0, 4.0, 6.0, 12.0};

    /** Surface specific attenuation a + b rho - c T, dB/km: a. */
    public static final double[] ATable = {0.00588, 0.00802, 0.00824, 0.00898};

    /** Surface specific attenuation: b. */
    public static final double[] BTable = {0.0000178, 0.000141, 0.000300, 0.00137};

    /** Surface specific attenuation: c. */
    public static final double[] CTable = {0.0000517, 0.0000850, 0.0000895, 0.000108};

    /** Zenith attenuation alpha + beta rho - zeta T, dB: alpha. */
    public static final double[] AlphaTable = {0.0334, 0.0397, 0.0404, 0.0436};

    /** Zenith attenuation: beta. */
    public static final double[] BetaTable = {0.00000276, 0.000276, 0.000651, 0.00318};

    /** Zenith attenuation: zeta. */
    public static final double[] ZetaTable = {0.000112, 0.000176, 0.000196, 0.000315};
}
