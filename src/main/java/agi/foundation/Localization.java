package agi.foundation;

import java.math.BigDecimal;

import javax.annotation.Nonnull;

/**
 * The messages shown to users.
 */
public final class Localization
{
    private Localization()
    {
    }

    /**
     * Gets the message: The Bessel envelope exponent must be between 0 and 3.
     */
    @Nonnull
    public static String getBesselExponentBetweenZeroAndThree()
    {
        return "The Bessel envelope exponent must be between 0 and 3.";
    }

    /**
     * Gets the message: The constrained link cannot be read or set while the constraint parameter is not set.
     */
    @Nonnull
    public static String getCannotAccessConstrainedLinkIfConstraintParameterNotSet()
    {
        return "The constrained link cannot be read or set while the constraint parameter is not set.";
    }

    /**
     * Gets the message: The constrained object cannot be read or set while the constraint parameter is not set.
     */
    @Nonnull
    public static String getCannotAccessConstrainedObjectIfConstraintParameterNotSet()
    {
        return "The constrained object cannot be read or set while the constraint parameter is not set.";
    }

    /**
     * Gets the message: The link end of this scalar is fixed and cannot be changed.
     */
    @Nonnull
    public static String getCannotChangeLinkEnd()
    {
        return "The link end of this scalar is fixed and cannot be changed.";
    }

    /**
     * Gets the message: The Doppler shift model needs the velocity (first derivative) of the link vector.
     */
    @Nonnull
    public static String getDopplerShiftModelRequiresVelocity()
    {
        return "The Doppler shift model needs the velocity (first derivative) of the link vector.";
    }

    /**
     * Gets the message: The efficiency must be between 0 and 1.
     */
    @Nonnull
    public static String getEfficiencyMustBeZeroToOne()
    {
        return "The efficiency must be between 0 and 1.";
    }

    /**
     * Gets the message: The fade outage must be greater than 0 and at most 1.
     */
    @Nonnull
    public static String getFadeOutageOutOfRange()
    {
        return "The fade outage must be greater than 0 and at most 1.";
    }

    /**
     * Gets the message: The link does not provide IPropagatedSignalService.
     */
    @Nonnull
    public static String getIPropagatedSignalServiceNotAvailable()
    {
        return "The link does not provide IPropagatedSignalService.";
    }

    /**
     * Gets the message: The object does not provide ISignalOutputService.
     */
    @Nonnull
    public static String getISignalOutputServiceNotAvailable()
    {
        return "The object does not provide ISignalOutputService.";
    }

    /**
     * Gets the message: The link does not provide ITransmittedSignalService.
     */
    @Nonnull
    public static String getITransmittedSignalServiceNotAvailable()
    {
        return "The link does not provide ITransmittedSignalService.";
    }

    /**
     * Gets the message: The list of layer altitudes must hold more than one altitude.
     */
    @Nonnull
    public static String getLayerAltitudesListLengthGreaterThanOne()
    {
        return "The list of layer altitudes must hold more than one altitude.";
    }

    /**
     * Gets the message: The object is not a link: it does not provide ILinkService.
     */
    @Nonnull
    public static String getLinkNotALink()
    {
        return "The object is not a link: it does not provide ILinkService.";
    }

    /**
     * Gets the message: The maximum value cannot be less than the minimum value.
     */
    @Nonnull
    public static String getMaximumCannotBeLessThanMinimum()
    {
        return "The maximum value cannot be less than the minimum value.";
    }

    /**
     * Gets the message: The link carries no signal propagation (IPropagatedSignalService is missing).
     */
    @Nonnull
    public static String getMissingCommLinkExtension()
    {
        return "The link carries no signal propagation (IPropagatedSignalService is missing).";
    }

    /**
     * Gets the message: The signal propagation path has no link into the point scatterer.
     */
    @Nonnull
    public static String getNoLinkOnLinkPathForPointScatterer()
    {
        return "The signal propagation path has no link into the point scatterer.";
    }

    /**
     * Gets the message: This property cannot be used while a custom atmospheric model is set.
     */
    @Nonnull
    public static String getNotSupportedWithCustomAtmosphericModel()
    {
        return "This property cannot be used while a custom atmospheric model is set.";
    }

    /**
     * Gets the message: This property cannot be used while a custom link subdivision is set.
     */
    @Nonnull
    public static String getNotSupportedWithCustomLinkSubdivision()
    {
        return "This property cannot be used while a custom link subdivision is set.";
    }

    /**
     * Gets the message: The pedestal level must be greater than 0 and at most 1.
     */
    @Nonnull
    public static String getPedestalLevelGreaterThanZeroLessThanEqualToOne()
    {
        return "The pedestal level must be greater than 0 and at most 1.";
    }

    /**
     * Gets the message: The point scatterer must have at least one frequency band.
     */
    @Nonnull
    public static String getPointScatterFrequencyBandCollectionZeroBands()
    {
        return "The point scatterer must have at least one frequency band.";
    }

    /**
     * Gets the message: The point scatterer extension is not attached to an object.
     */
    @Nonnull
    public static String getPointScattererExtensionHasNoOwner()
    {
        return "The point scatterer extension is not attached to an object.";
    }

    /**
     * Gets the message: No link of the propagation graph ends at the point scatterer.
     */
    @Nonnull
    public static String getPointScattererExtensionNoIncidentLinks()
    {
        return "No link of the propagation graph ends at the point scatterer.";
    }

    /**
     * Gets the message: The lowest frequency band must start at the minimum frequency of the band collection.
     */
    @Nonnull
    public static String getPointScattererFrequencyBandCollectionInvalidFirstBand()
    {
        return "The lowest frequency band must start at the minimum frequency of the band collection.";
    }

    /**
     * Gets the message: The range must be greater than zero.
     */
    @Nonnull
    public static String getRangeMustBeGreaterThanZero()
    {
        return "The range must be greater than zero.";
    }

    /**
     * Gets the message: The stop model is applied before the start model on this link.
     */
    @Nonnull
    public static String getSignalPropagationModelsOutOfOrder()
    {
        return "The stop model is applied before the start model on this link.";
    }

    /**
     * Gets the message: The surface temperature must be between 173.15 K and 373.15 K.
     */
    @Nonnull
    public static String getSimpleSatcomTemperatureOutOfRange()
    {
        return "The surface temperature must be between 173.15 K and 373.15 K.";
    }

    /**
     * Gets the message: The water vapour concentration must be between 0 and 100 g/m^3.
     */
    @Nonnull
    public static String getSimpleSatcomWaterVaporOutOfRange()
    {
        return "The water vapour concentration must be between 0 and 100 g/m^3.";
    }

    /**
     * Gets the message: The time percentage of the refractivity gradient must be greater than 0 and at most 1.
     */
    @Nonnull
    public static String getTimeRefractivityGradientOutOfRange()
    {
        return "The time percentage of the refractivity gradient must be greater than 0 and at most 1.";
    }

    /**
     * Gets the message: The cloud layer boundaries must be between 0 m and {maximumAltitude} m.
     *
     * @param maximumAltitude The maximum altitude.
     */
    @Nonnull
    public static String cloudLayerBoundariesOutOfRange(double maximumAltitude)
    {
        return "The cloud layer boundaries must be between 0 m and " + format(maximumAltitude) + " m.";
    }

    /**
     * Gets the message: The cloud liquid water density must be between 0 and {maximumDensity} g/m^3.
     *
     * @param maximumDensity The maximum density.
     */
    @Nonnull
    public static String cloudLiquidWaterDensityOutOfRange(double maximumDensity)
    {
        return "The cloud liquid water density must be between 0 and " + format(maximumDensity) + " g/m^3.";
    }

    /**
     * Gets the message: The cloud temperature must be between {minimumTemperature} K and {maximumTemperature} K.
     *
     * @param minimumTemperature The minimum temperature.
     * @param maximumTemperature The maximum temperature.
     */
    @Nonnull
    public static String cloudTemperatureOutOfRange(double minimumTemperature, double maximumTemperature)
    {
        return "The cloud temperature must be between " + format(minimumTemperature) + " K and " + format(maximumTemperature) + " K.";
    }

    /**
     * Gets the message: Either {firstProperty} or {secondProperty} must be set.
     *
     * @param firstProperty The first property.
     * @param secondProperty The second property.
     */
    @Nonnull
    public static String oneOfTwoPropertiesMustBeConfigured(String firstProperty, String secondProperty)
    {
        return "Either " + firstProperty + " or " + secondProperty + " must be set.";
    }

    /**
     * Gets the message: The rain height must be between 0 m and {maximumHeight} m.
     *
     * @param maximumHeight The maximum height.
     */
    @Nonnull
    public static String rainHeightOutOfRange(double maximumHeight)
    {
        return "The rain height must be between 0 m and " + format(maximumHeight) + " m.";
    }

    /**
     * Gets the message: The rain rate must be between 0 and {maximumRate} m/s.
     *
     * @param maximumRate The maximum rate.
     */
    @Nonnull
    public static String rainRateOutOfRange(double maximumRate)
    {
        return "The rain rate must be between 0 and " + format(maximumRate) + " m/s.";
    }

    /**
     * Gets the message: The signal propagation model {model} is not used on this link.
     *
     * @param model The model.
     */
    @Nonnull
    public static String signalPropagationModelNotFound(Object model)
    {
        return "The signal propagation model " + String.valueOf(model) + " is not used on this link.";
    }

    /** Formats a number without a needless trailing ".0" or exponent (20000, 173.15, 0.00006944). */
    private static String format(double value)
    {
        return Double.isFinite(value) ? BigDecimal.valueOf(value).stripTrailingZeros().toPlainString() : String.valueOf(value);
    }
}
