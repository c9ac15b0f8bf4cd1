package agi.foundation.communications.signalpropagation;

/**
 * The result of a TIREM path-loss computation (losses in dB, angles in radians).
 */
public class TiremPropagationData {
    private final String m_version;
    private final double m_absorptionLoss;
    private final double m_diffractionLoss;
    private final double m_freeSpaceLoss;
    private final double m_troposcatterLoss;
    private final double m_totalPathLoss;
    private final TiremPropagationMode m_mode;
    private final double m_receiverAngleTroposcatterTriangle;
    private final double m_transmitterAngleTroposcatterTriangle;
    private final int m_receiverHorizonPoint;
    private final int m_transmitterHorizonPoint;
    private final double m_receiverTakeOffAngle;
    private final double m_transmitterTakeOffAngle;
    private final double m_shadowFadeMargin;
    private final double m_troposcatterAngle;

    /**
     * Initializes a new instance; the arguments are in the order TIREM reports them.
     * @param version The TIREM version.
     * @param absorptionLoss The atmospheric absorption loss, dB.
     * @param diffractionLoss The diffraction loss, dB.
     * @param freeSpaceLoss The free-space loss, dB.
     * @param troposcatterLoss The troposcatter loss, dB.
     * @param totalPathLoss The median total path loss, dB.
     * @param mode The propagation mode.
     * @param receiverAngleTroposcatterTriangle The receiver angle of the troposcatter triangle, rad.
     * @param transmitterAngleTroposcatterTriangle The transmitter angle of the troposcatter triangle, rad.
     * @param receiverHorizonPoint The profile index of the receiver's horizon.
     * @param transmitterHorizonPoint The profile index of the transmitter's horizon.
     * @param receiverTakeOffAngle The receiver take-off angle, rad.
     * @param transmitterTakeOffAngle The transmitter take-off angle, rad.
     * @param shadowFadeMargin The shadow fade margin, dB.
     * @param troposcatterAngle The troposcatter angle, rad.
     */
    public TiremPropagationData(String version, double absorptionLoss, double diffractionLoss, double freeSpaceLoss,
            double troposcatterLoss, double totalPathLoss, TiremPropagationMode mode,
            double receiverAngleTroposcatterTriangle, double transmitterAngleTroposcatterTriangle,
            int receiverHorizonPoint, int transmitterHorizonPoint, double receiverTakeOffAngle,
            double transmitterTakeOffAngle, double shadowFadeMargin, double troposcatterAngle) {
        m_version = version;
        m_absorptionLoss = absorptionLoss;
        m_diffractionLoss = diffractionLoss;
        m_freeSpaceLoss = freeSpaceLoss;
        m_troposcatterLoss = troposcatterLoss;
        m_totalPathLoss = totalPathLoss;
        m_mode = mode;
        m_receiverAngleTroposcatterTriangle = receiverAngleTroposcatterTriangle;
        m_transmitterAngleTroposcatterTriangle = transmitterAngleTroposcatterTriangle;
        m_receiverHorizonPoint = receiverHorizonPoint;
        m_transmitterHorizonPoint = transmitterHorizonPoint;
        m_receiverTakeOffAngle = receiverTakeOffAngle;
        m_transmitterTakeOffAngle = transmitterTakeOffAngle;
        m_shadowFadeMargin = shadowFadeMargin;
        m_troposcatterAngle = troposcatterAngle;
    }

    /** Gets the TIREM version. */
    public final String getVersion() { return m_version; }

    /** Gets the atmospheric absorption loss, dB. */
    public final double getAbsorptionLoss() { return m_absorptionLoss; }

    /** Gets the diffraction loss, dB. */
    public final double getDiffractionLoss() { return m_diffractionLoss; }

    /** Gets the free-space loss, dB. */
    public final double getFreeSpaceLoss() { return m_freeSpaceLoss; }

    /** Gets the troposcatter loss, dB. */
    public final double getTroposcatterLoss() { return m_troposcatterLoss; }

    /** Gets the median total path loss, dB. */
    public final double getTotalPathLoss() { return m_totalPathLoss; }

    /** Gets the propagation mode. */
    public final TiremPropagationMode getMode() { return m_mode; }

    /** Gets the receiver angle of the troposcatter triangle, rad. */
    public final double getReceiverAngleTroposcatterTriangle() { return m_receiverAngleTroposcatterTriangle; }

    /** Gets the transmitter angle of the troposcatter triangle, rad. */
    public final double getTransmitterAngleTroposcatterTriangle() { return m_transmitterAngleTroposcatterTriangle; }

    /** Gets the profile index of the receiver's horizon. */
    public final int getReceiverHorizonPoint() { return m_receiverHorizonPoint; }

    /** Gets the profile index of the transmitter's horizon. */
    public final int getTransmitterHorizonPoint() { return m_transmitterHorizonPoint; }

    /** Gets the receiver take-off angle, rad. */
    public final double getReceiverTakeOffAngle() { return m_receiverTakeOffAngle; }

    /** Gets the transmitter take-off angle, rad. */
    public final double getTransmitterTakeOffAngle() { return m_transmitterTakeOffAngle; }

    /** Gets the shadow fade margin, dB. */
    public final double getShadowFadeMargin() { return m_shadowFadeMargin; }

    /** Gets the troposcatter angle, rad. */
    public final double getTroposcatterAngle() { return m_troposcatterAngle; }
}
