// Stand-in for a class of the TIREM 3.18 library, written for this project so that TiremInterface compiles
// and runs; it is not the real library.
package alionscience.NPS.Engineering.TiremLib;

/** The results of {@link TIREM#CalcTiremLoss}; losses in dB, angles in radians. */
public class TIREM$CalcTIREMResults {
    private final double m_freeSpaceLoss;
    private final String m_mode;
    private final int m_transmitterHorizonPoint;
    private final int m_receiverHorizonPoint;
    private final double m_transmitterTakeOffAngle;
    private final double m_receiverTakeOffAngle;

    TIREM$CalcTIREMResults(double freeSpaceLoss, String mode, int transmitterHorizonPoint, int receiverHorizonPoint,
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
